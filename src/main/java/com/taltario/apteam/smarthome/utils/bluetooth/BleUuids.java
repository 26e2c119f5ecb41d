/*
 * Holds shared Bluetooth LE constants: two 128-bit UUIDs kept as strings, plus enums that name a
 * transfer direction, a chunk outcome and a connection state.
 */
package com.taltario.apteam.smarthome.utils.bluetooth;

public class BleUuids {
    public static String HEART_RATE_MEASUREMENT_UUID = "00002a37-0000-1000-8000-00805f9b34fb";
    public static String CLIENT_CONFIG_UUID = "00002902-0000-1000-8000-00805f9b34fb";
    public static enum TransferMode{
        RECEIVER_MODE,WRITER_MODE
    }

    public static enum ChunkStatus{
        ALL_SET,ERROR,HAS_NEXT
    }

    public static enum ConnectionState {
        CONNECTED, DISCONNECTED,DISCOVERED
    }
}
