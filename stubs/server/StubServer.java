package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for two outside servers the app talks to and that can't be had here:
 * (a) the app's publish server (publisher/api: HttpClient and the item handlers, PublishManager), which
 *     stores shared albums' photos and data and maps them to numeric codes, and serves them back on its
 *     photo / download domains;
 * (b) the Naver image search API (NaverImageDownloaderAsyncTask.read), answered from a local image folder.
 * One JDK HttpServer on 127.0.0.1 (port 80 by default) answers every host name in stubs/hosts; requests
 * are told apart by path only. State lives on disk under the data dir:
 *   photos/N_name                    uploaded photos, served at /photos/N_name
 *   downloads/BASEDIR/N.json         uploaded album data, served at /downloads/BASEDIR/N.json
 *   uuid.properties                  code -> data path
 * Start in-process with StubServer.start(port, dataDir, imageDir) (port 0 = any free port), or as a
 * program: java server.StubServer [port [dataDir [imageDir]]].
 */
public class StubServer {
    static final String PHOTO_HOST = "photo.wallpaper.example";
    static final String DOWNLOAD_HOST = "download.wallpaper.example";
    static final String SEARCH_HOST = "openapi.naver.com";
    static final Pattern IMAGE_NAME = Pattern.compile("(?i).+\\.(jpe?g|png|gif|bmp|webp)$");

    private final HttpServer http;
    private final ExecutorService executor;
    private final File imageDir, photoDir, downloadDir, uuidFile;

    private StubServer(int port, File dataDir, File imageDir) throws IOException {
        this.imageDir = imageDir;
        photoDir = new File(dataDir, "photos");
        downloadDir = new File(dataDir, "downloads");
        uuidFile = new File(dataDir, "uuid.properties");
        photoDir.mkdirs();
        downloadDir.mkdirs();
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "StubServer");
            t.setDaemon(true);
            return t;
        });
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(executor);
    }

    public static StubServer start(int port, File dataDir, File imageDir) throws IOException {
        StubServer server = new StubServer(port, dataDir, imageDir);
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException {
        String tmp = System.getProperty("java.io.tmpdir");
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
        File data = new File(args.length > 1 ? args[1] : tmp + "/stubserver-data");
        File images = new File(args.length > 2 ? args[2] : tmp + "/stubserver-images");
        StubServer server = start(port, data, images);
        System.out.println("StubServer on 127.0.0.1:" + server.getPort() + " data=" + data + " images=" + images);
    }

    /** Host names in links and config carry the port only when it is not 80. */
    private String withPort(String host) {
        return getPort() == 80 ? host : host + ":" + getPort();
    }

    private void handle(HttpExchange ex) {
        try {
            route(ex);
        } catch (Exception e) {
            e.printStackTrace();
            try { send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8)); } catch (IOException ignored) { }
        } finally {
            ex.close();
        }
    }

    private void route(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Map<String, String> query = query(ex.getRequestURI().getRawQuery());
        switch (path) {
            case "/upload/config/getConfig.nhn" ->
                    json(ex, 200, map("photoDownloaderDomain", withPort(PHOTO_HOST), "defaultDownloaderDomain", withPort(DOWNLOAD_HOST)));
            case "/upload/upload/uploadToPhotoInfra.nhn" -> json(ex, 200, storePhotos(parts(type, body)));
            case "/upload/upload/uploadToDefaultInfra.nhn" -> storeData(ex, query.get("basedir"), type, body);
            case "/uuid/service/generate.nhn" -> generate(ex, new String(body, StandardCharsets.UTF_8));
            case "/uuid/service/getData.nhn" -> getData(ex, new String(body, StandardCharsets.UTF_8));
            case "/search" -> search(ex, query);
            default -> {
                if (path.startsWith("/downloads/")) serveFile(ex, downloadDir, path.substring("/downloads".length()));
                else if (path.startsWith("/photos/")) serveFile(ex, photoDir, path.substring("/photos".length()));
                else if (path.startsWith("/images/")) serveFile(ex, imageDir, path.substring("/images".length()));
                else send(ex, 404, "text/plain", ("no such path: " + path).getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    // ---- (a) publish server ----

    /**
     * Each non-empty file part is stored; the reply maps the stored name (unique on this server, as the
     * client merges the replies of one album by key) to the path on the photo domain.
     */
    private synchronized Map<String, Object> storePhotos(List<Part> parts) throws IOException {
        Map<String, Object> result = new LinkedHashMap<>();
        for (Part p : parts) {
            if (p.filename() == null || p.filename().equals(p.name()) && p.type().startsWith("text/plain")
                    || p.data().length == 0) {
                continue; // the optional JSON "upload" part, or an empty file: not a photo
            }
            File f = newFile(photoDir, "_" + p.filename().replaceAll("[^A-Za-z0-9._-]", "_"));
            Files.write(f.toPath(), p.data());
            result.put(f.getName(), "/photos/" + f.getName());
        }
        return result; // no photo -> {}, which PublishManager's callers treat as failure
    }

    /** Stores the album's JSON (the multipart part "upload", or a plain body); "upload" = its data path. */
    private synchronized void storeData(HttpExchange ex, String basedir, String type, byte[] body) throws IOException {
        byte[] data = body;
        if (type != null && type.startsWith("multipart/")) {
            data = null;
            for (Part p : parts(type, body)) {
                if ("upload".equals(p.name())) data = p.data();
            }
        }
        if (data == null || !new String(data, StandardCharsets.UTF_8).trim().startsWith("{")) {
            json(ex, 200, map()); // empty map: the caller's failure case
            return;
        }
        String dir = basedir == null ? "data" : basedir.replaceAll("[^A-Za-z0-9_-]", "_");
        File f = newFile(new File(downloadDir, dir), ".json");
        Files.write(f.toPath(), data);
        json(ex, 200, map("upload", "/" + dir + "/" + f.getName()));
    }

    private synchronized void generate(HttpExchange ex, String body) throws IOException {
        String data = jsonString(body, "data");
        if (data == null) {
            json(ex, 400, map("error", "no data"));
            return;
        }
        Properties uuids = loadUuids();
        long uuid = 100001;
        for (String k : uuids.stringPropertyNames()) uuid = Math.max(uuid, Long.parseLong(k) + 1);
        uuids.setProperty(String.valueOf(uuid), data);
        try (OutputStream out = new FileOutputStream(uuidFile)) {
            uuids.store(out, "code -> data path");
        }
        json(ex, 200, map("uuid", uuid));
    }

    /**
     * An unknown code answers 200 without "data": PublishManager.getDataFromUuid then yields null, the
     * download of "/downloadsnull" gets 404 and importWallpaper returns null. A non-200 reply would make
     * the client throw a NullPointerException outside its try (PublishManager.getDataFromUuid).
     */
    private synchronized void getData(HttpExchange ex, String body) throws IOException {
        Matcher m = Pattern.compile("\"uuid\"\\s*:\\s*\"?(\\d+)").matcher(body);
        String data = m.find() ? loadUuids().getProperty(String.valueOf(Long.parseLong(m.group(1)))) : null;
        json(ex, 200, data == null ? map("error", "unknown uuid") : map("uuid", Long.parseLong(m.group(1)), "data", data));
    }

    private Properties loadUuids() throws IOException {
        Properties p = new Properties();
        if (uuidFile.exists()) {
            try (InputStream in = new FileInputStream(uuidFile)) {
                p.load(in);
            }
        }
        return p;
    }

    /** The first free dir/N + suffix, N counting from 1. */
    private static File newFile(File dir, String suffix) {
        dir.mkdirs();
        for (int n = 1; ; n++) {
            File f = new File(dir, n + suffix);
            if (!f.exists()) return f;
        }
    }

    // ---- (b) image search ----

    /**
     * Naver-style rss/channel: the channel's own <link> first, then one <item><link> per image in the
     * image folder whose name contains the query (case-insensitive). start (1-based) and display page
     * over the matches; a start past the matches wraps round (start-1 modulo the count), so the app's
     * random start (up to 1000) still finds images whenever any name matches.
     */
    private void search(HttpExchange ex, Map<String, String> q) throws IOException {
        // Unlike the Naver search API, which requires client credentials, no credentials are
        // checked here, and the sort parameter is ignored.
        String word = q.getOrDefault("query", "").toLowerCase(Locale.ROOT);
        List<String> matches = new ArrayList<>();
        String[] names = imageDir.list();
        if (names != null) {
            // Results come in file-name order, while the real service ranks them by relevance or
            // date.
            Arrays.sort(names);
            for (String n : names) {
                if (new File(imageDir, n).isFile() && IMAGE_NAME.matcher(n).matches()
                        && n.toLowerCase(Locale.ROOT).contains(word)) matches.add(n);
            }
        }
        // The real API limits display to 100 and start to 1000; here any value of up to nine
        // digits is accepted, and start wraps round over the matches.
        int start = Math.max(1, intParam(q.get("start"), 1)), display = Math.max(1, intParam(q.get("display"), 10));
        int from = matches.isEmpty() ? 0 : (start - 1) % matches.size();
        List<String> page = matches.subList(from, Math.min(matches.size(), from + display));
        String base = "http://" + withPort(SEARCH_HOST);
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\">\n<channel>\n")
                .append("<title>Naver Open API - image ::'").append(xmlEscape(word)).append("'</title>\n")
                .append("<link>").append(base).append("/</link>\n")
                .append("<description>Naver Search Result</description>\n")
                .append("<total>").append(matches.size()).append("</total>\n<start>").append(from + 1)
                .append("</start>\n<display>").append(page.size()).append("</display>\n");
        for (String n : page) {
            String link = base + "/images/" + URLEncoder.encode(n, StandardCharsets.UTF_8).replace("+", "%20");
            // Items lack the sizeheight and sizewidth fields of real Naver image results, and the
            // thumbnail is the full image, not a smaller copy.
            xml.append("<item>\n<title>").append(xmlEscape(n)).append("</title>\n<link>").append(link)
                    .append("</link>\n<thumbnail>").append(link).append("</thumbnail>\n</item>\n");
        }
        xml.append("</channel>\n</rss>\n");
        send(ex, 200, "text/xml; charset=utf-8", xml.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static int intParam(String s, int dflt) {
        return s != null && s.trim().matches("\\d{1,9}") ? Integer.parseInt(s.trim()) : dflt;
    }

    private static String xmlEscape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---- HTTP, JSON and multipart helpers ----

    /** Serves root + rel (rel already URL-decoded), never outside root; honours If-Modified-Since. */
    private static void serveFile(HttpExchange ex, File root, String rel) throws IOException {
        File f = new File(root, rel).getCanonicalFile();
        if (!f.getPath().startsWith(root.getCanonicalPath() + File.separator) || !f.isFile()) {
            send(ex, 404, "text/plain", ("not found: " + rel).getBytes(StandardCharsets.UTF_8));
            return;
        }
        DateTimeFormatter rfc = DateTimeFormatter.RFC_1123_DATE_TIME;
        long modified = f.lastModified() / 1000 * 1000;
        ex.getResponseHeaders().set("Last-Modified",
                rfc.format(ZonedDateTime.ofInstant(Instant.ofEpochMilli(modified), ZoneOffset.UTC)));
        String since = ex.getRequestHeaders().getFirst("If-Modified-Since");
        try {
            if (since != null && modified <= ZonedDateTime.parse(since, rfc).toInstant().toEpochMilli()) {
                send(ex, 304, null, new byte[0]);
                return;
            }
        } catch (RuntimeException ignored) {
            // unreadable date: serve the file
        }
        String type = f.getName().endsWith(".json") ? "application/json" : URLConnection.guessContentTypeFromName(f.getName());
        send(ex, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(f.toPath()));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        if (type != null) ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }

    private static void json(HttpExchange ex, int status, Map<String, Object> m) throws IOException {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, Object> e : m.entrySet()) {
            if (sb.length() > 1) sb.append(',');
            sb.append(quote(e.getKey())).append(':');
            sb.append(e.getValue() instanceof String ? quote((String) e.getValue()) : String.valueOf(e.getValue()));
        }
        send(ex, status, "application/json; charset=utf-8", sb.append('}').toString().getBytes(StandardCharsets.UTF_8));
    }

    /** JSON string literal; everything outside printable ASCII as \\uXXXX, so any client charset reads it. */
    private static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') sb.append('\\').append(c);
            else if (c < 0x20 || c > 0x7e) sb.append(String.format("\\u%04x", (int) c));
            else sb.append(c);
        }
        return sb.append('"').toString();
    }

    /** The string value of "key" in a flat JSON object (json-simple escapes '/' as "\/"). */
    private static String jsonString(String json, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        if (!m.find()) return null;
        StringBuilder sb = new StringBuilder();
        String s = m.group(1);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            char e = c == '\\' ? s.charAt(++i) : 0;
            if (e == 'u') {
                sb.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16));
                i += 4;
            } else {
                int k = "nrtbf".indexOf(e);
                sb.append(e == 0 ? c : k >= 0 ? "\n\r\t\b\f".charAt(k) : e);
            }
        }
        return sb.toString();
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return q;
    }

    record Part(String name, String filename, String type, byte[] data) { }

    /** multipart/form-data body split on the boundary named in the Content-Type (bytes kept as they are). */
    static List<Part> parts(String contentType, byte[] body) {
        List<Part> parts = new ArrayList<>();
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType == null ? "" : contentType);
        if (!bm.find()) return parts;
        String text = new String(body, StandardCharsets.ISO_8859_1), delim = "--" + bm.group(1); // one char per byte
        int pos = text.indexOf(delim);
        while (pos >= 0 && !text.startsWith("--", pos + delim.length())) {
            int headEnd = text.indexOf("\r\n\r\n", pos), end = text.indexOf("\r\n" + delim, headEnd + 4);
            if (headEnd < 0 || end < 0) break;
            String head = new String(body, pos, headEnd - pos, StandardCharsets.UTF_8);
            String type = headerParam(head, "(?im)^content-type:\\s*(.+)$");
            parts.add(new Part(headerParam(head, "(?i)[;\\s]name=\"([^\"]*)\""), headerParam(head, "(?i)filename=\"([^\"]*)\""),
                    type == null ? "" : type.trim().toLowerCase(Locale.ROOT), Arrays.copyOfRange(body, headEnd + 4, end)));
            pos = end + 2;
        }
        return parts;
    }

    private static String headerParam(String head, String regex) {
        Matcher m = Pattern.compile(regex).matcher(head);
        return m.find() ? m.group(1) : null;
    }
}
