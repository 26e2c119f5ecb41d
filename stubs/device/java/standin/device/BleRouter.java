/*
 * Stand-in for the Bluetooth LE side of a router being set up, a main router (CAP) or a mesh node (RE), for the tests:
 * not the router's firmware, but the far end of the app's link over Robolectric's Bluetooth LE shadows.
 *
 * Air: it advertises its serial number as its name (a scan result on ShadowBluetoothLeScanner, found while the phone's
 * Bluetooth is on). When the app connects (ShadowBluetoothDevice's connection interceptor) it takes the radio's place
 * between ShadowBluetoothGatt and the app's BluetoothGattCallback: every callback reaches the app later on the main
 * looper, as from a real stack; the MTU asked for is granted up to 256; discovery finds one service holding the data
 * characteristic 8B00ACE7-EB0B-49B0-BBE9-9AEE0A26E1A3 (write with response, notify, descriptor 0x2902); what the app
 * writes is acknowledged, then taken by the router; the router answers by notifications.
 * Framing (the app's BluetoothFileTransfer): the app writes "HD" + 5-digit length + "JS" + 2-digit checksum (the sum of
 * the bytes mod 100), this notifies "RESPONSEHEADER", the app writes the JSON in pieces and "EOOOOOM"; a length or
 * checksum that doesn't match gets no answer. The answer goes the same way back: its header, the app's
 * "RESPONSEHEADER", the JSON in pieces of at most MTU - 3 bytes, "EOOOOOM".
 * Answers {"result":n}: 77 when "snkey" does not decrypt (AES/CBC/PKCS5, IV "1234567890123456", Base64, under the key
 * literal the app encrypts this kind of router's serial with) to the serial number, 66 without "deviceid"; else
 *   checkcafirst     1 when the router has a CA (it was set up before: hasCa), else 0
 *   set2cap          a CAP: 0, and it has a CA from then on (-1 when it had one); a mesh node: -2
 *   get2capstate     0 after set2cap, -3 before
 *   ipv4wifisetting  type dynamicip, staticip (ipaddr, netmask, gateway, dns1 IPv4 addresses) or pppoe (username and
 *                    password, decrypted): 0 and the WAN is set so (wan); 1 when a value is missing or wrong
 *   checknetwork     0 when the WAN set is what the line needs (line), else 1; the WAN is unset until set
 *   wifisetting      0 and the Wi-Fi takes ssid and key (8 or more characters), else 1
 *   get_remac        (mesh node) 0 with its MACs re_wan, re_lan, re_wifi0, re_wifi1
 *   set_device2re    (mesh node) 0, keeping the main router's settings it carries (wifi)
 *   check_connectfromre  (mesh node) 2 (still joining) the first time after set_device2re, then 0
 * Test hooks: new BleRouter(serial, meshNode).advertise(), hasCa, line(type, user, password), wan, wifi, requests.
 */
package standin.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class BleRouter {
    static final UUID SERVICE = UUID.fromString("00000001-0000-1000-8000-00805f9b34fb"); // the app doesn't look at it
    static final UUID DATA = UUID.fromString("8B00ACE7-EB0B-49B0-BBE9-9AEE0A26E1A3");
    static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    // The key literals the app encrypts a serial number with: FollowOutMain (a main router), REPairFragment (a node).
    static final String CAP_KEY = "<AES_SECRET_KEY>";
    static final String NODE_KEY = "REPLACE_WITH_32_BYTE_AES_KEY____";
    static final byte[] RESPONSE = "RESPONSEHEADER".getBytes(StandardCharsets.UTF_8);
    static final byte[] END = "EOOOOOM".getBytes(StandardCharsets.UTF_8);

    public final String serial;
    public final String address;
    private final boolean meshNode;
    public boolean hasCa;
    private boolean capSet;
    private String[] line = {"dynamicip", "", ""};
    /** The WAN the app set: type, then username and password (PPPoE); null while unset. */
    public String[] wan;
    public JSONObject wifi;
    public final List<JSONObject> requests = new ArrayList<>();
    private int joinPolls;

    private final Handler air = new Handler(Looper.getMainLooper());
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic data;
    private int mtu = 23;
    private ByteArrayOutputStream in;
    private int inLength;
    private int inChecksum;
    private byte[] reply;

    public BleRouter(String serial, boolean meshNode) {
        this.serial = serial;
        this.meshNode = meshNode;
        int h = serial.hashCode();
        address = String.format(Locale.ROOT, "02:00:%02X:%02X:%02X:%02X", h >>> 24, (h >> 16) & 255, (h >> 8) & 255, h & 255);
    }

    /** What the WAN line needs: dynamicip, staticip, or pppoe with its account. */
    public BleRouter line(String type, String user, String password) {
        line = new String[]{type, user, password};
        return this;
    }

    /** Advertises: a scan finds it (the phone's Bluetooth must be on), a connection to it comes here. */
    public BleRouter advertise() {
        BluetoothAdapter adapter = RuntimeEnvironment.getApplication().getSystemService(BluetoothManager.class).getAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(address);
        ShadowBluetoothDevice shadow = Shadow.extract(device);
        shadow.setName(serial);
        shadow.setGattConnectionInterceptor(this::connected);
        ShadowBluetoothLeScanner scanner = Shadow.extract(adapter.getBluetoothLeScanner());
        scanner.addScanResult(new ScanResult(device, null, -50, 0));
        return this;
    }

    private void connected(BluetoothGatt newGatt) {
        gatt = newGatt;
        ShadowBluetoothGatt shadow = Shadow.extract(gatt);
        app = shadow.getGattCallback();
        shadow.setGattCallback(radio);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        data = new BluetoothGattCharacteristic(DATA, BluetoothGattCharacteristic.PROPERTY_WRITE
                | BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_WRITE);
        data.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(data);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(data);
        air.post(() -> shadow.notifyConnection(address));
    }

    /** Between ShadowBluetoothGatt and the app: each callback later, a write also taken by the router. */
    private final BluetoothGattCallback radio = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
            air.post(() -> app.onConnectionStateChange(g, status, state));
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int asked, int status) {
            mtu = Math.min(asked, 256);
            air.post(() -> app.onMtuChanged(g, mtu, status));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            air.post(() -> app.onServicesDiscovered(g, status));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            air.post(() -> app.onDescriptorWrite(g, d, status));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] value = c.getValue().clone();
            air.post(() -> app.onCharacteristicWrite(g, c, status));
            air.post(() -> written(value));
        }
    };

    private void notifyApp(byte[] value) {
        air.post(() -> {
            data.setValue(value);
            app.onCharacteristicChanged(gatt, data);
        });
    }

    private void written(byte[] value) {
        String text = new String(value, StandardCharsets.UTF_8);
        if (reply != null) {
            if (text.startsWith("RESPONSEHEADER")) {
                for (int i = 0; i < reply.length; i += mtu - 3) {
                    byte[] piece = new byte[Math.min(mtu - 3, reply.length - i)];
                    System.arraycopy(reply, i, piece, 0, piece.length);
                    notifyApp(piece);
                }
                notifyApp(END);
                reply = null;
            }
        } else if (value.length == 11 && text.matches("HD\\d{5}JS\\d{2}")) {
            in = new ByteArrayOutputStream();
            inLength = Integer.parseInt(text.substring(2, 7));
            inChecksum = Integer.parseInt(text.substring(9, 11));
            notifyApp(RESPONSE);
        } else if (in != null && text.equals("EOOOOOM")) {
            byte[] json = in.toByteArray();
            in = null;
            if (json.length == inLength && checksum(json) == inChecksum) {
                reply = answer(new String(json, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
                notifyApp(String.format(Locale.ROOT, "HD%05dJS%02d", reply.length, checksum(reply)).getBytes(StandardCharsets.UTF_8));
            }
        } else if (in != null) {
            in.write(value, 0, value.length);
        }
    }

    static int checksum(byte[] bytes) {
        int sum = 0;
        for (byte b : bytes) sum += b & 255;
        return sum % 100;
    }

    private String answer(String text) {
        try {
            JSONObject q = new JSONObject(text);
            requests.add(q);
            JSONObject a = new JSONObject();
            String key = meshNode ? NODE_KEY : CAP_KEY;
            if (!serial.equals(decrypt(q.optString("snkey"), key))) return a.put("result", 77).toString();
            if (q.optString("deviceid").isEmpty()) return a.put("result", 66).toString();
            switch (q.optString("action")) {
                case "checkcafirst": return a.put("result", hasCa ? 1 : 0).toString();
                case "set2cap":
                    if (meshNode) return a.put("result", -2).toString();
                    a.put("result", hasCa ? -1 : 0);
                    hasCa = capSet = true;
                    return a.toString();
                case "get2capstate": return a.put("result", capSet ? 0 : -3).toString();
                case "ipv4wifisetting": return a.put("result", setWan(q, key) ? 0 : 1).toString();
                case "checknetwork": {
                    boolean up = wan != null && wan[0].equals(line[0])
                            && (!line[0].equals("pppoe") || (wan[1].equals(line[1]) && wan[2].equals(line[2])));
                    return a.put("result", up ? 0 : 1).toString();
                }
                case "wifisetting":
                    if (q.optString("ssid").isEmpty() || q.optString("key").length() < 8) return a.put("result", 1).toString();
                    wifi = q;
                    return a.put("result", 0).toString();
                case "get_remac":
                    return a.put("result", 0).put("re_wan", mac(1)).put("re_lan", mac(2)).put("re_wifi0", mac(3))
                            .put("re_wifi1", mac(4)).toString();
                case "set_device2re":
                    wifi = q;
                    joinPolls = 0;
                    return a.put("result", 0).toString();
                case "check_connectfromre": return a.put("result", wifi != null && joinPolls++ > 0 ? 0 : 2).toString();
                default: return a.put("result", -1).toString();
            }
        } catch (JSONException e) {
            return "{\"result\":-1}";
        }
    }

    private boolean setWan(JSONObject q, String key) {
        String ip = "(\\d{1,3}\\.){3}\\d{1,3}";
        switch (q.optString("type")) {
            case "dynamicip":
                wan = new String[]{"dynamicip", "", ""};
                return true;
            case "staticip":
                if (!(q.optString("ipaddr").matches(ip) && q.optString("netmask").matches(ip)
                        && q.optString("gateway").matches(ip) && q.optString("dns1").matches(ip))) return false;
                wan = new String[]{"staticip", "", ""};
                return true;
            case "pppoe": {
                String user = decrypt(q.optString("username"), key);
                String password = decrypt(q.optString("password"), key);
                if (user == null || user.isEmpty() || password == null || password.isEmpty()) return false;
                wan = new String[]{"pppoe", user, password};
                return true;
            }
            default: return false;
        }
    }

    private String mac(int n) {
        return address.substring(0, 15) + String.format(Locale.ROOT, "%02X", (Integer.parseInt(address.substring(15), 16) + n) & 255);
    }

    static String decrypt(String text, String key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec("1234567890123456".getBytes(StandardCharsets.UTF_8)));
            return new String(cipher.doFinal(Base64.decode(text, Base64.NO_WRAP)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
