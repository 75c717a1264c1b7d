// Stand-in for Firebase Auth's EmailAuthProvider: builds the credential used to reauthenticate.
package com.google.firebase.auth;

public class EmailAuthProvider {
    public static AuthCredential getCredential(String email, String password) {
        return new AuthCredential(email, password);
    }
}
