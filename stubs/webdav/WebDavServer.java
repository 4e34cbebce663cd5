// Stand-in for a WebDAV server (the cloud drives the WebDAV backup talks to are outside code that
// can't be had here): PROPFIND (depth 0 and 1), PUT, GET, DELETE and MKCOL over the JDK's
// HttpServer on 127.0.0.1, the files kept in a temporary folder, HTTP Basic credentials checked.
// A test or the start runner starts it and enters url() as the account's server address.
package stubs.webdav;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

public final class WebDavServer {
    private static final String ROOT = "/dav";

    private final HttpServer http;
    private final File folder;
    private final String authorization;

    /** Listens on a free port of 127.0.0.1; requests must carry these Basic credentials. */
    public WebDavServer(String username, String password) throws IOException {
        folder = Files.createTempDirectory("webdav").toFile();
        authorization = "Basic " + Base64.getEncoder().encodeToString(
                (username + ":" + password).getBytes(StandardCharsets.UTF_8));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext(ROOT, this::handle);
    }

    public WebDavServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
        delete(folder);
    }

    /** The address of the root collection, without a trailing slash. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + ROOT;
    }

    /** The folder that holds the served files. */
    public File folder() {
        return folder;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            if (!authorization.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"webdav\"");
                send(exchange, 401, "unauthorized");
                return;
            }
            String path = URLDecoder.decode(exchange.getRequestURI().getRawPath(), "UTF-8");
            String relative = path.substring(ROOT.length());
            File file = new File(folder, relative);
            if (!file.getCanonicalPath().startsWith(folder.getCanonicalPath())) {
                send(exchange, 403, "outside the root");
                return;
            }
            switch (exchange.getRequestMethod()) {
                case "PROPFIND":
                    propfind(exchange, file, relative);
                    break;
                case "PUT":
                    if (!file.getParentFile().isDirectory()) {
                        send(exchange, 409, "no parent collection");
                    } else {
                        boolean existed = file.exists();
                        Files.write(file.toPath(), readAll(exchange.getRequestBody()));
                        send(exchange, existed ? 204 : 201, null);
                    }
                    break;
                case "GET":
                    if (!file.isFile()) {
                        send(exchange, 404, "not found");
                    } else {
                        byte[] data = Files.readAllBytes(file.toPath());
                        exchange.sendResponseHeaders(200, data.length);
                        try (OutputStream out = exchange.getResponseBody()) {
                            out.write(data);
                        }
                    }
                    break;
                case "DELETE":
                    if (!file.exists() || file.equals(folder)) {
                        send(exchange, file.exists() ? 403 : 404, "cannot delete");
                    } else {
                        delete(file);
                        send(exchange, 204, null);
                    }
                    break;
                case "MKCOL":
                    if (file.exists()) {
                        send(exchange, 405, "exists");
                    } else if (!file.getParentFile().isDirectory()) {
                        send(exchange, 409, "no parent collection");
                    } else {
                        send(exchange, file.mkdir() ? 201 : 500, null);
                    }
                    break;
                // COPY, MOVE, PROPPATCH and OPTIONS, which a WebDAV server answers, all get 405
                // here.
                default:
                    send(exchange, 405, "method not allowed");
            }
        } finally {
            exchange.close();
        }
    }

    private void propfind(HttpExchange exchange, File file, String relative) throws IOException {
        // The request body is read and dropped, so every PROPFIND gets displayname, resourcetype
        // and length whatever properties it names, where a WebDAV server answers the ones asked
        // for.
        readAll(exchange.getRequestBody());
        if (!file.exists()) {
            send(exchange, 404, "not found");
            return;
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<d:multistatus xmlns:d=\"DAV:\">");
        String base = relative.isEmpty() || relative.endsWith("/") ? relative : relative + "/";
        entry(xml, file, file.isDirectory() ? base : relative);
        // A missing Depth header lists only the children here, as does infinity; WebDAV reads a
        // missing header as infinity, which a real server answers with every descendant or
        // refuses.
        if (file.isDirectory() && !"0".equals(exchange.getRequestHeaders().getFirst("Depth"))) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    entry(xml, child, base + child.getName() + (child.isDirectory() ? "/" : ""));
                }
            }
        }
        xml.append("</d:multistatus>");
        byte[] data = xml.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/xml; charset=utf-8");
        exchange.sendResponseHeaders(207, data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }

    private static void entry(StringBuilder xml, File file, String relative) throws IOException {
        StringBuilder href = new StringBuilder(ROOT);
        for (String segment : relative.split("/", -1)) {
            if (href.charAt(href.length() - 1) != '/') {
                href.append('/');
            }
            href.append(URLEncoder.encode(segment, "UTF-8").replace("+", "%20"));
        }
        xml.append("<d:response><d:href>").append(href).append("</d:href><d:propstat><d:prop>")
                .append("<d:displayname>").append(escape(file.getName())).append("</d:displayname>");
        if (file.isDirectory()) {
            xml.append("<d:resourcetype><d:collection/></d:resourcetype>");
        } else {
            xml.append("<d:resourcetype/><d:getcontentlength>").append(file.length())
                    .append("</d:getcontentlength>");
        }
        xml.append("</d:prop><d:status>HTTP/1.1 200 OK</d:status></d:propstat></d:response>");
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void send(HttpExchange exchange, int code, String message) throws IOException {
        if (message == null) {
            exchange.sendResponseHeaders(code, -1);
            return;
        }
        byte[] data = message.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        //noinspection ResultOfMethodCallIgnored
        file.delete();
    }
}
