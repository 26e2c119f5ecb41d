package com.taltario.apteam.smarthome.pair;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;

/**
 * The camera preview that reads a device's QR code. The camera is the phone's: it is opened when
 * the surface appears (if the phone has one) and released when it goes. Each preview frame is
 * decoded within the callback's crop rect by ZXing's QR reader (com.google.zxing:core, Maven
 * Central); the first text read ends the scan and goes to ScanCallback2.onQRcodeResult. Under
 * Robolectric the camera is the host's shadow camera, whose preview frames a test hands in.
 */
public class QRcodeSurfaceView extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback {

    /** Receives the text read, and gives the part of a preview frame to decode. */
    public interface ScanCallback2 {
        void onQRcodeResult(String result);

        Rect getCropRect(int width, int height);
    }

    private final QRCodeReader reader = new QRCodeReader();
    private ScanCallback2 callback;
    private Camera camera;

    public QRcodeSurfaceView(Context context) {
        this(context, null);
    }

    public QRcodeSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setCallback(ScanCallback2 callback) {
        this.callback = callback;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (Camera.getNumberOfCameras() == 0) {
            return;
        }
        try {
            camera = Camera.open();
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            closeCamera();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        closeCamera();
    }

    private void closeCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /** A preview frame (NV21: its luminance plane first): decodes the crop rect; no code, no result. */
    @Override
    public void onPreviewFrame(byte[] data, Camera frameCamera) {
        if (callback == null || data == null) {
            return;
        }
        Camera.Size size = frameCamera.getParameters().getPreviewSize();
        Rect crop = callback.getCropRect(size.width, size.height);
        Result result;
        try {
            result = reader.decode(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(data,
                    size.width, size.height, crop.left, crop.top, crop.width(), crop.height(), false))));
        } catch (ReaderException e) {
            return;
        } finally {
            reader.reset();
        }
        closeCamera();
        callback.onQRcodeResult(result.getText());
    }
}
