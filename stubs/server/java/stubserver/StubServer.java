// The back end's small working replacement, for tests and the start command: HTTP server, route table, request and reply helpers.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StubServer {

    /** One endpoint: answers a request with the reply envelope. */
    interface Route {
        JsonObject answer(Req r);
    }

    /** A refusal carries the status code of the app's ResponseCode and a message. */
    static final class Refusal extends RuntimeException {
        final int code;

        Refusal(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    static final int OK = 200, SHOW_ERROR = 201, INVALID_TOKEN = 101, PARAMETER_MISSING = 100, EXECUTION_ERROR = 404;

    /** The request as the endpoints read it: form, query or JSON-body fields, the caller's address and the store. */
    static final class Req {
        final Store store;
        final String ip;
        final Map<String, String> p;
        final JsonObject body;
        final String authorization;
        /** The file parts of a multipart request by part name (the name's field holds the file name). */
        final Map<String, byte[]> files = new HashMap<>();
        /** This server's address as the caller reached it, "http://host:port". */
        String base = "";

        Req(Store store, String ip, Map<String, String> p, JsonObject body, String authorization) {
            this.store = store;
            this.ip = ip;
            this.p = p;
            this.body = body;
            this.authorization = authorization;
        }

        /** The field trimmed, "" when absent (RequestParams sends a null value as "null"). */
        String opt(String key) {
            String v = p.get(key);
            return v == null || v.equals("null") ? "" : v.trim();
        }

        String need(String key) {
            String v = opt(key);
            if (v.isEmpty()) {
                throw new Refusal(PARAMETER_MISSING, key + " is missing");
            }
            return v;
        }

        int num(String key, int otherwise) {
            try {
                return Integer.parseInt(opt(key));
            } catch (NumberFormatException e) {
                return otherwise;
            }
        }

        /** Copies the fields that the request carries into the record, as text. */
        void copy(JsonObject into, String... keys) {
            for (String key : keys) {
                if (p.containsKey(key)) {
                    into.addProperty(key, opt(key));
                }
            }
        }

        /** The access token of the access_token field (or Authorization header), without "Bearer ". */
        String token() {
            String token = opt("access_token");
            if (token.isEmpty() && authorization != null) {
                token = authorization;
            }
            return token.replace("Bearer ", "").trim();
        }

        /** The signed-in account of the token. */
        JsonObject account() {
            JsonObject account = store.byToken(token());
            if (account == null) {
                throw new Refusal(INVALID_TOKEN, "Session expired. Please log in again.");
            }
            return account;
        }
    }

    /** A reply sent as the text itself (text/csv), for the endpoints the app reads as raw bytes. */
    static JsonObject raw(String text) {
        JsonObject o = new JsonObject();
        o.addProperty(RAW, text);
        return o;
    }

    private static final String RAW = " raw";

    static JsonObject reply(String message, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("status", OK);
        o.addProperty("message", message);
        if (data != null) {
            o.add("data", data);
        }
        return o;
    }

    private final HttpServer http;
    private final Store store;
    private final Map<String, Route> routes = new HashMap<>();

    private StubServer(HttpServer http, Store store) {
        this.http = http;
        this.store = store;
        Auth.register(routes);
        Dashboard.register(routes);
        Tasks.register(routes);
        Agents.register(routes);
        Customers.register(routes);
        Merchants.register(routes);
        Consignments.register(routes);
        Settings.register(routes);
        Profile.register(routes);
        Notifications.register(routes);
        Places.register(routes);
        http.createContext("/", this::handle);
    }

    /** Starts on 127.0.0.1 at the port (0 = a free port). */
    public static StubServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        StubServer server = new StubServer(http, new Store());
        http.start();
        return server;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public Store store() {
        return store;
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws Exception {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stub back end at " + server.url());
        Thread.currentThread().join();
    }

    private void handle(HttpExchange ex) throws IOException {
        byte[] upload = store.uploads.get(ex.getRequestURI().getPath());
        if (upload != null) {
            ex.sendResponseHeaders(200, upload.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(upload);
            }
            return;
        }
        JsonObject answer;
        int httpStatus = 200;
        try {
            Map<String, String> p = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            byte[] bytes = ex.getRequestBody().readAllBytes();
            String text = new String(bytes, StandardCharsets.UTF_8);
            JsonObject body = null;
            Map<String, byte[]> files = new HashMap<>();
            if (type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(text, p);
            } else if (type.startsWith("multipart/form-data")) {
                parseMultipart(bytes, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"), p, files);
            } else if (type.startsWith("application/json") && !text.isBlank()) {
                body = JsonParser.parseString(text).getAsJsonObject();
                for (Map.Entry<String, JsonElement> e : body.entrySet()) {
                    if (e.getValue().isJsonPrimitive()) {
                        p.put(e.getKey(), e.getValue().getAsString());
                    }
                }
            }
            Route route = routes.get(ex.getRequestURI().getPath());
            if (route == null) {
                throw new Refusal(EXECUTION_ERROR, "No such endpoint: " + ex.getRequestURI().getPath());
            }
            Req req = new Req(store, ex.getRemoteAddress().getAddress().getHostAddress(), p, body,
                    ex.getRequestHeaders().getFirst("Authorization"));
            req.files.putAll(files);
            req.base = "http://" + ex.getRequestHeaders().getFirst("Host");
            synchronized (store) {
                answer = route.answer(req);
            }
        } catch (Refusal e) {
            httpStatus = routes.containsKey(ex.getRequestURI().getPath()) ? 200 : 404;
            answer = new JsonObject();
            answer.addProperty("status", e.code);
            answer.addProperty("message", e.getMessage());
        } catch (RuntimeException e) {
            answer = new JsonObject();
            answer.addProperty("status", EXECUTION_ERROR);
            answer.addProperty("message", String.valueOf(e));
        }
        boolean isRaw = answer.has(RAW);
        byte[] out = (isRaw ? answer.get(RAW).getAsString() : answer.toString()).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", isRaw ? "text/csv; charset=utf-8" : "application/json; charset=utf-8");
        ex.sendResponseHeaders(httpStatus, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** multipart/form-data: a text part becomes a field; a file part's field is its file name and its bytes go to files. */
    private static void parseMultipart(byte[] raw, String boundary, Map<String, String> into, Map<String, byte[]> files) {
        String all = new String(raw, StandardCharsets.ISO_8859_1);
        for (String part : all.split(Pattern.quote("--" + boundary))) {
            int head = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("\\bname=\"([^\"]*)\"").matcher(head < 0 ? "" : part.substring(0, head));
            if (!name.find()) {
                continue;
            }
            byte[] value = part.substring(head + 4, Math.max(head + 4, part.length() - 2)).getBytes(StandardCharsets.ISO_8859_1);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(part.substring(0, head));
            if (file.find()) {
                into.put(name.group(1), file.group(1));
                files.put(name.group(1), value);
            } else {
                into.put(name.group(1), new String(value, StandardCharsets.UTF_8));
            }
        }
    }

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }
}
