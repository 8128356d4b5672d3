/* Stand-in for Firebase's FirebaseException (com.google.firebase:firebase-common), base of the Firebase Authentication stand-in's errors. */
package com.google.firebase;

public class FirebaseException extends Exception {
    public FirebaseException(String message) {
        super(message);
    }
}
