package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the app's backend server, which can't be had. It answers the request actions the
 * app sends (see the README), from state kept in memory in a {@link Store}, in the envelope the
 * app's parsers read: {"errCode":0,"errMsg":"","success":true,"data":{...}}; a refusal sets
 * errCode and errMsg. Uploaded files are kept and served back under /uploads/. The SMS a pin
 * code would go by is written to {@link #smsLog} instead.
 *
 * Requests are handled one at a time on the server's own thread, so the state needs no locks.
 * Each area of actions lives in its own class and registers itself in {@link #Backend(int)}.
 */
public class Backend {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    /** Handles one request action. Returns the "data" object, or byte[] for an image reply. */
    public interface Action {
        Object handle(Request request) throws Refusal;
    }

    public final Store store = new Store();
    /** One line per SMS the server would have sent: "phone code". */
    public final List<String> smsLog = Collections.synchronizedList(new ArrayList<String>());
    /** The action of each request, added once it is answered: tests wait on it for a reply. */
    public final List<String> requestLog = Collections.synchronizedList(new ArrayList<String>());
    /** The pv.gif calls and other logged events: the params of each. */
    public final List<Map<String, String>> eventLog = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    private final HttpServer server;
    private final Map<String, Action> actions = new HashMap<String, Action>();
    private final Map<String, Long> tokens = new HashMap<String, Long>();
    private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();

    public Backend(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        new AccountActions().register(this);
        new FeedActions().register(this);
        new ThingActions().register(this);
        new ProfileActions().register(this);
        new FriendActions().register(this);
        new MessageActions().register(this);
        new CoinActions().register(this);
    }

    /** Starts a server on 127.0.0.1; port 0 picks a free port. */
    public static Backend start(int port) throws IOException {
        Backend backend = new Backend(port);
        backend.server.start();
        return backend;
    }

    /** Runs the server with the seed data on the given port (default 8080) until killed. */
    public static void main(String[] args) throws IOException {
        Backend backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        backend.seed();
        System.out.println("Stand-in backend at " + backend.baseUrl());
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** Loads stubs/server/backend/seed.json: a few users, tags, posts and comments. */
    public void seed() throws IOException {
        InputStream in = Backend.class.getResourceAsStream("seed.json");
        store.load(JSON.parseObject(new String(readAll(in), UTF8)));
        in.close();
    }

    public void on(String action, Action handler) {
        actions.put(action, handler);
    }

    /** Logs the user in: a new token that identifies the user on later calls. */
    public String newToken(long userId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, userId);
        return token;
    }

    public void dropToken(String token) {
        tokens.remove(token);
    }

    /** The user a token belongs to, or null for a missing or unknown token. */
    public JSONObject userOfToken(String token) {
        Long id = token == null ? null : tokens.get(token);
        return id == null ? null : store.table("users").get(id);
    }

    /** Keeps an uploaded file and returns the URL it is served back from. */
    public String saveUpload(String fileName, byte[] content) {
        String name = UUID.randomUUID().toString().replace("-", "") + extension(fileName);
        uploads.put(name, content);
        return baseUrl() + "uploads/" + name;
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            answer(exchange);
        } finally {
            requestLog.add(exchange.getRequestURI().getPath().substring(1));
        }
    }

    private void answer(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring(1);
            if (path.startsWith("uploads/")) {
                byte[] file = uploads.get(path.substring("uploads/".length()));
                if (file == null) {
                    reply(exchange, 404, "text/plain", new byte[0]);
                } else {
                    reply(exchange, 200, contentType(path), file);
                }
                return;
            }
            Request request = new Request(this, exchange, path);
            Action action = actions.get(path);
            JSONObject envelope = new JSONObject(true);
            Object data;
            try {
                if (action == null) {
                    throw new Refusal(-1, "未知的请求：" + path);
                }
                data = action.handle(request);
            } catch (Refusal refusal) {
                envelope.put("errCode", refusal.code);
                envelope.put("errMsg", refusal.getMessage());
                envelope.put("success", false);
                envelope.put("data", new JSONObject());
                reply(exchange, 200, "application/json; charset=UTF-8", envelope.toJSONString().getBytes(UTF8));
                return;
            }
            if (data instanceof byte[]) {
                reply(exchange, 200, "image/png", (byte[]) data);
                return;
            }
            envelope.put("errCode", 0);
            envelope.put("errMsg", "");
            envelope.put("success", true);
            envelope.put("data", data == null ? new JSONObject() : data);
            reply(exchange, 200, "application/json; charset=UTF-8", envelope.toJSONString().getBytes(UTF8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply(exchange, 500, "text/plain", String.valueOf(e).getBytes(UTF8));
        }
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static String extension(String fileName) {
        int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
        return dot < 0 ? ".jpg" : fileName.substring(dot).toLowerCase();
    }

    private static String contentType(String name) {
        if (name.endsWith(".png")) {
            return "image/png";
        }
        if (name.endsWith(".gif")) {
            return "image/gif";
        }
        if (name.endsWith(".mp4")) {
            return "video/mp4";
        }
        return "image/jpeg";
    }

    /** Query string and urlencoded form fields, decoded into the map. */
    static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            try {
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                into.put(key, value);
            } catch (IOException e) {
                throw new IllegalArgumentException(e);
            }
        }
    }

    /** multipart/form-data: text fields go to params, file parts to files (name -> [fileName, bytes]). */
    static void parseMultipart(byte[] body, String boundary, Map<String, String> params,
            Map<String, Object[]> files) {
        byte[] delimiter = ("--" + boundary).getBytes(UTF8);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int partStart = start + delimiter.length;
            if (partStart + 2 <= body.length && body[partStart] == '-' && body[partStart + 1] == '-') {
                break;
            }
            partStart += 2; // CRLF after the delimiter
            int next = indexOf(body, delimiter, partStart);
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(UTF8), partStart);
            String headers = new String(body, partStart, headerEnd - partStart, UTF8);
            int contentStart = headerEnd + 4;
            int contentEnd = next - 2; // CRLF before the next delimiter
            byte[] content = new byte[Math.max(0, contentEnd - contentStart)];
            System.arraycopy(body, contentStart, content, 0, content.length);
            String name = headerValue(headers, "name");
            String fileName = headerValue(headers, "filename");
            if (fileName != null) {
                files.put(name, new Object[] {fileName, content});
            } else if (name != null) {
                params.put(name, new String(content, UTF8));
            }
            start = next;
        }
    }

    private static String headerValue(String headers, String key) {
        String marker = " " + key + "=\"";
        int i = headers.indexOf(marker);
        if (i < 0) {
            marker = ";" + key + "=\"";
            i = headers.indexOf(marker);
        }
        if (i < 0) {
            return null;
        }
        int from = i + marker.length();
        return headers.substring(from, headers.indexOf('"', from));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    static Map<String, String> newParams() {
        return new LinkedHashMap<String, String>();
    }
}
