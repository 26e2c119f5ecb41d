// Stand-in for Google Play services (not available here): what a Google sign-in asks for,
// under the app's ProGuard names: d = DEFAULT_SIGN_IN, b() = getScopeArray(); Builder: b() =
// requestEmail(), a() = requestProfile(), a(String) = requestIdToken(serverClientId), d() =
// build(). Only the scopes are used here (they go to SignInButton.setScopes).
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.LinkedHashSet;
import java.util.Set;

public final class GoogleSignInOptions {
    /** DEFAULT_SIGN_IN */
    public static final GoogleSignInOptions d = new GoogleSignInOptions(new LinkedHashSet<String>(), null);

    private final Set<String> scopes;
    private final String serverClientId;

    private GoogleSignInOptions(Set<String> scopes, String serverClientId) {
        this.scopes = scopes;
        this.serverClientId = serverClientId;
    }

    /** getScopeArray() */
    public Scope[] b() {
        Scope[] array = new Scope[scopes.size()];
        int i = 0;
        for (String scope : scopes) array[i++] = new Scope(scope);
        return array;
    }

    public static final class Builder {
        private final Set<String> scopes;
        private String serverClientId;

        public Builder(GoogleSignInOptions options) {
            scopes = new LinkedHashSet<>(options.scopes);
            serverClientId = options.serverClientId;
        }

        /** requestEmail() */
        public Builder b() {
            scopes.add("email");
            return this;
        }

        /** requestProfile() */
        public Builder a() {
            scopes.add("profile");
            return this;
        }

        /** requestIdToken(serverClientId) */
        public Builder a(String serverClientId) {
            scopes.add("openid");
            this.serverClientId = serverClientId;
            return this;
        }

        /** build() */
        public GoogleSignInOptions d() {
            return new GoogleSignInOptions(new LinkedHashSet<>(scopes), serverClientId);
        }
    }
}
