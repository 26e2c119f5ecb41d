/*
 * Shows the pairing step that asks the user to plug in the device, and routes navigation back
 * through the host activity. onCreate caches the host activity, and onCreateView relies on it to
 * pick the image by selected model and to handle both buttons. Back either exits pairing or
 * returns to model choice, depending on the product type; Next moves on to the light page.
 */
package com.taltario.apteam.smarthome.meshrouter;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.taltario.apteam.smarthome.FollowOutMain;
import com.taltario.apteam.smarthome.R;
import com.taltario.apteam.smarthome.config.FeatureFlags;
import com.taltario.apteam.smarthome.widget.BaseFragment;

public class PluginPowerFragment extends BaseFragment {
    private FollowOutMain activity;
    private ImageView backView;
    private Button nextButton;
    private ImageView imageView;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        if (FeatureFlags.mockEnabled)
            Log.d("momo", "PluginPowerFragment onCreate");

        // The host must be FollowOutMain, or this cast throws ClassCastException; the view setup
        // below depends on this reference.
        activity = (FollowOutMain) getActivity();
    }

    @Override

    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.addre_plugin, container, false);
        view.setBackgroundColor(getResources().getColor(R.color.white));

        backView = (ImageView) view.findViewById(R.id.back);
        nextButton = (Button) view.findViewById(R.id.BtnNext);
        imageView = (ImageView) view.findViewById(R.id.image);

        // Only the H7A model swaps the image; other models keep the layout's default picture.
        if(activity.getSelectedModel() ==activity.modelH7a)
        {

            imageView.setImageResource(R.drawable.bg_h7a_re);
        }


        // Enlarges the back icon's tap area within its parent by 15.
        FollowOutMain.expandTouchArea((View) backView.getParent(), backView, 15);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // For the Yx3 product type, back leaves pairing altogether; for any other type it
                // returns to the model choice list.
                if(activity.getProductType()==activity.productTypeYx3) {
                    activity.exitPairing();
                }
                else {
                    activity.showModelChoosePage();
                }
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Next always goes to the light-status page.
                activity.showLightPage();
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

    public void clearState() {
    }
}
