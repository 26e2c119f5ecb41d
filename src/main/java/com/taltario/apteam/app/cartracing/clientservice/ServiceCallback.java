/*
 * Declares the callback contract that the service's background tasks use to broadcast results,
 * push events and resend notices to registered listeners, with a local Binder base class. Stub
 * registers itself under the interface's class name when constructed. asInterface looks up that
 * same descriptor, so it returns a callback only when the binder's local interface is a
 * ServiceCallback, and null otherwise, including for a null binder.
 */
package com.taltario.apteam.app.cartracing.clientservice;

import android.location.Location;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The callback interface of TravelService and TrackerService, in the shape AIDL gives it: one
 * method per operation, named after it (onLogin, onGetGroupList, ...), plus the push events and
 * onResendRequired, the notice that a resent request still met an expired key.
 */
public interface ServiceCallback extends IInterface
{
  void onRegister(int result, String session, String host) throws RemoteException;
  void onRetrievePassword(int result, String session, String host) throws RemoteException;
  void onLogin(int result, String session, String host) throws RemoteException;
  void onGetVerifyCode(int result, String sessionId, String vehicle) throws RemoteException;
  void onBindDevice(int result, String sessionId, String trip) throws RemoteException;
  void onGetBindStatus(int result, String sessionId, String data) throws RemoteException;
  void onIotAdded(String data) throws RemoteException;
  void onGetConfigStatus(int result, String sessionId, String data) throws RemoteException;
  void onGetIoT(int result, String sessionId, String data) throws RemoteException;
  void onAddIoT(int result, String sessionId, String data) throws RemoteException;
  void onAddRouter(int result, String sessionId, String data) throws RemoteException;
  void onAddRe(int result, String sessionId, String data) throws RemoteException;
  void onDebugLocationChange(Location location) throws RemoteException;
  void onGetGroupRouterListFirst(int result, String sessionId, String alerts, String bodys, String doors, String engines, String lights, String locks, String locations, String tires) throws RemoteException;
  void onSetNickName(int id, String key, int value) throws RemoteException;
  void onOffIoT(int result, String deviceId, String data) throws RemoteException;
  void onSetupRouter(int result, String deviceId, String data) throws RemoteException;
  void onIotNotify(String data) throws RemoteException;
  void onRouterDisconnected(String data) throws RemoteException;
  void onRouterConnected(String data) throws RemoteException;
  void onSetupRouterIpv4(int result, String deviceId, String data) throws RemoteException;
  void onSetupRouterIpv6(int result, String deviceId, String data) throws RemoteException;
  void onGetRouterNetworkStatus(int result, String deviceId, String data) throws RemoteException;
  void onRouterReady(String data) throws RemoteException;
  void onDeviceLeft(String data) throws RemoteException;
  void onDeviceStateChange(String data) throws RemoteException;
  void onGetRouterNetworkIpv6Status(int result, String deviceId, String data) throws RemoteException;
  void onGetRouterConnectList(int result, String deviceId, String data) throws RemoteException;
  void onSendVerifyMail(int result, String deviceId, String data) throws RemoteException;
  void onGetRetrieveVerifyCode(int result, String deviceId, String data) throws RemoteException;
  /**
   * The resend tasks in this package call it with the worker's resultCode and two empty strings;
   * the id and event they receive are only logged, never passed through.
   */
  void onResendRequired(int result, String deviceId, String data) throws RemoteException;
  void onGetParentalControlList(int result, String deviceId, String data) throws RemoteException;
  void onSetupParentalControl(int result, String deviceId, String data) throws RemoteException;
  void onClimateChanged(int result, String deviceId, String data) throws RemoteException;
  void onUpdateParentalControl(int result, String deviceId, String data) throws RemoteException;
  void onSetupPriorityDevice(int result, String deviceId, String data) throws RemoteException;
  void onGetIoTListFirst(int result, String sessionId, String request, String response) throws RemoteException;
  void onGetPriorityDevice(int result, String deviceId, String data) throws RemoteException;
  void onBindRouter(int result, String deviceId, String data) throws RemoteException;
  void onGetGroupList(int result, String deviceId, String data) throws RemoteException;
  void onOnlineTest(int result, String deviceId, String data) throws RemoteException;
  void onCheckOta(int result, String deviceId, String data) throws RemoteException;
  void onSetupPortForwarding(int result, String deviceId, String data) throws RemoteException;
  void onGetPortForwardingList(int result, String deviceId, String data) throws RemoteException;
  void onGetCaLocation(int result, String deviceId, String data) throws RemoteException;
  void onSetupDdns(int result, String deviceId, String data) throws RemoteException;
  void onGetDdns(int result, String deviceId, String data) throws RemoteException;
  void onGetIoTList(int result, String deviceId, String data) throws RemoteException;
  /**
   * Callers pass the server status, then the reason text in the deviceId slot, then the raw
   * response text; on the error path the second argument is the service's lastErrorMessage and the
   * third is null.
   */
  void onSetIoTNickname(int result, String deviceId, String data) throws RemoteException;
  void onGetRouterNetworkAndMac(int result, String deviceId, String data) throws RemoteException;
  void onCheckOtaMulti(int result, String deviceId, String data) throws RemoteException;
  void onRetrieveToken(int result, String deviceId, String data) throws RemoteException;
  void onServiceEvent(String data) throws RemoteException;
  void onServiceNotice(String data) throws RemoteException;
  void onCountChanged(int result, int num) throws RemoteException;
  void onControlIoT(int result, String sessionId, String record, int id) throws RemoteException;
  void onControlZigbeeIoT(int result, String sessionId, String data, int id) throws RemoteException;
  /**
   * Despite the parameter names, the group-name tasks pass the server status as id and the
   * response reason, or lastErrorMessage on error, as name.
   */
  void onSetGroupName(int id, String name) throws RemoteException;
  void onReset() throws RemoteException;

  /**
   * Implements only asBinder, so each concrete listener must supply every callback method above.
   */
  abstract class Stub extends Binder implements ServiceCallback
  {
    /**
     * Returns null rather than throwing for a null binder, so callers must null-check the result.
     */
    public static ServiceCallback asInterface(IBinder binder)
    {
      if (binder == null) {
        return null;
      }
      // The lookup key must match the descriptor passed to attachInterface in the constructor, or
      // a Stub would never be found.
      IInterface local = binder.queryLocalInterface(ServiceCallback.class.getName());
      // The instanceof check also yields null when the local interface is some other IInterface,
      // avoiding a ClassCastException.
      return local instanceof ServiceCallback ? (ServiceCallback) local : null;
    }

    public Stub()
    {
      // Binding this object to the descriptor is what lets queryLocalInterface hand it back from
      // asInterface.
      attachInterface(this, ServiceCallback.class.getName());
    }

    @Override
    public IBinder asBinder()
    {
      // The Stub is itself the Binder, so the object registered with the callbacks list and its
      // binder are the same instance.
      return this;
    }
  }
}
