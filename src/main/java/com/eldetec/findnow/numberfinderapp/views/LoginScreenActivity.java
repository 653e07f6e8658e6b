/*
 * Runs the sign-in and sign-up screen around the session's ProfileController. onCreate registers
 * this activity as the controller's listener and starts it. Each state the controller reports then
 * picks which fragment to show or which progress spinner to display. The fragments' callbacks pass
 * email logins, Google and Facebook tokens, sign-up details, skips and password resets back to the
 * controller. On COMPLETE the activity opens the call log list, or the class named by the
 * "loadClass" extra. It then starts a contact and call log backup, or first asks the server
 * whether one already exists, and finishes.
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
import android.util.Log;
import android.view.KeyEvent;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.eldetec.findnow.numberfinderapp.R;
import com.eldetec.findnow.numberfinderapp.auth.BackupMetadata;
import com.eldetec.findnow.numberfinderapp.auth.Result;
import com.eldetec.findnow.numberfinderapp.model.ContactBuilder;
import com.eldetec.findnow.numberfinderapp.prefs.BasicInfoFragment;
import com.eldetec.findnow.numberfinderapp.prefs.EmailSignUpFragment;
import com.eldetec.findnow.numberfinderapp.prefs.ForgotPasswordFragment;
import com.eldetec.findnow.numberfinderapp.prefs.LoginFragment;
import com.eldetec.findnow.numberfinderapp.prefs.SignUpFragment;
import com.eldetec.findnow.numberfinderapp.repository.AppSession;
import com.eldetec.findnow.numberfinderapp.repository.ProfileController;
import com.eldetec.findnow.numberfinderapp.service.ContactAndCallLogSyncService;
import com.eldetec.findnow.numberfinderapp.storage.AppPreferences;
import com.eldetec.findnow.numberfinderapp.utils.AppConstants;
import com.eldetec.findnow.numberfinderapp.utils.ErrorMessageResolver;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public class LoginScreenActivity extends AppCompatActivity implements ProfileController.ProfileListener, BasicInfoFragment.BasicInfoListener,
		LoginFragment.LoginListener, ForgotPasswordFragment.ForgotPasswordListener, SignUpFragment.SignUpListener,
		EmailSignUpFragment.EmailSignUpListener , GoogleApiClient.OnConnectionFailedListener {

    /**
     * Stores the entered name, email and phone, plus the backup flag "con_backup" and the backup
     * metadata written by checkServerBackup.
     */
    private AppPreferences prefs;
	/**
	 * Fully qualified class name from the launching intent's "loadClass" extra; when null,
	 * launchCallLogScreen opens CallLogListActivity instead.
	 */
	public String targetClassName = null;
	public String extraData = null;
	private AppSession session;
	private ProgressDialog progressDialog;
	private Fragment currentFragment;
	/**
	 * Decides which fragment NEED_LOGIN_OR_SIGNUP shows. It is true only after showEmailSignUp,
	 * and the Google, Facebook and skip paths reset it to false.
	 */
	private boolean signUpMode = false;
	private Class<?> targetClass = null;

	private RelativeLayout adLayout;
	private RelativeLayout signupLayout;
	/**
	 * Session-wide controller that drives the login flow; this activity is its listener from
	 * onCreate until onDestroy.
	 */
	private ProfileController loginHelper;
    private GoogleApiClient googleClient;

    /**
     * enableAutoManage ties the client's connection to this activity's lifecycle and routes
     * connection failures to onConnectionFailed. requestIdToken with the web client id makes the
     * signed-in account carry an ID token, which onActivityResult hands to the controller.
     */
    private void initGoogleClient() {
        googleClient = new GoogleApiClient.Builder(this).enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestIdToken(getString(R.string.default_web_client_id)).requestEmail().build())
                .build();
    }

    private void startGoogleSignIn() {
        Intent intent = Auth.GoogleSignInApi.getSignInIntent(googleClient);
        // The request code 9001 is the one onActivityResult matches to recognise the Google
        // sign-in result.
        startActivityForResult(intent, 9001);
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signup_holder);
		adLayout = (RelativeLayout)findViewById(R.id.adlayout);

        CallerIdApplication.getInstance().logEvent("LoginScreen", "SignUp", "Start");

		signupLayout =(RelativeLayout)findViewById(R.id.activity_signup);
		signupLayout.setBackgroundResource(AppConstants.SCREEN_BACKGROUND_RES);
        prefs = AppPreferences.getInstance(getApplicationContext());
		ErrorMessageResolver.getInstance();
        initGoogleClient();

        signUpMode = false;
		Intent intent = getIntent();
		if (intent != null) {
			targetClassName = intent.getStringExtra("loadClass");
		}
		createProgressDialog();
		// The session must already exist; the next line calls into it directly, so a null here
		// would throw a NullPointerException.
		session = AppSession.getInstanceIfCreated();
		loginHelper = AppSession.getInstanceIfCreated().getProfileController();
		// The listener is set before start() so that states reported by the controller reach
		// onStateChanged.
		loginHelper.setListener(this);
		loginHelper.start();
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		Toast.makeText(this, "Google Play Services error.", Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 9001) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            // On failure the toast shows the status message. When no result was parsed at all,
            // concatenation prints "Google sign-in failed: null".
            if (result == null || !result.isSuccess()) {
                String statusMessage = result != null ? result.getStatus().getStatusMessage() : null;
                Toast.makeText(this, "Google sign-in failed: " + statusMessage, Toast.LENGTH_LONG).show();
                return;
            }
            GoogleSignInAccount account = result.getSignInAccount();
            // The ID token exists because initGoogleClient requested one; the controller performs
            // the actual login with it.
            loginHelper.logInWithToken(account.getIdToken());
        }
    }

	@Override
	public String getUserName()
	{
		// Returns the name from the controller's basic info, or null when there is none. As a side
		// effect, a non-null name is also stored under "user_name_save".
		String savedName = null;
		ContactBuilder basicInfo = loginHelper.getBasicInfo();

		if(basicInfo != null)
		{
			savedName = basicInfo.getName();
            if (savedName != null && prefs != null) {
                prefs.put("user_name_save",savedName);
            }
		}
		return (basicInfo != null) ? basicInfo.getName() : null;
	}

	@Override
	public String getUserEmail()
	{
        // Same pattern as getUserName: the email is returned from the basic info and also stored
        // under "user_email_save" when it is present.
        String savedEmail = null;
		ContactBuilder basicInfo = loginHelper.getBasicInfo();
        if(basicInfo != null)
        {
			savedEmail = basicInfo.getEmail();
            if (savedEmail != null && prefs != null) {
                prefs.put("user_email_save",savedEmail);
            }
        }
		return (basicInfo != null) ? basicInfo.getEmail() : null;
	}

	@Override
	public void onLoginClicked(String email, String password) {
		loginHelper.logIn(email, password);
		CallerIdApplication.getInstance().logEvent("LoginScreen", "SignIn", "Email");
	}

	@Override
	public void signUpWithGoogle() {
		CallerIdApplication.getInstance().logEvent("LoginScreen", "SignUp", "Google");
		startGoogleSignIn();
		// Cleared so that a later NEED_LOGIN_OR_SIGNUP state shows the LoginFragment rather than
		// the sign-up form.
		signUpMode = false;
	}

	@Override
	public void signUpWithFacebook(String accessToken) {
		CallerIdApplication.getInstance().logEvent("LoginScreen", "SignUp", "Facebook");
		loginHelper.logInWithProvider(accessToken);
		signUpMode = false;
	}

	@Override
	public void showEmailSignUp() {
		showFragment(new SignUpFragment());
		// Set after the fragment is shown so that, if the controller reports NEED_LOGIN_OR_SIGNUP
		// again, the sign-up form is kept on screen instead of the login form.
		signUpMode = true;
	}

	@Override
	public void skipSignUp() {
		loginHelper.skip();
		CallerIdApplication.getInstance().logEvent("LoginScreen", "SignUp", "Skipped");
		signUpMode = false;
	}

	@Override
	public void signUpWithEmail(String name, String email, String phoneNumber, String city) {
		// Saves the name and phone locally, then builds the profile. A city is added only when one
		// was given, and the join date is the current epoch milliseconds. The profile goes to
		// saveBasicInfo without credentials, unlike signUpWithEmailDetails.
		ContactBuilder basicInfo = new ContactBuilder();
        if(prefs != null)
        {
            if(name != null)
                prefs.put("user_name_save",name);
            if(phoneNumber != null)
                prefs.put("user_no_save",phoneNumber);
        }
		if(city == null)
			basicInfo.withNameIfMissing(name).withEmailIfMissing(email).withPhoneIfMissing(phoneNumber).withJoinDate(System.currentTimeMillis());
		else
			basicInfo.withNameIfMissing(name).withEmailIfMissing(email).withPhoneIfMissing(phoneNumber).withCity(city).withJoinDate(System.currentTimeMillis());
		loginHelper.saveBasicInfo(basicInfo);
		CallerIdApplication.getInstance().logEvent("LoginScreen", "SignUp", "Email");
	}

	@Override
	public void signUpWithEmailDetails(String email, String password, String name, String phoneNumber, String city) {
		// Builds the same profile as signUpWithEmail, but passes email and password to the
		// controller's signUp so that an account is created along with it.
		ContactBuilder basicInfo = new ContactBuilder();
        if(prefs != null)
        {
            if(name != null)
                prefs.put("user_name_save",name);
            if(phoneNumber != null)
                prefs.put("user_no_save",phoneNumber);
        }
		if(city == null)
			basicInfo.withNameIfMissing(name).withEmailIfMissing(email).withPhoneIfMissing(phoneNumber).withJoinDate(System.currentTimeMillis());
		else
			basicInfo.withNameIfMissing(name).withEmailIfMissing(email).withPhoneIfMissing(phoneNumber).withCity(city).withJoinDate(System.currentTimeMillis());
		loginHelper.signUp(email, password, basicInfo);
		CallerIdApplication.getInstance().logEvent("LoginScreen", "SignUp", "Email");
	}

	@Override
	public void onSignUpClicked() {
		showFragment(new EmailSignUpFragment());
	}

	@Override
	public void onForgotPasswordClicked() {
		showFragment(new ForgotPasswordFragment());
	}

	@Override
	public void skipBasicInfo() {
		loginHelper.skip();
		CallerIdApplication.getInstance().logEvent("LoginScreen", "SignUp", "BasicSkip");
	}

	@Override
	public void requestPasswordReset(String emailAddress) {
		loginHelper.sendPasswordReset(emailAddress);
	}

	@Override
	public void confirmPasswordReset(String resetCode, String newPassword) {
		loginHelper.confirmPasswordReset(resetCode, newPassword);
	}

	/**
	 * Runs on COMPLETE. With no target class, CallLogListActivity opens whether or not the session
	 * is valid. With a target, the activity starts only when the session is valid, and a class
	 * name that does not resolve finishes the screen. Afterwards, if no backup is recorded locally
	 * and the session is valid, the backup step runs. The activity always finishes at the end.
	 */
	private void launchCallLogScreen(){
        if(AppConstants.DEBUG) Log.e(AppConstants.LOG_TAG,"launchCallLogClass");
		if (targetClassName == null) {
			if (session.hasValidSession()) {
				CallerIdApplication.getInstance().logEvent("LoginScreen", "SignUp", "Success");
			}
			startActivity(new Intent(this, CallLogListActivity.class));
		} else {
			if (session.hasValidSession()) {

                try {
					CallerIdApplication.getInstance().logEvent("LoginScreen", "SignUp", "Success");
					// Class.forName needs the full name, for example
					// "com.eldetec.findnow.numberfinderapp.views.CallLogListActivity"; a short
					// name throws ClassNotFoundException.
					targetClass = Class.forName(targetClassName);
					startActivity(new Intent(this, targetClass));
				} catch (ClassNotFoundException e) {
					if (AppConstants.DEBUG) e.printStackTrace();
					if (prefs != null) {
						boolean conbackup = prefs.getBoolean("con_backup", false);
						if (AppConstants.DEBUG) Log.e(AppConstants.LOG_TAG, "LogScreen Backup preference value:" + conbackup);
						Log.e(AppConstants.LOG_TAG, "LogScreen User has not logged in");
					}
					this.finish();
				}
			}
		}

        // Check on server and then set the boolean

        if (prefs != null)
        {
            boolean conbackup = prefs.getBoolean("con_backup",false);
            if(AppConstants.DEBUG) Log.e(AppConstants.LOG_TAG,"LogScreen Backup preference value:" + conbackup);
            // A "con_backup" value of true means a backup is already known, so nothing is started.
            if (!conbackup&&session.hasValidSession())
            {
				// When getInfoSource() returns 1, the backup service starts at once. Any other
				// value asks the server first through checkServerBackup.
				if (session.getProfileController().getInfoSource() == 1) {
					if (AppConstants.DEBUG) Log.e(AppConstants.LOG_TAG, "LogScreen Lauching the backup service as this is 1st time user");
					Intent i_backup = new Intent(this, ContactAndCallLogSyncService.class);
					i_backup.setAction("backup_req");
					// Passing false for "forceStart" leaves it to the service whether the backup
					// actually runs.
					i_backup.putExtra("forceStart", false);
					startService(i_backup);
				}
				else
				{
					checkServerBackup();
					if (AppConstants.DEBUG) Log.e(AppConstants.LOG_TAG, "LogScreen Check backuP for the current user");
				}
			}
			else
            {
                if(AppConstants.DEBUG && !conbackup)Log.e(AppConstants.LOG_TAG,"LogScreen User has not logged in");
            }
        }
		finish();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Records that the login screen has been shown; the flag is set on every pause.
		if(prefs != null)
			prefs.put("login_launched",true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The controller outlives this screen, so it must not call back into it once destroyed.
		loginHelper.setListener(null);
	}

	private void checkServerBackup() {
		// Asks the repository for the stored backup. On success, the metadata is saved as strings,
		// for example 250 items becomes "250", and "con_backup" is set so that later launches skip
		// this check. When no remote backup exists, the backup service is started. Any other error
		// is only logged.
		if (session.hasValidSession()) {
			session.getRepository().restoreBackup().addOnCompleteListener(new OnCompleteListener<Result<BackupMetadata>>() {
				@Override
				public void onComplete(Task<Result<BackupMetadata>> task) {
					Result<BackupMetadata> result = task.getResult();
					if (result.isSuccess()) {
						BackupMetadata backupMetadata = result.getValue();
						if (AppConstants.DEBUG)
						{
							Log.i(AppConstants.LOG_TAG, "Backup is already done on server ");
						}
						if(prefs != null)
						{
							prefs.put("con_backup", true);
							prefs.put("backup_con_number", "" + backupMetadata.getNumItems());
							prefs.put("backup_date", "" + backupMetadata.getCreationTimeMillis());
							prefs.put("file_size", "" + backupMetadata.getSizeBytes());
						}
					}
					else
					{
						if (result.getStatus() == Result.Status.ERR_STG_REMOTE_NOT_FOUND)
						{
							if (AppConstants.DEBUG) Log.i(AppConstants.LOG_TAG, "Launching the backup service to do data backup");
							// The outer activity is used as the Context here, because inside the
							// anonymous listener "this" refers to the listener itself.
							Intent i_backup = new Intent(LoginScreenActivity.this, ContactAndCallLogSyncService.class);
							i_backup.setAction("backup_req");
							i_backup.putExtra("forceStart", false);
							startService(i_backup);
						}
						else
						{
							if(AppConstants.DEBUG)Log.e(AppConstants.LOG_TAG,"Error in Backup check on server");
						}
					}
				}
			});
		}
	}

	/**
	 * Shown when the user presses back on the login form. "SignUp" only dismisses the dialog and
	 * leaves the form up, while Cancel logs the skip and tells the controller to skip sign-in.
	 */
	protected void showSignUpBenefitsDialog()
	{

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("SignUp with our application to Save Your Contacts on Cloud." +
				" Stay tuned for more features ");

		builder.setTitle("SignUp Benefits");

		builder.setPositiveButton("SignUp", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();				
			}
		});

		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				CallerIdApplication.getInstance().logEvent("LoginScreen", "SignUp", "Skipped");
				loginHelper.skip();
			}
		});

		builder.create();
		builder.show();
	}

	@Override
	public void onBackPressed() {
		// Back on the login form opens the benefits dialog instead of leaving the screen; on any
		// other fragment it behaves normally.
		if (currentFragment instanceof LoginFragment) {
			showSignUpBenefitsDialog();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Replaces whatever fragment is in the container and records it in currentFragment, which
	 * onBackPressed and SENT_PASSWORD_RESET_EMAIL inspect. commitAllowingStateLoss does not throw
	 * when the activity's state has already been saved, but the change may then be lost on
	 * restore.
	 */
	private void showFragment(Fragment fragment) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.fragment_container, fragment);
		currentFragment = fragment;
		transaction.commitAllowingStateLoss();
	}

	private void createProgressDialog()
	{
		// A new dialog is built each time a busy state begins, replacing the field.
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Returning true for the back key consumes it, so the spinner cannot be dismissed
				// that way while a request is running.
				return keyCode == KeyEvent.KEYCODE_BACK;
			}
		});
	}

	/**
	 * Errors dismiss the spinner and show the status's message.
	 */
	@Override
	public void onError(Result.Status error, ProfileController.ProfileState requestState) {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// ErrorMessageResolver maps the status to a string resource id, so each error status
		// produces its own message.
		Toast.makeText(this, ErrorMessageResolver.getMessageResId(error), Toast.LENGTH_LONG).show();

		if (currentFragment == null) {
			if (AppConstants.DEBUG)
				Log.e(AppConstants.LOG_TAG, "Fragment is null!");
		}

		if(AppConstants.DEBUG) Log.e(AppConstants.LOG_TAG, "Error: " + error + "(State " + requestState + ")");
	}

	@Override
	public void onStateChanged(ProfileController.ProfileState state)
	{
		if(AppConstants.DEBUG) Log.i(AppConstants.LOG_TAG, "LoginHelper State: " + state);
		// Every state first clears any spinner. Busy states then show a new one with their own
		// message, and all other states leave none on screen.
		if (progressDialog.isShowing())
		{
			progressDialog.dismiss();
		}
		switch (state)
		{
			case COMPLETE:
					launchCallLogScreen();
				break;


			case NEED_LOGIN_OR_SIGNUP:
				if (signUpMode)
				{
					showFragment(new SignUpFragment());
				}
				else
				{
					showFragment(new LoginFragment());
				}
				break;

			case SIGNING_UP:
				createProgressDialog();
				progressDialog.setMessage("Signing up..");
				progressDialog.show();
				break;

			case LOGGING_IN:
				createProgressDialog();
				progressDialog.setMessage("Logging in..");
				progressDialog.show();
				break;

			case CHECKING_BASIC_INFO:
				createProgressDialog();
				progressDialog.setMessage("Checking basic info..");
				progressDialog.show();
				break;

			case NEED_BASIC_INFO:
				showFragment(new BasicInfoFragment());
				break;

			case UPDATING_BASIC_INFO:
				createProgressDialog();
				progressDialog.setMessage("Updating basic info..");
				progressDialog.show();
				break;

			case SENDING_PASSWORD_RESET_EMAIL:
				createProgressDialog();
				progressDialog.setMessage("Sending Password Reset email");
				progressDialog.show();
				break;

			case SENT_PASSWORD_RESET_EMAIL:
				// The confirmation goes to the fragment only if the forgot-password form is still
				// the one on screen; otherwise it is ignored.
				if (currentFragment instanceof ForgotPasswordFragment) {
					((ForgotPasswordFragment) currentFragment).onPasswordResetSent();
				}
				break;
		default:
			break;
		}
	}

}
