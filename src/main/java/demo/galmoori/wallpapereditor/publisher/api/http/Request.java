package demo.galmoori.wallpapereditor.publisher.api.http;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * One call to the publish server: the uri (path and query), the JSON input and the files to send.
 * Sent as multipart unless a subclass sets another content type.
 */
public class Request {

    private String              uri;
    private Map<String, Object> input;
    private List<File>          fileList;
    protected String            contentType = Protocol.MIMETYPE_MULTIPART;

    public Request(String uri, Map<String, Object> input) {
        this(uri, input, null);
    }

    public Request(String uri, Map<String, Object> input, List<File> fileList) {
        this.uri = uri;
        this.input = input;
        this.fileList = fileList;
    }

    public String getUri() {
        return uri;
    }

    public Map<String, Object> getInput() {
        return input;
    }

    public List<File> getFileList() {
        return fileList;
    }

    public String getContentType() {
        return contentType;
    }
}
