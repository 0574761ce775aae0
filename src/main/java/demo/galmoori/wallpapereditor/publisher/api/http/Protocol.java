/*
 * Holds shared HTTP settings: connect and read timeouts in milliseconds, and the JSON and
 * multipart content types.
 */
package demo.galmoori.wallpapereditor.publisher.api.http;

public interface Protocol {
    
    /**
     * 5 * 1000 is 5000 ms to connect, and 1 * 60 * 1000 is 60000 ms to read.
     */
    public static final int CONNECT_TIMEOUT = 5 * 1000;
    public static final int READ_TIMEOUT = 1 * 60 * 1000;
    public static final String MIMETYPE_JSON = "application/json";
    public static final String BOUNDARY = "-----look_boundary----";
    public static final String MIMETYPE_MULTIPART = "multipart/form-data; boundary=" + BOUNDARY;
}
