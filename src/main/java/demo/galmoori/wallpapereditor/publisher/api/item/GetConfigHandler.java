/*
 * Posts the parameter map itself, not an "input" entry, to the config endpoint with a plain
 * Request. It returns the response body, or null without a response. PublishManager.initialize
 * sends an empty map.
 */
package demo.galmoori.wallpapereditor.publisher.api.item;

import demo.galmoori.wallpapereditor.publisher.api.AbstractCommandHandler;
import demo.galmoori.wallpapereditor.publisher.api.http.Request;
import demo.galmoori.wallpapereditor.publisher.api.http.Response;

import java.util.Map;

public class GetConfigHandler extends AbstractCommandHandler {
    
    @Override
    public <T> T process(T param) {
        Request request = new Request("/upload/config/getConfig.nhn", (Map<String, Object>) param);
        Response response = httpClient.post(request);
        return (T) (response == null ? null : response.getBody());
    }
}
