/*
 * Changes a locally stored password after checking the current one. onResume decrypts the saved
 * value from the default SharedPreferences into storedPassword, and onClick checks the old, new
 * and confirm fields in turn before encrypting the new value with PasswordCipher and committing it
 * under the same preference key. Watchers on the three fields clear error states as the user
 * types. Two clickable panels open external store pages through ACTION_VIEW intents.
 */
package com.eldetec.findnow.numberfinderapp.views;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.eldetec.findnow.numberfinderapp.R;
import com.eldetec.findnow.numberfinderapp.utils.AppConstants;
import com.eldetec.findnow.numberfinderapp.utils.PasswordCipher;

public class CallerInfoChangePassword extends AppCompatActivity implements View.OnClickListener
{
    private Button changeButton;
    private EditText oldPasswordField;
    private EditText confirmPasswordField;
    private EditText newPasswordField;
    private TextInputLayout oldPasswordLayout;
    private TextInputLayout newPasswordLayout;
    private TextInputLayout confirmLayout;
    /**
     * Null until onResume runs or after a failed decrypt; oldPassword.equals(null) is false, so no
     * input matches then.
     */
    private String storedPassword = null;
    private String key;
    /**
     * Created in onResume and reused by onClick for encryption.
     */
    private PasswordCipher cipher;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        setTheme(AppConstants.THEME);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.resetpassword);
        // The stored password is encrypted and decrypted with this key.
        key = getPackageName();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_view);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        RelativeLayout snakeadlayout = (RelativeLayout) findViewById(R.id.game_snakead);
        snakeadlayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.snakegame"));
                startActivity(intent);

            }
        });


        RelativeLayout twozeroadlayout = (RelativeLayout) findViewById(R.id.game_2048ad);
        twozeroadlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.numbergame"));
                startActivity(intent);
            }
        });

        oldPasswordField = (EditText) findViewById(R.id.old_password);
        oldPasswordLayout = (TextInputLayout) findViewById(R.id.old_passwordWrapper);
        newPasswordLayout = (TextInputLayout) findViewById(R.id.new_password_istWrapper);
        confirmLayout = (TextInputLayout) findViewById(R.id.new_password_2ndWrapper);

        oldPasswordLayout.setHint(getString(R.string.old_pass));
        newPasswordLayout.setHint(getString(R.string.new_pass));
        confirmLayout.setHint(getString(R.string.con_pass));

        oldPasswordField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // count > 0 means characters were inserted, so deleting text does not clear the
                // error.
                if (count > 0) {

                    oldPasswordLayout.setErrorEnabled(false);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        newPasswordField = (EditText) findViewById(R.id.new_password_ist);
        newPasswordField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing in either new-password field clears the errors on both, because a
                // mismatch error is shown on the confirm layout but involves both fields.
                if (count > 0) {

                    confirmLayout.setErrorEnabled(false);
                    newPasswordLayout.setErrorEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        confirmPasswordField = (EditText) findViewById(R.id.new_password_2nd);
        confirmPasswordField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (count > 0) {

                    confirmLayout.setErrorEnabled(false);
                    newPasswordLayout.setErrorEnabled(false);
                }


            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        changeButton = (Button) findViewById(R.id.change_paassword);
        changeButton.setOnClickListener(this);
        changeButton.setBackgroundResource(AppConstants.BUTTON_BACKGROUND);
    }
    /**
     * Re-read on every resume, so the value always reflects the latest saved password when the
     * user returns to this screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // With no saved entry the default password "777" applies. A saved entry that cannot be
        // decrypted leaves no password that matches.
        String encryptedPassword = sharedPrefs.getString("PASSWORD_SET_KEY", null);
        cipher = new PasswordCipher();
        try {
            storedPassword = encryptedPassword == null ? "777" : cipher.decrypt(key, encryptedPassword);
        } catch (Exception ex) {
            if (AppConstants.DEBUG)
                ex.printStackTrace();
            // Any decrypt failure leaves storedPassword null, so every old-password entry is
            // rejected.
            storedPassword = null;

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onClick(View v)
    {
        final String newPassword;
        final String oldPassword;
        final String confirmPassword;
        // Checks run in order: old field non-empty, old matches storedPassword, both new fields
        // non-empty, new equals confirm; only then is the password saved.
        if (v == changeButton)
        {
            oldPassword = oldPasswordField.getText().toString();
            newPassword = newPasswordField.getText().toString();
            confirmPassword = confirmPasswordField.getText().toString();

                if (TextUtils.isEmpty(oldPassword)) {
                    oldPasswordLayout.setError(getString(R.string.emmpty_field));
                    oldPasswordField.requestFocus();
                } else {
                    if (!oldPassword.equals(storedPassword)) {
                        oldPasswordField.requestFocus();
                        oldPasswordLayout.setError(getString(R.string.pass_dontmatch));
                        // A wrong old password is cleared so the user must retype it.
                        oldPasswordField.setText(null);
                    } else {

                        if (!TextUtils.isEmpty(newPassword) && !TextUtils.isEmpty(confirmPassword)) {
                            // compareTo returning 0 means the two strings are identical, the same
                            // test as equals.
                            if (newPassword.compareTo(confirmPassword) == 0) {

                                try {
                                    oldPasswordLayout.setErrorEnabled(false);
                                    confirmLayout.setErrorEnabled(false);
                                    newPasswordLayout.setErrorEnabled(false);

                                    SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
                                    SharedPreferences.Editor editor = sharedPrefs.edit();
                                    // If encrypt throws, the commit is never reached and the saved
                                    // password stays as it was; the catch shows a failure toast
                                    // and the screen stays open.
                                    editor.putString("PASSWORD_SET_KEY", cipher.encrypt(key, newPassword));
                                    // commit writes synchronously, so the new value is stored
                                    // before finish() closes the screen.
                                    editor.commit();
                                    Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.pass_change), Toast.LENGTH_SHORT);
                                    toast.show();
                                    finish();
                                } catch (Exception ex) {
                                    if (AppConstants.DEBUG)
                                        ex.printStackTrace();
                                    Toast.makeText(getApplicationContext(), getString(R.string.pass_change_failed), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                // On a mismatch both new-password fields are cleared and focus
                                // goes back to the first one.
                                confirmLayout.setError(getString(R.string.pass_dontmatch));

                                newPasswordField.requestFocus();
                                confirmPasswordField.setText(null);

                                newPasswordField.setText(null);
                            }
                        } else {
                            // When both are empty, only the new-password field is flagged.
                            if (TextUtils.isEmpty(newPassword)) {
                                newPasswordLayout.setError(getString(R.string.emmpty_field));
                                newPasswordField.requestFocus();
                            } else if (TextUtils.isEmpty(confirmPassword)) {
                                confirmPasswordField.requestFocus();
                                confirmLayout.setError(getString(R.string.emmpty_field));
                            }
                        }
                    }

                }
            }
    }
}
