// Stand-in for Google Sign-In's GoogleSignInAccount (sign-in service, not rebuilt): a signed-in
// account; nothing here ever signs one in.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
}
