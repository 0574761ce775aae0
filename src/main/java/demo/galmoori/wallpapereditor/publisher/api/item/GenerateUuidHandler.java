/*
 * Posts the map under the parameter's "input" key as a JSON body to the uuid generation endpoint.
 * It returns the response body, or null when no response comes back.
 */
package demo.galmoori.wallpapereditor.publisher.api.item;

import demo.galmoori.wallpapereditor.publisher.api.AbstractCommandHandler;
import demo.galmoori.wallpapereditor.publisher.api.http.Request;
import demo.galmoori.wallpapereditor.publisher.api.http.Response;
import demo.galmoori.wallpapereditor.publisher.api.http.SimpleRequest;

import java.util.Map;

public class GenerateUuidHandler extends AbstractCommandHandler {

	private final String BASE_DIR = "dodol_wallpaper";

	@SuppressWarnings("unchecked")
	@Override
	public <T> T process(T param) {
		// param must be a Map. PublishManager.generateUuid puts its service and data entries under
		// "input".
		Map<String, Object> input = (Map<String, Object>) ((Map<String, Object>) param).get("input");
		Request request = new SimpleRequest("/uuid/service/generate.nhn", input);
		Response response = httpClient.post(request);
		// A null response (the request failed) gives null.
		return (T) (response == null ? null : response.getBody());
	}
}
