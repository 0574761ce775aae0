/*
 * Fetches stored data by path. It builds a request for "/downloads" plus the caller's url. It
 * sends that as a GET with a timestamp when the parameter has one, and as a POST otherwise, then
 * returns the response body.
 */
package demo.galmoori.wallpapereditor.publisher.api.item;

import android.util.Log;

import demo.galmoori.wallpapereditor.publisher.api.AbstractCommandHandler;
import demo.galmoori.wallpapereditor.publisher.api.http.Request;
import demo.galmoori.wallpapereditor.publisher.api.http.Response;

import java.util.HashMap;
import java.util.Map;

public class DownloadHandler extends AbstractCommandHandler {

    @SuppressWarnings("unchecked")
    @Override
    public <T> T process(T param) {
        Log.i("임포트" , "임포트 DownloadHandler 16");   
        Map<String, Object> input = (Map<String, Object>) param;
        String url = (String) input.get("url");

        // url is appended as is, so it should begin with a slash: "/a/b.json" gives
        // "/downloads/a/b.json". PublishManager.getCodeUrl yields paths of that form.
        Request request = new Request("/downloads" + url, null, null);

        Log.i("임포트" , "임포트 DownloadHandler 22"+request.getUri() );

        Response response = null;
        if (input.containsKey("timestamp")) {
            // The value must be a Long. An Integer throws ClassCastException, and a key present
            // with a null value throws NullPointerException on unboxing.
            long timestamp = (Long) input.get("timestamp");
            response = httpClient.get(request, timestamp);
        } else {
            response = httpClient.post(request);
        }

        Log.i("임포트" , "임포트 DownloadHandler 33" + response);

        // A failed request or any status other than 200 yields an empty map, so callers cannot
        // tell an error from an empty body.
        return response != null && response.getStatusCode() == 200 ? (T) response.getBody() : (T) new HashMap<String, Object>();
    }
}
