// Stand-in for the app's REST server (see RestStandIn): one request as the handlers read it.
package standin.rest;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/** Method, path, path variables, query, token header, body; the member is set for token calls. */
final class Req {

    final String method;
    final String path;
    final Map<String, String> vars;
    final Map<String, String> query;
    final String token;
    final String contentType;
    final byte[] body;
    State.Member member;
    private JsonObject json;

    Req(String method, String path, Map<String, String> vars, Map<String, String> query,
        String token, String contentType, byte[] body) {
        this.method = method;
        this.path = path;
        this.vars = vars;
        this.query = query;
        this.token = token;
        this.contentType = contentType == null ? "" : contentType;
        this.body = body;
    }

    /** The JSON body; an empty body or a non-object reads as {}. */
    JsonObject json() {
        if (json == null) {
            String text = new String(body, StandardCharsets.UTF_8).trim();
            JsonElement e = text.isEmpty() ? null : JsonParser.parseString(text);
            json = e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        }
        return json;
    }

    /** A body field as text (numbers and booleans as written), null when absent or null. */
    String str(String key) {
        String s = Json.str(json(), key);
        return s == null ? null : s.trim();
    }

    /** A body field that must not be empty; otherwise the call fails with the message. */
    String need(String key, String message) {
        String s = str(key);
        if (s == null || s.isEmpty()) {
            throw ApiError.fail(message);
        }
        return s;
    }

    int integer(String key, int fallback) {
        String s = str(key);
        if (s == null || s.isEmpty()) {
            return fallback;
        }
        try {
            return (int) Double.parseDouble(s);
        } catch (NumberFormatException e) {
            throw ApiError.fail("参数" + key + "格式错误");
        }
    }

    Double dbl(String key) {
        String s = str(key);
        if (s == null || s.isEmpty()) {
            return null;
        }
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            throw ApiError.fail("参数" + key + "格式错误");
        }
    }

    Boolean bool(String key) {
        String s = str(key);
        return s == null || s.isEmpty() ? null : Boolean.valueOf(s);
    }

    String phone(String key) {
        String s = str(key);
        String p = s == null ? "" : s.replace(" ", "");
        if (!p.matches("1\\d{10}")) {
            throw ApiError.fail("手机号格式不正确");
        }
        return p;
    }

    int page() {
        return Math.max(1, integer("pageNum", 1));
    }

    int pageSize(int fallback) {
        int size = integer("pageSize", fallback);
        return size <= 0 ? fallback : size;
    }

    String utf8Body() {
        return new String(body, StandardCharsets.UTF_8);
    }
}
