/*
 * Splits a text or file payload into chunks for a BLE link, and rebuilds a text payload from
 * chunks it receives. In writer mode, construction loads the bytes into 182-byte chunks, computes
 * a checksum for text and builds a header. nextChunk then yields the header, each chunk, the end
 * marker once, and null after that. In receiver mode, set by setTransferMode, receiveData takes a
 * header first, then accepts data chunks and the end marker only after checkResponse has matched
 * the response marker; assembleText then joins the stored chunks as UTF-8. Both modes share index,
 * finished, headerSent, checksum and dataLength, which reset clears.
 */
package com.taltario.apteam.smarthome.utils.bluetooth;

import android.util.Log;

import com.taltario.apteam.smarthome.config.FeatureFlags;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

public class BluetoothFileTransfer {
    private final String TAG = "QBLE";
    private final String HEADER_PREFIX = "HD";
    /**
     * Payload bytes per chunk: a 400-byte payload splits into 182, 182 and 36 bytes, so
     * getChunkCount gives 3.
     */
    private final int CHUNK_SIZE = 182;
    /**
     * Defaults to writer mode, so the reset in each constructor loads the payload and builds the
     * header.
     */
    private BleUuids.TransferMode transferMode = BleUuids.TransferMode.WRITER_MODE;
    /**
     * In writer mode this is the payload's byte count; in receiver mode it is the length parsed
     * from the header; getChunkCount uses it in both modes.
     */
    private int dataLength = 0;
    private byte[] header;
    private String text = "";
    private String dataType = "JS";
    private File file;
    /**
     * In writer mode this is the next chunk to send; in receiver mode it is the number of data
     * chunks stored so far.
     */
    private int index = 0;
    /**
     * Seven-byte terminator sent after the last data chunk; isEndMarker matches it ignoring case.
     */
    private byte[] endMarker = {'E', 'O', 'O', 'O', 'O', 'O', 'M'};
    /**
     * Fourteen bytes that checkResponse looks for at the start of a reply before the receiver
     * accepts data.
     */
    private byte[] responseMarker = {'R', 'E', 'S','P','O','N','S','E','H','E','A','D','E','R'};
    /**
     * Payload byte sum mod 100, so 0 to 99: computed for text in writer mode, parsed from the
     * header in receiver mode, and left at 0 for files.
     */
    private int checksum = 0;
    private boolean headerSent = false;
    private boolean finished = false;
    /**
     * Must be true for receiveData to store chunks or accept the end marker; set by checkResponse
     * or setResponseValid, cleared by reset.
     */
    private boolean responseValid=false;
    /**
     * True when the last parsed header named type CA, which skips the checksum check at the end
     * marker.
     */
    private boolean receivedFile = false;

    /**
     * Set to 4 on a checksum mismatch and to 6 when loading the payload throws.
     */
    private int errorCode=0;

    /**
     * Sets type CA before reset so that loadData reads the file; a null, missing or empty file
     * yields no bytes, so reset fails and this throws.
     */
    public BluetoothFileTransfer(File file) {
        this.file = file;
        dataType = "CA";
        if (reset() == false) {
            throw new RuntimeException("init data fail.");
        }
    }

    /**
     * An empty string encodes to no bytes, so loadData fails and the constructor throws.
     */
    public BluetoothFileTransfer(String text) {
        if (FeatureFlags.mockEnabled)
            Log.d(TAG, "BluetoothFileTransfer:" + text);
        this.text = text;
        this.dataType = "JS";
        if (reset() == false) {
            throw new RuntimeException("init data fail.");
        }
    }

    /**
     * Checks only after a header was sent or received, and accepts the exact marker or any longer
     * reply that starts with it. The outcome goes to responseValid, except when a longer reply
     * differs inside the marker: that returns early and leaves responseValid unchanged.
     */
    public boolean checkResponse(byte[] response) {
        boolean result = false;
        if (headerSent == true) {
            if (response.length == this.responseMarker.length) {
                result = Arrays.equals(response, this.responseMarker);
            } else {
                if (FeatureFlags.mockEnabled)
                    Log.d(TAG, "temp compare.");
                if (responseMarker.length <= response.length) {
                    for (int i = 0; i < responseMarker.length; i++) {
                        if (response[i] != responseMarker[i]) {
                            return result;
                        }
                    }
                    result = true;
                }
            }
        }
        responseValid=result;
        return result;
    }

    public byte[] getResponseMarker() {
        return this.responseMarker;
    }

    public void setResponseValid(boolean b){
        this.responseValid=b;
    }

    public boolean getResponseValid(){
        return this.responseValid;
    }

    /**
     * Ceiling of dataLength / 182 by float division, so 400 gives 3 and 182 gives 1; 0 when no
     * length is known.
     */
    public int getChunkCount() {
        if (dataLength == 0)
            return 0;
        else
            return (int) Math.ceil((float) dataLength / CHUNK_SIZE);
    }

    /**
     * Payload pieces in order: filled by loadData in writer mode, appended by receiveData in
     * receiver mode, and replaced by a new list on each receiver-mode reset.
     */
    private ArrayList<byte[]> chunks = new ArrayList<byte[]>();

    /**
     * Concatenates every stored chunk and then decodes once as UTF-8, so a multi-byte character
     * split across two chunks still decodes correctly; with no chunks it stores and returns an
     * empty string.
     */
    public String assembleText() {
        this.text = "";
        StringBuilder sb = new StringBuilder();
        if (chunks != null && chunks.size() > 0) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            for (byte[] b : chunks) {
                bytes.write(b, 0, b.length);
            }
            sb.append(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
        }
        this.text = sb.toString();
        return this.text;
    }

    /**
     * Returns true for an accepted header, data chunk or end marker that passes the checksum
     * check. Returns false outside receiver mode, before any header, before a valid response, on a
     * checksum mismatch, or when an exception such as a null packet is caught.
     */
    public boolean receiveData(byte[] response) {
        boolean result = false;
        try {
            result = true;

            if (FeatureFlags.mockEnabled)
                Log.d(TAG, "Set receiver data:" + response + " len:" + response.length + "  index : " + index + " transferMode : " + transferMode);
            String text = new String(response, StandardCharsets.UTF_8);
            if (FeatureFlags.mockEnabled)
                Log.d(TAG, "text:" + text);
            if (transferMode != BleUuids.TransferMode.RECEIVER_MODE) {
                if (FeatureFlags.mockEnabled)
                    Log.d(TAG, "transfer mode error (must be receiver mode)");
                return false;
            }
            // isHeader stores checksum, length and type as a side effect, so any packet of at
            // least 11 bytes that starts with HD, has JS or CA at characters 7-8 and two digits
            // after is handled as a header here.
            boolean isHeader = isHeader(response);
            if (headerSent == true && isHeader == true) {
                //Start new setting.
                if (FeatureFlags.mockEnabled)
                    Log.d(TAG, "Is new header.");
                // Drops collected chunks and clears all state, including responseValid, then reads
                // the new header values again and marks the header as seen.
                reset();
                isHeader(response);
                headerSent = true;
                return result;
            } else if (isHeader == true) {
                //first header data.
                headerSent = true;
            } else if (headerSent == true && responseValid==true&& isEndMarker(response)) {
                // Reached only for the 7-byte end marker after a header and a valid response; it
                // is tested before the data branch, so the marker is never stored as payload.
                if (FeatureFlags.mockEnabled)
                    Log.d(TAG, "[The last chunk.]");
                //Transmission complete flag.
                finished = true;
                //verify checksum
                if (!receivedFile && !verifyChecksum()) {
                    // Text transfers compare the received byte sum mod 100 with the header value;
                    // file transfers (CA) skip this check and return true.
                    result = false;
                    errorCode=4;
                }

            } else if (headerSent == true && responseValid==true) {
                // The packet array is stored by reference, so later changes to it by the caller
                // change the assembled text.
                if (FeatureFlags.mockEnabled)
                    Log.d(TAG, "add data");
                //add data
                chunks.add(response);
                index++;
            } else {
                //data check error
                if (FeatureFlags.mockEnabled)
                    Log.d(TAG, "data check error");
                // Reached for data that arrives before any header, or before checkResponse has
                // matched.
                result = false;
            }
        } catch (Exception ex) {
            Log.d(TAG, "set data exception : " + ex.toString());
            result = false;

        }
        if (FeatureFlags.mockEnabled)
            Log.d(TAG, "set data : " + result);
        return result;
    }

    /**
     * Every mode change runs reset: receiver mode gets a fresh chunk list, while writer mode loads
     * the text or file again and rebuilds the header.
     */
    public void setTransferMode(BleUuids.TransferMode mode) {
        if (FeatureFlags.mockEnabled)
            Log.d(TAG, "the Set transfer Mode:" + mode);
        if (mode == BleUuids.TransferMode.RECEIVER_MODE)
            text = "";
        this.transferMode = mode;
        this.reset();
    }

    public BleUuids.TransferMode getTransferMode() {
        return this.transferMode;
    }

    public boolean getFinished() {
        return this.finished;
    }

    public int getIndex() {
        return this.index;
    }

    /**
     * For a 400-byte payload, successive calls return the header, three chunks and the end marker,
     * then null. The null return is how the caller learns that nothing is left to send.
     */
    public byte[] nextChunk() {
        byte[] chunk = null;
        if (headerSent == false) {
            headerSent = true;
            if (FeatureFlags.mockEnabled)
                Log.d(TAG, "send HEADER");
            chunk = header;
        } else {
            if (index < getChunkCount()) {

                if (FeatureFlags.mockEnabled)
                    Log.d(TAG, "get main data." + index);
                chunk = this.chunks.get(index);
                index++;
            } else {
                if (finished == false) {
                    finished = true;
                    if (FeatureFlags.mockEnabled)
                        Log.d(TAG, "send last byte array");
                    chunk = this.endMarker;
                }
            }
        }

        return chunk;
    }

    /**
     * Runs only after finished is set, and sums every stored byte as unsigned: chunks holding 'A'
     * and 'B' give 65 + 66 = 131, which becomes checksum 31.
     */
    private boolean verifyChecksum() {
        boolean result = false;
        if (finished) {
            int sum = 0;
            for (byte[] chunk : chunks) {
                for (byte b : chunk)
                    sum = sum + (b & 0xFF);
            }
            int checksum = sum % 100;
            if (FeatureFlags.mockEnabled)
                Log.d(TAG, "checksum: " + checksum + "   header checksum: " + this.checksum);
            if (checksum == this.checksum)
                result = true;
        }
        return result;
    }

    /**
     * Returns false only in writer mode, when there is no payload or no header can be built;
     * receiver mode always succeeds.
     */
    private boolean reset() {
        boolean result = true;
        if (FeatureFlags.mockEnabled)
            Log.d(TAG, "goto init : " + transferMode);
        index = 0;
        finished = false;
        headerSent = false;
        responseValid=false;
        dataLength = 0;
        checksum = 0;
        if (this.transferMode == BleUuids.TransferMode.RECEIVER_MODE) {
            this.chunks = new ArrayList<byte[]>();
            result = true;
        } else if (transferMode == BleUuids.TransferMode.WRITER_MODE) {
            if (loadData() == false) {
                if (FeatureFlags.mockEnabled)
                    Log.d(TAG, " dataToByteArray Error");
                result = false;
            } else {
                if (buildHeader() == false) {
                    if (FeatureFlags.mockEnabled)
                        Log.d(TAG, "generateHeaderArray Error");
                    result = false;
                } else {
                    result = true;
                }
            }

        } else {
            if (FeatureFlags.mockEnabled)
                Log.d(TAG, "INIT ERROR");
            result = false;
        }
        return result;
    }

    /**
     * Header layout is HD, the length as five digits, a two-letter type, then the checksum as two
     * digits. A 400-byte JS text whose sum is 37 mod 100 gives HD00400JS37, 11 bytes. A payload
     * of 100000 bytes or more has no five-digit length, so it gets no header.
     */
    private boolean buildHeader() {
        boolean result = true;
        if (dataLength > 99999)
            return false;
        try {
            header = new byte[11];
            // Files keep checksum 0, so a CA header always ends in 00.
            String headerString = HEADER_PREFIX + formatLength() + dataType + String.format("%02d", checksum);
            if (FeatureFlags.mockEnabled)
                Log.d(TAG, "the header : " + headerString);
            header = headerString.getBytes(StandardCharsets.UTF_8);
        } catch (Exception ex) {
            Log.d(TAG, ex.toString());
            result = false;
        }

        return result;
    }

    /**
     * Reads text as UTF-8 for type JS and the whole file otherwise; it returns false when there
     * are no bytes, so empty text, a null file and an empty file all fail.
     */
    private boolean loadData() {
        byte[] data = null;
        boolean result = false;
        try {
            if (dataType.equalsIgnoreCase("JS")) {
                data = this.text.getBytes("UTF-8");
            } else {
                if (file != null) {
                    data = new byte[(int) this.file.length()];
                    try (FileInputStream fileInputStream = new FileInputStream(file)) {
                        fileInputStream.read(data);
                    }
                }
            }
            if (data != null && data.length > 0) {
                dataLength = data.length;

                //Split byte array
                if (data.length > CHUNK_SIZE) {
                    int start = 0;
                    int chunkSize = 0;
                    while (true) {
                        if (start + CHUNK_SIZE > dataLength) {
                            chunkSize = dataLength - start;
                        } else {
                            chunkSize = CHUNK_SIZE;
                        }
                        byte[] chunk = new byte[chunkSize];
                        System.arraycopy(data, start, chunk, 0, chunkSize);
                        chunks.add(chunk);
                        if ((start + chunkSize) >= dataLength)
                            break;
                        else {
                            start = start + CHUNK_SIZE;
                        }
                    }
                    if (FeatureFlags.mockEnabled)
                        Log.d(TAG, "the list count : " + chunks.size());
                } else {
                    // A payload of up to 182 bytes becomes one chunk that is the data array
                    // itself.
                    chunks.add(data);
                }

                // Only text gets a checksum; file headers carry the 0 set by reset.
                if (dataType.equalsIgnoreCase("JS")) {
                    int checksum = 0;
                    for (byte b : data)
                        checksum += (b & 0xFF);
                    this.checksum = checksum % 100;
                }
                result = true;
            }
        } catch (Exception ex) {
            if (FeatureFlags.mockEnabled)
                Log.d(TAG, "data to byte array error : " + ex.toString());
            errorCode=6;
        }
        return result;
    }

    /**
     * Pads the length to five digits, so 400 becomes 00400.
     */
    private String formatLength() {
        return String.format("%05d", dataLength);
    }

    /**
     * Requires exactly seven bytes, then compares them as text ignoring case.
     */
    private boolean isEndMarker(byte[] response) {
        boolean result = false;
        try {
            if (response.length == this.endMarker.length) {
                String text = new String(response, StandardCharsets.UTF_8);
                if (FeatureFlags.mockEnabled)
                    Log.d(TAG, "the last chunk : " + text);
                result = text.equalsIgnoreCase(new String(this.endMarker, StandardCharsets.UTF_8));
            }
        } catch (Exception ex) {
            Log.d(TAG, ex.toString());
        }
        return result;
    }

    /**
     * Accepts at least 11 bytes that begin with HD and carry JS or CA at characters 7-8, then
     * parses the checksum from characters 9-10 and the length from characters 2-6. HD00400JS37
     * gives length 400, checksum 37 and a text transfer. A non-numeric field throws; the exception
     * is caught and the method returns false.
     */
    private boolean isHeader(byte[] response) {
        boolean result = false;
        try {
            if (response.length >= HEADER_PREFIX.length() + 9) {
                String text = new String(response, StandardCharsets.UTF_8);
                if (FeatureFlags.mockEnabled)
                    Log.d(TAG, "Going to check header." + text);
                if (text != null && text.length() >= (HEADER_PREFIX.length() + 9) && text.indexOf(HEADER_PREFIX) == 0) {
                    if (text.substring(HEADER_PREFIX.length() + 5, HEADER_PREFIX.length() + 7).equalsIgnoreCase("JS") || text.substring(HEADER_PREFIX.length() + 5, HEADER_PREFIX.length() + 7).equalsIgnoreCase("CA")) {
                        checksum = Integer.parseInt(text.substring(HEADER_PREFIX.length() + 7, HEADER_PREFIX.length() + 9));
                        receivedFile = text.substring(HEADER_PREFIX.length() + 5, HEADER_PREFIX.length() + 7).equalsIgnoreCase("CA");
                        dataLength = Integer.parseInt(text.substring(2, HEADER_PREFIX.length() + 5));
                        result = true;
                    }
                }
            }
        } catch (Exception ex) {
            Log.d(TAG, "check header error:" + ex.toString());
        }
        return result;
    }
}
