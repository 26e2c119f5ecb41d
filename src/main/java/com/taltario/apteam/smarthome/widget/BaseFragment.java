package com.taltario.apteam.smarthome.widget;

import android.support.v4.app.Fragment;

/**
 * Base of the pages FollowOutMain shows. reset and onIdle are the hooks a page overrides to clear
 * its state; both do nothing here.
 */
public class BaseFragment extends Fragment {

    public void reset() {
    }

    public void onIdle() {
    }
}
