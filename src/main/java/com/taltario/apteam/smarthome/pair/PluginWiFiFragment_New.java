/*
 * Shows the plug-in step of pairing. Its instruction text is built as HTML from two string
 * resources, with an inline image between them for every model except H7A. The image getter below
 * turns each img src into a drawable by treating it as a resource id. Back returns to model choice
 * and Next opens the light-status screen.
 */
package com.taltario.apteam.smarthome.pair;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltario.apteam.smarthome.FollowOutMain;
import com.taltario.apteam.smarthome.R;
import com.taltario.apteam.smarthome.config.FeatureFlags;
import com.taltario.apteam.smarthome.widget.BaseFragment;

public class PluginWiFiFragment_New extends BaseFragment {

    private FollowOutMain host;
    private ImageView backButton, pluginImage;
    private TextView subMsgText, titleText;
    private Button nextButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (FeatureFlags.mockEnabled) {
            Log.d("momo", "PluginWiFiFragment_New onCreate");
        }
        // Throws ClassCastException if the activity is not FollowOutMain. The model check and both
        // buttons use this field.
        host = (FollowOutMain) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.pair_plugin, container, false);

        backButton = (ImageView) view.findViewById(R.id.back);
        nextButton = (Button) view.findViewById(R.id.BtnNext);
        titleText = (TextView) view.findViewById(R.id.title);
        subMsgText = (TextView) view.findViewById(R.id.submsg1);
        pluginImage = (ImageView) view.findViewById(R.id.image);


        String submsg = "";
        // H7A puts its picture in the ImageView and keeps the text plain. Other models keep the
        // layout's image and embed a second image inside the text.
        if (host.getSelectedModel() == host.modelH7a) {
            pluginImage.setImageResource(R.drawable.bg_h7a_wifi_point);
            submsg += getResources().getString(R.string.pair_plugin_submsg1);
            submsg += getResources().getString(R.string.pair_plugin_submsg2);
        } else {
            submsg += getResources().getString(R.string.pair_plugin_submsg1);
            // inline image given by its drawable resource id
            submsg += " <img src='2130837794'> ";
            submsg += getResources().getString(R.string.pair_plugin_submsg2);
        }

        // Html.fromHtml calls the ImageGetter once for each img tag. With no tag the getter is
        // never called, so the H7A text has no inline picture. The null tag handler means unknown
        // tags are not handled specially.
        subMsgText.setText(Html.fromHtml(submsg, new Html.ImageGetter() {

            @Override
            public Drawable getDrawable(String source) {
                // The src must be a decimal integer; anything else throws NumberFormatException
                // while the text is being built.
                int id = Integer.parseInt(source);

                // An id that does not exist throws Resources.NotFoundException. The null theme
                // loads the drawable without theme attributes.
                Drawable d = getResources().getDrawable(id, null);
                // The drawable is given its natural size. Without bounds it would have zero size
                // and not show in the text.
                d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                return d;
            }
        }, null));

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // Back returns to the model list.
                host.showPairChoose();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Next moves on to the light-status step.
                host.showPairLight();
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

    public void release() {
    }

}
