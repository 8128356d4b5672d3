/* Stand-in for Firebase App Check's token (see FirebaseAppCheck): the token text and its expiry. */
package com.google.firebase.appcheck;

public final class AppCheckToken {
    private final String token;
    private final long expireTimeMillis;

    AppCheckToken(String token, long expireTimeMillis) {
        this.token = token;
        this.expireTimeMillis = expireTimeMillis;
    }

    public String getToken() {
        return token;
    }

    public long getExpireTimeMillis() {
        return expireTimeMillis;
    }
}
