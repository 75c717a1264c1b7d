// Stand-in for Firebase Auth's failure: carries the message the sign-in stand-in refuses with.
package com.google.firebase.auth;

public class FirebaseAuthException extends Exception {
    public FirebaseAuthException(String message) {
        super(message);
    }
}
