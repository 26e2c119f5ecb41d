// Stand-in for the Facebook Android SDK (not available here). No Facebook app or web page is
// shown: a login started from the LoginButton is answered at once, on the main looper, by
// calling the button's fragment's onActivityResult(REQUEST_CODE, RESULT_OK, null), as Android
// would when Facebook's login screen closes; the fragment forwards it to its CallbackManager.
// The login then succeeds only with the account given by the static hook
//     LoginManager.setSignedInAccount(token, id, name, email)
// (a null token removes it); with no account, or a result code other than RESULT_OK, the
// callback gets onCancel().
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;
import java.util.Map;
import java.util.WeakHashMap;

public class LoginManager {
    /** Request code of the login screen's answer (0xface). */
    public static final int REQUEST_CODE = 0xface;

    private static final LoginManager INSTANCE = new LoginManager();
    private static AccessToken account;

    private final Map<CallbackManager, FacebookCallback<LoginResult>> callbacks = new WeakHashMap<>();
    private boolean pending;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /** Hook (stand-in only): the account a login signs in with; a null token means none. */
    public static void setSignedInAccount(String token, String id, String name, String email) {
        account = token == null ? null : new AccessToken(token, id, name, email);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbacks.put(callbackManager, callback);
    }

    /** Starts a login; the answer goes to fragment.onActivityResult (see above). */
    public void logIn(final Fragment fragment, Collection<String> permissions) {
        pending = true;
        if (fragment == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (fragment.isAdded()) fragment.onActivityResult(REQUEST_CODE, Activity.RESULT_OK, null);
            }
        });
    }

    /** Called by CallbackManager.onActivityResult: ends the pending login. */
    public boolean onActivityResult(CallbackManager callbackManager, int requestCode, int resultCode) {
        if (requestCode != REQUEST_CODE || !pending) return false;
        pending = false;
        FacebookCallback<LoginResult> callback = callbacks.get(callbackManager);
        if (callback == null) return true;
        AccessToken token = account;
        if (token == null || resultCode != Activity.RESULT_OK) {
            callback.onCancel();
        } else {
            callback.onSuccess(new LoginResult(token));
        }
        return true;
    }

    /** No session is kept here, so there is nothing to end. */
    public void logOut() {
    }
}
