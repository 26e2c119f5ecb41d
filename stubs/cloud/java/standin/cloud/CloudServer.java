/*
 * Stand-in for the app's cloud service, for the tests and the start command. The real service is "a server that
 * commands routers"; this is not it and not a rebuild of it, but a plain server that does the work with in-memory
 * state: accounts, sessions and verify codes, routers and the networks ("groups") they are bound into, each
 * network's settings and Zigbee devices, and firmware files. Nothing is canned: what a set stores a later get returns.
 *
 * Transport: HTTPS on 127.0.0.1; every request is a POST of one JSON body, dispatched on its "action"; every answer is
 * one JSON object with an int "status" (1 = success) and a "reason", plus the keys the app's reply worker for that
 * action reads (sent as "" on failure, see KEYS). GET serves the firmware objects check_ota(_multi) named and the
 * verify-mail link. Key pair: stubs/cloud/cloud.p12 (PKCS12, password "standin", CN=127.0.0.1, SAN ip:127.0.0.1,
 * dns:localhost); clients trust stubs/cloud/cloud-trust.p12 (same password).
 *
 * Status codes it uses beyond the app's own list (-1 -2 -5 -32 -46 -52 -53 -54 -56 -57 -59): -3 bad request, unknown
 * action or unknown access key; -10 router/device not found for this account; -11 router bound elsewhere; -12 router
 * off line (online_test); -60 unknown refresh token.
 *
 * Test hooks: start(port), stop(), port(), url(), issuedCode(mail), expireAccessKeys(), verifyMail(mail),
 * addRouter(sn, mac, model, version), offerIotDevice(router, deviceJson), publishFirmware(model, version),
 * setSignal(mac, rssi), setOnline(router, online), addClient(router, name, mac, ip, band, rssi).
 * Start command: main(port).
 */
package standin.cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class CloudServer {
    // AES key literals exactly as the app's screens write them (AES/CBC/PKCS5Padding, IV below, Base64 NO_WRAP).
    static final String LOGIN_KEY = "YOUR_32_BYTE_AES_KEY_PLACEHOLDER";    // LoginFragment (password), EntryFragment (id, token)
    static final String REGISTER_KEY = "REPLACE_WITH_32_BYTE_AES_KEY_000"; // RegisterFragment (username, password)
    static final String VERIFY_KEY = "AES_KEY_PLACEHOLDER_32_BYTES_XXX";   // VerifyFragment (username, password)
    static final String FORGET_KEY = "PLACEHOLDER_AES_KEY_32_BYTES_XXX";   // ForgetVerifyFragment (new_pwd)
    static final String SN_KEY = "<AES_SECRET_KEY>";                       // FollowOutMain.encodeValue (snkey, PPPoE account)
    static final byte[] IV = "1234567890123456".getBytes(StandardCharsets.UTF_8);
    static final String PASSWORD = "standin";

    /** Reply keys the app's worker for each action reads with getString; missing ones are answered as "". */
    static final Map<String, String[]> KEYS = new HashMap<>();

    static {
        String[] account = {"accesskey", "user_id", "refreshtoken", "username", "mail", "nickname", "type"};
        for (String a : new String[]{"register", "login", "retrieve_password"}) KEYS.put(a, account);
        KEYS.put("retrieve_token", new String[]{"accesskey"});
        KEYS.put("get_group_list", new String[]{"group"});
        KEYS.put("get_group_router_list_first", new String[]{"router", "iot", "device_list", "router_list", "connected_list",
                "cur_ver", "app_ver", "rssi_info"});
        KEYS.put("get_new_iot", new String[]{"device_info"});
        KEYS.put("get_parentalcontrol_list", new String[]{"profilelist"});
        KEYS.put("setup_parentalcontrol", new String[]{"profile"});
        KEYS.put("setup_ddns", new String[]{"profile"});
        KEYS.put("get_iot_list_first", new String[]{"iot", "payload"});
        KEYS.put("check_ota", new String[]{"current_ver", "latest_ver", "object", "size", "md5", "payload"});
        KEYS.put("check_ota_multi", new String[]{"ota_model", "payload"});
        for (String a : new String[]{"setuprouter", "add_iot", "off_iot", "control_iot", "get_iot_list", "setup_prioritydevice",
                "get_prioritydevices_list", "setup_portforwarding", "get_portforwarding_list", "get_ddns_list"})
            KEYS.put(a, new String[]{"payload"});
    }

    static final class Account {
        final String id, mail;
        final int third;
        String username, nickname, password, type;
        boolean verified;
        final Map<String, JSONObject> bound = new LinkedHashMap<>();   // bind_device
        final List<Net> nets = new ArrayList<>();

        Account(String id, String mail, int third) {
            this.id = id;
            this.mail = mail;
            this.third = third;
        }
    }

    static final class Session {
        final Account acc;
        final String refresh;
        String key;
        boolean expired;

        Session(Account acc, String refresh) {
            this.acc = acc;
            this.refresh = refresh;
        }
    }

    final Map<String, Account> accounts = new LinkedHashMap<>();   // lower-case mail, or "3rd:<source>:<id>"
    final Map<String, Session> byKey = new HashMap<>(), byRefresh = new HashMap<>();
    final Map<String, Object[]> codes = new HashMap<>();           // "<purpose>:<mail>" -> {code, expiry millis}
    final Map<String, String> lastCode = new HashMap<>();
    final List<Net.Node> factory = new ArrayList<>();              // every router the cloud knows
    final Map<String, String> firmware = new HashMap<>();          // model -> published version
    final Map<String, byte[]> files = new HashMap<>();             // firmware objects named so far
    final SecureRandom rnd = new SecureRandom();
    int nextUser = 1000, nextGroup;
    /** How long an issued verify code stays good. */
    public volatile long codeTtlMillis = 10 * 60 * 1000L;
    /** What get_group_router_list_first reports as app_ver. */
    public volatile String appVersion = "1.0";
    /** Print every action and its status (main sets it). */
    public volatile boolean verbose;
    /** Test hook: a firmware object whose path ends with this is sent up to its middle, the rest once this is null. */
    public volatile String holdFirmware;
    private HttpsServer server;
    private ExecutorService pool;

    // ---------------------------------------------------------------- life cycle and test hooks

    public static CloudServer start(int port) throws IOException {
        CloudServer s = new CloudServer();
        s.server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        try {
            s.server.setHttpsConfigurator(new HttpsConfigurator(tls()));
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        s.server.createContext("/", s::handle);
        s.pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "cloud-standin");
            t.setDaemon(true);
            return t;
        });
        s.server.setExecutor(s.pool);
        s.server.start();
        return s;
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url() {
        return "https://127.0.0.1:" + port() + "/";
    }

    /** The last verify code issued for this mail (any purpose); null if none. */
    public synchronized String issuedCode(String mail) {
        return lastCode.get(lc(mail));
    }

    /** Every access key issued so far is answered with -59 from now on; retrieve_token gives a fresh one. */
    public synchronized void expireAccessKeys() {
        for (Session s : byKey.values()) s.expired = true;
    }

    /** Models the user following the link of the verify mail. */
    public synchronized boolean verifyMail(String mail) {
        Account a = accounts.get(lc(mail));
        codes.remove("mail:" + lc(mail));
        return a != null && (a.verified = true);
    }

    /** Puts a router "in the factory" (null fields are derived from sn or mac) and returns its serial number. */
    public synchronized String addRouter(String sn, String mac, String model, String version) {
        Net.Node d = router(sn, mac, model, version);
        if (model != null) d.model = model;
        if (version != null) d.version = version;
        return d.sn;
    }

    /** Models a Zigbee device in pairing mode near the router; it joins while add_iot's permit-join is open. */
    public synchronized String offerIotDevice(String router, String deviceJson) {
        for (Net.Node d : factory)
            if (d.net != null && (d.is(router) || Net.id(d.net.id).equals(Net.id(router)))) {
                try {
                    return d.net.offer(new JSONObject(deviceJson));
                } catch (JSONException e) {
                    throw new IllegalArgumentException(e);
                }
            }
        throw new IllegalStateException("no bound router " + router);
    }

    /** Publishes a firmware version of a model, null none (routers start at "100"; with none published there is no update). */
    public synchronized void publishFirmware(String model, String version) {
        firmware.put(model, version);
    }

    /** Models a mesh node's signal to the router it connects to (RSSI in dBm; it starts at -50, "strong"). */
    public synchronized void setSignal(String mac, int rssi) {
        for (Net.Node d : factory) if (d.is(mac)) d.rssi = rssi;
    }

    /** Models a router (serial number or MAC) going off line or coming back; routers start on line. */
    public synchronized void setOnline(String router, boolean online) {
        for (Net.Node d : factory) if (d.is(router)) d.online = online;
    }

    /** Models a device joining a router's Wi-Fi (router: serial number or MAC; band "2.4G" or "5G"; RSSI in dBm). */
    public synchronized void addClient(String router, String name, String mac, String ip, String band, int rssi) throws JSONException {
        for (Net.Node d : factory)
            if (d.is(router)) d.clients.put(new JSONObject().put("name", name).put("mac", mac).put("ip", ip).put("routermac", d.mac)
                    .put("band", band).put("rssi", String.valueOf(rssi)).put("signal", Net.signal(rssi)));
    }

    public static void main(String[] args) throws Exception {
        CloudServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8443);
        s.verbose = true;
        System.out.println("cloud stand-in listening on " + s.url());
        Thread.currentThread().join();
    }

    static SSLContext tls() throws IOException, GeneralSecurityException {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(material("cloud.p12"))) {
            ks.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD.toCharArray());
        // The first provider's TLS: under Robolectric that is Conscrypt, and the JDK's SunJSSE fails there (its EC
        // parameters come from Conscrypt, which refuses the binary curves); elsewhere it is SunJSSE.
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        ctx.createSSLEngine();   // runs the provider's static set-up now, under the provider order of this moment
        return ctx;
    }

    /** stubs/cloud/NAME, looked up from the working directory upwards (or in -Dstandin.cloud.dir). */
    static File material(String name) {
        String dir = System.getProperty("standin.cloud.dir");
        if (dir != null) return new File(dir, name);
        for (File d = new File(System.getProperty("user.dir")).getAbsoluteFile(); d != null; d = d.getParentFile()) {
            File f = new File(d, "stubs/cloud/" + name);
            if (f.isFile()) return f;
        }
        return new File("stubs/cloud", name);
    }

    // ---------------------------------------------------------------- HTTP

    void handle(HttpExchange ex) throws IOException {
        int code = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            if ("GET".equals(ex.getRequestMethod())) {
                String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
                Map<String, String> q = form(ex.getRequestURI().getRawQuery());
                type = "text/plain; charset=utf-8";
                synchronized (this) {
                    byte[] f = files.get(path);
                    if (f != null) {
                        out = f;
                        type = "application/octet-stream";
                    } else if (path.equals("verify_mail")) {
                        boolean ok = useCode("mail", q.get("mail"), q.get("code")) == 1 && verifyMail(q.get("mail"));
                        out = (ok ? "mail verified\n" : "link invalid or expired\n").getBytes(StandardCharsets.UTF_8);
                    } else {
                        code = 404;
                        out = "not found\n".getBytes(StandardCharsets.UTF_8);
                    }
                }
            } else {
                String body = new String(read(ex.getRequestBody()), StandardCharsets.UTF_8).trim();
                JSONObject r;
                try {
                    if (!body.startsWith("{"))   // tolerate a form post carrying the JSON in one field
                        for (String v : form(body).values()) if (v.trim().startsWith("{")) body = v.trim();
                    r = answer(new JSONObject(body));
                } catch (JSONException e) {
                    r = reply(-3, "bad request: " + e.getMessage());
                }
                out = r.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (JSONException | RuntimeException e) {
            code = 500;
            type = "text/plain; charset=utf-8";
            out = ("stand-in failure: " + e + "\n").getBytes(StandardCharsets.UTF_8);
            e.printStackTrace();
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        try (OutputStream o = ex.getResponseBody()) {
            String hold = holdFirmware;
            int sent = hold != null && ex.getRequestURI().getPath().endsWith(hold) ? out.length / 2 : out.length;
            o.write(out, 0, sent);
            o.flush();
            while (sent < out.length && holdFirmware != null) java.util.concurrent.locks.LockSupport.parkNanos(20_000_000L);
            o.write(out, sent, out.length - sent);
        }
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
        return b.toByteArray();
    }

    static Map<String, String> form(String s) throws IOException {
        Map<String, String> m = new LinkedHashMap<>();
        if (s != null) for (String p : s.split("&")) {
            int i = p.indexOf('=');
            if (i > 0) m.put(URLDecoder.decode(p.substring(0, i), "UTF-8"), URLDecoder.decode(p.substring(i + 1), "UTF-8"));
        }
        return m;
    }

    static JSONObject reply(int status, String reason) throws JSONException {
        return new JSONObject().put("status", status).put("reason", reason);
    }

    synchronized JSONObject answer(JSONObject q) throws JSONException {
        String a = q.optString("action");
        JSONObject r = dispatch(a, q);
        String[] keys = KEYS.get(a);
        if (keys != null) for (String k : keys) if (!r.has(k)) r.put(k, "");
        if (verbose) System.out.println("[cloud] " + a + " -> " + r.optInt("status") + " " + r.optString("reason"));
        return r;
    }

    JSONObject dispatch(String a, JSONObject q) throws JSONException {
        switch (a) {
            case "register": return register(q);
            case "login": return login(q);
            case "get_verify_code": return verifyCode(q.optString("mail").trim(), q.optInt("type", 1));
            case "send_verify_mail": return sendVerifyMail(q.optString("mail").trim());
            case "retrieve_password": return retrievePassword(q);
            case "retrieve_token": return retrieveToken(q);
            case "": return reply(-3, "no action");
            default: break;
        }
        Session s = byKey.get(q.optString("accesskey"));
        if (s == null) return reply(-3, "invalid accesskey");
        if (s.expired) return reply(-59, "accesskey expired");
        Account u = s.acc;
        switch (a) {
            case "logout":
                byKey.remove(s.key);
                byRefresh.remove(s.refresh);
                return reply(1, "success");
            case "get_group_list": {
                JSONArray g = new JSONArray();
                for (Net n : u.nets) g.put(new JSONObject().put("group_id", n.id).put("cap_sn", n.cap().sn).put("cap_mac", n.cap().mac)
                        .put("cap_eui64", n.cap().eui64).put("cap_nickname", n.cap().name).put("online", n.cap().online ? "1" : "0")
                        .put("cap_key", n.cap().key).put("group_name", n.name));
                return reply(1, "success").put("group", g.toString());
            }
            case "bind_router": return bindRouter(u, q);
            case "get_bind_status":
                return reply(1, "success").put("bind_status", u.nets.isEmpty() && u.bound.isEmpty() ? 0 : 1)
                        .put("bind_list", new JSONArray(u.bound.values()).toString());
            case "get_config_status": return reply(1, "success").put("config_status", 1);
            case "bind_device": {
                String id = q.optString("pair_id", q.optString("pair_key"));
                if (id.isEmpty()) return reply(-3, "pair_id or pair_key missing");
                if (q.optInt("is_bind", 1) == 0) u.bound.remove(id);
                else u.bound.put(id, new JSONObject().put("pair_id", id).put("nickname", q.optString("pair_nickname")));
                return reply(1, "success");
            }
            case "set_nickname":
                if (!q.optString("user_id", u.id).equals(u.id)) return reply(-10, "not this account");
                u.nickname = q.optString("nickname", u.nickname);
                return reply(1, "success").put("nickname", u.nickname);
            case "post_GCM_ID": case "post_location": return reply(1, "success");
            case "get_new_iot":
                for (Net n : u.nets) {
                    n.admit();
                    JSONObject d = n.take(q.optString("eui64"));
                    if (d != null) return reply(1, "success").put("device_info", d.toString());
                }
                return reply(-10, "no new device");
            default: break;
        }
        Net.Node node = null;
        String id = q.optString("router");
        for (Net n : u.nets) for (Net.Node d : n.nodes) if (node == null && (d.is(id) || Net.id(n.id).equals(Net.id(id)) && d == n.cap())) node = d;
        if (node == null) return reply(-10, "router " + id + " not found for this account");
        if (a.equals("check_ota")) return checkOta(node);
        if (a.equals("check_ota_multi")) return checkOtaMulti(node.net);
        JSONObject r = node.net.act(a, q, node);
        return r != null ? r : reply(-3, "unknown action " + a);
    }

    // ---------------------------------------------------------------- accounts

    static String lc(String s) {
        return s == null ? "" : s.trim().toLowerCase(Locale.ROOT);
    }

    String token() {
        byte[] b = new byte[16];
        rnd.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    JSONObject account(JSONObject r, Account a) throws JSONException {
        return r.put("user_id", a.id).put("username", a.username).put("mail", a.mail).put("nickname", a.nickname).put("type", a.type);
    }

    JSONObject session(Account a) throws JSONException {
        Session s = new Session(a, token());
        s.key = token();
        byKey.put(s.key, s);
        byRefresh.put(s.refresh, s);
        return account(reply(1, "success"), a).put("accesskey", s.key).put("refreshtoken", s.refresh);
    }

    boolean thirdPartyMail(String mail) {
        for (Account a : accounts.values()) if (a.third != 0 && a.mail.equalsIgnoreCase(mail.trim())) return true;
        return false;
    }

    void issue(String purpose, String mail) {
        String c = String.format("%06d", rnd.nextInt(1000000));
        codes.put(purpose + ":" + lc(mail), new Object[]{c, System.currentTimeMillis() + codeTtlMillis});
        lastCode.put(lc(mail), c);
        System.out.println("[cloud] mail to " + mail + ": " + purpose + " code " + c
                + (purpose.equals("mail") ? "  link " + (server == null ? "" : url()) + "verify_mail?mail=" + mail + "&code=" + c : ""));
    }

    /** 1 and the code is used up, -56 no such code, -57 expired. */
    int useCode(String purpose, String mail, String code) {
        Object[] c = codes.get(purpose + ":" + lc(mail));
        if (c == null || code == null || !c[0].equals(code.trim())) return -56;
        if (System.currentTimeMillis() > (Long) c[1]) return -57;
        codes.remove(purpose + ":" + lc(mail));
        return 1;
    }

    static JSONObject codeError(int c) throws JSONException {
        return reply(c, c == -57 ? "verify code expired" : "verify code wrong");
    }

    /**
     * A normal register carries the code from get_verify_code type 1: the code proves the mail, so the account is
     * verified and signed in at once. Without a code (the older flow) the account is made unverified, a verify mail
     * is sent and no session is given: login answers -54 until the mail's link is followed. A third-party register
     * (is_3rd != 0) creates the account the first time and signs it in every time.
     */
    JSONObject register(JSONObject q) throws JSONException {
        String user = decrypt(q.optString("username"), REGISTER_KEY, VERIFY_KEY, LOGIN_KEY).trim();
        String pw = decrypt(q.optString("password"), REGISTER_KEY, VERIFY_KEY, LOGIN_KEY);
        String mail = q.optString("mail").trim(), code = q.optString("verify_code").trim();
        int third = q.optInt("is_3rd");
        if (user.isEmpty() || pw.isEmpty() || (third == 0 && !mail.contains("@"))) return reply(-32, "register parameters missing");
        String key = third != 0 ? "3rd:" + third + ":" + user : lc(mail);
        Account a = accounts.get(key);
        if (third != 0) {
            if (a == null) a = newAccount(key, mail, third, user, q, pw);
            a.password = pw;
            a.verified = true;
            return session(a);
        }
        if (a != null) return reply(-5, "account exists");
        if (!code.isEmpty()) {
            int c = useCode("register", mail, code);
            if (c != 1) return codeError(c);
        }
        a = newAccount(key, mail, 0, user, q, pw);
        if (a.verified = !code.isEmpty()) return session(a);
        issue("mail", mail);
        return account(reply(1, "registered, verify mail sent"), a);
    }

    Account newAccount(String key, String mail, int third, String user, JSONObject q, String pw) {
        Account a = new Account(String.valueOf(++nextUser), mail, third);
        a.username = user;
        a.nickname = q.optString("nickname");
        a.password = pw;
        a.type = q.optString("type", "D");
        accounts.put(key, a);
        return a;
    }

    JSONObject login(JSONObject q) throws JSONException {
        String user = decrypt(q.optString("username"), LOGIN_KEY).trim(), pw = decrypt(q.optString("password"), LOGIN_KEY);
        Account a = null;
        for (Account x : accounts.values())
            if (x.third == 0 && (x.mail.equalsIgnoreCase(user) || x.username.equalsIgnoreCase(user))) a = x;
        if (a == null) return reply(-1, "user not found");
        if (!a.password.equals(pw)) return reply(-2, "wrong password");
        if (!a.verified) return reply(-54, "mail not verified");
        return session(a);
    }

    JSONObject verifyCode(String mail, int type) throws JSONException {
        Account a = accounts.get(lc(mail));
        if (!mail.contains("@")) return reply(-46, "mail not found");
        if (type != 1 && type != 2) return reply(-3, "unknown type " + type);
        if (a == null && thirdPartyMail(mail)) return reply(-52, "third-party account");
        if (type == 1 && a != null && a.verified) return reply(-53, "mail already verified");
        if (type == 2 && a == null) return reply(-46, "mail not found");
        issue(type == 1 ? "register" : "password", mail);
        return reply(1, "success");
    }

    JSONObject sendVerifyMail(String mail) throws JSONException {
        Account a = accounts.get(lc(mail));
        if (a == null) return thirdPartyMail(mail) ? reply(-52, "third-party account") : reply(-46, "mail not found");
        if (a.verified) return reply(-53, "mail already verified");
        issue("mail", mail);
        return reply(1, "success");
    }

    JSONObject retrievePassword(JSONObject q) throws JSONException {
        String mail = q.optString("mail").trim();
        Account a = accounts.get(lc(mail));
        if (a == null) return thirdPartyMail(mail) ? reply(-52, "third-party account") : reply(-46, "mail not found");
        String pw = decrypt(q.optString("new_pwd"), FORGET_KEY);
        if (pw.isEmpty()) return reply(-32, "new password missing");
        int c = useCode("password", mail, q.optString("verify_code"));
        if (c != 1) return codeError(c);
        a.password = pw;
        a.verified = true;
        return session(a);
    }

    /** A fresh access key for the session of the refresh token (the refresh token stays). */
    JSONObject retrieveToken(JSONObject q) throws JSONException {
        Session s = byRefresh.get(q.optString("refreshtoken"));
        if (s == null) return reply(-60, "invalid refresh token");
        byKey.remove(s.key);
        s.key = token();
        s.expired = false;
        byKey.put(s.key, s);
        return reply(1, "success").put("accesskey", s.key);
    }

    /** The plaintext of an app-encrypted field, trying the given key literals; a value that is no such ciphertext stays. */
    static String decrypt(String v, String... keys) {
        byte[] raw;
        try {
            raw = Base64.getDecoder().decode(v.trim());
        } catch (IllegalArgumentException e) {
            return v;
        }
        if (raw.length == 0 || raw.length % 16 != 0) return v;
        for (String k : keys)
            try {
                Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
                c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(k.getBytes(StandardCharsets.UTF_8), "AES"), new IvParameterSpec(IV));
                String s = StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(c.doFinal(raw))).toString();
                if (s.codePoints().noneMatch(Character::isISOControl)) return s;
            } catch (GeneralSecurityException | CharacterCodingException e) {
                // not this key
            }
        return v;
    }

    // ---------------------------------------------------------------- routers and firmware

    /** The factory's router with this serial number or MAC, made on first mention. */
    Net.Node router(String sn, String mac, String model, String version) {
        for (Net.Node d : factory) if ((sn != null && d.is(sn)) || (mac != null && d.is(mac))) return d;
        String seed = sn != null ? sn : mac;
        if (mac == null && sn.matches("([0-9A-Fa-f]{2}[:-]){5}[0-9A-Fa-f]{2}")) {
            mac = sn;
            sn = null;
        }
        String h = hash(seed).toUpperCase(Locale.ROOT);
        Net.Node d = new Net.Node();
        d.sn = sn != null ? sn : "SN" + h.substring(0, 14);
        d.mac = (mac != null ? mac : "02" + h.substring(14, 24)).replaceAll("[:\\-]", "").toUpperCase(Locale.ROOT).replaceAll("(..)(?!$)", "$1:");
        d.eui64 = h.substring(24, 40);
        d.key = h.substring(40, 56);
        // The serial's prefix names the model, as the pairing and serial pages read it: YX3A..., else H7A...
        d.model = model != null ? model : d.sn.toUpperCase(Locale.ROOT).startsWith("YX3A") ? "YX3A" : "H7A";
        d.version = version != null ? version : "100";
        factory.add(d);
        return d;
    }

    JSONObject bindRouter(Account u, JSONObject q) throws JSONException {
        String id = q.optString("router").trim();
        if (id.isEmpty()) return reply(-3, "router missing");
        Net.Node d = router(id, null, null, null);
        if (d.net != null && d.net.owner != u) return reply(-11, "router bound to another account");
        if (d.net == null) u.nets.add(new Net(this, "G" + (++nextGroup), u, d));
        if (q.has("location")) d.name = d.location = q.optString("location");
        if (q.has("group_name")) d.net.name = q.optString("group_name");
        return reply(1, "success").put("group_id", d.net.id);
    }

    /** The version a router of this model at version current is to run: the published one when newer, else its own. */
    String latest(String model, String current) {
        String v = firmware.get(model);
        return v != null && newer(v, current) ? v : current;
    }

    /** Versions compare as numbers when both are, else as text. */
    static boolean newer(String a, String b) {
        return a.matches("\\d+") && b.matches("\\d+") ? Long.parseLong(a) > Long.parseLong(b) : a.compareToIgnoreCase(b) > 0;
    }

    /** A firmware object's bytes, made from its name (so size and md5 stay what check_ota reported) and then served. */
    byte[] object(String name) {
        byte[] b = files.get(name);
        if (b != null) return b;
        if (name.endsWith(".info")) b = ("{\"object\":\"" + name + "\",\"notes\":\"stand-in firmware\"}\n").getBytes(StandardCharsets.UTF_8);
        else {
            b = new byte[65536 + Math.abs(name.hashCode() % 4096)];
            for (int i = 0; i < b.length; i += 32) {
                byte[] blk = digest("SHA-256", (name + ":" + i).getBytes(StandardCharsets.UTF_8));
                System.arraycopy(blk, 0, b, i, Math.min(32, b.length - i));
            }
        }
        files.put(name, b);
        return b;
    }

    JSONObject checkOta(Net.Node d) throws JSONException {
        String lat = latest(d.model, d.version), obj = "firmware/" + d.model + "/" + d.model + "-" + lat + ".bin";
        byte[] b = object(obj);
        return reply(1, "success").put("current_ver", d.version).put("latest_ver", lat).put("object", obj)
                .put("size", String.valueOf(b.length)).put("md5", hex(digest("MD5", b))).put("payload", d.net.fotaRouters());
    }

    JSONObject checkOtaMulti(Net n) throws JSONException {
        Set<String> models = new LinkedHashSet<>();
        for (Net.Node d : n.nodes) models.add(d.model);
        JSONArray l = new JSONArray();
        for (String m : models) {
            String lat = null;   // the published version when a router of the model is older, else the newest router's
            boolean due = false;
            for (Net.Node d : n.nodes)
                if (d.model.equals(m)) {
                    due |= !latest(m, d.version).equals(d.version);
                    if (lat == null || newer(d.version, lat)) lat = d.version;
                }
            if (due) lat = firmware.get(m);
            String img = "firmware/" + m + "/" + m + "-" + lat + ".bin", info = "firmware/" + m + "/" + m + "-" + lat + ".info";
            l.put(new JSONObject().put("model", m).put("latest_ver", lat).put("do_ota", due ? 1 : 0)
                    .put("image_object", img).put("image_size", String.valueOf(object(img).length)).put("image_md5", hex(digest("MD5", object(img))))
                    .put("info_object", info).put("info_size", String.valueOf(object(info).length)).put("info_md5", hex(digest("MD5", object(info)))));
        }
        return reply(1, "success").put("ota_model", l.toString()).put("payload", n.fotaRouters());
    }

    static byte[] digest(String alg, byte[] b) {
        try {
            return MessageDigest.getInstance(alg).digest(b);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    static String hash(String s) {
        return hex(digest("SHA-256", s.getBytes(StandardCharsets.UTF_8)));
    }
}
