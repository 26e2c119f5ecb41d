/*
 * Manual serial entry step of pairing: the typed serial must be exactly 16 characters, is
 * upper-cased, and is then checked against a prefix chosen by the host activity's product type and
 * RE type. An accepted serial is stored on the host with setSerialNumber and setSnTyped(true)
 * before onSnAccepted is called, while a wrong prefix is reported through onSnInvalid or
 * onSnTypeMismatch. The host is captured in onCreate, so it must be set before onCreateView reads
 * its types and before any button is pressed.
 */
package com.taltario.apteam.smarthome.meshrouter;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;

import com.taltario.apteam.smarthome.FollowOutMain;
import com.taltario.apteam.smarthome.R;
import com.taltario.apteam.smarthome.config.FeatureFlags;
import com.taltario.apteam.smarthome.widget.BaseFragment;

public class REQRcodeTypeFragment extends BaseFragment {
    private AutoCompleteTextView snEdit;
    private Button nextButton;
    private FollowOutMain activity;
    private ImageView backView;
    private ImageView typeImage;
    /**
     * Caches the host; the cast throws ClassCastException if this fragment is attached to any
     * activity other than FollowOutMain.
     */
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        if(FeatureFlags.mockEnabled) {
            Log.d("momo", "REQRcodeTypeFragment onCreate");
        }
        activity = (FollowOutMain)getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.pair_qrtype, container, false);
        view.setBackgroundColor(getResources().getColor(R.color.white));
        snEdit = (AutoCompleteTextView) view.findViewById(R.id.sn_edit);
        nextButton = (Button) view.findViewById(R.id.BtnNext);
        backView = (ImageView) view.findViewById(R.id.back);
        typeImage = (ImageView) view.findViewById(R.id.image);
        // Only the H7a type swaps the example picture; every other type keeps the image set in the
        // layout.
        if(activity.getReType() == activity.reTypeH7a){
            typeImage.setImageResource(R.drawable.bg_h7a_type_code);
        }
        snEdit.setTransformationMethod(new com.taltario.apteam.smarthome.widget.SnTransformationMethod());
        // Hands the back icon, its parent and the value 15 to the host's static helper; the cast
        // needs the icon's parent to be a View.
        FollowOutMain.expandTouchArea((View)backView.getParent(), backView, 15);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.backFromTypeCode();
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: empty text gets the required-field error, any length other
                // than 16 gets the serial-format error, and only a 16-character entry reaches the
                // prefix checks.
                if(snEdit.length()==0){
                    snEdit.setError(getResources().getString(R.string.error_field_required));
                }else if(snEdit.length() != 16){
                    snEdit.setError(getResources().getString(R.string.pair_type_sn));
                }else{
                    // Upper-casing lets lower-case input pass the prefix tests, and the
                    // upper-cased form is what gets stored.
                    String sn = snEdit.getText().toString().toUpperCase();
                    if(activity.getProductType() == activity.productTypeYx3){
                        // YX3A also starts with YX3, so it is excluded explicitly: "yx3a..."
                        // becomes "YX3A..." and goes to onSnInvalid, while "YX3B..." is accepted.
                        if(sn.startsWith("YX3") && !sn.startsWith("YX3A")){
                            activity.setSerialNumber(sn);
                            activity.setSnTyped(true);
                            activity.onSnAccepted();
                        }else{
                            activity.onSnInvalid();
                        }
                    }else{
                        if(activity.getReType() == activity.reTypeH7a){
                            if(sn.startsWith("H7A")){
                                activity.setSerialNumber(sn);
                                activity.setSnTyped(true);
                                activity.onSnAccepted();
                            }else{
                                activity.onSnTypeMismatch();
                            }
                        }else if(activity.getReType() == activity.reTypeYx3a){
                            if(sn.startsWith("YX3A")){
                                activity.setSerialNumber(sn);
                                activity.setSnTyped(true);
                                activity.onSnAccepted();
                            }else{
                                activity.onSnTypeMismatch();
                            }
                        }
                    }
                }
            }
        });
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

    public void noOp(){

    }
}
