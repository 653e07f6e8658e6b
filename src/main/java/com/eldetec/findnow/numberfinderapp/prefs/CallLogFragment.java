/*
 * Shows stored call and message history one row per number, keeps its SQLite tables in step with
 * the system call log and SMS store, and lets the user search, filter, tick, group, delete and act
 * on numbers. Loaders run on plain threads behind Tasks API completion sources: fetchNewCalls
 * imports new calls, fetchNewSms chains message import after it, queryCallLogs rebuilds callLogs,
 * and updateGroupInfo attaches quicktb group names. The static loadState is shared by these
 * loaders, DeleteCallsTask and onQueryChanged. searchMode decides whether a row position indexes
 * searchResults or callLogs, and the host activity must implement MenuListener.
 */
package com.eldetec.findnow.numberfinderapp.prefs;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eldetec.findnow.numberfinderapp.R;
import com.eldetec.findnow.numberfinderapp.adapters.CallLogAdapter;
import com.eldetec.findnow.numberfinderapp.adapters.TagAdapter;
import com.eldetec.findnow.numberfinderapp.customview.SearchView;
import com.eldetec.findnow.numberfinderapp.history.CallDatabase;
import com.eldetec.findnow.numberfinderapp.listener.InputListener;
import com.eldetec.findnow.numberfinderapp.listener.MenuListener;
import com.eldetec.findnow.numberfinderapp.listener.SelectionListener;
import com.eldetec.findnow.numberfinderapp.listeners.ItemsListener;
import com.eldetec.findnow.numberfinderapp.model.Contact;
import com.eldetec.findnow.numberfinderapp.model.KeyValue;
import com.eldetec.findnow.numberfinderapp.model.NamePair;
import com.eldetec.findnow.numberfinderapp.storage.AppPreferences;
import com.eldetec.findnow.numberfinderapp.utils.AnalyticsLogger;
import com.eldetec.findnow.numberfinderapp.utils.AppConstants;
import com.eldetec.findnow.numberfinderapp.utils.ColorUtils;
import com.eldetec.findnow.numberfinderapp.utils.ContactLookup;
import com.eldetec.findnow.numberfinderapp.utils.NumberLocator;
import com.eldetec.findnow.numberfinderapp.utils.ThemeManager;
import com.eldetec.findnow.numberfinderapp.views.CallLogMapActivity;
import com.eldetec.findnow.numberfinderapp.views.CallLogStaticsCall;
import com.eldetec.findnow.numberfinderapp.views.CallerInfoNumLogs;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class CallLogFragment extends Fragment implements InputListener, com.facebook.ads.NativeAdsManager.Listener {

    /**
     * Static, so every instance of the fragment shares it. onHiddenChanged records the latest
     * hidden state, and onResume refreshes the logs only while it is false, so a hidden fragment
     * does no import work when the activity resumes.
     */
    private static boolean fragmentHidden;
    private View rootView;
    /**
     * Static filter index chosen from the options menu and read by queryCallLogs: 0 all, 1
     * incoming, 2 outgoing, 3 missed or voicemail, 4 rejected or blocked, 5 sent messages, 6
     * received messages. onCreateOptionsMenu ticks the matching item from it, and refreshes and
     * deletions reload with it.
     */
    private static int sortMode;
    /**
     * String resource shown as the action bar subtitle. Each filter menu item sets it together
     * with sortMode, and onCreateView and reloadCallLogs apply it; a value of 0 skips the
     * subtitle.
     */
    private int titleRes;
    /**
     * Host activity as set in onAttach and cleared in onDetach, so each use checks for null. It
     * hides and shows the toolbar around search and selection and handles the upload menu item.
     */
    private MenuListener appBar;
    private RecyclerView recyclerView;
    /**
     * One Contact per distinct number, newest row first, replaced on the UI thread when
     * queryCallLogs finishes. Outside search mode, adapter positions index this list, and
     * updateGroupInfo reads and updates its Contacts from a worker thread.
     */
    private List<Contact> callLogs;
    /**
     * These mirror the checkboxes of the delete dialog. showDeleteDialog resets them for each
     * dialog, and DeleteCallsTask reads them on its background thread to decide which stores a
     * number is removed from.
     */
    private boolean deleteAppLogs = false,
            deleteHistory = false, deletePhoneLogs = false, deleteSms = false;
    // 600 while call logs are being loaded or deleted, 500 otherwise
    private static int loadState = 500;
    private AppCompatCheckBox selectAllBox;
    private RelativeLayout selectionBar;
    /**
     * searchMode is true while the search box is open and selectionMode while rows can be ticked.
     * showNumbers mirrors the show_calllog_numbers preference, which limits the list to rows
     * without a stored name, and showLogo mirrors display_calllog_logo and is passed to the
     * adapter.
     */
    private boolean searchMode = false, selectionMode = false, showNumbers, showLogo;
    /**
     * Count of ticked rows, kept by the row and select-all listeners and shown in the select-all
     * box text. It is set back to 0 by addToGroup and when a deletion finishes successfully.
     */
    private int selectedCount = 0;

    /**
     * Number of delete categories ticked in the dialog, from 0 to 4. deleteCallLogs divides 100 by
     * it to size its progress steps and resets it to 0 when it finishes without an error.
     */
    private int deleteCount;
    private CallLogAdapter callLogAdapter;
    private ProgressDialog progressDialog;
    private LinearLayout emptyLayout;
    private ImageView closeButton;
    private TextView emptyText;
    /**
     * True during search and during multi-selection. While it is set the fling listener returns at
     * once, and isSearching reports it to callers.
     */
    private boolean searchActive = false;
    /**
     * Groups of the row whose group dialog is open. The dialog's delete listener removes entries
     * from it, and its dismiss listener stores what remains back on that row's Contact.
     */
    private List<String> groupNames;
    /**
     * Kept in a field so the tag delete listener can dismiss the dialog once its last group is
     * removed.
     */
    private android.support.v7.app.AlertDialog groupDialog;
    private TagAdapter tagAdapter;
    /**
     * Details of the row whose operations popup was opened last. showOperationsPopup fills them,
     * and performOperation and showOperatorMap read them after the popup has been dismissed.
     */
    private String phoneNumber,
            displayName, photoUrl, operatorLogo, stateName;
    /**
     * State of the all box in the delete dialog. When true, deleteCallLogs removes each number
     * from the system call log, callinfotable and calldetail whatever the separate flags say.
     */
    private boolean deleteAllLogs;
    /**
     * Kept in a field so the listener shared by both entries of the options dialog can dismiss it
     * after starting an action.
     */
    private android.support.v7.app.AlertDialog predictDialog;
    /**
     * Native ads manager that asks for one ad in onCreateView; it is handed to the adapter
     * together with every list the adapter shows.
     */
    private com.facebook.ads.NativeAdsManager nativeAd;
    private LinearLayout adLayout;

    private SearchView searchView;
    /**
     * Entries of callLogs matching the current query, rebuilt by onQueryChanged. It holds the same
     * Contact objects as callLogs, so changes made through either list show in both; while
     * searchMode is on and it has entries, adapter positions index it.
     */
    private List<Contact> searchResults;
    /**
     * Settings store for the logo, show-unknown and message-import values. It is set in
     * onCreateView before the first load, which reads it.
     */
    private AppPreferences prefs;

    /**
     * The subtitle starts as the all-calls title; choosing a filter from the menu replaces it.
     */
    public CallLogFragment() {

        titleRes = R.string.allcall;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        setHasOptionsMenu(true);
        // Retaining the instance keeps fields such as the static-free lists and the ads manager
        // across activity recreation, yet onCreateView still runs again, re-inflating the views
        // and creating fresh lists before the next load.
        setRetainInstance(true);

        rootView = inflater.inflate(R.layout.calllog_mainlay, container, false);
        prefs = AppPreferences.getInstance(getActivity());
        // The logo preference read here is compared again in onHiddenChanged, which rebuilds the
        // adapter only when the stored value has changed since.
        showLogo = prefs.getBoolean("display_calllog_logo", false);

        // Requests one native ad. This fragment is the ads listener, but both callbacks do
        // nothing; the manager itself is given to the adapter with each list.
        nativeAd = new com.facebook.ads.NativeAdsManager(getActivity(), getActivity().getResources().getString(R.string.placement_id), 1);
        nativeAd.setListener(this);
        nativeAd.loadAds();

        setupViews();

        // The lists are created after setupViews, whose listeners read them only when they fire.
        // loadCallLogs below fills callLogs from a worker thread straight away.
        callLogs = new ArrayList<>();
        searchResults = new ArrayList<>();

        adLayout = (LinearLayout) rootView.findViewById(R.id.adlayout);


        loadCallLogs();

        // A host without a support action bar throws here, as a ClassCastException or a
        // NullPointerException, and the exception is ignored so the view is still returned.
        if (getActivity() != null && titleRes != 0) {

            try {

                ((android.support.v7.app.AppCompatActivity) getActivity()).getSupportActionBar().setSubtitle(titleRes);
        } catch (Exception e) {

            /*Ignore*/
        }

        }

        return rootView;
    }

    /**
     * Loads filter 0 whatever sortMode holds, then updates the adapter, the empty view and the
     * menu. The listener is bound to the activity, so the Tasks API drops it once the activity
     * stops; it runs whether the load succeeded or failed, and after a failure callLogs keeps its
     * previous content.
     */
    private void loadCallLogs() {

        queryCallLogs(null, 0).addOnCompleteListener(getActivity(), new com.google.android.gms.tasks.OnCompleteListener<Void>() {
            @Override
            public void onComplete(com.google.android.gms.tasks.Task<Void> task) {

                loadState = 500;

                callLogAdapter.setCallLogsWithAd(callLogs, nativeAd);

                // The menu is invalidated in both branches so onCreateOptionsMenu re-ticks the
                // filter and show-unknown items. Group names are looked up only when there are
                // rows to attach them to.
                if (callLogs.size() == 0) {

                    getActivity().supportInvalidateOptionsMenu();


                    emptyLayout.setVisibility(View.VISIBLE);
                    emptyText.setText(R.string.no_calls);

                } else {

                    getActivity().supportInvalidateOptionsMenu();

                    emptyLayout.setVisibility(View.GONE);
                    refreshGroups();
                }

            }
        });

    }

    /**
     * Runs updateGroupInfo, which sets group names on the Contacts of callLogs off the UI thread,
     * then gives callLogs to the adapter again so the group tags appear. updateGroupInfo completes
     * even after an error, so the adapter is refreshed unless the activity has stopped.
     */
    private void refreshGroups() {

        updateGroupInfo().addOnCompleteListener(getActivity(), new com.google.android.gms.tasks.OnCompleteListener<Void>() {
            @Override
            public void onComplete(com.google.android.gms.tasks.Task<Void> task) {

                loadState = 500;
                callLogAdapter.setCallLogsWithAd(callLogs, nativeAd);
            }

        });

    }

    /**
     * Returns searchActive, which is true during both search and multi-selection.
     */
    public boolean isSearching() {

        return searchActive;
    }

    /**
     * Dials straight away with ACTION_CALL when CALL_PHONE is granted and logs the call to
     * analytics; without the permission only a toast is shown. Because "#" starts a URI fragment,
     * numbers containing it first go through AppConstants.encodeNumber before being placed in the
     * tel: URI.
     */
    private void callNumber(String number) {

        if (android.support.v4.content.PermissionChecker.checkSelfPermission(getActivity(),
                Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {


            AnalyticsLogger.logSelectContent(getActivity(), "Call", "Call", "OutGoing", "CallLog");

            if (number != null && number.contains("#")) {
                number = AppConstants.encodeNumber(number);
            }

            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + number));
            startActivity(intent);

        } else {
            Toast.makeText(getActivity(), "Please enable the Call Permission", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Binds the views of rootView and wires every click, fling, row and select-all listener,
     * setting the adapter last. It runs before callLogs and searchResults exist, which works
     * because the listeners read those fields only when they fire.
     */
    private void setupViews() {

        View mainLayout = (View) rootView.findViewById(R.id.calllay_top_layout);
        mainLayout.setBackgroundResource(ThemeManager.defaultCircleColor);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.calllog_rcy_view);

        recyclerView.addItemDecoration(new
                org.solovyev.android.views.llm.DividerItemDecoration(getResources().getDrawable(R.drawable.dividerlistview), true, true));

        selectAllBox = (AppCompatCheckBox) rootView.findViewById(R.id.select_all);
        selectionBar = (RelativeLayout) rootView.findViewById(R.id.custom_lay_top);
        closeButton = (ImageView) rootView.findViewById(R.id.close_toolbar);
        emptyText = (TextView) rootView.findViewById(R.id.emptytext);

        searchView = (SearchView) rootView.findViewById(R.id.custom_contact_search);
        searchView.setHintText(getString(R.string.search_calllogs));
        // Text from the search box arrives in onQueryChanged.
        searchView.setListner(CallLogFragment.this);

        // The toolbar search button opens the search box and enters search mode; unlike the
        // action_search menu item, it leaves the app bar visible.
        rootView.findViewById(R.id.search_toolbar_op).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                searchActive = true;
                searchView.showSearch();

                searchMode = true;

            }
        });

        // TOP BAR OPERATIONS CLICKS
        rootView.findViewById(R.id.delete_toolbar_op).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String currentNumber;
                List<String> selectedNumbers = new ArrayList<>();

                // Collects the numbers of ticked rows; null entries and rows without a number are
                // left out. With none left, an information dialog is shown and nothing is deleted.
                for (Contact con : callLogs) {

                    if (con != null && con.isChecked()) {

                        if ((currentNumber = con.getNumber()) != null) {
                            selectedNumbers.add(currentNumber);
                        }
                    }
                }

                if (selectedNumbers.size() == 0) {

                    android.support.v7.app.AlertDialog.Builder alertDialog =
                            new android.support.v7.app.AlertDialog.Builder(getActivity());

                    alertDialog.setTitle(R.string.delete_call);
                    alertDialog.setMessage(R.string.deleted_sel);

                    alertDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });


                    android.support.v7.app.AlertDialog conDeleteDialog = alertDialog.create();
                    conDeleteDialog.show();
                    ThemeManager.tintWindowBackground(conDeleteDialog, ThemeManager.cardBackgroundColor);

                    return;
                }

                // DeleteCallsTask copies this list in its constructor, so later changes to the
                // selection do not alter what it deletes.
                showDeleteDialog(selectedNumbers);
            }
        });

        // Adds ticked rows to a group. Whole Contacts are collected here, because addToGroup
        // stores their name, photo and association along with the number.
        rootView.findViewById(R.id.add_group_op).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                List<Contact> selectedNumbers = new ArrayList<>();

                for (Contact con : callLogs) {

                    if (con != null && con.isChecked()) {

                        selectedNumbers.add(con);

                    }
                }

                if (selectedNumbers.size() == 0) {

                    android.support.v7.app.AlertDialog.Builder alertDialog =
                            new android.support.v7.app.AlertDialog.Builder(getActivity());

                    alertDialog.setTitle(R.string.name_to_group);
                    alertDialog.setMessage(R.string.calllog_sel);

                    alertDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });


                    android.support.v7.app.AlertDialog addGroupDialog = alertDialog.create();
                    addGroupDialog.show();
                    ThemeManager.tintWindowBackground(addGroupDialog, ThemeManager.cardBackgroundColor);

                    return;
                }

                chooseGroup(selectedNumbers);
            }
        });

        emptyLayout = (LinearLayout) rootView.findViewById(R.id.call_emptylayout);


        LinearLayoutManager lLayout = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        lLayout.setSmoothScrollbarEnabled(true);

        recyclerView.setLayoutManager(lLayout);
        recyclerView.setHasFixedSize(true);

        // Watches vertical fling speed only for lists longer than 12 rows and outside search or
        // selection: above 1500 sets flingUp, below -900 clears it, and anything between leaves it
        // as it was. Returning false lets RecyclerView carry out the fling as usual.
        recyclerView.setOnFlingListener(new RecyclerView.OnFlingListener() {
            boolean flingUp = false;

            @Override
            public boolean onFling(int velocityX, int velocityY) {

                if (searchActive) return false;

                if (callLogs != null && callLogs.size() > 12) {

                    if (velocityY > 1500) {
                        flingUp = true;
                    } else if (velocityY < -900) {
                        flingUp = false;
                    }
                }
                return false;
            }
        });


        // The adapter gets the logo setting and ads manager now; since setupViews runs before the
        // lists exist, it is first given data when a load finishes.
        callLogAdapter = new CallLogAdapter(showLogo, nativeAd, getActivity());
        callLogAdapter.setItemListener(new ItemsListener() {

            // Opens the per-number history screen for the tapped row. In search mode with results,
            // the position indexes searchResults and the keyboard is hidden first; otherwise it
            // indexes callLogs. A row without a number does nothing.
            @Override
            public void onItemClick(int position) {

                String storeNumber = null;

                if (searchMode && searchResults.size() > 0) {
                    storeNumber = searchResults.get(position).getNumber();
                    searchResults.get(position).getName();
                    searchResults.get(position).getPhoto();
                    searchResults.get(position).getAssociation();


                    searchView.hideKeyboard();
                } else {
                    storeNumber = callLogs.get(position).getNumber();
                    callLogs.get(position).getName();
                    callLogs.get(position).getPhoto();
                    callLogs.get(position).getAssociation();

                }

                if (storeNumber != null) {
                    Intent callsIntent = new Intent(getActivity(), CallerInfoNumLogs.class);
                    callsIntent.putExtra("number", storeNumber);
                    AppConstants.onUserAction();
                    startActivity(callsIntent);
                    // Closing the search after starting the activity lets onSearchCleared restore
                    // the toolbar and clear the search flags.
                    if (searchMode) {
                        searchView.hideSearch();
                    }


                }


            }

            // In search mode a long press opens the two-entry options dialog for that row;
            // otherwise it starts multi-selection with only this row ticked. Example: a long press
            // in a list of 20 sets selectedCount to 1 and formats the selected string with 1 and
            // 20.
            @Override
            public void onItemLongClick(int position) {

                if (appBar != null) {
                    appBar.hideToolbar();
                }
                if (searchMode) {

                    if (searchResults.size() > 0) {
                        callLogAdapter.setCallLogsWithAd(searchResults, nativeAd);
                    }

                    showCallOptionsDialog(position);
                    searchView.hideKeyboard();
                } else {

                    selectionMode = true;
                    selectedCount = 1;

                    searchActive = true;

                    callLogAdapter.enterSelectionMode();

                    callLogs.get(position).setChecked(true);

                    int allSize = callLogs != null ? callLogs.size() : 0;

                    selectAllBox.setText(String.format(getString(R.string.selected), selectedCount, allSize));

                    callLogAdapter.setCallLogsWithAd(callLogs, nativeAd);

                    selectionBar.setVisibility(View.VISIBLE);
                }
            }

            // Keeps selectedCount in step with ticks outside search mode and updates the
            // select-all text. Example: with 20 rows and 19 ticked, ticking one more makes the
            // count 20, equal to the size, so the text becomes deselect-all; unticking down to 0
            // shows select-all. The box's own checked state is not touched here.
            @Override
            public void onItemSelectionChanged(boolean isChecked, int position) {

                int allSize = callLogs != null ? callLogs.size() : 0;
                if (!searchMode) {

                    callLogs.get(position).setChecked(isChecked);

                    if (isChecked) {
                        selectedCount++;
                        if (selectedCount == allSize) {
                            selectAllBox.setText(R.string.deselect_all);
                        } else {
                            selectAllBox.setText(String.format(getString(R.string.selected),
                                    selectedCount, allSize));
                        }

                    } else {
                        selectedCount--;
                        if (selectedCount == 0) {
                            selectAllBox.setText(R.string.select_all);
                        } else {
                            selectAllBox.setText(String.format(getString(R.string.selected),
                                    selectedCount, allSize));
                        }

                    }

                }
            }

            // Tapping a row's picture dials the number through callNumber, choosing searchResults
            // or callLogs by the same rule as a row tap.
            @Override
            public void onContactImageClick(int position) {

                String storeNumber = null;

                if (searchMode && searchResults != null && searchResults.size() > 0) {
                    storeNumber = searchResults.get(position).getNumber();

                    if (searchView != null) {
                        searchView.hideKeyboard();
                    }


                } else {
                    storeNumber = callLogs.get(position).getNumber();


                }

                if (storeNumber != null) {

                    callNumber(storeNumber);
                }


            }

            // Shows the groups the row belongs to as tags, each with a delete action.
            @Override
            public void onGroupClick(final int position) {

                showGroupsDialog(position);

            }

            @Override
            public void onOptionClick(final int position) {

                showOperationsPopup(position);
            }


        });

        // Ticks or unticks every row at once and sets selectedCount to all or none. It also runs
        // when clearSelection calls setChecked(false) on a ticked box, because the listener fires
        // on programmatic changes of state as well as on taps.
        selectAllBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                for (Contact con : callLogs) {

                    con.setChecked(isChecked);
                }
                callLogAdapter.setCallLogsWithAd(callLogs, nativeAd);

                if (isChecked) {

                    selectedCount = callLogs.size();
                    selectAllBox.setText(R.string.deselect_all);

                } else {


                    selectedCount = 0;
                    selectAllBox.setText(R.string.select_all);

                }

            }
        });

        // The close button ends selection: every row unticked, the toolbar shown again and the
        // selection bar hidden.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                clearSelection();
            }
        });


        recyclerView.setAdapter(callLogAdapter);
    }


    /**
     * Hiding closes any open search. Showing again re-reads the logo preference, rebuilds the
     * adapter with it if it changed, and runs refreshLogs to import new calls and messages and
     * reload the list.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        fragmentHidden = hidden;

        if (hidden) {

            if (searchMode) {
                searchView.hideSearch();
            }
        } else {


            boolean logoSetting = prefs.getBoolean("display_calllog_logo", false);

            if (showLogo != logoSetting) {
                callLogAdapter.setCallLogs(callLogs, logoSetting);
                showLogo = logoSetting;

            }
            refreshLogs();

        }
    }

    /**
     * Shows the groups of the row at position as tags with a delete action, reading searchResults
     * or callLogs by the same rule as taps. A row without groups shows no dialog.
     */
    private void showGroupsDialog(final int position) {

        groupNames = new ArrayList<>();
        if (searchMode && searchResults.size() > 0) {
            groupNames = searchResults.get(position).getGroups();

            if (searchView != null) {

                searchView.hideKeyboard();
            }
        } else {
            groupNames = callLogs.get(position).getGroups();

        }

        if (groupNames == null || groupNames.size() == 0) {

            return;
        }

        android.support.v7.app.AlertDialog.Builder alertDialog =
                new android.support.v7.app.AlertDialog.Builder(getActivity());

        LayoutInflater layoutInflater =
                (LayoutInflater) getActivity().
                        getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View rootView = layoutInflater.inflate(R.layout.tag_group_dialoglay, null);

        alertDialog.setTitle("Member of groups");

        RecyclerView recyclerView = (RecyclerView)
                rootView.findViewById(R.id.tag_group_rcy);

        // The horizontal staggered grid's span is its row count: fewer than 3 groups use 1 row, 3
        // to 6 use 2 rows and 7 or more use 3. Example: 5 groups give 2 rows.
        int colrows = 3;

        if (groupNames.size() < 3) {
            colrows = 1;
        } else if (groupNames.size() < 7) {
            colrows = 2;
        }


        recyclerView.setLayoutManager(new
                StaggeredGridLayoutManager(colrows,
                StaggeredGridLayoutManager.HORIZONTAL));

        tagAdapter = new TagAdapter();

        // Deleting a tag removes the row's membership from quicktb first and from the shown list
        // second. Removing the last one dismisses the dialog, which runs the dismiss listener
        // below.
        tagAdapter.setListener(new SelectionListener() {
            @Override
            public void onDeleteClick(int index) {

                String selectedGroup = groupNames.get(index);

                String number = null;
                String name = null;

                if (searchMode && searchResults.size() > 0) {
                    number = searchResults.get(position).getNumber();
                    name = searchResults.get(position).getName();
                } else {
                    number = callLogs.get(position).getNumber();
                    name = callLogs.get(position).getName();
                }


                deleteFromGroup(selectedGroup, number, name);

                groupNames.remove(index);

                if (groupNames == null || groupNames.size() == 0) {

                    tagAdapter.setTags(groupNames);

                    groupDialog.dismiss();

                } else {

                    tagAdapter.setTags(groupNames);
                }
            }
        });

        tagAdapter.setTags(groupNames);

        // Init recyclerView
        recyclerView.setAdapter(tagAdapter);

        alertDialog.setView(rootView);

        // On dismiss the remaining names are set back on the row's Contact and the adapter is
        // refreshed; refreshGroups then rereads memberships from quicktb for every row.
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {

                if (searchMode && searchResults.size() > 0) {
                    searchResults.get(position).setGroups(groupNames);
                    callLogAdapter.setCallLogsWithAd(searchResults, nativeAd);
                } else {
                    callLogs.get(position).setGroups(groupNames);
                    callLogAdapter.setCallLogsWithAd(callLogs, nativeAd);
                }

                refreshGroups();
            }
        });

        groupDialog = alertDialog.create();
        groupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        groupDialog.show();

        ThemeManager.tintWindowBackground(groupDialog, ThemeManager.cardBackgroundColor);
    }

    /**
     * Removes one number's membership of selectedGroup from quicktb, matching the number exactly
     * or by a suffix: a "+" number drops its first three characters and a "0" number its leading
     * zero. Example: "+441234567890" and "01234567890" both give "1234567890", so LIKE
     * '%1234567890' matches either stored form. The database is opened and closed within the call.
     */
    private void deleteFromGroup(String selectedGroup, String a_number, String name_str) {

        String strippdNumber;
        String queryPart;
        CallDatabase callDatabase = new CallDatabase(getActivity());


        if (callDatabase != null && !callDatabase.isOpen()) {
            callDatabase.open();
        }


        if (a_number != null && a_number.startsWith("+")) {
            strippdNumber = a_number.substring(3);
        } else {
            strippdNumber = a_number;
            if (a_number != null && a_number.startsWith("0")) {
                strippdNumber = a_number.substring(1);
            }
        }


        // The group named Pinned is marked with 3; every other group uses 0, which the queries
        // below tie to qcontact_place = 0.
        int pin_id = selectedGroup != null &&
                selectedGroup.equals("Pinned") ? 3 : 0;

        // Pinned entries are matched by number and group without any place condition.
        if (pin_id == 3) {

            queryPart = "( qcontact_number LIKE ? OR qcontact_number = ? ) AND qcontact_group = ?";
            callDatabase.delete("quicktb", queryPart, new String[]{"%" + strippdNumber,
                    String.valueOf(a_number), String.valueOf(selectedGroup)});

        } else if (name_str != null) {

            // For a named contact in an ordinary group, the row must match the number by suffix or
            // exactly, the group, and place 0.
            if (pin_id == 0) {

                queryPart = "( qcontact_number LIKE ? OR qcontact_number = ? ) AND qcontact_group = ?" + " AND qcontact_place = " + pin_id;

                callDatabase.delete("quicktb", queryPart, new String[]{"%" + strippdNumber,
                        String.valueOf(a_number), String.valueOf(selectedGroup)});

            } else {
                queryPart = "( qcontact_number LIKE ? OR qcontact_name = ? ) AND (qcontact_group = ?  AND qcontact_place = " + 1 + " )";

                callDatabase.delete("quicktb", queryPart, new String[]{"%" + strippdNumber,
                        name_str, String.valueOf(selectedGroup)});

            }

        } else {


            // Without a name, only the exact number is matched, together with the group.
            if (pin_id == 0) {

                queryPart = "qcontact_number = ?" + "  AND qcontact_group =  ?" + " AND qcontact_place = ' " + pin_id + " '";

                callDatabase.delete("quicktb", queryPart, new String[]{String.valueOf(a_number),
                        String.valueOf(selectedGroup)});

            } else {
                queryPart = "qcontact_number = ?" + "  AND qcontact_group =  ?" + " AND qcontact_place = ' " + 1 + " '";
                callDatabase.delete("quicktb", queryPart, new String[]{String.valueOf(a_number),
                        String.valueOf(selectedGroup)});

            }

        }

        if (callDatabase != null && callDatabase.isOpen()) {
            callDatabase.close();
        }
    }

    /**
     * Shows a small dialog for a row long-pressed during search, with a delete entry and an
     * add-to-group entry, each built from the number_fill_layout item.
     */
    private void showCallOptionsDialog(final int position) {

        android.support.v7.app.AlertDialog.Builder alertDialog =
                new android.support.v7.app.AlertDialog.Builder(getActivity());

        LayoutInflater layoutInflater =
                (LayoutInflater) getActivity().
                        getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View rootView = layoutInflater.inflate(R.layout.fill_predict_contacts, null);

        final LinearLayout numbersLay = (LinearLayout) rootView.findViewById(R.id.fill_number_lay);

        for (int c = 0; c < 2; c++) {

            View childNumber = layoutInflater.inflate(R.layout.number_fill_layout, null);
            TextView numberTXT = (TextView) childNumber.findViewById(R.id.number_txt);

            if (c == 0) {
                numberTXT.setText(R.string.delete_call);
            } else {
                numberTXT.setText(R.string.add_new_group);
            }

            // The entry's view id doubles as its operation code, 0 delete and 1 add to group, and
            // the tag carries the row position, so one listener serves both entries.
            numberTXT.setId(c);
            numberTXT.setTag(position);

            numberTXT.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    int operId = view.getId();
                    int position = (int) view.getTag();

                    // The row is read from searchResults whenever searchMode is on, and the
                    // options dialog is dismissed after either action has started.
                    if (operId == 0) {
                        List<String> selectedNumbers = new ArrayList<>();
                        if (searchMode) {
                            selectedNumbers.add(searchResults.get(position).getNumber());
                        } else {
                            selectedNumbers.add(callLogs.get(position).getNumber());
                        }

                        showDeleteDialog(selectedNumbers);
                    } else {

                        List<Contact> selectedNumbers = new ArrayList<>();
                        if (searchMode) {
                            selectedNumbers.add(searchResults.get(position));
                        } else {
                            selectedNumbers.add(callLogs.get(position));
                        }


                        chooseGroup(selectedNumbers);
                    }

                    predictDialog.dismiss();

                }

            });

            numbersLay.addView(childNumber);

        }


        alertDialog.setView(rootView);


        predictDialog = alertDialog.create();
        predictDialog.show();

        ThemeManager.tintWindowBackground(predictDialog, ThemeManager.cardBackgroundColor);
    }

    /**
     * Lets the user pick a group for the contacts. It reads the distinct non-empty group names of
     * place-0 rows in quicktb, lists them with the add-new-group entry last, and sends the choice
     * to addToGroup or showAddGroupDialog. When no such row exists, groupNames ends up empty and
     * the name-entry dialog opens directly.
     */
    private void chooseGroup(final List<Contact> selectedNumbers) {

        CallDatabase callDatabase = new CallDatabase(getActivity());

        if (callDatabase != null && !callDatabase.isOpen()) {
            callDatabase.open();
        }

        List<String> groupNames = new ArrayList<>();
        String queryPart = "SELECT DISTINCT " + "qcontact_group" + " FROM " + "quicktb" + " WHERE qcontact_place = 0";

        Cursor cursor = callDatabase.rawQuery(queryPart);

        List<String> groupSearch = new ArrayList<>();

        if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {

            String singleName;
            int groupIndex = cursor.getColumnIndex("qcontact_group");

            do {

                singleName = cursor.getString(groupIndex);

                // A continue inside a do-while jumps to its condition, so moveToNext still runs
                // and empty or null names are simply skipped.
                if (singleName == null || singleName.length() <= 0) {

                    continue;
                }

                groupSearch.add(singleName);

            } while (cursor.moveToNext());

            // The cursor and database are closed before the dialog is shown; the choice handler
            // opens its own connection through addToGroup.
            cursor.close();

            callDatabase.close();

            groupNames.addAll(groupSearch);
            groupNames.add(getActivity().getString(R.string.add_new_group));

            // The stored groups are offered with the new-group entry last.
            if (groupNames.size() != 0) {

                final CharSequence[] items = groupNames.toArray(new CharSequence[groupNames.size()]);

                android.support.v7.app.AlertDialog.Builder dialogBuilder =
                        new android.support.v7.app.AlertDialog.Builder(getActivity());

                dialogBuilder.setTitle(R.string.name_to_group);

                dialogBuilder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {

                        // The choice is recognised by its label, so a stored group whose name
                        // equals the add-new-group text also opens the name dialog.
                        if (items[item].equals(getActivity().getString(R.string.add_new_group))) {

                            showAddGroupDialog(false, selectedNumbers);
                        } else {
                            addToGroup(items[item].toString(), selectedNumbers);
                        }
                        dialog.dismiss();
                    }
                });

                android.support.v7.app.AlertDialog changeGroupDialog = dialogBuilder.create();
                changeGroupDialog.show();

                ThemeManager.tintWindowBackground(changeGroupDialog, ThemeManager.cardBackgroundColor);
                return;
            }

            showAddGroupDialog(false, selectedNumbers);
            return;
        }

        if ((cursor != null && !cursor.isClosed())) {
            cursor.close();
        }

        if (callDatabase != null && callDatabase.isOpen()) {
            callDatabase.close();
        }


        if (groupSearch == null && groupSearch.size() > 0) {

            groupNames.clear();

            groupNames.addAll(groupSearch);

            groupNames.add(getActivity().getString(R.string.add_new_group));
        } else {
            groupNames.clear();
        }

        if (groupNames.size() == 0) {

            showAddGroupDialog(false, selectedNumbers);
            return;
        }

        final CharSequence[] items = groupNames.toArray(new CharSequence[groupNames.size()]);

        android.support.v7.app.AlertDialog.Builder dialogBuilder =
                new android.support.v7.app.AlertDialog.Builder(getActivity());

        dialogBuilder.setTitle(R.string.name_to_group);

        dialogBuilder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {

                if (items[item].equals(getActivity().getString(R.string.add_new_group))) {

                    showAddGroupDialog(false, selectedNumbers);
                } else {
                    addToGroup(items[item].toString(), selectedNumbers);
                }
                dialog.dismiss();
            }
        });

        android.support.v7.app.AlertDialog changeGroupDialog = dialogBuilder.create();
        changeGroupDialog.show();

        ThemeManager.tintWindowBackground(changeGroupDialog, ThemeManager.cardBackgroundColor);
    }


    /**
     * Asks for a new group name and adds the contacts to it. An empty name dismisses the dialog
     * and opens a fresh one with isWarning set, so the field shows the warning error; this repeats
     * until a name is given or the user cancels.
     */
    public void showAddGroupDialog(boolean isWarning, final List<Contact> selectedNumbers) {

        android.support.v7.app.AlertDialog.Builder alertDialog =
                new android.support.v7.app.AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View alertLayout = inflater.inflate(R.layout.add_group_dialoglayout, null);
        alertDialog.setView(alertLayout);
        final EditText groupName = (EditText) alertLayout.findViewById
                (R.id.group_name);

        alertDialog.setTitle(R.string.add_group);

        if (isWarning) {

            groupName.setError(getActivity().getResources().getString(R.string.warning_group));
        }

        alertDialog.setPositiveButton(R.string.done, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                String newGroupName = groupName.getText().toString();

                if (newGroupName != null && !TextUtils.isEmpty(newGroupName)) {

                    addToGroup(newGroupName, selectedNumbers);
                    dialog.dismiss();
                } else {
                    dialog.dismiss();
                    showAddGroupDialog(true, selectedNumbers);
                }
            }
        });

        alertDialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
            }
        });

        android.support.v7.app.AlertDialog addGroupDialog = alertDialog.create();
        addGroupDialog.show();

        ThemeManager.tintWindowBackground(addGroupDialog, ThemeManager.cardBackgroundColor);
    }

    /**
     * Adds each contact to selectedGroup in quicktb with place 0, skipping any contact that
     * already has a row for that number and group. refreshGroups then rereads memberships, and
     * search or selection is ended.
     */
    private void addToGroup(String selectedGroup, List<Contact> selectedNumbers) {

        CallDatabase callDatabase = new CallDatabase(getActivity());

        if (callDatabase != null && !callDatabase.isOpen()) {
            callDatabase.open();
        }

        // group names are typed by the user, so quotes are escaped for the SQL literal
        String escapedGroup = String.valueOf(selectedGroup).replace("'", "''");

        for (Contact con : selectedNumbers) {

            Cursor cursor;
            ContentValues callContents = new ContentValues();

            // Only non-null name, photo and association are put, so absent values are left out of
            // the inserted row.
            if (con.getName() != null) {
                callContents.put("qcontact_name", con.getName());
            }
            if (con.getPhoto() != null) {
                callContents.put("qcontact_photo", con.getPhoto());
            }
            if (con.getAssociation() != null) {
                callContents.put("qcontact_association", con.getAssociation());
            }
            callContents.put("qcontact_group", selectedGroup);
            callContents.put("qcontact_place", 0);

            String a_number = con.getNumber();
            String strippdNumber;


            // Suffix as in deleteFromGroup: a "+" number drops three characters and a leading "0"
            // is dropped. Example: "+441234567890" gives "1234567890".
            if (a_number != null && a_number.startsWith("+")) {
                strippdNumber = a_number.substring(3);
            } else {
                strippdNumber = a_number;
                if (a_number != null && a_number.startsWith("0")) {
                    strippdNumber = a_number.substring(1);
                }
            }


            if (strippdNumber != null) {

                // The existence check matches the suffix or the exact number within the same
                // group; both numbers pass through escapeLiteral because they are pasted into the
                // SQL text.
                cursor = callDatabase.query("quicktb", "(qcontact_number LIKE '%" + escapeLiteral(strippdNumber) + "' OR qcontact_number = '"
                        + escapeLiteral(a_number) + "' ) " +
                        "AND (qcontact_group == '" + escapedGroup + "' )", null);
            } else {
                cursor = callDatabase.query("quicktb", "qcontact_number = " + a_number + " AND qcontact_group == '" + escapedGroup
                        + "' ", null);
            }

            callContents.put("qcontact_number", a_number);

            // A row is inserted only when the check found nothing, so adding a contact to the same
            // group twice leaves a single row and does not refresh its stored name or photo.
            if ((cursor == null) || !(cursor.moveToFirst())) {

                callDatabase.insert("quicktb", callContents);
            }

            if ((cursor != null && !cursor.isClosed())) {
                cursor.close();
            }

            callContents.clear();

        }

        if (callDatabase != null && callDatabase.isOpen()) {
            callDatabase.close();
        }

        refreshGroups();

        // Both paths reset the count and the search flag. The search path closes the search box,
        // and the other path ends selection as the close button does, unticking every row.
        if (searchMode) {
            selectedCount = 0;
            searchActive = false;
            searchMode = false;

            searchView.hideKeyboard();
            searchView.hideSearch();

            if (appBar != null) {
                appBar.showToolbar();
            }


        } else {

            selectedCount = 0;
            clearSelection();

        }
    }

    /**
     * Doubles each single quote so the value can sit inside a single-quoted SQL literal; null
     * becomes the text "null" through String.valueOf. Example: a'b becomes a''b.
     */
    private static String escapeLiteral(String value) {
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * Asks which stores to delete the numbers from, then runs DeleteCallsTask. From API 19 the
     * message option is hidden and its flag preset, and a full set counts 3 categories (system
     * log, app log, history) instead of 4.
     */
    private void showDeleteDialog(final List<String> selectedNumbers) {

        AppConstants.onUserAction();

        android.support.v7.app.AlertDialog.Builder alertDialog =
                new android.support.v7.app.AlertDialog.Builder(getActivity());

        alertDialog.setTitle(getActivity().getResources().getString(R.string.delete_call) + "?");


        // The flags and deleteCount are reset for each dialog so choices from an earlier deletion
        // do not carry over.
        deleteAllLogs = false;
        deleteAppLogs = false;
        deletePhoneLogs = false;
        deleteHistory = false;
        deleteSms = false;

        if (AppConstants.sdkVersion >= 19) {
            deleteSms = true;
        }

        deleteCount = 0;

        LayoutInflater inflater = (LayoutInflater) getActivity().
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View rootView = inflater.inflate(R.layout.options_delete_logs, null);

        // These locals shadow the fields of the same names, so inside the listeners the fields are
        // reached through CallLogFragment.this.
        final AppCompatCheckBox deleteAllLogs = (AppCompatCheckBox) rootView.findViewById(R.id.delete_alllogs);
        final AppCompatCheckBox deleteAppLogs = (AppCompatCheckBox) rootView.findViewById(R.id.delete_applogs);
        final AppCompatCheckBox deletePhoneLogs = (AppCompatCheckBox) rootView.findViewById(R.id.delete_phonelogs);
        final AppCompatCheckBox deleteHistory = (AppCompatCheckBox) rootView.findViewById(R.id.delete_history);
        final AppCompatCheckBox deleteSms = (AppCompatCheckBox) rootView.findViewById(R.id.delete_sms);

        if (AppConstants.sdkVersion >= 19) {
            deleteSms.setVisibility(View.GONE);
        }

        // The all box uses a click listener, so it reacts only to the user, not to the setChecked
        // calls the other boxes make on it. Ticking each child runs that child's listener first,
        // and deleteCount is then set to the full count. Example: on API 19 with nothing ticked,
        // one tap on all ends with deleteCount 3.
        deleteAllLogs.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {


                CheckBox contCheck = (CheckBox) view;

                if (contCheck.isChecked()) {

                    deleteAppLogs.setChecked(true);
                    deletePhoneLogs.setChecked(true);
                    deleteHistory.setChecked(true);
                    CallLogFragment.this.deleteAllLogs = true;
                    deleteSms.setChecked(true);
                    if (AppConstants.sdkVersion >= 19) {
                        deleteCount = 3;
                    } else {
                        deleteCount = 4;
                    }

                } else {

                    deleteAppLogs.setChecked(false);
                    deletePhoneLogs.setChecked(false);
                    deleteHistory.setChecked(false);
                    deleteSms.setChecked(false);
                    CallLogFragment.this.deleteAllLogs = false;
                    deleteCount = 0;
                }

            }

        });

        // Unticking a category unticks the all box and lowers the count by one. Ticking it either
        // completes the set, which ticks the all box and sets the full count, or adds one. Example
        // on API 19: system log and history ticked give 2; ticking app log completes the set and
        // gives 3.
        deleteAppLogs.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (!isChecked) {
                    deleteAllLogs.setChecked(false);
                    CallLogFragment.this.deleteAllLogs = false;
                    CallLogFragment.this.deleteAppLogs = false;


                    deleteCount--;


                } else {
                    // From API 19 the hidden message box does not need to be ticked for the set to
                    // count as complete.
                    if (deletePhoneLogs.isChecked() && deleteHistory.isChecked() && (deleteSms.isChecked() || AppConstants.sdkVersion >= 19)) {
                        deleteAllLogs.setChecked(true);
                        CallLogFragment.this.deleteAllLogs = true;
                        CallLogFragment.this.deleteAppLogs = true;
                        if (AppConstants.sdkVersion >= 19) {
                            deleteCount = 3;
                        } else {
                            deleteCount = 4;
                        }
                    } else {

                        deleteCount++;
                        CallLogFragment.this.deleteAppLogs = true;
                    }

                }

            }
        });

        // Same rules as the app-log box, applied to the system call log flag.
        deletePhoneLogs.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (!isChecked) {

                    deleteAllLogs.setChecked(false);
                    CallLogFragment.this.deleteAllLogs = false;
                    CallLogFragment.this.deletePhoneLogs = false;

                    deleteCount--;


                } else {
                    if (deleteAppLogs.isChecked() && deleteHistory.isChecked() && (deleteSms.isChecked() || AppConstants.sdkVersion >= 19)) {
                        deleteAllLogs.setChecked(true);
                        CallLogFragment.this.deleteAllLogs = true;
                        CallLogFragment.this.deletePhoneLogs = true;
                        if (AppConstants.sdkVersion >= 19) {
                            deleteCount = 3;
                        } else {
                            deleteCount = 4;
                        }
                    } else {
                        deleteCount++;
                        CallLogFragment.this.deletePhoneLogs = true;


                    }

                }

            }
        });


        // Same rules again, applied to the calldetail history flag.
        deleteHistory.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (!isChecked) {

                    deleteAllLogs.setChecked(false);
                    CallLogFragment.this.deleteAllLogs = false;
                    CallLogFragment.this.deleteHistory = false;

                    deleteCount--;


                } else {
                    if (deleteAppLogs.isChecked() && deletePhoneLogs.isChecked() &&
                            (deleteSms.isChecked() || AppConstants.sdkVersion >= 19)) {
                        deleteAllLogs.setChecked(true);
                        CallLogFragment.this.deleteAllLogs = true;
                        CallLogFragment.this.deleteHistory = true;
                        if (AppConstants.sdkVersion >= 19) {
                            deleteCount = 3;
                        } else {
                            deleteCount = 4;
                        }
                    } else {
                        deleteCount++;
                        CallLogFragment.this.deleteHistory = true;


                    }

                }

            }
        });



        // The message box follows the same rules; a complete set is checked against the other
        // three boxes only.
        deleteSms.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (!isChecked) {

                    deleteAllLogs.setChecked(false);
                    CallLogFragment.this.deleteAllLogs = false;
                    CallLogFragment.this.deleteSms = false;

                    deleteCount--;

                } else {
                    if (deleteAppLogs.isChecked() && deletePhoneLogs.isChecked() &&
                            deleteHistory.isChecked()) {
                        deleteAllLogs.setChecked(true);
                        CallLogFragment.this.deleteAllLogs = true;

                        if (AppConstants.sdkVersion >= 19) {
                            deleteCount = 3;
                        } else {
                            deleteCount = 4;
                        }

                    } else {

                        deleteCount++;
                        CallLogFragment.this.deleteSms = true;

                    }

                }

            }
        });


        alertDialog.setView(rootView);
        alertDialog.setPositiveButton(R.string.done, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {


                // The task runs on the thread-pool executor, so it does not queue behind other
                // AsyncTasks; it is given no parameters and works on the list passed to its
                // constructor.
                new DeleteCallsTask(getActivity(), selectedNumbers).
                        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });

        alertDialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {


                dialog.cancel();
            }
        });

        android.support.v7.app.AlertDialog conDeleteDialog = alertDialog.create();
        conDeleteDialog.show();

        ThemeManager.tintWindowBackground(conDeleteDialog, ThemeManager.cardBackgroundColor);

    }


    /**
     * Imports new calls and then messages through fetchNewCalls, then reloads with the current
     * filter. Inside onComplete the task is always complete, so the reload happens whether
     * anything was imported or the import failed.
     */
    private void refreshLogs() {

        fetchNewCalls().addOnCompleteListener(getActivity(), new com.google.android.gms.tasks.OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(com.google.android.gms.tasks.Task<Boolean> task) {

                if (task.isComplete()) {

                    reloadCallLogs(sortMode);
                }

            }
        });
    }

    /**
     * Ends multi-selection: unticks every row, clears the flags, resets the select-all box, tells
     * the adapter to leave selection mode, shows the toolbar and hides the selection bar.
     */
    private void clearSelection() {

        for (Contact con : callLogs) {

            con.setChecked(false);
        }

        searchActive = false;
        selectionMode = false;
        selectAllBox.setChecked(false);
        callLogAdapter.exitSelectionMode();
        callLogAdapter.setCallLogsWithAd(callLogs, nativeAd);


        if (appBar != null) {
            appBar.showToolbar();
        }
        selectionBar.setVisibility(View.GONE);

    }

    /**
     * While the fragment is visible, each resume imports new calls and messages and reloads the
     * list; a search left open is closed.
     */
    @Override
    public void onResume() {
        super.onResume();


        if (!fragmentHidden) {

            refreshLogs();

            if (searchMode) {
                searchView.hideSearch();
            }
        }

    }

    @Override
    public void onPause() {
        super.onPause();
    }


    /**
     * The host must implement MenuListener; any other host makes attaching fail with a
     * RuntimeException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof MenuListener) {
            appBar = (MenuListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement AppBarInterface");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        appBar = null;
    }

    /**
     * Reloads callLogs with the given filter after updating the subtitle, then updates the
     * adapter, menu and empty view as loadCallLogs does, looking up groups only when rows exist.
     */
    private void reloadCallLogs(int sortType) {

        if (getActivity() != null && titleRes != 0) {

            try {

            ((android.support.v7.app.AppCompatActivity) getActivity()).getSupportActionBar().setSubtitle(titleRes);
            } catch (Exception e) {
            /*Ignore*/
            }
        }

        queryCallLogs(null, sortType).addOnCompleteListener(getActivity(), new com.google.android.gms.tasks.OnCompleteListener<Void>() {
            @Override
            public void onComplete(com.google.android.gms.tasks.Task<Void> task) {

                loadState = 500;

                callLogAdapter.setCallLogsWithAd(callLogs, nativeAd);

                if (callLogs.size() == 0) {

                    getActivity().supportInvalidateOptionsMenu();

                    emptyLayout.setVisibility(View.VISIBLE);
                    emptyText.setText(R.string.no_calls);

                } else {

                    getActivity().supportInvalidateOptionsMenu();

                    emptyLayout.setVisibility(View.GONE);

                    refreshGroups();
                }
            }

        });


    }

    /**
     * Ticks the menu item of the current filter and sets the show-unknown item from the stored
     * preference. A sortMode outside 0 to 6 ticks no filter item.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.main_menu, menu);
        int value = sortMode;
        if (value == 0) {
            if (menu.findItem(R.id.all_con).isCheckable()) {
                menu.findItem(R.id.all_con).setChecked(true);
            }
        } else if (value == 1) {
            if (menu.findItem(R.id.menu_recv_call).isCheckable()) {
                menu.findItem(R.id.menu_recv_call).setChecked(true);
            }
        } else if (value == 2) {
            if (menu.findItem(R.id.menu_dial_call).isCheckable()) {
                menu.findItem(R.id.menu_dial_call).setChecked(true);
            }
        } else if (value == 3) {
            if (menu.findItem(R.id.menu_miss_call).isCheckable()) {
                menu.findItem(R.id.menu_miss_call).setChecked(true);
            }
        } else if (value == 4) {
            if (menu.findItem(R.id.menu_recj_call).isCheckable()) {
                menu.findItem(R.id.menu_recj_call).setChecked(true);
            }
        } else if (value == 5) {
            if (menu.findItem(R.id.menu_sms_send).isCheckable()) {
                menu.findItem(R.id.menu_sms_send).setChecked(true);
            }
        } else if (value == 6) {
            if (menu.findItem(R.id.menu_sms_recv).isCheckable()) {
                menu.findItem(R.id.menu_sms_recv).setChecked(true);
            }
        }

        if (prefs != null) {
            showNumbers = prefs.getBoolean("show_calllog_numbers", false);

            if (menu.findItem(R.id.menu_showunknown).isCheckable()) {
                if (showNumbers) {
                    menu.findItem(R.id.menu_showunknown).setChecked(true);
                } else {
                    menu.findItem(R.id.menu_showunknown).setChecked(false);
                }
            }
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Shows a spinner during a manual refresh; the back key is consumed so it cannot close it, and
     * the refresh's completion listener dismisses it.
     */
    private void showProgress() {

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("Refreshing call logs");
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_BACK)) {

                    return true;

                }
                return false;
            }
        });

        progressDialog.show();

    }

    /**
     * Search opens the search box and hides the app bar; each filter item sets sortMode and the
     * subtitle and reloads with that filter; refresh rereads contact names and locations for
     * stored numbers before reloading; show-unknown flips and stores the preference, which
     * queryCallLogs rereads on each load.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();


        if (id == R.id.action_search) {

            if (appBar != null) {
                appBar.hideToolbar();
            }
            searchActive = true;
            searchView.showSearch();

            searchMode = true;

        } else if (id == R.id.all_con) {


            sortMode = 0;

            titleRes = R.string.allcall;

            // The item's checked state is flipped here; once the reload finishes the menu is
            // invalidated, and onCreateOptionsMenu then ticks the item matching sortMode.
            if (item.isChecked()) {
                item.setChecked(false);
            } else {
                item.setChecked(true);
            }


            reloadCallLogs(0);


        } else if (id == R.id.refresh_call_logs) {

            showProgress();

            // The reload and the dismissal of the spinner both wait for updateContactInfo to
            // finish.
            updateContactInfo().addOnCompleteListener(getActivity(), new com.google.android.gms.tasks.OnCompleteListener<Void>() {
                @Override
                public void onComplete(com.google.android.gms.tasks.Task<Void> task) {

                    reloadCallLogs(sortMode);
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                }

            });

        } else if (id == R.id.upload_data) {


            if (appBar != null) {
                appBar.onUploadData();
            }


        } else if (id == R.id.menu_recv_call) {

            titleRes = R.string.recv_calls;

            sortMode = 1;
            if (item.isChecked()) {
                item.setChecked(false);
            } else {
                item.setChecked(true);
            }

            reloadCallLogs(1);


        } else if (id == R.id.menu_dial_call) {

            sortMode = 2;

            titleRes = R.string.dail_calls;
            if (item.isChecked()) {
                item.setChecked(false);
            } else {
                item.setChecked(true);
            }

            reloadCallLogs(2);


        } else if (id == R.id.menu_miss_call) {

            titleRes = R.string.miss_calls;

            sortMode = 3;

            if (item.isChecked()) {
                item.setChecked(false);
            } else {
                item.setChecked(true);
            }

            reloadCallLogs(3);

        } else if (id == R.id.menu_recj_call) {


            sortMode = 4;
            titleRes = R.string.recj_calls;


            if (item.isChecked()) {
                item.setChecked(false);
            } else {
                item.setChecked(true);
            }


            reloadCallLogs(4);

        } else if (id == R.id.menu_sms_send) {

            sortMode = 5;
            titleRes = R.string.sent_sms;

            if (item.isChecked()) {
                item.setChecked(false);
            } else {
                item.setChecked(true);
            }


            reloadCallLogs(5);

        } else if (id == R.id.menu_sms_recv) {


            sortMode = 6;
            titleRes = R.string.recv_sms;


            if (item.isChecked()) {
                item.setChecked(false);
            } else {
                item.setChecked(true);
            }

            reloadCallLogs(6);

        } else if (id == R.id.menu_showunknown) {

            if (item.isChecked()) {

                item.setChecked(false);
                showNumbers = false;
            } else {

                item.setChecked(true);
                showNumbers = true;
            }

            if (prefs != null) {
                prefs.put("show_calllog_numbers", showNumbers);
            }


            reloadCallLogs(sortMode);

        }


        return super.onOptionsItemSelected(item);

    }


    /**
     * For each distinct number in callinfotable, looks up the contact name and photo and the
     * number's location and operator, then writes them to every callinfotable row of that number
     * and, when a name is found, to its calldetail row. It runs on a new thread and completes with
     * null.
     */
    com.google.android.gms.tasks.Task<Void> updateContactInfo() {

        final com.google.android.gms.tasks.TaskCompletionSource<Void> taskSource = new com.google.android.gms.tasks.TaskCompletionSource<>();
        final Thread numberThread = new Thread(new Runnable() {

            @Override
            public void run() {

                CallDatabase callDatabase = new CallDatabase(getActivity());


                if (callDatabase != null && !callDatabase.isOpen()) {


                    callDatabase.open();

                }

                String queryPart = " SELECT DISTINCT " + "NUMBER" + " FROM " + "callinfotable";
                Cursor call_cursor = callDatabase.rawQuery(queryPart);

                if (call_cursor != null && call_cursor.moveToFirst()) {
                    String phoneNumber;
                    int phoneNumberInt = call_cursor.getColumnIndex("NUMBER");

                    ContentValues callContents = new ContentValues();

                    ContentValues detailContents = new ContentValues();

                    do {


                        phoneNumber = call_cursor.getString(phoneNumberInt);

                        if (phoneNumber != null) {

                            String displayName = null;
                            String photoUri = null;

                            KeyValue keyValue = ContactLookup.
                                    findContactInfo(CallLogFragment.this.getActivity(), phoneNumber);

                            if (keyValue != null) {


                                    displayName = keyValue.getKey();
                                    photoUri = keyValue.getValue();


                            }

                            if (photoUri != null) {
                                callContents.put("log_photo", photoUri);
                            }

                            NamePair namePair = NumberLocator.lookupNumber(phoneNumber, getActivity());

                                callContents.put("log_loc", namePair.getFirst());
                                callContents.put("log_operator", namePair.getSecond());


                            // NAME is written even when null, so a number no longer found among
                            // contacts loses its stored name in callinfotable.
                            callContents.put("NAME", displayName);


                            if (displayName != null) {

                                detailContents.put("NAME", displayName);

                                if (photoUri != null) {
                                    detailContents.put("recents_photo", photoUri);
                                }

                                callDatabase.update("calldetail", "NUMBER = ?", detailContents, phoneNumber);

                                // Both ContentValues are reused across numbers, so each is cleared
                                // after its update to keep one number's photo or name from
                                // carrying over to the next.
                                detailContents.clear();

                            }


                            callDatabase.update("callinfotable", "NUMBER = ?", callContents, phoneNumber);

                            callContents.clear();

                        }

                    } while (call_cursor.moveToNext());

                    call_cursor.close();

                }

                if (callDatabase != null && callDatabase.isOpen()) {


                    callDatabase.close();
                }


                taskSource.setResult(null);
            }

        });

        // The task is returned before the thread finishes, and callers chain their listeners on
        // it.
        numberThread.start();

        return taskSource.getTask();

    }

    //Fetch all call logs

    com.google.android.gms.tasks.Task<Void> queryCallLogs(final String querySort, final int sortType) {

        // Rebuilds callLogs from callinfotable for one filter, newest first with one entry per
        // number. Setting loadState here, on the calling thread, makes onQueryChanged drop input
        // until a listener resets it.
        loadState = 600;
        // Each load follows the stored show-unknown choice, which General settings also writes.
        showNumbers = prefs.getBoolean("show_calllog_numbers", false);
        final com.google.android.gms.tasks.TaskCompletionSource<Void> taskSource = new com.google.android.gms.tasks.TaskCompletionSource<>();
        final Thread numberThread = new Thread(new Runnable() {

            @Override
            public void run() {

                // Any exception is caught here, and the task then fails, so its listener still
                // resets loadState.
                CallDatabase callDatabase = null;
                try {


                    callDatabase = new CallDatabase(getActivity());


                    if (callDatabase != null && !callDatabase.isOpen()) {


                        callDatabase.open();

                    }

                    Cursor call_cursor = null;
                    String phoneNumber;
                    String queryPart = null;
                    // The rows are gathered here and replace callLogs on the UI thread, where the
                    // adapter and the row listeners read it.
                    final List<Contact> loadedLogs = new ArrayList<>();

                    switch (sortType) {
                        case 0:

                            queryPart = null;
                            break;
                        case 1:

                            queryPart = "CALLTYPE = " + CallLog.Calls.INCOMING_TYPE;
                            break;
                        case 2:

                            queryPart = "CALLTYPE = " + CallLog.Calls.OUTGOING_TYPE;
                            break;
                        case 3:


                            // With showNumbers on, filters 3 and 4 are built as complete SELECT
                            // statements and passed to rawQuery. All other filters stay
                            // plain WHERE clauses.
                            if (!showNumbers) {

                                queryPart = "(" + "CALLTYPE = " + CallLog.Calls.MISSED_TYPE + " OR "
                                        + "CALLTYPE = " + CallLog.Calls.VOICEMAIL_TYPE + ")";

                            } else {

                                queryPart = "SELECT  * FROM callinfotable WHERE " +
                                        "(CALLTYPE = " + CallLog.Calls.MISSED_TYPE +
                                        " OR " + "CALLTYPE = " + CallLog.Calls.VOICEMAIL_TYPE + ")" + " ";

                            }

                            break;
                        case 4:

                            if (!showNumbers) {

                                queryPart = "(" + "CALLTYPE = " + CallLog.Calls.REJECTED_TYPE + " OR "
                                        + "CALLTYPE = " + CallLog.Calls.BLOCKED_TYPE + ")";
                            } else {

                                queryPart = "SELECT  * FROM callinfotable WHERE " +
                                        "(CALLTYPE = " + CallLog.Calls.REJECTED_TYPE +
                                        " OR " + "CALLTYPE = " + CallLog.Calls.BLOCKED_TYPE + ")" + " ";
                            }

                            break;
                        case 5:
                            // Message rows are stored with CALLTYPE as the message type times 100,
                            // so 200 is a sent message (OUTGOING_TYPE 2) and 100 a received one
                            // (INCOMING_TYPE 1).
                            queryPart = "CALLTYPE = " + CallLog.Calls.OUTGOING_TYPE*100;
                            break;
                        case 6:
                            queryPart = "CALLTYPE = " + CallLog.Calls.INCOMING_TYPE*100;
                            break;

                    }

                    // showNumbers narrows the filter to rows without a stored name. Filter 0 has
                    // no clause to extend, so the name clause stands alone.
                    if (showNumbers) {
                        if (queryPart != null) {
                            queryPart = queryPart + " AND  (NAME is null OR NAME = ?)";
                        } else {
                            queryPart = "(NAME is null OR NAME = ?)";
                        }

                        if (sortType == 3 || sortType == 4) {

                            call_cursor = callDatabase.rawQuery(queryPart);

                        } else {

                            // PLACENAME holds the call or message date, so PLACENAME DESC yields
                            // the newest rows first and the first row kept for a number is its
                            // latest.
                            call_cursor = callDatabase.query("callinfotable", queryPart, null, "PLACENAME DESC");
                        }

                    } else {


                        call_cursor = callDatabase.query("callinfotable", queryPart, null, "PLACENAME DESC");

                    }

                    // loadedLogs is cleared whether or not the cursor has rows. An empty result
                    // leaves the list empty.
                    if ((call_cursor == null || call_cursor.getCount() == 0)) {

                        loadedLogs.clear();

                    } else {
                        loadedLogs.clear();
                    }

                    if (call_cursor != null && call_cursor.moveToFirst()) {

                        Contact con;
                        int nameInt = call_cursor.getColumnIndex("NAME");
                        int logAssociation = call_cursor.getColumnIndex("log_association");
                        int phoneNumberInt = call_cursor.getColumnIndex("NUMBER");
                        int phoneLogoInt = call_cursor.getColumnIndex("log_photo");
                        int phonePlaceInt = call_cursor.getColumnIndex("PLACENAME");
                        int phoneTypeInt = call_cursor.getColumnIndex("CALLTYPE");
                        int simSlotInt = call_cursor.getColumnIndex("log_simslot");
                        int logLocationInt = call_cursor.getColumnIndex("log_loc");
                        int logOperatorInt = call_cursor.getColumnIndex("log_operator");


                        do {


                            phoneNumber = call_cursor.getString(phoneNumberInt);


                            // Each row is compared with every Contact kept so far, and is dropped
                            // when PhoneNumberUtils.compare treats its number as the same as an
                            // earlier, newer one. Example: two rows for one number, the newer one
                            // first, keep only the newer row.
                            int current_size = loadedLogs != null ? loadedLogs.size() : 0;
                            boolean loadContact = true;
                            for (int loop = 0; loop < current_size; loop++) {
                                loadContact = !PhoneNumberUtils.compare(phoneNumber, loadedLogs.get(loop).getNumber());
                                if (!loadContact) break;

                            }


                            if (loadContact) {
                                //GET THE OTHER CONTACT INFO
                                String logAssociation_str = call_cursor.getString(logAssociation);
                                String contactName = call_cursor.getString(nameInt);
                                String phoneLogo = call_cursor.getString(phoneLogoInt);
                                String dateTime = call_cursor.getString(phonePlaceInt);
                                String callType = call_cursor.getString(phoneTypeInt);
                                String simSlot = call_cursor.getString(simSlotInt);
                                String logLocation = call_cursor.getString(logLocationInt);
                                String logOperator = call_cursor.getString(logOperatorInt);


                                // Rows without log_association are skipped; as a do-while
                                // continue, this still advances the cursor. Call and message
                                // imports fill that column with the source row's _ID.
                                if (logAssociation_str == null) {
                                    continue;
                                }

                                con = new Contact();
                                con.setAssociation(logAssociation_str);
                                con.setCallType(callType);
                                con.setName(contactName);
                                con.setNumber(phoneNumber);
                                con.setPhoto(phoneLogo);
                                con.setDate(dateTime);
                                con.setSimSlot(simSlot);
                                con.setViewType(1);
                                con.setLocation(logLocation);
                                con.setOperator(logOperator);

                                loadedLogs.add(con);
                            }

                        } while (call_cursor.moveToNext());

                        call_cursor.close();

                    }

                    if (callDatabase != null && callDatabase.isOpen()) {


                        callDatabase.close();


                    }

                    // This is signalled only after a run without an exception, on the UI thread once
                    // the rows have replaced callLogs.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callLogs.clear();
                            callLogs.addAll(loadedLogs);
                            taskSource.setResult(null);
                        }
                    });

                } catch (Exception e) {
                    // The exception fails the task instead of completing it, and callLogs keeps
                    // its previous content.
                    if (AppConstants.DEBUG) {

                        e.printStackTrace();
                    }

                    if (callDatabase != null && callDatabase.isOpen()) {
                        callDatabase.close();
                    }
                    taskSource.setException(e);
                }
            }

        });

        numberThread.start();

        return taskSource.getTask();

    }

    // Update group info associated with each contact
    com.google.android.gms.tasks.Task<Void> updateGroupInfo() {

        // Reads group memberships for every Contact in callLogs from quicktb on a new thread,
        // matching each number by suffix or exactly, and sets the distinct names on the Contact. A
        // Contact with no rows keeps whatever groups it had. Errors are swallowed and the task
        // still completes successfully.
        final com.google.android.gms.tasks.TaskCompletionSource<Void> taskSource = new com.google.android.gms.tasks.TaskCompletionSource<>();
        final Thread numberThread = new Thread(new Runnable() {

            @Override
            public void run() {

                try {

                    CallDatabase callDatabase = new CallDatabase(getActivity());

                    if (callDatabase != null && !callDatabase.isOpen()) {


                        callDatabase.open();
                    }

                    Cursor cursor = null;
                    String strippdNumber, a_number;

                    for (Contact con : callLogs) {

                        a_number = con.getNumber();
                        // A "+" number matches by the part after its first three characters, or
                        // exactly.
                        if (a_number != null && a_number.startsWith("+")) {
                            strippdNumber = a_number.substring(3);
                        } else {
                            if (a_number != null && a_number.startsWith("0")) {
                                a_number.substring(1);
                            }
                            strippdNumber = a_number;
                        }

                        con.getName();

                        String whereQuery;
                        if (strippdNumber != null) {

                            whereQuery = "qcontact_number LIKE '%" + escapeLiteral(strippdNumber) + "' " +
                                    "OR qcontact_number = '" + escapeLiteral(a_number) + "'";
                        } else {
                            whereQuery = "qcontact_number = '" + escapeLiteral(a_number) + "'";
                        }

                        // No place condition is used, so pinned and ordinary memberships both
                        // appear among the group names.
                        cursor = callDatabase.query("quicktb", whereQuery, null, null);


                        List<String> groupNames = new ArrayList<>();
                        String groupName;

                        if (cursor != null) {

                            if (cursor.moveToFirst()) {
                                int groupIndex = cursor.getColumnIndex("qcontact_group");
                                do {

                                    groupName = cursor.getString(groupIndex);

                                    if (groupNames.size() == 0) {
                                        groupNames.add(groupName);
                                    } else {

                                        if (groupName != null && !groupNames.contains(groupName)) {
                                            groupNames.add(groupName);
                                        }


                                    }


                                } while (cursor.moveToNext());

                                if (groupNames.size() > 0) {

                                    con.setGroups(groupNames);
                                }


                            }
                            cursor.close();
                        }

                    }


                    if (callDatabase != null && callDatabase.isOpen()) {


                        callDatabase.close();

                    }
                } catch (Exception e) {
                    if (AppConstants.DEBUG) {
                        e.printStackTrace();
                    }
                }


                taskSource.setResult(null);


            }

        });

        numberThread.start();

        return taskSource.getTask();
    }

    /**
     * Filters callLogs into searchResults by number substring or lowercased name substring after
     * AppConstants.filterQuery cleans the input; an empty cleaned query shows the full list again.
     * Example: the query 123 keeps rows whose number contains 123 and rows whose lowercased name
     * contains it.
     */
    @Override
    public void onQueryChanged(String input) {


        // Input during a load or delete (loadState 600) is dropped, because callLogs is about to
        // be replaced then.
        if (loadState == 600) {

            return;
        }

        // A null input is ignored, and the shown list stays as it is.
        if (input == null) {
            return;
        }

        String filteredQuery = AppConstants.filterQuery(input);
        if (filteredQuery == null || TextUtils.isEmpty(filteredQuery)) {

            if (callLogAdapter != null) {

                callLogAdapter.setCallLogsWithAd(callLogs, nativeAd);
            }

            if (callLogs == null || callLogs.size() <= 0) {

                emptyLayout.setVisibility(View.VISIBLE);
                emptyText.setText(R.string.no_calls);
            } else {

                emptyLayout.setVisibility(View.GONE);
            }
            return;
        } else {
            // searchResults is rebuilt from nothing on every change of the query.
            searchResults.clear();

            String phoneNumber, displayName;

            for (Contact con : callLogs) {

                phoneNumber = con.getNumber();
                displayName = con.getName();

                if (displayName != null) {


                    displayName = displayName.toLowerCase();

                    filteredQuery = filteredQuery.toLowerCase();


                }

                // Number matching is a plain substring test on the stored number; name matching
                // uses the lowercased name.
                if ((phoneNumber != null && phoneNumber.contains(filteredQuery))
                        || (displayName != null && displayName.contains(filteredQuery))) {
                    searchResults.add(con);
                }

            }
            callLogAdapter.setCallLogsWithAd(searchResults, nativeAd);
        }

        // The empty view shows the no-results text when nothing matched and is hidden otherwise.
        if (searchResults.size() == 0) {

            emptyLayout.setVisibility(View.VISIBLE);
            emptyText.setText(R.string.no_calls_search);
        } else {

            emptyLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Nothing is done on ad errors or loads; the adapter receives the manager with each list.
     */
    @Override
    public void onAdError(com.facebook.ads.AdError adError) {

    }

    @Override
    public void onAdsLoaded() {

    }


    /**
     * Runs when the search box closes. During multi-selection only search mode ends, so the
     * toolbar stays hidden and searchActive stays set; otherwise the toolbar returns and both
     * flags clear.
     */
    @Override
    public void onSearchCleared() {


        if (selectionMode && searchMode) {
            searchMode = false;

        } else {
            if (appBar != null) {
                appBar.showToolbar();
            }
            searchMode = false;
            searchActive = false;
        }

    }

    /**
     * Returns false when it used the back press to close search or selection, and true when
     * nothing was open, leaving the press to the caller. Selection during search closes only the
     * search, and the next press clears the selection.
     */
    public boolean handleBackPressed() {

        if (selectionMode && searchMode) {
            // onSearchCleared, called by hideSearch, leaves search mode and keeps the selection.
            searchView.hideSearch();
        } else if (selectionMode) {
            clearSelection();
        } else if (searchMode) {
            searchMode = false;
            searchView.hideSearch();
        } else {
            return true;
        }

        return false;
    }

    /**
     * This adds one imported call to the number's calldetail row, which cursor found, or starts
     * that row from the call when cursor found none.
     */
    private void mergeCallDetail(CallDatabase callDatabase, Cursor cursor, ContentValues callContents,
                                 String phoneType, long totalDuration, String phonePlace) {

        // Per-call increments come from the system type: "1" incoming, "2" outgoing, "3" or "4"
        // missed, and any other type discarded. A null type adds no count.
        int incomingMin, dialCalMin, missedMin;
        long incomingMinVal, dialCalMinVal;
        int discardedMin;
        int increRecent;

        if (phoneType != null) {

            if (!phoneType.equals("3") && !phoneType.equals("4")) {

                if (phoneType.equals("2")) {
                    dialCalMinVal = totalDuration;
                    dialCalMin = 1;
                    incomingMin = 0;
                    discardedMin = 0;
                    incomingMinVal = 0L;

                } else if (phoneType.equals("1")) {

                    incomingMinVal = totalDuration;
                    dialCalMin = 0;
                    incomingMin = 1;
                    discardedMin = 0;
                    dialCalMinVal = 0L;

                } else {

                    phoneType.equals("5");
                    dialCalMin = 0;
                    incomingMin = 0;
                    discardedMin = 1;
                    dialCalMinVal = 0L;
                    incomingMinVal = 0L;
                }

            } else {

                dialCalMin = 0;
                incomingMin = 0;
                discardedMin = 0;
                dialCalMinVal = 0L;
                incomingMinVal = 0L;
            }

            increRecent = 1;
            missedMin = phoneType.equals("3") || phoneType.equals("4") ? 1 : 0;

        } else {

            increRecent = 0;
            missedMin = 0;
            incomingMinVal = 0L;
            dialCalMinVal = 0L;
            dialCalMin = 0;
            incomingMin = 0;
            discardedMin = 0;

        }

        // For an existing row each nonzero increment is added to the stored value, and makeUpdate
        // records whether anything changed. Example: an incoming call of 65 seconds on a row with
        // CRECVNO 4 and CINMINS "300" writes CRECVNO 5 and CINMINS "365".
        if (cursor != null && cursor.getCount() != 0) {

            if (cursor.moveToFirst()) {

                boolean makeUpdate;
                if (missedMin != 0) {

                    callContents.put("CMISSNO",
                            cursor.getInt(cursor.getColumnIndexOrThrow("CMISSNO")) + missedMin);
                    makeUpdate = true;
                } else {
                    makeUpdate = false;
                }

                if (discardedMin != 0) {

                    callContents.put("DISCALLS",
                            discardedMin + cursor.getInt(cursor.getColumnIndexOrThrow("DISCALLS")));
                    makeUpdate = true;
                }

                long storedValue;

                if (dialCalMin != 0) {
                    dialCalMin += cursor.getInt(cursor.getColumnIndexOrThrow("CDAILNO"));
                    storedValue = 0L;
                    try {

                        // Stored minute totals are text; an unparsable value counts as 0.
                        storedValue = Long.parseLong(cursor.getString(cursor.getColumnIndexOrThrow("COUTMINS")));
                    } catch (Exception ignored) {

                    }
                    dialCalMinVal += storedValue;
                    callContents.put("CDAILNO", dialCalMin);
                    callContents.put("COUTMINS", "" + dialCalMinVal);
                    makeUpdate = true;
                } else {
                    storedValue = 0L;
                }

                if (incomingMin != 0) {
                    incomingMin += cursor.getInt(cursor.getColumnIndexOrThrow("CRECVNO"));
                    try {

                        storedValue = Long.parseLong(cursor.getString(cursor.getColumnIndexOrThrow("CINMINS")));
                    } catch (Exception ignored) {

                    }
                    incomingMinVal += storedValue;
                    callContents.put("CRECVNO", incomingMin);
                    callContents.put("CINMINS", "" + incomingMinVal);
                    makeUpdate = true;
                }

                try {

                    // CMAXCALL keeps the longest duration seen. Example: with "120" stored, a
                    // 65-second call leaves it while a 300-second call replaces it.
                    storedValue = Long.parseLong(cursor.getString(cursor.getColumnIndexOrThrow("CMAXCALL")));
                } catch (Exception ignored) {

                }

                if (totalDuration > storedValue) {

                    callContents.put("CMAXCALL", "" + totalDuration);
                    makeUpdate = true;
                }

                String firstCallTime = cursor.getString
                        (cursor.getColumnIndexOrThrow("CISTCALL"));

                // Both dates must parse as longs; an exception here propagates to fetchNewCalls
                // and ends the import. An older call date replaces CISTCALL, which holds the
                // earliest call.
                long callTime = Long.parseLong(phonePlace);

                if (callTime < Long.parseLong(firstCallTime)) {

                    callContents.put("CISTCALL", "" + callTime);
                    makeUpdate = true;
                }

                // recents_count and recents_frqcount grow by one only when another column changed.
                if (makeUpdate) {

                    int recentcount = cursor.getInt
                            (cursor.getColumnIndexOrThrow("recents_count"));

                    int frequentCount = cursor.getInt(cursor.getColumnIndexOrThrow("recents_frqcount")) + 1;
                    callContents.put("recents_count", recentcount + 1);
                    callContents.put("recents_frqcount", frequentCount);

                    // The row is updated by the number it is stored under, whichever query found it.
                    callDatabase.update("calldetail", "NUMBER = ?", callContents,
                            cursor.getString(cursor.getColumnIndexOrThrow("NUMBER")));

                }

            }

        } else {

            // A number seen for the first time gets a row whose counts are this call's increments,
            // with message counts 0 and this call's date as both first and last call.
            callContents.put("CMISSNO", missedMin);
            callContents.put("CDAILNO", dialCalMin);
            callContents.put("DISCALLS", discardedMin);
            callContents.put("CRECVNO", incomingMin);
            callContents.put("CINMINS", "" + incomingMinVal);
            callContents.put("COUTMINS", "" + dialCalMinVal);
            callContents.put("recents_count", increRecent);
            callContents.put("recents_frqcount", increRecent);
            callContents.put("SMSREC", 0);
            callContents.put("SMSSEN", 0);
            callContents.put("CLASTCALL", phonePlace);
            callContents.put("CMAXCALL", totalDuration);
            callContents.put("CISTCALL", phonePlace);

            callDatabase.insert("calldetail", callContents);

        }
    }

    //Fetch new call logs added after last update time

    com.google.android.gms.tasks.Task<Boolean> fetchNewCalls() {

        // This is set on the calling thread before the worker starts, so onQueryChanged ignores
        // input from this point on.
        loadState = 600;
        // Imports system call-log rows newer than the newest stored call into callinfotable on a
        // new thread and merges each into calldetail through mergeCallDetail. The result is true
        // when at least one call was processed and false otherwise; fetchNewSms runs after it
        // either way.
        final com.google.android.gms.tasks.TaskCompletionSource<Boolean> taskSource = new com.google.android.gms.tasks.TaskCompletionSource<>();
        Thread numberThread = new Thread(new Runnable() {

            @Override
            public void run() {
                CallDatabase callDatabase = null;
                try {

                    Uri allCalls = Uri.parse("content://call_log/calls");

                    String a_number, phonePlace,
                            contactName, phoneType, phoneDuration;
                    String logAssociation;

                    ContentValues callContents, detailContents;

                    callDatabase = new CallDatabase(getActivity());

                    if (callDatabase != null && !callDatabase.isOpen()) {
                        callDatabase.open();
                    }

                    // The newest stored call row (message rows have CALLTYPE 100 and up) is read
                    // first to bound the system query.
                    Cursor queryCursor = callDatabase.query("callinfotable", "CALLTYPE < ?", "100", "PLACENAME DESC");

                    if ((queryCursor == null || queryCursor.getCount() == 0) &&
                            (queryCursor != null && !queryCursor.isClosed())) {
                        queryCursor.close();
                    }

                    String newestDate = null;
                    if (queryCursor != null && queryCursor.moveToFirst()) {
                        newestDate = queryCursor.getString(queryCursor.getColumnIndex("PLACENAME"));

                        queryCursor.close();

                        // A newest row without a date ends the import with false before the system
                        // log is read.
                        if (newestDate == null) {

                            loadState = 500;

                            taskSource.setResult(false);

                            if (callDatabase != null && callDatabase.isOpen()) {

                                callDatabase.close();
                            }

                            return;
                        }
                    }

                    // An empty table leaves newestDate null. Using "0" makes DATE > 0 match every
                    // row in the system call log, so the first run imports the whole history.
                    if (newestDate == null) {
                        newestDate = "0";
                    }

                    // System call-log rows are read newest first, bounded by newestDate. The query
                    // needs READ_CALL_LOG, and a SecurityException from it reaches the outer
                    // catch, which reports false.
                    queryCursor = getActivity().getContentResolver().query(allCalls, null,
                            CallLog.Calls.DATE + " > ?", new String[]{newestDate}, CallLog.Calls.DATE + " DESC");

                    // With no newer system calls the call result is false, but the message import
                    // chained in fetchNewSms still runs and may turn the result true.
                    if ((queryCursor == null || queryCursor.getCount() == 0)) {

                        loadState = 500;
                        taskSource.setResult(false);

                        if (callDatabase != null && callDatabase.isOpen()) {


                            callDatabase.close();
                        }


                        return;
                    }

                    if (!queryCursor.moveToFirst()) {
                        taskSource.setResult(false);

                    } else {

                        // Each system row goes through exactly one of the three prefix blocks
                        // below: "+", "0", or neither, which includes a null number.
                        do {

                            phonePlace = queryCursor.getString(queryCursor.getColumnIndex(CallLog.Calls.DATE));

                            callContents = new ContentValues();
                            detailContents = new ContentValues();

                            a_number = queryCursor.getString(queryCursor.getColumnIndex(CallLog.Calls.NUMBER));

                            callContents.put("NUMBER", a_number);

                            long totalDuration;

                            // For "+" numbers calldetail is matched by the part after the first
                            // three characters or by the full number. Example: "+441234567890"
                            // gives LIKE '%1234567890', which also matches a row stored as
                            // "01234567890".
                            if (a_number != null && a_number.startsWith("+")) {

                                String strippdNumber = a_number.substring(3);
                                String whereQuery;
                                Cursor cursor;

                                if (strippdNumber != null) {

                                    whereQuery = "NUMBER LIKE '%" + escapeLiteral(strippdNumber) + "' " +
                                            "OR NUMBER = '" + escapeLiteral(a_number) + "'";
                                    cursor = callDatabase.query("calldetail", whereQuery, null);
                                } else {
                                    whereQuery = "NUMBER = ?";
                                    cursor = callDatabase.query("calldetail", "NUMBER = ?", a_number);
                                }

                                phoneType = queryCursor.getString(queryCursor.getColumnIndex(CallLog.Calls.TYPE));


                                contactName = queryCursor.getString(queryCursor.getColumnIndex(CallLog.Calls.CACHED_NAME));

                                // A contact found by ContactLookup replaces the name cached in the
                                // call log; its photo goes only to the callinfotable row.
                                KeyValue keyValue = ContactLookup.findContactInfo(getActivity(), a_number);

                                String photoUri = null;

                                if (keyValue != null) {

                                    contactName = keyValue.getKey();

                                        photoUri = keyValue.getValue();

                                }

                                if (photoUri != null) {

                                    detailContents.put("log_photo", photoUri);

                                }


                                callContents.put("NAME", contactName);

                                phoneDuration = queryCursor
                                        .getString(queryCursor.getColumnIndex(CallLog.Calls.DURATION));

                                // From API 21 the geocoded location, data usage and phone account
                                // are copied; the account component name is used when the account
                                // id is missing, and either is stored as log_simslot.
                                if (Build.VERSION.SDK_INT >= 21) {

                                    String val = queryCursor.getString(queryCursor.getColumnIndex(CallLog.Calls.GEOCODED_LOCATION));

                                    if (val != null) {
                                        detailContents.put("log_geoloc", val);
                                    }

                                    val = queryCursor.getString(queryCursor.getColumnIndex(CallLog.Calls.DATA_USAGE));

                                    if (val != null) {
                                        detailContents.put("log_usage", val);
                                        callContents.put("recents_usage", val);
                                    }

                                    val = queryCursor.getString(queryCursor.getColumnIndex(CallLog.Calls.PHONE_ACCOUNT_ID));

                                    if (val == null) {

                                        val = queryCursor.getString(queryCursor.getColumnIndex(CallLog.Calls.PHONE_ACCOUNT_COMPONENT_NAME));

                                    }

                                    if (val != null) {
                                        detailContents.put("log_simslot", val);
                                    }


                                }


                                final NamePair namePair = NumberLocator.lookupNumber(a_number, getActivity());

                                // log_association keeps the system call's _ID, which queryCallLogs
                                // requires before it lists a row.
                                logAssociation = queryCursor.getString(queryCursor.getColumnIndex(CallLog.Calls._ID));

                                detailContents.put("NAME", contactName);
                                detailContents.put("NUMBER", a_number);
                                detailContents.put("CALLTYPE", phoneType);
                                detailContents.put("TIME", phoneDuration);
                                detailContents.put("PLACENAME", phonePlace);
                                detailContents.put("log_loc", namePair.getFirst());
                                detailContents.put("log_operator", namePair.getSecond());
                                detailContents.put("log_association", logAssociation);


                                callDatabase.insert("callinfotable", detailContents);

                                // The duration is parsed without a guard in this block, so a
                                // non-numeric value ends the import in the outer catch.
                                totalDuration = Long.parseLong(phoneDuration);

                                mergeCallDetail(callDatabase, cursor, callContents, phoneType, totalDuration, phonePlace);

                                if (cursor != null) {
                                    cursor.close();
                                }

                            } else {

                                totalDuration = 0L;
                            }

                            if (a_number != null && a_number.startsWith("0")) {

                                String strippdNumber = a_number.substring(1);

                                // strippdNumber is never null here, so calldetail is matched by
                                // the exact number.
                                Cursor cursor = strippdNumber != null
                                        ? callDatabase.query("calldetail", "NUMBER = ?", a_number)
                                        : callDatabase.query("calldetail", "NUMBER LIKE '%" + escapeLiteral(strippdNumber) + "' " +
                                        "OR NUMBER = '" + escapeLiteral(a_number) + "'", null);

                                phoneType = queryCursor.getString(queryCursor.getColumnIndex(CallLog.Calls.TYPE));

                                contactName = queryCursor.getString(queryCursor.getColumnIndex(CallLog.Calls.CACHED_NAME));

                                KeyValue keyValue = ContactLookup.findContactInfo(getActivity(), a_number);

                                String photoUri = null;

                                if (keyValue != null) {

                                    contactName = keyValue.getKey();

                                    photoUri = keyValue.getValue();

                                }

                                if (photoUri != null) {

                                    detailContents.put("log_photo", photoUri);

                                }


                                callContents.put("NAME", contactName);

                                phoneDuration = queryCursor.getString(queryCursor.getColumnIndex(CallLog.Calls.DURATION));

                                if (Build.VERSION.SDK_INT >= 21) {

                                    String val = queryCursor.getString(queryCursor.getColumnIndex(CallLog.Calls.GEOCODED_LOCATION));

                                    if (val != null) {
                                        detailContents.put("log_geoloc", val);
                                    }

                                    val = queryCursor.getString(queryCursor.getColumnIndex(CallLog.Calls.DATA_USAGE));

                                    if (val != null) {
                                        detailContents.put("log_usage", val);
                                        callContents.put("recents_usage", val);
                                    }

                                    val = queryCursor.getString(queryCursor.getColumnIndex(CallLog.Calls.PHONE_ACCOUNT_ID));

                                    if (val == null) {

                                        val = queryCursor.getString(queryCursor.getColumnIndex(CallLog.Calls.PHONE_ACCOUNT_COMPONENT_NAME));

                                    }

                                    if (val != null) {
                                        detailContents.put("log_simslot", val);
                                    }


                                }

                                NamePair namePair = NumberLocator.lookupNumber(a_number, getActivity());

                                logAssociation = queryCursor.getString(queryCursor.getColumnIndex(CallLog.Calls._ID));

                                detailContents.put("NAME", contactName);
                                detailContents.put("NUMBER", a_number);
                                detailContents.put("CALLTYPE", phoneType);
                                detailContents.put("TIME", phoneDuration);
                                detailContents.put("PLACENAME", phonePlace);
                                detailContents.put("log_loc", namePair.getFirst());
                                detailContents.put("log_operator", namePair.getSecond());
                                detailContents.put("log_association", logAssociation);

                                callDatabase.insert("callinfotable", detailContents);

                                totalDuration = Long.parseLong(phoneDuration);

                                mergeCallDetail(callDatabase, cursor, callContents, phoneType, totalDuration, phonePlace);


                                if (cursor != null) {
                                    cursor.close();
                                }

                            }


                            if (a_number == null || !(a_number.startsWith("+") || a_number.startsWith("0"))) {

                                Cursor cursor;

                                // Numbers without a "+" or "0" prefix are written through this
                                // block. The LIKE pattern uses the full number as its suffix.
                                if (a_number != null) {


                                    cursor = callDatabase.query("calldetail", "NUMBER LIKE '%" + escapeLiteral(a_number) + "' " +
                                            "OR NUMBER = '" + escapeLiteral(a_number) + "'", null);
                                } else {
                                    cursor = callDatabase.query("calldetail", "NUMBER = ?", a_number);
                                }

                                phoneType = queryCursor.getString(queryCursor.getColumnIndex(CallLog.Calls.TYPE));

                                contactName = queryCursor.getString(queryCursor.getColumnIndex(CallLog.Calls.CACHED_NAME));

                                KeyValue keyValue = ContactLookup.findContactInfo(getActivity(), a_number);

                                String photoUri = null;

                                if (keyValue != null) {

                                    contactName = keyValue.getKey();


                                        photoUri = keyValue.getValue();

                                }

                                if (photoUri != null) {

                                    detailContents.put("log_photo", photoUri);

                                }

                                callContents.put("NAME", contactName);

                                phoneDuration = queryCursor.getString(queryCursor.getColumnIndex(CallLog.Calls.DURATION));

                                if (Build.VERSION.SDK_INT >= 21) {

                                    String val = queryCursor.getString(queryCursor.getColumnIndex(CallLog.Calls.GEOCODED_LOCATION));

                                    if (val != null) {
                                        detailContents.put("log_geoloc", val);
                                    }

                                    val = queryCursor.getString(queryCursor.getColumnIndex(CallLog.Calls.DATA_USAGE));

                                    if (val != null) {
                                        detailContents.put("log_usage", val);
                                        callContents.put("recents_usage", val);
                                    }

                                    val = queryCursor.getString(queryCursor.getColumnIndex(CallLog.Calls.PHONE_ACCOUNT_ID));

                                    if (val == null) {

                                        val = queryCursor.getString(queryCursor.getColumnIndex(CallLog.Calls.PHONE_ACCOUNT_COMPONENT_NAME));

                                    }

                                    if (val != null) {
                                        detailContents.put("log_simslot", val);
                                    }

                                }

                                NamePair namePair = NumberLocator.lookupNumber(a_number, getActivity());

                                logAssociation = queryCursor.getString(queryCursor.getColumnIndex(CallLog.Calls._ID));

                                detailContents.put("NAME", contactName);
                                detailContents.put("NUMBER", a_number);
                                detailContents.put("CALLTYPE", phoneType);
                                detailContents.put("TIME", phoneDuration);
                                detailContents.put("PLACENAME", phonePlace);
                                detailContents.put("log_loc", namePair.getFirst());
                                detailContents.put("log_operator", namePair.getSecond());
                                detailContents.put("log_association", logAssociation);

                                callDatabase.insert("callinfotable", detailContents);

                                // An unparsable duration leaves totalDuration at 0, the value it
                                // was given for numbers outside the "+" block.
                                try {
                                    totalDuration = Long.parseLong(phoneDuration);
                                } catch (Exception ignored) {

                                }

                                mergeCallDetail(callDatabase, cursor, callContents, phoneType, totalDuration, phonePlace);

                                if (cursor != null) {
                                    cursor.close();
                                }
                            }

                            // The loop ends after the last row, and the result is true since at
                            // least one call was processed.
                            if (!queryCursor.moveToNext()) {
                                queryCursor.close();
                                taskSource.setResult(true);
                                break;

                            }

                        } while (true);
                    }


                    if ((callDatabase != null && callDatabase.isOpen())) {

                        callDatabase.close();
                    }

                    // Back to idle after a completed import; the listener chain then reloads the
                    // list.
                    loadState = 500;

                } catch (Exception e) {

                    if (AppConstants.DEBUG) {

                        e.printStackTrace();
                    }

                    // A failure closes the database, accepts searches again and reports false.
                    if (callDatabase != null && callDatabase.isOpen()) {
                        callDatabase.close();
                    }
                    loadState = 500;
                    taskSource.setResult(false);

                }

            }

        });

        numberThread.start();

        // Callers receive the chained task, which completes only after messages have been imported
        // too.
        return fetchNewSms(taskSource.getTask());
    }

    /**
     * Once the call import has finished, this imports the phone's received and sent messages
     * newer than the newest message it has taken before, kept in the settings, so a message whose
     * row was deleted since is not taken again, and stored messages never bound the calls it
     * reads. Each message becomes a callinfotable row with CALLTYPE 100 (received) or 200 (sent),
     * the message type times 100, and adds one to SMSREC or SMSSEN of its number's calldetail row.
     * Without READ_SMS nothing is read. The result is true when calls or messages were added.
     */
    private com.google.android.gms.tasks.Task<Boolean> fetchNewSms(com.google.android.gms.tasks.Task<Boolean> callImport) {

        // then() runs on the thread-pool executor once the call import completes, keeping the
        // database work off the UI thread; fetchNewCalls reports its own failures as false, so
        // getResult returns a value here.
        return callImport.continueWith(AsyncTask.THREAD_POOL_EXECUTOR, new com.google.android.gms.tasks.Continuation<Boolean, Boolean>() {

            @Override
            public Boolean then(com.google.android.gms.tasks.Task<Boolean> task) {

                if (android.support.v4.content.PermissionChecker.checkSelfPermission(getActivity(),
                        Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED) {
                    return task.getResult();
                }

                CallDatabase callDatabase = new CallDatabase(getActivity());
                callDatabase.open();

                // The newest message date taken bounds the phone's query; the messages come oldest
                // first, so it ends as the newest one taken now. With none, DATE > 0 takes every
                // message.
                String newestDate = prefs.getString("sms_import_date", "0");
                Cursor queryCursor = getActivity().getContentResolver().query(Uri.parse("content://sms"), null,
                        Telephony.Sms.TYPE + " IN (?, ?) AND " + Telephony.Sms.DATE + " > ?",
                        new String[]{"" + Telephony.Sms.MESSAGE_TYPE_INBOX, "" + Telephony.Sms.MESSAGE_TYPE_SENT, newestDate},
                        Telephony.Sms.DATE);

                boolean added = queryCursor != null && queryCursor.getCount() != 0;

                while (queryCursor != null && queryCursor.moveToNext()) {

                    String a_number = queryCursor.getString(queryCursor.getColumnIndex(Telephony.Sms.ADDRESS));
                    String phonePlace = queryCursor.getString(queryCursor.getColumnIndex(Telephony.Sms.DATE));
                    newestDate = phonePlace;
                    int smsType = queryCursor.getInt(queryCursor.getColumnIndex(Telephony.Sms.TYPE));
                    String smsColumn = smsType == Telephony.Sms.MESSAGE_TYPE_INBOX ? "SMSREC" : "SMSSEN";

                    KeyValue keyValue = ContactLookup.findContactInfo(getActivity(), a_number);
                    String contactName = keyValue != null ? keyValue.getKey() : null;
                    NamePair namePair = NumberLocator.lookupNumber(a_number, getActivity());

                    ContentValues detailContents = new ContentValues();
                    detailContents.put("NAME", contactName);
                    detailContents.put("NUMBER", a_number);
                    detailContents.put("CALLTYPE", smsType * 100);
                    // Messages have no duration, so TIME is 0, and their photo comes only from the
                    // contact lookup.
                    detailContents.put("TIME", 0);
                    detailContents.put("PLACENAME", phonePlace);
                    detailContents.put("log_photo", keyValue != null ? keyValue.getValue() : null);
                    detailContents.put("log_loc", namePair.getFirst());
                    detailContents.put("log_operator", namePair.getSecond());
                    detailContents.put("log_association", queryCursor.getString(queryCursor.getColumnIndex(Telephony.Sms._ID)));
                    callDatabase.insert("callinfotable", detailContents);

                    ContentValues callContents = new ContentValues();
                    // Messages look up calldetail by exact number only, unlike calls. Example: a
                    // message from "+441234567890" does not update a row stored under
                    // "01234567890"; a new row is inserted for it instead.
                    Cursor cursor = callDatabase.query("calldetail", "NUMBER = ?", a_number);

                    if (cursor.moveToFirst()) {
                        callContents.put(smsColumn, cursor.getInt(cursor.getColumnIndexOrThrow(smsColumn)) + 1);
                        callDatabase.update("calldetail", "NUMBER = ?", callContents, a_number);
                    } else {
                        // A new row counts no calls yet. The message time stands as first and last
                        // call, which the call writers read as numbers.
                        for (String count : new String[]{"CMISSNO", "CDAILNO", "DISCALLS", "CRECVNO", "CINMINS",
                                "COUTMINS", "recents_count", "recents_frqcount", "SMSREC", "SMSSEN", "CMAXCALL"}) {
                            callContents.put(count, 0);
                        }
                        callContents.put(smsColumn, 1);
                        callContents.put("NUMBER", a_number);
                        callContents.put("NAME", contactName);
                        callContents.put("CLASTCALL", phonePlace);
                        callContents.put("CISTCALL", phonePlace);
                        callDatabase.insert("calldetail", callContents);
                    }
                    cursor.close();
                }

                if (queryCursor != null) {
                    queryCursor.close();
                }
                callDatabase.close();
                // The bound is stored after the loop, so with no new messages the same value is
                // written back.
                prefs.put("sms_import_date", newestDate);

                return task.getResult() || added;
            }
        });
    }

    /**
     * Deletes the chosen numbers on a background thread behind a horizontal progress dialog, then
     * reloads the list with the current filter and ends selection.
     */
    public class DeleteCallsTask extends AsyncTask<String, Integer, Boolean> {

        private Activity activity;
        private Context context;
        private ProgressDialog progressDialog;
        private List<String> numbers;

        public DeleteCallsTask(Activity activity, List<String> selectedNumbers) {

            this.numbers = new ArrayList<>();

            this.activity = activity;
            this.context = this.activity;
            this.numbers.addAll(selectedNumbers);
            this.progressDialog = new ProgressDialog(this.context);
            // The back key is consumed while loadState shows a load or deletion in progress; once
            // idle, back is left to the dialog's default handling.
            this.progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog,
                                     int keyCode, KeyEvent event) {
                    if ((keyCode == KeyEvent.KEYCODE_BACK) && loadState != 500) {
                        return true;
                    }
                    return false;
                }
            });


        }

        @Override
        protected void onPreExecute() {

            this.progressDialog.setTitle("Deleting... 0%");
            this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            this.progressDialog.show();

            // Without an applied theme the dialog background is tinted: LightingColorFilter
            // multiplies each color channel by 0 from the black multiplier and adds the card
            // background color, so the background takes that color.
            if (!ThemeManager.isThemeApplied()) {

                this.progressDialog.getWindow().getDecorView().getBackground()
                        .setColorFilter(new LightingColorFilter(0xff000000,
                                context.getResources().getColor(ThemeManager.cardBackgroundColor)));
            }
        }

        @Override
        protected void onPostExecute(Boolean status) {

            onDeleteFinished(status);
        }

        @Override
        protected Boolean doInBackground(String... params) {


            return deleteCallLogs(params);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

            onDeleteProgress(values);
        }

        /**
         * Reloads with the current filter whatever status says. On success the selection state is
         * reset; the reload builds new Contacts, so no row stays ticked.
         */
        protected void onDeleteFinished(Boolean status) {

            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            queryCallLogs(null, sortMode).addOnCompleteListener(getActivity(), new com.google.android.gms.tasks.OnCompleteListener<Void>() {
                @Override
                public void onComplete(com.google.android.gms.tasks.Task<Void> task) {

                    loadState = 500;
                    if (task.isSuccessful()) {

                        selectedCount = 0;
                        searchActive = false;
                        selectionMode = false;
                        selectionBar.setVisibility(View.GONE);


                        if (appBar != null) {
                            appBar.showToolbar();
                        }

                        callLogAdapter.setCallLogsWithAd(callLogs, nativeAd);

                        if (callLogs.size() > 0) {


                            emptyLayout.setVisibility(View.GONE);
                            callLogAdapter.exitSelectionMode();

                        } else {
                            emptyLayout.setVisibility(View.VISIBLE);
                        }
                    }

                }

            });

        }

        /**
         * Deletes each number from the chosen stores. perCalculate starts at 100 divided by
         * deleteCount and is divided by deleteCount again for every number; each stage reports 100
         * minus perCalculate times the stages left. Example: deleteCount 3 with all stages gives
         * 33 before the loop, 11 for the first number reporting 67, 78 and 89, then 3 reporting
         * 91, 94 and 97.
         */
        protected Boolean deleteCallLogs(String... params) {

            loadState = 600;
            int perCalculate = deleteCount != 0 ? 100 / deleteCount : 100;
            int currentCalculate;

            CallDatabase callDatabase = new CallDatabase(getActivity());


            if (callDatabase != null && !callDatabase.isOpen()) {


                callDatabase.open();

            }

            String strippdNumber;

            for (String number : numbers) {

                currentCalculate = deleteCount;
                if (deleteCount != 0) {
                    perCalculate /= deleteCount;
                }

                // System call log: a "+" number is removed by suffix or exact match, a "0" number
                // by exact match, and then any number by a LIKE on its full text or an exact
                // match. A SecurityException only skips this stage for that number.
                if (deleteAllLogs || deletePhoneLogs) {

                    publishProgress(1, 100 - (perCalculate * currentCalculate));
                    currentCalculate--;

                    try {
                        if (number != null) {
                            if (number.startsWith("+")) {
                                strippdNumber = number.substring(3);

                                if (strippdNumber != null) {

                                    activity.getContentResolver().delete(CallLog.Calls.CONTENT_URI, " NUMBER LIKE ? OR NUMBER = ?",
                                            new String[]{"%" + strippdNumber, number});
                                } else {
                                    activity.getContentResolver().delete(CallLog.Calls.CONTENT_URI, "NUMBER = ?",
                                            new String[]{number});
                                }
                            }
                        }

                        if (number != null && number.startsWith("0")) {
                            strippdNumber = number.substring(1);

                            if (strippdNumber != null) {

                                activity.getContentResolver().delete(CallLog.Calls.CONTENT_URI, "NUMBER = ?",
                                        new String[]{number});
                            } else {
                                activity.getContentResolver().delete(CallLog.Calls.CONTENT_URI, " NUMBER LIKE ? OR NUMBER = ?",
                                        new String[]{"%" + strippdNumber, number});
                            }
                        }

                        if (number != null) {

                            activity.getContentResolver().delete(CallLog.Calls.CONTENT_URI, " NUMBER LIKE ? OR NUMBER = ?",
                                    new String[]{"%" + number, number});
                        } else {
                            activity.getContentResolver().delete(CallLog.Calls.CONTENT_URI, "NUMBER = ?",
                                    new String[]{String.valueOf(number)});
                        }
                    } catch (SecurityException e) {
                        // A SecurityException from the system log, where WRITE_CALL_LOG is
                        // denied, is printed only in debug builds.
                        if (AppConstants.DEBUG) {
                            e.printStackTrace();
                        }
                    }
                }

                try {

                    // callinfotable rows are matched by the normalized suffix or the exact number.
                    // Example: "01234567890" removes rows ending in "1234567890".
                    if (deleteAppLogs || deleteAllLogs) {
                        publishProgress(2, 100 - (perCalculate * currentCalculate));
                        currentCalculate--;

                        if (number != null && number.startsWith("+")) {
                            strippdNumber = number.substring(3);
                        } else if (number != null && number.startsWith("0")) {
                            strippdNumber = number.substring(1);
                        } else {
                            strippdNumber = number;
                        }

                        if (strippdNumber != null) {

                            callDatabase.delete("callinfotable", "NUMBER LIKE ? OR NUMBER = ?",
                                    new String[]{"%" + strippdNumber, number});
                        } else {

                            callDatabase.delete("callinfotable", "NUMBER = ?", new String[]{number});

                        }

                    }


                    // Without history chosen, the next number starts; calldetail is cleared only
                    // when history or all is ticked.
                    if (!deleteHistory && !deleteAllLogs) {
                        continue;
                    }

                    publishProgress(3, 100 - (currentCalculate * perCalculate));

                    if (number != null && number.startsWith("+")) {
                        strippdNumber = number.substring(3);
                    } else if (number != null && number.startsWith("0")) {
                        strippdNumber = number.substring(1);
                    } else {
                        strippdNumber = number;
                    }

                    if (strippdNumber != null) {

                        callDatabase.delete("calldetail", "NUMBER LIKE ? OR NUMBER = ?",
                                new String[]{"%" + strippdNumber, number});
                    } else {

                        callDatabase.delete("calldetail", "NUMBER = ?", new String[]{number});

                    }


                } catch (Exception e) {
                    // Any other exception stops the remaining numbers and reports false;
                    // onDeleteFinished still reloads the list.
                    if (AppConstants.DEBUG) {
                        e.printStackTrace();
                    }

                    loadState = 500;
                    return false;
                }

            }

            if (callDatabase != null && callDatabase.isOpen()) {


                callDatabase.close();

            }


            deleteCount = 0;

            loadState = 500;

            return true;
        }

        /**
         * Stage codes are 1 system call log, 2 app log and 3 history; the second value is the
         * percentage shown in the title.
         */
        protected void onDeleteProgress(Integer... values) {

            super.onProgressUpdate(values);

            if (values[0] == 1) {

                progressDialog.setMessage(getResources().
                        getString(R.string.delete_phonelogs_txt));
                progressDialog.setTitle("Deleting ... " + values[1] + "%");

            }

            if (values[0] == 2) {

                progressDialog.setMessage(getResources().
                        getString(R.string.delete_applogs_txt));
                progressDialog.setTitle("Deleting ... " + values[1] + "%");

            }

            if (values[0] == 3) {

                progressDialog.setMessage(getResources().
                        getString(R.string.delete_history_txt));
                progressDialog.setTitle("Deleting ... " + values[1] + "%");

            }

        }
    }

    /**
     * Copies the row's number, name, photo, operator and location into fields, then shows a popup
     * sized from AppConstants with six actions. Each action dismisses the popup and passes a code
     * to performOperation: 0 call, 1 message, 2 contact, 7 statistics, 3 map, 4 block.
     */
    protected void showOperationsPopup(int position) {

        if (searchMode && searchResults.size() > 0) {

            phoneNumber = searchResults.get(position).getNumber();
            displayName = searchResults.get(position).getName();
            photoUrl = searchResults.get(position).getPhoto();
            operatorLogo = searchResults.get(position).getOperator();
            stateName = searchResults.get(position).getLocation();

        } else {

            phoneNumber = callLogs.get(position).getNumber();
            displayName = callLogs.get(position).getName();
            photoUrl = callLogs.get(position).getPhoto();
            operatorLogo = callLogs.get(position).getOperator();
            stateName = callLogs.get(position).getLocation();
        }

        AppConstants.initScreenSize(getContext());

        final Dialog operationsDialog = new Dialog(getActivity());
        operationsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        operationsDialog.setContentView(R.layout.operations_popup);

        final WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
        wmlp.width = AppConstants.popupWidth;
        wmlp.height = AppConstants.popupHeight;

        try {
            operationsDialog.getWindow().setAttributes(wmlp);
        } catch (Exception exception) {
            if (AppConstants.DEBUG) {
                exception.printStackTrace();
            }

        }

        RelativeLayout oper_lay = (RelativeLayout) operationsDialog.
                findViewById(R.id.oper_lay);

        oper_lay.setBackgroundColor(ColorUtils.lighten
                (ThemeManager.primaryColor, 0.23F));

        final ImageView imageDummy = (ImageView)
                operationsDialog.findViewById(R.id.image_dummy);

        final RelativeLayout imageLayout = (RelativeLayout) operationsDialog.
                findViewById(R.id.image_layout);

        TextView op_name_display = (TextView)
                operationsDialog.findViewById(R.id.op_name_display);

        TextView op_number_display = (TextView)
                operationsDialog.findViewById(R.id.op_number_display);

        ImageView imgCall = (ImageView)
                operationsDialog.findViewById(R.id.call_number);

        ImageView imgMessage = (ImageView)
                operationsDialog.findViewById(R.id.sms_number);

        ImageView imgAddContact = (ImageView)
                operationsDialog.findViewById(R.id.save_number_ops);

        ImageView stats = (ImageView)
                operationsDialog.findViewById(R.id.number_statistics);

        ImageView map = (ImageView)
                operationsDialog.findViewById(R.id.google_maps);

        ImageView blocknum = (ImageView)
                operationsDialog.findViewById(R.id.block_num);

        operationsDialog.show();


        imgCall.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                operationsDialog.dismiss();

                performOperation(0);

            }
        });

        imgMessage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                operationsDialog.dismiss();

                performOperation(1);

            }
        });

        imgAddContact.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                operationsDialog.dismiss();

                performOperation(2);

            }
        });

        stats.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                operationsDialog.dismiss();

                performOperation(7);

            }
        });

        map.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                operationsDialog.dismiss();

                performOperation(3);

            }
        });

        blocknum.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                operationsDialog.dismiss();

                performOperation(4);

            }
        });

        // A known name goes on top with the number beneath; otherwise the number takes the name
        // line and the second line is hidden.
        if (displayName != null) {

            op_number_display.setText(phoneNumber);

            op_name_display.setText(displayName);
        } else {

            op_name_display.setText(phoneNumber);
            op_number_display.setVisibility(View.GONE);
        }

        if (photoUrl != null) {

            // Glide loads the photo as a center-cropped bitmap and sets it as the image area's
            // background, hiding the placeholder; setBackgroundDrawable is used below API 16,
            // where setBackground does not exist.
            Glide.with(getActivity()).load(photoUrl).
                    asBitmap().centerCrop().into(
                    new com.bumptech.glide.request.target.BitmapImageViewTarget(imageDummy) {
                        @Override
                        protected void setResource(Bitmap bm) {

                            try {
                                BitmapDrawable bitmapDrawable = new BitmapDrawable(CallLogFragment.this.getActivity().getResources(), bm);
                                if (AppConstants.sdkVersion >= 16) {
                                    imageLayout.setBackground(bitmapDrawable);
                                } else {
                                    imageLayout.setBackgroundDrawable(bitmapDrawable);
                                }
                                imageDummy.setVisibility(View.GONE);
                            } catch (Exception e) {
                                if (AppConstants.DEBUG) {
                                    e.printStackTrace();
                                }
                            }


                        }
                    }
            );
        } else {

            imageDummy.setVisibility(View.VISIBLE);

        }

    }

    /**
     * Runs the action chosen in the operations popup, using the fields that showOperationsPopup
     * filled.
     */
    protected void performOperation(int id) {

        switch (id) {

            case 0:

                // Calls directly with no permission check; a SecurityException ends the action
                // before the analytics event is logged.
                try {

                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                    callIntent.setData(Uri.parse("tel:" + phoneNumber));
                    startActivity(callIntent);
                    AnalyticsLogger.logSelectContent(getActivity(), "Call", "Call", "OutGoing", "CallLog");
                } catch (SecurityException e) {
                    // permission missing: nothing is done
                }
                AppConstants.onUserAction();
                break;

            case 1:

                AppConstants.onUserAction();

                // Tries the generic messaging view first; if that throws, falls back to an smsto:
                // SENDTO intent, bound to the default messaging app from API 23 when one is set.
                try {
                    final Intent messageIntent = new Intent(Intent.ACTION_VIEW);
                    messageIntent.putExtra("address", phoneNumber);
                    messageIntent.setType("vnd.android-dir/mms-sms");
                    startActivity(messageIntent);
                } catch (Exception e) {

                    final String defaultSmsPackage = Telephony.Sms.getDefaultSmsPackage(getActivity());
                    Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + Uri.encode(phoneNumber)));

                    if (defaultSmsPackage != null && Build.VERSION.SDK_INT >= 23) {
                        sendIntent.setPackage(defaultSmsPackage);
                    }

                    startActivity(sendIntent);

                }

                break;

            case 2:

                AppConstants.onUserAction();

                // A number without a name opens the contact editor prefilled with it; a named
                // number opens the existing contact, whose id comes from
                // AppConstants.getContactId.
                if (displayName == null) {

                    Intent addContact = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
                    addContact.putExtra(ContactsContract.Intents.Insert.PHONE, phoneNumber);
                    startActivity(addContact);

                } else {

                    long contactId = AppConstants.getContactId(getActivity(), phoneNumber);

                    Intent openIntent = new Intent(Intent.ACTION_VIEW);

                    Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI,
                            String.valueOf(contactId));

                    openIntent.setData(uri);

                    startActivity(openIntent);

                }

                break;

            case 3:

                AppConstants.onUserAction();
                showOperatorMap();

                break;

            case 4:

                // Adds the number and name to the blocked table through insertBlocked, confirms
                // with a toast and closes the database.
                CallDatabase callDatabase = new CallDatabase(getActivity());
                AppConstants.onUserAction();
                if (callDatabase != null && !callDatabase.isOpen()) {

                    callDatabase.open();
                }

                ContentValues blocked_contact = new ContentValues();

                blocked_contact.put("BNUMBER", phoneNumber);
                blocked_contact.put("BNAME", displayName);

                callDatabase.insertBlocked(blocked_contact);

                Toast.makeText(getActivity(), getString(R.string.contact_block), Toast.LENGTH_LONG).show();

                if (callDatabase != null && callDatabase.isOpen()) {

                    callDatabase.close();


                }

                break;

            // Opens the statistics screen with the number in a bundle under statusnumber, wrapped
            // in the nextdata extra.
            case 7:

                AppConstants.onUserAction();

                Intent statsIntent = new Intent(getActivity(), CallLogStaticsCall.class);
                Bundle numberBundle = new Bundle();
                numberBundle.putString("statusnumber", phoneNumber);
                statsIntent.putExtra("nextdata", numberBundle);
                startActivity(statsIntent);


                break;

        }

    }

    /**
     * Shows the number's location on the map screen, or an information dialog when the stored
     * location is Unknown.
     */
    private void showOperatorMap() {

        // stateName must be non-null here, because equals is called on it. "Unknown" shows an info
        // dialog instead of the map.
        if (stateName.equals("Unknown")) {

            android.support.v7.app.AlertDialog alertDialog = new android.support.v7.app.AlertDialog.Builder(getActivity()).create();
            alertDialog.setTitle(phoneNumber);
            alertDialog.setMessage("Unidentified Caller");
            alertDialog.setIcon(android.R.drawable.ic_dialog_info);
            alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "Ok",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.cancel();
                        }
                    }
            );

            alertDialog.show();

        } else {

            Intent mapIntent = new Intent(getActivity(), CallLogMapActivity.class);
            // The mNumber extra carries the number; operatorLogo is sent both as the logo and as the
            // operator name.
            mapIntent.putExtra("mNumber", phoneNumber);
            mapIntent.putExtra("mMapOperatorLogoData", operatorLogo);
            mapIntent.putExtra("mMapStateNameData", stateName);
            mapIntent.putExtra("mMapCityNameData", "");
            mapIntent.putExtra("mMapOperatorNameData", operatorLogo);
            startActivity(mapIntent);
            // The slide-left animation replaces the default transition when the map screen opens.
            getActivity().overridePendingTransition(R.anim.slide_left, R.anim.hold);

        }

    }
}
