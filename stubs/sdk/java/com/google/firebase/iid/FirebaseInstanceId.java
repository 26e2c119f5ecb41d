// Stand-in for Firebase Instance ID (not available here): getToken() returns the token given by
// the static hook FirebaseInstanceId.setToken(token), null until then. Nothing is registered
// with Firebase.
package com.google.firebase.iid;

public final class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private static volatile String token;

    private FirebaseInstanceId() {
    }

    /** Hook (stand-in only): the token getToken() returns. */
    public static void setToken(String newToken) {
        token = newToken;
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return token;
    }
}
