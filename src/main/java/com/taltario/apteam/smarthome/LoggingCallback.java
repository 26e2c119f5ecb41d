/*
 * Supplies an empty body for every ServiceCallback method, so a listener subclass overrides only
 * the callbacks it cares about. By extending ServiceCallback.Stub, an instance can stand as the
 * receiving end of the callback interface. Each call that lands here returns at once without
 * reading its arguments, so the results and payloads of any callback a subclass leaves alone are
 * dropped without notice. The class holds no state and needs no particular order of calls.
 */
package com.taltario.apteam.smarthome;

import android.location.Location;
import android.os.RemoteException;

import com.taltario.apteam.app.cartracing.clientservice.ServiceCallback;

/**
 * Convenience base class for implementing listener.
 * <p>
 * Just to avoid implementing all methods.
 *
 */
public class LoggingCallback extends ServiceCallback.Stub
{
    /**
     * The result code is discarded here, so a subclass that must react to a failed registration
     * has to override this. Calls delivered from another process run on a binder thread, so an
     * override that touches views must post to the main thread.
     */
    @Override
    public void onRegister(int result, String session, String host) throws RemoteException
    {
    }

    @Override
    public void onRetrievePassword(int result, String session, String host) throws RemoteException
    {
    }

    @Override
    public void onLogin(int result, String session, String host) throws RemoteException
    {
    }

    @Override
    public void onGetVerifyCode(int result, String sessionId, String vehicle) throws RemoteException
    {
    }

    @Override
    public void onBindDevice(int result, String sessionId, String trip) throws RemoteException
    {
    }

    @Override
    public void onGetBindStatus(int result, String sessionId, String data) throws RemoteException
    {
    }

    /**
     * This override declares no checked exception, so a subclass overriding it cannot add throws
     * RemoteException. The same holds for every other override here without a throws clause, such
     * as onResendRequired, onClimateChanged, onSetGroupName and onReset.
     */
    @Override
    public void onIotAdded(String data)
    {
    }

    @Override
    public void onGetConfigStatus(int result, String sessionId, String data) throws RemoteException
    {
    }

    @Override
    public void onGetIoT(int result, String sessionId, String data) throws RemoteException
    {
    }

    @Override
    public void onAddIoT(int result, String sessionId, String data) throws RemoteException
    {
    }

    @Override
    public void onAddRouter(int result, String sessionId, String data) throws RemoteException
    {
    }

    @Override
    public void onAddRe(int result, String sessionId, String data) throws RemoteException
    {
    }

    /**
     * The Location is not kept after the call, so a subclass that needs it later must store it
     * itself.
     */
    @Override
    public void onDebugLocationChange(Location location) throws RemoteException
    {
    }

    @Override
    public void onGetGroupRouterListFirst(int result, String sessionId
            , String alerts, String bodys, String doors
            , String engines, String lights, String locks
            , String locations, String tires) throws RemoteException
    {
    }

    /**
     * Unlike most callbacks, this one carries no result code; id, key and value all arrive unread.
     */
    @Override
    public void onSetNickName(int id, String key, int value) throws RemoteException
    {
    }

    @Override
    public void onOffIoT(int result, String deviceId, String data) throws RemoteException
    {
    }

    @Override
    public void onSetupRouter(int result, String deviceId, String data) throws RemoteException
    {
    }

    /**
     * Notification callbacks of this kind get only a data string, with no result code or id to
     * check.
     */
    @Override
    public void onIotNotify(String data)
    {
    }

    @Override
    public void onRouterDisconnected(String data)
    {
    }

    @Override
    public void onRouterConnected(String data)
    {
    }

    @Override
    public void onSetupRouterIpv4(int result, String deviceId, String data) throws RemoteException
    {
    }

    @Override
    public void onSetupRouterIpv6(int result, String deviceId, String data) throws RemoteException
    {
    }

    @Override
    public void onGetRouterNetworkStatus(int result, String deviceId, String data) throws RemoteException
    {
    }

    /**
     * The readiness event is ignored here, so a subclass waiting on it must override this method.
     */
    @Override
    public void onRouterReady(String data)
    {
    }

    @Override
    public void onDeviceLeft(String data)
    {
    }

    @Override
    public void onDeviceStateChange(String data)
    {
    }

    @Override
    public void onGetRouterNetworkIpv6Status(int result, String deviceId, String data) throws RemoteException
    {
    }

    @Override
    public void onGetRouterConnectList(int result, String deviceId, String data) throws RemoteException
    {
    }

    @Override
    public void onSendVerifyMail(int result, String deviceId, String data) throws RemoteException
    {
    }

    @Override
    public void onGetRetrieveVerifyCode(int result, String deviceId, String data) throws RemoteException
    {
    }

    @Override
    public void onResendRequired(int result, String deviceId, String data)
    {
    }

    @Override
    public void onGetParentalControlList(int result, String deviceId, String data) throws RemoteException
    {
    }

    @Override
    public void onSetupParentalControl(int result, String deviceId, String data) throws RemoteException
    {
    }

    @Override
    public void onClimateChanged(int result, String deviceId, String data)
    {

    }

    @Override
    public void onUpdateParentalControl(int result, String deviceId, String data) throws RemoteException
    {
    }

    @Override
    public void onSetupPriorityDevice(int result, String deviceId, String data) throws RemoteException
    {
    }

    @Override
    public void onGetIoTListFirst(int result, String sessionId, String request, String response) throws RemoteException
    {
    }

    @Override
    public void onGetPriorityDevice(int result, String deviceId, String data) throws RemoteException
    {
    }

    @Override
    public void onBindRouter(int result, String deviceId, String data) throws RemoteException
    {
    }

    @Override
    public void onGetGroupList(int result, String deviceId, String data) throws RemoteException
    {
    }

    @Override
    public void onOnlineTest(int result, String deviceId, String data) throws RemoteException
    {
    }

    /**
     * The update-check result and its data are dropped here, as with onCheckOtaMulti below.
     */
    @Override
    public void onCheckOta(int result, String deviceId, String data) throws RemoteException
    {
    }

    @Override
    public void onSetupPortForwarding(int result, String deviceId, String data) throws RemoteException
    {
    }

    @Override
    public void onGetPortForwardingList(int result, String deviceId, String data) throws RemoteException
    {
    }

    @Override
    public void onGetCaLocation(int result, String deviceId, String data) throws RemoteException
    {
    }

    @Override
    public void onSetupDdns(int result, String deviceId, String data) throws RemoteException
    {
    }

    @Override
    public void onGetDdns(int result, String deviceId, String data) throws RemoteException
    {
    }

    @Override
    public void onGetIoTList(int result, String deviceId, String data) throws RemoteException
    {
    }

    @Override
    public void onSetIoTNickname(int result, String deviceId, String data) throws RemoteException
    {
    }

    @Override
    public void onGetRouterNetworkAndMac(int result, String deviceId, String data) throws RemoteException
    {
    }

    @Override
    public void onCheckOtaMulti(int result, String deviceId, String data) throws RemoteException
    {
    }

    @Override
    public void onRetrieveToken(int result, String deviceId, String data) throws RemoteException
    {
    }

    /**
     * Declares RemoteException, so an override may throw it, even though the empty base body never
     * does.
     */
    @Override
    public void onServiceEvent(String data) throws RemoteException
    {
    }

    @Override
    public void onServiceNotice(String data) throws RemoteException
    {
    }

    /**
     * The count arrives as an int next to the result code; a subclass keeping its own count must
     * override this, since nothing is stored here.
     */
    @Override
    public void onCountChanged(int result, int num) throws RemoteException
    {
    }

    /**
     * Besides the result and session, the call carries a trailing int id, the same shape as
     * onControlZigbeeIoT below.
     */
    @Override
    public void onControlIoT(int result, String sessionId, String record, int id) throws RemoteException
    {
    }

    @Override
    public void onControlZigbeeIoT(int result, String sessionId, String data, int id) throws RemoteException
    {
    }

    @Override
    public void onSetGroupName(int id, String name)
    {
    }

    /**
     * Takes no arguments, so an override can only react to the reset event itself.
     */
    @Override
    public void onReset()
    {
    }
}
