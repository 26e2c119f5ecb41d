package com.taltario.apteam.app.cartracing.clientservice;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

import com.taltario.apteam.smarthome.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

/**
 * The network service. It holds the login state (SharedPreferences "USER_PREF"), sends each
 * request's JSON to the cloud and returns the reply text, and downloads firmware files. Its binder
 * is TravelServiceBinder; the request tasks and their workers read the members below.
 *
 * The cloud's address is the string resource cloud_url. Every request is one HTTPS POST of the
 * request JSON to that address; the cloud tells the requests apart by their "action" field. A
 * firmware object is fetched with a GET of cloud_url + object name.
 */
public class TravelService extends Service
{
  /** The action TrackerService starts and binds this service with. */
  static final String ACTION = "com.taltario.apteam.app.cartracing.clientservice.TravelService";
  private static final int CONNECT_TIMEOUT_MS = 15000;
  private static final int READ_TIMEOUT_MS = 30000;
  private static final int FOREGROUND_ID = 7;
  /** messageHandler: what 3 goes to onCheckOta, what 4 to onCheckOtaMulti; obj is {status, first, second}. */
  static final int MSG_CHECK_OTA = 3;
  static final int MSG_CHECK_OTA_MULTI = 4;

  /** The clients that receive every result (TrackerService registers one). */
  static final RemoteCallbackList<ServiceCallback> callbacks = new RemoteCallbackList<ServiceCallback>();

  String logTag = "TravelService";
  /** The most recent request JSON; the tasks hand it to their workers as the request to resend. */
  String cachedMessage;
  /** The text the workers' onError reports. */
  String lastErrorMessage;
  SharedPreferences prefs;
  TravelService instance;
  /** Settings kept by the register worker; isConnected copies missing ones into prefs. */
  Map<String, String> parameterMap = new HashMap<String, String>();
  /** FOTA state: 0 idle, 1 firmware image downloading, 20 info file downloading. */
  int currentStatus;
  /** 0: versions are integers, 1: versions look like "Vx.y" (set by TravelServiceBinder.setStatusCode). */
  int serverIndex;
  /** The last "group" value of get_group_list. */
  String serverHost;
  /** The target type of the last set_nickname request. */
  int nicknameType;
  /** Set once a download's final status went out; TravelServiceBinder clears it when a download starts. */
  boolean dialogSent;
  /** Set by TravelServiceBinder before an info update; nothing reads it yet. */
  boolean remoteCallbackEnabled;
  /** The info-file download (cancelled by TravelServiceBinder.shutdownService). */
  AsyncTask downloadTask;
  /** The firmware-image download (cancelled by TravelServiceBinder.rebootService). */
  AsyncTask fotaDownloadTask;
  Handler messageHandler;
  String deviceSecret;

  private String cloudUrl;
  private SSLContext sslContext;
  private final PlatformTrustManager trustManager = new PlatformTrustManager();

  @Override
  public void onCreate()
  {
    super.onCreate();
    instance = this;
    prefs = getSharedPreferences("USER_PREF", MODE_PRIVATE);
    cloudUrl = getString(R.string.cloud_url);
    messageHandler = new MessageHandler(this);
  }

  @Override
  public IBinder onBind(Intent intent)
  {
    return new TravelServiceBinder(this);
  }

  /**
   * Boot_Receive forwards its broadcasts here, with startForegroundService from Android 8 on. Such
   * a start is answered with startForeground, and the foreground state is dropped again once the
   * intent is handled. The only event acted on is the FCM token refresh.
   */
  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    String action = intent != null ? intent.getAction() : null;
    boolean forwarded = action != null && !ACTION.equals(action);
    if (forwarded && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      startForeground(FOREGROUND_ID, foregroundNotification());
    }
    if (forwarded && "onTokenRefresh".equals(intent.getStringExtra("event"))) {
      updateFcmToken(intent.getStringExtra("message"));
    }
    if (forwarded && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      stopForeground(true);
    }
    return START_STICKY;
  }

  private Notification foregroundNotification()
  {
    NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    manager.createNotificationChannel(new NotificationChannel(logTag, logTag, NotificationManager.IMPORTANCE_LOW));
    return new Notification.Builder(this, logTag).setSmallIcon(android.R.drawable.stat_notify_sync).build();
  }

  // ---- login state ------------------------------------------------------------------------

  String getAccessKey() { return prefs.getString("USER_KEY", ""); }

  String getRefreshKey() { return prefs.getString("USER_REFRESHKEY", ""); }

  String getFcmId() { return prefs.getString("USER_FCMID", ""); }

  int getControlType() { return prefs.getInt("USER_CONTROLTYPE", 0); }

  int getZigbeeControlType() { return prefs.getInt("USER_CONTROLZIGBEETYPE", 0); }

  /** Stores the FCM token that login and register send as gcm_id. */
  void updateFcmToken(String token)
  {
    if (token != null) {
      prefs.edit().putString("USER_FCMID", token).apply();
    }
  }

  /** Logout: the session keys go, the user name, mail and FCM token stay. */
  void clearLogin(SharedPreferences settings)
  {
    settings.edit().remove("USER_KEY").remove("USER_REFRESHKEY").remove("USER_ID").apply();
  }

  /** The app posts no locations, so after a login there is nothing to restart. */
  void restartLocationUpdates()
  {
    if (DebugFlags.debugEnabled) {
      Log.d(logTag, "restartLocationUpdates: no location updates to restart");
    }
  }

  // ---- requests ---------------------------------------------------------------------------

  // The tasks call these four by the kind of request; all go to the same address.
  String requestRegisterLogin(String json) { return post(json); }

  String requestServerText(String json) { return post(json); }

  String requestAltServerText(String json) { return post(json); }

  String requestRouterList(String json) { return post(json); }

  /** The reply as JSON, or null when there is none or it does not parse. */
  JSONObject requestUniversalJson(String json) { return parse(post(json)); }

  JSONObject requestServerJson(String json) { return parse(post(json)); }

  private static JSONObject parse(String text)
  {
    try {
      return text != null ? new JSONObject(text) : null;
    } catch (JSONException e) {
      return null;
    }
  }

  /**
   * POSTs body to cloud_url and returns the reply text (also for an HTTP error status; null when
   * there is no body). A local failure returns {"LocalError":"<exception simple name>"}, which
   * EventWorker turns into its error codes, and leaves the exception in lastErrorMessage.
   */
  private String post(String body)
  {
    HttpsURLConnection connection = null;
    try {
      connection = open(cloudUrl);
      byte[] bytes = (body != null ? body : "").getBytes(StandardCharsets.UTF_8);
      connection.setRequestMethod("POST");
      connection.setDoOutput(true);
      connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
      connection.setFixedLengthStreamingMode(bytes.length);
      OutputStream out = connection.getOutputStream();
      out.write(bytes);
      out.close();
      InputStream in = connection.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream();
      return in != null ? readText(in) : null;
    } catch (IOException | GeneralSecurityException e) {
      lastErrorMessage = e.toString();
      if (DebugFlags.debugEnabled) {
        Log.d(logTag, "request failed: " + e);
      }
      return localError(e);
    } finally {
      if (connection != null) {
        connection.disconnect();
      }
    }
  }

  private static String localError(Exception e)
  {
    try {
      return new JSONObject().put("LocalError", e.getClass().getSimpleName()).toString();
    } catch (JSONException impossible) {
      return null;
    }
  }

  /** An HTTPS connection whose TLS checks go through PlatformTrustManager. */
  private HttpsURLConnection open(String address) throws IOException, GeneralSecurityException
  {
    URLConnection connection = new URL(address).openConnection();
    if (!(connection instanceof HttpsURLConnection)) {
      throw new IOException("not an https address: " + address);
    }
    HttpsURLConnection https = (HttpsURLConnection) connection;
    https.setSSLSocketFactory(sslContext().getSocketFactory());
    https.setHostnameVerifier(trustManager);
    https.setConnectTimeout(CONNECT_TIMEOUT_MS);
    https.setReadTimeout(READ_TIMEOUT_MS);
    return https;
  }

  private synchronized SSLContext sslContext() throws GeneralSecurityException
  {
    if (sslContext == null) {
      SSLContext context = SSLContext.getInstance("TLS");
      context.init(null, new TrustManager[] { trustManager }, null);
      sslContext = context;
    }
    return sslContext;
  }

  private static String readText(InputStream in) throws IOException
  {
    try {
      ByteArrayOutputStream buffer = new ByteArrayOutputStream();
      byte[] chunk = new byte[8192];
      for (int n; (n = in.read(chunk)) != -1; ) {
        buffer.write(chunk, 0, n);
      }
      return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
    } finally {
      in.close();
    }
  }

  // ---- firmware downloads -----------------------------------------------------------------

  /** The local name of a cloud object: its last path segment. */
  String getFileName(String objectName)
  {
    return objectName == null ? "" : objectName.substring(objectName.lastIndexOf('/') + 1);
  }

  /** The local name of a check_ota_multi file: the latest version, "_", the file name. */
  String getVersionFileName(String latestVer, String fileName)
  {
    return latestVer + "_" + fileName;
  }

  /** Posts a Check_OTA status (what 3) to the main thread, which broadcasts it. */
  void notifyStatusSafe(int status, String first, String second)
  {
    postStatus(MSG_CHECK_OTA, status, first, second);
  }

  private void postStatus(int what, int status, String first, String second)
  {
    messageHandler.obtainMessage(what, new Object[] { status, first, second }).sendToTarget();
  }

  /**
   * Check_OTA: downloads the firmware object to getFilesDir()/getFileName(object). Progress goes
   * out as status 1 with the percentage as data, the end as 5 (ready), 2 (MD5 differs) or 6
   * (failed), all on the Check_OTA channel.
   */
  void startFotaDownload(String deviceId, String firmwareVersion, String objectName, String md5, String releaseNote)
  {
    if (DebugFlags.debugEnabled) {
      Log.d(logTag, "startFotaDownload " + deviceId + " " + firmwareVersion + " " + objectName);
    }
    fotaDownloadTask = startDownload(fotaDownloadTask, objectName, getFileName(objectName), md5, 1, MSG_CHECK_OTA);
  }

  /** Check_OTA_Multi info file: to getVersionFileName(version, file), status 20, channel what 4. */
  void startInfoUpdate(int infoType, String deviceId, String firmwareVersion, String objectName, String md5, String model, String hardwareVersion)
  {
    if (DebugFlags.debugEnabled) {
      Log.d(logTag, "startInfoUpdate " + infoType + " " + deviceId + " " + model + " " + hardwareVersion + " " + objectName);
    }
    downloadTask = startDownload(downloadTask, objectName, getVersionFileName(firmwareVersion, getFileName(objectName)), md5, 20, MSG_CHECK_OTA_MULTI);
  }

  /** Check_OTA_Multi image: as startInfoUpdate, but status 1 and the FOTA task. */
  void startImageDownload(String deviceId, String firmwareVersion, String objectName, String md5, String model, String hardwareVersion)
  {
    if (DebugFlags.debugEnabled) {
      Log.d(logTag, "startImageDownload " + deviceId + " " + model + " " + hardwareVersion + " " + objectName);
    }
    fotaDownloadTask = startDownload(fotaDownloadTask, objectName, getVersionFileName(firmwareVersion, getFileName(objectName)), md5, 1, MSG_CHECK_OTA_MULTI);
  }

  /**
   * Cancels previous (a download of the same kind) and starts a new one beside the request tasks.
   * Without an object name nothing starts and status 6 goes out at once.
   */
  private AsyncTask startDownload(AsyncTask previous, String objectName, String fileName, String md5, int runningStatus, int channel)
  {
    if (objectName == null || objectName.isEmpty()) {
      lastErrorMessage = "No firmware object to download";
      postStatus(channel, 6, lastErrorMessage, null);
      return previous;
    }
    if (previous != null) {
      previous.cancel(true);
    }
    String address = (cloudUrl.endsWith("/") ? cloudUrl : cloudUrl + "/") + (objectName.startsWith("/") ? objectName.substring(1) : objectName);
    DownloadTask task = new DownloadTask(this, address, new File(getFilesDir(), fileName), md5, runningStatus, channel);
    currentStatus = runningStatus;
    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    return task;
  }

  /** Runs on the main thread when a download ends; a cancelled one (status null) reports nothing. */
  private void finishDownload(DownloadTask task, Integer status)
  {
    if (task == downloadTask || task == fotaDownloadTask) {
      currentStatus = 0;
    }
    if (status != null && !dialogSent) {
      dialogSent = true;
      postStatus(task.channel, status, status == 6 ? lastErrorMessage : "no Error", null);
    }
  }

  /** Fetches one object into a temporary file and renames it to the target once it is complete. */
  static final class DownloadTask extends AsyncTask<Void, Integer, Integer>
  {
    final TravelService service;
    final String address;
    final File target;
    final String md5;
    final int runningStatus;
    final int channel;

    DownloadTask(TravelService service, String address, File target, String md5, int runningStatus, int channel)
    {
      this.service = service;
      this.address = address;
      this.target = target;
      this.md5 = md5;
      this.runningStatus = runningStatus;
      this.channel = channel;
    }

    @Override
    protected Integer doInBackground(Void... unused)
    {
      File partial = null;
      HttpsURLConnection connection = null;
      try {
        partial = File.createTempFile(target.getName() + ".tmp", ".part", target.getParentFile());
        connection = service.open(address);
        if (connection.getResponseCode() != HttpsURLConnection.HTTP_OK) {
          throw new IOException("HTTP " + connection.getResponseCode() + " for " + address);
        }
        long total = connection.getContentLength();
        MessageDigest digest = MessageDigest.getInstance("MD5");
        InputStream in = connection.getInputStream();
        OutputStream out = new FileOutputStream(partial);
        try {
          byte[] chunk = new byte[8192];
          long done = 0;
          int percent = -1;
          for (int n; (n = in.read(chunk)) != -1; ) {
            if (isCancelled()) {
              return null;
            }
            out.write(chunk, 0, n);
            digest.update(chunk, 0, n);
            done += n;
            if (total > 0 && (int) (done * 100 / total) != percent) {
              percent = (int) (done * 100 / total);
              publishProgress(percent);
            }
          }
        } finally {
          out.close();
          in.close();
        }
        if (md5 != null && !md5.isEmpty() && !md5.equalsIgnoreCase(EncryptUtil.toHex(digest.digest()))) {
          return 2;
        }
        if (target.exists() && !target.delete() || !partial.renameTo(target)) {
          throw new IOException("cannot store " + target);
        }
        return 5;
      } catch (IOException | GeneralSecurityException e) {
        service.lastErrorMessage = e.toString();
        return 6;
      } finally {
        if (partial != null) {
          partial.delete();
        }
        if (connection != null) {
          connection.disconnect();
        }
      }
    }

    @Override
    protected void onProgressUpdate(Integer... percent)
    {
      service.postStatus(channel, runningStatus, null, String.valueOf(percent[0]));
    }

    @Override
    protected void onPostExecute(Integer status)
    {
      service.finishDownload(this, status);
    }

    @Override
    protected void onCancelled(Integer status)
    {
      service.finishDownload(this, null);
    }
  }

  /** Broadcasts the statuses posted with what 3 / what 4 on the main thread. */
  static final class MessageHandler extends Handler
  {
    final TravelService service;

    MessageHandler(TravelService service)
    {
      super(Looper.getMainLooper());
      this.service = service;
    }

    @Override
    public void handleMessage(Message message)
    {
      Object[] values = (Object[]) message.obj;
      int status = (Integer) values[0];
      int count = callbacks.beginBroadcast();
      for (int i = 0; i < count; i++) {
        try {
          if (message.what == MSG_CHECK_OTA) {
            callbacks.getBroadcastItem(i).onCheckOta(status, (String) values[1], (String) values[2]);
          } else if (message.what == MSG_CHECK_OTA_MULTI) {
            callbacks.getBroadcastItem(i).onCheckOtaMulti(status, (String) values[1], (String) values[2]);
          }
        } catch (RemoteException e) {
          if (DebugFlags.debugEnabled) {
            Log.d(service.logTag, "callback failed: " + e);
          }
        }
      }
      callbacks.finishBroadcast();
    }
  }

  // ---- Zigbee command payloads ------------------------------------------------------------
  //
  // The payload of control_iot, add_iot and off_iot is one compact JSON object:
  //   "cmd"       the command: onoff, level, color_temp, hue_sat, read_attr, remove, simple_desc,
  //               bind_report, permit_join
  //   "eui64", "endpoint"   the device (from DeviceEndpoint; remove and simple_desc name the node)
  //   "value"     onoff 1/0, level 0-254, color_temp mireds, permit_join seconds (0 closes)
  //   "hue", "sat"          hue_sat
  //   "cluster", "attr"     read_attr and bind_report, as hex strings such as "0x0006"
  //   bind_report also: "src", "dst" (bind source/target), "type" (data type, hex), "change",
  //   "min", "max" (reportable change, intervals in s), "dst_addr", "dst_ep", "group", "mode".
  // Keys whose value is null are left out. Example: {"cmd":"onoff","eui64":"000D6F0001","endpoint":1,"value":1}

  static String zigbeeLightOn(DeviceEndpoint device) { return command("onoff", device, "value", 1); }

  static String zigbeeLightOff(DeviceEndpoint device) { return command("onoff", device, "value", 0); }

  static String zigbeeLightBrightness(DeviceEndpoint device, int level) { return command("level", device, "value", level); }

  static String zigbeeLightColorTemp(DeviceEndpoint device, int mireds) { return command("color_temp", device, "value", mireds); }

  static String zigbeeLightHueSat(DeviceEndpoint device, int hue, int saturation)
  {
    return command("hue_sat", device, "hue", hue, "sat", saturation);
  }

  static String zigbeeRequestAttribute(DeviceEndpoint device, String cluster, String attribute)
  {
    return command("read_attr", device, "cluster", cluster, "attr", attribute);
  }

  static String zigbeeRemoveDevice(String node) { return command("remove", null, "eui64", node); }

  /** The simple-descriptor request for one endpoint of node. */
  static String zigbeeSimpleCommand(String node, int endpoint)
  {
    return command("simple_desc", null, "eui64", node, "endpoint", endpoint);
  }

  static String genericConfigureBind(DeviceEndpoint device, String source, String target, String cluster, String attribute, String dataType,
      int reportableChange, int minInterval, int maxInterval, String destinationAddress, String destinationEndpoint, String groupAddress, String bindMode)
  {
    return command("bind_report", device, "src", source, "dst", target, "cluster", cluster, "attr", attribute, "type", dataType,
        "change", reportableChange, "min", minInterval, "max", maxInterval, "dst_addr", destinationAddress, "dst_ep", destinationEndpoint,
        "group", groupAddress, "mode", bindMode);
  }

  /** Opens joining for the given time (TravelServiceBinder passes 120). */
  static String zigbeePermitJoinMs(int duration) { return command("permit_join", null, "value", duration); }

  static String zigbeePermitJoinOff() { return command("permit_join", null, "value", 0); }

  private static String command(String name, DeviceEndpoint device, Object... keysAndValues)
  {
    JSONObject payload = new JSONObject();
    try {
      payload.put("cmd", name);
      if (device != null) {
        payload.put("eui64", device.eui64);
        payload.put("endpoint", device.endpoint);
      }
      for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
        payload.put((String) keysAndValues[i], keysAndValues[i + 1]);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return payload.toString();
  }
}
