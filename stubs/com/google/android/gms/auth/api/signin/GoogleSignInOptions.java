/* Stand-in for Google Sign-In's GoogleSignInOptions (see GoogleSignIn): e-mail and the scopes asked for. */
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;
import java.util.Arrays;

public class GoogleSignInOptions {
    /**
     * Holds no scopes, unlike the real default, which asks for the user's id and basic profile.
     */
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(new ArrayList<>(), false);

    final ArrayList<Scope> scopes;
    final boolean email;

    GoogleSignInOptions(ArrayList<Scope> scopes, boolean email) {
        this.scopes = scopes;
        this.email = email;
    }

    public static final class Builder {
        private final ArrayList<Scope> scopes;
        private boolean email;

        public Builder(GoogleSignInOptions options) {
            scopes = new ArrayList<>(options.scopes);
            email = options.email;
        }

        public Builder requestEmail() {
            email = true;
            return this;
        }

        public Builder requestScopes(Scope scope, Scope... more) {
            scopes.add(scope);
            scopes.addAll(Arrays.asList(more));
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(scopes, email);
        }
    }
}
