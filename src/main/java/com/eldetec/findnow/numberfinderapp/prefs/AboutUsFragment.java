/*
 * Shows two account buttons and passes each click to the hosting activity, which onAttach requires
 * to implement AccountActionListener. onDetach drops that reference, so the fragment holds no
 * activity once detached.
 */
package com.eldetec.findnow.numberfinderapp.prefs;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.eldetec.findnow.numberfinderapp.R;

/**
 * Account actions: log out and delete the account. The host confirms and carries them out through
 * AccountActionListener.
 */
public class AboutUsFragment extends Fragment implements View.OnClickListener {
    private AccountActionListener listener;

    public AboutUsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_about_us, container, false);
        rootView.findViewById(R.id.logout_button).setOnClickListener(this);
        rootView.findViewById(R.id.delete_account_button).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View view) {
        // Only the two buttons wired in onCreateView reach this method, so any id other than
        // logout is taken as the delete button.
        if (view.getId() == R.id.logout_button) {
            listener.confirmLogout();
        } else {
            listener.confirmDeleteAccount();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof AccountActionListener) {
            listener = (AccountActionListener) context;
        } else {
            // A host without the interface fails here at attach time, not later on the first
            // click.
            throw new RuntimeException(context.toString() + " must implement AccountActionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    public interface AccountActionListener {
        void confirmDeleteAccount();

        void confirmLogout();
    }
}
