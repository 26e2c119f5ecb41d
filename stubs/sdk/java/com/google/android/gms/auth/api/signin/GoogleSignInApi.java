// Stand-in for Google Play services (not available here): the Google sign-in API
// (Auth.GoogleSignInApi). No account picker exists here:
// the Intent it returns (which the app starts for result) is answered by nobody, so a test
// calls the fragment's onActivityResult itself; getSignInResultFromIntent then succeeds only
// with the account given by the static hook
//     GoogleSignInApi.setSignedInAccount(id, idToken, email, displayName)
// (a null id removes it), and otherwise reports a cancel (status code 12501).
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

public final class GoogleSignInApi {
    /** Action of the Intent that getSignInIntent(client) returns. */
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    /** Status code of a cancelled sign-in. */
    public static final int SIGN_IN_CANCELLED = 12501;

    private static GoogleSignInAccount account;

    public GoogleSignInApi() {
    }

    /** Hook (stand-in only): the account a sign-in succeeds with; a null id means none. */
    public static void setSignedInAccount(String id, String idToken, String email, String displayName) {
        account = id == null ? null : new GoogleSignInAccount(id, idToken, email, displayName);
    }

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(ACTION_SIGN_IN);
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        GoogleSignInAccount signedIn = account;
        if (signedIn == null) return new GoogleSignInResult(null, new Status(SIGN_IN_CANCELLED));
        return new GoogleSignInResult(signedIn, new Status(0));
    }
}
