// Stand-in for Google Play services (not available here): a signed-in Google account, under the
// app's ProGuard names: a() = getId(), b() = getIdToken(), c() = getEmail(), d() =
// getDisplayName(). Made from the account given to GoogleSignInApi.setSignedInAccount.
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInAccount {
    private final String id;
    private final String idToken;
    private final String email;
    private final String displayName;

    GoogleSignInAccount(String id, String idToken, String email, String displayName) {
        this.id = id;
        this.idToken = idToken;
        this.email = email;
        this.displayName = displayName;
    }

    /** getId() */
    public String a() {
        return id;
    }

    /** getIdToken() */
    public String b() {
        return idToken;
    }

    /** getEmail() */
    public String c() {
        return email;
    }

    /** getDisplayName() */
    public String d() {
        return displayName;
    }

    @Override
    public String toString() {
        return "GoogleSignInAccount{id=" + id + ", email=" + email + "}";
    }
}
