// Stand-in for the app's own REST server, which cannot be had here: a small in-memory server
// written from how the app calls it (envelope {"code","message","data"}, token in the header "token").
package standin.rest;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The REST server the app talks to, on loopback. Start it with {@link #start(int)} (port 0 = any
 * free port) or from the command line; the app's base URL is http://127.0.0.1:&lt;port&gt;/.
 * The public helper methods play the other parties (customers, the platform's staff).
 */
public final class RestStandIn {

    /** One endpoint's work: returns the envelope's data (a JsonElement, a plain value or null). */
    interface Handler {
        Object handle(Req r);
    }

    private static final class Route {
        final String method;
        final String[] segments;
        final boolean token;
        final Handler handler;

        Route(String method, String pattern, boolean token, Handler handler) {
            this.method = method;
            this.segments = split(pattern);
            this.token = token;
            this.handler = handler;
        }

        /** Path variables when the path fits the pattern, else null. */
        Map<String, String> match(String[] path) {
            if (path.length != segments.length) {
                return null;
            }
            Map<String, String> vars = new HashMap<>();
            for (int i = 0; i < path.length; i++) {
                if (segments[i].startsWith("{")) {
                    vars.put(segments[i].substring(1, segments[i].length() - 1), path[i]);
                } else if (!segments[i].equals(path[i])) {
                    return null;
                }
            }
            return vars;
        }
    }

    /** A file part of a multipart body. */
    static final class FilePart {
        String filename;
        String contentType;
        byte[] bytes;
    }

    final State state;
    private final HttpServer server;
    private final ExecutorService executor;
    private final List<Route> routes = new ArrayList<>();

    private RestStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        state = new State("http://127.0.0.1:" + server.getAddress().getPort());
        AccountApi.register(this);
        DeviceApi.register(this);
        OrderApi.register(this);
        WalletApi.register(this);
        LiveApi.register(this);
        registerOtherParties();
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.createContext("/", this::exchange);
        server.start();
    }

    /** Starts a server on 127.0.0.1; port 0 takes any free port. */
    public static RestStandIn start(int port) {
        try {
            return new RestStandIn(port);
        } catch (IOException e) {
            throw new IllegalStateException("REST stand-in could not listen on port " + port, e);
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) {
        RestStandIn s = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        System.out.println("REST stand-in listening on http://127.0.0.1:" + s.getPort() + "/");
    }

    // ---- the other parties

    /** The last code "texted" to the phone, or null. */
    public String lastSmsCode(String phone) {
        synchronized (state) {
            return state.lastSmsByPhone.get(phone);
        }
    }

    /**
     * A customer places an order waiting to be taken (status 1). leaseType: 0 hours, 1 shifts,
     * 2 vehicles (goods valued by vehicle), 3 months; payType 0 pays ahead (paid now), 1 later,
     * 2 by instalments (the business signs a contract once it takes the order).
     * The lease starts tomorrow. Returns the order id.
     */
    public String customerPlacesOrder(String customerPhone, String goodsId, int leaseType, double quantity,
                                      int payType, String cityCode, String fullAddress) {
        synchronized (state) {
            State.City city = state.city(cityCode);
            if (city == null) {
                throw new IllegalArgumentException("unknown city " + cityCode);
            }
            state.customer(customerPhone);
            Calendar start = Calendar.getInstance();
            start.add(Calendar.DAY_OF_MONTH, 1);
            Calendar end = (Calendar) start.clone();
            if (leaseType == 3) {
                end.add(Calendar.MONTH, (int) Math.max(1, Math.ceil(quantity)));
                end.add(Calendar.DAY_OF_MONTH, -1);
            } else if (leaseType == 1) {
                end.add(Calendar.DAY_OF_MONTH, (int) Math.max(0, Math.ceil(quantity) - 1));
            }
            State.Order o = state.newOrder(customerPhone, goodsId, leaseType, quantity, null, payType, cityCode,
                    fullAddress, String.valueOf(city.lat), String.valueOf(city.lng), "",
                    State.day(start.getTimeInMillis()), State.day(end.getTimeInMillis()));
            o.matchDeadline = o.createTime + 30 * 60000L;
            o.paid = payType == 0;
            o.paidTime = o.paid ? o.createTime : 0;
            System.out.println("[other party] customer " + customerPhone + " placed order " + o.orderId);
            return o.orderId;
        }
    }

    /** The customer pays: an unpaid order (status 10) can start; a finished pay-later order's income is credited. */
    public void customerPays(String orderId) {
        synchronized (state) {
            State.Order o = state.orders.get(orderId);
            if (o == null || o.paid) {
                throw new IllegalStateException("order " + orderId + " is unknown or already paid");
            }
            o.paid = true;
            o.paidTime = System.currentTimeMillis();
            if (o.status == State.UNPAID) {
                o.status = State.TO_START;
            } else if (o.status == State.DONE) {
                state.members.get(o.receiverId).settling -= o.used;
                state.creditIncome(o);
            }
            System.out.println("[other party] customer paid order " + orderId);
        }
    }

    /** The customer cancels: a new order closes at once; a taken one waits for the business's confirmation. */
    public void customerCancels(String orderId) {
        synchronized (state) {
            state.expireOrders();
            State.Order o = state.orders.get(orderId);
            if (o == null) {
                throw new IllegalStateException("unknown order " + orderId);
            }
            if (o.status == State.NEW) {
                o.status = State.CANCELLED;
                o.cancelType = 1;
                o.cancelTime = System.currentTimeMillis();
            } else if (o.status == State.UNPAID || o.status == State.SIGN || o.status == State.TO_START) {
                o.cancelConfirm = true;
            } else {
                throw new IllegalStateException("order " + orderId + " cannot be cancelled in status " + o.status);
            }
            System.out.println("[other party] customer cancelled order " + orderId);
        }
    }

    /** The business signs a taken instalment order's contract on the e-sign page: the order can start (status 20). */
    public void signContract(String orderId) {
        synchronized (state) {
            State.Order o = state.orders.get(orderId);
            if (o == null || o.status != State.SIGN) {
                throw new IllegalStateException("order " + orderId + " waits for no contract");
            }
            o.status = State.TO_START;
            System.out.println("[other party] contract of order " + orderId + " signed");
        }
    }

    /** The platform's staff audit a device the business added: pass approves it (status 2), else rejects it (1). */
    public void auditDevice(String realGoodsId, boolean pass) {
        synchronized (state) {
            State.Device d = state.devices.get(realGoodsId);
            if (d == null) {
                throw new IllegalStateException("unknown device " + realGoodsId);
            }
            d.status = pass ? State.APPROVED : State.REJECTED;
            System.out.println("[other party] device " + realGoodsId + (pass ? " approved" : " rejected"));
        }
    }

    /** A merchant asks to link the operator's account (the phone on the machine) to its device. Returns the associate id. */
    public String requestDeviceLink(String operatorPhone, String merchantPhone, String deviceTag) {
        synchronized (state) {
            State.Member operator = state.memberByPhone(operatorPhone);
            if (operator == null) {
                throw new IllegalStateException("no member with phone " + operatorPhone);
            }
            State.Member merchant = state.memberByPhone(merchantPhone);
            State.Association a = new State.Association();
            a.associateId = state.nextId("as");
            a.operatorId = operator.userId;
            a.merchantPhone = merchantPhone;
            a.merchantName = merchant == null ? null : merchant.realName;
            a.merchantHeadUrl = merchant == null || merchant.headUrl == null ? "" : merchant.headUrl;
            a.deviceTag = deviceTag;
            a.deviceCategory = deviceTag;
            a.status = 1;
            state.associations.put(a.associateId, a);
            System.out.println("[other party] " + merchantPhone + " asked to link " + operatorPhone + ": " + a.associateId);
            return a.associateId;
        }
    }

    /** The device's owner ends a confirmed link: the operator's link reads ended (status 3) until it changes again. */
    public void endDeviceLink(String associateId) {
        synchronized (state) {
            State.Association a = state.associations.get(associateId);
            if (a == null || a.status != 2) {
                throw new IllegalStateException("no confirmed link " + associateId);
            }
            a.status = 3;
            System.out.println("[other party] " + a.merchantPhone + " ended link " + associateId);
        }
    }

    /** The business signs the wallet contract on the payment provider's page: the settle steps are done (step 4). */
    public void signWalletContract(String phone) {
        synchronized (state) {
            State.Member m = state.memberByPhone(phone);
            if (m == null || m.walletAuthStatus != 1) {
                throw new IllegalStateException("no member " + phone + " with an opened and bound wallet");
            }
            m.contractNo = state.nextId("ct");
            m.registerStep = 4;
            System.out.println("[other party] " + phone + " signed the wallet contract");
        }
    }

    /** The same acts over HTTP (no token), for a person driving the app against a started server. */
    private void registerOtherParties() {
        route("GET", "/standin/sms", false, r -> Json.obj("code", state.lastSmsByPhone.get(r.query.get("phone"))));
        route("POST", "/standin/customer/order", false, r -> Json.obj("orderId", customerPlacesOrder(
                r.phone("customerPhone"), r.need("goodsId", "goodsId?"), r.integer("leaseType", 0),
                r.dbl("quantity") == null ? 1 : r.dbl("quantity"), r.integer("payType", 0),
                r.need("cityCode", "cityCode?"), r.need("fullAddress", "fullAddress?"))));
        route("POST", "/standin/customer/pay", false, r -> {
            customerPays(r.need("orderId", "orderId?"));
            return null;
        });
        route("POST", "/standin/customer/cancel", false, r -> {
            customerCancels(r.need("orderId", "orderId?"));
            return null;
        });
        route("POST", "/standin/order/sign", false, r -> {
            signContract(r.need("orderId", "orderId?"));
            return null;
        });
        route("POST", "/standin/device/audit", false, r -> {
            auditDevice(r.need("realGoodsId", "realGoodsId?"), !Boolean.FALSE.equals(r.bool("pass")));
            return null;
        });
        route("POST", "/standin/device-link", false, r -> Json.obj("associateId", requestDeviceLink(
                r.phone("operatorPhone"), r.phone("merchantPhone"), r.need("deviceTag", "deviceTag?"))));
        route("POST", "/standin/device-link/end", false, r -> {
            endDeviceLink(r.need("associateId", "associateId?"));
            return null;
        });
        route("POST", "/standin/wallet/sign", false, r -> {
            signWalletContract(r.phone("phone"));
            return null;
        });
    }

    // ---- routing and HTTP

    /** Registers an endpoint; token=true for the app's calls marked "token:true". */
    void route(String method, String pattern, boolean token, Handler handler) {
        routes.add(new Route(method, pattern, token, handler));
    }

    private static String[] split(String path) {
        List<String> parts = new ArrayList<>();
        for (String p : path.split("/")) {
            if (!p.isEmpty()) {
                parts.add(p);
            }
        }
        return parts.toArray(new String[0]);
    }

    private void exchange(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String[] segments = split(ex.getRequestURI().getRawPath());
        String path = "/" + String.join("/", segments);
        int status = 200;
        JsonObject envelope;
        State.Member member = null;
        try {
            if ("GET".equals(method) && segments.length == 2 && "files".equals(segments[0])) {
                serveFile(ex, URLDecoder.decode(segments[1], "UTF-8"));
                return;
            }
            Route route = null;
            Map<String, String> vars = null;
            boolean pathKnown = false;
            for (Route candidate : routes) {
                Map<String, String> v = candidate.match(segments);
                if (v != null) {
                    pathKnown = true;
                    if (candidate.method.equals(method)) {
                        route = candidate;
                        vars = v;
                        break;
                    }
                }
            }
            if (route == null) {
                status = pathKnown ? 405 : 404;
                envelope = envelope(status, pathKnown ? "请求方法不支持" : "接口不存在", null);
            } else {
                Req r = new Req(method, path, vars, query(ex.getRequestURI().getRawQuery()),
                        ex.getRequestHeaders().getFirst("token"), ex.getRequestHeaders().getFirst("Content-Type"),
                        readAll(ex.getRequestBody()));
                Object data;
                synchronized (state) {
                    if (route.token) {
                        r.member = state.memberByToken(r.token);
                        if (r.member == null) {
                            throw new ApiError(ApiError.INVALID_LOGIN, "登录已失效，请重新登录");
                        }
                        member = r.member;
                    }
                    data = route.handler.handle(r);
                }
                envelope = envelope(0, "操作成功", data);
            }
        } catch (ApiError e) {
            envelope = envelope(e.code, e.getMessage(), null);
        } catch (JsonParseException | IllegalStateException | IllegalArgumentException e) {
            status = e instanceof JsonParseException ? 400 : 409;
            envelope = envelope(status, status == 400 ? "请求参数格式错误" : String.valueOf(e.getMessage()), null);
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            envelope = envelope(500, "服务器内部错误", null);
        }
        System.out.println("[rest] " + method + " " + path + " -> " + status + "/" + envelope.get("code").getAsInt()
                + (member == null ? "" : " (" + member.phone + ")")
                + (envelope.get("code").getAsInt() == 0 ? "" : " " + envelope.get("message").getAsString()));
        byte[] out = Json.GSON.toJson(envelope).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static JsonObject envelope(int code, String message, Object data) {
        return Json.obj("code", code, "message", message, "data", data);
    }

    private void serveFile(HttpExchange ex, String id) throws IOException {
        State.Upload u;
        synchronized (state) {
            u = state.files.get(id);
        }
        System.out.println("[rest] GET /files/" + id + " -> " + (u == null ? 404 : 200));
        if (u == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        ex.getResponseHeaders().set("Content-Type", u.contentType);
        ex.sendResponseHeaders(200, u.bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(u.bytes);
        }
    }

    private static Map<String, String> query(String raw) throws IOException {
        if (raw == null || raw.isEmpty()) {
            return Collections.emptyMap();
        }
        Map<String, String> q = new HashMap<>();
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            q.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return q;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** The part named field of a multipart/form-data body, or null. */
    static FilePart filePart(Req r, String field) {
        int b = r.contentType.indexOf("boundary=");
        if (!r.contentType.startsWith("multipart/") || b < 0) {
            return null;
        }
        String boundary = r.contentType.substring(b + 9).replace("\"", "");
        int semicolon = boundary.indexOf(';');
        boundary = "--" + (semicolon < 0 ? boundary : boundary.substring(0, semicolon)).trim();
        byte[] body = r.body;
        byte[] mark = boundary.getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, mark, 0);
        while (start >= 0) {
            int headersStart = start + mark.length + 2;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            int next = indexOf(body, ("\r\n" + boundary).getBytes(StandardCharsets.ISO_8859_1), headersStart);
            if (headersEnd < 0 || next < 0) {
                return null;
            }
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            if (headers.contains("name=\"" + field + "\"")) {
                FilePart part = new FilePart();
                part.filename = headerParam(headers, "filename");
                part.contentType = "application/octet-stream";
                for (String line : headers.split("\r\n")) {
                    if (line.toLowerCase().startsWith("content-type:")) {
                        part.contentType = line.substring(13).trim();
                    }
                }
                part.bytes = java.util.Arrays.copyOfRange(body, headersEnd + 4, next);
                return part;
            }
            start = next + 2;
        }
        return null;
    }

    private static String headerParam(String headers, String name) {
        int i = headers.indexOf(name + "=\"");
        if (i < 0) {
            return null;
        }
        int from = i + name.length() + 2;
        return headers.substring(from, headers.indexOf('"', from));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
