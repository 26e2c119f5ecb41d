/*
 * Stand-in for the LAN side of a main router (CAP), for the tests: not the router's firmware, but a plain TLS server
 * on 127.0.0.1 that keeps one mesh network in memory and answers the app's router protocol.
 *
 * Protocol (the app's six TLS screens): one request per connection, the client sends "TYPE:JSON;SIZE:" + 8 digits
 * (23 bytes, no newline), then that many bytes of JSON {"action", "snkey", "deviceid", ...}; the server answers one
 * JSON line with an int "result" and closes. Checks, in this order: 77 when "snkey" does not decrypt (AES/CBC/PKCS5,
 * IV "1234567890123456", Base64, under one of the app's key literals) to this router's serial number ("verify fail");
 * 66 when "deviceid" is not a phone this router accepts (allowDevice; "device id fail"); -1 for an unknown action.
 *   push_remac2cap  the node's MACs (re_wan, re_lan, re_wifi0, re_wifi1) join the network as an RE; the answer is the
 *                   CAP's settings (ssid, pwd, ip, mask, gateway, dns1, dns2, cap_wan/lan/wifi0/wifi1, guest_*).
 *   re_fwupgrade    starts the update: every router whose version differs from its model's published one is marked
 *                   to update (REs at once, progress 2); answers the minutes it allows the REs ("timeout").
 *   check_refwupgrade  routers[{mac, progress}]: each poll finishes one updating RE (progress 2 -> 0, new version).
 *   cap_fwupgrade   needOTA 1 and the CAP starts updating when it is out of date, else 0.
 *   check_upgrade_result  routers[{mac, progress, version, model, isConnect, errorCode}]: an updating CAP reports 2 for
 *                   one poll, then 0 with its new version (REs still updating then finish with it).
 * Key pair: stubs/device/router.p12 (PKCS12, password "standin", CN=127.0.0.1), signed by the CA in router-ca.p12,
 * which src/main/res/raw/rootca (BKS, password "KEYSTORE_PASSWORD") holds.
 * Test hooks: start(port), stop(), setSerial(sn), allowDevice(id), addRouter(mac, model, version, cap),
 * publishFirmware(model, version), settings, routers(), requests.
 */
package standin.device;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class RouterLan {
    /** The app's AES key literals for a serial number's snkey (FotaCheckConnectFragment, REPairFragment). */
    static final String[] SN_KEYS = {"<AES_SECRET_KEY>", "REPLACE_WITH_32_BYTE_AES_KEY____"};
    static final byte[] IV = "1234567890123456".getBytes(StandardCharsets.UTF_8);

    /** One router of the network; progress 2 while updating, 0 when done. */
    public static final class Router {
        public final String mac;
        public final boolean cap;
        public String model, version;
        public int progress;

        Router(String mac, String model, String version, boolean cap) {
            this.mac = mac;
            this.model = model;
            this.version = version;
            this.cap = cap;
        }
    }

    /** What push_remac2cap answers: the CAP's Wi-Fi, LAN and guest settings and MACs. */
    public final JSONObject settings = new JSONObject();
    /** Every request received, in order. */
    public final List<JSONObject> requests = new ArrayList<>();
    private final Map<String, Router> routers = new LinkedHashMap<>();
    private final Map<String, String> firmware = new HashMap<>();
    private final Set<String> devices = new LinkedHashSet<>();
    private String serial = "";
    private ServerSocket server;

    public static RouterLan start(int port) throws Exception {
        RouterLan lan = new RouterLan();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(material("router.p12"))) {
            ks.load(in, "standin".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "standin".toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        SSLServerSocket s = (SSLServerSocket) ctx.getServerSocketFactory().createServerSocket();
        s.setReuseAddress(true);
        s.bind(new java.net.InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
        lan.server = s;
        lan.settings.put("ssid", "HomeNet").put("pwd", "password1").put("ip", "192.168.1.1").put("mask", "255.255.255.0")
                .put("gateway", "192.168.1.1").put("dns1", "192.168.1.1").put("dns2", "").put("cap_wan", "").put("cap_lan", "")
                .put("cap_wifi0", "").put("cap_wifi1", "").put("guest_ssid", "HomeNet-Guest").put("guest_pwd", "guestpass")
                .put("guest_isauth", 1).put("guest_isenable", 0);
        Thread t = new Thread(lan::serve, "router-lan");
        t.setDaemon(true);
        t.start();
        return lan;
    }

    public void stop() throws IOException {
        server.close();
    }

    /** Forgets the network: serial, phones, routers, firmware and requests. */
    public synchronized RouterLan setSerial(String sn) {
        serial = sn;
        devices.clear();
        routers.clear();
        firmware.clear();
        requests.clear();
        return this;
    }

    public synchronized RouterLan allowDevice(String deviceId) {
        devices.add(deviceId);
        return this;
    }

    public synchronized RouterLan addRouter(String mac, String model, String version, boolean cap) throws JSONException {
        routers.put(mac.toUpperCase(), new Router(mac.toUpperCase(), model, version, cap));
        if (cap) settings.put("cap_lan", mac.toUpperCase());
        return this;
    }

    public synchronized RouterLan publishFirmware(String model, String version) {
        firmware.put(model, version);
        return this;
    }

    public synchronized List<Router> routers() {
        return new ArrayList<>(routers.values());
    }

    private void serve() {
        while (!server.isClosed()) {
            try (Socket c = server.accept()) {
                c.setSoTimeout(20000);
                DataInputStream in = new DataInputStream(c.getInputStream());
                byte[] head = new byte[23];
                in.readFully(head);
                String h = new String(head, StandardCharsets.US_ASCII);
                JSONObject reply;
                if (!h.startsWith("TYPE:JSON;SIZE:")) {
                    reply = new JSONObject().put("result", -2);
                } else {
                    byte[] body = new byte[Integer.parseInt(h.substring(15))];
                    in.readFully(body);
                    reply = answer(new JSONObject(new String(body, StandardCharsets.UTF_8)));
                }
                OutputStream out = c.getOutputStream();
                out.write((reply + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
                c.shutdownOutput();
                while (in.read() != -1) {
                    // the client closes after the line
                }
            } catch (IOException | JSONException | RuntimeException e) {
                if (!server.isClosed()) System.out.println("[router] " + e);
            }
        }
    }

    synchronized JSONObject answer(JSONObject q) throws JSONException {
        requests.add(q);
        if (!verifies(q.optString("snkey"))) return result(77);
        if (!devices.contains(q.optString("deviceid"))) return result(66);
        switch (q.optString("action")) {
            case "push_remac2cap": {
                String mac = q.optString("re_lan", q.optString("re_wan")).toUpperCase();
                if (!mac.isEmpty() && !routers.containsKey(mac)) routers.put(mac, new Router(mac, "", "", false));
                return new JSONObject(settings.toString()).put("result", 0);
            }
            case "re_fwupgrade": {
                int minutes = 4;
                for (Router r : routers.values())
                    if (!r.cap && due(r)) {
                        r.progress = 2;
                        minutes += 4;
                    }
                return result(0).put("timeout", minutes);
            }
            case "check_refwupgrade": {
                for (Router r : routers.values())
                    if (!r.cap && r.progress == 2) {
                        finish(r);
                        break;
                    }
                return result(0).put("routers", list(false));
            }
            case "cap_fwupgrade": {
                Router cap = cap();
                boolean need = cap != null && due(cap);
                if (need) cap.progress = 3;
                return result(0).put("needOTA", need ? 1 : 0);
            }
            case "check_upgrade_result": {
                Router cap = cap();
                if (cap != null && cap.progress == 2) finish(cap);
                else if (cap != null && cap.progress == 3) cap.progress = 2;
                for (Router r : routers.values()) if (!r.cap && r.progress == 2) finish(r);
                return result(0).put("routers", list(true));
            }
            default:
                return result(-1);
        }
    }

    private boolean due(Router r) {
        String v = firmware.get(r.model);
        // Only a newer version is due: versions compare as numbers when both are, else as text.
        return v != null && (v.matches("\\d+") && r.version.matches("\\d+")
                ? Long.parseLong(v) > Long.parseLong(r.version) : v.compareToIgnoreCase(r.version) > 0);
    }

    private void finish(Router r) {
        r.version = firmware.get(r.model);
        r.progress = 0;
    }

    private Router cap() {
        for (Router r : routers.values()) if (r.cap) return r;
        return null;
    }

    private JSONArray list(boolean full) throws JSONException {
        JSONArray l = new JSONArray();
        for (Router r : routers.values()) {
            JSONObject o = new JSONObject().put("mac", r.mac).put("progress", r.progress == 3 ? 2 : r.progress);
            if (full) o.put("version", r.version).put("model", r.model).put("isConnect", 1).put("errorCode", 0);
            l.put(o);
        }
        return l;
    }

    private static JSONObject result(int code) throws JSONException {
        return new JSONObject().put("result", code);
    }

    /** True when snKey decrypts to this router's serial number under one of the app's key literals. */
    private boolean verifies(String snKey) {
        for (String k : SN_KEYS)
            try {
                Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
                c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(k.getBytes(StandardCharsets.UTF_8), "AES"), new IvParameterSpec(IV));
                if (!serial.isEmpty() && serial.equals(new String(c.doFinal(Base64.getDecoder().decode(snKey)), StandardCharsets.UTF_8)))
                    return true;
            } catch (Exception e) {
                // not this key
            }
        return false;
    }

    /** stubs/device/NAME, looked up from the working directory upwards. */
    static File material(String name) {
        for (File d = new File(System.getProperty("user.dir")).getAbsoluteFile(); d != null; d = d.getParentFile()) {
            File f = new File(d, "stubs/device/" + name);
            if (f.isFile()) return f;
        }
        return new File("stubs/device", name);
    }
}
