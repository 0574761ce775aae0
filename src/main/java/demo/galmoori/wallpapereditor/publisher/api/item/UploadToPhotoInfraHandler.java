/*
 * Uploads files by building a Request from the parameter's "input" map and "fileList" list and
 * posting it to the photo upload endpoint. It returns the response body, or null without a
 * response.
 */
package demo.galmoori.wallpapereditor.publisher.api.item;

import demo.galmoori.wallpapereditor.publisher.api.AbstractCommandHandler;
import demo.galmoori.wallpapereditor.publisher.api.http.Request;
import demo.galmoori.wallpapereditor.publisher.api.http.Response;

import java.io.File;
import java.util.List;
import java.util.Map;

public class UploadToPhotoInfraHandler extends AbstractCommandHandler {
    
    @SuppressWarnings("unchecked")
    @Override
    public <T> T process(T param) {
        Map<String, Object> paramMap = (Map<String, Object>) param;
        Map<String, Object> input = (Map<String, Object>) paramMap.get("input");
        // PublishManager.uploadImages sets only "fileList", so input is null on those calls. That
        // caller clears the list after this method returns.
        List<File> fileList = (List<File>) paramMap.get("fileList");
        
        Request request = new Request("/upload/upload/uploadToPhotoInfra.nhn", input, fileList);
        Response response = httpClient.post(request);
        // A null response (the request failed) gives null.
        return (T) (response == null ? null : response.getBody());
    }
}
