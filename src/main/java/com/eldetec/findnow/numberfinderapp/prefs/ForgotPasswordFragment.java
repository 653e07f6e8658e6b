/*
 * Runs a two-step reset screen for a hosting activity that must implement ForgotPasswordListener.
 * The send button passes a non-empty e-mail to requestPasswordReset. onPasswordResetSent reveals
 * the sent note and the confirm button. Confirm then calls confirmPasswordReset with null for both
 * arguments.
 */
package com.eldetec.findnow.numberfinderapp.prefs;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.eldetec.findnow.numberfinderapp.R;

/**
 * Password reset: sends the reset e-mail, then leads back to sign-in. The new password is set
 * through the e-mail's link, so no code or password is collected here.
 */
public class ForgotPasswordFragment extends Fragment implements View.OnClickListener {
    private TextInputLayout emailLayout;
    private View sentText, confirmButton;
    private ForgotPasswordListener listener;

    public ForgotPasswordFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_forgot_password, container, false);
        emailLayout = (TextInputLayout) rootView.findViewById(R.id.email);
        sentText = rootView.findViewById(R.id.reset_sent_text);
        confirmButton = rootView.findViewById(R.id.confirm_button);
        rootView.findViewById(R.id.send_button).setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View view) {
        // The confirm button is matched by reference. Any other click is treated as the send
        // button, the only other view wired to this listener.
        if (view == confirmButton) {
            listener.confirmPasswordReset(null, null);
            return;
        }
        String email = BasicInfoFragment.text(emailLayout);
        // An empty or all-space address sets the error and sends nothing. Unlike the sign-up
        // forms, it does not move focus. A valid address clears any earlier error before the
        // request.
        if (email == null) {
            emailLayout.setError(getString(R.string.error_field_required));
        } else {
            emailLayout.setError(null);
            listener.requestPasswordReset(email);
        }
    }

    /**
     * Uses views bound in onCreateView, so it works only while the fragment's view exists.
     */
    public void onPasswordResetSent() {
        sentText.setVisibility(View.VISIBLE);
        confirmButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ForgotPasswordListener) {
            listener = (ForgotPasswordListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement ForgotPasswordListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    public interface ForgotPasswordListener {
        void requestPasswordReset(String emailAddress);

        void confirmPasswordReset(String resetCode, String newPassword);
    }
}
