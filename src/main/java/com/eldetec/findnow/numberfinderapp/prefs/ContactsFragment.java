/*
 * Shows the contacts stored in CallDatabase's contactTable as one sectioned list, grouped by the
 * first character of the name, by operator or by location, with a search box and menu items to
 * add, sync and re-sort contacts. Each load runs in a ContactsLoadTask: loadContacts queries the
 * table on a worker thread and builds a flat list in which each HeaderEntry is followed by its
 * SimpleContact or Listing rows. onLoadFinished then posts that list to the handler as message
 * 2001, which copies it into contactItems and hands it to ContactListAdapter. The sort mode, the
 * search query and the static busyState flag are shared between the fragment and its tasks, and
 * busyState makes a load that starts while another runs return false at once. A sync from the menu
 * ends with message 2111, which starts a new full load.
 */
package com.eldetec.findnow.numberfinderapp.prefs;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eldetec.findnow.numberfinderapp.GllobalItem;
import com.eldetec.findnow.numberfinderapp.R;
import com.eldetec.findnow.numberfinderapp.adapters.ContactListAdapter;
import com.eldetec.findnow.numberfinderapp.customview.SearchView;
import com.eldetec.findnow.numberfinderapp.history.CallDatabase;
import com.eldetec.findnow.numberfinderapp.listener.InputListener;
import com.eldetec.findnow.numberfinderapp.listener.MenuListener;
import com.eldetec.findnow.numberfinderapp.listener.PositionListener;
import com.eldetec.findnow.numberfinderapp.model.HeaderEntry;
import com.eldetec.findnow.numberfinderapp.model.Listing;
import com.eldetec.findnow.numberfinderapp.model.SimpleContact;
import com.eldetec.findnow.numberfinderapp.tasks.SyncContactsTask;
import com.eldetec.findnow.numberfinderapp.utils.AppConstants;
import com.eldetec.findnow.numberfinderapp.utils.CarrierLogoResolver;
import com.eldetec.findnow.numberfinderapp.utils.ThemeManager;
import com.eldetec.findnow.numberfinderapp.views.CallerContactViewActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment registers itself as ContactListAdapter's contact listener in onCreateView, and as
 * the SearchView's listener each time search opens.
 */
public class ContactsFragment extends Fragment implements InputListener,PositionListener
{
    private SearchView searchView;
    private ContactListAdapter contactAdapter;
    private View rootView;
    /**
     * Application context taken in onCreateView; loadContacts builds each new CallDatabase with
     * it.
     */
    public Context appContext;
    /**
     * Receives load results. Message 2001 carries a successful ContactsLoadTask's rows; 2111
     * starts a fresh full load on the thread pool.
     */
    private Handler handler=new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case 2001:
                    // on Load Contacts finish: the task's rows replace the list here, on the UI
                    // thread, just before the adapter gets it
                    contactItems.clear();
                    // The cast is unchecked; in this code only onLoadFinished sends 2001, and it
                    // sends the task's loadedItems list.
                    contactItems.addAll((List<Object>)msg.obj);
                    refreshContactList();
                    if(getActivity()!=null)
                    {
                        // Rebuilding the options menu reruns onCreateOptionsMenu, which shows the
                        // search item only when contactItems has rows and re-checks the current
                        // sort item.
                        getActivity().supportInvalidateOptionsMenu();
                    }
                    // The flag is cleared and AppConstants.contactsUpdated raised only while the
                    // host listener is attached; with no listener, pendingRefresh stays set for a
                    // later load.
                    if(pendingRefresh)
                    {
                        if(appBarListener!=null) {
                            pendingRefresh=false;
                            AppConstants.contactsUpdated = true;
                        }
                    }
                    break;

                case 2111:
                    // The reload passes a null query, so it lists every contact and shows the
                    // progress dialog, and its constructor resets searchQuery to null.
                    new ContactsLoadTask(hostActivity,null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    break;
                default:
                    break;
            }
        }
    };
    private RecyclerView recyclerView;
    /**
     * True from opening search in the menu until onSearchCleared; isSearching reports it, and the
     * fling listener ignores flings while it is set.
     */
    private boolean searchOpened=false;
    /**
     * Rows the adapter shows and onAdd indexes: HeaderEntry rows mixed with SimpleContact rows
     * (alphabetic) or Listing rows (operator, location). Each onCreateView makes a new empty list,
     * and message 2001 refills it on the UI thread.
     */
    private List<Object> contactItems;
    private LinearLayout emptyLayout;
    private TextView emptyText;
    private boolean pendingRefresh=false;
    /**
     * Set together with searchOpened; handleBackPressed reads it to decide whether a back press
     * should close the search.
     */
    private boolean searchMode;
    /**
     * Activity captured in onCreateView, used for the loads started by onQueryChanged and by
     * message 2111.
     */
    private FragmentActivity hostActivity;
    /**
     * Replaced by a fresh CallDatabase at the start of every loadContacts call.
     */
    private CallDatabase database;
    /**
     * Host activity, set in onAttach and cleared in onDetach, so each use checks it for null.
     */
    private MenuListener appBarListener;
    /**
     * Query of the most recently constructed ContactsLoadTask, where null means a full load.
     * onPreExecute, onProgressUpdate, loadContacts and refreshContactList all read this one field.
     */
    private String searchQuery;


    @Override
    public void onQueryChanged(String query)
    {
        // A null query, or one that AppConstants.filterQuery turns into null, starts no load and
        // leaves the current list on screen.
        if(query!=null && AppConstants.filterQuery(query)!=null)
        {
            // Tasks started with execute() run one at a time on the serial executor. Each reads
            // searchQuery when it runs, so tasks queued for earlier keystrokes query with the
            // latest text.
            new ContactsLoadTask(hostActivity,query).execute();
        }
    }


    @Override
    public void onSearchCleared()
    {
        // Leaves search without reloading: whether the list or the empty view shows depends on the
        // rows contactItems holds from the last load, and the empty text set here is always the
        // no-saved-contacts message.
        searchMode=false;
        if(appBarListener!=null)
        {
            appBarListener.showToolbar();
        }
        searchOpened=false;
        if(contactItems==null || contactItems.size()==0)
        {
            recyclerView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            emptyText.setText(R.string.no_contact_saved);
        }
        else
        {
            recyclerView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }
    }


    public boolean isSearching()
    {
        return searchOpened;
    }



    /**
     * ALPHABET heads sections with the first character of the name, OPERATOR with the trimmed
     * operator and LOCATION with the trimmed location; applySortMode maps 0, 1 and 2 to them in
     * that order.
     */
    public enum SortMode
    {ALPHABET,OPERATOR,LOCATION}

    /**
     * loadContacts reads this on the worker thread to choose both the query and the row type.
     */
    public SortMode sortMode=SortMode.ALPHABET;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        GllobalItem.admobInterstitialAds(getActivity());

        setHasOptionsMenu(true);
        // setRetainInstance keeps this instance across configuration changes. onCreateView still
        // replaces contactItems with an empty list, and applySortMode(0) below starts a new
        // alphabetical load, each time the view is built.
        setRetainInstance(true);
        rootView=inflater.inflate(R.layout.contacts_frag_layout,container,false);
        rootView.findViewById(R.id.contacts_top_layout).setBackgroundResource(ThemeManager.defaultCircleColor);
        searchView=(SearchView)rootView.findViewById(R.id.custom_contact_search);
        searchView.setHintText(getActivity().getString(R.string.search_contacts));
        appContext=getActivity().getApplicationContext();
        hostActivity=getActivity();
        contactItems=new ArrayList<>();
        adLayout=(RelativeLayout) rootView.findViewById(R.id.adlayout);

        CarrierLogoResolver.getInstance();
        recyclerView=(RecyclerView)rootView.findViewById(R.id.contact_recyclerview);
        emptyText=(TextView)rootView.findViewById(R.id.emptytext);
        LinearLayoutManager manager=new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL,false);
        manager.setSmoothScrollbarEnabled(true);
        recyclerView.setLayoutManager(manager);
        recyclerView.setHasFixedSize(true);
        contactAdapter=new ContactListAdapter();
        recyclerView.setAdapter(contactAdapter);
        contactAdapter.setContactListener(this);

        recyclerView.setOnFlingListener(new RecyclerView.OnFlingListener() {
            boolean flinging=false;
            @Override
            public boolean onFling(int velocityX, int velocityY) {
                if(AppConstants.DEBUG)
                {Log.e("IndianCallerInfo","Velocity = "+velocityY);}
                if(!searchOpened)

                {
                    if(velocityY>1500) {
                        flinging=true;
                    }
                    else if(velocityY<-1500 && flinging)
                    {
                        flinging=false;
                    }
                }

                // Returning false leaves the fling to the RecyclerView's own handling; the
                // listener only records the flinging state and logs the velocity in debug builds.
                return false;
            }
        });

        emptyLayout=(LinearLayout)rootView.findViewById(R.id.empty_lay);
        // Resets the sort to alphabetical and starts the first full load, which also sets the
        // subtitle.
        applySortMode(0);
        // getSupportActionBar can return null and the activity may not be an AppCompatActivity;
        // either exception is ignored so view creation goes on.
        try
        {
            ((AppCompatActivity)getActivity()).getSupportActionBar().setSubtitle(R.string.tab_norma);
        }
        catch (Exception ex){}
        return rootView;
    }


    /**
     * Sets sortMode and the subtitle resource for mode 0, 1 or 2, then starts a full load through
     * the serial executor. Any other mode keeps the current sort and subtitle but still reloads.
     */
    void applySortMode(int mode)
    {
        switch (mode)
        {
            case 0:
                sortMode=SortMode.ALPHABET;
                actionBarTitleRes=R.string.tab_norma;
                break;

            case 1:
                actionBarTitleRes=R.string.tab_opra;
                sortMode=SortMode.OPERATOR;
                break;

            case 2:
                actionBarTitleRes=R.string.tab_loca;
                sortMode=SortMode.LOCATION;
                break;

            default:
                break;

        }
       if(getActivity()!=null && actionBarTitleRes!=0) {
           try
           {
               ((AppCompatActivity)getActivity()).getSupportActionBar().setSubtitle(actionBarTitleRes);
           }
           catch (Exception ex){}
       }
       // The null query makes the task reset searchQuery, so the sorted reload lists every contact
       // even if search results were on screen.
       new ContactsLoadTask(getActivity(),null).execute();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement MenuListener; any other context makes attaching throw, so
        // appBarListener is either the host or null.
        if (context instanceof MenuListener)
        {
            appBarListener = (MenuListener) context;
        }
        else
        {
            throw new RuntimeException(context.toString()
                    + " must implement AppBarInterface");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        appBarListener=null;
    }

    private static boolean hiddenFlag =false;

    @Override
    public void onHiddenChanged(boolean hidden)
    {
        super.onHiddenChanged(hidden);
        // hiddenFlag is static, so its last value is shared by every instance of this fragment.
        // onResume reads it to skip resuming the search while the fragment is hidden.
        hiddenFlag =hidden;
        // On becoming visible again, the subtitle for the current sort is restored.
        if(!hidden && getActivity()!=null && actionBarTitleRes!=0)
        {
            try
            {
                ((AppCompatActivity)getActivity()).getSupportActionBar().setSubtitle(actionBarTitleRes);
            }
            catch (Exception ex){}
        }
    }

    /**
     * Which sort item onCreateOptionsMenu checks: 0 by name, 1 by operator, 2 by location, the
     * same numbers applySortMode takes.
     */
    private int sortOption=0;
    /**
     * Subtitle string for the current sort; applySortMode and onHiddenChanged apply it.
     */
    private int actionBarTitleRes=R.string.tab_norma;
    private RelativeLayout adLayout;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {

            case R.id.add_contacts:
                try
                {
                    // ACTION_INSERT with the contacts content type opens the system contact
                    // editor, and the finishActivityOnSaveCompleted extra asks it to return here
                    // once saved. A device with no matching editor throws
                    // ActivityNotFoundException, which is shown as a toast.
                    Intent addContactIntent = new Intent(Intent.ACTION_INSERT);
                    addContactIntent.setType(ContactsContract.Contacts.CONTENT_TYPE);
                    addContactIntent.putExtra("finishActivityOnSaveCompleted", true);
                    startActivityForResult(addContactIntent, 20002);
                }
                catch (ActivityNotFoundException ex)
                {
                    Toast.makeText(getActivity(),R.string.contact_app_notfound,Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.seacrh_contacts:
                // The listener is set before showSearch each time search opens, so query and clear
                // events reach this fragment.
                searchView.setListner(this);
                if(appBarListener!=null)
                {
                    appBarListener.hideToolbar();
                }
                // searchOpened and searchMode both become true here; onSearchCleared resets both.
                searchOpened=true;
                searchView.showSearch();
                searchMode=true;
                break;

            case R.id.operatorwise:
                {
                    sortOption=1;

                    // The item's check state is toggled before the reload. After the load, message
                    // 2001 rebuilds the menu, and onCreateOptionsMenu checks the item that matches
                    // sortOption.
                    if(item.isChecked()) item.setChecked(false);
                    else
                    {
                        item.setChecked(true);
                    }
                    applySortMode(1);
            }
            break;

            case R.id.refresh_contacts:
                // The sync starts only after the user confirms it in this dialog.
                AlertDialog.Builder alertDialogBuilder=new AlertDialog.Builder(getActivity());
                alertDialogBuilder.setTitle(R.string.update);
                alertDialogBuilder.setMessage(R.string.sync_contacts)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Runs on the thread pool, so it does not wait behind a
                                // ContactsLoadTask started with execute(), which uses the serial
                                // executor. When it has copied the contacts, 2111 reloads the list.
                                new SyncContactsTask(getActivity(),handler.obtainMessage(2111)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                // The ad shows only when GllobalItem reports it loaded, right
                                // after the sync has started.
                                if(GllobalItem.mInterstitialAd.isLoaded()){
                                    GllobalItem.mInterstitialAd.show();

                                }
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            // Cancel only dismisses the dialog.
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).create().show();
                break;

            case R.id.namewise:
                sortOption=0;
                if(item.isChecked()) item.setChecked(false);
                else
                {
                    item.setChecked(true);
                }
                applySortMode(0);
                break;


            case R.id.locawise:
                {
                    sortOption=2;
                    if(item.isChecked()) item.setChecked(false);
                    else
                    {
                        item.setChecked(true);
                    }
                    applySortMode(2);
                }
                break;
        }
        // Every item falls through to the superclass result, which for a Fragment is false by
        // default.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.contacts_menu,menu);
        // Search is offered only when the last load produced rows.
        if(contactItems!=null && contactItems.size()>0)
        {
            menu.findItem(R.id.seacrh_contacts).setVisible(true);
        }
        else
        {
            menu.findItem(R.id.seacrh_contacts).setVisible(false);
        }
        // The item for sortOption is checked only if the menu defines it as checkable.
        if (sortOption == 0)
        {
            if (menu.findItem(R.id.namewise).isCheckable()) menu.findItem(R.id.namewise).setChecked(true);
        }
        else if (sortOption == 1)
        {
            if (menu.findItem(R.id.operatorwise).isCheckable())
                menu.findItem(R.id.operatorwise).setChecked(true);
        }
        else if (sortOption == 2)
        {
            if (menu.findItem(R.id.locawise).isCheckable()) menu.findItem(R.id.locawise).setChecked(true);
        }

        super.onCreateOptionsMenu(menu,inflater);
    }


    public boolean handleBackPressed()
    {
        // Returns true when no search is open, leaving the back press to the caller. Otherwise it
        // hides the search view and returns false. searchMode itself is cleared only by
        // onSearchCleared.
        if(!searchMode)
        {
            return true;
        }
        searchView.hideSearch();
        return false;
    }
    @Override
    public void onPause()
    {
        // The search view's pause and resume hooks run only while it is visible.
        if(searchView.getVisibility()==View.VISIBLE)
        {
            searchView.onPauseSearch();
        }
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Returns early while the static hiddenFlag says the fragment is hidden, so a hidden
        // search view is not resumed.
        if(hiddenFlag)
        {
            return;
        }
        if(searchView.getVisibility()==View.VISIBLE)
        {
            searchView.onResumeSearch();
        }
        if(AppConstants.DEBUG)
        {
            Log.e(AppConstants.LOG_TAG,"Showing Fragment:: ShowContacts : On Resume is Called");
        }
    }

    /**
     * Loads contact rows off the UI thread. As a non-static inner class it reads and writes the
     * fragment's searchQuery, sortMode and database, and the static busyState. The constructor
     * creates a ProgressDialog from the activity, so the task is built while that activity is
     * alive.
     */
    public class ContactsLoadTask extends AsyncTask<String,Integer,Boolean>
    {
        private ProgressDialog progressDialog;
        /**
         * Shadows the fragment's field of the same name; onLoadFinished checks this one with
         * isFinishing.
         */
        private Activity hostActivity;
        // Filled on the worker thread; contactItems, which the list's taps read, takes its rows
        // on the UI thread (message 2001) once the load has succeeded.
        private List<Object> loadedItems=new ArrayList<>();

        public ContactsLoadTask(Activity activity,String query)
        {
            // Overwrites the fragment's searchQuery, so constructing a task changes the query that
            // any task still running reads, and the empty text that refreshContactList picks.
            searchQuery=query;
            hostActivity=activity;
            progressDialog=new ProgressDialog(hostActivity);
            progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(final DialogInterface dialog, final int keyCode,
                                     final KeyEvent event) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                        {
                            // A back press is consumed while busyState is not 500, that is, while
                            // a load runs. Other keys, and back once idle, return false.
                            if(busyState!=500)
                            {
                                return true;
                            }
                        }
                    }
                    return false;
                }

            });
        }

        @Override
        protected Boolean doInBackground(String... args)
        {
            // Runs on a worker thread; onLoadFinished uses the result to decide whether rows are
            // posted.
            return loadContacts(args);
        }

        @Override
        protected void onPreExecute()
        {
            try
            {
                progressDialog
                        .setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                    }
                });
                // Only full loads (null query) show the dialog, so typing a search does not bring
                // up the progress bar.
                if(searchQuery==null)
                {
                    progressDialog.show();
                }
            }
            catch (WindowManager.BadTokenException e)
            {
                // BadTokenException comes when the activity's window is gone; the load still runs
                // without the dialog.
                if(AppConstants.DEBUG)e.printStackTrace();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values)
        {
                try
                {
                    super.onProgressUpdate(values);
                    // values[0] is the number of rows processed so far, against the maximum that
                    // loadContacts set to the cursor count.
                    if (searchQuery == null)
                    {
                        progressDialog.setTitle(R.string.analyze);
                        progressDialog.setProgress(values[0]);
                    }
                }catch(Exception ex){}

        }

        @Override
        protected void onPostExecute(Boolean loadSucess)
        {
            onLoadFinished(loadSucess);
        }

        protected void onLoadFinished(Boolean loadSucess)
        {
            try{
                // The dialog is dismissed unless the activity is finishing, and any failure while
                // dismissing is ignored.
                if(!hostActivity.isFinishing())
                {
                    if(progressDialog.isShowing())
                    {
                        progressDialog.dismiss();
                    }
                }
            }catch (Exception ex){}
            // A failed or refused load posts nothing, so contactItems and the screen keep their
            // previous rows.
            if(loadSucess)
            {
                handler.obtainMessage(2001,loadedItems).sendToTarget();
            }
        }

        protected Boolean loadContacts(String... args)
        {
            // A load started while another holds busyState at 600 returns false without touching
            // the database, so only the running load posts its rows.
            if(busyState==600)
            {
                return false;
            }
            busyState=600;
            try
            {
                // The list is rebuilt from scratch; loadedItems.size() equals itemCount
                // throughout the loop below.
                loadedItems.clear();
                // A fresh CallDatabase is built on every call, stored in the shared field and
                // opened if needed.
                database=new CallDatabase(appContext);
                if(database!=null && !database.isOpen())
                {
                    database.open();
                }
                Cursor cursor=null;
                // A query of at least one character matches the name anywhere with LIKE '%query%';
                // a null or empty query lists every row. sqlEscapeString wraps the pattern in
                // single quotes and doubles any quote inside it.
                if(searchQuery!=null && searchQuery.length()>=1)
                {
                     // Alphabetic mode selects only the three columns it uses, with DISTINCT so
                     // identical rows collapse. The operator and location queries must also return
                     // the email, number, type, operator and location columns read below.
                     if(sortMode==SortMode.ALPHABET)
                    cursor=database.rawQuery("SELECT DISTINCT contact_association,contact_name,contact_photo FROM contactTable WHERE contact_name LIKE " + DatabaseUtils.sqlEscapeString("%" + searchQuery + "%") + " " + " ORDER BY contact_name ASC");
                    else if(sortMode==SortMode.OPERATOR)
                    {
                        String selection=" contact_name LIKE "+DatabaseUtils.sqlEscapeString("%"+searchQuery+"%")+" ";
                        cursor=database.query("contactTable",selection,null,"contact_operator ASC");
                    }
                    else if(sortMode==SortMode.LOCATION)
                    {
                        String selection=" contact_name LIKE "+DatabaseUtils.sqlEscapeString("%"+searchQuery+"%")+" ";
                        cursor=database.query("contactTable",selection,null,"contact_loc ASC");
                    }
                }
                else
                {
                    if(sortMode==SortMode.ALPHABET)
                    {
                        cursor=database.rawQuery("SELECT DISTINCT contact_association,contact_name,contact_photo FROM contactTable ORDER BY contact_name ASC");
                    }
                    else if(sortMode==SortMode.OPERATOR)
                    {
                        cursor=database.query("contactTable",null,null,"contact_operator ASC");
                    }
                    else if(sortMode==SortMode.LOCATION)
                    {
                        cursor=database.query("contactTable",null,null,"contact_loc ASC");
                    }

                }

                // An empty or missing cursor still counts as success. loadedItems stays empty,
                // message 2001 clears the list, and refreshContactList shows the empty text.
                if(cursor!=null && cursor.getCount()!=0)
                {
                    int progressPart=cursor.getCount();
                    if(searchQuery==null)
                    {
                        // Progress is counted in rows, so the dialog's maximum is the cursor
                        // count; searches skip it because they show no dialog.
                        progressDialog.setMax(progressPart);
                    }
                    // Key of the section being filled. Because it starts empty, the first row
                    // opens a header unless its own key is empty.
                    String nextLetter="";
                    if (cursor.getCount() > 0 && cursor.moveToFirst())
                    {
                        // itemCount is the index the next entry takes in loadedItems, progress
                        // counts cursor rows only, and sectionFirstPosition is the index of the
                        // current section's header.
                        int itemCount = 0,progress=0,sectionFirstPosition=0;
                        do {
                                // Both objects are built for every row, but only the one matching
                                // sortMode is added.
                                Listing item = new Listing();
                                SimpleContact group = new SimpleContact();
                                String fieldName = "";
                                String itemPositionField = "";
                                String displayName = cursor.getString(cursor
                                        .getColumnIndex("contact_name"));
                                String association = cursor.getString(cursor
                                        .getColumnIndex("contact_association"));
                                String photoPath = cursor.getString(cursor
                                        .getColumnIndex("contact_photo"));
                                if (sortMode == SortMode.ALPHABET)
                                {
                                    group.setName(displayName);
                                    group.setAssociation(association);
                                    group.setPhoto(photoPath);
                                    // A null or empty name makes substring throw, and the catch at
                                    // the end then reports the whole load as failed.
                                    fieldName = displayName.substring(0, 1);
                                    group.setSection(fieldName);
                                }
                                else
                                {
                                    item.setEmail(cursor.getString(cursor
                                            .getColumnIndex("contact_email")));
                                    item.setNumber(cursor.getString(cursor
                                            .getColumnIndex("contact_number")));
                                    item.setType(cursor.getString(cursor
                                            .getColumnIndex("contact_type")));

                                    // Operator and location modes fill the Listing the same way
                                    // and differ only in the section key. A null operator or
                                    // location makes trim throw, ending the load as failed.
                                    if (sortMode == SortMode.OPERATOR)
                                    {
                                        fieldName = cursor.getString(cursor
                                                .getColumnIndex("contact_operator"));
                                        itemPositionField = cursor.getString(cursor
                                                .getColumnIndex("contact_loc"));
                                        item.setLocation(itemPositionField);
                                        item.setOperator(fieldName);
                                        item.setName(displayName);
                                        item.setAssociation(association);
                                        fieldName=fieldName.trim();
                                    }
                                    else  if (sortMode == SortMode.LOCATION)
                                    {
                                        fieldName = cursor.getString(cursor
                                                .getColumnIndex("contact_operator"));
                                        itemPositionField = cursor.getString(cursor
                                                .getColumnIndex("contact_loc"));
                                        item.setLocation(itemPositionField);
                                        item.setOperator(fieldName);
                                        item.setName(displayName);
                                        item.setAssociation(association);
                                        fieldName=itemPositionField.trim();
                                    }
                                }
                                // a new section starts: close the previous header and add a new one
                                if (!fieldName.equalsIgnoreCase(nextLetter))
                                {
                                    HeaderEntry letterEntry = new HeaderEntry();
                                    // A header's section size counts the rows after it. Example:
                                    // Anna, Ali, Bob put header A at 0 with rows at 1 and 2. When
                                    // Bob arrives, itemCount is 3, so A's size is (3 - 0) - 1 = 2,
                                    // and header B goes at index 3.
                                    if (itemCount == 0) {
                                        sectionFirstPosition = 0;
                                    } else {
                                        ((HeaderEntry) loadedItems.get(sectionFirstPosition)).setSectionSize(
                                                (itemCount - sectionFirstPosition)
                                                        - 1);
                                        sectionFirstPosition = itemCount;
                                    }
                                    // The key comparison above ignores case, so adjacent keys such
                                    // as "a" and "A" share one header, which is titled with the
                                    // first spelling met.
                                    letterEntry.setTitle(fieldName);
                                    letterEntry
                                            .setFirstPosition(itemCount);
                                    loadedItems
                                            .add(letterEntry);
                                    nextLetter = fieldName;
                                    itemCount++;
                                }
                                // Alphabetic mode adds SimpleContact rows and the other modes add
                                // Listing rows; onAdd handles both kinds.
                                if (sortMode != SortMode.ALPHABET)
                                    loadedItems.add(item);
                                else
                                    loadedItems.add(group);
                                progress++;
                            itemCount++;
                            if (searchQuery == null) {
                                // The expression equals progress; for example, row 5 of 20 gives 5
                                // / 20 * 20 = 5, which matches the dialog maximum of 20.
                                publishProgress((int) (((((float) progress) / ((float) progressPart)) * progressPart)));
                            }
                        } while (cursor.moveToNext());

                        // The last section is closed after the loop. With Bob as the only B row,
                        // itemCount ends at 5, so B's size is (5 - 3) - 1 = 1.
                        if(itemCount>0)
                        ((HeaderEntry) loadedItems
                                .get(sectionFirstPosition)).setSectionSize(
                                (itemCount - sectionFirstPosition) - 1);
                        cursor.close();
                    }
                    if(database!=null && database.isOpen())
                    {
                        database.close();
                    }
                    // busyState returns to 500 before the result, so the next load is not refused.
                    busyState=500;
                    return true;
                }
                else
                {
                    if(cursor!=null)
                    {
                        cursor.close();
                    }
                    // The empty branch closes the cursor and database as the filled branch does,
                    // then reports success with no rows.
                    database.close();
                    busyState=500;
                    return true;
                }

            }
            catch (Exception ex)
            {
                // Any exception, including those from null or missing columns above, ends the load
                // as failed. It still resets busyState so that later loads can run.
                if(AppConstants.DEBUG)ex.printStackTrace();
                busyState=500;
                return false;
            }
        }

    }

    // 600 while a load is running, 500 when idle
    private static int busyState=500;

    @Override
    public void onAdd(int pos)
    {
        try
        {
            // pos indexes the flat list. Header rows are neither SimpleContact nor Listing, so
            // tapping one starts the activity with a null contact_id. An out-of-range pos ends in
            // the catch.
            Object anyItem=contactItems.get(pos);
            String contactId=null;
            if(anyItem!=null && anyItem instanceof SimpleContact)
            {
                SimpleContact groupItem= (SimpleContact) anyItem;
                contactId=groupItem.getAssociation();
            }
            else if(anyItem!=null && anyItem instanceof Listing)
            {
                Listing listingItem=(Listing)anyItem;
                contactId=listingItem.getAssociation();
            }
            Intent contactIntent=new Intent(getActivity(),CallerContactViewActivity.class);
            contactIntent.putExtra("contact_id",contactId);
            // The contact view activity receives the row's association value as contact_id.
            startActivity(contactIntent);
        }
        catch (Exception ex)
        {
            if(AppConstants.DEBUG)
            {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onRemove(int position)
    {

    }

    /**
     * Runs on the UI thread via the handler. The adapter receives contactItems, which the task's
     * rows replaced just before, on this thread too.
     */
    private void refreshContactList() {
        if (contactItems != null && contactItems.size() > 0)
        {
            recyclerView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            contactAdapter.setItems(contactItems);
        }
        else
        {
            recyclerView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            // The empty text separates a search with no match (searchQuery set) from an empty
            // contact store.
            if(searchQuery==null)
            {
                emptyText.setText(R.string.no_contact_saved);
            }
            else
            {
                emptyText.setText(R.string.no_contact_saved_seacrh);
            }
        }
    }
}
