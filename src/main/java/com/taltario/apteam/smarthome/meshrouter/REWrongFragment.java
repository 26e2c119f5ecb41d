/*
 * Failure screen of RE pairing: it reads the host activity's error code and walks an if/else chain
 * to choose the title, hint lines, illustration and which buttons show. Most codes match exactly,
 * ignoring case, while 11-5, 12-5, 13-5 and 14-5 match as prefixes, so "14-5-2" lands in the 14-5
 * branch. For non-H7a types several branches start a frame animation and set animationRunning, and
 * the Next handler stops it before calling leaveWrongPage. Whichever branch runs, or none, the raw
 * code is written to the error field at the end.
 */
package com.taltario.apteam.smarthome.meshrouter;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltario.apteam.smarthome.FollowOutMain;
import com.taltario.apteam.smarthome.R;
import com.taltario.apteam.smarthome.config.FeatureFlags;
import com.taltario.apteam.smarthome.widget.BaseFragment;

public class REWrongFragment extends BaseFragment {
    private TextView titleView;
    private TextView errorView;
    private TextView subMessage1View;
    private TextView subMessage2View;
    private TextView subMessage3View;
    private TextView messageView;
    private FollowOutMain activity;
    private Button exitButton;
    private Button retryButton;
    private Button nextButton;
    private ImageView wrongImage;
    private ImageView h7aImage;
    private TextView imageMessage;
    private LinearLayout buttonLayout;
    /**
     * Set true only by the branches that start the animation on wrongImage; Next reads it to know
     * whether there is an animation to stop.
     */
    private boolean animationRunning = false;
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        if(FeatureFlags.mockEnabled) {
            Log.d("momo", "REWrongFragment onCreateView");
        }
        // getErrorCode, getReType and every button callback go through this cached host, so
        // onCreate must have run before onCreateView.
        activity = (FollowOutMain)getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState){
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.pair_wrong, container, false);
        exitButton = (Button) root.findViewById(R.id.Btnexit);
        retryButton = (Button) root.findViewById(R.id.Btnagain);
        wrongImage = (ImageView) root.findViewById(R.id.image);
        h7aImage = (ImageView) root.findViewById(R.id.image_h7a);
        imageMessage = (TextView) root.findViewById(R.id.image_msg);
        titleView = (TextView) root.findViewById(R.id.title);
        errorView = (TextView) root.findViewById(R.id.error);
        subMessage1View = (TextView) root.findViewById(R.id.submsg1);
        subMessage2View = (TextView) root.findViewById(R.id.submsg2);
        subMessage3View = (TextView) root.findViewById(R.id.submsg3);
        messageView = (TextView) root.findViewById(R.id.submsg);
        buttonLayout = (LinearLayout) root.findViewById(R.id.btn_linear);
        nextButton = (Button) root.findViewById(R.id.BtnNext);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The H7a check mirrors the branches below, which show a static image for H7a and
                // never start the animation.
                if(animationRunning && activity.getReType() != activity.reTypeH7a){
                    // The cast relies on the layout giving this image an animation-list
                    // background; it is the same drawable that a branch below started.
                    AnimationDrawable wrongAnimation = (AnimationDrawable)wrongImage.getBackground();
                    wrongAnimation.stop();
                }
                activity.leaveWrongPage();
            }
        });
        // Exit and retry forward straight to the host without touching this screen's state.
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.exitPairing();
            }
        });
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.retryPairing();
            }
        });
        // getErrorCode must not return null, since equalsIgnoreCase and startsWith are called on
        // it directly; a code no branch matches leaves every view as the layout defines it, apart
        // from the error text.
        if(activity.getErrorCode().equalsIgnoreCase("11-1")){
            titleView.setText(getResources().getString(R.string.re_wrong_cant_connect_title));
            // When the serial was typed by hand, the first line quotes it through String.format,
            // so that string resource needs a placeholder for the serial; otherwise two generic
            // lines are shown and the third is hidden.
            if(activity.isSnTyped()){
                String msg1 = String.format(getResources().getString(R.string.re_wrong_typing),activity.getSerialNumber()); ;
                subMessage1View.setText(msg1);
                subMessage2View.setText(getResources().getString(R.string.re_wrong_check_bt2));
                subMessage3View.setText(getResources().getString(R.string.re_wrong_reset3));
            }else {
                subMessage1View.setText(getResources().getString(R.string.re_wrong_check_bt1));
                subMessage2View.setText(getResources().getString(R.string.re_wrong_reset2));
                subMessage3View.setVisibility(View.GONE);
            }
            // H7a gets a static reset picture; other types get the animated one, started before it
            // is made visible, each with its own notice.
            if(activity.getReType() == activity.reTypeH7a){
                h7aImage.setVisibility(View.VISIBLE);
                imageMessage.setText(R.string.re_wrong_notice_h7a_reset);
            }else {
                animationRunning = true;
                AnimationDrawable wrongAnimation = (AnimationDrawable)wrongImage.getBackground();
                wrongAnimation.start();
                wrongImage.setVisibility(View.VISIBLE);
                imageMessage.setText(R.string.re_wrong_notice);
            }
            // In this branch and the next, the button row and Next keep whatever visibility the
            // layout gives them.
            imageMessage.setVisibility(View.VISIBLE);
        }else if(activity.getErrorCode().equalsIgnoreCase("11-2")||activity.getErrorCode().equalsIgnoreCase("11-3")||activity.getErrorCode().equalsIgnoreCase("11-4")
                || activity.getErrorCode().equalsIgnoreCase("13-1")||activity.getErrorCode().equalsIgnoreCase("13-2")||activity.getErrorCode().equalsIgnoreCase("13-3")||activity.getErrorCode().equalsIgnoreCase("13-4")
                || activity.getErrorCode().equalsIgnoreCase("14-1") || activity.getErrorCode().equalsIgnoreCase("14-2") || activity.getErrorCode().equalsIgnoreCase("14-3") || activity.getErrorCode().equalsIgnoreCase("14-4") ){
            // These eleven codes from the 11, 13 and 14 groups get the same connect-failure
            // content as 11-1, minus the typed-serial wording.
            titleView.setText(getResources().getString(R.string.re_wrong_cant_connect_title));
            subMessage1View.setText(getResources().getString(R.string.re_wrong_check_bt1));
            subMessage2View.setText(getResources().getString(R.string.re_wrong_reset2));
            subMessage3View.setVisibility(View.GONE);
            if(activity.getReType() == activity.reTypeH7a){
                h7aImage.setVisibility(View.VISIBLE);
                imageMessage.setText(R.string.re_wrong_notice_h7a_reset);
            }else {
                animationRunning = true;
                AnimationDrawable wrongAnimation = (AnimationDrawable)wrongImage.getBackground();
                wrongAnimation.start();
                wrongImage.setVisibility(View.VISIBLE);
                imageMessage.setText(R.string.re_wrong_notice);
            }
            imageMessage.setVisibility(View.VISIBLE);
        }else if(activity.getErrorCode().startsWith("11-5")||activity.getErrorCode().startsWith("12-5")){
            // Add failure for 11-5 or 12-5 prefixes: a single message replaces all three hint
            // lines, the button row is shown and Next is hidden.
            titleView.setText(getResources().getString(R.string.re_add_fail_title));
            messageView.setText(getResources().getString(R.string.re_add_fail_msg1));
            messageView.setVisibility(View.VISIBLE);
            subMessage1View.setVisibility(View.GONE);
            subMessage2View.setVisibility(View.GONE);
            subMessage3View.setVisibility(View.GONE);
            buttonLayout.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.GONE);
        }else if(activity.getErrorCode().equalsIgnoreCase("12-1")||activity.getErrorCode().equalsIgnoreCase("12-2")||activity.getErrorCode().equalsIgnoreCase("12-3")||activity.getErrorCode().equalsIgnoreCase("12-4")){
            // No title is set for 12-1 to 12-4, so the title keeps its layout text; the second
            // line's restart hint differs for H7a.
            subMessage1View.setText(getResources().getString(R.string.re_wrong_check_wifi));
            subMessage3View.setVisibility(View.GONE);
            // Only H7a gets an image here, and no animation is started in this branch.
            if(activity.getReType() == activity.reTypeH7a){
                h7aImage.setVisibility(View.VISIBLE);
                subMessage2View.setText(getResources().getString(R.string.re_wrong_restart_h7a));
                imageMessage.setText(R.string.re_wrong_notice_h7a_restart);
                imageMessage.setVisibility(View.VISIBLE);
            }else {
                subMessage2View.setText(getResources().getString(R.string.re_wrong_restart));
            }
            buttonLayout.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.GONE);
        }else if(activity.getErrorCode().equalsIgnoreCase("12-6")){
            // 12-6 and 16-2 fill in identical verification-failure content; both hide the button
            // row and leave only Next.
            titleView.setText(getResources().getString(R.string.pair_wrong_title_verify_fail));
            messageView.setText(getResources().getString(R.string.pair_wrong_msg_verify_fail));
            messageView.setVisibility(View.VISIBLE);
            subMessage1View.setVisibility(View.GONE);
            subMessage2View.setVisibility(View.GONE);
            subMessage3View.setVisibility(View.GONE);
            buttonLayout.setVisibility(View.GONE);
            nextButton.setVisibility(View.VISIBLE);
        }else if(activity.getErrorCode().equalsIgnoreCase("12-7")){
            // 12-7 reuses strings from a settings screen with the same Next-only button layout.
            titleView.setText(getResources().getString(R.string.setting_global4_title));
            messageView.setText(getResources().getString(R.string.setting_global4_msg));
            messageView.setVisibility(View.VISIBLE);
            subMessage1View.setVisibility(View.GONE);
            subMessage2View.setVisibility(View.GONE);
            subMessage3View.setVisibility(View.GONE);
            buttonLayout.setVisibility(View.GONE);
            nextButton.setVisibility(View.VISIBLE);
        }else if(activity.getErrorCode().startsWith("13-5")||activity.getErrorCode().equalsIgnoreCase("14-6")){
            titleView.setText(getResources().getString(R.string.re_add_fail_title));
            buttonLayout.setVisibility(View.GONE);
            nextButton.setVisibility(View.VISIBLE);
            messageView.setText(getResources().getString(R.string.re_add_fail_msg));
            messageView.setVisibility(View.VISIBLE);
            subMessage1View.setVisibility(View.GONE);
            subMessage2View.setVisibility(View.GONE);
            subMessage3View.setVisibility(View.GONE);
            if(activity.getReType() == activity.reTypeH7a){
                h7aImage.setVisibility(View.VISIBLE);
                imageMessage.setText(R.string.re_wrong_notice_h7a_reset);
            }else {
                animationRunning = true;
                AnimationDrawable wrongAnimation = (AnimationDrawable)wrongImage.getBackground();
                wrongAnimation.start();
                wrongImage.setVisibility(View.VISIBLE);
                imageMessage.setText(R.string.re_wrong_notice);
            }
            imageMessage.setVisibility(View.VISIBLE);
        }else if(activity.getErrorCode().startsWith("14-5")){
            titleView.setText(getResources().getString(R.string.re_add_fail_title));
            buttonLayout.setVisibility(View.GONE);
            nextButton.setVisibility(View.VISIBLE);
            messageView.setText(getResources().getString(R.string.re_add_return_fail_msg));
            messageView.setVisibility(View.VISIBLE);
            subMessage1View.setVisibility(View.GONE);
            subMessage2View.setVisibility(View.GONE);
            subMessage3View.setVisibility(View.GONE);
            if(activity.getReType() == activity.reTypeH7a){
                h7aImage.setVisibility(View.VISIBLE);
                imageMessage.setText(R.string.re_wrong_notice_h7a_reset);
            }else {
                animationRunning = true;
                AnimationDrawable wrongAnimation = (AnimationDrawable)wrongImage.getBackground();
                wrongAnimation.start();
                wrongImage.setVisibility(View.VISIBLE);
                imageMessage.setText(R.string.re_wrong_notice);
            }
            imageMessage.setVisibility(View.VISIBLE);
        }else if(activity.getErrorCode().equalsIgnoreCase("16-1")){
            // Location failure for 16-1, again with Next as the only way forward.
            titleView.setText(getResources().getString(R.string.re_location_fail_title));
            messageView.setText(getResources().getString(R.string.re_location_fail_msg));
            messageView.setVisibility(View.VISIBLE);
            subMessage1View.setVisibility(View.GONE);
            subMessage2View.setVisibility(View.GONE);
            subMessage3View.setVisibility(View.GONE);
            buttonLayout.setVisibility(View.GONE);
            nextButton.setVisibility(View.VISIBLE);
        }else if(activity.getErrorCode().equalsIgnoreCase("16-2")){
            titleView.setText(getResources().getString(R.string.pair_wrong_title_verify_fail));
            messageView.setText(getResources().getString(R.string.pair_wrong_msg_verify_fail));
            messageView.setVisibility(View.VISIBLE);
            subMessage1View.setVisibility(View.GONE);
            subMessage2View.setVisibility(View.GONE);
            subMessage3View.setVisibility(View.GONE);
            buttonLayout.setVisibility(View.GONE);
            nextButton.setVisibility(View.VISIBLE);
        }
        // Written after the chain, so every code, matched or not, is shown to the user as
        // received.
        errorView.setText(activity.getErrorCode());
        return root;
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
