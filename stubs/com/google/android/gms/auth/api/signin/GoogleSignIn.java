// Stand-in for Google Sign-In's GoogleSignIn (sign-in service, not rebuilt): no one is ever
// signed in.
package com.google.android.gms.auth.api.signin;

import android.content.Context;

public class GoogleSignIn {
    private GoogleSignIn() {
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return null;
    }
}
