// Play services host stand-in for Robolectric: Auth.GoogleSignInApi on the stand-in client. Revoking
// or signing out succeeds (nobody is signed in), and sign-in hands off to the sign-in screen's
// intent and goes no further.
package com.veldedor.stubs.gms;

import android.content.Intent;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.google.android.gms.auth.api.signin.internal.zbd")
public class ShadowGoogleSignInApi {

    @Implementation
    protected Intent getSignInIntent(GoogleApiClient client) {
        GoogleSignInOptions options = (GoogleSignInOptions) ((StandInGoogleApiClient) client).getOptions(Auth.GOOGLE_SIGN_IN_API);
        return GoogleSignIn.getClient(client.getContext(), options).getSignInIntent();
    }

    @Implementation
    protected PendingResult<Status> revokeAccess(GoogleApiClient client) {
        // Succeeds at once, as signOut below does, without asking a server as the real call does.
        return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS, client);
    }

    @Implementation
    protected PendingResult<Status> signOut(GoogleApiClient client) {
        return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS, client);
    }
}
