// Stand-in for Google Sign-In's GoogleSignInAccount (sign-in services are not rebuilt): holds the id token.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {

    private final String mIdToken;

    GoogleSignInAccount(String idToken) {
        mIdToken = idToken;
    }

    public String getIdToken() {
        return mIdToken;
    }
}
