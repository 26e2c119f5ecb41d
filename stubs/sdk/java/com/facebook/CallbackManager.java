// Stand-in for the Facebook Android SDK (not available here). The app forwards its
// onActivityResult here; the login's answer (see LoginManager) then goes to the callback the
// LoginButton registered for this manager.
package com.facebook;

import android.content.Intent;

import com.facebook.login.LoginManager;

public interface CallbackManager {
    /** True if the result was the login's and was handled. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        private Factory() {
        }

        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return LoginManager.getInstance().onActivityResult(this, requestCode, resultCode);
                }
            };
        }
    }
}
