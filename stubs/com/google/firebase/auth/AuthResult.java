/* Stand-in for Firebase Authentication's AuthResult (see FirebaseAuth): the user a sign-in produced. */
package com.google.firebase.auth;

public class AuthResult {
    private final FirebaseUser user;

    AuthResult(FirebaseUser user) {
        this.user = user;
    }
}
