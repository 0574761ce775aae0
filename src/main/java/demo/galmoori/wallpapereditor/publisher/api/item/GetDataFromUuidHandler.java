/*
 * Posts the map under the parameter's "input" key as JSON to the uuid data endpoint and logs each
 * step. It returns the response body, or null without a response.
 */
package demo.galmoori.wallpapereditor.publisher.api.item;

import android.util.Log;

import demo.galmoori.wallpapereditor.publisher.api.AbstractCommandHandler;
import demo.galmoori.wallpapereditor.publisher.api.http.Request;
import demo.galmoori.wallpapereditor.publisher.api.http.Response;
import demo.galmoori.wallpapereditor.publisher.api.http.SimpleRequest;

import java.util.Map;

public class GetDataFromUuidHandler extends AbstractCommandHandler {

	private final String BASE_DIR = "dodol_wallpaper";

	@SuppressWarnings("unchecked")
	@Override
	public <T> T process(T param) {
		Log.i("임포트" , "임포트 GetDataFromUuidHandler 34"   );
		Map<String, Object> input = (Map<String, Object>) ((Map<String, Object>) param).get("input");
		// input must be present: its size is read here, so a parameter without an "input" map
		// throws NullPointerException. PublishManager.getDataFromUuid supplies service and a Long
		// uuid.
		Log.i("임포트" , "임포트 GetDataFromUuidHandler 39"    + input.size() );
		Request request = new SimpleRequest("/uuid/service/getData.nhn", input);
		Log.i("임포트" , "임포트 GetDataFromUuidHandler 43"  + request.getUri());
		Response response = httpClient.post(request);
		Log.i("임포트" , "임포트 GetDataFromUuidHandler 43"  + response);
		// A null response (the request failed) gives null.
		return (T) (response == null ? null : response.getBody());
	}
}
