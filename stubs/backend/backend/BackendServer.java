// Stand-in for the app's backend server (not to be had here), written from the client's side of the
// protocol (shared/notes/api.md): members, login, per-member data, master data and announces from a
// seed file, placeholder images, PayPal payments, and a plain stand-in for the PayPal identity calls.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Start alone: {@code java -cp <gson.jar> stubs/backend/backend/BackendServer.java [port] [seed.json]};
 * in-process: {@code BackendServer.start(0, Paths.get("stubs/backend/seed.json"))}, then point the app
 * at {@link #url()} with the system property {@code backend.url} (and {@code paypal.identity.url}).
 */
public final class BackendServer {

    /** Paths that are called before login and carry no access token. */
    private static final Set<String> OPEN = new HashSet<>(Arrays.asList("/fetch-login-token", "/login",
            "/fetch-app-latest-version", "/register-temporary-member", "/register-user",
            "/auth-for-password-reset", "/reset-password"));
    /** Register path → [body key, list key, nested list, parent id key of its elements]. */
    private static final Map<String, String[]> REGISTER = new HashMap<>();
    /** Fetch path of per-member data → list key. */
    private static final Map<String, String> FETCH = new HashMap<>();
    /** Master data lists, read from the seed. */
    private static final List<String> MASTER = Arrays.asList("product_kinds", "product_categories", "products", "product_purchase_prices");

    static {
        REGISTER.put("/register-customer", new String[]{"customer", "customers", null, null});
        REGISTER.put("/register-sale", new String[]{"sale", "sales", "sale_details", "sale_id"});
        REGISTER.put("/register-purchase", new String[]{"purchase", "purchases", "purchase_details", "purchase_id"});
        REGISTER.put("/register-stock-adjustment", new String[]{"stock_adjustment", "stock_adjustments", "stock_adjustment_details", "stock_adjustment_id"});
        REGISTER.put("/register-stocktaking", new String[]{"stocktaking", "stocktakings", null, null});
        REGISTER.put("/register-sales-target", new String[]{"sales_target", "sale_targets", null, null});
        FETCH.put("/fetch-customers", "customers");
        FETCH.put("/fetch-sales", "sales");
        FETCH.put("/fetch-purchases", "purchases");
        FETCH.put("/fetch-stock-adjustments", "stock_adjustments");
        FETCH.put("/fetch-stocktakings", "stocktakings");
        FETCH.put("/fetch-sales-target", "sale_targets");
    }

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final SecureRandom RANDOM = new SecureRandom();

    /** A stored record and the revision at which it last changed. */
    private static final class Rec {
        final JsonObject json;
        final long rev;

        Rec(JsonObject json, long rev) {
            this.json = json;
            this.rev = rev;
        }
    }

    /** A login: id, login id and password hash, and the member it belongs to. */
    private static final class User {
        final String id = UUID.randomUUID().toString();
        final String loginId;
        String hash;
        final String memberId;
        final String createdAt = now();

        User(String loginId, String hash, String memberId) {
            this.loginId = loginId;
            this.hash = hash;
            this.memberId = memberId;
        }
    }

    /** Everything stored for one member. */
    public static final class MemberData {
        public final String id;
        public JsonObject profile;
        final Map<String, Map<String, Rec>> lists = new HashMap<>();
        public final Set<String> deviceTokens = new LinkedHashSet<>();
        public final Set<String> readAnnounces = new LinkedHashSet<>();
        public final Set<String> paypalScopes = new LinkedHashSet<>();

        MemberData(String id, JsonObject profile) {
            this.id = id;
            this.profile = profile;
        }

        Map<String, Rec> map(String listKey) {
            return lists.computeIfAbsent(listKey, k -> new LinkedHashMap<>());
        }

        /** The stored records of a list ("customers", "sales", ...), as last registered. */
        public synchronized List<JsonObject> list(String listKey) {
            List<JsonObject> out = new ArrayList<>();
            for (Rec r : map(listKey).values()) {
                out.add(r.json.deepCopy());
            }
            return out;
        }
    }

    /** A PayPal payment: "created" until the payer approves it, "approved" once executed. */
    private static final class Payment {
        final String id = "PAYID-" + code(20);
        final String memberId;
        final JsonObject request;
        String state = "created";
        JsonObject payerInfo;
        String saleId;
        boolean refunded;

        Payment(String memberId, JsonObject request) {
            this.memberId = memberId;
            this.request = request;
        }
    }

    private final HttpServer http;
    private final ExecutorService executor = Executors.newFixedThreadPool(4);
    private final JsonObject seed;
    private long revision;
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, MemberData> members = new HashMap<>();
    private final Map<String, String> accessTokens = new HashMap<>();
    private final Set<String> loginTokens = new HashSet<>();
    private final Map<String, JsonObject> pendingMembers = new HashMap<>();
    private final Map<String, String> resetPins = new HashMap<>();
    private final Map<String, String> sentCodes = new HashMap<>();
    private final Map<String, List<Rec>> master = new HashMap<>();
    private final List<Rec> announces = new ArrayList<>();
    private final Map<String, Payment> payments = new HashMap<>();
    private final Map<String, String> identityCodes = new HashMap<>();
    private final Map<String, String> identityTokens = new HashMap<>();
    private final Map<String, JsonObject> lastRequests = new HashMap<>();

    private BackendServer(int port, Path seedFile) throws IOException {
        seed = JsonParser.parseString(new String(Files.readAllBytes(seedFile), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement e : seed.getAsJsonArray("members")) {
            JsonObject m = e.getAsJsonObject();
            JsonObject profile = m.getAsJsonObject("member").deepCopy();
            String memberId = profile.get("id").getAsString();
            members.put(memberId, new MemberData(memberId, profile));
            String loginId = m.get("login_id").getAsString();
            users.put(loginId, new User(loginId, passwordHash(loginId, m.get("password").getAsString()), memberId));
        }
        for (String key : MASTER) {
            List<Rec> recs = new ArrayList<>();
            for (JsonElement e : seed.getAsJsonArray(key)) {
                recs.add(new Rec(e.getAsJsonObject(), ++revision));
            }
            master.put(key, recs);
        }
        for (JsonElement e : seed.getAsJsonArray("announces")) {
            announces.add(new Rec(e.getAsJsonObject(), ++revision));
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(executor);
        http.start();
    }

    public static BackendServer start(int port, Path seedFile) throws IOException {
        return new BackendServer(port, seedFile);
    }

    public static void main(String[] args) throws IOException {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                Paths.get(args.length > 1 ? args[1] : "stubs/backend/seed.json"));
        System.out.println("backend: " + server.url() + "  (app: -Dbackend.url=" + server.url()
                + " -Dpaypal.identity.url=" + server.url() + ")");
    }

    /** http://127.0.0.1:PORT, the app's backend.url (and paypal.identity.url). */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** The last envelope received on an API path such as "/register-customer". */
    public synchronized JsonObject lastRequest(String path) {
        return lastRequests.get(path);
    }

    /** What is stored for the member of a login id, or null. */
    public synchronized MemberData data(String loginId) {
        User u = users.get(loginId);
        return u == null ? null : members.get(u.memberId);
    }

    /** The last key code or PIN sent by SMS for a login id. */
    public synchronized String sentCode(String loginId) {
        return sentCodes.get(loginId);
    }

    // ---------------------------------------------------------------- HTTP

    private static final class Reply {
        int status = 200;
        String type = "application/json; charset=UTF-8";
        byte[] bytes;
        String location;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Reply r;
            try {
                synchronized (this) {
                    r = route(path, query(ex.getRequestURI().getRawQuery()), body, ex.getRequestHeaders().getFirst("Authorization"));
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
                r = fail(-9000, "リクエストが不正です。");
            }
            if (r.location != null) {
                ex.getResponseHeaders().set("Location", r.location);
            }
            ex.getResponseHeaders().set("Content-Type", r.type);
            ex.sendResponseHeaders(r.status, r.bytes.length == 0 ? -1 : r.bytes.length);
            ex.getResponseBody().write(r.bytes);
        } finally {
            ex.close();
        }
    }

    private Reply route(String path, Map<String, String> q, String body, String authorization) {
        switch (path) {
            case "/paypal/approve":
                return approvePayment(q);
            case "/signin/authorize":
                return identityAuthorize(q);
            case "/v1/identity/openidconnect/tokenservice":
                return identityToken(query(body));
            case "/paypalPaymentApproved":
            case "/paypal-authorization":
                return html("<p>OK</p>");
        }
        if (path.startsWith("/v1/identity/openidconnect/userinfo")) {
            return identityUserInfo(authorization);
        }
        if (path.startsWith("/v1/")) {
            return api(path.substring(3), body);
        }
        Reply r = json(envelope(-404, "ページが見つかりません。", new JsonObject()));
        r.status = 404;
        return r;
    }

    private Reply api(String path, String raw) {
        JsonObject req;
        try {
            req = JsonParser.parseString(raw).getAsJsonObject();
        } catch (RuntimeException e) {
            return fail(-9000, "リクエストが不正です。");
        }
        lastRequests.put(path, req);
        JsonObject header = obj(req, "header");
        JsonObject body = obj(req, "body");
        if (header == null || body == null) {
            return fail(-9000, "リクエストが不正です。");
        }
        MemberData m = null;
        if (!OPEN.contains(path)) {
            String memberId = accessTokens.get(str(header, "access_token"));
            m = memberId == null ? null : members.get(memberId);
            if (m == null) {
                Reply r = fail(-1002, "認証の有効期限が切れました。再度ログインしてください。");
                if (path.endsWith("-image")) {
                    r.status = 403;
                }
                return r;
            }
        }
        if (REGISTER.containsKey(path)) {
            return register(m, REGISTER.get(path), body);
        }
        if (FETCH.containsKey(path)) {
            return fetch(FETCH.get(path), m.map(FETCH.get(path)).values(), body);
        }
        switch (path) {
            case "/fetch-login-token": {
                String token = UUID.randomUUID().toString();
                loginTokens.add(token);
                JsonObject t = new JsonObject();
                t.addProperty("token", token);
                return ok(with("login_token", t));
            }
            case "/login": {
                if (!loginTokens.remove(str(body, "token"))) {
                    return fail(-1001, "ログイントークンが無効です。もう一度ログインしてください。");
                }
                User u = users.get(str(body, "login_id"));
                if (u == null || !u.hash.equals(str(body, "password"))) {
                    return fail(-1003, "登録番号またはパスワードが正しくありません。");
                }
                return ok(loginPayload(u));
            }
            case "/register-temporary-member":
                return registerTemporaryMember(obj(body, "member"));
            case "/register-user":
                return registerUser(body);
            case "/auth-for-password-reset":
                return authForPasswordReset(obj(body, "member"));
            case "/reset-password":
                return resetPassword(body);
            case "/register-member": {
                JsonObject given = obj(body, "member");
                if (given == null) {
                    return fail(-9000, "リクエストが不正です。");
                }
                for (Map.Entry<String, JsonElement> e : given.entrySet()) {
                    if (!e.getKey().equals("id") && !e.getKey().equals("localUpdateTime")) {
                        m.profile.add(e.getKey(), e.getValue());
                    }
                }
                m.profile.addProperty("updated_at", now());
                return ok(new JsonObject());
            }
            case "/register-device-token":
                if (str(body, "device_token").isEmpty()) {
                    return fail(-9000, "リクエストが不正です。");
                }
                m.deviceTokens.add(str(body, "device_token"));
                return ok(new JsonObject());
            case "/fetch-app-latest-version":
                return ok(with("vender_info", seed.getAsJsonObject("vender_info")));
            case "/validate-introducer": {
                JsonObject out = new JsonObject();
                out.addProperty("validated", users.containsKey(str(body, "sales_person_code")) ? 1 : 0);
                return ok(out);
            }
            case "/fetch-product-kinds":
            case "/fetch-product-categories":
            case "/fetch-products":
            case "/fetch-product-purchase-prices": {
                String key = path.substring(7).replace('-', '_');
                List<Rec> visible = new ArrayList<>();
                for (Rec r : master.get(key)) {
                    String owner = str(r.json, "member_id");
                    if (owner.isEmpty() || owner.equals(m.id)) {
                        visible.add(r);
                    }
                }
                return fetch(key, visible, body);
            }
            case "/fetch-announces": {
                String code = str(m.profile, "sales_person_code");
                List<Rec> visible = new ArrayList<>();
                for (Rec r : announces) {
                    String to = str(r.json, "to");
                    if (to.isEmpty() || to.equals(code)) {
                        JsonObject a = r.json.deepCopy();
                        a.addProperty("read", m.readAnnounces.contains(str(a, "id")) ? 1 : 0);
                        visible.add(new Rec(a, r.rev));
                    }
                }
                return fetch("announces", visible, body);
            }
            case "/update-announces-read": {
                if (!body.has("announce_ids") || !body.get("announce_ids").isJsonArray()) {
                    return fail(-9000, "リクエストが不正です。");
                }
                for (JsonElement id : body.getAsJsonArray("announce_ids")) {
                    m.readAnnounces.add(id.getAsString());
                }
                return ok(new JsonObject());
            }
            case "/fetch-product-image":
                return image(master.get("products"), str(obj(body, "product"), "product_id"), 240, 240);
            case "/fetch-product-category-banner-image":
                return image(master.get("product_categories"), str(obj(body, "product"), "product_category_id"), 640, 160);
            case "/check-paypal-user":
                if (!paypalAccounts().contains(str(obj(body, "member"), "email"))) {
                    return fail(-6000, "このメールアドレスはPayPalに登録されていません。");
                }
                return ok(new JsonObject());
            case "/fetch-uri-for-paypal-permission": {
                JsonObject out = new JsonObject();
                out.addProperty("uri", url() + "/signin/authorize?response_type=code&scope=email+openid&redirect_uri=" + url() + "/paypal-authorization");
                return ok(out);
            }
            case "/register-paypal-permission-result": {
                m.paypalScopes.add(str(body, "scope"));
                JsonArray scopes = new JsonArray();
                for (String s : m.paypalScopes) {
                    JsonObject o = new JsonObject();
                    o.addProperty("scope", s);
                    scopes.add(o);
                }
                return ok(with("scopes", scopes));
            }
            case "/create-paypal-payment":
                return createPayment(m, body);
            case "/retrieve-paypal-payment":
                return retrievePayment(m, body);
            case "/execute-paypal-payment":
                return executePayment(m, body);
            case "/refund-paypal-sale":
                return refund(m, body);
        }
        return fail(-404, "不明なAPIです。");
    }

    // ---------------------------------------------------------------- members

    private JsonObject loginPayload(User u) {
        String token = UUID.randomUUID().toString();
        accessTokens.put(token, u.memberId);
        JsonObject access = new JsonObject();
        access.addProperty("token", token);
        JsonObject info = new JsonObject();
        info.addProperty("id", u.id);
        info.addProperty("login_id", u.loginId);
        info.addProperty("password", u.hash);
        info.addProperty("type", 1);
        info.addProperty("created_at", u.createdAt);
        info.addProperty("updated_at", u.createdAt);
        info.addProperty("state", 1);
        info.add("member", members.get(u.memberId).profile.deepCopy());
        JsonObject out = with("access_token", access);
        out.add("user_info", info);
        return out;
    }

    private Reply registerTemporaryMember(JsonObject member) {
        String code = str(member, "sales_person_code");
        if (code.isEmpty()) {
            return fail(-2000, "登録番号を入力してください。");
        }
        if (users.containsKey(code)) {
            return fail(-2001, "この登録番号は既に登録されています。");
        }
        JsonObject pending = new JsonObject();
        pending.addProperty("name", str(member, "member_name"));
        pending.addProperty("register_phone_number", str(member, "member_phone_number"));
        pending.addProperty("position_code", str(member, "member_position_code"));
        pending.addProperty("key_code", sendCode(code, str(pending, "register_phone_number")));
        pendingMembers.put(code, pending);
        return ok(new JsonObject());
    }

    private Reply registerUser(JsonObject body) {
        String loginId = str(body, "login_id");
        JsonObject pending = pendingMembers.get(loginId);
        if (pending == null || !str(pending, "key_code").equals(str(body, "key_code"))) {
            return fail(-2002, "認証コードが正しくありません。");
        }
        if (users.containsKey(loginId)) {
            return fail(-2001, "この登録番号は既に登録されています。");
        }
        if (str(body, "password").isEmpty() || obj(body, "member") == null) {
            return fail(-9000, "リクエストが不正です。");
        }
        JsonObject profile = obj(body, "member").deepCopy();
        profile.remove("localUpdateTime");
        String memberId = UUID.randomUUID().toString();
        profile.addProperty("id", memberId);
        profile.addProperty("register_phone_number", str(pending, "register_phone_number"));
        profile.addProperty("created_at", now());
        profile.addProperty("updated_at", now());
        members.put(memberId, new MemberData(memberId, profile));
        User u = new User(loginId, str(body, "password"), memberId);
        users.put(loginId, u);
        pendingMembers.remove(loginId);
        return ok(loginPayload(u));
    }

    private Reply authForPasswordReset(JsonObject member) {
        String loginId = str(member, "sales_person_code");
        User u = users.get(loginId);
        JsonObject profile = u == null ? null : members.get(u.memberId).profile;
        String phone = str(member, "member_phone_number");
        if (profile == null || !str(profile, "name").replaceAll("\\s", "").equals(str(member, "member_name").replaceAll("\\s", ""))
                || phone.isEmpty() || !(phone.equals(str(profile, "register_phone_number")) || phone.equals(str(profile, "phone_number")))) {
            return fail(-2003, "仮登録データが一致しません。");
        }
        resetPins.put(loginId, sendCode(loginId, phone));
        return ok(new JsonObject());
    }

    private Reply resetPassword(JsonObject body) {
        String loginId = str(body, "login_id");
        if (loginId.isEmpty()) {
            loginId = str(obj(body, "member"), "sales_person_code");
        }
        String pin = resetPins.get(loginId);
        if (pin == null || !pin.equals(str(body, "key_code"))) {
            return fail(-2004, "認証コードが正しくありません。");
        }
        if (str(body, "password").isEmpty()) {
            return fail(-9000, "リクエストが不正です。");
        }
        users.get(loginId).hash = str(body, "password");
        resetPins.remove(loginId);
        return ok(new JsonObject());
    }

    /** Stands in for the SMS: the code is printed and kept for {@link #sentCode}. */
    private String sendCode(String loginId, String phone) {
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        sentCodes.put(loginId, code);
        System.out.println("SMS " + phone + " (" + loginId + "): " + code);
        return code;
    }

    /** The client's password hash (common.HashUtils): salt = sha256(login id), 1000 x sha256(salt + hash). */
    static String passwordHash(String loginId, String password) {
        String salt = sha256(loginId);
        String hash = password;
        for (int i = 0; i < 1000; i++) {
            hash = sha256(salt + hash);
        }
        return hash;
    }

    private static String sha256(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- data

    private Reply register(MemberData m, String[] spec, JsonObject body) {
        JsonObject given = obj(body, spec[0]);
        String id = str(given, "id");
        if (id.isEmpty()) {
            return fail(-9000, "リクエストが不正です。");
        }
        JsonObject rec = given.deepCopy();
        rec.remove("localUpdateTime");
        Rec old = m.map(spec[1]).get(id);
        String now = now();
        if (!rec.has("created_at")) {
            rec.addProperty("created_at", old != null ? str(old.json, "created_at") : now);
        }
        rec.addProperty("updated_at", now);
        if (spec[2] != null) {
            JsonArray details = rec.has(spec[2]) && rec.get(spec[2]).isJsonArray() ? rec.getAsJsonArray(spec[2]) : new JsonArray();
            for (JsonElement d : details) {
                d.getAsJsonObject().addProperty(spec[3], id);
                d.getAsJsonObject().remove("local_update_time");
            }
            rec.add(spec[2], details);
            if (spec[0].equals("sale") && !rec.has("receipts")) {
                rec.add("receipts", new JsonArray());
            }
        }
        synchronized (m) {
            m.map(spec[1]).put(id, new Rec(rec, ++revision));
        }
        return ok(new JsonObject());
    }

    /** Only the records changed after the last_updated_at sent (a revision), and the new one. */
    private Reply fetch(String key, Iterable<Rec> recs, JsonObject body) {
        long since = -1;
        try {
            since = Long.parseLong(str(body, "last_updated_at"));
        } catch (NumberFormatException e) {
            // none sent: everything
        }
        JsonArray list = new JsonArray();
        for (Rec r : recs) {
            if (r.rev > since) {
                list.add(r.json.deepCopy());
            }
        }
        JsonObject out = with(key, list);
        out.addProperty("last_updated_at", String.valueOf(revision));
        return ok(out);
    }

    /** A plain placeholder PNG for a known product or category id. */
    private Reply image(List<Rec> known, String id, int width, int height) {
        boolean found = false;
        for (Rec r : known) {
            found |= str(r.json, "id").equals(id);
        }
        if (!found) {
            Reply r = fail(-404, "画像がありません。");
            r.status = 404;
            return r;
        }
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(Color.HSBtoRGB((id.hashCode() & 0xff) / 255f, 0.35f, 0.95f)));
        g.fillRect(0, 0, width, height);
        g.setColor(Color.WHITE);
        g.fillOval(width / 4, height / 4, width / 2, height / 2);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        Reply r = new Reply();
        r.type = "image/png";
        r.bytes = out.toByteArray();
        return r;
    }

    // ---------------------------------------------------------------- PayPal

    private Set<String> paypalAccounts() {
        Set<String> out = new HashSet<>();
        for (JsonElement e : seed.getAsJsonArray("paypal_accounts")) {
            out.add(e.getAsString());
        }
        return out;
    }

    private Reply createPayment(MemberData m, JsonObject body) {
        String total = str(obj(obj(body, "transactions"), "amount"), "total");
        if (!total.matches("\\d+(\\.\\d+)?") || new BigDecimal(total).signum() <= 0) {
            return fail(-6001, "お支払い金額が正しくありません。");
        }
        Payment p = new Payment(m.id, body.deepCopy());
        payments.put(p.id, p);
        JsonObject link = new JsonObject();
        link.addProperty("href", url() + "/paypal/approve?paymentId=" + p.id);
        link.addProperty("rel", "approval_url");
        link.addProperty("method", "REDIRECT");
        JsonObject out = with("links", link);
        out.addProperty("id", p.id);
        out.addProperty("message", "下記URLよりPayPalでお支払いください（" + total + "円）。\n" + link.get("href").getAsString());
        return ok(out);
    }

    /**
     * The payer's approval on PayPal's page: GET /paypal/approve?paymentId=.. (the payer may give
     * email, last_name, first_name and the address keys). Records the payer and redirects to the
     * app's return URL, as PayPal does.
     */
    private Reply approvePayment(Map<String, String> q) {
        // Unlike PayPal's approval page, nothing here asks the payer to log in. Anyone who opens
        // the link approves the payment, with the payer details taken from the query or else from
        // the payment request.
        Payment p = payments.get(q.getOrDefault("paymentId", ""));
        Reply r = html("");
        r.status = 302;
        if (p == null || "approved".equals(p.state)) {
            r.location = url() + "/paypalPaymentApproved?success=false";
            return r;
        }
        JsonObject items = obj(obj(p.request, "transactions"), "item_list");
        JsonObject ship = obj(items, "shipping_address");
        JsonObject address = new JsonObject();
        for (String k : new String[]{"recipient_name", "postal_code", "state", "city", "line1"}) {
            address.addProperty(k, q.getOrDefault(k, str(ship, k)));
        }
        String[] names = str(ship, "recipient_name").split(" ", 2);
        JsonObject info = new JsonObject();
        info.addProperty("email", q.getOrDefault("email", str(obj(obj(p.request, "payer"), "payer_info"), "email")));
        info.addProperty("last_name", q.getOrDefault("last_name", names[0]));
        info.addProperty("first_name", q.getOrDefault("first_name", names.length > 1 ? names[1] : ""));
        info.addProperty("payer_id", p.payerInfo != null ? str(p.payerInfo, "payer_id") : code(13));
        info.add("shipping_address", address);
        p.payerInfo = info;
        r.location = url() + "/paypalPaymentApproved?success=true&paymentId=" + p.id + "&PayerID=" + str(info, "payer_id");
        return r;
    }

    private Payment payment(MemberData m, JsonObject body) {
        Payment p = payments.get(str(body, "payment_id"));
        return p != null && p.memberId.equals(m.id) ? p : null;
    }

    private Reply retrievePayment(MemberData m, JsonObject body) {
        Payment p = payment(m, body);
        if (p == null) {
            return fail(-6002, "お支払い情報が見つかりません。");
        }
        JsonObject payment = new JsonObject();
        payment.addProperty("id", p.id);
        payment.addProperty("state", p.state);
        if (p.payerInfo != null) {
            payment.add("payer", with("payer_info", p.payerInfo.deepCopy()));
        }
        return ok(with("payment", payment));
    }

    private Reply executePayment(MemberData m, JsonObject body) {
        Payment p = payment(m, body);
        if (p == null) {
            return fail(-6002, "お支払い情報が見つかりません。");
        }
        if (p.payerInfo == null) {
            return fail(-6003, "お客様のPayPalでの承認が済んでいません。");
        }
        if (!str(p.payerInfo, "payer_id").equals(str(body, "payer_id"))) {
            return fail(-6004, "支払者が一致しません。");
        }
        if (p.saleId == null) {
            p.saleId = code(17);
            p.state = "approved";
        }
        JsonObject out = new JsonObject();
        out.addProperty("payment_id", p.id);
        out.addProperty("paypal_sale_id", p.saleId);
        return ok(out);
    }

    private Reply refund(MemberData m, JsonObject body) {
        String saleId = str(body, "sale_id");
        for (Payment p : payments.values()) {
            if (p.memberId.equals(m.id) && saleId.equals(p.saleId)) {
                if (p.refunded) {
                    return fail(-6005, "この決済は既に返金されています。");
                }
                JsonElement total = obj(body, "amount") == null ? null : obj(body, "amount").get("total");
                BigDecimal paid = new BigDecimal(str(obj(obj(p.request, "transactions"), "amount"), "total"));
                if (total == null || total.getAsBigDecimal().abs().compareTo(paid) > 0) {
                    return fail(-6006, "返金額が決済額を超えています。");
                }
                p.refunded = true;
                return ok(new JsonObject());
            }
        }
        return fail(-6002, "お支払い情報が見つかりません。");
    }

    // PayPal identity (Log In with PayPal), plain: consent page → code → access token → e-mail.

    private Reply identityAuthorize(Map<String, String> q) {
        // PayPal's authorize endpoint has the user sign in and consent first; here a code is
        // issued and redirected at once. It is bound to the email query parameter, or else to the
        // first seeded PayPal account.
        String code = code(24);
        identityCodes.put(code, q.getOrDefault("email", paypalAccounts().iterator().next()));
        Reply r = html("");
        r.status = 302;
        r.location = q.getOrDefault("redirect_uri", url() + "/paypal-authorization") + "?code=" + code + "&scope="
                + q.getOrDefault("scope", "email").replace(' ', '+');
        return r;
    }

    private Reply identityToken(Map<String, String> form) {
        // Only the code and grant_type are checked. No client credentials are required, whereas
        // PayPal's token service authenticates the calling client.
        String email = identityCodes.remove(form.getOrDefault("code", ""));
        JsonObject out = new JsonObject();
        Reply r;
        if (email == null || !"authorization_code".equals(form.get("grant_type"))) {
            out.addProperty("error", "invalid_grant");
            r = json(out);
            r.status = 400;
            return r;
        }
        String token = code(32);
        identityTokens.put(token, email);
        out.addProperty("access_token", token);
        out.addProperty("token_type", "Bearer");
        out.addProperty("expires_in", 28800);
        return json(out);
    }

    private Reply identityUserInfo(String authorization) {
        // A token is accepted for as long as the server runs. The expires_in of 28800 that is
        // handed out is never enforced, unlike PayPal, which rejects expired access tokens.
        String email = authorization == null ? null : identityTokens.get(authorization.replaceFirst("^Bearer ", ""));
        JsonObject out = new JsonObject();
        if (email == null) {
            out.addProperty("error", "invalid_token");
            Reply r = json(out);
            r.status = 401;
            return r;
        }
        out.addProperty("user_id", "https://www.paypal.com/webapps/auth/identity/user/" + sha256(email).substring(0, 20));
        out.addProperty("email", email);
        return json(out);
    }

    // ---------------------------------------------------------------- helpers

    private static JsonObject envelope(int code, String message, JsonObject body) {
        JsonObject header = new JsonObject();
        header.addProperty("result_code", code);
        header.addProperty("result_message", message);
        JsonObject root = with("header", header);
        root.add("body", body);
        return root;
    }

    private static Reply ok(JsonObject body) {
        return json(envelope(0, "OK", body));
    }

    private static Reply fail(int code, String message) {
        return json(envelope(code, message, new JsonObject()));
    }

    private static Reply json(JsonObject o) {
        Reply r = new Reply();
        r.bytes = o.toString().getBytes(StandardCharsets.UTF_8);
        return r;
    }

    private static Reply html(String text) {
        Reply r = new Reply();
        r.type = "text/html; charset=UTF-8";
        r.bytes = ("<!DOCTYPE html><html><body>" + text + "</body></html>").getBytes(StandardCharsets.UTF_8);
        return r;
    }

    private static JsonObject with(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }

    private static JsonObject obj(JsonObject o, String key) {
        return o != null && o.has(key) && o.get(key).isJsonObject() ? o.getAsJsonObject(key) : null;
    }

    private static String str(JsonObject o, String key) {
        return o != null && o.has(key) && o.get(key).isJsonPrimitive() ? o.get(key).getAsString() : "";
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> out = new HashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                out.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return out;
    }

    private static String now() {
        return LocalDateTime.now(ZoneOffset.UTC).format(TIME);
    }

    private static String code(int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append("ABCDEFGHJKLMNPQRSTUVWXYZ23456789".charAt(RANDOM.nextInt(32)));
        }
        return sb.toString();
    }
}
