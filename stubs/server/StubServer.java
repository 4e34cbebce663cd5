package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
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
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stands in for the app's own servers (account API with its plugin, payment and identity paths,
 * update assets, NULS and DYN wallet services, the NULS JSON-RPC gateway, the open service and the
 * two phishing lookups), which can't be had. One HTTP server on 127.0.0.1 serves them all; state
 * is kept in memory and every reply is computed from what was stored or sent.
 * <p>
 * Addressing: with the system property {@value #PROPERTY} set to {@link #baseUrl()}, the app turns
 * each URL it names, {@code https://HOST/PATH}, into {@code BASE/HOST/PATH}
 * ({@code app.network.HttpClientBuilder.serverUrl}); the first path segment thus tells which of the
 * app's servers is meant.
 * <p>
 * Replies of the app's servers are {@code {"code":1,"msg":..,"data":..}}; code 1 is success, any
 * other code is an error that {@code ApiErrorConverter} maps to a message.
 */
public final class StubServer {

    /** System property that points the app's base URLs at a running server. */
    public static final String PROPERTY = "denglu.server";

    static final String ACCOUNT_HOST = "api.example";
    static final String ASSETS_HOST = "assets.keyvault.example";
    static final String WALLET_HOST = "wallet.keyvault.example";
    static final String GATEWAY_HOST = "wallet.nuls.io";
    static final String OPEN_HOST = "open.keyvaultnet.example";
    static final String PHISH_HOST = "phish.service.example";
    static final String PHISH2_HOST = "phish2.service.example";

    static final Gson GSON = new Gson();

    private final Accounts accounts = new Accounts(this);
    private final Extensions extensions = new Extensions(this);
    private final Extensions selfHosted = new Extensions(this);
    private final Wallets wallets = new Wallets();
    private final Assets assets = new Assets(this);

    private HttpServer http;
    private ExecutorService executor;
    private String baseUrl;

    // -- host side ------------------------------------------------------------------------------

    /** Runs the server alone until the process is stopped; prints its base URL. */
    public static void main(String[] args) throws IOException {
        System.out.println(new StubServer().start());
    }

    /** Starts on a free port of 127.0.0.1 and returns the base URL, e.g. http://127.0.0.1:40123/ */
    public synchronized String start() throws IOException {
        if (http != null) {
            return baseUrl;
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        executor = Executors.newFixedThreadPool(4);
        http.setExecutor(executor);
        http.start();
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        return baseUrl;
    }

    /** Starts the server and sets {@value #PROPERTY} to its base URL. */
    public String startAndPoint() throws IOException {
        final String url = start();
        System.setProperty(PROPERTY, url);
        return url;
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            executor.shutdownNow();
            http = null;
            if (baseUrl.equals(System.getProperty(PROPERTY))) {
                System.clearProperty(PROPERTY);
            }
        }
    }

    public String baseUrl() {
        return baseUrl;
    }

    /** The last verification code sent to this email address or phone number, or null. */
    public String lastCodeFor(String emailOrPhone) {
        synchronized (this) {
            return accounts.lastCodeFor(emailOrPhone);
        }
    }

    /** The account part: users, devices, cloud data, members, orders, shares, feedback. */
    public Accounts accounts() {
        return accounts;
    }

    /** The browser-extension and open-service part: scan sessions, paired extensions, sites. */
    public Extensions extensions() {
        return extensions;
    }

    /**
     * A self-hosted open service (the settings' own server): it answers at this server's root,
     * under the address a user enters (http://127.0.0.1:PORT/), with scan sessions of its own.
     */
    public Extensions selfHosted() {
        return selfHosted;
    }

    /** The wallet part: NULS and DYN ledgers, gateway key-value records. */
    public Wallets wallets() {
        return wallets;
    }

    /** Published releases and the phishing list. */
    public Assets assets() {
        return assets;
    }

    // -- HTTP -----------------------------------------------------------------------------------

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            final Req req = Req.read(exchange);
            synchronized (this) {
                reply = route(req);
            }
        } catch (Fail f) {
            reply = Reply.fail(f.code, f.getMessage());
        } catch (RuntimeException e) {
            reply = Reply.raw(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(reply.body);
        }
    }

    private Reply route(Req req) {
        switch (req.host) {
            case ACCOUNT_HOST:
                return accounts.route(req);
            case ASSETS_HOST:
            case PHISH_HOST:
            case PHISH2_HOST:
                return assets.route(req);
            case WALLET_HOST:
            case GATEWAY_HOST:
                return wallets.route(req);
            case OPEN_HOST:
                return extensions.routeOpen(req);
            case Privacy.HOST:
                return Privacy.of(this).route(req);
            case "":
                return selfHosted.routeOpen(req);
            default:
                return Reply.raw(404, "text/plain", ("no server " + req.host).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The URL under which this server answers for the given host and path. */
    String urlOf(String host, String path) {
        return baseUrl + host + "/" + path;
    }

    // -- request and reply ----------------------------------------------------------------------

    /** An API error: code and message go into the reply's code and msg. */
    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** One request: the server it was meant for, the path there, and its parameters. */
    static final class Req {
        String method;
        String host;
        String path;
        /** Query, form fields (as strings) and JSON body fields, merged. */
        JsonObject params = new JsonObject();
        String body;

        static Req read(HttpExchange exchange) throws IOException {
            final Req req = new Req();
            req.method = exchange.getRequestMethod();
            String p = exchange.getRequestURI().getRawPath();
            p = p.startsWith("/") ? p.substring(1) : p;
            final int slash = p.indexOf('/');
            req.host = slash < 0 ? p : p.substring(0, slash);
            req.path = slash < 0 ? "" : decode(p.substring(slash + 1));
            if (!req.host.contains(".")) {
                // no server's name first: a path at this server's root (a self-hosted server)
                req.host = "";
                req.path = decode(p);
            }
            parseForm(exchange.getRequestURI().getRawQuery(), req.params);
            req.body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            final String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            if (type.contains("json")) {
                final JsonElement json = JsonParser.parseString(req.body.isEmpty() ? "{}" : req.body);
                if (json.isJsonObject()) {
                    for (String key : json.getAsJsonObject().keySet()) {
                        req.params.add(key, json.getAsJsonObject().get(key));
                    }
                }
            } else if (type.contains("x-www-form-urlencoded")) {
                parseForm(req.body, req.params);
            }
            return req;
        }

        private static void parseForm(String raw, JsonObject into) {
            if (raw == null || raw.isEmpty()) {
                return;
            }
            for (String pair : raw.split("&")) {
                final int eq = pair.indexOf('=');
                final String key = decode(eq < 0 ? pair : pair.substring(0, eq));
                into.addProperty(key, eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }

        private static String decode(String s) {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        }

        private static byte[] readAll(InputStream in) throws IOException {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            final byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }

        boolean has(String name) {
            final JsonElement e = params.get(name);
            return e != null && !e.isJsonNull() && !(e.isJsonPrimitive() && e.getAsString().isEmpty());
        }

        /** A parameter that must be there; without it the request fails with code 100. */
        String str(String name) {
            if (!has(name)) {
                throw new Fail(100, "missing parameter " + name);
            }
            final JsonElement e = params.get(name);
            return e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }

        String opt(String name) {
            return has(name) ? str(name) : null;
        }

        long num(String name) {
            try {
                return new java.math.BigDecimal(str(name)).longValue();
            } catch (NumberFormatException e) {
                throw new Fail(100, "not a number: " + name);
            }
        }

        double dbl(String name) {
            try {
                return Double.parseDouble(str(name));
            } catch (NumberFormatException e) {
                throw new Fail(100, "not a number: " + name);
            }
        }

        boolean bool(String name, boolean fallback) {
            return has(name) ? Boolean.parseBoolean(str(name)) : fallback;
        }

        JsonObject obj(String name) {
            final JsonElement e = params.get(name);
            if (e != null && e.isJsonObject()) {
                return e.getAsJsonObject();
            }
            if (e != null && e.isJsonPrimitive()) {
                final JsonElement parsed = JsonParser.parseString(e.getAsString());
                if (parsed.isJsonObject()) {
                    return parsed.getAsJsonObject();
                }
            }
            throw new Fail(100, "missing object " + name);
        }
    }

    /** One reply: status, content type and body. */
    static final class Reply {
        final int status;
        final String contentType;
        final byte[] body;

        private Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        static Reply raw(int status, String contentType, byte[] body) {
            return new Reply(status, contentType, body);
        }

        static Reply json(JsonElement json) {
            return new Reply(200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
        }

        /** {"code":1,"msg":"success","data":data}; a null data is left out. */
        static Reply ok(Object data) {
            final JsonObject o = new JsonObject();
            o.addProperty("code", 1);
            o.addProperty("msg", "success");
            final JsonElement tree = toTree(data);
            if (!tree.isJsonNull()) {
                o.add("data", tree);
            }
            return json(o);
        }

        static Reply fail(int code, String msg) {
            final JsonObject o = new JsonObject();
            o.addProperty("code", code);
            o.addProperty("msg", msg);
            return json(o);
        }

        static JsonElement toTree(Object data) {
            if (data == null) {
                return JsonNull.INSTANCE;
            }
            if (data instanceof JsonElement) {
                return (JsonElement) data;
            }
            if (data instanceof String) {
                return new JsonPrimitive((String) data);
            }
            if (data instanceof Number) {
                return new JsonPrimitive((Number) data);
            }
            if (data instanceof Boolean) {
                return new JsonPrimitive((Boolean) data);
            }
            if (data instanceof List) {
                return GSON.toJsonTree(data);
            }
            return GSON.toJsonTree(data);
        }
    }
}
