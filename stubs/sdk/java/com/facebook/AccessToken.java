// Stand-in for the Facebook Android SDK (not available here): the token of a signed-in account.
// It also carries the account's name and e-mail, which GraphRequest's "me" answer is built from
// (the real SDK asks Facebook for them).
package com.facebook;

public final class AccessToken {
    private final String token;
    final String userId;
    final String name;
    final String email;

    /** Made by LoginManager.setSignedInAccount (stand-in only). */
    public AccessToken(String token, String userId, String name, String email) {
        this.token = token;
        this.userId = userId;
        this.name = name;
        this.email = email;
    }

    public String getToken() {
        return token;
    }
}
