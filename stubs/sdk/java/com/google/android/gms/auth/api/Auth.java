// Stand-in for Google Play services (not available here): entry points of the auth APIs, under
// the app's ProGuard names: e_3 = GOOGLE_SIGN_IN_API, h = GoogleSignInApi (its test hook is
// GoogleSignInApi.setSignedInAccount).
package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Api;

public final class Auth {
    /** GOOGLE_SIGN_IN_API */
    public static final Api<GoogleSignInOptions> e_3 = new Api<>("Auth.GOOGLE_SIGN_IN_API");
    /** GoogleSignInApi */
    public static final GoogleSignInApi h = new GoogleSignInApi();

    private Auth() {
    }
}
