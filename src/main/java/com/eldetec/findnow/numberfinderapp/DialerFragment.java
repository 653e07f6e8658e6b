/*
 * Runs a dial pad screen: key taps edit a digits field, each edit is matched against contacts read
 * from the app's database, and the call key places a call for the typed number. loadData fills a
 * WordFinder on a worker thread. Until that task completes, text changes are ignored; after it,
 * each change runs predict and shows the results if the text still matches. Tapping a suggestion
 * comes back through onNumberClicked to fill the field. Long-pressing a digit with at most one
 * character typed dials a speed-dial entry or offers to assign one, which onActivityResult stores.
 */
package com.eldetec.findnow.numberfinderapp;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldetec.findnow.numberfinderapp.adapters.SearchContactAdapter;
import com.eldetec.findnow.numberfinderapp.history.CallDatabase;
import com.eldetec.findnow.numberfinderapp.model.NameEntry;
import com.eldetec.findnow.numberfinderapp.utils.AppConstants;
import com.eldetec.findnow.numberfinderapp.views.SelectContactActivity;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The fragment is its own listener for key clicks, digit long presses and suggestion taps, and
 * tells the keys apart by comparing the clicked view with the stored layout references.
 */
public class DialerFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener
, SearchContactAdapter.OnNumberClickListener{
    private View mView;
    private EditText number_edittext;
    /**
     * Mirrors whether the digits field shows its cursor. It is set when the field is tapped while
     * it holds text, and cleared on a backspace long press and whenever a key click leaves the
     * selection collapsed at the end. updateDialString and backspace read it to choose between the
     * end of the text and the cursor position.
     */
    private boolean mIsCursorVisible;
    private com.eldetec.findnow.numberfinderapp.search.WordFinder mPredictor;
    private RecyclerView mPredictionRecy;
    private SearchContactAdapter mPredictionAdapter;
    private RelativeLayout mDailPadLayout;
    /**
     * Set true when the dial pad layout is hidden so only suggestions show, and false when
     * fillNumberInDailPad brings the pad back.
     */
    private boolean mOnlyDailpad;
    // True once the contacts have been loaded into the predictor
    private boolean isPredictoreLoaded;
    //------------ Dialer linear layout------------------
    private LinearLayout dialpad_one, dialpad_two, dialpad_three, dialpad_four, dialpad_five, dialpad_six, dialpad_seven,
            dialpad_eight, dialpad_nine, dialpad_zero, dialpad_star, dialpad_hash;
    private LinearLayout dialpad_call, dialpad_contact, backspace_delete;


    /**
     * Held in a field rather than a local so the dialog's OK handler, which runs later, can pass
     * the pressed key on to SelectContactActivity.
     */
    private String longpress_dailno;

    /**
     * Request code for the speed-dial assignment picker; onActivityResult acts only on results
     * that carry it.
     */
    private final int ASSIGN_RESULT_CODE = 991;
    /**
     * Kept so the click handlers of the number rows inside the picker dialog built in
     * onNumberClicked can dismiss it after filling the field.
     */
    private AlertDialog fillNumDialog;

    /**
     * Builds the view, wires the keys, configures the predictor and starts loading it. mView must
     * be assigned before initDialpad runs, because initDialpad looks every widget up through it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mView = inflater.inflate((R.layout.dailer_layout), container, false);

        //---- Used to show Google Ads on Dailer Screen--------
        GllobalItem.admobInterstitialAds(getActivity());

        mDailPadLayout = (RelativeLayout)mView.findViewById(R.id.dailpad_layout);
        // init dial pad
        initDialpad();
        // init prediction engine
        mPredictor = new com.eldetec.findnow.numberfinderapp.search.WordFinder(com.eldetec.findnow.numberfinderapp.search.WordFinder.Keypad.NUMBER_KEYPAD);
        // mPredictionRecy is assigned inside initDialpad, so that call must stay above this list
        // setup.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        linearLayoutManager.setSmoothScrollbarEnabled(true);
        mPredictionRecy.setLayoutManager(linearLayoutManager);
        mPredictionRecy.setHasFixedSize(true);

        // Tells the predictor how to read each source column: the name as separated text and the
        // number as digits, kept in insertion order by the LinkedHashMap.
        LinkedHashMap<String, com.eldetec.findnow.numberfinderapp.search.WordSource.SourceType> sourceTypes = new LinkedHashMap<>();
        sourceTypes.put("name", com.eldetec.findnow.numberfinderapp.search.WordSource.SourceType.TEXT_SEPARATED);
        sourceTypes.put("number", com.eldetec.findnow.numberfinderapp.search.WordSource.SourceType.NUMBER);
        mPredictor.setSourceTypes(sourceTypes);

        // initially set boolean to false for safe side
        isPredictoreLoaded = false;

        // Registering the listener with the activity delivers the completion on the main thread,
        // where the flag is flipped that onTextChanged later reads.
        Task<Void> voidTask = loadData();
        voidTask.addOnCompleteListener(getActivity(), new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                // The flag is set once loading finishes, even when no entries were added.
                if(task.isComplete()){
                    // set boolean to true if predictor is successfully loaded with data
                    isPredictoreLoaded = true;

                }
            }

        });
        mPredictionAdapter = new SearchContactAdapter(30);
        mPredictionRecy.setAdapter(mPredictionAdapter);
        mPredictionAdapter.setListener(this);
        // Flinging the suggestions hides the pad so the list gets the whole area, except when the
        // list is empty. Returning false lets the RecyclerView carry on with its own fling.
        mPredictionRecy.setOnFlingListener(new RecyclerView.OnFlingListener() {
            @Override
            public boolean onFling(int velocityX, int velocityY) {
                if (mDailPadLayout.getVisibility() == View.VISIBLE) {
                    if(mPredictionAdapter != null && mPredictionAdapter.getItemCount() == 0) {

                    } else {
                        mDailPadLayout.setVisibility(View.GONE);
                        mOnlyDailpad = true;
                    }
                }
                return false;
            }
        });
        return mView;
    }
    /**
     * Finds every key and the digits field and wires the click and long-click handlers. It hides
     * the contact and backspace buttons until text exists, and assigns mPredictionRecy, which
     * onCreateView uses right after.
     */
    public void initDialpad() {
        mPredictionRecy = (RecyclerView)mView.findViewById(R.id.search_result_contact_rcy);
        dialpad_one = (LinearLayout)mView.findViewById(R.id.one);
        dialpad_two = (LinearLayout)mView.findViewById(R.id.two);
        dialpad_three = (LinearLayout)mView.findViewById(R.id.three);
        dialpad_four = (LinearLayout)mView.findViewById(R.id.four);
        dialpad_five = (LinearLayout)mView.findViewById(R.id.five);
        dialpad_six = (LinearLayout)mView.findViewById(R.id.six);
        dialpad_seven = (LinearLayout)mView.findViewById(R.id.seven);
        dialpad_eight = (LinearLayout)mView.findViewById(R.id.eight);
        dialpad_nine = (LinearLayout)mView.findViewById(R.id.nine);
        dialpad_zero = (LinearLayout)mView.findViewById(R.id.zero);
        dialpad_star = (LinearLayout)mView.findViewById(R.id.star);
        dialpad_hash = (LinearLayout)mView.findViewById(R.id.hash);
        number_edittext = (EditText)mView.findViewById(R.id.digits);
        backspace_delete = (LinearLayout)mView.findViewById(R.id.backspace_number);
        dialpad_call = (LinearLayout)mView.findViewById(R.id.dial_num);
        dialpad_contact = (LinearLayout)mView.findViewById(R.id.contacts_lay_dail);
        com.eldetec.findnow.numberfinderapp.utils.ViewScaleAnimator.hide(dialpad_contact);
        com.eldetec.findnow.numberfinderapp.utils.ViewScaleAnimator.hide(backspace_delete);

        dialpad_one.setOnClickListener(this);
        dialpad_two.setOnClickListener(this);
        dialpad_three.setOnClickListener(this);
        dialpad_four.setOnClickListener(this);
        dialpad_five.setOnClickListener(this);
        dialpad_six.setOnClickListener(this);
        dialpad_seven.setOnClickListener(this);
        dialpad_eight.setOnClickListener(this);
        dialpad_nine.setOnClickListener(this);
        dialpad_zero.setOnClickListener(this);
        // Digit keys one to zero send long presses to onLongClick for speed dial; star and hash
        // get click handlers only.
        dialpad_one.setOnLongClickListener(this);
        dialpad_two.setOnLongClickListener(this);
        dialpad_three.setOnLongClickListener(this);
        dialpad_four.setOnLongClickListener(this);
        dialpad_five.setOnLongClickListener(this);
        dialpad_six.setOnLongClickListener(this);
        dialpad_seven.setOnLongClickListener(this);
        dialpad_eight.setOnLongClickListener(this);
        dialpad_nine.setOnLongClickListener(this);
        dialpad_zero.setOnLongClickListener(this);
        dialpad_star.setOnClickListener(this);
        dialpad_hash.setOnClickListener(this);
        dialpad_contact.setOnClickListener(this);
        backspace_delete.setOnClickListener(this);

        // The field takes input only from the on-screen keys, so the system keyboard is dismissed
        // here and again on focus change and on touch.
        InputMethodManager imm = (InputMethodManager)getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(number_edittext.getApplicationWindowToken(), 0);

        // Clears the whole number. Returning false leaves the long press unconsumed, so the
        // backspace click also runs on release and finds nothing left to delete.
        backspace_delete.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                number_edittext.setText("");
                if (mIsCursorVisible) {
                    number_edittext.setCursorVisible(false);
                    mIsCursorVisible = false;
                }
                AppConstants.onUserAction();
                return false;
            }
        });
        // This replaces the listener set on zero above, so a long press on zero inserts '+'
        // instead of reaching the speed-dial lookup. Returning true keeps a click from also adding
        // '0'.
        dialpad_zero.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View view) {
                updateDialString('+');
                AppConstants.onUserAction();
                return true;
            }
        });

        // An empty field does nothing; otherwise the typed text, including any '*', '#' or '+', is
        // passed to CallNumber.
        dialpad_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String numbr = number_edittext.getText().toString();
                if (numbr == null || numbr.length() <= 0) {
                    return;
                } else {
                    CallNumber(numbr);
                }
            }
        });

        // A focus change also dismisses the keyboard, which covers focus that arrives without a
        // touch.
        number_edittext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                InputMethodManager imm = (InputMethodManager)getActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(number_edittext.getApplicationWindowToken(), 0);
            }
        });

        // On API 21 and later the field is told never to raise the keyboard on focus; older
        // versions rely on the hide calls alone.
        if (Build.VERSION.SDK_INT >= 21) {
            number_edittext.setShowSoftInputOnFocus(false);
        }

        number_edittext.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                InputMethodManager imm = (InputMethodManager)getActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(number_edittext.getApplicationWindowToken(), 0);
                return false;
            }
        });

        // The cursor is shown only when there is text to place it in, and showing it switches
        // updateDialString from appending to inserting at the cursor.
        number_edittext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(number_edittext.getText())) {
                    number_edittext.setCursorVisible(true);
                    mIsCursorVisible = true;
                }
            }
        });

        number_edittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) {
                // When mPredictor is loaded fully then only filtering occurence else to ignore it
                if (isPredictoreLoaded) {
                    // Before loading finishes, every change is ignored, including the backspace
                    // button's show and hide below. Once loaded, an adapter is reattached if the
                    // list has none, so results always have a target.
                    if (mPredictionRecy.getAdapter() == null) {
                        mPredictionAdapter = new SearchContactAdapter(30);
                        mPredictionRecy.setAdapter(mPredictionAdapter);
                        mPredictionAdapter.setListener(DialerFragment.this);
                    }
                    if(s != null && s.length() > 0) {
                        com.eldetec.findnow.numberfinderapp.utils.ViewScaleAnimator.show(backspace_delete);
                    } else {
                        com.eldetec.findnow.numberfinderapp.utils.ViewScaleAnimator.hide(backspace_delete);
                    }
                    // Each non-empty text starts its own predict task, so several can be in flight
                    // at once; the equality check in the listener keeps only the one whose query
                    // still matches the field. Example: typing 4 then 46 quickly, a result for 4
                    // arriving while the field reads 46 is discarded.
                    if(s != null && s.length() >= 1) {
                        final String query = s.toString();
                        Task<Collection<com.eldetec.findnow.numberfinderapp.search.SearchResult>> mPredTask = predict(query);
                        mPredTask.addOnCompleteListener(getActivity(), new OnCompleteListener<Collection<com.eldetec.findnow.numberfinderapp.search.SearchResult>>() {
                            @Override
                            public void onComplete(Task<Collection<com.eldetec.findnow.numberfinderapp.search.SearchResult>> task) {
                                // Results of a query the text has since moved past are dropped.
                                if(task.isSuccessful() && query.equals(number_edittext.getText().toString())){
                                    Collection<com.eldetec.findnow.numberfinderapp.search.SearchResult> searchResults = task.getResult();
                                    // Setting adapter with results fetched
                                    if (searchResults != null) {
                                        mPredictionAdapter.setResults(searchResults);
                                    }
                                    // The contact button appears only after results for the
                                    // current text arrive and that text is longer than three
                                    // characters; for example 1234 shows it and 123 hides it.
                                    if(s != null && s.length() > 3) {
                                        com.eldetec.findnow.numberfinderapp.utils.ViewScaleAnimator.show(dialpad_contact);
                                    }else {
                                        com.eldetec.findnow.numberfinderapp.utils.ViewScaleAnimator.hide(dialpad_contact);
                                    }
                                }
                            }

                        });

                    }else {
                        // clear adapter if no input string is present in the search edit text
                        mPredictionAdapter.setResults(null);
                    }

                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Font size steps down at exact lengths only: 15 gives 38, 16 or 22 gives 32, and
                // 23 gives 23. Typing one key at a time passes each threshold, so lengths 17 to 21
                // keep 32, and lengths below 15 make no change and keep whatever size was last
                // set.
                if(s != null && s.length() == 15) {
                    number_edittext.setTextSize(38.0F);
                }else if(s != null && s.length() == 16 || s != null && s.length() == 22) {
                    number_edittext.setTextSize(32.0F);
                }else if(s != null && s.length() == 23) {
                    number_edittext.setTextSize(23.0F);
                }

            }
        });
    }
    /**
     * Places the call directly with ACTION_CALL rather than opening a dialer. Without the
     * CALL_PHONE grant, the intent is simply not started and nothing is shown.
     */
    private void CallNumber(String number) {
        AppConstants.onUserAction();
        String phone_number = number;
        // In a "tel:" URI a '#' would begin the fragment, so numbers containing it go through
        // encodeNumber first.
        if (number != null && number.contains("#")) {
            phone_number = AppConstants.encodeNumber(phone_number);
        }

        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:" + phone_number));
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            startActivity(callIntent);
        }
    }

    /**
     * Read the data from the database and build the index.
     */
    Task<Void> loadData() {
        // The task is completed by hand from a plain thread. setResult(null) sits after the
        // try/catch, so the task finishes even if opening or reading the database throws; the
        // loaded flag is then set with whatever entries were added before the failure.
        final TaskCompletionSource<Void> taskSource = new TaskCompletionSource<Void>();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final CallDatabase hDatabase = new CallDatabase(getActivity());
                    if(hDatabase != null) {
                        if(!hDatabase.isOpen()) {
                            hDatabase.open();
                        }
                    }
                    // contact query
                    Cursor cursorCont = hDatabase.query("contactTable", null, null,
                            "contact_name ASC");
                    List<NameEntry> contactList = new ArrayList<>();

                    // contact cursor
                    if(cursorCont != null) {
                        if(cursorCont.moveToFirst()) {
                            int contNameInd = cursorCont.getColumnIndex("contact_name");
                            int contAssocInd = cursorCont.getColumnIndex("contact_association");
                            int contNumbInd = cursorCont.getColumnIndex("contact_number");
                            int contPhotoIndex = cursorCont.getColumnIndex("contact_photo");

                            do {
                                String association = cursorCont.getString(contAssocInd);
                                String name = cursorCont.getString(contNameInd);
                                String number = cursorCont.getString(contNumbInd);
                                String photo = cursorCont.getString(contPhotoIndex);
                                // Rows without an association are skipped, so such contacts never
                                // enter the predictor from here; the others become NameEntry
                                // objects in the order the cursor returns them.
                                if(association != null) {
                                    contactList.add(new NameEntry(name, number, association, photo));
                                }

                            } while (cursorCont.moveToNext());

                            // add contact data to WordFinder source to filter the search
                            if(contactList != null) {
                                // Entries reach the predictor one by one on this worker thread,
                                // only after the whole cursor has been read.
                                for(int i = 0 ; i < contactList.size(); i++) {
                                    mPredictor.addSource(contactList.get(i));
                                }
                            }
                        }
                        cursorCont.close();
                    }

                    if((hDatabase != null) && hDatabase.isOpen()) {
                        hDatabase.close();
                    }

                } catch (Exception e) {
                    if(AppConstants.DEBUG) {
                        e.printStackTrace();
                    }
                }
                taskSource.setResult(null);
            }
        }).start();
        return taskSource.getTask();
    }
    /**
     * Starts a fresh thread for each query, so searches do not queue behind each other and may
     * complete out of order. Callers therefore compare the query with the current text before
     * using the result.
     */
    Task<Collection<com.eldetec.findnow.numberfinderapp.search.SearchResult>> predict(final String query) {

        final TaskCompletionSource<Collection<com.eldetec.findnow.numberfinderapp.search.SearchResult>> taskSource = new TaskCompletionSource<Collection<com.eldetec.findnow.numberfinderapp.search.SearchResult>>();
        new Thread(new Runnable() {
            @Override
            public void run() {
                taskSource.setResult(mPredictor.search(query));
            }
        }).start();
        return taskSource.getTask();
    }
    /**
     * Replaces the field's text and, if suggestions had taken over the screen, restores the dial
     * pad above the list and clears mOnlyDailpad. Setting the text fires onTextChanged, so
     * predictions refresh for the new number.
     */
    public void fillNumberInDailPad(String number) {
        number_edittext.setText(number);
        // To show on Dailpad layout instead of Suggestion contact layout
        if(mDailPadLayout.getVisibility() == View.GONE) {
            mDailPadLayout.setVisibility(View.VISIBLE);
            mDailPadLayout.bringToFront();
            mOnlyDailpad = false;
        }
    }

    /**
     * Puts one character into the field. With the cursor hidden and the selection at 0, the
     * character is appended; otherwise it replaces the selection range, which is an insertion when
     * the range is empty. Example: with text 123, the cursor shown and selection 1..1, pressing 9
     * gives 1923; with selection 1..3 it gives 19 and the cursor moves to 2.
     */
    private void updateDialString(char newDigit) {
        int selectionStart;
        int selectionEnd;

        selectionStart = number_edittext.getSelectionStart();
        selectionEnd = number_edittext.getSelectionEnd();

        int min = Math.min(selectionStart, selectionEnd);
        int max = Math.max(selectionStart, selectionEnd);
        // A selection of -1 means the field has none, so both ends fall back to the end of the
        // text.
        if (min == -1) {
            min = number_edittext.length();
            max = min;
        }
        Editable editTextString = number_edittext.getText();
        // The append path needs both a selection at 0 and a hidden cursor. A hidden cursor with
        // the selection elsewhere takes the replace path, which at the end of the text has the
        // same effect as appending.
        if (selectionStart == 0 && selectionEnd == 0 && !mIsCursorVisible) {
            // No specified start position, simply
            // append at the end
            editTextString.append(Character.toString(newDigit));

            number_edittext.setText(editTextString);
        }
        else if(canAddDigit(editTextString,
                min, max, newDigit)) {

            editTextString.replace(min,
                    max, Character.toString(newDigit));
            // Only a non-empty range is set back into the field, with the cursor placed at min +
            // 1, just after the new character.
            if(min != max) {

                number_edittext.setText(editTextString);
                number_edittext.setSelection(min + 1);
            }
        }
        // Reaching exactly nine characters shows the interstitial, and only if one has finished
        // loading; a longer number passes through nine once while it is typed.
        if (number_edittext.length() == 9) {
            // Display Admob Ads
            if (GllobalItem.mInterstitialAd.isLoaded()) {
                GllobalItem.mInterstitialAd.show();
            }
        }

    }
    /**
     * Checks that a selection range fits the current text: start is not -1, end is not before
     * start, and neither end exceeds the length. Example: for 123, range 3..3 passes and inserts
     * at the end, while 2..5 fails and the key does nothing.
     */
    static boolean canAddDigit(final CharSequence digits, final int selectionStart,
                               final int selectionEnd, char newDigit) {
        // False if no selection, or selection is reversed (end before start)
        // value is invalid.
        if (selectionStart == -1 || selectionEnd < selectionStart) {
            return false;
        }

        // Check for valid start position.
        if (selectionStart > digits.length()) {
            return false;
        }

        // Check for valid end position.
        if (selectionEnd > digits.length()) {
            return false;
        }
        return true;
    }
    /**
     * Builds the speed-dial key from the current text plus the pressed digit. Returning true stops
     * the press from also being handled as a click, so the digit is never typed.
     */
    @Override
    public boolean onLongClick(View view) {
       longpress_dailno = number_edittext.getText().toString();
        if (view == dialpad_one ) {
            longpress_dailno = longpress_dailno + '1';
        } else if (view == dialpad_two) {
            longpress_dailno = longpress_dailno + '2';

        } else if (view == dialpad_three) {
            longpress_dailno = longpress_dailno + '3';

        } else if (view == dialpad_four) {
            longpress_dailno = longpress_dailno + '4';

        } else if (view == dialpad_five) {
            longpress_dailno = longpress_dailno + '5';

        } else if (view == dialpad_six) {
            longpress_dailno = longpress_dailno + '6';

        } else if (view == dialpad_seven) {
            longpress_dailno = longpress_dailno + '7';

        } else if (view == dialpad_eight) {
            longpress_dailno = longpress_dailno + '8';

        } else if (view == dialpad_nine) {
            longpress_dailno = longpress_dailno + '9';

        } else if (view == dialpad_zero) {
            longpress_dailno = longpress_dailno + '0';
        }


        // Speed dial: only one or two digit keys are looked up
        if(longpress_dailno != null && longpress_dailno.length() < 3) {
            // Example: an empty field and a long press on 5 looks up 5; text 1 plus a long press
            // on 2 looks up 12; text 12 plus 3 makes 123 and skips the lookup entirely.
            CallDatabase hDatabase = new CallDatabase(getActivity());

            if(hDatabase != null) {
                if(!hDatabase.isOpen()) {
                    hDatabase.open();
                }
            }
            // Only the first matching row is used. Its number is called directly, and a row with a
            // null number does nothing.
            Cursor cursor = hDatabase.query("sdialtb",
                    "scontact_group = ? ", longpress_dailno, null);
            if (cursor != null && cursor.moveToFirst()) {
                int numberIndex = cursor.getColumnIndex("scontact_number");
                String number = cursor.getString(numberIndex);
                if(number != null) {
                    CallNumber(number);
                }
            } else {
                // With no entry for this key, the dialog's OK opens the contact picker with the
                // key under assign_key, and the answer comes back to onActivityResult.
                final AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity());
                mBuilder.setTitle(R.string.no_call_made);
                mBuilder.setMessage(getString(R.string.no_assign_msg));
                mBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intentAssign = new Intent(getActivity(), SelectContactActivity.class);
                        intentAssign.putExtra("assign_key", ""+longpress_dailno);
                        startActivityForResult(intentAssign, ASSIGN_RESULT_CODE);

                    }
                });
                mBuilder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                final AlertDialog mDialog = mBuilder.create();
                mDialog.show();
            }
            // The cursor and database are closed right away; the dialog's handler needs only
            // longpress_dailno, not the database.
            if (cursor != null) {
                cursor.close();
            }
            if (hDatabase != null && hDatabase.isOpen()) {
                hDatabase.close();
            }
        }

        return true;
    }

    /**
     * The picker's answer: the key and the chosen contact's number become that key's speed-dial entry.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers, other request codes and results without data are ignored.
        if (requestCode == ASSIGN_RESULT_CODE && resultCode == Activity.RESULT_OK && data != null) {
            String key = data.getStringExtra(SelectContactActivity.EXTRA_KEY);
            ContentValues values = new ContentValues();
            values.put("scontact_group", key);
            values.put("scontact_number", data.getStringExtra(SelectContactActivity.EXTRA_NUMBER));
            CallDatabase hDatabase = new CallDatabase(getActivity());
            hDatabase.open();
            // Deleting the key's rows before inserting leaves exactly one number for the key, so
            // reassigning a key overwrites its earlier number.
            hDatabase.delete("sdialtb", "scontact_group = ?", new String[]{key});
            hDatabase.insert("sdialtb", values);
            hDatabase.close();
        }
    }

    /**
     * Handles a suggestion tap. A known single number goes straight to the field, while a null
     * number or a contact flagged as having several numbers triggers a lookup of every row with
     * that name.
     */
    @Override
    public void onNumberClicked(String number,String name, boolean multipleContact) {
        if(number_edittext != null) {
            AppConstants.onUserAction();

            // if multiple contact is present then Open Alertdialog else normally filling it with number String
            if (number == null || multipleContact) {
                CallDatabase hDatabase = new CallDatabase(getActivity());
                if (hDatabase != null) {
                    if (!hDatabase.isOpen()) {
                        hDatabase.open();
                    }
                }
                // Rows are chosen by name, so two contacts sharing a name have all their numbers
                // listed together.
                Cursor mcursor = hDatabase.query("contactTable", "contact_name = ?", name);
                if (mcursor != null) {
                    // More than one row opens a choice dialog; with one row or none, the given
                    // number, which may be null, is filled as it is.
                    if (mcursor.getCount() > 1) {
                        List<String> multipleNumbers = new ArrayList<>();
                        if (mcursor.moveToFirst()) {
                            int numberIndex = mcursor.getColumnIndex("contact_number");
                            do {
                                String contactNumber = mcursor.getString(numberIndex);
                                if (contactNumber != null) {
                                    multipleNumbers.add(contactNumber);
                                }

                            } while (mcursor.moveToNext());

                            // Open Alertdialog with selectable contact numbers
                            final AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity());
                            mBuilder.setTitle(name);
                            LayoutInflater inflater = (LayoutInflater) getActivity().
                                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            View dialogView = inflater.inflate(R.layout.fill_predict_contacts, null);
                            LinearLayout mNumbersLayout = (LinearLayout)dialogView.findViewById(R.id.fill_number_lay);
                            // Each number gets its own row view whose tag carries the number, so
                            // the shared click code reads it back from the tapped view.
                            for(int i = 0 ; i < multipleNumbers.size() ; i++) {
                                View listView = inflater.inflate(R.layout.number_fill_layout, null);
                                TextView mListNumbText = (TextView)listView.findViewById(R.id.number_txt);
                                mListNumbText.setText(multipleNumbers.get(i));
                                mListNumbText.setTag(multipleNumbers.get(i));
                                mListNumbText.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        fillNumberInDailPad(view.getTag().toString());
                                        fillNumDialog.dismiss();

                                    }
                                });
                                mNumbersLayout.addView(listView);

                            }

                            mBuilder.setView(dialogView);

                            fillNumDialog = mBuilder.create();
                            fillNumDialog.show();
                            // The pad is hidden while the dialog is open; choosing a number brings
                            // it back through fillNumberInDailPad.
                            if(mDailPadLayout.getVisibility() == View.VISIBLE) {
                                mDailPadLayout.setVisibility(View.GONE);
                                mOnlyDailpad = true;
                            }
                        }
                    } else {
                       fillNumberInDailPad(number);
                    }
                    mcursor.close();
                } else {
                    fillNumberInDailPad(number);
                }
                if ((hDatabase != null) && hDatabase.isOpen()) {
                    hDatabase.close();
                }

            } else {
                fillNumberInDailPad(number);
            }
        }
    }
    /**
     * When returning to the screen with the pad shown and text present, prediction runs again for
     * that text. The result is discarded if the text has changed in the meantime.
     */
    @Override
    public void onResume() {
        super.onResume();

        if(mDailPadLayout.getVisibility() == View.VISIBLE && number_edittext.getText().length() > 0 ) {

            final String text = number_edittext.getText().toString();
            if(text != null && !text.equalsIgnoreCase("")) {
                Task<Collection<com.eldetec.findnow.numberfinderapp.search.SearchResult>> mPredTask = predict(text);
                mPredTask.addOnCompleteListener(getActivity(), new OnCompleteListener<Collection<com.eldetec.findnow.numberfinderapp.search.SearchResult>>() {
                    @Override
                    public void onComplete(Task<Collection<com.eldetec.findnow.numberfinderapp.search.SearchResult>> task) {
                        if(task.isSuccessful() && text.equals(number_edittext.getText().toString())){
                            Collection<com.eldetec.findnow.numberfinderapp.search.SearchResult> searchResults = task.getResult();
                            // Setting adapter with results fetched
                            if (searchResults != null) {
                                mPredictionAdapter.setResults(searchResults);
                            }
                            if(text != null && text.length() > 3) {
                            }

                        }
                    }

                });
            }else {

                mPredictionAdapter.setResults(null);
            }
        }
    }
    /**
     * Digit, star and hash keys go through updateDialString. Backspace removes the character
     * before the cursor when the cursor is shown, and otherwise removes the last character.
     */
    @Override
    public void onClick(View view) {
        AppConstants.onUserAction();
        if (view == dialpad_one) {
            updateDialString('1');
        } else if (view == dialpad_two) {
            updateDialString('2');

        } else if (view == dialpad_three) {
            updateDialString('3');

        } else if (view == dialpad_four) {
            updateDialString('4');

        } else if (view == dialpad_five) {
            updateDialString('5');

        } else if (view == dialpad_six) {
            updateDialString('6');

        } else if (view == dialpad_seven) {
            updateDialString('7');

        } else if (view == dialpad_eight) {
            updateDialString('8');

        } else if (view == dialpad_nine) {
            updateDialString('9');

        } else if (view == dialpad_zero) {
            updateDialString('0');
        } else if (view == dialpad_star) {
            updateDialString('*');

        } else if (view == dialpad_hash) {
            updateDialString('#');
        } else if (view == backspace_delete ) {
            // Example: for 1234 with the cursor shown after the 2, backspace deletes the 2 and
            // gives 134; with the cursor hidden, it deletes the 4.
            Editable editableText = number_edittext.getText();
            if (mIsCursorVisible) {
                int selectedPos = number_edittext.getSelectionEnd();
                if (selectedPos > 0) {
                    editableText.delete(selectedPos - 1, selectedPos);
                }
            } else {
                int textLenth = editableText.length();
                if (textLenth > 0) {
                    editableText.delete(textLenth - 1, textLenth);
                }
            }
        } else if (view == dialpad_contact) {

        }

        // After any key, a selection collapsed at the end hides the cursor again, so the next
        // digit appends. Example: 123 with selection 3..3 hides it, while selection 1..1 leaves it
        // shown.
        int textLength = number_edittext.length();
        if (textLength == number_edittext.getSelectionStart() &&
                textLength == number_edittext.getSelectionEnd()) {
            number_edittext.setCursorVisible(false);
            mIsCursorVisible = false;
        }
    }


}
