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
     * ServiceCallback.Stub is the AIDL Binder base, so an instance can be handed to a bound
     * service as its callback. Every override here is empty: a subclass handles only the events it
     * needs, and the rest are silently dropped. Calls arriving from another process run on a
     * Binder thread, so UI work in an override must be posted to the main thread.
     */
    @Override
    public void onSessionOpened(int result, String session, String host) throws RemoteException
    {
    }

    @Override
    public void onSessionUpdated(int result, String session, String host) throws RemoteException
    {
    }

    @Override
    public void onSessionClosed(int result, String session, String host) throws RemoteException
    {
    }

    @Override
    public void onVehicleUpdated(int result, String sessionId, String vehicle) throws RemoteException
    {
    }

    @Override
    public void onTripStarted(int result, String sessionId, String trip) throws RemoteException
    {
    }

    @Override
    public void onRouteChanged(int result, String sessionId, String data) throws RemoteException
    {
    }

    /**
     * This override declares no checked exception, so a subclass overriding it cannot add throws
     * RemoteException. The same holds for every other override here without a throws clause, such
     * as onBodyChanged, onClimateChanged, onNameChanged and onReset.
     */
    @Override
    public void onMessageReceived(String data)
    {
    }

    @Override
    public void onTripEnded(int result, String sessionId, String data) throws RemoteException
    {
    }

    @Override
    public void onTripUpdated(int result, String sessionId, String data) throws RemoteException
    {
    }

    @Override
    public void onEngineChanged(int result, String sessionId, String data) throws RemoteException
    {
    }

    @Override
    public void onWindowChanged(int result, String sessionId, String data) throws RemoteException
    {
    }

    @Override
    public void onTireChanged(int result, String sessionId, String data) throws RemoteException
    {
    }

    @Override
    public void onLocationChanged(Location location) throws RemoteException
    {
    }

    /**
     * Delivers every category as a separate string in a single call. Overriding only
     * onDoorChanged, onTireChanged and the like does not see data delivered through this method.
     */
    @Override
    public void onBatchReceived(int result, String sessionId
            , String alerts, String bodys, String doors
            , String engines, String lights, String locks
            , String locations, String tires) throws RemoteException
    {
    }

    @Override
    public void onValueChanged(int id, String key, int value) throws RemoteException
    {
    }

    @Override
    public void onVehicleAdded(int result, String deviceId, String data) throws RemoteException
    {
    }

    @Override
    public void onVehicleRemoved(int result, String deviceId, String data) throws RemoteException
    {
    }

    @Override
    public void onTokenChanged(String data)
    {
    }

    @Override
    public void onUserChanged(String data)
    {
    }

    @Override
    public void onHostChanged(String data)
    {
    }

    @Override
    public void onLightChanged(int result, String deviceId, String data) throws RemoteException
    {
    }

    @Override
    public void onLockChanged(int result, String deviceId, String data) throws RemoteException
    {
    }

    @Override
    public void onSignalChanged(int result, String deviceId, String data) throws RemoteException
    {
    }

    @Override
    public void onConfigChanged(String data)
    {
    }

    @Override
    public void onNotificationReceived(String data)
    {
    }

    @Override
    public void onErrorReported(String data)
    {
    }

    @Override
    public void onAlertRaised(int result, String deviceId, String data) throws RemoteException
    {
    }

    @Override
    public void onAlertCleared(int result, String deviceId, String data) throws RemoteException
    {
    }

    @Override
    public void onPressureChanged(int result, String deviceId, String data) throws RemoteException
    {
    }

    @Override
    public void onBatteryChanged(int result, String deviceId, String data) throws RemoteException
    {
    }

    @Override
    public void onBodyChanged(int result, String deviceId, String data)
    {
    }

    @Override
    public void onDoorChanged(int result, String deviceId, String data) throws RemoteException
    {
    }

    @Override
    public void onFuelChanged(int result, String deviceId, String data) throws RemoteException
    {
    }

    @Override
    public void onClimateChanged(int result, String deviceId, String data)
    {

    }

    @Override
    public void onSpeedChanged(int result, String deviceId, String data) throws RemoteException
    {
    }

    @Override
    public void onMileageChanged(int result, String deviceId, String data) throws RemoteException
    {
    }

    @Override
    public void onResponseReceived(int result, String sessionId, String request, String response) throws RemoteException
    {
    }

    @Override
    public void onGeofenceEntered(int result, String deviceId, String data) throws RemoteException
    {
    }

    @Override
    public void onGeofenceExited(int result, String deviceId, String data) throws RemoteException
    {
    }

    @Override
    public void onDriverChanged(int result, String deviceId, String data) throws RemoteException
    {
    }

    @Override
    public void onScheduleChanged(int result, String deviceId, String data) throws RemoteException
    {
    }

    @Override
    public void onDeviceAdded(int result, String deviceId, String data) throws RemoteException
    {
    }

    @Override
    public void onDeviceRemoved(int result, String deviceId, String data) throws RemoteException
    {
    }

    @Override
    public void onSettingChanged(int result, String deviceId, String data) throws RemoteException
    {
    }

    @Override
    public void onFirmwareUpdated(int result, String deviceId, String data) throws RemoteException
    {
    }

    @Override
    public void onDiagnosticReceived(int result, String deviceId, String data) throws RemoteException
    {
    }

    @Override
    public void onMaintenanceDue(int result, String deviceId, String data) throws RemoteException
    {
    }

    @Override
    public void onParkingChanged(int result, String deviceId, String data) throws RemoteException
    {
    }

    @Override
    public void onIgnitionChanged(int result, String deviceId, String data) throws RemoteException
    {
    }

    @Override
    public void onTrackChanged(int result, String deviceId, String data) throws RemoteException
    {
    }

    @Override
    public void onHistoryUpdated(int result, String deviceId, String data) throws RemoteException
    {
    }

    @Override
    public void onStatusChanged(int result, String deviceId, String data) throws RemoteException
    {
    }

    @Override
    public void onCommandSent(String data) throws RemoteException
    {
    }

    @Override
    public void onCommandFailed(String data) throws RemoteException
    {
    }

    /**
     * Carries only a result and a count, with no session or device id, so an override cannot tell
     * which source it refers to.
     */
    @Override
    public void onCountChanged(int result, int num) throws RemoteException
    {
    }

    @Override
    public void onRecordStored(int result, String sessionId, String record, int id) throws RemoteException
    {
    }

    @Override
    public void onStreamUpdated(int result, String sessionId, String data, int id) throws RemoteException
    {
    }

    @Override
    public void onNameChanged(int id, String name)
    {
    }

    @Override
    public void onReset()
    {
    }
}
