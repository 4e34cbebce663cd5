package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import stubs.server.StubServer.Reply;
import stubs.server.StubServer.Req;

/**
 * Stands in for the update asset server ({@code api.AppUpdateApi},
 * {@code https://assets.keyvault.example/}) and the two phishing lookups ({@code app.phish.PhishApi}:
 * {@code phish.service.example/API/SearchForDenglu1.aspx}, {@code phish2.service.example/Detect2v/}).
 * Releases and the list of known and phishing sites are what the host side published.
 */
public final class Assets {

    private final StubServer server;
    private final Map<String, List<Release>> releases = new HashMap<>();
    private final Map<String, String> genuineSites = new HashMap<>();
    private final Map<String, String> phishingSites = new HashMap<>();

    /** The bad hosts that the phishing lookups hold from the start, each with the site it imitates. */
    private static final String[][] KNOWN_PHISHING = {
            {"secure-login-verify.example", "bank.example"},
            {"account-update-notice.example", "mail.example"},
    };

    Assets(StubServer server) {
        this.server = server;
        for (String[] site : KNOWN_PHISHING) {
            phishingSites.put(site[0], site[1]);
        }
    }

    /** One published build of a package. */
    public static final class Release {
        public final String pkg;
        public final long versionCode;
        public final String versionName;
        public final String notes;
        public final byte[] apk;
        public boolean ignorable = true;

        Release(String pkg, long versionCode, String versionName, String notes, byte[] apk) {
            this.pkg = pkg;
            this.versionCode = versionCode;
            this.versionName = versionName;
            this.notes = notes;
            this.apk = apk;
        }
    }

    // -- host side ------------------------------------------------------------------------------

    public Release publish(String pkg, long versionCode, String versionName, String notes, byte[] apk) {
        synchronized (server) {
            final Release r = new Release(pkg, versionCode, versionName, notes, apk);
            releases.computeIfAbsent(pkg, k -> new ArrayList<>()).add(r);
            return r;
        }
    }

    /** A site known to be genuine, with the name it goes by. */
    public void addGenuineSite(String host, String name) {
        synchronized (server) {
            genuineSites.put(host.toLowerCase(Locale.ROOT), name);
        }
    }

    /** A phishing site and the name of the site it imitates. */
    public void addPhishingSite(String host, String imitates) {
        synchronized (server) {
            phishingSites.put(host.toLowerCase(Locale.ROOT), imitates);
        }
    }

    // -- routing --------------------------------------------------------------------------------

    Reply route(Req r) {
        if (r.host.equals(StubServer.ASSETS_HOST)) {
            if (r.path.equals("api/oss/apk/checkUpgrade")) {
                return Reply.json(checkUpgrade(r));
            }
            if (r.path.startsWith("apk/")) {
                return download(r.path.substring(4));
            }
        } else if (r.host.equals(StubServer.PHISH_HOST) && r.path.equals("API/SearchForDenglu1.aspx")) {
            return Reply.ok(search(r.str("url")));
        } else if (r.host.equals(StubServer.PHISH2_HOST) && r.path.startsWith("Detect2v")) {
            final String host = hostOf(r.str("url"));
            return Reply.raw(200, "text/plain", (phishingSites.containsKey(host) ? "1" : "0").getBytes(StandardCharsets.UTF_8));
        }
        return Reply.raw(404, "text/plain", ("no path " + r.path).getBytes(StandardCharsets.UTF_8));
    }

    private static String fileName(Release r) {
        return r.pkg + "-" + r.versionCode + ".apk";
    }

    private JsonObject checkUpgrade(Req r) {
        final String pkg = r.str("package");
        final long current = r.num("version");
        Release latest = null;
        for (Release rel : releases.getOrDefault(pkg, new ArrayList<>())) {
            if (latest == null || rel.versionCode > latest.versionCode) {
                latest = rel;
            }
        }
        final JsonObject o = new JsonObject();
        final boolean newer = latest != null && latest.versionCode > current;
        o.addProperty("hasUpdate", newer);
        o.addProperty("versionCode", newer ? latest.versionCode : current);
        if (newer) {
            o.addProperty("isSilent", false);
            o.addProperty("isIgnorable", latest.ignorable);
            o.addProperty("maxTimes", 3);
            o.addProperty("versionName", latest.versionName);
            o.addProperty("updateContent", latest.notes);
            o.addProperty("url", server.urlOf(StubServer.ASSETS_HOST, "apk/" + fileName(latest)));
            o.addProperty("hash", digest(r.has("algorithm") ? r.str("algorithm") : "SHA-256", latest.apk));
            o.addProperty("size", latest.apk.length);
        }
        return o;
    }

    private Reply download(String name) {
        for (List<Release> list : releases.values()) {
            for (Release rel : list) {
                if (fileName(rel).equals(name)) {
                    return Reply.raw(200, "application/vnd.android.package-archive", rel.apk);
                }
            }
        }
        return Reply.raw(404, "text/plain", ("no file " + name).getBytes(StandardCharsets.UTF_8));
    }

    private static String digest(String algorithm, byte[] data) {
        try {
            final StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(data)) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new StubServer.Fail(100, "unknown algorithm " + algorithm);
        }
    }

    private static String hostOf(String url) {
        final String withScheme = url.contains("://") ? url : "http://" + url;
        final String host = URI.create(withScheme.trim()).getHost();
        return host == null ? url.toLowerCase(Locale.ROOT) : host.toLowerCase(Locale.ROOT);
    }

    /** AXSResponse: result 0 safe, 1 phishing; grade and credibility from what is known of the host. */
    private JsonObject search(String url) {
        final String host = hostOf(url);
        final JsonObject o = new JsonObject();
        final JsonArray fakes = new JsonArray();
        if (phishingSites.containsKey(host)) {
            o.addProperty("result", 1);
            o.addProperty("grade", "Danger");
            o.addProperty("credibility", "Low");
            o.addProperty("websiteName", phishingSites.get(host));
            fakes.add(host);
        } else {
            o.addProperty("result", 0);
            final String name = genuineSites.get(host);
            o.addProperty("grade", name != null ? "Safe" : "Unknown");
            o.addProperty("credibility", name != null ? "High" : "None");
            o.addProperty("websiteName", name != null ? name : host);
            for (Map.Entry<String, String> e : phishingSites.entrySet()) {
                if (name != null && e.getValue().equals(name)) {
                    fakes.add(e.getKey());
                }
            }
        }
        o.add("fakeUrls", fakes);
        return o;
    }
}
