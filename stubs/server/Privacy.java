package stubs.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import stubs.server.StubServer.Fail;
import stubs.server.StubServer.Reply;
import stubs.server.StubServer.Req;

/**
 * Stands in for the app's privacy service (app.api.LeakSearchApi, app.api.PrivacyPhotoApi), on
 * host {@value #HOST}: leak reports are kept in memory; a photo check confirms the ID number and
 * name against the identity register of the account part (its ctid/auth check) and needs a JPEG
 * photo. The score is 1000 when both hold, else 0 (the app counts 700 and up as a match).
 * Registration in StubServer.route: {@code case Privacy.HOST: return Privacy.of(this).route(req);}
 */
public final class Privacy {
    public static final String HOST = "privacy.api.example";

    private static final Map<StubServer, Privacy> INSTANCES = new WeakHashMap<>();

    private final StubServer server;
    private final List<String> leakReports = new ArrayList<>();

    private Privacy(StubServer server) {
        this.server = server;
    }

    public static Privacy of(StubServer server) {
        synchronized (INSTANCES) {
            return INSTANCES.computeIfAbsent(server, Privacy::new);
        }
    }

    /** Reports taken so far, as "userId|name|origin|description". */
    public List<String> leakReports() {
        synchronized (server) {
            return new ArrayList<>(leakReports);
        }
    }

    Reply route(Req r) {
        switch (r.path) {
            case "leak/report":
                server.accounts().auth(r);
                leakReports.add(r.str("userId") + "|" + r.str("name") + "|" + r.str("origin") + "|"
                        + r.str("description"));
                return Reply.ok(null);
            case "photo/verify":
                return Reply.ok(verifyPhoto(r));
            default:
                throw new Fail(404, "no such call " + r.path);
        }
    }

    private String verifyPhoto(Req r) {
        server.accounts().auth(r);
        final byte[] photo;
        try {
            photo = Base64.getDecoder().decode(r.str("photo"));
        } catch (IllegalArgumentException e) {
            throw new Fail(100, "photo is not base64");
        }
        final boolean jpeg = photo.length > 2 && (photo[0] & 0xff) == 0xff && (photo[1] & 0xff) == 0xd8;
        return jpeg && identityConfirmed(r) ? "1000" : "0";
    }

    /** Asks the account part's identity check (ctid/auth) about this ID number and name. */
    private boolean identityConfirmed(Req r) {
        final Req check = new Req();
        check.method = "POST";
        check.host = StubServer.ACCOUNT_HOST;
        check.path = "ctid/auth";
        check.params = new JsonObject();
        for (String key : new String[]{"userId", "token", "idNumber", "name"}) {
            check.params.add(key, r.params.get(key));
        }
        Reply reply;
        try {
            reply = server.accounts().route(check);
        } catch (Fail f) {
            return false;
        }
        final JsonObject body = JsonParser.parseString(new String(reply.body, StandardCharsets.UTF_8)).getAsJsonObject();
        return body.get("code").getAsInt() == 1;
    }
}
