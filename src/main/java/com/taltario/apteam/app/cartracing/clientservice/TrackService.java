/*
 * Declares the binder contract that TrackerService exposes: a long list of request methods,
 * callback registration, and a few status getters and control calls. Stub is the base class a
 * binder implementation extends. Its constructor attaches the object under the interface's class
 * name, and asInterface looks that same name up to hand the object back. A caller therefore gets a
 * usable TrackService from asInterface only when the IBinder it holds is such a Stub living in its
 * own process.
 */
package com.taltario.apteam.app.cartracing.clientservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The binder interface of TrackerService, in the shape AIDL gives it. Its method names do not tell
 * what they do: each forwards to one TravelService request (see TrackerService.TrackerBinder).
 */
public interface TrackService extends IInterface
{
  /**
   * Each method declares RemoteException, as binder methods do, so code holding a TrackService has
   * to catch it even when the call never leaves the process.
   */
  void setRouteArgs(String key, String text1, String text2, String text3, String text4, String text5, int number, String text6) throws RemoteException;
  void setUploadFlag(String key, int value) throws RemoteException;
  void setName(String key, String value, String note) throws RemoteException;
  void setVisibility(String key, int value) throws RemoteException;
  void setSchedule(String sid, String timestamp, String provider, String latitude, String lon, String profileid, int rttt, int rtt, int tripClientId, int travelLocalID) throws RemoteException;
  void setPort(String key, int value) throws RemoteException;
  void setIcon(String key) throws RemoteException;
  void setRetention(String key, int value) throws RemoteException;
  void setLabelText(String key) throws RemoteException;
  void setQuota(String key, int value) throws RemoteException;
  void setAlias(String key) throws RemoteException;
  void setScale(String key, int value) throws RemoteException;
  void setCategory(String key) throws RemoteException;
  void setTempLimit(String key, int value) throws RemoteException;
  void setTitle(String key) throws RemoteException;
  void setTirePressureLimit(String key, int value) throws RemoteException;
  void setMessage(String key) throws RemoteException;
  void setOilLimit(String key, int value) throws RemoteException;
  void setNote(String key) throws RemoteException;
  void setWiperLimit(String key, int value) throws RemoteException;
  void setLightLimit(String key, int value) throws RemoteException;
  void setAlarmLimit(String key, int value) throws RemoteException;
  void setSeatbeltLimit(String key, int value) throws RemoteException;
  void setDoorLimit(String key, int value) throws RemoteException;
  void setHostName(String key) throws RemoteException;
  void setEngineLimit(String key, int value) throws RemoteException;
  void setLabel(String key) throws RemoteException;
  void setGeofenceLimit(String key, int value) throws RemoteException;
  void setToken(String key, String value, String note) throws RemoteException;
  void setSpeedLimit(String key, int value) throws RemoteException;
  void setKey(String key) throws RemoteException;
  void setDepth(String key, int value) throws RemoteException;
  void setFormat(String key) throws RemoteException;
  void setWidth(String key, int value) throws RemoteException;
  void setScope(String key) throws RemoteException;
  void setHeight(String key, int value) throws RemoteException;
  void setAccountBind(String key, String value) throws RemoteException;
  void setRadius(String key, int value) throws RemoteException;
  void setRegion(String key) throws RemoteException;
  void setDelay(String key, int value) throws RemoteException;
  void setMapRoute(String key, String text1, int number1, String text2, String text3, int number2, String text4, String text5, String text6, int number3, int number4, int number5, String text7, String text8, String text9, String text10) throws RemoteException;
  void setAngle(String key, int value) throws RemoteException;
  void startRoute(String type, int x, String id, String title, int status, int count) throws RemoteException;
  void setRate(String key, int value) throws RemoteException;
  void setFilter(String key, String address1, String address2, String city, String state, String country, String x, String y, int postalCode) throws RemoteException;
  void setWeight(String key, int value) throws RemoteException;
  void setExtendedFilter(String key, String address1, String address2, String city, String state, String country, String x, String y, int postalCode, String mastgs1, String mastgs2) throws RemoteException;
  void setGap(String key, int value) throws RemoteException;
  void setHint(String key) throws RemoteException;
  void setSampleRate(String key, int value) throws RemoteException;
  void setColor(String key) throws RemoteException;
  void setGain(String key, int value) throws RemoteException;
  void registerCallback(String key, ServiceCallback callback) throws RemoteException;
  void unregisterCallback(String key) throws RemoteException;
  String getVersion() throws RemoteException;
  String getSessionId() throws RemoteException;
  String getDeviceName() throws RemoteException;
  void flush() throws RemoteException;
  void setRpmLimit(String key, int value) throws RemoteException;
  boolean isServiceConnected() throws RemoteException;
  void startService() throws RemoteException;
  void removeItem(String key) throws RemoteException;
  boolean isConnected() throws RemoteException;
  void setAccount(String key, String value, String note, int flag) throws RemoteException;
  void setPriorityLevel(String key, int value) throws RemoteException;
  void setServerUrl(String key, String value) throws RemoteException;
  void setEvent(String key, int value) throws RemoteException;
  String getStatus() throws RemoteException;
  void setOptions(String id, String Hosting, boolean rfidEnabled,int temperatureInterval, int capture_interval, int capture_count,String scheduleID) throws RemoteException;
  void pauseTracking() throws RemoteException;
  void setMarker(String key) throws RemoteException;
  void setFuelLimit(String key, int value) throws RemoteException;
  void setRouteInfo(String key, String text1, String text2, int number, String text3, String[] list1, String[] list2, String[] list3, int[] numbers, String[] list4, String[] list5) throws RemoteException;
  void setBrakeLimit(String key, int value) throws RemoteException;
  void setPath4(String key, String text1, String text2, String text3, int number, String text4, String[] list1, String[] list2, String[] list3, int[] numbers, String[] list4, String[] list5) throws RemoteException;
  void setCoolantLimit(String key, int value) throws RemoteException;
  void getSessionIdArgs(String key, int tripType,String GatewayPublicId) throws RemoteException;
  void setBatteryLimit(String key, int value) throws RemoteException;
  void setSecret(String key) throws RemoteException;
  void setAccelLimit(String key, int value) throws RemoteException;
  void setPlate(String key, String value, String note) throws RemoteException;
  void setTimeoutLimit(String key, int value) throws RemoteException;
  void setContact(String username, String name, String email, String phone, String phone2) throws RemoteException;
  void setOdometerLimit(String key, int value) throws RemoteException;
  void stopTracking(String key) throws RemoteException;
  void setTimezone(String key, int value) throws RemoteException;
  void reset() throws RemoteException;
  void setTimeout(String key, int value) throws RemoteException;
  void onlineTest(String sn) throws RemoteException;
  void setDeviceLimit(String key, int value) throws RemoteException;
  void setAddress(String address1, String address2, String city, String state, String country) throws RemoteException;
  void setRouteData3(int type, String o2, String o3,String os, String os1,String os2) throws RemoteException;
  void release() throws RemoteException;
  String getLastError() throws RemoteException;
  void setProfile(String id, String Hosting, String plate, String make,String model, String color,String site_id) throws RemoteException;
  void setPhase(int type, String text1, String text2, String text3, String text4, String text5, String text6, String text7) throws RemoteException;
  void clearCache() throws RemoteException;
  void startTracking() throws RemoteException;
  void stopTasks() throws RemoteException;
  void setLocale(String oldTag, String newTag) throws RemoteException;
  void setHeartbeatInterval(String key, int value) throws RemoteException;
  void setTag(String key) throws RemoteException;
  void setUploadInterval(String key, int value) throws RemoteException;
  void setTarget(String key) throws RemoteException;
  void setRetryCount(String key, int value) throws RemoteException;
  void setSource(String key) throws RemoteException;
  void setMaxItems(String key, int value) throws RemoteException;
  void setVehicleInfo(String id, String Hosting, String plate, String make,String model, String color) throws RemoteException;
  void setQuotaInterval(String key, int value) throws RemoteException;
  void setWindow(String id,String plateNumber, int blindspot_Sensitivity, int frontCollisionAlert_Offset, int midHeight, int low_SpeedThreshold, int height_Err_Tolerance, int whiteLinesAlert_Offset) throws RemoteException;
  void setHeightTolerance(String key, int value) throws RemoteException;
  void setMode(int gpsMode) throws RemoteException;
  void markItem(String key) throws RemoteException;
  void setDeviceId(String key, String value,int flag) throws RemoteException;
  void sendVerifyCode(String account, int codeType) throws RemoteException;

  /**
   * Subclasses supply every TrackService method. Because the class is both the Binder and the
   * interface, one object is what a service returns from onBind and what asInterface gives back.
   */
  abstract class Stub extends Binder implements TrackService
  {
    /**
     * Returns null for a null binder and for any binder whose local interface is not a
     * TrackService. That includes a binder proxy from another process, for which
     * queryLocalInterface yields null; no proxy object is built here.
     */
    public static TrackService asInterface(IBinder binder)
    {
      if (binder == null) {
        return null;
      }
      // The descriptor looked up here must equal the one attachInterface used in the constructor.
      // Both come from TrackService.class.getName(), so renaming or moving the interface changes
      // both sides together.
      IInterface local = binder.queryLocalInterface(TrackService.class.getName());
      return local instanceof TrackService ? (TrackService) local : null;
    }

    public Stub()
    {
      // Registers this object under the descriptor so that queryLocalInterface returns it. Without
      // this step asInterface would return null even for a binder in the same process.
      attachInterface(this, TrackService.class.getName());
    }

    @Override
    public IBinder asBinder()
    {
      // The stub is its own binder, so handing it to a client hands over this very object rather
      // than a wrapper.
      return this;
    }
  }
}
