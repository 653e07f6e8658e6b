/*
 * Shows an email and password sign-in form and passes its actions to the host activity through
 * SignUpListener. A valid form goes to onLoginClicked, and the sign-up and forgot-password texts
 * go to their own callbacks. The sign-in button checks the fields in a fixed order and marks only
 * the first problem, and typing in either field clears every error mark again through the
 * TextWatcher methods. The host must implement SignUpListener, which onAttach enforces and
 * onDetach clears.
 */
package com.eldetec.findnow.numberfinderapp.prefs;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.eldetec.findnow.numberfinderapp.R;
import com.eldetec.findnow.numberfinderapp.utils.AppConstants;

public class SignUpFragment extends Fragment implements TextWatcher {
    private Button signInButton;
    private TextInputLayout emailLayout;
    private TextInputLayout passwordLayout;
    private TextView signUpText, errorText;
    /**
     * Host activity, set in onAttach and null after onDetach; the click handlers call it without a
     * null check, so they rely on the fragment being attached.
     */
    private SignUpListener listener;
    private TextView forgotPasswordText;

    /**
     * The framework re-creates fragments through a public no-argument constructor.
     */
    public SignUpFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.signup_layout, container, false);
        emailLayout = (TextInputLayout) rootView.findViewById(R.id.email);
        passwordLayout = (TextInputLayout) rootView.findViewById(R.id.password);
        signInButton = (Button) rootView.findViewById(R.id.email_sign_in_button);
        signUpText = (TextView) rootView.findViewById(R.id.new_sign_up_text);
        forgotPasswordText = (TextView) rootView.findViewById(R.id.forget_password_text);
        signInButton.setBackgroundResource(AppConstants.BUTTON_BACKGROUND);
        errorText = (TextView) rootView.findViewById(R.id.error_txt);
        // Both fields share this fragment as their watcher, so an edit in either one clears the
        // errors on both.
        emailLayout.getEditText().addTextChangedListener(this);
        passwordLayout.getEditText().addTextChangedListener(this);
        setupSignUpLink();
        forgotPasswordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();
                listener.onForgotPasswordClicked();

            }
        });
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String email = emailLayout.getEditText().getText().toString();
                String password = passwordLayout.getEditText().getText().toString();

                boolean cancel = false;
                View focusView = null;

                // Checks stop at the first failure: an empty email, then an email without '@',
                // then a non-empty password of 6 characters or fewer, then an empty password. For
                // example, "a@b" with "secret" (6 characters) fails on length, while "secret1"
                // passes.
                if (TextUtils.isEmpty(email)) {
                    emailLayout.setError(getString(R.string.error_field_required));
                    focusView = emailLayout;
                    cancel = true;
                } else if (!isValidEmail(email)) {
                    emailLayout.setError(getString(R.string.error_invalid_email));
                    focusView = emailLayout;
                    cancel = true;
                } else if (!TextUtils.isEmpty(password) && !isValidPassword(password)) {
                    passwordLayout.setError(getString(R.string.error_invalid_password));
                    focusView = passwordLayout;
                    cancel = true;
                } else if (TextUtils.isEmpty(password)) {
                    passwordLayout.setError(getString(R.string.error_field_required));
                    focusView = passwordLayout;
                    cancel = true;
                }


                if (cancel) {
                    // There was an error; don't attempt login and focus the first form field with an error
                    focusView.requestFocus();
                } else {
                    hideKeyboard();
                    // Error slots are turned off before the values go to the host, so an earlier
                    // error text is no longer shown.
                    emailLayout.setErrorEnabled(false);
                    passwordLayout.setErrorEnabled(false);
                    listener.onLoginClicked(email, password);
                }

            }
        });
        return rootView;
    }

    private void hideKeyboard() {
        try {
            // Any failure, such as no focused view or a detached fragment, is ignored, and the
            // keyboard then stays open.
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
        }
    }

    private boolean isValidEmail(String email) {
        // Only looks for an '@' anywhere, so "@" alone passes.
        return email.contains("@");
    }

    private boolean isValidPassword(String password) {
        // The length must exceed 6: 7 characters pass and 6 fail.
        return password.length() > 6;
    }

    private void setupSignUpLink() {
        SpannableStringBuilder spanText = new SpannableStringBuilder("Don't have an account? ");
        spanText.append(" Sign Up");
        // The clickable span covers the trailing " Sign Up", characters 23 to 31 of the
        // 31-character text; LinkMovementMethod lets that span react to taps.
        spanText.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                // A tap on the link also reaches the text's click listener below, which opens the
                // sign-up form once for both.
            }
        }, spanText.length() - " Sign Up".length(), spanText.length(), 0);
        signUpText.setMovementMethod(LinkMovementMethod.getInstance());
        signUpText.setText(spanText, TextView.BufferType.SPANNABLE);
        signUpText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();
                listener.onSignUpClicked();

            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof SignUpListener) {
            listener = (SignUpListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement SignupListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Any edit in either field hides the general error text and both field errors.
        if (errorText.getVisibility() == View.VISIBLE) {
            errorText.setVisibility(View.GONE);
        }
        emailLayout.setErrorEnabled(false);
        passwordLayout.setErrorEnabled(false);
    }

    /**
     * Callbacks the host activity must provide; onLoginClicked receives the raw field text only
     * after validation passes.
     */
    public interface SignUpListener {
        void onLoginClicked(String email, String password);

        void onSignUpClicked();

        void onForgotPasswordClicked();
    }
}
