/*
 * Posts the parameter's "input" map to the modify endpoint and passes its "uri" entry as a query
 * parameter. It returns the response body, or null without a response.
 */
package demo.galmoori.wallpapereditor.publisher.api.item;

import demo.galmoori.wallpapereditor.publisher.api.AbstractCommandHandler;
import demo.galmoori.wallpapereditor.publisher.api.http.Request;
import demo.galmoori.wallpapereditor.publisher.api.http.Response;

import java.util.Map;

public class ModifyToDefaultInfraHandler extends AbstractCommandHandler {

    /**
     * 업로드된 데이터 수정 처리
     */
    @SuppressWarnings("unchecked")
    @Override
    public <T> T process(T param) {
        Map<String, Object> paramMap = (Map<String, Object>) param;
        Map<String, Object> input = (Map<String, Object>) paramMap.get("input");
        String uri = (String) paramMap.get("uri");
        // uri is concatenated as is, so a parameter with no "uri" entry yields "?uri=null".
        Request request = new Request("/upload/upload/modifyToDefaultInfra.nhn?uri=" + uri, input);
        Response response = httpClient.post(request);
        // A null response (the request failed) gives null.
        return (T) (response == null ? null : response.getBody());
    }
}
