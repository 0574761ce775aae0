package demo.galmoori.wallpapereditor.publisher.api.util;

import java.net.URLConnection;

public class MimeTypeUtil {

    public static final String DEFAULT_MIME_TYPE = "application/octet-stream";

    /**
     * The mime type for the file name's extension (".jpg" gives "image/jpeg"); unknown ones give
     * DEFAULT_MIME_TYPE.
     */
    public static String getMimeType(String fileName) {
        String mimeType = URLConnection.guessContentTypeFromName(fileName.toLowerCase());
        return mimeType == null ? DEFAULT_MIME_TYPE : mimeType;
    }
}
