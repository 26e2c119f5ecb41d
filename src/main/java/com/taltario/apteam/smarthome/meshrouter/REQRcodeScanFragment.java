/*
 * Runs a QR scan screen whose surface view reports each decoded string to onQRcodeResult. The
 * code's prefix is checked against the product type and the selected model. On a match the
 * activity stores the code, turns off manual setup and starts pairing; otherwise it receives a
 * mismatch callback. getCropRect hands the scanner the finder view's frame for the given preview
 * size.
 */
package com.taltario.apteam.smarthome.meshrouter;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taltario.apteam.smarthome.FollowOutMain;
import com.taltario.apteam.smarthome.R;
import com.taltario.apteam.smarthome.config.FeatureFlags;
import com.taltario.apteam.smarthome.pair.QRcodeSurfaceView;
import com.taltario.apteam.smarthome.widget.BaseFragment;
import com.taltario.apteam.smarthome.widget.QRcodefinderView;

public class REQRcodeScanFragment extends BaseFragment implements QRcodeSurfaceView.ScanCallback2 {
    private FollowOutMain activity;
    private QRcodeSurfaceView previewSurface;
    private QRcodefinderView finderView;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        if (FeatureFlags.mockEnabled)
            Log.d("momo", "REQRcodeScanFragment onCreate");

        activity = (FollowOutMain) getActivity();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pair_qrscan, container, false);
        view.setBackgroundColor(getResources().getColor(R.color.white));

        previewSurface = (QRcodeSurfaceView) view.findViewById(R.id.previewsurface);
        finderView = (QRcodefinderView) view.findViewById(R.id.qrcodefinder);
        // Registers this fragment for both scan results and crop-rectangle requests.
        previewSurface.setCallback(this);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void clearState() {
    }

    @Override
    public void onQRcodeResult(String result) {
        if (FeatureFlags.mockEnabled)
            Log.d("momo", "onQRcodeResult==>" + result);


        // For the Yx3 product type the legacy rule below applies; every other type is checked
        // against the selected model.
        if(activity.getProductType() !=activity.productTypeYx3) {
            if(activity.getSelectedModel() ==activity.modelH7a) {
                // Example: "H7A" followed by any suffix is accepted when H7A is selected; a code
                // starting with "YX3A" reaches onQRcodeMismatch.
                if (result.startsWith("H7A")) {
                    activity.setScannedCode(result);
                    // The scanned code and manual flag are set before startPairing is called.
                    activity.setManualSetup(false);
                    activity.startPairing();
                }
                else  {
                    activity.onQRcodeMismatch();
                }
            }
            else if(activity.getSelectedModel() ==activity.modelYx3a) {
                if (result.startsWith("YX3A")) {
                    activity.setScannedCode(result);
                    activity.setManualSetup(false);
                    activity.startPairing();
                }
                else  {
                    activity.onQRcodeMismatch();
                }
            }
        }
        else {
            // Both code families start with "YX3", so "YX3A" must be excluded explicitly. Example:
            // "YX3" followed by a digit is accepted, while "YX3A…" goes to onLegacyQRcodeMismatch.
            if (result.startsWith("YX3") && !result.startsWith("YX3A")) {
                activity.setScannedCode(result);
                activity.setManualSetup(false);
                activity.startPairing();
            } else {
                activity.onLegacyQRcodeMismatch();
            }

        }


    }

    @Override
    public Rect getCropRect(int width, int height) {
        return finderView.getFramingRect(width, height);
    }
}
