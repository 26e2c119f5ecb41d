/*
 * Runs an Android bound service that finds one BLE device by name, opens a GATT connection to it
 * and runs a chunked write-then-receive exchange with it. Control moves from startScan through
 * onScanResult to connect(), then through the connection, MTU, service discovery and
 * descriptor-write callbacks until the link is ready, and then from sendData through the write and
 * notification callbacks until the reply is assembled. The callbacks share connectionState,
 * callbackDone, aborted, writePending and one Handler, so arming any timeout replaces the one
 * before it. Every outcome goes to the single ConnectionCallback as a numeric code, so setCallback
 * must be called before scanning, connecting or sending.
 */
package com.taltario.apteam.smarthome.utils.bluetooth;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.taltario.apteam.smarthome.config.FeatureFlags;

import java.util.List;
import java.util.UUID;

/**
 * Keeps at most one GATT client at a time. Uses one data characteristic, found by a fixed UUID,
 * for both writing chunks and receiving notifications.
 */
public class BluetoothLeService extends Service {
    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Created by connect() and closed and set to null by close(). getServices() and the descriptor
     * and write steps all act on whatever client is current.
     */
    private BluetoothGatt bluetoothGatt;
    /**
     * Address passed to the last connectGatt call. connect() reuses bluetoothGatt only when it is
     * asked for this same address and the client has not been closed.
     */
    private String deviceAddress;
    // 0 disconnected, 1 connecting, 2 connected, 3 waiting for MTU, 4 discovering services, 5 ready
    private int connectionState = 0;
    private BluetoothLeScanner scanner;
    private ScanSettings scanSettings;
    /**
     * One handler shared by the connect timeout, the transfer timeout and the scan stop task.
     * startConnectTimeout, startTransferTimeout and disconnect remove every pending message on it,
     * so arming one timeout cancels any other timeout or a pending scan stop.
     */
    private Handler handler;
    /**
     * Set only by onScanResult to the matched device. connect() works from an address and does not
     * change it.
     */
    private BluetoothDevice connectedDevice;

    /**
     * Data characteristic, chosen by selectNotifyCharacteristic and looked up again from
     * gattService on every sendPacket call.
     */
    private BluetoothGattCharacteristic characteristic;
    /**
     * Current exchange, set by sendData. The write and change callbacks read it directly, so they
     * rely on sendData having run first.
     */
    private BluetoothFileTransfer transfer;
    /**
     * Service that holds the data characteristic. sendPacket sends nothing and returns false while
     * this is null.
     */
    private BluetoothGattService gattService;
    /**
     * Name compared case-insensitively with each scan result's name. If it is null, nothing
     * matches and the scan ends through its timeout.
     */
    private String deviceName;

    /**
     * Diagnostic text that the transfer timeout logs. It is refreshed on each write success and
     * each notification.
     */
    private String lastStatus = "";
    private String previousStatus = "";

    /**
     * Position in one flat list of all characteristics across all services, in getServices order.
     * It points just past the characteristic whose descriptor write was issued last, and
     * enableNextNotification resumes from here.
     */
    private int descriptorIndex = 0;
    /**
     * Set when a characteristic write cannot be queued. Both characteristic callbacks then ignore
     * everything until sendData clears it.
     */
    private boolean aborted = false;
    public int busyCount = 0;
    /**
     * True once a final outcome for the current connect or transfer has been reported. The timeout
     * tasks return early when it is set, so an outcome is not reported twice.
     */
    private boolean callbackDone = false;
    Runnable stopScanTask;
    Runnable transferTimeoutTask;
    /**
     * Set by sendData after the first packet and cleared by a successful write. In writer mode a
     * notification sends the next packet only while it is false.
     */
    public boolean writePending = false;

    /**
     * Drives the connect sequence (state 1, then 2, 3, 4, 5) and both directions of the transfer.
     */
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback()    {
        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status)   {
            if (FeatureFlags.mockEnabled)Log.d("QBLE", "gatt onMtuChanged: " + mtu);
            if (gatt != null) {
                if (gatt.discoverServices()) {
                    if (FeatureFlags.mockEnabled)Log.d("QBLE", "Started discovering services");
                } else {
                    if (FeatureFlags.mockEnabled)Log.d("QBLE", "Failed to start discovering services");
                }
            }

            // State 4 with a 10 s timeout replaces the 15 s MTU timeout. If discovery and the
            // descriptor writes do not end with callbackDone set, the timeout closes the link and
            // reports code 3.
            connectionState = 4;
            startConnectTimeout(10000);
            callbackDone = false;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState)    {
            // Once a final result has been reported, later state changes other than a disconnect
            // are ignored until connect() or sendData() clears callbackDone.
            if (callbackDone && newState != BluetoothProfile.STATE_DISCONNECTED) {
                return;
            }
            if (FeatureFlags.mockEnabled)Log.d("QBLE", "gatt StateChange new status : " + newState);
            // Asks for a 256-byte MTU, and discovery waits for onMtuChanged. If that callback
            // never comes, the connect timeout retries the MTU request once and then reports code
            // 3.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                if (gatt.requestMtu(256)) {
                    if (FeatureFlags.mockEnabled)Log.d("QBLE", "gatt Requested MTU successfully");
                } else {
                    if (FeatureFlags.mockEnabled)Log.d("QBLE", "gatt Failed to request MTU");
                }

                connectionState = 2;

                callback.onEvent(0, BleUuids.ConnectionState.CONNECTED.ordinal());
                callbackDone = true;

                if (FeatureFlags.mockEnabled)Log.i("QBLE", "gatt Connected to GATT server. -> waiting for setting MTU.");

                connectionState = 3;
                startConnectTimeout(15000);
                // Cleared again because the connect sequence is still running, so the 15 s timeout
                // armed just above is not suppressed.
                callbackDone = false;

            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // close() runs first. It cancels every handler task and drops bluetoothGatt, so no
                // timeout fires after the disconnect and the next connect() builds a fresh client.
                close();
                if (FeatureFlags.mockEnabled)Log.i("QBLE", "gatt Disconnected from GATT server.");

                // An unfinished transfer reports code 7 when writing and 8 when receiving. With no
                // transfer, or a finished one, the plain disconnect is reported with code 0.
                if (transfer != null && !transfer.getFinished()) {
                    if (FeatureFlags.mockEnabled)Log.d("QBLE", "[Send disconnected command.]");
                    if(transfer.getTransferMode() == BleUuids.TransferMode.WRITER_MODE) {
                        callback.onEvent(7, BleUuids.ConnectionState.DISCONNECTED.ordinal());
                    } else {
                        callback.onEvent(8, BleUuids.ConnectionState.DISCONNECTED.ordinal());
                    }
                } else  {
                    callback.onEvent(0, BleUuids.ConnectionState.DISCONNECTED.ordinal());
                }

                callbackDone = true;
                connectionState = 0;

            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status)    {
            // Resets descriptorIndex so notification setup starts from the first characteristic.
            // Code 5 means the data characteristic is absent, ALL_SET (nothing needing a
            // descriptor write) means ready at once with code 0, and HAS_NEXT waits for
            // onDescriptorWrite.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                descriptorIndex = 0;
                BleUuids.ChunkStatus descriptorStatus;
                if (FeatureFlags.mockEnabled)Log.d("QBLE","gatt on Services Discovered");
                List<BluetoothGattService> services = getServices();
                // Besides the check, this sets characteristic and gattService as side effects, and
                // sendPacket depends on them later.
                if (!selectNotifyCharacteristic(services)) {
                    callback.onEvent(5, BleUuids.ConnectionState.DISCOVERED.ordinal());
                    callbackDone = true;
                } else {
                    descriptorStatus = enableNextNotification();
                    if (descriptorStatus == BleUuids.ChunkStatus.ERROR) {
                        callback.onEvent(3, BleUuids.ConnectionState.DISCOVERED.ordinal());
                        callbackDone = true;
                    } else if (descriptorStatus == BleUuids.ChunkStatus.ALL_SET) {
                        connectionState = 5;
                        callbackDone = true;
                        callback.onEvent(0, BleUuids.ConnectionState.DISCOVERED.ordinal());
                    }
                }
            } else {
                if (FeatureFlags.mockEnabled)Log.w("QBLE", "gatt onServicesDiscovered received: " + status);
                callback.onEvent(3, BleUuids.ConnectionState.DISCOVERED.ordinal());
                callbackDone = true;
            }
            if (FeatureFlags.mockEnabled)Log.d("QBLE","finish discover");
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // Each successful write starts the next descriptor write, so the writes are chained
            // one at a time. A failed status is ignored here and leaves the pending connect
            // timeout to report code 3.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                BleUuids.ChunkStatus descriptorStatus = enableNextNotification();
                if (FeatureFlags.mockEnabled)Log.v("QBLE", "onDescriptorWrite: " + status + "   the set descriptor state : " + descriptorStatus.toString());
                if (descriptorStatus == BleUuids.ChunkStatus.ALL_SET) {
                    connectionState = 5;
                    callback.onEvent(0, BleUuids.ConnectionState.DISCOVERED.ordinal());
                    callbackDone = true;
                } else if (descriptorStatus == BleUuids.ChunkStatus.ERROR) {
                    callback.onEvent(3, BleUuids.ConnectionState.DISCOVERED.ordinal());
                    callbackDone = true;
                } else {
                    if (FeatureFlags.mockEnabled)Log.d("QBLE", "wait..");
                }
            }
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            if (FeatureFlags.mockEnabled)Log.v("QBLE", "onDescriptorRead: " + status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic
                characteristic, int status) {
            // Formats the value as hex pairs for the log only. For example, the bytes 0x0A and
            // 0xFF become "0A FF ", because %02X prints a negative byte as its unsigned value.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (FeatureFlags.mockEnabled)Log.d("QBLE", "gatt Read success");
                final StringBuilder stringBuilder = new StringBuilder(characteristic.getValue().length);
                for (byte byteChar : characteristic.getValue()) {
                    stringBuilder.append(String.format("%02X ", byteChar));
                }
                if (FeatureFlags.mockEnabled)Log.d("QBLE", "onCharacteristicRead Data : " + stringBuilder.toString());
            } else {
                if (FeatureFlags.mockEnabled)Log.d("QBLE", "gatt read fail." + status);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic
                characteristic, int status) {
            // After a refused write, late write results are dropped, so no further chunk is sent
            // and no second outcome is reported.
            if (aborted) {
                if (FeatureFlags.mockEnabled)Log.d("QBLE", "Error happened drop all process. [onCharacteristicWrite]");
                return;
            }
            // Each successful write re-arms the 30 s transfer timeout, which also cancels any
            // connect timeout still pending.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                writePending = false;
                if (FeatureFlags.mockEnabled)Log.d("QBLE", "Write data successfully " + transfer.getTransferMode() + "  isFinish : " + transfer.getFinished());
                lastStatus = "write data index : " + transfer.getIndex() + " last data: " + transfer.getFinished() + "  response : " + transfer.getResponseValid();
                startTransferTimeout();
                // In writer mode the next chunk goes out only if the device's response was already
                // seen. Otherwise the notification handler sends it when the response arrives.
                if (transfer.getTransferMode() == BleUuids.TransferMode.WRITER_MODE && !transfer.getFinished()) {
                    // Send the next chunk once the response was received.
                    if (transfer.getResponseValid()) {
                        if (FeatureFlags.mockEnabled)Log.d("QBLE", "Get response was sent flag : " + transfer.getResponseValid());
                        sendPacket(transfer);
                    }
                } else if (transfer.getTransferMode() == BleUuids.TransferMode.WRITER_MODE &&
                        transfer.getFinished()) {
                    if (FeatureFlags.mockEnabled)Log.d("QBLE", "On write successfully : Ready to Receive data.");
                    // After the last chunk is acknowledged the same transfer switches to
                    // receiving, so later notifications are treated as reply data.
                    transfer.setTransferMode(BleUuids.TransferMode.RECEIVER_MODE);
                    // All data was written; now wait to receive data.
                }
            } else {
                if (FeatureFlags.mockEnabled)Log.d("QBLE", "on Write Fail.");
                if (transfer.getTransferMode() == BleUuids.TransferMode.WRITER_MODE) {
                    callback.onMessage(7 ,"");
                } else {
                    callback.onMessage(8 ,"");
                }
                callbackDone = true;
                close();
            }

            if (FeatureFlags.mockEnabled)Log.d("QBLE", "onCharacteristicWrite() : going to  write data.");
            super.onCharacteristicWrite(gatt, characteristic, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Runs for every notification on a characteristic that was enabled. Each notification
            // re-arms the 30 s transfer timeout.
            if (aborted) {
                if (FeatureFlags.mockEnabled)Log.d("QBLE", "Error happened drop all process. [onCharacteristicWrite]");
                return;
            }
            if (FeatureFlags.mockEnabled)Log.d("QBLE", "Gatt on characteristic changed. data len : " + characteristic.getValue().length);
            lastStatus = "transfer State:"+transfer.getResponseValid()+" "+transfer.getIndex() + " " +transfer.getTransferMode();
            startTransferTimeout();

            if (transfer.getTransferMode() == BleUuids.TransferMode.WRITER_MODE) {
                // In writer mode a notification matters only when checkResponse accepts it while
                // transfer.getIndex() is 0. The next packet is sent here only if no write is still
                // outstanding, otherwise onCharacteristicWrite sends it.
                if (transfer.checkResponse(characteristic.getValue()) && transfer.getIndex() == 0) {
                    if (FeatureFlags.mockEnabled)Log.d("QBLE", "Get Response.");
                    if (!writePending) {
                        sendPacket(transfer);
                    }
                }
            } else if (transfer.getTransferMode() == BleUuids.TransferMode.RECEIVER_MODE) {
                //Receiver mode
                if (FeatureFlags.mockEnabled)Log.d("QBLE", "Receiver mode");
                // A rejected notification ends the exchange with code 6 and leaves the link open.
                if (!transfer.receiveData(characteristic.getValue())) {
                    if (FeatureFlags.mockEnabled)Log.d("QBLE", "set data error.");
                    callback.onMessage(6, "");
                    callbackDone = true;
                    return;
                }

                if (transfer.getFinished()) {
                    // All data was received
                    if (FeatureFlags.mockEnabled)Log.d("QBLE", "F I N I S H...." + transfer.assembleText());
                    // The finished text is sent with code 9 when it holds the error fragment that
                    // containsErrorResult looks for, and with code 0 otherwise.
                    if (containsErrorResult(transfer.assembleText())) {
                        callback.onMessage(9, transfer.assembleText());
                    } else {
                        callback.onMessage(0, transfer.assembleText());
                    }

                    callbackDone = true;
                } else {
                    // While the response marker has not yet been sent, sendPacket writes it and
                    // marks it sent. Later notifications then only collect data.
                    if (!transfer.getResponseValid()) {
                        sendPacket(transfer);
                    } else {
                        if (FeatureFlags.mockEnabled)Log.d("QBLE", "wait receive....");
                    }
                }
            } else {
                if (FeatureFlags.mockEnabled)Log.d("QBLE", "transfer mode is null.........................");
            }

            super.onCharacteristicChanged(gatt, characteristic);
        }
    };

    /**
     * Plain substring search for the exact fragment, with no spaces allowed. A null result counts
     * as no error.
     */
    private boolean containsErrorResult(String result) {
        return (result != null && result.indexOf("{\"result\":666}") >= 0);
    }

    /**
     * Scans services in order and stops at the first characteristic whose UUID text equals the
     * fixed data UUID, ignoring case. gattService is left on the service that holds it, and both
     * fields end up null when nothing matches.
     */
    private boolean selectNotifyCharacteristic(List<BluetoothGattService> gattServices) {
        characteristic = null;
        if (FeatureFlags.mockEnabled)Log.d("QBLE", "getGattServices count:" + gattServices.size());
        if (gattServices == null) return false;
        for (BluetoothGattService gattService : gattServices) {

            List<BluetoothGattCharacteristic> gattCharacteristics =
                    gattService.getCharacteristics();
            this.gattService = gattService;
            for (BluetoothGattCharacteristic gattCharacteristic :
                    gattCharacteristics) {
                if (gattCharacteristic.getUuid().toString().equalsIgnoreCase("8B00ACE7-EB0B-49B0-BBE9-9AEE0A26E1A3")) {
                    characteristic = gattCharacteristic;
                    if (FeatureFlags.mockEnabled)Log.d("QBLE", "get uuid in service list ==> " + characteristic.getUuid());
                    return true;
                }
            }
        }
        this.gattService = null;
        return false;
    }

    /**
     * Issues at most one descriptor write per call. It walks all characteristics as one flat list,
     * skips the first descriptorIndex of them, and enables notification on the next one that
     * matches either fixed UUID, has descriptors and has the client configuration descriptor. It
     * returns HAS_NEXT after issuing the write, ALL_SET when none are left, and ERROR on a null
     * service list, a refused write or any exception.
     */
    private BleUuids.ChunkStatus enableNextNotification() {
        if (FeatureFlags.mockEnabled)Log.d("QBLE", "set next descriptor : " + descriptorIndex);
        BleUuids.ChunkStatus status = BleUuids.ChunkStatus.HAS_NEXT;
        List<BluetoothGattService> gattServices = getServices();
        List<BluetoothGattCharacteristic> gattCharacteristics;
        BluetoothGattCharacteristic gattCharacteristic;
        try {
            if (gattServices != null) {
                int index = 0;
                for (BluetoothGattService gattService : gattServices) {
                    gattCharacteristics = gattService.getCharacteristics();
                    for (BluetoothGattCharacteristic gattCharacteristic1 : gattCharacteristics) {
                        gattCharacteristic = gattCharacteristic1;
                        // Skip characteristics already handled by earlier calls
                        if (index < descriptorIndex) {
                            index++;
                            continue;
                        }
                        index++;

                        final int charaProp = gattCharacteristic.getProperties() | BluetoothGattCharacteristic.PROPERTY_NOTIFY;
                        if (charaProp > 0 && gattCharacteristic.getDescriptors().size() > 0
                                && (gattCharacteristic.getUuid().toString().equalsIgnoreCase("0734594a-a8e7-4b1a-a6b1-cd5243059a57") ||
                                gattCharacteristic.getUuid().toString().equalsIgnoreCase("8B00ACE7-EB0B-49B0-BBE9-9AEE0A26E1A3"))) {// notification uuid
                            bluetoothGatt.setCharacteristicNotification(gattCharacteristic, true);
                            if (FeatureFlags.mockEnabled)Log.d("QBLE", " set notificaiton UUID:" + gattCharacteristic.getUuid());
                            BluetoothGattDescriptor descriptor = gattCharacteristic
                                    .getDescriptor(UUID.fromString(BleUuids.CLIENT_CONFIG_UUID));
                            // A match without the configuration descriptor is passed over without
                            // moving descriptorIndex, so later calls check it again and skip it
                            // again.
                            if (descriptor != null) {
                                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                            } else {
                                continue;
                            }

                            // index has already been incremented, so the next call starts after
                            // this characteristic. For example, a match at flat position 3
                            // (counting from 0) stores 4, and the next call skips positions 0 to
                            // 3.
                            descriptorIndex = index;
                            boolean success = bluetoothGatt.writeDescriptor(descriptor);
                            if (!success) {
                                if (FeatureFlags.mockEnabled)Log.d("QBLE", "write descriptor fail. " + gattCharacteristic.getUuid());
                                return BleUuids.ChunkStatus.ERROR;
                            }
                            return status;
                        }
                    }
                }
            } else {
                if (FeatureFlags.mockEnabled)Log.d("QBLE", "server is null");
                return BleUuids.ChunkStatus.ERROR;
            }
        } catch (Exception e) {
            Log.d("QBLE", e.toString());
            return BleUuids.ChunkStatus.ERROR;
        }

        return BleUuids.ChunkStatus.ALL_SET;
    }

    /**
     * Starts an exchange. The first packet is the first chunk in writer mode or the response
     * marker in receiver mode. It returns sendPacket's result, which is false when the data
     * characteristic or service is missing, and isLongTargtHex only appears in the diagnostic
     * text.
     */
    public boolean sendData(BluetoothFileTransfer item, boolean isLongTargtHex) {
        aborted = false;
        callbackDone = false;
        boolean result = false;
        try {
            if (FeatureFlags.mockEnabled)Log.d("QBLE", "begin send data");
            transfer = item;
            result = sendPacket(transfer);

            writePending = true;
            lastStatus = "sendDataBegin:" + isLongTargtHex;
            previousStatus = "";

            // Fires after 30 s without a write result or a notification. If the adapter is off it
            // reports code 1. Unless a receive has finished, it reports code 10 while
            // connectionState is non-zero and code 7 after a disconnect.
            transferTimeoutTask = new Runnable() {
                @Override
                public void run() {
                    if (FeatureFlags.mockEnabled)Log.d("QBLE", "check process timeout : [" + lastStatus + "],  old state : [" + previousStatus + "]");
                    if (callbackDone) {
                        if (FeatureFlags.mockEnabled)Log.d("QBLE", "already call back.");
                        return;
                    }
                    if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
                        callback.onEvent(1, BleUuids.ConnectionState.DISCONNECTED.ordinal());
                        return;
                    }

                    if (!transfer.getTransferMode().equals(BleUuids.TransferMode.RECEIVER_MODE)
                            || !transfer.getFinished()) {
                        if (connectionState != 0) {
                            callback.onMessage(10, "");
                        } else {
                            callback.onEvent(7, BleUuids.ConnectionState.DISCONNECTED.ordinal());

                        }
                    }
                }
            };

            startTransferTimeout();
        } catch (Exception ex) {
            Log.d("QBLE", "send data exception : " + ex.toString());
            callback.onMessage(9, "");

            callbackDone = true;
        }

        return result;
    }

    /**
     * Each timeout acts on the state current when it fires. State 1 closes the link and reports
     * code 1. State 3 retries the MTU request once with a fresh 15 s timer, and state 4, or state
     * 3 after that retry, closes and reports code 3. States 0, 2 and 5 do nothing.
     */
    private void startConnectTimeout(long delayInMilli) {
        Runnable connectTimeoutTask = new Runnable() {
            @Override
            public void run() {
                if (FeatureFlags.mockEnabled)Log.d("QBLE", "Check BLE connect timeout");
                if (callbackDone) {
                    if (FeatureFlags.mockEnabled)Log.d("QBLE", "already call back.:"+connectionState);
                    return;
                }
                if (connectionState == 1) {
                    close();
                    callback.onEvent(1, BleUuids.ConnectionState.DISCONNECTED.ordinal());
                    callbackDone = true;
                } else if (connectionState == 3 || connectionState == 4) {
                    // mtuRetryCount allows one retry. For example, connected at 2 s, no MTU by 17
                    // s leads to a retry, and still none by 32 s leads to close and code 3.
                    if (connectionState == 3 && mtuRetryCount < 1) {
                        // Retry to set MTU
                        if (bluetoothGatt.requestMtu(256)) {
                            if (FeatureFlags.mockEnabled)Log.d("QBLE", "gatt Requested MTU successfully [Retry]");
                            startConnectTimeout(15000);
                            callbackDone = false;
                            mtuRetryCount++;
                        } else {
                            if (FeatureFlags.mockEnabled)Log.d("QBLE", "gatt Failed to request MTU");
                            close();
                            callback.onEvent(3, BleUuids.ConnectionState.DISCOVERED.ordinal());
                            callbackDone = true;
                        }
                    } else {
                        close();
                        callback.onEvent(3, BleUuids.ConnectionState.DISCOVERED.ordinal());
                        callbackDone = true;
                    }
                }
            }
        };

        if (FeatureFlags.mockEnabled) Log.d("QBLE", "Set connect timeout... : " + delayInMilli);
        // Set connect timeout
        if (handler != null) {
            // Clears every task on the old handler, including a transfer timeout or scan stop,
            // before posting on a new main-thread handler.
            handler.removeCallbacksAndMessages(null);
        }
        handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(connectTimeoutTask, delayInMilli);
    }

    /**
     * Replaces any pending timeout with the transfer timeout, 30 000 ms from now. Each write
     * result and each notification calls this again, so the limit applies to silence, not to the
     * whole exchange.
     */
    private void startTransferTimeout(){
        try {
            if (FeatureFlags.mockEnabled)Log.d("QBLE", "set timeout...");
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
            handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(transferTimeoutTask, 30 * 1000);
        } catch (Exception ex) {
            Log.d("QBLE", ex.toString());
        }
    }

    /**
     * Looks up the data characteristic by UUID in gattService, turns on local notification, loads
     * either the next chunk or the response marker, and writes with the default write type so that
     * onCharacteristicWrite reports the result. It returns true whenever the characteristic and
     * item exist, even if the write is then refused, because writeCharacteristic reports that case
     * itself with code 7.
     */
    private boolean sendPacket(BluetoothFileTransfer item) {
        boolean result = false;

        // Set send data.
        if (gattService != null) {
            characteristic = this.gattService.getCharacteristic(UUID.fromString("8B00ACE7-EB0B-49B0-BBE9-9AEE0A26E1A3"));
            final int charaProp;

            if (characteristic != null && item != null) {
                charaProp = characteristic.getProperties();
                final int permission = characteristic.getPermissions();
                if ((charaProp | BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
                    if (!bluetoothGatt.setCharacteristicNotification(characteristic, true)) {
                        if (FeatureFlags.mockEnabled)Log.d("QBLE", "set Notification fail.");
                    }
                }

                if ((charaProp | BluetoothGattCharacteristic.PROPERTY_WRITE) > 0) {
                    if (item.getTransferMode() == BleUuids.TransferMode.WRITER_MODE) {
                        byte[] chunk = item.nextChunk();
                        String msg = new String(chunk);
                        if (FeatureFlags.mockEnabled)Log.d("QBLE", "WRITER_MODE send data =  \"" + msg + "\"");
                        characteristic.setValue(chunk);
                    } else {// Reader mode
                        // Marks the response as sent before the write completes. A failed write is
                        // reported separately through code 8.
                        characteristic.setValue(item.getResponseMarker());
                        item.setResponseValid(true);
                    }
                    characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);

                    writeCharacteristic(characteristic);
                }
                result = true;
            } else {
                if (FeatureFlags.mockEnabled)Log.d("QBLE", " send error happened.");
            }
        }

        return result;
    }

    /**
     * Number of MTU retries made by the connect timeout. A retry happens only while this is below
     * 1.
     */
    private int mtuRetryCount = 0;

    /**
     * Returns one of the states listed at the connectionState field, from 0 to 5.
     */
    public int getConnectionState() {
        return connectionState;
    }

    /**
     * Gets the manager once and the adapter on every call. If Bluetooth is off it calls enable(),
     * which does not wait, so this can return true while the adapter is still turning on.
     */
    public boolean initialize() {
        // Get a reference to BluetoothAdapter through BluetoothManager.
        if (bluetoothManager == null) {
            bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
            if (bluetoothManager == null) {
                if (FeatureFlags.mockEnabled)Log.e("QBLE", "Unable to initialize BluetoothManager.");
                return false;
            }
        }

        bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null) {
            if (FeatureFlags.mockEnabled)Log.e("QBLE", "Unable to obtain a BluetoothAdapter.");
            return false;
        }

        if (!bluetoothAdapter.isEnabled()) {
            bluetoothAdapter.enable();
        }

        return true;
    }

    /**
     * Binder for clients in the same process. getService is package-private, so only code in this
     * package can reach the service through it.
     */
    public class LocalBinder extends Binder {
        BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        close();
        return super.onUnbind(intent);
    }

    private final IBinder binder = new LocalBinder();

    /**
     * Clears callbackDone for a new attempt. A missing adapter or address reports code 1 and
     * returns false, and a null device reports code 2. A reconnect on the same address reuses the
     * client without arming a timeout, and a new address closes the old client, connects directly
     * and arms a 10 s timeout. An exception, such as an invalid address rejected by
     * getRemoteDevice, reports code 1 but still returns true.
     */
    public boolean connect(String address) {
        callbackDone = false;

        if (FeatureFlags.mockEnabled)Log.d("QBLE", "connect to " + address);
        try {
            if (bluetoothAdapter == null || address == null) {
                if (FeatureFlags.mockEnabled)Log.w("QBLE", "BluetoothAdapter not initialized or unspecified address.");
                callback.onEvent(1, BleUuids.ConnectionState.DISCONNECTED.ordinal());
                callbackDone = true;
                return false;
            }

            if (deviceAddress != null && address.equals(deviceAddress)
                    && bluetoothGatt != null) {

                if (FeatureFlags.mockEnabled)Log.d("QBLE", "Trying to use an existing mBluetoothGatt for connection.");
                if (bluetoothGatt.connect()) {
                    connectionState = 1;
                } else {
                    callback.onEvent(1, BleUuids.ConnectionState.DISCONNECTED.ordinal());
                    callbackDone = true;
                    return false;
                }
            } else {
                final BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
                if (device == null) {
                    if (FeatureFlags.mockEnabled)Log.w("QBLE", "Device not found.  Unable to connect.");
                    callback.onEvent(2, BleUuids.ConnectionState.DISCONNECTED.ordinal());
                    callbackDone = true;
                    return false;
                }

                if (bluetoothGatt != null) {
                    bluetoothGatt.close();
                }
                // autoConnect false makes a direct connection attempt, and its result arrives in
                // onConnectionStateChange.
                bluetoothGatt = device.connectGatt(this, false, gattCallback);
                if (FeatureFlags.mockEnabled)Log.d("QBLE", "Trying to create a new connection. :" + address);
                deviceAddress = address;
                connectionState = 1;
                startConnectTimeout(10000);
            }
        } catch (Exception ex) {
            callback.onEvent(1, BleUuids.ConnectionState.DISCONNECTED.ordinal());
            Log.d("QBLE", ex.toString());
        }
        return true;
    }

    /**
     * Cancels every pending handler task first, so no timeout or scan stop fires afterwards. The
     * disconnect itself is asynchronous, and its result comes through onConnectionStateChange.
     */
    public void disconnect() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        if (bluetoothAdapter == null || bluetoothGatt == null) {
            if (FeatureFlags.mockEnabled)Log.w("QBLE", "BluetoothAdapter not initialized");
            return;
        }

        bluetoothGatt.disconnect();
    }

    /**
     * After this, getServices returns null and connect() creates a new client even for the same
     * address.
     */
    public void close() {
        disconnect();
        if (bluetoothGatt != null) {
            bluetoothGatt.close();
            bluetoothGatt = null;
        }
    }

    /**
     * Only queues the write, and the outcome arrives in onCharacteristicWrite. If queuing is
     * refused, it sets aborted, reports code 7 and ends the exchange.
     */
    public void writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (bluetoothAdapter == null || bluetoothGatt == null) {
            if (FeatureFlags.mockEnabled)Log.w("QBLE", "BluetoothAdapter not initialized");
            return;
        }
        boolean ok = bluetoothGatt.writeCharacteristic(characteristic);

        if (!ok) {
            if (FeatureFlags.mockEnabled)Log.d("QBLE", "set write fail..");
            aborted = true;
            callback.onMessage(7, "");
            callbackDone = true;
        }
    }

    /**
     * Returns null when there is no client. Otherwise it returns the services from the last
     * discovery.
     */
    public List<BluetoothGattService> getServices() {
        if (bluetoothGatt == null) return null;

        return bluetoothGatt.getServices();
    }

    public BluetoothDevice getConnectedDevice() {
        return connectedDevice;
    }

    /**
     * onEvent carries a code and a ConnectionState ordinal, and onMessage carries a code and text,
     * empty except for the reply codes 0 and 9. onDeviceFound with two nulls means the scan ended
     * without a match.
     */
    public interface ConnectionCallback {
        void onEvent(int code, int state);
        void onMessage(int code, String message);
        void onDeviceFound(String deviceName, String deviceAddress);
    }

    /**
     * Must be set before startScan, because onScanResult reads it for every result.
     */
    public void setDeviceName(String deviceNameLight) {
        deviceName = deviceNameLight;
    }

    public void startScan() {
        scanLeDevice(true);
    }

    public void stopScan() {
        scanLeDevice(false);
    }

    // 1 scanning, 2 stopped
    private int scanMode = 2;

    /**
     * When enabled, it builds a new handler, posts a 10 s stop task that reports no match, and
     * starts scanning. If there is no scanner, the stop task is removed and reportScanTimeout
     * reports the end after 3 s. Disabling stops the scan without calling onDeviceFound.
     */
    private void scanLeDevice(final boolean enable) {
        if (FeatureFlags.mockEnabled)Log.d("QBLE", "scanLeDevice==> " + enable + ",  device name: " + deviceName);
        try {
            if (enable) {
                initialize();
                scanner = bluetoothAdapter.getBluetoothLeScanner();
                scanSettings = new ScanSettings.Builder()
                        .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                        .build();
                if (FeatureFlags.mockEnabled)Log.d("QBLE", "scan BLE postDelayed start");
                // Replacing the handler here does not clear it, so tasks posted on the previous
                // handler stay pending.
                handler = new Handler();
                stopScanTask = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (FeatureFlags.mockEnabled)Log.d("QBLE", "stopScan");
                            scanMode = 2;
                            callback.onDeviceFound(null, null);
                            if (scanner != null && bluetoothAdapter != null) {
                                scanner.stopScan(scanCallback);
                            }

                        } catch (Exception ex) {
                            Log.d("QBLE", "run scan exception : " + ex.toString());
                        }
                    }
                };
                handler.postDelayed(stopScanTask, 10000);

                if (scanner == null) {
                    handler.removeCallbacks(stopScanTask);
                    reportScanTimeout();
                } else {
                    scanMode = 1;
                    scanner.startScan(scanCallback);
                }
            } else {
                scanMode = 2;
                if (scanner != null && bluetoothAdapter != null) {
                    scanner.stopScan(scanCallback);
                }
            }
        } catch (Exception ex) {
            Log.d("QBLE", "[scan error]" + ex.toString());
            reportScanTimeout();
        }
    }

    /**
     * Marks scanning as stopped and, 3 s later, stops the scanner and reports no match. It uses
     * its own handler, so arming a connect or transfer timeout does not cancel it.
     */
    private void reportScanTimeout() {
        if (FeatureFlags.mockEnabled)Log.d("QBLE", "ready callback.");
        scanMode = 2;
        Handler tmp = new Handler();
        tmp.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (scanner != null && bluetoothAdapter != null) {
                    scanner.stopScan(scanCallback);
                }
                callback.onDeviceFound(null, null);
            }
        }, 3000);
    }

    /**
     * Used without null checks throughout, so it must be set before any scan, connect or send.
     */
    public ConnectionCallback callback;

    public void setCallback(ConnectionCallback connectionCallback) {
        callback = connectionCallback;
    }

    /**
     * Handles results from the scan started in scanLeDevice.
     */
    private ScanCallback scanCallback = new ScanCallback() {

        @Override
        public void onScanResult(int callbackType, ScanResult result) {

            final BluetoothDevice device = result.getDevice();
            if (FeatureFlags.mockEnabled)Log.d("QBLE", "ble devices name:" + device.getName());

            // Ignores results that arrive after the scan was marked stopped, so only one device is
            // reported.
            if (scanMode == 2) {
                return;
            }

            // Compares names ignoring case. For example, deviceName "Lamp" matches an advertised
            // name "LAMP", and devices without a name never match.
            if (device.getName() == null || !device.getName().equalsIgnoreCase(deviceName)) {
                return;
            }
            if (FeatureFlags.mockEnabled) {
                Log.d("QBLE", "callbackType" + String.valueOf(callbackType));
                Log.d("QBLE", "result" + result.toString());
                Log.d("QBLE", "device name : " + device.getName());
                Log.d("QBLE", "device address : " + device.getAddress());
            }

            // The first match stops the scan and removes the 10 s stop task, so no null report
            // follows. The device is stored for getConnectedDevice.
            scanMode = 2;
            scanner.stopScan(scanCallback);
            handler.removeCallbacks(stopScanTask);
            connectedDevice = device;
             callback.onDeviceFound(device.getName(), device.getAddress());
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            // Only logs, and no device is reported from batch results.
            for (ScanResult sr : results) {
                if (FeatureFlags.mockEnabled)Log.i("QBLE", "ScanResult - Results" + sr.toString());
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            if (FeatureFlags.mockEnabled)Log.e("QBLE", "Scan Failed .Error Code: " + errorCode);
            if (bluetoothAdapter != null) {
                bluetoothAdapter.disable();

            }
        }
    };
}
