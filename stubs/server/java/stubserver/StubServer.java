/*
 * Stand-in for the app's backend server (the hosts behind ConstantsUtil.URL_BASE and
 * URL_BASE_BACK_UP), which can't be had. A plain HTTP server on 127.0.0.1 that answers each
 * endpoint path from a readable data file, logs every request, and stores uploads.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.cryptonode.jncryptor.Cryptor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Data files: {@code <dataDir>/<endpoint path>.json}, e.g. {@code BestNovel/getAppStatus.php.json},
 * holding the reply envelope {@code {"status":"SUCCESS"|"FAILED","value":<plain JSON>, ...}} plus
 * {@code "encoding"}: the wire encoding the endpoint's parser undoes, applied to "value" before
 * sending. It is "none", "base64" (Base64 of the UTF-8 text), "cryptor" (Cryptor.encode) or
 * "decodeKey" (the inverse of BusinessUtil.decodeKeyForObject), or an object naming the encoding
 * of each top-level key that needs one, e.g. {"value":"decodeKey","hotComment":"decodeKey"}. A
 * non-string value is encoded as its JSON text. "{base}" anywhere in a data file becomes the
 * server's base URL, and "{param:name}" the request's parameter of that name (JSON-escaped, empty
 * when absent), so that a reply can echo who asked and what was sent (e.g. the logged-in user's
 * openId, the content of a new reply).
 *
 * <p>Other paths: POST/PUT {@code /upload/<key>} stores the body under the upload folder and
 * answers {"status":"SUCCESS","value":"<key>"}; GET {@code /upload/<key>} serves it back; GET
 * {@code /files/<name>} serves {@code <dataDir>/files/<name>}. A path with no data file answers
 * {"status":"FAILED","value":"..."}.
 */
public class StubServer {

    /** One received request. */
    public static class Request {
        public final String method;
        public final String path;
        /** Query parameters, plus the fields of a form body or the top-level fields of a Cryptor JSON body. */
        public final Map<String, String> params;
        /** The body as the protocol encodes it undone: Cryptor-decoded when it is Cryptor text. */
        public final String body;

        Request(String method, String path, Map<String, String> params, String body) {
            this.method = method;
            this.path = path;
            this.params = params;
            this.body = body;
        }

        @Override
        public String toString() {
            return method + " " + path + " " + params + (body == null || body.isEmpty() ? "" : " body=" + body);
        }
    }

    private final File dataDir;
    private File uploadDir;
    private HttpServer server;
    private String baseUrl;
    private final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());
    private final Map<String, String> overrides = new ConcurrentHashMap<>();

    /** Data from the system property "stubserver.data", else stubs/server/data under the working dir. */
    public StubServer() {
        this(new File(System.getProperty("stubserver.data", "stubs/server/data")));
    }

    public StubServer(File dataDir) {
        this.dataDir = dataDir;
    }

    /** Starts on 127.0.0.1 at a free port and returns the base URL, e.g. http://127.0.0.1:41234. */
    public synchronized String start() throws IOException {
        if (server != null) {
            return baseUrl;
        }
        if (uploadDir == null) {
            uploadDir = Files.createTempDirectory("stubserver-uploads").toFile();
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        }));
        // The dispatcher thread takes its daemon flag from the thread that starts the server, so
        // start it from a daemon thread: a running server then never keeps the JVM alive.
        Thread starter = new Thread(server::start, "stubserver-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        log("listening at " + baseUrl + ", data " + dataDir.getAbsolutePath());
        return baseUrl;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    /** A copy of the requests received so far, oldest first. */
    public List<Request> getRequests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** The requests received so far for one endpoint path, e.g. "/BestNovel/getAppStatus.php". */
    public List<Request> getRequests(String path) {
        List<Request> result = new ArrayList<>();
        for (Request r : getRequests()) {
            if (r.path.equals(path)) {
                result.add(r);
            }
        }
        return result;
    }

    public void clearRequests() {
        requests.clear();
    }

    /**
     * Answers path with this envelope instead of its data file (same form as a data file,
     * "encoding" and "{base}" included) until cleared.
     */
    public void setReply(String path, String envelopeJson) {
        overrides.put(path, envelopeJson);
    }

    /** Answers path with {"status":"FAILED","value":message} until cleared. */
    public void setFailed(String path, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "FAILED");
        o.addProperty("value", message);
        overrides.put(path, o.toString());
    }

    public void clearReply(String path) {
        overrides.remove(path);
    }

    public void clearReplies() {
        overrides.clear();
    }

    /** Where uploads are stored (a temp folder unless set before start). */
    public File getUploadDir() {
        return uploadDir;
    }

    public void setUploadDir(File uploadDir) {
        this.uploadDir = uploadDir;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getRawPath();
            Map<String, String> params = new LinkedHashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            byte[] raw = readAll(ex.getRequestBody());

            if (path.startsWith("/upload/")) {
                handleUpload(ex, method, path, params, raw);
                return;
            }
            String body = decodeBody(raw, ex.getRequestHeaders().getFirst("Content-Type"), params);
            Request request = new Request(method, path, params, body);
            requests.add(request);
            log(request.toString());

            if (path.startsWith("/files/") && "GET".equals(method)) {
                File f = new File(dataDir, path.substring(1));
                if (f.isFile()) {
                    send(ex, 200, contentType(f.getName()), Files.readAllBytes(f.toPath()));
                } else {
                    send(ex, 404, "text/plain", ("no file " + path).getBytes(StandardCharsets.UTF_8));
                }
                return;
            }
            send(ex, 200, "application/json; charset=utf-8", reply(path, params).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            log("error: " + e);
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void handleUpload(HttpExchange ex, String method, String path, Map<String, String> params, byte[] raw)
            throws IOException {
        String key = URLDecoder.decode(path.substring("/upload/".length()), "UTF-8");
        File f = new File(uploadDir, key);
        if (!f.getCanonicalPath().startsWith(uploadDir.getCanonicalPath() + File.separator)) {
            send(ex, 400, "text/plain", "bad key".getBytes(StandardCharsets.UTF_8));
            return;
        }
        if ("POST".equals(method) || "PUT".equals(method)) {
            f.getParentFile().mkdirs();
            Files.write(f.toPath(), raw);
            Request request = new Request(method, path, params, "<" + raw.length + " bytes>");
            requests.add(request);
            log(request.toString());
            JsonObject o = new JsonObject();
            o.addProperty("status", "SUCCESS");
            o.addProperty("value", key);
            send(ex, 200, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
        } else if (f.isFile()) {
            requests.add(new Request(method, path, params, ""));
            send(ex, 200, contentType(f.getName()), Files.readAllBytes(f.toPath()));
        } else {
            requests.add(new Request(method, path, params, ""));
            send(ex, 404, "text/plain", ("no upload " + key).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The reply text for an endpoint path; "{param:name}" becomes that request parameter. */
    private String reply(String path, Map<String, String> params) throws IOException {
        String text = overrides.get(path);
        if (text == null) {
            File f = new File(dataDir, path.substring(1) + ".json");
            if (!f.isFile()) {
                log("no data for " + path);
                JsonObject o = new JsonObject();
                o.addProperty("status", "FAILED");
                o.addProperty("value", "stand-in server: no data for " + path);
                return o.toString();
            }
            text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
        }
        text = text.replace("{base}", baseUrl);
        for (Map.Entry<String, String> p : params.entrySet()) {
            String json = new JsonPrimitive(p.getValue()).toString();
            text = text.replace("{param:" + p.getKey() + "}", json.substring(1, json.length() - 1));
        }
        text = text.replaceAll("\\{param:[^}]*\\}", "");
        JsonObject envelope = JsonParser.parseString(text).getAsJsonObject();
        JsonElement encoding = envelope.remove("encoding");
        if (encoding != null && encoding.isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : encoding.getAsJsonObject().entrySet()) {
                encodeMember(envelope, e.getKey(), e.getValue().getAsString());
            }
        } else if (encoding != null) {
            encodeMember(envelope, "value", encoding.getAsString());
        }
        return envelope.toString();
    }

    private static void encodeMember(JsonObject envelope, String key, String encoding) {
        JsonElement value = envelope.get(key);
        if (value == null || value.isJsonNull() || "none".equals(encoding)) {
            return;
        }
        String plain = value.isJsonPrimitive() && value.getAsJsonPrimitive().isString()
                ? value.getAsString() : value.toString();
        envelope.add(key, new JsonPrimitive(encode(plain, encoding)));
    }

    /** Encodes text the way the named parser expects to undo it. */
    public static String encode(String plain, String encoding) {
        switch (encoding) {
            case "none":
                return plain;
            case "base64":
                return Base64.getEncoder().encodeToString(plain.getBytes(StandardCharsets.UTF_8));
            case "cryptor":
                return Cryptor.encode(plain);
            case "decodeKey":
                return encodeKeyForObject(plain);
            default:
                throw new IllegalArgumentException("unknown encoding " + encoding);
        }
    }

    /**
     * Inverse of BusinessUtil.decodeKeyForObject: Base64 of the UTF-8 text, then the inverse of
     * BusinessUtil.encodeKey(key, 10) (which reverses the text and moves its first 10 characters
     * to the end): move the last 10 characters to the front, then reverse.
     */
    static String encodeKeyForObject(String plain) {
        String b64 = Base64.getEncoder().encodeToString(plain.getBytes(StandardCharsets.UTF_8));
        int n = 10;
        if (b64.length() < n) {
            return b64;
        }
        String rotated = b64.substring(b64.length() - n) + b64.substring(0, b64.length() - n);
        return new StringBuilder(rotated).reverse().toString();
    }

    /**
     * The body for the log: Cryptor text is decoded, and the top-level fields of the JSON object it
     * holds added to params; a form body is URL-decoded and its fields added to params; anything
     * else is kept as text.
     */
    private static String decodeBody(byte[] raw, String contentType, Map<String, String> params) {
        if (raw.length == 0) {
            return "";
        }
        String text = new String(raw, StandardCharsets.UTF_8).trim();
        if (looksLikeCryptor(text)) {
            String decoded = Cryptor.decode(text);
            if (decoded != null) {
                if (decoded.startsWith("{")) {
                    for (Map.Entry<String, JsonElement> e : JsonParser.parseString(decoded).getAsJsonObject().entrySet()) {
                        JsonElement v = e.getValue();
                        params.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
                    }
                }
                return decoded;
            }
        }
        boolean form = contentType == null || contentType.startsWith("application/x-www-form-urlencoded");
        if (form && text.contains("=") && !text.startsWith("{") && !text.startsWith("[")) {
            try {
                parseForm(text, params);
                return URLDecoder.decode(text, "UTF-8");
            } catch (IllegalArgumentException | UnsupportedEncodingException e) {
                return text;
            }
        }
        return text;
    }

    /** JNCryptor data starts with version byte 3; its Base64 text starts with "Aw". */
    private static boolean looksLikeCryptor(String text) {
        if (!text.startsWith("Aw")) {
            return false;
        }
        try {
            byte[] data = Base64.getMimeDecoder().decode(text);
            return data.length > 66 && data[0] == 3;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    private static void parseForm(String query, Map<String, String> params) throws UnsupportedEncodingException {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            params.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            bos.write(buf, 0, n);
        }
        return bos.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static String contentType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".png")) {
            return "image/png";
        }
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        if (n.endsWith(".mp3")) {
            return "audio/mpeg";
        }
        if (n.endsWith(".html")) {
            return "text/html; charset=utf-8";
        }
        if (n.endsWith(".txt")) {
            return "text/plain; charset=utf-8";
        }
        return "application/octet-stream";
    }

    private static void log(String line) {
        System.out.println("[stubserver] " + line);
    }
}
