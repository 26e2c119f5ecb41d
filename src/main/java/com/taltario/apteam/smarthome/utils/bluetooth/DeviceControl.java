/*
 * Connects an app component to BluetoothLeService and relays the service's events to a
 * DeviceCallback. The constructor binds the service; serviceConnection stores it when the bind
 * completes and reports onServiceReady. Only after that can startScan, connect, sendText and
 * sendFile reach the service. startScan registers serviceListener, which forwards found devices,
 * state events and messages to the callback. Each send wraps the payload in a new
 * BluetoothFileTransfer; disconnect stops scanning and closes the link, while unbind releases the
 * binding.
 */
package com.taltario.apteam.smarthome.utils.bluetooth;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.taltario.apteam.smarthome.config.FeatureFlags;

import java.io.File;

public class DeviceControl{
    private   String TAG ="QBLE";
    private Context context;
    private BluetoothLeService service;
    private String deviceName;
    private String deviceAddress;
    /**
     * Holds the transfer from the latest sendText or sendFile call; each send replaces it.
     */
    private BluetoothFileTransfer fileTransfer;
    /**
     * Implemented by the caller: onServiceReady reports whether the service is available, and the
     * other methods are fed from serviceListener.
     */
    public interface DeviceCallback{
      public void onStatusChanged(int status,int msg);

      public void onDataReceived(int code,String msg);

      public void onDeviceFound(String devicename, String deviceaddress);

      public void onServiceReady(boolean result);
    }
    /**
     * Called without null checks in serviceConnection and serviceListener.
     */
    public DeviceCallback callback;

    /**
     * Binding starts at once, but service stays null until onServiceConnected runs, so earlier
     * calls take their not-bound paths.
     */
    public DeviceControl(Context context, DeviceCallback cb){
        if(context==null){
            throw new NullPointerException("context is null.");
        }
        if (FeatureFlags.mockEnabled)
            Log.d(TAG, "DeviceControl");
        this.context = context;
        this.callback = cb;
        bindService();
    }

    public void bindService() {
        if (FeatureFlags.mockEnabled)
            Log.d(TAG, "doBindService");
        Intent gattServiceIntent = new Intent(this.context, BluetoothLeService.class);
        // The bind completes asynchronously; BIND_AUTO_CREATE starts the service if needed, and
        // the result arrives in serviceConnection.
        this.context.bindService(gattServiceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * The name is stored here and passed to the service only on the next startScan.
     */
    public void setDeviceName(String name){
        if (FeatureFlags.mockEnabled)
            Log.d(TAG, "setsnName");
        deviceName = name;
    }



    /**
     * Always returns true; when no service is bound yet, it reports onServiceReady(false) instead
     * of scanning. It registers serviceListener again on each call.
     */
    public boolean startScan() {
        if (FeatureFlags.mockEnabled)
            Log.d(TAG, "scan");
        try {
            if (this.service == null) {
                callback.onServiceReady(false);
            } else {
                this.service.setDeviceName(deviceName);
                this.service.setCallback(serviceListener);
                this.service.startScan();
            }
        } catch (Exception ex) {
            Log.d(TAG, ex.toString());
        }
        return true;
    }

    /**
     * Returns an empty string when no service is bound.
     */
    public String getConnectedAddress(){
        if(this.service!=null){
            return this.service.getConnectedDevice().getAddress();
        } else {
            return "";
        }
    }

    /**
     * Returns 0 when usable, 1 without BLE support, and 2 when the adapter is off; 2 wins when
     * both apply. The location permission request is asynchronous and does not change the result.
     * On API 23 and later, the location permission is only checked and requested when context is an
     * Activity.
     */
    public int checkBluetooth() {
        int status = 0;
        try {
            if (FeatureFlags.mockEnabled)
                Log.d(TAG, "check ble");
            if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                status = 1;
            }
            if (FeatureFlags.mockEnabled)
                Log.d(TAG, "check version");
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M
                    && context instanceof Activity) {
                int permissionCheckContacts = ContextCompat.checkSelfPermission((Activity) context,
                        Manifest.permission.ACCESS_COARSE_LOCATION);
                if (permissionCheckContacts != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context,
                            Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    }
                    // The grant or refusal arrives later in the Activity's
                    // onRequestPermissionsResult with request code 1.
                    ActivityCompat.requestPermissions((Activity) context,
                            new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                            1);
                }
            }
            // If the manager or its adapter is null, the exception is caught and the status found
            // so far, 0 or 1, is returned.
            final BluetoothManager bluetoothManager =
                    (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            BluetoothAdapter ba = bluetoothManager.getAdapter();

            if (FeatureFlags.mockEnabled)
                Log.d(TAG, "check bluetooth manager");
            if (!ba.isEnabled()) {
                status = 2;
            }
        } catch (Exception ex) {
            Log.d(TAG, ex.toString());
        }
        return status;
    }

    /**
     * Returns the result of service.connect. Returns false
     * for a null address, or when service is null, since that exception is caught.
     */
    public boolean connect(String deviceAddressIn) {
        boolean result = false;
        if (FeatureFlags.mockEnabled)
            Log.d(TAG, "connect mDeviceAddressIn==>" + deviceAddressIn);
        if (null != deviceAddressIn) {
            try {
                if (service!= null) {

                    if (FeatureFlags.mockEnabled)
                        Log.d(TAG, "mBluetoothLeService != null");
                }
                // The address is stored before the call, so it is kept even when the connection
                // attempt fails.
                deviceAddress = deviceAddressIn;
                if (FeatureFlags.mockEnabled)
                    Log.d(TAG, "mBluetoothLeService:" + service);
                result = service.connect(deviceAddress);
                if (result == false) {
                    if (FeatureFlags.mockEnabled)
                        Log.d(TAG, "service connected fail.");
                }
            } catch (Exception ex) {
                Log.d(TAG, ex.toString());
            }
        }
        return result;
    }

    /**
     * Receives the bind result asynchronously on behalf of bindService.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            if (FeatureFlags.mockEnabled)
                Log.d(TAG, "onServiceConnected");
            // The binder is cast to the service's LocalBinder to reach the service instance in
            // this process.
            DeviceControl.this.service = ((BluetoothLeService.LocalBinder) service).getService();
            if (DeviceControl.this.service != null) {
                callback.onServiceReady(true);
            } else {
                callback.onServiceReady(false);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            if (FeatureFlags.mockEnabled)
                Log.d(TAG, "onServiceDisconnected");
            // Clearing service sends later calls down their not-bound paths; the callback is not
            // told of this.
            service = null;
        }
    };


    /**
     * Stops scanning, then disconnects and closes, in that order; the binding stays until unbind
     * is called.
     */
    public void disconnect(){
        if(service!=null) {
            service.stopScan();
            service.disconnect();
            service.close();
        }
    }

    public void unbind(){
        if (serviceConnection != null) {
            // service is cleared before unbinding, so no call made after this reaches the old
            // instance.
            service=null;
            context.unbindService(serviceConnection);
        }
    }

    /**
     * Returns true only when the service reports connection state 5 and sendData returns without
     * an exception. Empty text makes the constructor throw, which is caught and returns false.
     */
    public boolean sendText(String data){
        boolean result=false;
        try{
            fileTransfer=new BluetoothFileTransfer(data);
            if (FeatureFlags.mockEnabled)
                Log.d(TAG,"status:"+service.getConnectionState());
            if(service.getConnectionState()==5) {
                service.sendData(fileTransfer,false);
                result=true;
            }
        } catch (Exception ex) {
            Log.d(TAG,ex.toString());
        }
        return result;
    }

    /**
     * Unlike sendText, this does not check the connection state; it returns false only when the
     * file yields no bytes or when no service is bound, because those exceptions are caught.
     */
    public boolean sendFile(File file){
        boolean rtn=false;
        try{
            fileTransfer=new BluetoothFileTransfer(file);
            service.sendData(fileTransfer,false);
            rtn=true;
        } catch (Exception ex) {
            Log.d(TAG,ex.toString());
        }
        return rtn;
    }



    /**
     * Registered with the service by startScan; each event goes straight to the matching
     * DeviceCallback method.
     */
    BluetoothLeService.ConnectionCallback serviceListener = new BluetoothLeService.ConnectionCallback() {

        @Override
        public void onDeviceFound(String devicename, String deviceaddress) {
            if (FeatureFlags.mockEnabled)
                Log.d(TAG, "MyObserver showDevice devicename:" + devicename + ";deviceaddress" + deviceaddress);
            callback.onDeviceFound(devicename,deviceaddress);

        }

        @Override
        public void onEvent(int eventcode,int state) {
            // The event code becomes the status argument and the state becomes the msg argument.
            callback.onStatusChanged(eventcode,state);
        }

        @Override
        public void onMessage(int code, String message){
            callback.onDataReceived(code,message);
        }
    };
}
