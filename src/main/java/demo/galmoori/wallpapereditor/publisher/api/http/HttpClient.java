/*
 * Sends JSON requests to the host chosen by the current ServiceType and turns replies into
 * Response objects. get and post both go through request, which checks the host resolves, opens an
 * HttpURLConnection and applies the common headers and timeouts. It hands the connection to an
 * HttpListener, whose beforeConnect sets method-specific options and whose afterConnect writes any
 * body, and then makeResponse reads the status and parses the JSON. POST bodies are sent either as
 * plain JSON or as multipart with the JSON input and attached files, depending on the content
 * type. Failures inside the exchange are printed and give a null Response.
 */
package demo.galmoori.wallpapereditor.publisher.api.http;

import demo.galmoori.wallpapereditor.publisher.api.util.CommonUtil;
import demo.galmoori.wallpapereditor.publisher.api.util.MimeTypeUtil;
import demo.galmoori.wallpapereditor.publisher.api.util.ServiceType;
import demo.galmoori.wallpapereditor.publisher.api.util.SocketUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.json.simple.JSONValue;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class HttpClient implements Protocol {
    private final String   TAG = "HttpClient";

    static final String CRLF = "\r\n";
    private SocketUtil      mSocketUtil;
    /**
     * Host, with an optional port, per ServiceType; the entry is chosen anew on every request.
     */
    private HashMap<ServiceType, String> serverHostMap;

    public HttpClient() {
        mSocketUtil = new SocketUtil();
        serverHostMap = new HashMap<ServiceType, String>();
        serverHostMap.put(ServiceType.REAL, "api.wallpaper.example");
        serverHostMap.put(ServiceType.LOCAL, "10.75.16.49:8080");
        serverHostMap.put(ServiceType.DEV, "10.101.58.96");
    }

    public InetAddress lookupIpAddress(String host) {
        return mSocketUtil.lookupIpAddress(host);
    }

    /**
     * Only status 200 is read and parsed; any other status, such as 304 after an
     * If-Modified-Since, gives a Response with a null body. The cast expects a top-level JSON
     * object; anything else throws, and request then returns null.
     */
    private Response makeResponse(HttpURLConnection conn) throws IOException, ParseException {
        int statusCode = conn.getResponseCode();
        Map<String, Object> body = null;
        if (statusCode == 200) {
            String responseString = readBody(conn);
            JSONParser parser = new JSONParser();
            body = (Map<String, Object>) parser.parse(responseString);
        }
        return new Response(statusCode, body);
    }

    /**
     * beforeConnect runs while the request method and flags can still be set; afterConnect runs
     * once the connection is open, when the body can be written.
     */
    interface HttpListener {
        public void beforeConnect(HttpURLConnection conn, Request request) throws Exception;
        public void afterConnect(HttpURLConnection conn, Request request) throws Exception;
    }

    private Response request(Request request, HttpListener listener) {
        HttpURLConnection conn = null;
        String host = serverHostMap.get(ServiceType.getServiceType());
        // The resolved address only confirms the host can be found; the URL still uses the host
        // name.
        String ip = getAddress(host);
        if (ip == null) {
            // Thrown outside the try, so it reaches the caller rather than becoming a null
            // Response.
            throw new RuntimeException("DNS lookup fail");
        }

        try {
            URL url = new URL("http://" + host + request.getUri());
            conn = (HttpURLConnection) url.openConnection();

            // Must run before connect(), because the method and output flags can't be changed once
            // the connection is open.
            listener.beforeConnect(conn, request);

            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setRequestProperty("Content-Type", request.getContentType());
            // readBody unwraps the reply when the server answers with gzip encoding.
            conn.setRequestProperty("Accept-Encoding", "gzip");
            conn.setRequestProperty("Connection", "close");
            conn.setRequestProperty("Host", host);

            conn.connect();

            // For POST, the body is written here, and makeResponse's getResponseCode then
            // completes the request and reads the reply.
            listener.afterConnect(conn, request);

            return makeResponse(conn);
        } catch (Exception e) {
            // Any failure, including one from a listener, ends with null being returned; the
            // connection is still disconnected in finally.
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }

    /**
     * ifModifiedSince is in milliseconds; 0 or less sends no If-Modified-Since header.
     */
    public Response get(Request request, final long ifModifiedSince) {
        return request(request, new HttpListener() {
            @Override
            public void beforeConnect(HttpURLConnection conn, Request request) throws Exception {
                conn.setRequestMethod("GET");
                if (ifModifiedSince > 0) {
                    conn.setIfModifiedSince(ifModifiedSince);
                }
            }

            @Override
            public void afterConnect(HttpURLConnection conn, Request request) {
            }
        });
    }

    public Response post(Request request) {
        return request(request, new HttpListener() {
            @Override
            public void beforeConnect(HttpURLConnection conn, Request request) throws Exception {
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setUseCaches(false);
                conn.setRequestMethod("POST");
            }

            @Override
            public void afterConnect(HttpURLConnection conn, Request request) throws Exception {
                writeBody(conn, request);
            }
        });
    }

    void writeBody(URLConnection conn, Request request) throws IOException {
        // Multipart is chosen only when the content type equals MIMETYPE_MULTIPART exactly;
        // anything else is sent as plain JSON.
        if (MIMETYPE_MULTIPART.equals(request.getContentType())) {
            writeMultipart(conn, request);
        } else {
            writePlain(conn, request);
        }
    }

    void writePlain(URLConnection conn, Request request) {
        DataOutputStream dos = null;

        try {
            StringWriter output = new StringWriter();
            JSONValue.writeJSONString(request.getInput(), output);

            dos = new DataOutputStream(conn.getOutputStream());
            // UTF-8, as JSON is; writeBytes would keep only the low byte of each char.
            dos.write(output.toString().getBytes("UTF-8"));
            dos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CommonUtil.closeQuietly(dos);
        }
    }

    void writeMultipart(URLConnection conn, Request request) {
        DataOutputStream dos = null;
        FileInputStream fis = null;

        try {
            dos = new DataOutputStream(conn.getOutputStream());
            // The JSON input goes first as an "upload" part, then each file becomes another
            // "upload" part, and the closing boundary ends the body.
            if (request.getInput() != null) {
                writeMultipartItem(dos, "upload", "text/plain", request.getInput());
            }

            if (request.getFileList() != null) {
                for (File file : request.getFileList()) {
                    fis = new FileInputStream(file);
                    writeMultipartItem(dos, "upload", file.getName(), MimeTypeUtil.getMimeType(file.getName()), fis);
                    // Closed and cleared per file, so finally only closes a stream left open by an
                    // exception.
                    fis.close();
                    fis = null;
                }
            } 
            
            dos.writeBytes("--" + BOUNDARY + "--" + CRLF);
            dos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CommonUtil.closeQuietly(dos);
            CommonUtil.closeQuietly(fis);
        }
    }

    private void writeMultipartItem(DataOutputStream dos, String name, String filename, String contentType, InputStream is) throws IOException {
        dos.writeBytes("--" + BOUNDARY + CRLF);
        dos.writeBytes("Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + filename + "\"" + CRLF);
        dos.writeBytes("Content-Type: " + contentType + CRLF);
        dos.writeBytes(CRLF);

        // Each chunk is sized by available(), capped at 4096 bytes. For a 10000-byte file that
        // reports all its bytes, the reads are 4096, 4096 and 1808, and the loop stops when
        // available() reaches 0 and the read returns 0.
        int bytesAvailable = is.available();
        int maxBufferSize = 4096;
        int bufferSize = Math.min(bytesAvailable, maxBufferSize);
        byte[] buffer = new byte[bufferSize];

        int bytesRead = is.read(buffer, 0, bufferSize);
        while (bytesRead > 0) {
            dos.write(buffer, 0, bytesRead);
            bufferSize = Math.min(is.available(), maxBufferSize);
            bytesRead = is.read(buffer, 0, bufferSize);
        }
        dos.writeBytes(CRLF);
    }

    private void writeMultipartItem(DataOutputStream dos, String name, String contentType, Map<String, Object> body) throws IOException {
        StringWriter output = new StringWriter();
        JSONValue.writeJSONString(body, output);

        dos.writeBytes("--" + BOUNDARY + CRLF);
        // The JSON part uses the field name as its file name too.
        dos.writeBytes("Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + name + "\"" + CRLF);
        dos.writeBytes("Content-Type: " + contentType + CRLF);
        dos.writeBytes(CRLF);
        dos.write(output.toString().getBytes());
        dos.writeBytes(CRLF);
    }

    /**
     * Returns null if reading fails.
     */
    String readBody(URLConnection conn) {
        String result = null;
        InputStream tis = null;
        InputStream is = null;
        ByteArrayOutputStream bos = null;

        try {
            String contentEncoding = conn.getContentEncoding();
            // The raw stream is kept in tis so it is closed along with the gzip wrapper.
            if (contentEncoding != null && "gzip".equals(contentEncoding)) {
                tis = conn.getInputStream();
                is = new GZIPInputStream(tis);
            } else {
                is = conn.getInputStream();
            }
            bos = new ByteArrayOutputStream();

            byte[] buf = new byte[4096];
            int nRead;
            while (-1 != (nRead = is.read(buf))) {
                bos.write(buf, 0, nRead);
            }
            bos.flush();
            // Bytes are decoded with the platform default charset.
            result = new String(bos.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CommonUtil.closeQuietly(tis);
            CommonUtil.closeQuietly(is);
            CommonUtil.closeQuietly(bos);
        }
        
        return result;
    }

    private String getAddress(String host) {
        // For the local and dev phases the host is returned without a lookup; for the real phase a
        // failed lookup gives null, which request turns into a DNS failure.
        if (ServiceType.isLocalPhase() || ServiceType.isDevPhase()) return host;
        
        InetAddress ip = lookupIpAddress(host);
        if (ip == null) return null;
        return ip.getHostAddress();
    }
}
