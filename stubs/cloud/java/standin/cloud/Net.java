/*
 * Part of the stand-in for the app's cloud service (see CloudServer): one bound mesh network, the app's
 * "group": its main router (CAP), mesh nodes (RE), whether each is on line and the devices on its Wi-Fi, their settings
 * and the Zigbee devices behind the CAP.
 * Zigbee commands (add_iot, off_iot, control_iot) carry the app's one-object JSON payload, see control().
 */
package standin.cloud;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Keeps one mesh network's state in memory and answers router-scoped actions from it: act
 * dispatches each action name to a helper, and setters store what the app sends in fields (wifi,
 * wan4/wan6, parental, portfw, ddns, priority) that the matching get actions read back, often as
 * JSON strings inside the reply. The constructor puts the CAP at nodes index 0, which cap() relies
 * on, and addRe appends mesh nodes. Zigbee devices offered go to pairing; admit moves them into
 * iot and joined only while permitUntil, set by permit_join, lies ahead, and take drains joined.
 * Identifiers are matched through id().
 */
final class Net {
    /** A router as the cloud knows it ("in the factory"); it belongs to a Net once bound or added as RE. */
    static final class Node {
        String sn, mac, eui64, key, model, version, name = "", location = "", type = "cap", connectedMac = "";
        int rssi = -50;
        boolean online = true;
        final JSONArray clients = new JSONArray();   // the devices on its Wi-Fi, see CloudServer.addClient
        Net net;

        boolean is(String id) {
            String x = id(id);
            return !x.isEmpty() && (x.equals(id(sn)) || x.equals(id(mac)) || x.equals(id(eui64)));
        }
    }

    /** Identifier compare form: no ':' '-', lower case, no "0x", no leading zeros. */
    static String id(String s) {
        return s == null ? "" : s.trim().replaceAll("[:\\-]", "").toLowerCase(Locale.ROOT)
                .replaceFirst("^0x", "").replaceFirst("^0+(?=.)", "");
    }

    final CloudServer cloud;
    final String id;
    final CloudServer.Account owner;
    String name = "Home";
    final List<Node> nodes = new ArrayList<>();
    final JSONObject wifi = new JSONObject();
    JSONObject wan4 = new JSONObject(), wan6 = new JSONObject();   // what the last ipv4/ipv6 setting carried
    JSONArray parental = new JSONArray(), portfw = new JSONArray(), ddns = new JSONArray();
    String prioMac = "";
    int prioHours;
    long prioUntil, permitUntil;
    int phoneRssi = -1;
    final List<JSONObject> iot = new ArrayList<>(), pairing = new ArrayList<>(), joined = new ArrayList<>();
    final Map<String, JSONObject> names = new LinkedHashMap<>();   // set_iot_nickname records by eui64

    Net(CloudServer cloud, String id, CloudServer.Account owner, Node cap) throws JSONException {
        this.cloud = cloud;
        this.id = id;
        this.owner = owner;
        cap.type = "cap";
        cap.net = this;
        nodes.add(cap);
        String tag = cap.mac.replace(":", "").substring(8);
        wifi.put("mainssid", "Mesh-" + tag).put("mainkey", "wifi" + cap.key.substring(0, 8))
                .put("guestssid", "Mesh-" + tag + "-Guest").put("guestkey", "guest" + cap.key.substring(8, 16))
                .put("guest_enable", 0).put("guest_encryption", 1);
        wan4.put("type", "dynamicip");
        wan6.put("type", "dynamicip");
    }

    Node cap() {
        return nodes.get(0);
    }

    /** The devices on the Wi-Fi of the routers that are on line. */
    String clients() throws JSONException {
        JSONArray l = new JSONArray();
        for (Node d : nodes) if (d.online) for (int i = 0; i < d.clients.length(); i++) l.put(d.clients.get(i));
        return new JSONObject().put("result", 0).put("devicelist", l).toString();
    }

    static String signal(int rssi) {
        return rssi > -60 ? "strong" : rssi > -75 ? "medium" : "weak";
    }

    /** The router-scoped actions; null for an action this class does not know. */
    JSONObject act(String a, JSONObject q, Node node) throws JSONException {
        JSONObject ok = CloudServer.reply(1, "success");
        long now = System.currentTimeMillis();
        switch (a) {
            case "set_group_name": name = q.optString("group_name", name); return ok;
            case "online_test": return node.online ? ok : CloudServer.reply(-12, "router off line");
            case "get_ca_location": return ok.put("location", node.location);
            case "add_re": return addRe(q.optString("mac"), q.optString("nickname"), ok);
            case "get_group_router_list_first":
                if (q.has("rssi")) phoneRssi = q.optInt("rssi");
                return routerListFirst(ok);
            case "setuprouter": return setup(data(q), ok);
            case "setup_parentalcontrol": return parental(data(q), ok);
            case "get_parentalcontrol_list": return ok.put("profilelist", profiles(parental));
            case "setup_prioritydevice": {
                JSONObject d = data(q);
                prioHours = d.optInt("time");
                prioMac = prioHours > 0 ? d.optString("mac") : "";
                prioUntil = now + prioHours * 3600000L;
            } // fall through: the reply carries the setting now in force
            case "get_prioritydevices_list": return ok.put("payload", priority(now));
            case "setup_portforwarding": portfw = list(data(q)); // the app sends the whole resulting list
            case "get_portforwarding_list": return ok.put("payload", profiles(portfw));
            case "setup_ddns": ddns = list(data(q)); return ok.put("profile", profiles(ddns));
            case "get_ddns_list": return ok.put("payload", profiles(ddns));
            case "add_iot": case "off_iot": case "control_iot": return control(a, new JSONObject(q.optString("payload")), now, ok);
            case "get_iot_list": case "get_iot_list_first":
                admit();
                return ok.put("iot", new JSONArray(names.values()).toString())
                        .put("payload", new JSONObject().put("devices", new JSONArray(iot)).toString());
            case "set_iot_nickname": return nickname(q, ok);
            default: return null;
        }
    }

    static JSONObject data(JSONObject q) throws JSONException {
        JSONObject d = q.optJSONObject("data");
        return d != null ? d : new JSONObject(q.optString("data", "{}"));
    }

    static JSONArray arr(JSONObject d, String k) throws JSONException {
        JSONArray a = d.optJSONArray(k);
        return a != null ? a : new JSONArray(d.optString(k, "[]"));
    }

    static JSONArray list(JSONObject d) throws JSONException {
        return arr(d, "profile");
    }

    static String profiles(JSONArray a) throws JSONException {
        return new JSONObject().put("result", 0).put("profile", a).toString();
    }

    JSONObject addRe(String mac, String nick, JSONObject ok) throws JSONException {
        if (mac.isEmpty()) return CloudServer.reply(-3, "mac missing");
        Node d = cloud.router(null, mac, cap().model, cap().version);
        if (d.net != null && d.net != this) return CloudServer.reply(-11, "router bound to another network");
        if (d.net == null) {
            d.net = this;
            d.type = "re";
            d.connectedMac = cap().mac;
            nodes.add(d);
        }
        if (!nick.isEmpty()) d.name = d.location = nick;
        return ok;
    }

    JSONObject routerList() throws JSONException {
        JSONArray l = new JSONArray();
        for (int i = 0; i < nodes.size(); i++) {
            Node d = nodes.get(i);
            l.put(new JSONObject().put("mac", d.mac).put("ip", "192.168.1." + (i + 1)).put("type", d.type).put("status", d.online ? "on" : "off")
                    .put("name", d.name).put("model", d.model).put("connectedMac", d.connectedMac));
        }
        return new JSONObject().put("result", 0).put("routerlist", l);
    }

    JSONObject routerListFirst(JSONObject ok) throws JSONException {
        JSONArray routers = new JSONArray(), known = new JSONArray(), rssi = new JSONArray();
        for (Node d : nodes) {
            routers.put(new JSONObject().put("serial_number", d.sn).put("mac_address", d.mac).put("name", d.name)
                    .put("location", d.location).put("mesh_group_id", id).put("network_primary", d == cap() ? "1" : "0"));
            known.put(new JSONObject().put("mac", d.mac).put("group", id).put("type", d.type).put("state", d.online ? "on" : "off")
                    .put("model", d.model).put("version", d.version).put("name", d.name));
            if (d != cap()) rssi.put(new JSONObject().put("RE", d.mac).put("CONNECTION_BSSID", d.connectedMac)
                    .put("RSSI", String.valueOf(d.rssi)).put("SIGNAL", signal(d.rssi)));
        }
        return ok.put("router", routers.toString()).put("iot", new JSONArray(iot).toString()).put("device_list", known.toString())
                .put("router_list", routerList().toString())
                .put("connected_list", clients())
                .put("cur_ver", cap().version).put("app_ver", cloud.appVersion)
                .put("rssi_info", new JSONObject().put("RSSI_VALUE", rssi).toString());
    }

    /** Firmware view of the network for check_ota(_multi) "payload" (FotaStartUpdate*Fragment read "routers"; type "1" CAP, "0" RE). */
    String fotaRouters() throws JSONException {
        JSONArray l = new JSONArray();
        for (Node d : nodes) l.put(new JSONObject().put("mac", d.mac).put("version", d.version).put("model", d.model)
                .put("status", d.online ? "1" : "0").put("name", d.name).put("type", d == cap() ? "1" : "0"));
        return new JSONObject().put("routers", l).toString();
    }

    // ---- setuprouter: the inner "action" of its data
    JSONObject setup(JSONObject d, JSONObject ok) throws JSONException {
        String act = d.optString("action");
        String done = new JSONObject().put("result", 0).toString();
        switch (act) {
            case "addrouter": return ok.put("payload", routerList().toString());
            case "wifisetting": wifi.put("mainssid", d.optString("ssid")).put("mainkey", d.optString("key")); return ok.put("payload", done);
            case "guestwifisetting":
                wifi.put("guestssid", d.optString("ssid")).put("guestkey", d.optString("key")).put("guest_encryption", d.optInt("encryption", 1));
                return ok.put("payload", done);
            case "guestswitch": wifi.put("guest_enable", d.optInt("open")); return ok.put("payload", done);
            case "ipv4wifisetting":   // a router refuses a static address it cannot use (result 31)
                if ("staticip".equals(d.optString("type")) && !d.optString("ipaddr").matches("((25[0-5]|2[0-4]\\d|1?\\d?\\d)(\\.|$)){4}"))
                    return ok.put("payload", new JSONObject().put("result", 31).toString());
                wan4 = setting(d);
                return ok.put("payload", done);
            case "ipv6wifisetting": wan6 = setting(d); return ok.put("payload", done);
            case "getcapconfig": case "getnetworkstatus": return ok.put("payload", wifiConfig().toString());
            case "getipv6status": return ok.put("payload", ipv6Config().toString());
            case "getdevicelist": return ok.put("payload", clients());
            default: return CloudServer.reply(-3, "unknown setuprouter action " + act);
        }
    }

    static JSONObject setting(JSONObject d) throws JSONException {
        JSONObject s = new JSONObject(d.toString());
        s.remove("action");
        s.remove("snkey");
        s.remove("deviceid");
        if (!s.has("type")) s.put("type", "dynamicip");
        // The app encrypts the PPPoE account as it does the serial number (snkey); the router keeps it plain.
        for (String k : new String[]{"username", "password", "ipv6username", "ipv6password"})
            if (s.has(k)) s.put(k, CloudServer.decrypt(s.getString(k), CloudServer.SN_KEY));
        return s;
    }

    /** The router's own names of the WAN types the app sends (WifiConfig proto, Ipv6Config ipv6proto). */
    static String proto(String type, boolean v6) {
        switch (type) {
            case "staticip": return "static";
            case "pppoe": return "pppoe";
            case "sixtofour": return "6to4";
            default: return v6 ? "dhcpv6" : "dhcp";
        }
    }

    /** WifiConfig keys. A dynamic or PPPoE WAN shows the lease the router got. */
    JSONObject wifiConfig() throws JSONException {
        JSONObject c = new JSONObject(wifi.toString()).put("result", 0);
        boolean st = "staticip".equals(wan4.optString("type"));
        return c.put("proto", proto(wan4.optString("type"), false)).put("ip", st ? wan4.optString("ipaddr") : "203.0.113.23")
                .put("netmask", st ? wan4.optString("netmask") : "255.255.255.0")
                .put("gateway", st ? wan4.optString("gataway", wan4.optString("gateway")) : "203.0.113.1")
                .put("dns1", st ? wan4.optString("dns1") : "203.0.113.1").put("dns2", st ? wan4.optString("dns2") : "")
                .put("username", wan4.optString("username")).put("password", wan4.optString("password"));
    }

    /** Ipv6Config keys (the gateway is "ipv6gataway", as the service sends it). */
    JSONObject ipv6Config() throws JSONException {
        boolean dyn = "dynamicip".equals(wan6.optString("type"));
        JSONObject c = new JSONObject().put("result", 0).put("ipv6proto", proto(wan6.optString("type"), true))
                .put("wanip6addr", wan6.optString("wanip6addr", dyn ? "2001:db8:0:1::2/64" : ""))
                .put("lanip6addr", wan6.optString("lanip6addr", dyn ? "2001:db8:0:2::1/64" : ""))
                .put("ipv6gataway", wan6.optString("ipv6gataway", dyn ? "fe80::1" : ""))
                .put("ipv6dns1", wan6.optString("ipv6dns1", dyn ? "2001:db8::53" : "")).put("ipv6dns2", wan6.optString("ipv6dns2"))
                .put("ipv6username", wan6.optString("ipv6username")).put("ipv6password", wan6.optString("ipv6password"))
                .put("ipv4dns", wan6.optString("dns")).put("ipv6dns", wan6.optString("ipv6dns"));
        return c;
    }

    JSONObject parental(JSONObject d, JSONObject ok) throws JSONException {
        String act = d.optString("action").toLowerCase(Locale.ROOT), nm = d.optString("name");
        String key = act.equals("updateparentalcontrol") ? d.optString("old_name", nm) : nm;
        int i = -1;
        for (int j = 0; j < parental.length(); j++) if (parental.getJSONObject(j).optString("name").equals(key)) i = j;
        if (act.equals("removeparentalcontrol")) {
            if (i >= 0) parental.remove(i);
        } else if (act.equals("parentalcontrol") || act.equals("updateparentalcontrol")) {
            JSONObject p = new JSONObject().put("name", nm).put("state", d.optInt("state")).put("timezone", d.optString("timezone"))
                    .put("timelimit", arr(d, "timelimit")).put("url", arr(d, "url")).put("macInfo", arr(d, "macInfo"));
            if (i >= 0) parental.put(i, p); else parental.put(p);
        } else return CloudServer.reply(-3, "unknown parental control action " + act);
        return ok.put("profile", profiles(parental));
    }

    String priority(long now) throws JSONException {
        boolean on = !prioMac.isEmpty() && now < prioUntil;
        long left = on ? (prioUntil - now) / 1000 : 0;
        JSONArray l = new JSONArray();
        if (on) l.put(new JSONObject().put("mac", prioMac).put("time", prioHours).put("remaining", left));
        return new JSONObject().put("result", 0).put("mac", on ? prioMac : "").put("time", on ? prioHours : 0)
                .put("remaining", left).put("devicelist", l).toString();
    }

    // ---- IoT
    /** A device "in pairing" joins while permit-join is open. */
    void admit() {
        if (System.currentTimeMillis() >= permitUntil) return;
        for (JSONObject d : pairing) {
            JSONObject old = find(d.optJSONObject("deviceEndpoint").optString("eui64"), d.optJSONObject("deviceEndpoint").optInt("endpoint"));
            if (old != null && old.optJSONObject("deviceEndpoint").optInt("endpoint") == d.optJSONObject("deviceEndpoint").optInt("endpoint")) iot.remove(old);
            iot.add(d);
            joined.add(d);
        }
        pairing.clear();
    }

    String offer(JSONObject in) throws JSONException {
        JSONObject ep = in.optJSONObject("deviceEndpoint");
        ep = ep == null ? new JSONObject() : new JSONObject(ep.toString());
        String eui = ep.optString("eui64", in.optString("eui64"));
        if (eui.isEmpty()) throw new JSONException("device needs an eui64");
        ep.put("eui64", eui).put("endpoint", ep.optInt("endpoint", in.optInt("endpoint", 1)));
        if (!ep.has("clusterInfo")) ep.put("clusterInfo", in.has("clusterInfo") ? in.get("clusterInfo") : new JSONArray());
        JSONObject d = new JSONObject(in.toString());
        d.remove("eui64");
        d.remove("endpoint");
        d.remove("clusterInfo");
        d.put("deviceEndpoint", ep).put("deviceState", d.optString("deviceState", "16"));
        if (!d.has("nodeId")) d.put("nodeId", "0x" + CloudServer.hash(eui).substring(0, 4).toUpperCase(Locale.ROOT));
        if (!d.has("deviceType")) d.put("deviceType", "0x0002");
        if (!d.has("state")) d.put("state", new JSONObject().put("onoff", 0).put("level", 254).put("colortemp", 370)
                .put("hue", 0).put("sat", 0).put("temperature", 2150).put("occupancy", 0));
        pairing.add(d);
        admit();
        return eui;
    }

    /** get_new_iot: by this network's id, the next device that joined; by a device eui64, that device. */
    JSONObject take(String id) {
        if (id(id).equals(id(this.id)) || nodes.stream().anyMatch(n -> n.is(id)))
            return joined.isEmpty() ? null : joined.remove(0);
        for (Iterator<JSONObject> it = joined.iterator(); it.hasNext(); ) {
            JSONObject d = it.next();
            if (id(d.optJSONObject("deviceEndpoint").optString("eui64")).equals(id(id))) { it.remove(); return d; }
        }
        return find(id, -1);
    }

    /** A device by nodeId or eui64 (any endpoint when ep < 0 or when none has ep). */
    JSONObject find(String target, int ep) {
        String t = id(target);
        JSONObject any = null;
        for (JSONObject d : iot) {
            JSONObject e = d.optJSONObject("deviceEndpoint");
            if (t.equals(id(d.optString("nodeId"))) || t.equals(id(e.optString("eui64")))) {
                if (ep < 0 || e.optInt("endpoint") == ep) return d;
                if (any == null) any = d;
            }
        }
        return any;
    }

    JSONObject nickname(JSONObject q, JSONObject ok) throws JSONException {
        String eui = q.optString("eui64");
        if (eui.isEmpty()) return CloudServer.reply(-3, "eui64 missing");
        JSONObject dev = find(eui, -1);
        names.put(id(eui), new JSONObject().put("nickname", q.optString("nickname")).put("eui64", eui)
                .put("deviceEndpoint", dev == null ? "" : dev.getJSONObject("deviceEndpoint").optString("endpoint"))
                .put("manufacture", q.optString("manufacture")).put("device_type", q.optString("device_type")));
        if (dev != null) dev.put("nickname", q.optString("nickname"));
        return ok;
    }

    /**
     * The payload of add_iot, off_iot and control_iot: one JSON object as TravelService's zigbee builders make it,
     *   {"cmd":"onoff|level|color_temp|hue_sat|read_attr|remove|simple_desc|bind_report|permit_join", "eui64":..,
     *    "endpoint":.., ..}
     * with "value" (onoff 1/0, level 0-254, color_temp mireds, permit_join seconds, 0 closes), "hue" and "sat", and
     * "cluster" and "attr" as hex strings (read_attr, bind_report; bind_report's other keys are not used). "eui64"
     * may hold the eui64 or the nodeId; remove names the node with no endpoint and drops all its endpoints.
     * add_iot and off_iot take only permit_join, control_iot all the others. A payload that is not such an object
     * answers -3 "bad request". The reply payload is {"result":0,"permitjoin":s} or the device's state.
     */
    JSONObject control(String a, JSONObject c, long now, JSONObject ok) throws JSONException {
        String cmd = c.getString("cmd");
        if (a.equals("control_iot") == cmd.equals("permit_join")) return CloudServer.reply(-3, a + " does not take cmd " + cmd);
        if (cmd.equals("permit_join")) {
            int t = Math.max(0, c.getInt("value"));
            permitUntil = t > 0 ? now + 1000L * t : 0;
            admit();
            return ok.put("payload", new JSONObject().put("result", 0).put("permitjoin", t).toString());
        }
        JSONObject dev = find(c.getString("eui64"), c.optInt("endpoint", -1));
        if (dev == null) return CloudServer.reply(-10, "no device " + c.getString("eui64"));
        JSONObject s = dev.getJSONObject("state"), e = dev.getJSONObject("deviceEndpoint");
        JSONObject out = new JSONObject().put("result", 0).put("nodeId", dev.optString("nodeId")).put("eui64", e.optString("eui64"))
                .put("endpoint", e.optString("endpoint")).put("deviceType", dev.optString("deviceType"));
        switch (cmd) {
            case "onoff": s.put("onoff", c.getInt("value") != 0 ? 1 : 0); break;
            case "level": {
                int l = Math.max(0, Math.min(254, c.getInt("value")));
                s.put("level", l).put("onoff", l > 0 ? 1 : 0);
                break;
            }
            case "color_temp": s.put("colortemp", c.getInt("value")); break;
            case "hue_sat": {
                int h = c.getInt("hue");
                s.put("sat", c.getInt("sat")).put("hue", h);
                break;
            }
            case "read_attr": {
                String k = hex4(c.getString("cluster")), at = hex4(c.getString("attr"));
                out.put("clusterId", k).put("attributeId", at).put("value", read(dev, k + "/" + at));
                break;
            }
            case "bind_report": out.put("reporting", hex4(c.getString("cluster")) + "/" + hex4(c.getString("attr"))); break;
            case "simple_desc": break;
            case "remove": {
                String eui = id(e.optString("eui64"));
                iot.removeIf(d -> id(d.optJSONObject("deviceEndpoint").optString("eui64")).equals(eui));
                names.remove(eui);
                return ok.put("payload", out.put("removed", 1).put("deviceState", "0").toString());
            }
            default: return CloudServer.reply(-3, "unknown cmd " + cmd);
        }
        return ok.put("payload", out.put("deviceState", dev.optString("deviceState")).put("state", s).toString());
    }

    /** A cluster or attribute id, given in hex with or without "0x", as 0x%04x. */
    static String hex4(String s) throws JSONException {
        try {
            return String.format("0x%04x", Integer.parseInt(s.trim().replaceFirst("^0[xX]", ""), 16));
        } catch (NumberFormatException x) {
            throw new JSONException("not a hex id: " + s);
        }
    }

    static Object read(JSONObject dev, String key) throws JSONException {
        JSONObject s = dev.getJSONObject("state");
        switch (key) {
            case "0x0006/0x0000": return s.optInt("onoff");
            case "0x0008/0x0000": return s.optInt("level");
            case "0x0300/0x0000": return s.optInt("hue");
            case "0x0300/0x0001": return s.optInt("sat");
            case "0x0300/0x0007": return s.optInt("colortemp");
            case "0x0402/0x0000": return s.optInt("temperature");
            case "0x0406/0x0000": return s.optInt("occupancy");
            case "0x0000/0x0004": return dev.optString("manufacture", "standin");
            default: return "";
        }
    }
}
