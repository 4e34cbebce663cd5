package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import stubs.server.StubServer.Fail;
import stubs.server.StubServer.Reply;
import stubs.server.StubServer.Req;

/**
 * Stands in for the app's account server (base {@code https://api.example/V6/}, paths of
 * {@code api.AccountApi}, {@code api.PayApi}, {@code api.CtidAuthApi}; the {@code api.PluginApi}
 * paths go on to {@link Extensions}). Users, sessions, devices, verification codes, cloud data,
 * members, orders, shares and feedback live in memory.
 * <p>
 * Error codes of this stand-in: 100 parameter missing, 101 no such user, 102 wrong password,
 * 103 name, email or phone already taken, 104 wrong or expired verification code, 105 not signed
 * in (userId and token don't match a session), 106 not a member, 107 not enough points,
 * 108 invalid invite code, 109 invalid exchange code, 110 no such device, 111 no such share,
 * 112 no such order, 118 no email or phone to send a code to, 120 no cloud data.
 */
public final class Accounts {

    /** Pay status that {@code checkResult} answers, as the app's PayStatus reads it. */
    public static final int PAY_WAITING = 0;
    public static final int PAY_FAILED = 1;
    public static final int PAY_SUCCEED = 2;
    public static final int PAY_CLOSED = 3;

    /** Points that an inviter earns when the invited user's first order is paid. */
    static final int INVITE_POINTS = 100;
    /** Points one month of membership costs. */
    static final int POINTS_PER_MONTH = 100;
    private static final long CODE_LIFETIME_MS = 10 * 60 * 1000L;
    private static final long ORDER_LIFETIME_MS = 30 * 60 * 1000L;
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy/MM/dd", Locale.ROOT);
    /** Cloud arrays counted by CloudDataDetail, by their key in the backup JSON. */
    private static final String[][] COUNTED = {
            {"l", "loginSize"}, {"ya", "walletSize"}, {"yb", "customSize"}, {"y", "otpAuthSize"}, {"ye", "webDavSize"}};

    private final StubServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, Code> codes = new HashMap<>();
    private final Map<String, Share> shares = new LinkedHashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final Map<String, Integer> exchangeCodes = new HashMap<>();
    private final List<String> feedback = new ArrayList<>();
    private final Map<String, String> identities = new HashMap<>();
    private final JsonArray memberPlans = new JsonArray();
    private final JsonArray loginTemplates = new JsonArray();
    private int templatesVersion;
    private JsonObject inviteActivity = new JsonObject();
    private JsonObject dynActivity = new JsonObject();
    private int nextDeviceId = 1;
    private int nextUid = 10001;

    Accounts(StubServer server) {
        this.server = server;
        addMemberPlan(1, 8, 10, 1);
        addMemberPlan(3, 21, 30, 1);
        addMemberPlan(1, 68, 120, 2);
        addLoginTemplate(0, "Example Mail", "https://mail.example.com", null);
        addLoginTemplate(1, "Example Shop", "https://shop.example.com", null);
    }

    // -- model ----------------------------------------------------------------------------------

    /** One user as the server keeps it. */
    public static final class User {
        public final String uid;
        public String userName;
        String passwordHash;
        public String passwordTip;
        public String email;
        public String phone;
        final String saltMasterKey;
        public String sharePubKey;
        String sharePriKey;
        public boolean twoFAEnabled;
        /** Last day of membership, null for none; lifetime members have memberType 3. */
        public LocalDate expireDate;
        public boolean lifetime;
        public int points;
        public final String inviteCode;
        public String invitedBy;
        public boolean inviteRewarded;
        public final List<Device> devices = new ArrayList<>();
        /** The cloud copy of the backup JSON, merged from what the devices upload; null for none. */
        public JsonObject cloud;
        public JsonObject thingBindInfo;

        User(String uid, String saltMasterKey, String inviteCode) {
            this.uid = uid;
            this.saltMasterKey = saltMasterKey;
            this.inviteCode = inviteCode;
        }

        public boolean isMember() {
            return lifetime || (expireDate != null && !expireDate.isBefore(LocalDate.now()));
        }

        /** 0 none or expired, 1 under a year left, 2 a year or more left, 3 lifetime. */
        public int memberType() {
            if (lifetime) {
                return 3;
            }
            if (!isMember()) {
                return 0;
            }
            return ChronoUnit.DAYS.between(LocalDate.now(), expireDate) >= 365 ? 2 : 1;
        }

        public Device device(String udid) {
            for (Device d : devices) {
                if (d.udid != null && d.udid.equals(udid)) {
                    return d;
                }
            }
            return null;
        }
    }

    /** One device a user signed in on. */
    public static final class Device {
        public final int id;
        public String udid;
        public String name;
        public int brand;
        public boolean trusted;
        public boolean online;
        public long lastTime;

        Device(int id) {
            this.id = id;
        }
    }

    private static final class Session {
        final String uid;
        String udid;

        Session(String uid, String udid) {
            this.uid = uid;
            this.udid = udid;
        }
    }

    private static final class Code {
        final String code;
        final long sentAt;

        Code(String code, long sentAt) {
            this.code = code;
            this.sentAt = sentAt;
        }
    }

    private static final class Share {
        String shareId;
        String ownUid;
        String toUid;
        String accountContent;
        int accountType;
        long start;
        long end;
    }

    /** A membership order as the payment side sees it. */
    public static final class Order {
        public final String orderId;
        public final String uid;
        public final String channel;
        public final int months;
        public final int memberType;
        public final int amount;
        final long createdAt;
        public boolean paid;
        public boolean applied;

        Order(String orderId, String uid, String channel, int months, int memberType, int amount, long createdAt) {
            this.orderId = orderId;
            this.uid = uid;
            this.channel = channel;
            this.months = months;
            this.memberType = memberType;
            this.amount = amount;
            this.createdAt = createdAt;
        }
    }

    // -- host side ------------------------------------------------------------------------------

    String lastCodeFor(String emailOrPhone) {
        final Code c = codes.get(key(emailOrPhone));
        return c == null ? null : c.code;
    }

    /** The user with this user name, or null. */
    public User user(String userName) {
        synchronized (server) {
            for (User u : users.values()) {
                if (u.userName.equals(userName)) {
                    return u;
                }
            }
            return null;
        }
    }

    public List<String> feedback() {
        synchronized (server) {
            return new ArrayList<>(feedback);
        }
    }

    public Order order(String orderId) {
        synchronized (server) {
            return orders.get(orderId);
        }
    }

    /** What the payment channel tells the server once an order is paid. */
    public void reportPaid(String orderId) {
        synchronized (server) {
            final Order o = orders.get(orderId);
            if (o == null) {
                throw new IllegalArgumentException("no order " + orderId);
            }
            o.paid = true;
        }
    }

    /** Issues a redeem code worth the months (as the code shop would); it is good for one use. */
    public String issueExchangeCode(int months) {
        synchronized (server) {
            final String code = randomCode("ABCDEFGHJKLMNPQRSTUVWXYZ23456789", 8);
            exchangeCodes.put(code, months);
            return code;
        }
    }

    /** Adds a plan to the member orders list (months, or years for type 2; price now and before, in yuan as the app shows them). */
    public void addMemberPlan(int months, int amountNow, int amountOrigin, int memberType) {
        synchronized (server) {
            final JsonObject plan = new JsonObject();
            plan.addProperty("a", months);
            plan.addProperty("b", amountNow);
            plan.addProperty("c", amountOrigin);
            plan.addProperty("d", memberType);
            memberPlans.add(plan);
        }
    }

    /** Adds a login template (label index, names, website, Android package) and bumps the version. */
    public void addLoginTemplate(int labelIndex, String names, String website, String packageName) {
        synchronized (server) {
            final JsonObject t = new JsonObject();
            t.addProperty("a", labelIndex);
            t.addProperty("b", names);
            t.addProperty("c", website);
            t.addProperty("d", packageName);
            loginTemplates.add(t);
            templatesVersion++;
        }
    }

    /** Publishes an invite campaign notice (the dyn flag picks the other notice path). */
    public void setActivity(boolean dyn, int serial, String title, String description, String url) {
        synchronized (server) {
            final JsonObject o = new JsonObject();
            o.addProperty("serial", serial);
            o.addProperty("title", title);
            o.addProperty("description", description);
            o.addProperty("url", url);
            if (dyn) {
                dynActivity = o;
            } else {
                inviteActivity = o;
            }
        }
    }

    // -- routing --------------------------------------------------------------------------------

    Reply route(Req r) {
        String p = r.path.startsWith("V6/") ? r.path.substring(3) : r.path;
        if (p.startsWith("Plugin/") || p.startsWith("ClientInit/") || p.startsWith("Extension/")) {
            return server.extensions().routePlugin(p, r);
        }
        switch (p) {
            // codes
            case "API/getVCode":
                return Reply.ok(sendCode(r, false));
            case "API/getBindVCode":
                return Reply.ok(sendCode(r, true));
            // sign-up and sign-in
            case "API/ExistedUserName":
                return Reply.ok(findByName(r.str("userName")) != null);
            case "API/CheckEmail":
                return Reply.ok(findByContact(r.str("email"), null) == null);
            case "API/Register":
                return Reply.ok(register(r));
            case "API/Login":
                return Reply.ok(login(r));
            case "API/LoginBy2FactorAuth":
            case "API/TwoFAuth":
                return Reply.ok(loginByCode(r));
            case "API/SearchPasswordTip":
                return Reply.ok(searchPasswordTip(r));
            case "API/CheckInviteCode":
                return Reply.ok(userByInviteCode(r.str("inviteCode")) != null);
            case "API/Logout":
                return Reply.ok(logout(r));
            // profile
            case "API/ChangeEmail":
            case "API/BindEmail":
                return Reply.ok(changeContact(r, true));
            case "API/ChangePhoneNumber":
            case "API/BindPhoneNumber":
                return Reply.ok(changeContact(r, false));
            case "API/ChangePassword":
                return Reply.ok(changePassword(r));
            case "API/UpdatePasswordTip":
                return Reply.ok(updatePasswordTip(r));
            case "API/ChangeUserName":
                return Reply.ok(changeUserName(r));
            case "API/cancelAccount":
                return Reply.ok(cancelAccount(r));
            case "API/CheckAccountStatus":
                return Reply.ok(checkAccountStatus(r));
            case "API/Enable2FactorAuth":
                return Reply.ok(enableTwoFactor(r, r.bool("enable", true)));
            // devices
            case "API/GetLoginDeviceList":
                return Reply.ok(deviceList(r));
            case "API/RefreshDeviceInfo":
                return Reply.ok(refreshDeviceInfo(r));
            case "API/RenameLoginDevice":
                return Reply.ok(renameDevice(r));
            case "API/DeleteLoginDevice":
                return Reply.ok(deleteDevice(r));
            case "API/LogoutLoginDevice":
                return Reply.ok(logoutDevice(r));
            // cloud
            case "API/Backup2Cloud":
                return Reply.ok(backup(r));
            case "API/GetAllAccounts":
                return Reply.ok(allAccounts(r));
            case "API/GetCloudNumberDetail":
                return Reply.ok(cloudDetail(auth(r), null));
            case "API/DeleteCloudData":
                return Reply.ok(deleteCloud(r));
            case "API/BackupThingBindInfo":
                return Reply.ok(backupThing(r));
            case "API/RestoreThingBindInfo":
                return Reply.ok(restoreThing(r));
            case "API/DeleteThingBindInfo":
                return Reply.ok(deleteThing(r));
            // members
            case "API/GetMemberInfo":
                return Reply.ok(memberInfo(auth(r)));
            case "API/ExchangeMember":
                return Reply.ok(exchangeMember(r));
            case "API/ExchangeMemberByPoint":
                return Reply.ok(exchangeByPoints(r));
            case "API/GetMemberOrders":
                return Reply.ok(asset(1, memberPlans));
            case "API/GetLoginTemplates":
                return Reply.ok(asset(templatesVersion, loginTemplates));
            case "API/GetInviteActivityInfo":
                return Reply.ok(inviteActivity.deepCopy());
            case "GetDynActivityInfo":
                return Reply.ok(dynActivity.deepCopy());
            case "API/Feedback":
                return Reply.ok(feedback(r));
            // sharing
            case "API/EnableAccountShare":
                return Reply.ok(enableShare(r));
            case "API/SearchUser":
                return Reply.ok(searchUser(r));
            case "API/ShareAccount":
                return Reply.ok(shareAccount(r));
            case "API/SharedWithMeAccounts":
                return Reply.ok(shareList(auth(r), false));
            case "API/MySharedAccounts":
                return Reply.ok(shareList(auth(r), true));
            case "API/MySharedUsers":
                return Reply.ok(sharedUsers(auth(r)));
            case "API/DeleteSharedAccount":
                return Reply.ok(deleteShare(r));
            case "API/FetchSharedAccount":
                return Reply.ok(fetchShare(r));
            // payment
            case "alipay/createOrder":
                return Reply.ok(createOrder(r, "alipay"));
            case "wxpay/createOrder":
                return Reply.ok(createOrder(r, "wxpay"));
            case "alipay/checkResult":
            case "wxpay/checkResult":
                return Reply.ok(checkOrder(r));
            // identity
            case "ctid/auth":
                return Reply.ok(ctidAuth(r));
            default:
                return Reply.raw(404, "text/plain", ("no path " + p).getBytes(StandardCharsets.UTF_8));
        }
    }

    // -- helpers --------------------------------------------------------------------------------

    private static String key(String emailOrPhone) {
        return emailOrPhone == null ? null : emailOrPhone.trim().toLowerCase(Locale.ROOT);
    }

    String randomToken(int bytes) {
        final byte[] b = new byte[bytes];
        random.nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    private String randomCode(String alphabet, int length) {
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(alphabet.charAt(random.nextInt(alphabet.length())));
        }
        return sb.toString();
    }

    static String sha256(String text) {
        try {
            final byte[] d = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            final StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private String hashPassword(User u, String password) {
        return sha256(u.saltMasterKey + ":" + password);
    }

    User userById(String uid) {
        return users.get(uid);
    }

    private User findByName(String name) {
        for (User u : users.values()) {
            if (u.userName.equals(name)) {
                return u;
            }
        }
        return null;
    }

    /** A user by user name, email or phone number, as people type them at sign-in. */
    private User findByLogin(String login) {
        final String k = key(login);
        for (User u : users.values()) {
            if (u.userName.equals(login) || k.equals(key(u.email)) || k.equals(key(u.phone))) {
                return u;
            }
        }
        return null;
    }

    private User findByContact(String emailOrPhone, User except) {
        final String k = key(emailOrPhone);
        for (User u : users.values()) {
            if (u != except && (k.equals(key(u.email)) || k.equals(key(u.phone)))) {
                return u;
            }
        }
        return null;
    }

    private User userByInviteCode(String code) {
        for (User u : users.values()) {
            if (u.inviteCode.equals(code)) {
                return u;
            }
        }
        return null;
    }

    /** The signed-in user that userId (or ownUserId) and token name; else code 105. */
    User auth(Req r) {
        final String uid = r.has("userId") ? r.str("userId") : r.opt("ownUserId");
        final String token = r.opt("token");
        final Session s = token == null ? null : sessions.get(token);
        if (s == null || !s.uid.equals(uid) || !users.containsKey(uid)) {
            throw new Fail(105, "not signed in");
        }
        final User u = users.get(uid);
        final Device d = u.device(s.udid);
        if (d != null) {
            d.lastTime = System.currentTimeMillis();
        }
        return u;
    }

    private String sessionUdid(Req r) {
        return sessions.get(r.str("token")).udid;
    }

    /** Uses up the last code sent to the address if it matches; else code 104. */
    private void checkCode(String emailOrPhone, String code) {
        final Code c = codes.get(key(emailOrPhone));
        if (c == null || code == null || !c.code.equals(code.trim())
                || System.currentTimeMillis() - c.sentAt > CODE_LIFETIME_MS) {
            throw new Fail(104, "wrong or expired verification code");
        }
        codes.remove(key(emailOrPhone));
    }

    private JsonObject memberInfo(User u) {
        final JsonObject m = new JsonObject();
        m.addProperty("memberType", u.memberType());
        if (u.expireDate != null) {
            m.addProperty("expireDate", u.expireDate.format(DATE));
        }
        m.addProperty("memberPoint", u.points);
        m.addProperty("inviteCode", u.inviteCode);
        m.addProperty("couponNumber", 0);
        return m;
    }

    /** The user as the signed-in owner sees it (UserEntity's JSON names). */
    private JsonObject userJson(User u, String token) {
        final JsonObject o = new JsonObject();
        o.addProperty("userId", u.uid);
        o.addProperty("userName", u.userName);
        o.addProperty("email", u.email);
        o.addProperty("phoneNumber", u.phone);
        o.addProperty("passwordTip", u.passwordTip);
        o.addProperty("saltMasterKey", u.saltMasterKey);
        o.addProperty("sharePubKey", u.sharePubKey);
        o.addProperty("sharePriKey", u.sharePriKey);
        o.add("memberInfo", memberInfo(u));
        o.addProperty("twoFAuthTag", 0);
        o.addProperty("twoFAEnableTag", u.twoFAEnabled ? 1 : 0);
        o.addProperty("token", token);
        return o;
    }

    /** The user as others see it in a search: id, name and public sharing key. */
    private static JsonObject publicJson(User u) {
        final JsonObject o = new JsonObject();
        o.addProperty("userId", u.uid);
        o.addProperty("userName", u.userName);
        o.addProperty("sharePubKey", u.sharePubKey);
        return o;
    }

    /** Records the device of a sign-in and opens a session on it. */
    private String openSession(User u, JsonObject deviceInfo, boolean trust) {
        final String udid = deviceInfo != null && deviceInfo.has("udid") && !deviceInfo.get("udid").isJsonNull()
                ? deviceInfo.get("udid").getAsString() : null;
        Device d = udid == null ? null : u.device(udid);
        if (d == null && udid != null) {
            d = new Device(nextDeviceId++);
            d.udid = udid;
            u.devices.add(d);
        }
        if (d != null) {
            if (deviceInfo.has("name")) {
                d.name = deviceInfo.get("name").getAsString();
            }
            if (deviceInfo.has("brand")) {
                d.brand = deviceInfo.get("brand").getAsInt();
            }
            d.trusted |= trust;
            d.online = true;
            d.lastTime = System.currentTimeMillis();
        }
        final String token = randomToken(24);
        sessions.put(token, new Session(u.uid, udid));
        return token;
    }

    private void closeSessions(String uid, String udid, String keepToken) {
        final Iterator<Map.Entry<String, Session>> it = sessions.entrySet().iterator();
        while (it.hasNext()) {
            final Map.Entry<String, Session> e = it.next();
            final Session s = e.getValue();
            if (s.uid.equals(uid) && (udid == null || udid.equals(s.udid)) && !e.getKey().equals(keepToken)) {
                it.remove();
            }
        }
    }

    private static JsonObject asset(int version, JsonArray array) {
        final JsonObject o = new JsonObject();
        o.addProperty("version", version);
        o.add("array", array.deepCopy());
        return o;
    }

    // -- codes, sign-up, sign-in ----------------------------------------------------------------

    /** Sends a 6-digit code to the email or phone in the request; for binding it must be free. */
    private Object sendCode(Req r, boolean forBinding) {
        final String to = r.has("email") ? r.str("email") : r.has("phone") ? r.str("phone") : r.str("phoneNumber");
        if (forBinding && findByContact(to, null) != null) {
            throw new Fail(103, "already bound to an account");
        }
        codes.put(key(to), new Code(randomCode("0123456789", 6), System.currentTimeMillis()));
        return null;
    }

    private JsonObject register(Req r) {
        final String name = r.str("userName");
        final String password = r.str("password");
        if (findByName(name) != null) {
            throw new Fail(103, "user name already taken");
        }
        User inviter = null;
        if (r.has("inviteCode")) {
            inviter = userByInviteCode(r.str("inviteCode"));
            if (inviter == null) {
                throw new Fail(108, "invalid invite code");
            }
        }
        final String email = r.opt("email");
        if (email != null) {
            if (findByContact(email, null) != null) {
                throw new Fail(103, "email already bound");
            }
            checkCode(email, r.opt("vCode") != null ? r.opt("vCode") : r.opt("verifyCode"));
        }
        String invite;
        do {
            invite = randomCode("ABCDEFGHJKLMNPQRSTUVWXYZ23456789", 8);
        } while (userByInviteCode(invite) != null);
        final User u = new User(String.valueOf(nextUid++), randomToken(16), invite);
        u.userName = name;
        u.passwordHash = hashPassword(u, password);
        u.passwordTip = r.opt("passwordTip");
        u.email = email;
        u.invitedBy = inviter == null ? null : inviter.uid;
        users.put(u.uid, u);
        return userJson(u, openSession(u, r.params.has("deviceInfo") ? r.obj("deviceInfo") : null, true));
    }

    private JsonObject login(Req r) {
        final User u = findByLogin(r.str("userName"));
        if (u == null) {
            throw new Fail(101, "no such user");
        }
        if (!u.passwordHash.equals(hashPassword(u, r.str("password")))) {
            throw new Fail(102, "wrong password");
        }
        final JsonObject deviceInfo = r.params.has("deviceInfo") ? r.obj("deviceInfo") : null;
        final String udid = deviceInfo != null && deviceInfo.has("udid") ? deviceInfo.get("udid").getAsString() : null;
        final Device known = udid == null ? null : u.device(udid);
        if (u.twoFAEnabled && (known == null || !known.trusted)) {
            // a second factor is needed: 1 phone, 2 email, 3 phone or email
            final JsonObject o = new JsonObject();
            o.addProperty("userId", u.uid);
            o.addProperty("userName", u.userName);
            o.addProperty("email", u.email);
            o.addProperty("phoneNumber", u.phone);
            o.addProperty("twoFAuthTag", u.phone != null && u.email != null ? 3 : u.phone != null ? 1 : 2);
            o.addProperty("twoFAEnableTag", 1);
            return o;
        }
        return userJson(u, openSession(u, deviceInfo, false));
    }

    private JsonObject loginByCode(Req r) {
        final User u = users.get(r.str("userId"));
        if (u == null) {
            throw new Fail(101, "no such user");
        }
        final long tag = r.num("twoFAuthTag");
        final String to = tag == 1 ? u.phone : u.email;
        if (to == null) {
            throw new Fail(118, "no email or phone for the second factor");
        }
        checkCode(to, r.str("authCode"));
        final JsonObject deviceInfo = r.params.has("deviceInfo") ? r.obj("deviceInfo") : null;
        final boolean trust = deviceInfo != null && deviceInfo.has("trusted") && deviceInfo.get("trusted").getAsBoolean();
        return userJson(u, openSession(u, deviceInfo, trust));
    }

    private String searchPasswordTip(Req r) {
        final User u = findByLogin(r.str("userName"));
        if (u == null) {
            throw new Fail(101, "no such user");
        }
        return u.passwordTip == null ? "" : u.passwordTip;
    }

    private boolean logout(Req r) {
        final User u = auth(r);
        final String udid = sessionUdid(r);
        sessions.remove(r.str("token"));
        final Device d = u.device(udid);
        if (d != null) {
            d.online = false;
        }
        return true;
    }

    // -- profile --------------------------------------------------------------------------------

    private Object changeContact(Req r, boolean email) {
        final User u = auth(r);
        final String value = email
                ? (r.has("newEmail") ? r.str("newEmail") : r.str("email"))
                : (r.has("newPhoneNumber") ? r.str("newPhoneNumber") : r.str("phoneNumber"));
        if (findByContact(value, u) != null) {
            throw new Fail(103, "already bound to another account");
        }
        checkCode(value, r.str("vCode"));
        if (email) {
            u.email = value;
        } else {
            u.phone = value;
        }
        return null;
    }

    private String changePassword(Req r) {
        final User u = auth(r);
        if (!u.passwordHash.equals(hashPassword(u, r.str("oldPassword")))) {
            throw new Fail(102, "wrong password");
        }
        u.passwordHash = hashPassword(u, r.str("newPassword"));
        if (r.params.has("newPasswordTip")) {
            u.passwordTip = r.opt("newPasswordTip");
        }
        if (r.has("newSharePriKey")) {
            u.sharePriKey = r.str("newSharePriKey");
        }
        // the other devices must sign in again with the new password
        final String udid = sessionUdid(r);
        sessions.remove(r.str("token"));
        closeSessions(u.uid, null, null);
        for (Device d : u.devices) {
            d.online = false;
        }
        final JsonObject deviceInfo = r.params.has("deviceInfo") ? r.obj("deviceInfo") : new JsonObject();
        if (!deviceInfo.has("udid") && udid != null) {
            deviceInfo.addProperty("udid", udid);
        }
        return openSession(u, deviceInfo, false);
    }

    private boolean updatePasswordTip(Req r) {
        auth(r).passwordTip = r.opt("newPasswordTip");
        return true;
    }

    private boolean changeUserName(Req r) {
        final User u = auth(r);
        final String name = r.str("newUserName");
        final User other = findByName(name);
        if (other != null && other != u) {
            throw new Fail(103, "user name already taken");
        }
        u.userName = name;
        return true;
    }

    private boolean cancelAccount(Req r) {
        final User u = auth(r);
        closeSessions(u.uid, null, null);
        shares.values().removeIf(s -> s.ownUid.equals(u.uid) || s.toUid.equals(u.uid));
        users.remove(u.uid);
        return true;
    }

    private JsonObject checkAccountStatus(Req r) {
        final User u = auth(r);
        final JsonObject o = new JsonObject();
        // a password can be changed online when there is an email or phone to recover it with
        o.addProperty("canModifyPwd", u.email != null || u.phone != null);
        o.addProperty("safetyDetect", u.twoFAEnabled);
        return o;
    }

    /** Two-factor sign-in needs an email or phone to send codes to; without one it stays off. */
    private boolean enableTwoFactor(Req r, boolean enable) {
        final User u = auth(r);
        if (enable && u.email == null && u.phone == null) {
            return false;
        }
        u.twoFAEnabled = enable;
        return true;
    }

    // -- devices --------------------------------------------------------------------------------

    private JsonArray deviceList(Req r) {
        final User u = auth(r);
        final JsonArray a = new JsonArray();
        for (Device d : u.devices) {
            final JsonObject o = new JsonObject();
            o.addProperty("id", d.id);
            o.addProperty("name", d.name == null ? "" : d.name);
            o.addProperty("brand", d.brand);
            o.addProperty("lastTime", d.lastTime);
            o.addProperty("trusted", d.trusted);
            o.addProperty("isOnline", d.online);
            o.addProperty("udid", d.udid);
            a.add(o);
        }
        return a;
    }

    /** Stores the current device's info; a device marked trusted turns two-factor sign-in on. */
    private boolean refreshDeviceInfo(Req r) {
        final User u = auth(r);
        final JsonObject info = r.obj("deviceInfo");
        Device d = u.device(sessionUdid(r));
        if (d == null && info.has("udid") && !info.get("udid").isJsonNull()) {
            // a session opened without device info (sign-up) takes the device it now names
            final String udid = info.get("udid").getAsString();
            d = u.device(udid);
            if (d == null) {
                d = new Device(nextDeviceId++);
                d.udid = udid;
                d.online = true;
                u.devices.add(d);
            }
            sessions.get(r.str("token")).udid = udid;
        }
        if (d == null) {
            throw new Fail(110, "no such device");
        }
        d.lastTime = System.currentTimeMillis();
        if (info.has("name")) {
            d.name = info.get("name").getAsString();
        }
        if (info.has("brand")) {
            d.brand = info.get("brand").getAsInt();
        }
        final boolean trusted = info.has("trusted") && info.get("trusted").getAsBoolean();
        if (trusted) {
            if (u.email == null && u.phone == null) {
                return false;
            }
            d.trusted = true;
            u.twoFAEnabled = true;
        }
        return true;
    }

    private Device deviceById(User u, Req r) {
        final long id = r.num("deviceId");
        for (Device d : u.devices) {
            if (d.id == id) {
                return d;
            }
        }
        throw new Fail(110, "no such device");
    }

    private boolean renameDevice(Req r) {
        deviceById(auth(r), r).name = r.str("newName");
        return true;
    }

    private boolean deleteDevice(Req r) {
        final User u = auth(r);
        final Device d = deviceById(u, r);
        closeSessions(u.uid, d.udid == null ? "" : d.udid, null);
        u.devices.remove(d);
        return true;
    }

    private boolean logoutDevice(Req r) {
        final User u = auth(r);
        final Device d = u.device(r.str("udid"));
        if (d == null && sessionUdid(r) == null) {
            // the session that sign-up opened has no device yet: signing out just ends it
            sessions.remove(r.str("token"));
            return true;
        }
        if (d == null) {
            throw new Fail(110, "no such device");
        }
        closeSessions(u.uid, d.udid, null);
        d.online = false;
        return true;
    }

    // -- cloud ----------------------------------------------------------------------------------

    /**
     * Merges the uploaded backup into the cloud copy, by uid "i", as the app merges one into its
     * database: a deleted record (version "j" -1) replaces the stored one and stays so that other
     * installs delete it too; otherwise the later update time "h" wins.
     */
    private JsonObject backup(Req r) {
        final User u = auth(r);
        final JsonObject upload = r.obj("accountList");
        if (u.cloud == null) {
            u.cloud = new JsonObject();
        }
        int added = 0;
        int updated = 0;
        int deleted = 0;
        for (String k : upload.keySet()) {
            final JsonElement value = upload.get(k);
            if (!value.isJsonArray()) {
                u.cloud.add(k, value.deepCopy());
                continue;
            }
            final JsonArray stored = u.cloud.has(k) && u.cloud.get(k).isJsonArray()
                    ? u.cloud.getAsJsonArray(k) : new JsonArray();
            for (JsonElement item : value.getAsJsonArray()) {
                final int at = indexOfRecord(stored, item);
                if (at < 0) {
                    stored.add(item.deepCopy());
                    added++;
                } else if (version(stored.get(at)) != -1 && (version(item) == -1 || time(item) > time(stored.get(at)))) {
                    stored.set(at, item.deepCopy());
                    if (version(item) == -1) {
                        deleted++;
                    } else {
                        updated++;
                    }
                }
            }
            u.cloud.add(k, stored);
        }
        final JsonObject result = new JsonObject();
        result.addProperty("addCount", added);
        result.addProperty("updateCount", updated);
        result.addProperty("deleteCount", deleted);
        return cloudDetail(u, result);
    }

    private static int indexOfRecord(JsonArray array, JsonElement item) {
        for (int i = 0; i < array.size(); i++) {
            final JsonElement e = array.get(i);
            if (item.isJsonObject() && item.getAsJsonObject().has("i") && e.isJsonObject()
                    && item.getAsJsonObject().get("i").equals(e.getAsJsonObject().get("i"))) {
                return i;
            }
            if (e.equals(item)) {
                return i;
            }
        }
        return -1;
    }

    private static long version(JsonElement item) {
        return item.isJsonObject() && item.getAsJsonObject().has("j") ? item.getAsJsonObject().get("j").getAsLong() : 0;
    }

    private static long time(JsonElement item) {
        return item.isJsonObject() && item.getAsJsonObject().has("h") ? item.getAsJsonObject().get("h").getAsLong() : 0;
    }

    private JsonObject cloudDetail(User u, JsonObject syncResult) {
        final JsonObject o = new JsonObject();
        for (String[] c : COUNTED) {
            int live = 0;
            if (u.cloud != null && u.cloud.has(c[0]) && u.cloud.get(c[0]).isJsonArray()) {
                for (JsonElement item : u.cloud.getAsJsonArray(c[0])) {
                    live += version(item) == -1 ? 0 : 1;
                }
            }
            o.addProperty(c[1], live);
        }
        if (syncResult != null) {
            o.add("syncResult", syncResult);
        }
        return o;
    }

    private JsonObject allAccounts(Req r) {
        final User u = auth(r);
        if (u.cloud == null) {
            throw new Fail(120, "no cloud data");
        }
        return u.cloud.deepCopy();
    }

    private Object deleteCloud(Req r) {
        auth(r).cloud = null;
        return null;
    }

    private boolean backupThing(Req r) {
        auth(r).thingBindInfo = r.obj("bindInfo").deepCopy();
        return true;
    }

    private JsonObject restoreThing(Req r) {
        final User u = auth(r);
        return u.thingBindInfo == null ? new JsonObject() : u.thingBindInfo.deepCopy();
    }

    private boolean deleteThing(Req r) {
        final User u = auth(r);
        final boolean had = u.thingBindInfo != null;
        u.thingBindInfo = null;
        return had;
    }

    // -- members and orders ---------------------------------------------------------------------

    private static void extend(User u, int months) {
        final LocalDate from = u.isMember() && u.expireDate != null ? u.expireDate : LocalDate.now();
        u.expireDate = from.plusMonths(months);
    }

    private JsonObject exchangeMember(Req r) {
        final User u = auth(r);
        final Integer months = exchangeCodes.remove(r.str("exchangeCode"));
        if (months == null) {
            throw new Fail(109, "invalid exchange code");
        }
        extend(u, months);
        return memberInfo(u);
    }

    private JsonObject exchangeByPoints(Req r) {
        final User u = auth(r);
        final int months = (int) r.num("months");
        if (months <= 0) {
            throw new Fail(100, "months must be positive");
        }
        if (u.points < months * POINTS_PER_MONTH) {
            throw new Fail(107, "not enough points");
        }
        u.points -= months * POINTS_PER_MONTH;
        extend(u, months);
        return memberInfo(u);
    }

    private Object feedback(Req r) {
        feedback.add(r.opt("userId") + "|" + r.str("content") + "|" + r.opt("contact"));
        return null;
    }

    /**
     * Creates an unpaid order for the plan at the given amount (form fields userId, token, amount,
     * orderName); what the payment channel needs to start paying is in orderInfo.
     */
    private JsonObject createOrder(Req r, String channel) {
        final User u = auth(r);
        // the price decides the plan: an amount that no plan asks for buys nothing
        final int amount = (int) r.num("amount");
        JsonObject plan = null;
        for (JsonElement e : memberPlans) {
            if (e.getAsJsonObject().get("b").getAsInt() == amount) {
                plan = e.getAsJsonObject();
            }
        }
        if (plan == null) {
            throw new Fail(112, "no plan at this price");
        }
        final int memberType = plan.get("d").getAsInt();
        final int months = plan.get("a").getAsInt() * (memberType == 2 ? 12 : 1);
        final String orderId = channel.substring(0, 2).toUpperCase(Locale.ROOT) + System.currentTimeMillis()
                + randomCode("0123456789", 6);
        final Order o = new Order(orderId, u.uid, channel, months, memberType, amount, System.currentTimeMillis());
        orders.put(orderId, o);
        final JsonObject pay = new JsonObject();
        pay.addProperty("orderId", orderId);
        final String subject = r.has("orderName") ? r.str("orderName") : months + " months";
        if (channel.equals("alipay")) {
            final String info = "out_trade_no=" + orderId + "&total_amount=" + amount + "&subject=" + subject;
            // Alipay's own order strings carry these fields inside biz_content, together with
            // app_id and method, and are signed with the merchant's RSA key; here the sign is only
            // a SHA-256 hex digest of the plain fields.
            pay.addProperty("orderInfo", info + "&sign=" + sha256(info));
        } else {
            final JsonObject wx = new JsonObject();
            wx.addProperty("prepayId", orderId);
            wx.addProperty("nonceStr", randomToken(12));
            wx.addProperty("timeStamp", String.valueOf(o.createdAt / 1000));
            wx.addProperty("packageValue", "Sign=WXPay");
            // WeChat Pay's app request also carries appId and partnerId, gets its prepayId from
            // WeChat's unified order, and is signed with the merchant key; here prepayId is the
            // order id itself and the sign is a bare SHA-256 digest.
            wx.addProperty("sign", sha256(orderId + wx.get("nonceStr").getAsString() + o.createdAt / 1000));
            pay.add("orderInfo", wx);
        }
        return pay;
    }

    /** A paid order grants its months once, and pays the inviter's reward on the first paid order. */
    private int checkOrder(Req r) {
        final Order o = orders.get(r.str("orderId"));
        if (o == null) {
            throw new Fail(112, "no such order");
        }
        if (o.paid) {
            final User u = users.get(o.uid);
            if (!o.applied && u != null) {
                o.applied = true;
                if (o.memberType == 3) {
                    u.lifetime = true;
                } else {
                    extend(u, o.months);
                }
                final User inviter = u.invitedBy == null ? null : users.get(u.invitedBy);
                if (inviter != null && !u.inviteRewarded) {
                    u.inviteRewarded = true;
                    inviter.points += INVITE_POINTS;
                }
            }
            return PAY_SUCCEED;
        }
        return System.currentTimeMillis() - o.createdAt > ORDER_LIFETIME_MS ? PAY_CLOSED : PAY_WAITING;
    }

    // -- sharing --------------------------------------------------------------------------------

    private boolean enableShare(Req r) {
        final User u = auth(r);
        u.sharePubKey = r.str("sharePubKey");
        u.sharePriKey = r.str("sharePriKey");
        return true;
    }

    private JsonArray searchUser(Req r) {
        final User me = auth(r);
        final String q = r.str("userName").toLowerCase(Locale.ROOT);
        final JsonArray a = new JsonArray();
        for (User u : users.values()) {
            if (u != me && u.userName.toLowerCase(Locale.ROOT).contains(q)) {
                a.add(publicJson(u));
            }
        }
        return a;
    }

    private boolean shareAccount(Req r) {
        final User me = auth(r);
        if (!me.isMember()) {
            throw new Fail(106, "sharing is for members");
        }
        final User to = users.get(r.str("shareUserId"));
        if (to == null || to == me) {
            throw new Fail(101, "no such user");
        }
        final Share s = new Share();
        s.shareId = randomToken(12);
        s.ownUid = me.uid;
        s.toUid = to.uid;
        s.accountContent = r.str("accountContent");
        s.accountType = (int) r.num("accountType");
        s.start = System.currentTimeMillis();
        final long minutes = r.num("shareDuration");
        s.end = minutes < 0 ? -1 : s.start + minutes * 60_000L;
        shares.put(s.shareId, s);
        return true;
    }

    private JsonArray shareList(User me, boolean mine) {
        final JsonArray a = new JsonArray();
        for (Share s : shares.values()) {
            if (mine ? s.ownUid.equals(me.uid) : s.toUid.equals(me.uid)) {
                final JsonObject o = new JsonObject();
                o.addProperty("shareId", s.shareId);
                o.addProperty("shareUserName", users.get(s.toUid).userName);
                o.addProperty("ownUserName", users.get(s.ownUid).userName);
                o.addProperty("accountContent", s.accountContent);
                o.addProperty("accountType", s.accountType);
                o.addProperty("shareStartTime", s.start);
                o.addProperty("shareEndTime", s.end);
                a.add(o);
            }
        }
        return a;
    }

    private JsonArray sharedUsers(User me) {
        final JsonArray a = new JsonArray();
        final List<String> seen = new ArrayList<>();
        for (Share s : shares.values()) {
            if (s.ownUid.equals(me.uid) && !seen.contains(s.toUid)) {
                seen.add(s.toUid);
                a.add(publicJson(users.get(s.toUid)));
            }
        }
        return a;
    }

    private Share shareOf(Req r, User me) {
        final Share s = shares.get(r.str("shareId"));
        if (s == null || !(s.ownUid.equals(me.uid) || s.toUid.equals(me.uid))) {
            throw new Fail(111, "no such share");
        }
        return s;
    }

    private boolean deleteShare(Req r) {
        shares.remove(shareOf(r, auth(r)).shareId);
        return true;
    }

    /** Whether the share is there for this user and still running. */
    private boolean fetchShare(Req r) {
        final Share s = shareOf(r, auth(r));
        return s.end == -1 || System.currentTimeMillis() <= s.end;
    }

    // -- identity -------------------------------------------------------------------------------

    /** Adds a person to the identity register that ctid/auth checks against. */
    public void registerIdentity(String name, String idNumber) {
        synchronized (server) {
            identities.put(idNumber, name);
        }
    }

    /** Real-name check against the register; answers a reference for the matched identity. */
    private String ctidAuth(Req r) {
        auth(r);
        final String id = r.has("idNumber") ? r.str("idNumber") : r.str("idCard");
        final String name = r.str("name");
        if (!name.equals(identities.get(id))) {
            throw new Fail(113, "identity not verified");
        }
        return sha256(id + ":" + name);
    }
}
