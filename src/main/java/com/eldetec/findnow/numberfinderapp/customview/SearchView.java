/*
 * Inflates its own layout into itself and keeps the field's text, the keyboard and the listener in
 * step. Typing feeds the listener, the search key only dismisses the keyboard, and the close
 * button runs the full hide path. The hosting screen calls showSearch to open the bar, and
 * onPauseSearch and onResumeSearch when it leaves and comes back.
 */
package com.eldetec.findnow.numberfinderapp.customview;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldetec.findnow.numberfinderapp.R;
import com.eldetec.findnow.numberfinderapp.listener.InputListener;

/**
 * The search bar of the call-log and contacts tabs: a text field whose text goes to the listener's
 * onQueryChanged on every change, and a close button. Hiding the bar empties the field (the
 * listener hears the empty text) and then calls onSearchCleared.
 */
public class SearchView extends LinearLayout {

    private final EditText input;
    /**
     * Null until setListner runs; text changes and closing before then reach no one.
     */
    private InputListener listener;

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.search_view, this, true);
        input = (EditText) findViewById(R.id.search_input);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (listener != null) {
                    listener.onQueryChanged(s.toString());
                }
            }
        });
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search key is consumed; other editor actions return false so the
                // field's default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideKeyboard();
                    return true;
                }
                return false;
            }
        });
        findViewById(R.id.search_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSearch();
            }
        });
    }

    public void setHintText(String hint) {
        input.setHint(hint);
    }

    public void setListner(InputListener listener) {
        this.listener = listener;
    }

    public void showSearch() {
        setVisibility(VISIBLE);
        // The field must hold focus before the soft keyboard can be shown for it.
        input.requestFocus();
        keyboard().showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
    }

    public void hideSearch() {
        hideKeyboard();
        // Clearing only non-empty text means the listener hears one empty query, and only when
        // there was text to clear, before onSearchCleared.
        if (input.length() > 0) {
            input.setText("");
        }
        setVisibility(GONE);
        if (listener != null) {
            listener.onSearchCleared();
        }
    }

    public void hideKeyboard() {
        keyboard().hideSoftInputFromWindow(input.getWindowToken(), 0);
    }

    /** The screen is left while the bar is open: the keyboard goes, the text stays. */
    public void onPauseSearch() {
        hideKeyboard();
    }

    public void onResumeSearch() {
        // Only focus comes back; the keyboard is not reopened here.
        input.requestFocus();
    }

    private InputMethodManager keyboard() {
        return (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
