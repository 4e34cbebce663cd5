package stubs.server;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubs.server.StubServer.Fail;
import stubs.server.StubServer.Reply;
import stubs.server.StubServer.Req;

/**
 * Stands in for the account server's browser-extension paths ({@code api.PluginApi}: Plugin/...,
 * ClientInit/..., Extension/...) and for the open service ({@code OpenService},
 * {@code https://open.keyvaultnet.example/}). A scan session is what a site or the browser
 * extension shows as a QR code; the phone answers into it, and the host side reads what arrived
 * as the site or extension would.
 */
public final class Extensions {

    private final StubServer server;
    private final Map<String, ScanSession> sessions = new LinkedHashMap<>();
    private final Map<String, KeyPair> adaptedSites = new HashMap<>();
    private final Map<String, List<JsonObject>> siteInbox = new HashMap<>();
    /** Pushes not yet delivered, per push registration id (the clientId a pairing sent). */
    private final Map<String, List<String>> pushes = new HashMap<>();

    Extensions(StubServer server) {
        this.server = server;
    }

    /** One QR session: a site's login, register or change-password page, or an extension pairing. */
    public static final class ScanSession {
        public final String uuid;
        /** "scan" (login), "register", "change_password", or "extension" for pairing. */
        public final String operate;
        public final String type;
        public final String domain;
        public final String url;
        public final String title;
        /** The user an extension session is paired with, or null. */
        public String boundUid;
        public String phoneModel;
        public String clientId;
        /** What the phone sent into this session, oldest first. */
        public final List<JsonObject> received = new ArrayList<>();

        ScanSession(String uuid, String operate, String type, String domain, String url, String title) {
            this.uuid = uuid;
            this.operate = operate;
            this.type = type;
            this.domain = domain;
            this.url = url;
            this.title = title;
        }
    }

    // -- host side ------------------------------------------------------------------------------

    /** Opens a QR session as a site or the extension does, and returns its uuid (the QR token). */
    public String openScanSession(String operate, String type, String domain, String url, String title) {
        synchronized (server) {
            final ScanSession s = new ScanSession(server.accounts().randomToken(16), operate, type, domain, url, title);
            sessions.put(s.uuid, s);
            return s.uuid;
        }
    }

    /**
     * The QR code that site DOMAIN shows for an operation of the app's QR format ("login",
     * "register", "change_psw", or with type "extension" the browser extension's pairing code):
     * "uuid:operate:type:105", with the scan session behind it opened.
     */
    public String qrCode(String operate, String type, String domain) {
        final String session = "extension".equals(type) ? "extension"
                : "login".equals(operate) ? "scan" : "change_psw".equals(operate) ? "change_password" : operate;
        final String url = domain == null ? null : "https://" + domain + "/";
        // the site's forms ask for a user name (the keywords of its scan detail)
        return openScanSession(session, "username", domain, url, domain) + ":" + operate + ":" + type + ":105";
    }

    /**
     * Site DOMAIN asks each paired browser extension to sign in with the phone: every phone paired
     * with the extension's user gets a push (status push_login) whose uuid opens a session; the
     * phone answers into it under the uuid's SHA-256 hex. Returns those sessions' keys.
     */
    public List<String> pushLogin(String domain) {
        synchronized (server) {
            final List<String> keys = new ArrayList<>();
            for (ScanSession e : new ArrayList<>(sessions.values())) {
                if (!"extension".equals(e.operate) || e.boundUid == null || e.clientId == null) {
                    continue;
                }
                final String uuid = server.accounts().randomToken(16);
                final ScanSession s = new ScanSession(sha256Hex(uuid), "push_login", "push", domain, "https://" + domain + "/", domain);
                sessions.put(s.uuid, s);
                keys.add(s.uuid);
                final JsonObject data = new JsonObject();
                data.addProperty("domain", domain);
                data.addProperty("url", s.url);
                data.addProperty("title", domain);
                final JsonObject push = new JsonObject();
                push.addProperty("userId", e.boundUid);
                push.addProperty("title", domain);
                push.addProperty("content", domain);
                push.addProperty("status", "push_login");
                push.addProperty("uuid", uuid);
                push.add("data", data);
                pushes.computeIfAbsent(e.clientId, k -> new ArrayList<>()).add(push.toString());
            }
            return keys;
        }
    }

    /** The pushes sent to a push registration id and not yet taken, oldest first. */
    public List<String> takePushes(String clientId) {
        synchronized (server) {
            final List<String> out = pushes.remove(clientId);
            return out == null ? new ArrayList<>() : out;
        }
    }

    private static String sha256Hex(String text) {
        try {
            final StringBuilder hex = new StringBuilder();
            for (byte b : java.security.MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public ScanSession session(String uuid) {
        synchronized (server) {
            return sessions.get(uuid);
        }
    }

    /** Makes a site take encrypted logins: returns its key pair; the app gets the public key. */
    public KeyPair adaptSite(String domain) {
        synchronized (server) {
            try {
                final KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
                g.initialize(2048);
                final KeyPair pair = g.generateKeyPair();
                adaptedSites.put(domain, pair);
                return pair;
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    // -- plugin paths on the account server ---------------------------------------------------

    Reply routePlugin(String p, Req r) {
        switch (p) {
            case "Plugin/register":
            case "Plugin/scan":
            case "Plugin/change_password":
                return Reply.ok(scanDetail(session(r, p.substring("Plugin/".length()))));
            case "Plugin/login":
            case "Plugin/push/login":
            case "Plugin/register_confirm":
            case "Plugin/change_password_confirm":
                // only the push login sends a token; the others name the user alone
                if (r.has("token")) {
                    server.accounts().auth(r);
                } else if (server.accounts().userById(r.str("userId")) == null) {
                    throw new Fail(101, "no such user");
                }
                deliver(session(r, null), p, r);
                return Reply.ok(null);
            case "Plugin/newTab":
            case "Plugin/LoginInNewTab":
                return Reply.ok(toExtensions(p, r));
            case "ClientInit/Android/V2":
                return Reply.ok(signedIn(r));
            case "Extension/Android/Login":
                return Reply.ok(pair(r));
            case "Extension/Android/Scan":
                return Reply.ok(scanned(r));
            case "Extension/Android/Logout":
                return Reply.ok(unpairAll(r));
            default:
                return Reply.raw(404, "text/plain", ("no path " + p).getBytes(StandardCharsets.UTF_8));
        }
    }

    private ScanSession session(Req r, String operate) {
        final String uuid = r.has("uuid") ? r.str("uuid") : r.str("token");
        final ScanSession s = sessions.get(uuid);
        if (s == null || (operate != null && !operate.equals(s.operate))) {
            throw new Fail(114, "QR code expired or unknown");
        }
        return s;
    }

    private JsonObject scanDetail(ScanSession s) {
        final JsonObject o = new JsonObject();
        o.addProperty("domain", s.domain);
        o.addProperty("url", s.url);
        o.addProperty("title", s.title);
        o.addProperty("keywords", s.type);
        final KeyPair site = adaptedSites.get(s.domain);
        if (site != null) {
            o.addProperty("openPublicKey", Base64.getEncoder().encodeToString(site.getPublic().getEncoded()));
        }
        return o;
    }

    private static void deliver(ScanSession s, String what, Req r) {
        final JsonObject o = r.params.deepCopy();
        o.remove("token");
        o.addProperty("path", what);
        s.received.add(o);
    }

    /** Sends a login to every extension the user paired; without one there is nobody to open it. */
    private Object toExtensions(String p, Req r) {
        final Accounts.User u = server.accounts().auth(r);
        int sent = 0;
        for (ScanSession s : sessions.values()) {
            if ("extension".equals(s.operate) && u.uid.equals(s.boundUid)) {
                deliver(s, p, r);
                sent++;
            }
        }
        if (sent == 0) {
            throw new Fail(116, "no browser extension paired");
        }
        return null;
    }

    /** Whether a browser extension is paired with the signed-in user (the app shows its plugin row). */
    private boolean signedIn(Req r) {
        try {
            final String uid = server.accounts().auth(r).uid;
            return sessions.values().stream().anyMatch(s -> uid.equals(s.boundUid));
        } catch (Fail f) {
            return false;
        }
    }

    private Object pair(Req r) {
        final Accounts.User u = server.accounts().auth(r);
        final ScanSession s = session(r, "extension");
        s.boundUid = u.uid;
        s.phoneModel = r.opt("phoneModel");
        s.clientId = r.opt("clientId");
        return null;
    }

    /** The state check before pairing: the user is signed in and the extension's code is live. */
    private Object scanned(Req r) {
        server.accounts().auth(r);
        session(r, "extension");
        return null;
    }

    private Object unpairAll(Req r) {
        final Accounts.User u = server.accounts().auth(r);
        for (ScanSession s : sessions.values()) {
            if (u.uid.equals(s.boundUid)) {
                s.boundUid = null;
            }
        }
        return null;
    }

    // -- open service ---------------------------------------------------------------------------

    Reply routeOpen(Req r) {
        if (r.path.equals("api/open/test")) {
            // the open service's handshake: "hello,open" is answered with "hello,denglu1"
            if (!"hello,open".equals(r.str("request"))) {
                throw new Fail(100, "unknown request " + r.str("request"));
            }
            return Reply.ok("hello,denglu1");
        }
        if (!r.path.equals("controller/openApiController.php")) {
            return Reply.raw(404, "text/plain", ("no path " + r.path).getBytes(StandardCharsets.UTF_8));
        }
        final String action = r.str("action");
        switch (action) {
            case "prepare":
                return Reply.ok(scanDetail(session(r, null)));
            case "autoModify":
                return Reply.ok(autoModify(r));
            case "login":
            case "register":
            case "modify":
            case "id_info":
            case "stu_info":
                deliver(session(r, null), action, r);
                return Reply.ok(null);
            default:
                throw new Fail(100, "unknown action " + action);
        }
    }

    /**
     * Sites that take automatic changes (code 117 for others): asked with a url alone, the answer is
     * the site's public key; with a new password, the change goes to the site's inbox.
     */
    private String autoModify(Req r) {
        String domain = r.has("domain") ? r.str("domain") : r.str("url");
        domain = domain.replaceFirst("^[a-zA-Z]+://", "").replaceFirst("[/:?#].*$", "");
        final KeyPair site = adaptedSites.get(domain);
        if (site == null) {
            throw new Fail(117, "site not adapted");
        }
        if (r.has("newPassword")) {
            final JsonObject o = r.params.deepCopy();
            o.remove("token");
            siteInbox.computeIfAbsent(domain, k -> new ArrayList<>()).add(o);
            return null;
        }
        return Base64.getEncoder().encodeToString(site.getPublic().getEncoded());
    }

    /** The automatic password changes a site received, oldest first. */
    public List<JsonObject> siteInbox(String domain) {
        synchronized (server) {
            return new ArrayList<>(siteInbox.getOrDefault(domain, new ArrayList<>()));
        }
    }
}
