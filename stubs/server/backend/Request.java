package backend;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Part of the stand-in backend: one request's action, params (from the query string, the
 * urlencoded form and multipart fields alike), uploaded files and the user its token names.
 */
public class Request {

    public final Backend backend;
    public final String action;
    public final Map<String, String> params = Backend.newParams();
    public final Map<String, String> headers = new LinkedHashMap<String, String>();
    private final Map<String, Object[]> files = new LinkedHashMap<String, Object[]>();

    Request(Backend backend, HttpExchange exchange, String action) throws IOException {
        this.backend = backend;
        this.action = action;
        Backend.parseForm(exchange.getRequestURI().getRawQuery(), params);
        byte[] body = Backend.readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            String boundary = type.substring(type.indexOf("boundary=") + "boundary=".length());
            Backend.parseMultipart(body, boundary, params, files);
        } else if (body.length > 0) {
            Backend.parseForm(new String(body, "UTF-8"), params);
        }
        for (String name : exchange.getRequestHeaders().keySet()) {
            headers.put(name.toLowerCase(), exchange.getRequestHeaders().getFirst(name));
        }
    }

    /** Builds a request without HTTP, for the server's own calls. */
    Request(Backend backend, String action, Map<String, String> params) {
        this.backend = backend;
        this.action = action;
        this.params.putAll(params);
    }

    public String param(String name) {
        return params.get(name);
    }

    public String param(String name, String fallback) {
        String value = params.get(name);
        return value == null || value.isEmpty() ? fallback : value;
    }

    public long longParam(String name, long fallback) {
        String value = params.get(name);
        try {
            return value == null || value.isEmpty() ? fallback : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    public int intParam(String name, int fallback) {
        return (int) longParam(name, fallback);
    }

    /** The user the token param names, or null when anonymous. */
    public JSONObject user() {
        return backend.userOfToken(param("token"));
    }

    /** The user the token param names; refuses anonymous calls. */
    public JSONObject requireUser() throws Refusal {
        JSONObject user = user();
        if (user == null) {
            throw new Refusal(-1, "请先登录");
        }
        return user;
    }

    /** Keeps the uploaded file of that field and returns its URL, or null when none came. */
    public String upload(String field) {
        Object[] file = files.get(field);
        return file == null ? null : backend.saveUpload((String) file[0], (byte[]) file[1]);
    }
}
