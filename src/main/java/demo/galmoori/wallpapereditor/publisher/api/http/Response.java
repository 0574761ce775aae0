package demo.galmoori.wallpapereditor.publisher.api.http;

import java.util.Map;

/**
 * The status code and, for a 200 reply, the parsed JSON object of the body (null otherwise).
 */
public class Response {

    private int                 statusCode;
    private Map<String, Object> body;

    public Response(int statusCode, Map<String, Object> body) {
        this.statusCode = statusCode;
        this.body = body;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public Map<String, Object> getBody() {
        return body;
    }

    @Override
    public String toString() {
        return "Response [statusCode=" + statusCode + ", body=" + body + "]";
    }
}
