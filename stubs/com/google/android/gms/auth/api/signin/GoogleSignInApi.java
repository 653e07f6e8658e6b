// Stand-in for Play services auth's GoogleSignInApi (a sign-in service). No Google account lives
// here: the sign-in screen's result intent carries the chosen account's ID token as the string
// extra EXTRA_SIGN_IN_ACCOUNT (no extra: the user cancelled), and only the Firebase Auth stand-in decides
// whether that token is accepted. Sign-out and revoke succeed at once.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

public interface GoogleSignInApi {

    String EXTRA_SIGN_IN_ACCOUNT = "signInAccount";

    Intent getSignInIntent(GoogleApiClient client);

    GoogleSignInResult getSignInResultFromIntent(Intent data);

    PendingResult<Status> signOut(GoogleApiClient client);

    PendingResult<Status> revokeAccess(GoogleApiClient client);

    final class StandIn implements GoogleSignInApi {

        @Override
        public Intent getSignInIntent(GoogleApiClient client) {
            return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN").setPackage(client.getContext().getPackageName());
        }

        @Override
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            String idToken = data == null ? null : data.getStringExtra(EXTRA_SIGN_IN_ACCOUNT);
            if (idToken == null) {
                return new GoogleSignInResult(null, Status.RESULT_CANCELED);
            }
            return new GoogleSignInResult(new GoogleSignInAccount(idToken), Status.RESULT_SUCCESS);
        }

        @Override
        public PendingResult<Status> signOut(GoogleApiClient client) {
            return done();
        }

        @Override
        public PendingResult<Status> revokeAccess(GoogleApiClient client) {
            return done();
        }

        private static PendingResult<Status> done() {
            return new PendingResult<Status>() {
                @Override
                public void setResultCallback(ResultCallback<? super Status> callback) {
                    callback.onResult(Status.RESULT_SUCCESS);
                }
            };
        }
    }
}
