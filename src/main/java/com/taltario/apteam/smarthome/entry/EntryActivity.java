/*
 * Runs the sign-in flow in one container frame: EntryFragment is shown first, and showPage swaps
 * in the register, login, password, mail and verify pages, pushing each onto the fragment back
 * stack. On creation the activity starts and binds TrackerService. Once connected, it registers a
 * ServiceCallback whose handlers store a returned user_id in shared preferences and pass each
 * result to the page fragment found by its class-name tag, or else to EntryFragment. The page
 * index set through setCurrentPage drives onBackPressed. The activity ends with RESULT_OK through
 * finishOk, onActionSuccess when good is 1, or finishWithResult, and each of these unbinds the
 * service before finishing.
 */
package com.taltario.apteam.smarthome.entry;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltario.apteam.app.cartracing.clientservice.DebugFlags;
import com.taltario.apteam.app.cartracing.clientservice.ServiceCallback;
import com.taltario.apteam.app.cartracing.clientservice.TrackService;
import com.taltario.apteam.smarthome.R;
import com.taltario.apteam.smarthome.LoggingCallback;
import com.taltario.apteam.smarthome.service.TrackerService;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class EntryActivity extends AppCompatActivity {

    private static final String LOGTAG = "EntryActivity";

    /**
     * Container for every page fragment, and also the anchor view for every Snackbar this activity
     * shows.
     */
    private FrameLayout contentFrame;
    /**
     * Index of the visible page as last passed to setCurrentPage; 0 is the entry page and 1 to 5
     * match the fragments checked in isLoading. It starts at 0, so a back press right after launch
     * goes to the exit prompt.
     */
    private int currentPage = 0;

    /**
     * Remote interface to the tracker service; it is null until onServiceConnected runs and again
     * after onServiceDisconnected, so callers of getService must expect null.
     */
    private TrackService clientService = null;
    /**
     * True only when bindService reported success; it guards unbindTrackerService, so a finish
     * path followed by onDestroy unbinds just once.
     */
    private boolean serviceBound = false;

    /**
     * Set by the first back press on page 0 and cleared by exitHandler after exitDelayMs; a second
     * press while it is set exits the activity.
     */
    private boolean exitPending = false;
    private long exitDelayMs = 1500;
    /**
     * Any message clears the flag, so the exit window is exitDelayMs long: with 1500, a second
     * press 1.2 s after the first exits, while one at 1.6 s only shows the prompt again.
     */
    private Handler exitHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            exitPending = false;
        }
    };

    /**
     * Chooses which system UI flags onResume applies; showPage clears it, and a back press from
     * page 1 or 2 sets it again.
     */
    private boolean inFirstPage = true;

    private boolean skipCheck = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added, so this has to come
        // before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entry);
        contentFrame = (FrameLayout) findViewById(R.id.entryfragment);
        // The action bar stays hidden on the entry page; setActionBarTitle shows it again with a
        // custom view.
        getSupportActionBar().hide();

        // Bound on every creation, including recreation, and paired with the unbind in onDestroy.
        bindTrackerService();

        // Only on a fresh start: after recreation the fragment manager restores the existing
        // fragments, and adding here again would stack a second EntryFragment.
        if (savedInstanceState == null) {
            if (DebugFlags.debugEnabled) {
                Log.d(LOGTAG, "savedInstanceState == null");
            }
            // The tag is the class toString, the same key the service callbacks use to find
            // EntryFragment as their fallback target.
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.entryfragment, new EntryFragment(), EntryFragment.class.toString())
                    .commit();
        }

        // Runtime permission checks exist only from API 23 on; on older releases the permissions
        // are granted at install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Marshmallow+ Permission APIs
            ArrayList<String> reqPermissionList = new ArrayList<String>();

            if( ContextCompat.checkSelfPermission(EntryActivity.this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                reqPermissionList.add(android.Manifest.permission.CAMERA);
            }

            if( ContextCompat.checkSelfPermission(EntryActivity.this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                reqPermissionList.add(android.Manifest.permission.ACCESS_COARSE_LOCATION);
            }

            // Only missing permissions are requested. When both are already granted, no dialog
            // appears and onRequestPermissionsResult is not called for code 100.
            if (reqPermissionList.size() > 0) {
                ActivityCompat.requestPermissions(this, reqPermissionList.toArray(new String[reqPermissionList.size()]), 100);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 100: {
                // Every denied entry calls finish. For example, with camera granted and coarse
                // location denied, index 1 finishes the activity. If the request was interrupted,
                // grantResults is empty, nothing happens and the activity stays open.
                for( int i = 0 ; i < grantResults.length ; i++ ) {
                    if( grantResults[i] == PackageManager.PERMISSION_GRANTED ) {
                        if (DebugFlags.debugEnabled) {
                            Log.d(LOGTAG, "Get camera permission.");
                        }
                    }
                    else {
                        if (DebugFlags.debugEnabled) {
                            Log.d(LOGTAG, permissions[i] + "no permission.");
                        }
                        finish();
                    }
                }
                break;
            }
        }
    }

    @Override
    protected void onResume() {
        if (DebugFlags.debugEnabled) {
            Log.d(LOGTAG, "onResume, inFirstPage" + inFirstPage);
        }
        // The entry page gets sticky immersive fullscreen, hiding the status and navigation bars;
        // other pages keep the bars and only lay content out stably as fullscreen. The flags are
        // applied again on each resume.
        if (inFirstPage) {
            //adv full screen
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            getWindow().getDecorView().setSystemUiVisibility(uiOptions);
        }
        else {
            //adv full screen
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            getWindow().getDecorView().setSystemUiVisibility(uiOptions);
        }

        super.onResume();
    }

    public void setSkipCheck(boolean skip) {
        skipCheck = skip;
    }

    @Override
    public void onBackPressed() {  // Override to exit app

        if(DebugFlags.debugEnabled){
            Log.d(LOGTAG, "onBackPressed" );
        }

        // Trace: a press at t=0 sets exitPending and shows the prompt; a press at t=1.0 s finds it
        // set and exits with RESULT_CANCELED; a press at t=2.0 s finds it cleared and prompts
        // again.
        if (currentPage == 0 && !exitPending) { // Prompt on first page
            exitPending = true;
            exitHandler.sendEmptyMessageDelayed(0, exitDelayMs);
            Snackbar.make(contentFrame, R.string.back_exit, Snackbar.LENGTH_SHORT).show();
        } else if (currentPage == 0 && exitPending) { // Exit
            setResult(RESULT_CANCELED);
            super.onBackPressed();
        } else if (currentPage != 0 && !isLoading()) {  // Back
            if (DebugFlags.debugEnabled) {
                Log.d(LOGTAG, "onBackPressed CurrentPage != 0 && !checkLoading");
            }
            // Leaving page 1 or 2 restores the entry page look: the action bar is hidden and the
            // immersive flags are set again before the pop.
            if (currentPage == 2 || currentPage == 1) {
                inFirstPage = true;
                getSupportActionBar().hide();
                //adv full screen
                int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                getWindow().getDecorView().setSystemUiVisibility(uiOptions);
            }
            // Pops the transaction that showPage added to the back stack.
            super.onBackPressed();
        }
    }

    /**
     * Finds the fragment for currentPage by its class-name tag and returns its progress-visible
     * state. It returns false for page 0, for 6 or any other index, and when the fragment is not
     * attached.
     */
    private boolean isLoading() {
        if (DebugFlags.debugEnabled) {
            Log.d(LOGTAG, "checkLoading");
        }
        boolean checkLoading = false;
        Fragment fragment = null;
        if (DebugFlags.debugEnabled) {
            Log.d(LOGTAG, "" + getSupportFragmentManager().getBackStackEntryCount() );
        }
        switch (currentPage) {
            case 1:
                fragment = getSupportFragmentManager().findFragmentByTag(RegisterFragment.class.toString());
                if (fragment != null) {
                    checkLoading = ((RegisterFragment) fragment).isProgressVisible();
                }
                if (DebugFlags.debugEnabled) {
                    Log.d(LOGTAG, "" + "fragment " + RegisterFragment.class.toString());
                }
                break;
            case 2:
                fragment = getSupportFragmentManager().findFragmentByTag(LoginFragment.class.toString());
                if (fragment != null) {
                    checkLoading = ((LoginFragment) fragment).isProgressShown();
                }
                if (DebugFlags.debugEnabled) {
                    Log.d(LOGTAG, "" + "fragment " + LoginFragment.class.toString());
                }
                break;
            case 3:
                fragment = getSupportFragmentManager().findFragmentByTag(ForgetPasswordFragment.class.toString());
                if (fragment != null) {
                    checkLoading = ((ForgetPasswordFragment) fragment).isProgressShown();
                }
                if (DebugFlags.debugEnabled) {
                    Log.d(LOGTAG, "" + "fragment " + ForgetPasswordFragment.class.toString());
                }
                break;
            case 4:
                fragment = getSupportFragmentManager().findFragmentByTag(ResendMailFragment.class.toString());
                if (fragment != null) {
                    checkLoading = ((ResendMailFragment) fragment).isProgressShown();
                }
                if (DebugFlags.debugEnabled) {
                    Log.d(LOGTAG, "" + "fragment " + ResendMailFragment.class.toString());
                }
                break;
            case 5:
                fragment = getSupportFragmentManager().findFragmentByTag(VerifyFragment.class.toString());
                if (fragment != null) {
                    checkLoading = ((VerifyFragment) fragment).isProgressShown();
                }
                if (DebugFlags.debugEnabled) {
                    Log.d(LOGTAG, "" + "fragment " + VerifyFragment.class.toString());
                }
                break;
            case 0:
                break;
            default:
                break;
        }
        if (DebugFlags.debugEnabled) {
            Log.d(LOGTAG, "" + "fragment " + fragment);
            Log.d(LOGTAG, "" + "checkLoading " + checkLoading);
        }
        return checkLoading;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        unbindTrackerService();
    }

    /**
     * Shows the action bar with an inflated custom layout whose back arrow calls onBackPressed, so
     * the arrow follows the same loading and exit rules as the hardware back key. Each call
     * inflates a new view.
     */
    public void setActionBarTitle(String title) {
        ActionBar mActionbar = getSupportActionBar();
        mActionbar.show();
        mActionbar.setDisplayOptions(mActionbar.DISPLAY_SHOW_CUSTOM);
        View mCustomView = LayoutInflater.from(this).inflate(R.layout.actionbar, null);
        TextView mTitle = (TextView) mCustomView.findViewById(R.id.action_bar_title);
        mTitle.setText(title);
        ImageView mBack = (ImageView) mCustomView.findViewById(R.id.action_bar_back);
        mBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mActionbar.setCustomView(mCustomView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mActionbar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#15C6BF")));

    }

    /**
     * Switches to the page for index. It does not update currentPage; that must be done through
     * setCurrentPage for back handling to match.
     */
    public void showPage(int index) {
        inFirstPage = false;
        FragmentManager fm = getSupportFragmentManager();
        // Each call adds another listener, and these listeners only log.
        fm.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                if (DebugFlags.debugEnabled) {
                    Log.d(LOGTAG, "onBackStackChanged");
                }
            }
        });
        // Index 0 or an unknown index leaves newFragment null, so nothing is committed even though
        // inFirstPage has already been cleared.
        Fragment newFragment = null;
        switch (index) {
            case 0:
                break;
            case 1:
                newFragment = new RegisterFragment();
                break;
            case 2:
                newFragment = new LoginFragment();
                break;
            case 3:
                newFragment = new ForgetPasswordFragment();
                break;
            case 4:
                newFragment = new ResendMailFragment();
                break;
            case 5:
                newFragment = new VerifyFragment();
                break;
            case 6:
                newFragment = new ForgetVerifyFragment();
                break;
            default:
                break;
        }
        if (newFragment != null) {
            if (DebugFlags.debugEnabled) {
                Log.d(LOGTAG, "fragment.getClass().toString() " + newFragment.getClass().toString());
            }
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            // Tagging with the class toString lets isLoading and the service callbacks find this
            // page later; addToBackStack lets a back press undo the replace.
            fragmentTransaction.replace(R.id.entryfragment, newFragment, newFragment.getClass().toString());
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }
    }

    /**
     * Only records the index; back handling and isLoading read it.
     */
    public void setCurrentPage(int page) {
        currentPage = page;
    }

    public void finishOk() {
        unbindTrackerService();
        setResult(RESULT_OK);
        finish();
    }

    /**
     * A good value of 1 unbinds and finishes with RESULT_OK; any other value, for example 0,
     * pushes the login page, which is index 2.
     */
    public void onActionSuccess(int good) {
        if (DebugFlags.debugEnabled) {
            Log.d(LOGTAG, "action_success, good==>" + good);
        }
        if (good == 1) {
            // RESULT_OK
            unbindTrackerService();
            setResult(RESULT_OK);
            finish();
        } else {
            showPage(2);
        }
    }

    /**
     * Returns host under the "URL" extra and licenseId under the "NickName" extra with RESULT_OK.
     */
    public void finishWithResult(String host, String licenseId) {
        unbindTrackerService();

        Intent intent = new Intent();

        intent.putExtra("URL", host);
        intent.putExtra("NickName", licenseId);

        setResult(RESULT_OK, intent);

        if (DebugFlags.debugEnabled) {
            Log.d(LOGTAG, "finish");
        }

        finish();
    }

    /**
     * Returns null before the connection is made or after a disconnect.
     */
    public TrackService getService() {
        return clientService;
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            clientService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            if (DebugFlags.debugEnabled) {
                Log.d(LOGTAG, "onServiceConnected");
            }
            // Wraps the raw binder in the TrackService proxy, so later calls go across the binder.
            clientService = TrackService.Stub.asInterface(service);
            try {
                // Registers clientListener with this activity's class name as its identifier. A
                // RemoteException is only printed, which leaves the connection with no callback
                // registered.
                clientService.registerCallback(EntryActivity.class.getName().toString(), clientListener);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Each handler sends its result to the fragment for that operation and falls back to
     * EntryFragment when that page is not attached. The last flag passed to sendCallbackMessage is
     * false for register and both verify-code events, and true for login, password retrieval and
     * verify mail.
     */
    private ServiceCallback clientListener = new LoggingCallback() {
        @Override
        public void onRegister(int Callback_ID, String Callback_MSG, String JsonString) {
            if (DebugFlags.debugEnabled) {
                Log.d(LOGTAG, "handleRegisterEvent : " + Callback_ID + ", " + Callback_MSG + ", JsonString==>" + JsonString);
            }

            // When JsonString is present, its "user_id" is stored under "USER_ID" in "USER_PREF"
            // (mode 0, private). If building JSONObject or reading getString throws JSONException, the stored value is left
            // unchanged and the result is still routed below.
            if(JsonString != null) {
                JSONObject jsonobject;
                try {
                    jsonobject = new JSONObject(JsonString);
                    String user_id = jsonobject.getString("user_id");
                    if (DebugFlags.debugEnabled) {
                        Log.e(LOGTAG, "user_id==>" + user_id);
                    }
                    final SharedPreferences getPrefs = getSharedPreferences("USER_PREF",0);
                    SharedPreferences.Editor editor = getPrefs.edit();
                    editor.putString("USER_ID", user_id).apply();
                    editor.commit();

                } catch (JSONException e) {
                    if (DebugFlags.debugEnabled) {
                        Log.e(LOGTAG, "JSONException==>" + e);
                    }
                }
            }

            // VerifyFragment receives the register result with 0 as the third argument.
            VerifyFragment verify_fragment = (VerifyFragment) getSupportFragmentManager().findFragmentByTag(VerifyFragment.class.toString());
            if(verify_fragment != null) {
                verify_fragment.postRegisterResult(Callback_ID, Callback_MSG, 0);
            }
            else {
                EntryFragment entry_fragment = (EntryFragment) getSupportFragmentManager().findFragmentByTag(EntryFragment.class.toString());
                if(entry_fragment != null) {
                    entry_fragment.sendCallbackMessage(Callback_ID, Callback_MSG, false);
                }
            }
        }

        @Override
        public void onLogin(int Callback_ID, String Callback_MSG, String JsonString) {
            if (DebugFlags.debugEnabled) {
                Log.d(LOGTAG, "handleLoginEvent : " + Callback_ID + ", " + Callback_MSG + ", JsonString==>" + JsonString);
            }

            // Same as in onRegister: the user_id from a non-null JsonString overwrites "USER_ID",
            // and a JSONException skips the write but the result is still routed.
            if(JsonString != null) {
                JSONObject jsonobject;
                try {
                    jsonobject = new JSONObject(JsonString);
                    String user_id = jsonobject.getString("user_id");
                    if (DebugFlags.debugEnabled) {
                        Log.e(LOGTAG, "user_id==>" + user_id);
                    }

                    final SharedPreferences getPrefs = getSharedPreferences("USER_PREF",0);
                    SharedPreferences.Editor editor = getPrefs.edit();
                    editor.putString("USER_ID", user_id).apply();
                    editor.commit();

                } catch (JSONException e) {
                    if (DebugFlags.debugEnabled) {
                        Log.e(LOGTAG, "JSONException==>" + e);
                    }
                }
            }

            // The login result goes to LoginFragment when it is attached.
            LoginFragment login_fragment = (LoginFragment) getSupportFragmentManager().findFragmentByTag(LoginFragment.class.toString());
            if(login_fragment != null) {
                login_fragment.sendResultMessage(Callback_ID, Callback_MSG);
            }
            else {
                EntryFragment entry_fragment = (EntryFragment) getSupportFragmentManager().findFragmentByTag(EntryFragment.class.toString());
                if(entry_fragment != null) {
                    entry_fragment.sendCallbackMessage(Callback_ID, Callback_MSG, true);
                }
            }
        }

        @Override
        public void onRetrievePassword(int Callback_ID, String Callback_MSG, String JsonString) {
            if (DebugFlags.debugEnabled) {
                Log.d(LOGTAG, "handleRetrieve_Password : " + Callback_ID + ", " + Callback_MSG + ", JsonString==>" + JsonString);
            }

            // Same user_id storage as the register and login handlers.
            if(JsonString != null) {
                JSONObject jsonobject;
                try {
                    jsonobject = new JSONObject(JsonString);
                    String user_id = jsonobject.getString("user_id");
                    if (DebugFlags.debugEnabled) {
                        Log.e(LOGTAG, "user_id==>" + user_id);
                    }

                    final SharedPreferences getPrefs = getSharedPreferences("USER_PREF",0);
                    SharedPreferences.Editor editor = getPrefs.edit();
                    editor.putString("USER_ID", user_id).apply();
                    editor.commit();

                } catch (JSONException e) {
                    if (DebugFlags.debugEnabled) {
                        Log.e(LOGTAG, "JSONException==>" + e);
                    }
                }
            }

            // Password retrieval results go to ForgetVerifyFragment, which showPage opens as index
            // 6.
            ForgetVerifyFragment forget_verify_fragment = (ForgetVerifyFragment) getSupportFragmentManager().findFragmentByTag(ForgetVerifyFragment.class.toString());
            if(forget_verify_fragment != null) {
                forget_verify_fragment.onResult(Callback_ID, Callback_MSG);
            }
            else {
                EntryFragment entry_fragment = (EntryFragment) getSupportFragmentManager().findFragmentByTag(EntryFragment.class.toString());
                if(entry_fragment != null) {
                    entry_fragment.sendCallbackMessage(Callback_ID, Callback_MSG, true);
                }
            }
        }

        @Override
        public void onSendVerifyMail(int Callback_ID, String Callback_MSG, String JsonString) {
            if (DebugFlags.debugEnabled) {
                Log.d(LOGTAG, "handleSend_Verify_Mail : " + Callback_ID + ", " + Callback_MSG + ", JsonString==>" + JsonString);
            }

            // No JSON is read for this event; the result goes to ResendMailFragment through
            // postLoginResult.
            ResendMailFragment resendmail_fragment = (ResendMailFragment) getSupportFragmentManager().findFragmentByTag(ResendMailFragment.class.toString());
            if(resendmail_fragment != null) {
                resendmail_fragment.postLoginResult(Callback_ID, Callback_MSG);
            }
            else {
                EntryFragment entry_fragment = (EntryFragment) getSupportFragmentManager().findFragmentByTag(EntryFragment.class.toString());
                if(entry_fragment != null) {
                    entry_fragment.sendCallbackMessage(Callback_ID, Callback_MSG, true);
                }
            }
        }

        @Override
        public void onGetVerifyCode(int Callback_ID, String Callback_MSG, String JsonString) {
            if (DebugFlags.debugEnabled) {
                Log.d(LOGTAG, "handleGet_Verify_Code : " + Callback_ID + ", " + Callback_MSG + ", JsonString==>" + JsonString);
            }

            // The verify code result goes to RegisterFragment with 1 as the third argument;
            // JsonString is not read.
            RegisterFragment register_fragment = (RegisterFragment) getSupportFragmentManager().findFragmentByTag(RegisterFragment.class.toString());
            if(register_fragment != null) {
                register_fragment.postResult(Callback_ID, Callback_MSG, 1);
            }
            else {
                EntryFragment entry_fragment = (EntryFragment) getSupportFragmentManager().findFragmentByTag(EntryFragment.class.toString());
                if(entry_fragment != null) {
                    entry_fragment.sendCallbackMessage(Callback_ID, Callback_MSG, false);
                }
            }
        }

        @Override
        public void onGetRetrieveVerifyCode(int Callback_ID, String Callback_MSG, String JsonString) {
            if (DebugFlags.debugEnabled) {
                Log.d(LOGTAG, "handleGet_Retrieve_Verify_Code : " + Callback_ID + ", " + Callback_MSG + ", JsonString==>" + JsonString);
            }

            // The same pattern applies for password-reset codes, sent to ForgetPasswordFragment
            // with 1.
            ForgetPasswordFragment forgetpassword_fragment = (ForgetPasswordFragment) getSupportFragmentManager().findFragmentByTag(ForgetPasswordFragment.class.toString());
            if(forgetpassword_fragment != null) {
                forgetpassword_fragment.postResult(Callback_ID, Callback_MSG, 1);
            }
            else {
                EntryFragment entry_fragment = (EntryFragment) getSupportFragmentManager().findFragmentByTag(EntryFragment.class.toString());
                if(entry_fragment != null) {
                    entry_fragment.sendCallbackMessage(Callback_ID, Callback_MSG, false);
                }
            }
        }
    };

    /**
     * startService comes first, so the service keeps running after this activity unbinds;
     * BIND_AUTO_CREATE creates it if needed. If bindService returns false, serviceBound stays
     * false and a Snackbar reports the failure.
     */
    private void bindTrackerService() {
        Intent intent = new Intent(this, TrackerService.class);
        if (intent != null) {
            startService(intent);
            serviceBound = bindService(intent, serviceConnection, BIND_AUTO_CREATE);

            if (!serviceBound) {
                Snackbar.make(contentFrame, R.string.service_bind_fail, Snackbar.LENGTH_LONG).show();
            }
        } else {
            Snackbar.make(contentFrame, R.string.service_not_exist, Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Clears both the connection and the flag, so any later call, such as onDestroy after
     * finishOk, does nothing. clientService is not cleared here.
     */
    private void unbindTrackerService() {
        if (serviceBound) {
            if (serviceConnection != null) {
                unbindService(serviceConnection);
                serviceConnection = null;
                serviceBound = false;
            }
        }
    }

    private final int marshmallowSdk = 23;
}
