// Stand-in for Google Play services (not available here): a Google sign-in's outcome, under the
// app's ProGuard names: c() = isSuccess(), a() = getSignInAccount() (null unless successful),
// b() = getStatus().
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Status;

public final class GoogleSignInResult {
    private final GoogleSignInAccount account;
    private final Status status;

    GoogleSignInResult(GoogleSignInAccount account, Status status) {
        this.account = account;
        this.status = status;
    }

    /** isSuccess() */
    public boolean c() {
        return status.d() == 0;
    }

    /** getSignInAccount() */
    public GoogleSignInAccount a() {
        return account;
    }

    /** getStatus() */
    public Status b() {
        return status;
    }

    @Override
    public String toString() {
        return "GoogleSignInResult{" + status + ", " + account + "}";
    }
}
