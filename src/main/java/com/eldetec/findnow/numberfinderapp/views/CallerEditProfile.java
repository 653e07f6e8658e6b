/*
 * Lets the user edit their name, phone and city, with the email shown but disabled. onCreate fills
 * the fields either from locally stored info or, when the profile is not local-only, from an
 * asynchronous fetch, and the loaded record becomes userProfile, the baseline that
 * submitProfileUpdate compares against. The three editable fields share one watcher that sets
 * hasChanges and hides errors. The update button builds a ContactBuilder, saves it locally or
 * through the cloud service, mirrors name and phone into AppPreferences, and closes the screen.
 * Phones are stored with a three-character prefix but edited without it.
 */
package com.eldetec.findnow.numberfinderapp.views;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.eldetec.findnow.numberfinderapp.R;
import com.eldetec.findnow.numberfinderapp.auth.CloudService;
import com.eldetec.findnow.numberfinderapp.auth.Result;
import com.eldetec.findnow.numberfinderapp.model.ContactBuilder;
import com.eldetec.findnow.numberfinderapp.repository.AppSession;
import com.eldetec.findnow.numberfinderapp.storage.AppPreferences;
import com.eldetec.findnow.numberfinderapp.utils.AppConstants;
import com.eldetec.findnow.numberfinderapp.utils.ErrorMessageResolver;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Implements TextWatcher itself so a single listener instance serves the name, phone and city
 * fields.
 */
public class CallerEditProfile extends AppCompatActivity implements TextWatcher {

    private TextInputLayout emailLayout, nameLayout, phoneLayout, userCityLayout;
    private AutoCompleteTextView cityField;
    private Button updateButton;
    private CloudService profileService;
    private ProgressDialog progressDialog;
    private ContactBuilder userProfile;
    private Toolbar toolbar;
    /**
     * Set by afterTextChanged on any edit and used by submitProfileUpdate as a gate, which then
     * recomputes it from a field-by-field comparison. Filling the fields during load also fires
     * the watcher, so the value is true after loading, and the comparison decides what is saved.
     */
    private boolean hasChanges = false;
    private TextView errorView;
    /**
     * Kept as fields rather than locals so the remote save's completion callback can read them;
     * updatedPhone is overwritten with the prefixed form when it is written to preferences.
     */
    private String updatedName,updatedPhone;
    private AppPreferences userPrefs;
    private AppSession session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme is set before super.onCreate and setContentView so the inflated views pick it
        // up.
        setTheme(AppConstants.THEME);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_profile_lay);

        // Relies on the session already existing; CallerIdApplication creates it in its onCreate,
        // which runs before any activity.
        session = AppSession.getInstanceIfCreated();
        toolbar = (Toolbar) findViewById(R.id.toolbar_view);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        profileService = AppSession.getInstanceIfCreated().getRepository();
        userPrefs = AppPreferences.getInstance(getApplication());
        emailLayout = (TextInputLayout) findViewById(R.id.email);
        updateButton = (Button) findViewById(R.id.update_button);
        nameLayout = (TextInputLayout) findViewById(R.id.userName);
        phoneLayout = (TextInputLayout) findViewById(R.id.userPhone);
        userCityLayout = (TextInputLayout) findViewById(R.id.userCity);
        errorView = (TextView) findViewById(R.id.error_txt);
        updateButton.setBackgroundResource(AppConstants.BUTTON_BACKGROUND);

        cityField = (AutoCompleteTextView) findViewById(R.id.userCityview);
        setupCityAdapter();
        // Email is display-only and gets no watcher, so it never takes part in change detection.
        emailLayout.getEditText().setEnabled(false);
        nameLayout.getEditText().addTextChangedListener(this);
        phoneLayout.getEditText().addTextChangedListener(this);
        userCityLayout.getEditText().addTextChangedListener(this);

        // Local-only profiles load synchronously; otherwise the fields stay empty until
        // fetchProfile's callback fills them.
        if (session.getProfileController().isLocalOnly()) {
            userProfile = session.getProfileController().loadLocalInfo();
            if (userProfile != null) {
                emailLayout.getEditText().setText(userProfile.getEmail());
                nameLayout.getEditText().setText(userProfile.getName());
                // drop the "+91" country prefix for editing
                String phone = "";
                // Only values longer than 12 characters are trimmed: a 13-character value of
                // prefix plus 10 digits shows the 10 digits, while a shorter or null phone shows
                // an empty field.
                if (userProfile.getPhone() != null && userProfile.getPhone().length() > 12)
                    phone = userProfile.getPhone().substring(3);
                phoneLayout.getEditText().setText(phone);
                userCityLayout.getEditText().setText(userProfile.getCity());
            }
        } else {
            fetchProfile();
        }

        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitProfileUpdate();
            }
        });
    }

    /**
     * Builds a fresh dialog on each call, replacing the field. Consuming the back key stops the
     * user from dismissing it while a load or save is still pending.
     */
    private void setupProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        return true;
                    default:
                        return false;
                }
            }
        });
    }

    private void submitProfileUpdate() {

        // Runs before the guard, so the keyboard closes even when nothing is saved.
        hideKeyboard();

        // Without a baseline, for example after a failed fetch, or without any edit since the last
        // submit, the click only logs.
        if (userProfile != null && hasChanges) {

            // Reset so the flag ends true only if at least one field differs from userProfile.
            hasChanges = false;
            final ContactBuilder editedProfile = new ContactBuilder();

            updatedName = nameLayout.getEditText().getText().toString();
            updatedPhone = phoneLayout.getEditText().getText().toString();

            String updatedCity = userCityLayout.getEditText().getText().toString();

            if (updatedName != null) {

                // Only changed fields go into editedProfile here, so the remote save receives just
                // the differences.
                if (!updatedName.equals(userProfile.getName())) {
                    hasChanges = true;
                    editedProfile.withName(updatedName);
                }
            }

            if (updatedPhone != null) {

                // The stored phone has the country prefix, so the field is compared and saved with
                // it; a cleared field is saved empty. The raw field value stays in updatedPhone.
                String prefixedPhone = updatedPhone.isEmpty() ? updatedPhone : "+91" + updatedPhone;
                if (!prefixedPhone.equals(userProfile.getPhone())) {
                    hasChanges = true;
                    editedProfile.withPhone(prefixedPhone);
                }
            }

            if (updatedCity != null) {

                if (!updatedCity.equals(userProfile.getCity())) {
                    hasChanges = true;
                    editedProfile.withCity(updatedCity);
                }
            }

            // If every field matches the baseline, for example an edit typed and then undone,
            // nothing is saved and the flag stays false.
            if (hasChanges) {

                if (AppConstants.DEBUG)
                    Log.e(AppConstants.LOG_TAG, "Updation Started");

                setupProgressDialog();
                progressDialog.show();
                progressDialog.setMessage("updating profile details");

                // The local path overwrites editedProfile with every field, email taken from the
                // baseline, so saveLocalInfo receives the unchanged values as well as the edited
                // ones.
                if (session.getProfileController().isLocalOnly()) {

                    editedProfile.withName(updatedName);
                    editedProfile.withCity(updatedCity);
                    editedProfile.withEmail(userProfile.getEmail());
                    editedProfile.withPhone(updatedPhone.isEmpty() ? updatedPhone : "+91" + updatedPhone);

                    // Dismissed at once because the local save finishes synchronously before
                    // finish().
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();

                    if (userPrefs != null) {
                        if (updatedName != null)
                            userPrefs.put("user_name_save", updatedName);

                        // Preference mirror: a raw entry of 10 or more characters is stored with
                        // the prefix, an empty entry removes the key, and an entry of 1 to 9
                        // characters leaves the previous stored value untouched.
                        if (updatedPhone != null && updatedPhone.length() > 9) {
                            updatedPhone = "+91" + updatedPhone;
                            userPrefs.put("user_no_save", updatedPhone);
                        }

                        if (updatedPhone == null)
                            userPrefs.remove("user_no_save");

                        if (updatedPhone != null && updatedPhone.equals(""))
                            userPrefs.remove("user_no_save");

                        if (updatedName == null)
                            userPrefs.remove("user_name_save");

                        if (updatedName != null && updatedName.equals(""))
                            userPrefs.remove("user_name_save");
                    }

                    session.getProfileController().saveLocalInfo(editedProfile);
                    finish();
                } else {

                    // The remote save starts only for a logged-in user; the screen closes only
                    // when the save succeeds.
                    if (profileService.isLoggedIn()) {
                        profileService.saveProfile(editedProfile)
                                .addOnCompleteListener(new OnCompleteListener<Result<Void>>() {
                                    @Override
                                    public void onComplete(Task<Result<Void>> task) {
                                        Result<Void> result = task.getResult();
                                        if (progressDialog.isShowing())
                                            progressDialog.dismiss();

                                        // Preferences are touched only after a successful save, so
                                        // a failed save leaves the cached name and phone as they
                                        // were.
                                        if (result.isSuccess()) {

                                            Toast.makeText(getApplicationContext(), "Profile Updated", Toast.LENGTH_LONG).show();

                                            if (userPrefs != null) {
                                                if (updatedName != null)
                                                    userPrefs.put("user_name_save", updatedName);

                                                // The same rules as the local path: more than 9
                                                // characters is stored with the prefix, and empty
                                                // removes the key.
                                                if (updatedPhone != null && updatedPhone.length() > 9) {
                                                    updatedPhone = "+91" + updatedPhone;
                                                    userPrefs.put("user_no_save", updatedPhone);
                                                }

                                                if (updatedPhone == null)
                                                    userPrefs.remove("user_no_save");

                                                if (updatedPhone != null && updatedPhone.equals(""))
                                                    userPrefs.remove("user_no_save");

                                                if (updatedName == null)
                                                    userPrefs.remove("user_name_save");

                                                if (updatedName != null && updatedName.equals(""))
                                                    userPrefs.remove("user_name_save");
                                            }

                                            finish();

                                        } else {
                                            // The error text stays visible until the next edit,
                                            // when afterTextChanged hides it; the screen stays
                                            // open so the user can retry.
                                            Result.Status status = result.getStatus();
                                            errorView.setVisibility(View.VISIBLE);
                                            errorView.setText(ErrorMessageResolver.getMessageResId(status));
                                        }
                                    }
                                });
                    }
                }
            }

        } else {
            if (AppConstants.DEBUG)
                Log.e(AppConstants.LOG_TAG, "Data is already Updated");
        }

    }

    /**
     * getCurrentFocus() can be null when no view has focus; the catch turns that case into a
     * no-op.
     */
    private void hideKeyboard() {
        try {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(this.getCurrentFocus()
                    .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception ignored) {
        }

    }

    /**
     * Passing the activity to addOnCompleteListener scopes the callback to the activity, so it is
     * dropped once the activity stops.
     */
    private void fetchProfile() {
        setupProgressDialog();
        progressDialog.show();
        progressDialog.setMessage("Fetching profile details");

        profileService.getProfile()
                .addOnCompleteListener(this, new OnCompleteListener<Result<ContactBuilder>>() {
                    @Override
                    public void onComplete(Task<Result<ContactBuilder>> task) {
                        Result<ContactBuilder> result = task.getResult();
                        if (progressDialog.isShowing())
                            progressDialog.dismiss();
                        if (result.isSuccess()) {
                            // userProfile is assigned only on success; after a failure it stays
                            // null, and submitProfileUpdate then does nothing.
                            userProfile = result.getValue();
                            emailLayout.getEditText().setText(userProfile.getEmail());
                            nameLayout.getEditText().setText(userProfile.getName());

                            String phone = "";
                            // Same trimming rule as the local load: the prefix is removed only
                            // from values longer than 12 characters.
                            if (userProfile.getPhone() != null && userProfile.getPhone().length() > 12)
                                phone = userProfile.getPhone().substring(3);

                            phoneLayout.getEditText().setText(phone);
                            userCityLayout.getEditText().setText(userProfile.getCity());

                        } else {
                            Result.Status status = result.getStatus();
                            errorView.setVisibility(View.VISIBLE);
                            errorView.setText(ErrorMessageResolver.getMessageResId(status));
                        }
                    }
                });
    }

    /**
     * City suggestions come from a fixed string-array resource; free text is still accepted.
     */
    private void setupCityAdapter() {
        cityField.setAdapter(new ArrayAdapter<>(
                this,
                android.R.layout.simple_dropdown_item_1line,
                getResources().getStringArray(R.array.indiancity_names)));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow closes the screen without saving, so unsubmitted edits are discarded.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Called for any of the three watched fields, so any keystroke hides the error text and clears
     * the error state on all four layouts.
     */
    @Override
    public void afterTextChanged(Editable s) {

        if (errorView.getVisibility() == View.VISIBLE)
            errorView.setVisibility(View.GONE);

        hasChanges = true;

        emailLayout.setErrorEnabled(false);
        nameLayout.setErrorEnabled(false);
        phoneLayout.setErrorEnabled(false);
        userCityLayout.setErrorEnabled(false);
    }
}
