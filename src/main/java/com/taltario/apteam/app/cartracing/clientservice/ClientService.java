/*
 * Declares the operations a service client can invoke, each a method that may throw
 * RemoteException, and a nested abstract Binder stub that a service subclasses to implement them.
 * The stub's constructor registers the object under the interface's fully qualified name, and
 * asInterface looks that name up again on a binder it is given. The stub implements none of the
 * interface's operations itself: it adds two tables of forwarding methods that turn the names the
 * workers call into calls on interface methods. Seven three-argument names all go to
 * bindKeyWithMode, and the operation names each go to one (json, retry) method. Neither the
 * interface nor the stub keeps any state.
 */
package com.taltario.apteam.app.cartracing.clientservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The binder interface of TravelService, in the shape AIDL gives it. The app binds it in its own
 * process, so asInterface hands back the local object. TravelServiceBinder implements it.
 */
public interface ClientService extends IInterface
{
  /**
   * As with every method here, a caller must catch or declare RemoteException even when it holds
   * the local object, because the exception is checked and declared on each signature.
   */
  String getSessionToken() throws RemoteException;
  String getServiceVersion() throws RemoteException;
  String getDeviceId() throws RemoteException;
  String getDeviceName() throws RemoteException;
  String getServiceStatus() throws RemoteException;
  void resetService() throws RemoteException;
  /**
   * Methods taking (String json, int retry) are the targets of the operation-name forwarders in
   * ServiceStub; queueOption, for one, is what logout(data, code) reaches, so renaming one or
   * changing its parameter types breaks its forwarder at compile time.
   */
  void queueOption(String json, int retry) throws RemoteException;
  void shutdownService() throws RemoteException;
  void rebootService() throws RemoteException;
  void stopServiceTasks() throws RemoteException;
  void syncNow() throws RemoteException;
  void clearQueue() throws RemoteException;
  boolean isConnected() throws RemoteException;
  void startService() throws RemoteException;
  void enableTag(String groupId) throws RemoteException;
  void pauseTag(String token) throws RemoteException;
  void renameTag(String deviceId) throws RemoteException;
  void showTag(String deviceId) throws RemoteException;
  void hideTag(String deviceId) throws RemoteException;
  void showOption(String json, int retry) throws RemoteException;
  void flushTag(String deviceId) throws RemoteException;
  void cancelTag(String deviceId) throws RemoteException;
  void lockTag(String deviceId) throws RemoteException;
  void resendGetIpv6Status(String json, int retry) throws RemoteException;
  void muteTag(String deviceId) throws RemoteException;
  void resendGetParentalControlList(String json, int retry) throws RemoteException;
  void unlockTag(String deviceId) throws RemoteException;
  void unmuteTag(String deviceId) throws RemoteException;
  void holdTag(String deviceId) throws RemoteException;
  void resumeTag(String deviceId) throws RemoteException;
  void finishTag(String deviceId) throws RemoteException;
  void unholdTag(String deviceId) throws RemoteException;
  void flushOption(String json, int retry) throws RemoteException;
  void removeTag(String deviceId) throws RemoteException;
  /**
   * logTripDetail and logMeasurement take the same types in the same positions for their first
   * nine parameters, eight Strings and then the int connectionType; logTripDetail adds two
   * Strings, dns and ipv6Dns, after it.
   */
  void logTripDetail(String deviceId, String wanAddress, String lanAddress, String gateway, String dns1, String dns2, String userName, String password, int connectionType, String dns, String ipv6Dns) throws RemoteException;
  void resendGetNewIot(String json, int retry) throws RemoteException;
  void enableOption(String json, int retry) throws RemoteException;
  void bindKey(String groupId, String groupName) throws RemoteException;
  void resendSetGroupName(String json, int retry) throws RemoteException;
  void setNickname(String deviceId, String targetId, String nickname, int targetType) throws RemoteException;
  void cancelOption(String json, int retry) throws RemoteException;
  void unmuteOption(String json, int retry) throws RemoteException;
  void removeEntry(String deviceId, String extenderMac, String extenderName) throws RemoteException;
  void archiveTag(String secret) throws RemoteException;
  void logMeasurement(String deviceId, String ipAddress, String netmask, String gateway, String dns1, String dns2, String userName, String password, int connectionType) throws RemoteException;
  void pinTag(String deviceId) throws RemoteException;
  void archiveOption(String json, int retry) throws RemoteException;
  void retryTag(String email) throws RemoteException;
  void pauseOption(String json, int retry) throws RemoteException;
  /**
   * Six Strings are followed by four ints, deviceType, port, flags and bindMode; Java checks only
   * types, so swapping two of these ints, or two of the Strings, at a call site still compiles.
   */
  void startGeoSession(String groupId, String deviceMac, String deviceName, String bindCode, String deviceModel, String deviceVersion, int deviceType, int port, int flags, int bindMode) throws RemoteException;
  void startSession(String account, String code, String newPassword, String email, String locale) throws RemoteException;
  /**
   * bindKeyWithMode is the one sink of the seven three-argument forwarders in ServiceStub, which
   * pass refreshKey, data and code straight into deviceId, requestTag and requestType; the
   * (String, String, int) order must stay for them to compile.
   */
  void bindKeyWithMode(String deviceId, String requestTag, int requestType) throws RemoteException;
  void replaceKey(String deviceId, String ddnsJson) throws RemoteException;
  void resendSetupDdns(String json, int retry) throws RemoteException;
  void setSessionState(String json, int retry) throws RemoteException;
  void disableTag(String deviceId) throws RemoteException;
  void clearTag(String deviceId) throws RemoteException;
  void disableOption(String json, int retry) throws RemoteException;
  void pinOption(String json, int retry) throws RemoteException;
  void getRetrieveVerifyCode(String account, int codeType) throws RemoteException;
  /**
   * The workers in this package reach listeners through TravelService.callbacks, pairing
   * beginBroadcast with finishBroadcast, rather than through this interface.
   */
  void registerCallback(ServiceCallback callback) throws RemoteException;
  void unregisterCallback(ServiceCallback callback) throws RemoteException;
  void addEntry(String userName, String password, String clientInfo) throws RemoteException;
  String getLastError() throws RemoteException;
  void setDisplayMode(String account, int codeType) throws RemoteException;
  /**
   * This one-argument addIot is the interface method. ServiceStub adds an addIot(String, int)
   * overload that forwards to resendAddIot, and Java picks between them by argument count, so a
   * one-argument call never takes that path.
   */
  void addIot(String deviceId) throws RemoteException;
  void resendAddIot(String json, int retry) throws RemoteException;
  /**
   * The eight-argument register is the interface method; the two-argument register in ServiceStub
   * is a separate overload that forwards to applyOption.
   */
  void register(String userName, String password, String displayName, String email, String language, String timezone, int thirdParty, String thirdPartyToken) throws RemoteException;
  void reportStatus(int downloadType, String deviceId, String firmwareVersion, String downloadUrl, String checksum, String releaseNote) throws RemoteException;
  void uploadRecord(String deviceId, String nodeId, int endpoint, String bindSource, String bindTarget, int controlType, String cluster, String attribute, String dataType, int reportableChange, int minInterval, int maxInterval, String destinationAddress, String destinationEndpoint, String groupAddress, String bindMode) throws RemoteException;
  void resendControlIot(String json, int retry) throws RemoteException;
  void unbindKey(String deviceId, String rulesJson) throws RemoteException;
  void setRetryCount(String json, int retry) throws RemoteException;
  void setGeofenceId(String json, int retry) throws RemoteException;
  void holdOption(String json, int retry) throws RemoteException;
  /**
   * uploadTripSegment has the parameters of uploadTrip with one more, ruleId, inserted fourth, so
   * code that adapts a call from one to the other must shift every later argument by one.
   */
  void uploadTripSegment(String deviceId, String ruleName, String owner, String ruleId, int enabled, String mode, String[] macs, String[] startTimes, String[] endTimes, int[] days, String[] blockedSites, String[] keywords) throws RemoteException;
  void scheduleTask(String deviceId, int mainFlag, String ssid, String key, int encryption, int settingType) throws RemoteException;
  void updateOption(String json, int retry) throws RemoteException;
  void finishOption(String json, int retry) throws RemoteException;
  void removeRecord(String deviceId, String firmwareVersion, String downloadUrl, String checksum, String releaseNote) throws RemoteException;
  void unlockOption(String json, int retry) throws RemoteException;
  void clearOption(String json, int retry) throws RemoteException;
  void setTrackingMode(String json, int retry) throws RemoteException;
  void setRouteId(String json, int retry) throws RemoteException;
  void setAlertThreshold(String json, int retry) throws RemoteException;
  void uploadTrip(String deviceId, String ruleName, String owner, int enabled, String mode, String[] macs, String[] startTimes, String[] endTimes, int[] days, String[] blockedSites, String[] keywords) throws RemoteException;
  void lockOption(String json, int retry) throws RemoteException;
  void applyOption(String json, int retry) throws RemoteException;
  void applyOptionValue(String deviceId, int time, String mac) throws RemoteException;
  void setBatchSize(String json, int retry) throws RemoteException;
  void configureWindow(String deviceId, String nodeId, int endpoint, int controlType, int brightness, int colorTemperature, int hue, int saturation) throws RemoteException;
  void setCalibrationOffset(String json, int retry) throws RemoteException;
  void stopRecording(String deviceId, String model, String hardwareVersion, String firmwareVersion, String downloadUrl, String releaseNote, String checksum) throws RemoteException;
  void reportDetailedStatus(int infoType, String deviceId, String model, String hardwareVersion, String firmwareVersion, String downloadUrl, String releaseNote, String checksum) throws RemoteException;
  void unpinOption(String json, int retry) throws RemoteException;
  void unpinTag(String deviceId) throws RemoteException;
  void sortTag(String deviceId) throws RemoteException;
  void sortOption(String json, int retry) throws RemoteException;
  void replaceEntry(String deviceId, String routerMac, String routerName) throws RemoteException;
  void renameOption(String json, int retry) throws RemoteException;
  void setUploadFlag(String json, int retry) throws RemoteException;
  void setLogLevel(String json, int retry) throws RemoteException;
  void setPowerProfile(String json, int retry) throws RemoteException;
  void setSpeedLimit(String json, int retry) throws RemoteException;
  /**
   * setStatusCode takes only an int, unlike the (json, retry) methods around it, and no forwarder
   * in ServiceStub calls it.
   */
  void setStatusCode(int serverIndex) throws RemoteException;
  void setFilterMode(String json, int retry) throws RemoteException;
  void startSessionWithOwner(String deviceId, String nodeId, String currentName, String endpoint, String nickname, String iconType) throws RemoteException;
  void setSensorGain(String json, int retry) throws RemoteException;
  void setStorageQuota(String json, int retry) throws RemoteException;
  void setTimeoutMs(String json, int retry) throws RemoteException;
  void setChannelId(String json, int retry) throws RemoteException;
  void setSyncInterval(String json, int retry) throws RemoteException;

  /**
   * Being abstract, ServiceStub leaves every ClientService operation to a concrete subclass and
   * implements only asBinder; the forwarders below add names but do their work only through those
   * subclass implementations.
   */
  abstract class ServiceStub extends Binder implements ClientService
  {
    /**
     * Returns null in three cases: a null binder, a binder with nothing registered locally under
     * the descriptor, such as a proxy to another process, and a local object that is not a
     * ClientService. Callers must check the result before use.
     */
    public static ClientService asInterface(IBinder binder)
    {
      if (binder == null) {
        return null;
      }
      // The descriptor is the fully qualified interface name, the same string the constructor
      // passes to attachInterface, so the two lookups must keep using one name.
      IInterface local = binder.queryLocalInterface(ClientService.class.getName());
      return local instanceof ClientService ? (ClientService) local : null;
    }

    public ServiceStub()
    {
      // Without this registration queryLocalInterface would find nothing, and asInterface would
      // return null even for a stub in this process.
      attachInterface(this, ClientService.class.getName());
    }

    @Override
    public IBinder asBinder()
    {
      // The stub is itself the Binder, so no separate object is created or returned.
      return this;
    }

    // The workers start the token refresh under these names: bindKeyWithMode does it.
    public void sendRequest(String refreshKey, String data, int code) throws RemoteException { bindKeyWithMode(refreshKey, data, code); }
    public void resendRequest(String refreshKey, String data, int code) throws RemoteException { bindKeyWithMode(refreshKey, data, code); }
    public void resend(String refreshKey, String data, int code) throws RemoteException { bindKeyWithMode(refreshKey, data, code); }
    public void resendData(String refreshKey, String data, int code) throws RemoteException { bindKeyWithMode(refreshKey, data, code); }
    /**
     * ControlIotEvent.onResend calls this with service.getRefreshKey(), the data and the type it
     * was given; a resend with data d and type 5 becomes bindKeyWithMode(key, d, 5).
     */
    public void RegisterWithNotifier(String refreshKey, String data, int code) throws RemoteException { bindKeyWithMode(refreshKey, data, code); }
    public void setDataToEventWorkerFactory(String refreshKey, String data, int code) throws RemoteException { bindKeyWithMode(refreshKey, data, code); }
    public void startRequest(String refreshKey, String data, int code) throws RemoteException { bindKeyWithMode(refreshKey, data, code); }

    // The token refresh resends a request by its operation name: each goes to the resend method
    // of that operation.
    public void register(String data, int code) throws RemoteException { applyOption(data, code); }
    public void login(String data, int code) throws RemoteException { clearOption(data, code); }
    public void bindDevice(String data, int code) throws RemoteException { pauseOption(data, code); }
    public void getBindStatus(String data, int code) throws RemoteException { enableOption(data, code); }
    public void getConfigStatus(String data, int code) throws RemoteException { disableOption(data, code); }
    public void logout(String data, int code) throws RemoteException { queueOption(data, code); }
    public void getGroupRouterListFirst(String data, int code) throws RemoteException { flushOption(data, code); }
    public void getNewIot(String data, int code) throws RemoteException { resendGetNewIot(data, code); }
    /**
     * This addIot overloads the interface's one-argument addIot; only the two-argument form
     * reaches resendAddIot.
     */
    public void addIot(String data, int code) throws RemoteException { resendAddIot(data, code); }
    public void addRouter(String data, int code) throws RemoteException { lockOption(data, code); }
    public void addRe(String data, int code) throws RemoteException { unlockOption(data, code); }
    public void offIot(String data, int code) throws RemoteException { holdOption(data, code); }
    public void controlIot(String data, int code) throws RemoteException { resendControlIot(data, code); }
    public void resendSetupRouter(String data, int code) throws RemoteException { pinOption(data, code); }
    public void setupRouterIpv4(String data, int code) throws RemoteException { unpinOption(data, code); }
    public void setupRouterIpv6(String data, int code) throws RemoteException { renameOption(data, code); }
    public void getRouterNetworkStatus(String data, int code) throws RemoteException { sortOption(data, code); }
    /**
     * Here and below, a target with a matching resend name, such as resendGetIpv6Status, is still
     * reached only through the forwarder named on this line.
     */
    public void resendRouterNetworkIpv6Status(String data, int code) throws RemoteException { resendGetIpv6Status(data, code); }
    public void setNickName(String data, int code) throws RemoteException { showOption(data, code); }
    public void getRouterConnectList(String data, int code) throws RemoteException { cancelOption(data, code); }
    public void getParentalControlList(String data, int code) throws RemoteException { resendGetParentalControlList(data, code); }
    public void setupParentalControl(String data, int code) throws RemoteException { finishOption(data, code); }
    public void updateParentalControl(String data, int code) throws RemoteException { archiveOption(data, code); }
    public void setupPriorityDevice(String data, int code) throws RemoteException { updateOption(data, code); }
    public void getPriorityDevice(String data, int code) throws RemoteException { unmuteOption(data, code); }
    public void resendBindRouter(String data, int code) throws RemoteException { setRouteId(data, code); }
    public void retrievePassword(String data, int code) throws RemoteException { setTrackingMode(data, code); }
    public void getGroupList(String data, int code) throws RemoteException { setLogLevel(data, code); }
    public void onlineTest(String data, int code) throws RemoteException { setUploadFlag(data, code); }
    /**
     * resendCheckOta and resendCheckOtaMulti go to different targets, setSessionState and
     * setSpeedLimit, so changing one OTA resend path leaves the other as it was.
     */
    public void resendCheckOta(String data, int code) throws RemoteException { setSessionState(data, code); }
    public void setupPortForwarding(String data, int code) throws RemoteException { setSensorGain(data, code); }
    public void getPortForwarding(String data, int code) throws RemoteException { setGeofenceId(data, code); }
    public void getCaLocation(String data, int code) throws RemoteException { setAlertThreshold(data, code); }
    public void setupDdns(String data, int code) throws RemoteException { resendSetupDdns(data, code); }
    public void getDdns(String data, int code) throws RemoteException { setBatchSize(data, code); }
    public void getIotList(String data, int code) throws RemoteException { setSyncInterval(data, code); }
    public void getIotListFirst(String data, int code) throws RemoteException { setFilterMode(data, code); }
    public void setIotNickname(String data, int code) throws RemoteException { setChannelId(data, code); }
    public void sendVerifyMail(String data, int code) throws RemoteException { setCalibrationOffset(data, code); }
    public void getVerifyCode(String data, int code) throws RemoteException { setPowerProfile(data, code); }
    public void resendRetrieveVerifyCode(String data, int code) throws RemoteException { setStorageQuota(data, code); }
    public void controlZigbeeIot(String data, int code) throws RemoteException { setRetryCount(data, code); }
    public void getRouterNetworkAndMac(String data, int code) throws RemoteException { setTimeoutMs(data, code); }
    /**
     * resendCheckOtaMulti(d, 7) calls setSpeedLimit(d, 7); whatever the subclass does in
     * setSpeedLimit is what this resend does.
     */
    public void resendCheckOtaMulti(String data, int code) throws RemoteException { setSpeedLimit(data, code); }
    /**
     * Adding an operation here needs a (json, retry) method on the interface and a forwarder in
     * this table, and every concrete subclass then has to implement the new method.
     */
    public void setGroupName(String data, int code) throws RemoteException { resendSetGroupName(data, code); }
  }
}
