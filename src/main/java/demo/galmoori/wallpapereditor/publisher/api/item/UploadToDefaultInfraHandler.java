/*
 * Posts the parameter's "input" map to the default-infra upload endpoint with basedir set to
 * BASE_DIR. It returns the response body or null. PublishManager.publishWallpaper reads its
 * "upload" entry.
 */
package demo.galmoori.wallpapereditor.publisher.api.item;

import demo.galmoori.wallpapereditor.publisher.api.AbstractCommandHandler;
import demo.galmoori.wallpapereditor.publisher.api.http.Request;
import demo.galmoori.wallpapereditor.publisher.api.http.Response;

import java.util.Map;

public class UploadToDefaultInfraHandler extends AbstractCommandHandler {

	/**
	 * Sent as the basedir query value on every upload.
	 */
	private final String BASE_DIR = "dodol_wallpaper";

	@SuppressWarnings("unchecked")
	@Override
	public <T> T process(T param) {
		Map<String, Object> input = (Map<String, Object>) ((Map<String, Object>) param).get("input");
		Request request = new Request("/upload/upload/uploadToDefaultInfra.nhn?basedir=" + BASE_DIR, input);
		Response response = httpClient.post(request);
		// A null response (the request failed) gives null.
		return (T) (response == null ? null : response.getBody());

	}

}
