/*
 * Activity that hosts the about-us fragment and carries out logout and account deletion for the
 * signed-in user, asking for confirmation first. On creation it builds a Google sign-in client. If
 * a valid session exists, it takes the session's account controller, records that controller's
 * login provider, registers itself as listener and starts the controller. The fragment's
 * confirmLogout and confirmDeleteAccount callbacks show a dialog whose OK button runs the logout
 * or asks the controller to delete the account. The controller reports back through onStateChanged
 * and onError, which drive one shared progress dialog. When deletion needs fresh credentials, the
 * provider decides whether Google sign-in, a password prompt or the cached Facebook token is sent
 * back to the controller.
 */
package com.eldetec.findnow.numberfinderapp.views;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.eldetec.findnow.numberfinderapp.R;
import com.eldetec.findnow.numberfinderapp.auth.CloudService;
import com.eldetec.findnow.numberfinderapp.auth.Result;
import com.eldetec.findnow.numberfinderapp.prefs.AboutUsFragment;
import com.eldetec.findnow.numberfinderapp.repository.AccountAuthController;
import com.eldetec.findnow.numberfinderapp.repository.AppSession;
import com.eldetec.findnow.numberfinderapp.storage.AppPreferences;
import com.eldetec.findnow.numberfinderapp.utils.AppConstants;
import com.eldetec.findnow.numberfinderapp.utils.ErrorMessageResolver;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

public class AboutUs extends AppCompatActivity implements
        AccountAuthController.AccountListener, AboutUsFragment.AccountActionListener, GoogleApiClient.OnConnectionFailedListener
{
    /**
     * Request code that matches the Google sign-in result in onActivityResult; no other
     * startActivityForResult call here uses it.
     */
    private static final int RC_GOOGLE_SIGN_IN = 9001;
    /**
     * Provider of the current login, which picks the branch in the confirm, logout, delete and
     * reauthentication switches. It is set only in onCreate, and only when the session is valid.
     */
    CloudService.LoginProvider loginType;
    /**
     * Controller taken from the shared session; its listener is cleared in onDestroy so it stops
     * calling back into a destroyed activity.
     */
    AccountAuthController authPresenter;
    /**
     * One spinner dialog reused for revoking, re-authenticating and deleting; its message is set
     * again before each show.
     */
    private ProgressDialog progressDialog;
    private Toolbar toolbar;
    private GoogleApiClient googleApiClient;

    private void buildGoogleClient()
    {
        // Requesting an ID token with the web client id makes the sign-in result carry the token
        // that onActivityResult passes to reauthenticateWithIdToken.
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).
                requestIdToken(getString(R.string.default_web_client_id)).
                requestEmail().
                build();
        // enableAutoManage ties the client's connection to this activity's lifecycle and sends
        // connection failures to onConnectionFailed.
        googleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, options)
                .build();
    }

    private void startGoogleSignIn()
    {
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
        // The chosen account comes back in onActivityResult under RC_GOOGLE_SIGN_IN.
        startActivityForResult(signInIntent, RC_GOOGLE_SIGN_IN);
    }

    private void revokeGoogleAccess()
    {
        progressDialog.setMessage("Revoking google access");
        progressDialog.show();
        // Revocation runs asynchronously, and the callback finishes the activity whether or not it
        // succeeded, showing a toast only on failure.
        Auth.GoogleSignInApi.revokeAccess(googleApiClient).setResultCallback(new ResultCallback<Status>()
        {
            @Override
            public void onResult(Status status)
            {
                if (!status.isSuccess())
                {
                    Toast.makeText(AboutUs.this, "Failed to revoke google access", Toast.LENGTH_SHORT).show();
                }
                finish();
            }
        });
    }

    private void signOutGoogle()
    {
        // Unlike revocation, a failed sign-out keeps the activity open and leaves the local
        // preference keys in place, showing only a toast.
        Auth.GoogleSignInApi.signOut(googleApiClient).setResultCallback(new ResultCallback<Status>()
        {
            @Override
            public void onResult(Status status)
            {
                if (status.isSuccess())
                {
                    clearLocalDataAndFinish();
                }
                else
                {
                    Toast.makeText(AboutUs.this, "Failed to Logout", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The theme has to be set before super.onCreate and setContentView so the views inflate
        // with it.
        super.setTheme(AppConstants.THEME);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pref_frame_layout);
        toolbar = (Toolbar) findViewById(R.id.toolbar_view);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        buildGoogleClient();
        // On recreation the fragment manager restores the fragment itself, so it is attached only
        // on first creation to avoid adding a second copy.
        if (savedInstanceState == null)
        {
            // On first creation, attach the about-us fragment.
            Fragment frag = getSupportFragmentManager().findFragmentByTag("AboutUsFragment");
            // An instance already registered under the tag is reused rather than replaced with a
            // new one.
            if (frag == null)
            {
                frag = new AboutUsFragment();
            }
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_container, frag, "AboutUsFragment");
            transaction.commit();
        }
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Without a valid session, no controller is attached and authPresenter and loginType stay
        // null.
        if (AppSession.getInstanceIfCreated().hasValidSession())
        {
            authPresenter = AppSession.getInstanceIfCreated().getAccountController();
            loginType = authPresenter.getLoginType();
            authPresenter.setListener(this);
            // The listener is registered before start so that state changes raised while starting
            // reach this activity.
            authPresenter.start();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (authPresenter != null)
        {
            authPresenter.setListener(null);
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Dismissing on stop keeps the spinner from staying attached to an activity that is no
        // longer visible.
        progressDialog.dismiss();
    }

    /**
     * Finishes the activity when the home icon is pressed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem)
    {
        switch (menuItem.getItemId())
        {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    @Override
    public void confirmDeleteAccount()
    {
        // The message stays empty if loginType matches none of the three cases.
        String message = "";
        switch (loginType)
        {
            case GOOGLE:
                CallerIdApplication.getInstance().logEvent("LoginScreen", "Delete", "Google");
                message = "Are you sure you want to delete your login/account which u have opened " + "Using Google account";
                break;
            case FACEBOOK:
                CallerIdApplication.getInstance().logEvent("LoginScreen", "Delete", "Facebook");
                message = "Are you sure you want to delete your login/account which u have opened Using Facebook account";
                break;
            case EMAIL_PASSWORD:
                CallerIdApplication.getInstance().logEvent("LoginScreen", "Delete", "Email");
                message = "Are you sure you want to delete your login/account which u have opened Using Email Id";
                break;
        }
        // deleteAccount runs only when OK is pressed; its progress and outcome come back through
        // onStateChanged or onError.
        showConfirmDialog(message, new ConfirmAction()
        {
            @Override
            public void run()
            {
                authPresenter.deleteAccount();
            }
        });

    }

    @Override
    public void confirmLogout()
    {
        // The provider's phrase is appended; for example, FACEBOOK gives "...which u have opened
        // using Facebook Login".
        String message = "Are you sure you want to logout from ur application account which u have opened";
        switch (loginType)
        {
            case GOOGLE:
                message += " using Google SignIn";
                break;
            case FACEBOOK:
                message += " using Facebook Login";

                break;
            case EMAIL_PASSWORD:
                message += " using email id";
                break;

        }
        showConfirmDialog(message, new ConfirmAction()
        {
            @Override
            public void run()
            {
                performLogout();
            }
        });

    }

    private void showPasswordDialog()
    {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.password_reconfirm, null);
        final EditText passwordField = (EditText) dialogView.findViewById(R.id.password_txt);
        dialogBuilder.setView(dialogView).setPositiveButton(R.string.confirm_password, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                String passwordStr = passwordField.getText().toString();
                // Input of two characters or fewer is ignored and the dialog just closes: "ab"
                // sends nothing, while "abc" is passed to reauthenticate.
                if (passwordStr != null && passwordStr.length() > 2)
                {
                    authPresenter.reauthenticate(passwordStr);
                }
            }
        });
        AlertDialog dialog = dialogBuilder.create();
        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes only reach the superclass handler.
        if (requestCode == RC_GOOGLE_SIGN_IN)
        {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result.isSuccess())
            {
                // The ID token is present because buildGoogleClient requested it.
                authPresenter.reauthenticateWithIdToken(result.getSignInAccount().getIdToken());
            }
            else
            {
                Toast.makeText(this, "Google sign-in failed: " + result.getStatus().getStatusMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onStateChanged(AccountAuthController.AccountState state)
    {
        // Hiding first clears any spinner left from an earlier state; the busy states below show
        // it again with their own message.
        progressDialog.hide();
        switch (state)
        {
            case NOT_LOGGED_IN:
                // OK finishes the activity, while Cancel only closes the dialog and leaves the
                // activity open.
                showConfirmDialog("Not logged in!", new ConfirmAction()
                {
                    @Override
                    public void run()
                    {
                        finish();
                    }
                });
                break;
            case NEED_REAUTHENTICATION:
                handleReauthentication();
                break;
            case REAUTHENTICATING:
                progressDialog.setMessage("Re-authenticating..");
                progressDialog.show();
                break;
            case DELETED_ACCOUNT:
                // performDelete removes local keys and then does the provider cleanup. The toast
                // uses the application context so it can still show after the activity finishes.
                performDelete();
                Toast.makeText(getApplication(), "Account deleted", Toast.LENGTH_LONG).show();
                break;
            case DELETING_ACCOUNT:
                progressDialog.setMessage("Deleting account..");
                progressDialog.show();
                break;
        }
    }

    @Override
    public void onError(Result.Status status, AccountAuthController.AccountState state)
    {
        progressDialog.hide();
        // The status is mapped to a string resource for the message; the state argument is not
        // used here.
        Toast.makeText(getApplication(), "Error " + getString(ErrorMessageResolver.getMessageResId(status)), Toast.LENGTH_LONG).show();

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult)
    {
        Toast.makeText(this, "Google Play Services error.", Toast.LENGTH_SHORT).show();
    }

    void handleReauthentication()
    {
        switch (loginType)
        {
            // For Google, the ID token arrives later through onActivityResult, while a cached
            // Facebook token is sent at once.
            case GOOGLE:
                startGoogleSignIn();
                // Also sends a cached Facebook token, if one exists.
                sendFacebookToken();
                break;
            case EMAIL_PASSWORD:
                showPasswordDialog();
                break;
            case FACEBOOK:
                sendFacebookToken();
                break;
        }
    }

    void performLogout()
    {
        // The profile is cleared before the provider sign-out, so it stays cleared even if the
        // Google sign-out later fails.
        AppSession.getInstanceIfCreated().clearProfile();
        switch (loginType)
        {
            case GOOGLE:
                CallerIdApplication.getInstance().logEvent("LoginScreen", "LogOut", "Google");
                signOutGoogle();
                break;
            case EMAIL_PASSWORD:
                CallerIdApplication.getInstance().logEvent("LoginScreen", "LogOut", "Email");
                clearLocalDataAndFinish();
                break;
            case FACEBOOK:
                CallerIdApplication.getInstance().logEvent("LoginScreen", "LogOut", "Facebook");
                LoginManager.getInstance().logOut();
                clearLocalDataAndFinish();
                break;
        }
    }

    void clearLocalDataAndFinish()
    {
        AppPreferences appPreferences = AppPreferences.getInstance(getApplicationContext());
        // These seven keys are the same set performDelete removes, so changes to either list
        // should match.
        appPreferences.remove("con_backup");
        appPreferences.remove("user_name_save");
        appPreferences.remove("user_email_save");
        appPreferences.remove("user_no_save");
        appPreferences.remove("file_size");
        appPreferences.remove("backup_date");
        appPreferences.remove("backup_con_number");
        Toast.makeText(getApplication(), "Logout Done", Toast.LENGTH_LONG).show();
        finish();
    }

    void performDelete()
    {
        AppPreferences appPreferences = AppPreferences.getInstance(getApplicationContext());
        appPreferences.remove("con_backup");
        appPreferences.remove("user_name_save");
        appPreferences.remove("user_email_save");
        appPreferences.remove("user_no_save");
        appPreferences.remove("file_size");
        appPreferences.remove("backup_date");
        appPreferences.remove("backup_con_number");
        // Only the email path finishes at once; the Google and Facebook paths finish from their
        // asynchronous callbacks.
        switch (loginType)
        {
            case GOOGLE:
                CallerIdApplication.getInstance().logEvent("LoginScreen", "Delete", "Google");
                revokeGoogleAccess();
                break;
            case EMAIL_PASSWORD:
                CallerIdApplication.getInstance().logEvent("LoginScreen", "Delete", "Email");
                finish();
                break;
            case FACEBOOK:
                CallerIdApplication.getInstance().logEvent("LoginScreen", "Delete", "Facebook");
                deleteFacebookAccount();
                break;
        }

    }

    private void deleteFacebookAccount()
    {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // Without a current token no request is made and the activity stays open.
        if (null == accessToken)
        {
            Toast.makeText(getApplicationContext(), "Error: Access Token of facebook is null", Toast.LENGTH_SHORT).show();
            return;
        }
        // A DELETE on the user's permissions edge removes the app's Facebook permissions. The
        // callback logs out and finishes without checking the response for errors.
        new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "/" + AccessToken.getCurrentAccessToken().getUserId() + "/permissions",
                null,
                HttpMethod.DELETE,
                new GraphRequest.Callback()
                {
                    @Override
                    public void onCompleted(GraphResponse response)
                    {
                        LoginManager.getInstance().logOut();
                        finish();
                    }
                }
        ).executeAsync();
    }

    private void sendFacebookToken()
    {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // With no cached token, nothing is sent to the controller.
        if (accessToken != null)
        {
            authPresenter.reauthenticateWithAccessToken(accessToken.getToken());
        }
    }

    /**
     * Action run when the OK button of showConfirmDialog is pressed.
     */
    interface ConfirmAction
    {
        public void run();
    }

    void showConfirmDialog(String message, final ConfirmAction action)
    {
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setMessage(message);
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.btn_ok), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                // A null action makes OK behave like Cancel and only close the dialog.
                if (action != null)
                {
                    action.run();
                }

            }
        });
        // Cancel only dismisses and runs no action.
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();

            }
        });
        alertDialog.show();
    }
}
