/*
 * Hosts the main screen: a tab bar that switches among call log, contacts, dialer and search
 * fragments in one container, a navigation drawer whose item indices lead to other screens, a
 * banner ad, and an exit prompt that offers a rating. selectTab creates each tab's fragment lazily
 * and keeps it in a field. It then calls showFragment, which hides currentFragment and shows or
 * adds the new one in a single transaction, so fragments are kept rather than replaced.
 * currentFragment is the shared state that tab switching, back handling and hideCurrentFragment
 * all read. The drawer is wired in onStart, and onResume refreshes theme colours and the drawer's
 * signed-in state.
 */
package com.eldetec.findnow.numberfinderapp.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import callerapps.caller.navigation.NavigationDrawerCallbacks;
import callerapps.caller.navigation.NavigationDrawerFragment;

import com.eldetec.findnow.numberfinderapp.DialerFragment;
import com.eldetec.findnow.numberfinderapp.GllobalItem;
import com.eldetec.findnow.numberfinderapp.R;
import com.eldetec.findnow.numberfinderapp.auth.Result;
import com.eldetec.findnow.numberfinderapp.listener.MenuListener;
import com.eldetec.findnow.numberfinderapp.model.ContactBuilder;
import com.eldetec.findnow.numberfinderapp.prefs.BlockActivity;
import com.eldetec.findnow.numberfinderapp.prefs.Settings;
import com.eldetec.findnow.numberfinderapp.prefs.CallLogFragment;
import com.eldetec.findnow.numberfinderapp.prefs.ContactsFragment;
import com.eldetec.findnow.numberfinderapp.repository.AppSession;
import com.eldetec.findnow.numberfinderapp.storage.AppPreferences;
import com.eldetec.findnow.numberfinderapp.utils.CarrierLogoResolver;
import com.eldetec.findnow.numberfinderapp.utils.ThemeManager;
import com.eldetec.findnow.numberfinderapp.utils.AppConstants;
import com.eldetec.findnow.numberfinderapp.utils.ViewScaleAnimator;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

public class CallLogListActivity extends AppCompatActivity implements TabLayout.OnTabSelectedListener, NavigationDrawerCallbacks, MenuListener {

    static {

        // Runs once when the class is loaded, before any instance exists, so that vector drawables
        // referenced from resources can be inflated by the support library on older platform
        // versions.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

    }

    /**
     * Looked up and set up in onStart, so it is null until the first onStart; onResume and
     * onBackPressed read it afterwards.
     */
    private NavigationDrawerFragment drawerFragment;
    /**
     * The same object as this, kept so that anonymous listeners and the delayed menu runnable can
     * pass the activity as a Context without a qualified this.
     */
    private CallLogListActivity activity;
    /**
     * Created on the first selectTab(0), or taken back from the fragment manager's restored
     * fragments in onCreate, and reused after that.
     */
    private Fragment callLogFragment = null;
    private FrameLayout fragmentContainer;
    private AppPreferences prefs;
    private Context appContext;
    private Toolbar toolbar;
    private TabLayout tabLayout;
    private FloatingActionButton dialerIcon;
    /**
     * Read from the launching intent's "fromThemes" extra and false when the extra is absent.
     */
    private boolean openedFromThemes = false;
    private Animation slideDownAnim;
    private Animation slideUpAnim;
    /**
     * The "theme_select" preference as it was at creation; onResume compares the current value
     * against it to detect a theme change made while this screen was in the background.
     */
    private String selectedTheme;
    private AppSession dataHelper;
    private Fragment dialerFragment;
    private Fragment contactsFragment = null;
    /**
     * The fragment last shown by selectTab. Its type decides whether a tab tap does anything,
     * which fragment handles back presses, and what hideCurrentFragment hides.
     */
    private Fragment currentFragment = null;
    private boolean isSearchVisible = false;
    private boolean isDialerVisible = false;
    private Fragment placeholderFragment = null;
    private Fragment searchFragment = null;
    private AppBarLayout appBar;
    private boolean isInitialized = false;
    private static int dialogDelay = 500;
    /**
     * Its lifecycle is passed on in onResume, onPause and onDestroy, each call placed before the
     * super call.
     */
    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme must be set before super.onCreate and setContentView, or the inflated views
        // would use the previous theme. It comes from the static AppConstants.THEME.
        super.setTheme(AppConstants.THEME);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_screen_layout);
        // dataHelper is dereferenced later in onCreate, onStart and onResume without a null check,
        // so an AppSession must already exist when this activity is created.
        dataHelper = AppSession.getInstanceIfCreated();
        appContext = getApplicationContext();
        activity = this;

        // Called only for its side effect; the returned instance is not kept.
        CarrierLogoResolver.getInstance();
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        tabLayout = (TabLayout) findViewById(R.id.tablayout_op);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because setSupportActionBar has just installed the
        // toolbar.
        getSupportActionBar().setHomeButtonEnabled(true);
        adView = (AdView) findViewById(R.id.adView);
        // The banner is requested only when online; otherwise the view is GONE, so it takes up no
        // space in the layout.
        if (GllobalItem.isOnline(this)) {
            adView.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            adView.loadAd(adRequest);
        } else
            adView.setVisibility(View.GONE);

        GllobalItem.admobInterstitialAds(this);
        appBar = (AppBarLayout) findViewById(R.id.appbar);
        prefs = AppPreferences.getInstance(getApplicationContext());

        fragmentContainer = (FrameLayout) findViewById(R.id.fragment_container);
        // Resets a shared static counter in AppConstants each time this screen is created.
        AppConstants.activityCount = 0;
        slideUpAnim = AnimationUtils.loadAnimation(appContext, R.anim.slide_up);
        slideDownAnim = AnimationUtils.loadAnimation(appContext, R.anim.slide_down);
        dialerIcon = (FloatingActionButton) findViewById(R.id.dialer_icon);
        // May be null if the preference is unset; onResume's comparison runs inside a try, so a
        // null value there is swallowed.
        selectedTheme = prefs.getString("theme_select");
        if (getIntent() != null)
            openedFromThemes = getIntent().getBooleanExtra("fromThemes", false);
        // Tab 0 is selected by code before the tab listener is attached on the last line of
        // onCreate, so this selection does not call selectTab; the explicit selectTab(0) below
        // shows the fragment instead.
        TabLayout.Tab firstTab;
        try {
            firstTab = tabLayout.getTabAt(0);
            if (firstTab != null)
                firstTab.select();
        } catch (Exception e) {
        }
        // Recreated, e.g. on rotation, the fragment manager has restored the tabs' fragments; they
        // are taken up again and the one not hidden is current, so selectTab(0) hides it and
        // shows the restored call log instead of adding a new one over them.
        if (savedInstanceState != null)
            for (Fragment restored : getSupportFragmentManager().getFragments()) {
                if (restored instanceof CallLogFragment) callLogFragment = restored;
                else if (restored instanceof ContactsFragment) contactsFragment = restored;
                else if (restored instanceof DialerFragment) dialerFragment = restored;
                else if (restored instanceof SearchFragment) searchFragment = restored;
                else continue;
                if (!restored.isHidden()) currentFragment = restored;
            }
        // On a fresh start currentFragment is null, so this adds a new CallLogFragment. After
        // recreation it hides the restored visible fragment and shows the restored call log.
        selectTab(0);

        if (prefs != null) {
            // The preference key includes the session phase; for example, phase 3 reads
            // "showUpdateisAva3", defaulting to true when it was never written.
            int phase = dataHelper.getPhase();
            boolean isAva = prefs.getBoolean("showUpdateisAva" + phase, true);
            if (isAva && !dataHelper.hasPendingInfo()) {
                GllobalItem.isOnline(appContext);
            }
        }
        // Attached last so that none of the setup above triggers onTabSelected.
        tabLayout.addOnTabSelectedListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every onStart, so the drawer is set up again and its callbacks are re-pointed at
        // this activity each time the screen becomes visible.
        drawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_drawer);
        drawerFragment.setUp(R.id.fragment_drawer, (DrawerLayout) findViewById(R.id.drawer), toolbar);
        drawerFragment.setCallbacks(this);

        dialerIcon.setBackgroundColor(getApplicationContext().getResources().getColor(R.color.view_background));

        dialerIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

            }

        });

        // When the slide-down animation ends, the dialer button is scaled back into view through
        // ViewScaleAnimator.
        slideDownAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ViewScaleAnimator.show(dialerIcon);
            }
        });

        slideUpAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }
        });
        // Because onStart runs on every return to the foreground, the "showThemedialog" flag is
        // what limits the prompt: showThemeDialog sets it to false. The prompt is also held back
        // while the session has pending info.
        if (prefs != null) {
            boolean isShowingThemeDilogue = prefs.getBoolean("showThemedialog", true);
            if (!dataHelper.hasPendingInfo() && isShowingThemeDilogue) {
                showThemeDialog();
            }
        }
    }

    @Override
    protected void onResume() {
        // The ad view is resumed before super.onResume, mirroring onPause, which pauses it before
        // super.onPause.
        if (adView != null) {
            adView.resume();
        }
        super.onResume();
        try {
            // Status bar colouring needs API 21. It is applied only when the saved theme differs
            // from the one captured in onCreate, and because selectedTheme is never updated, it is
            // applied again on every later resume.
            if (Build.VERSION.SDK_INT >= 21) {
                if (!selectedTheme.equals(prefs.getString("theme_select"))) {
                    Window window = this.getWindow();
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    window.setStatusBarColor(ThemeManager.darkPrimaryColor);
                    if (callLogFragment != null && callLogFragment instanceof CallLogFragment) {
                        CallLogFragment callLogFrag = (CallLogFragment) callLogFragment;
                    }
                }
            }
        } catch (Exception e) {

        }

        // Re-applied on every resume so that a primary colour changed on another screen shows when
        // the user returns.
        toolbar.setBackgroundColor(ThemeManager.primaryColor);

        if (drawerFragment != null) {
            drawerFragment.updateDrawer();
            // The drawer shows the signed-in state only when the device is online and the session
            // is valid. The profile is fetched only when no "user_name_save" preference is stored.
            if (GllobalItem.isOnline(getApplicationContext()) && dataHelper.hasValidSession()) {

                drawerFragment.setSignedIn(true);
                String userName = prefs.getString("user_name_save", null);
                if (userName == null) {
                    // The listener is registered with this activity, so the Tasks API removes it
                    // when the activity stops and setUserInfo is not called on a stopped screen.
                    dataHelper.getRepository().getProfile().addOnCompleteListener(this, new OnCompleteListener<Result<ContactBuilder>>() {
                        @Override
                        public void onComplete(Task<Result<ContactBuilder>> task) {
                            Result<ContactBuilder> result = task.getResult();
                            // On a failed result the drawer keeps whatever user info it had;
                            // nothing else is done.
                            if (result.isSuccess()) {
                                ContactBuilder me = result.getValue();
                                drawerFragment.setUserInfo(me.getName(), me.getPhone());
                            }
                        }
                    });

                }

            } else
                drawerFragment.setSignedIn(false);
        }

    }

    @Override
    public void onBackPressed() {

        try {
            // The order matters: an open drawer takes the back press first, then the current call
            // log or contacts fragment. Only a true result from the fragment, or any other
            // fragment type, leads to the rate dialog.
            if (drawerFragment.isDrawerOpen()) {
                drawerFragment.closeDrawer();
            } else {
                if (currentFragment != null && currentFragment instanceof CallLogFragment) {
                    if (((CallLogFragment) currentFragment).handleBackPressed()) {

                        showRateDialog();
                    }

                } else if (currentFragment != null && currentFragment instanceof ContactsFragment) {
                    if (((ContactsFragment) currentFragment).handleBackPressed()) {

                        showRateDialog();
                    }

                } else {
                    showRateDialog();
                }
            }
        } catch (IllegalStateException e) {
            if (AppConstants.DEBUG)
                e.printStackTrace();
            showRateDialog();
        }

    }

    /**
     * Leaving the activity through back happens only through this dialog's "No" button. The dialog
     * is not cancelable, so back presses and outside touches do not close it, and "Yes" opens the
     * store page but leaves the dialog showing.
     */
    public void showRateDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialograte);
        LinearLayout linearLayout = (LinearLayout) dialog.findViewById(R.id.lltoolbar);

        linearLayout.setBackgroundColor(ThemeManager.darkPrimaryColor);
        TextView tvYes = (TextView) dialog.findViewById(R.id.tv_yes);
        TextView tvNo = (TextView) dialog.findViewById(R.id.tv_no);

        tvYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The https store page is tried first. If starting it throws, for example because
                // no app can handle it, the market: URI is tried, and that second attempt is not
                // guarded.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                    startActivity(intent);
                } catch (Exception e) {
                    Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=" + getPackageName()));
                    startActivity(intent);
                }

            }
        });

        tvNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
                // The qualified super call skips this class's own onBackPressed override, which
                // would only show this dialog again, and runs the default back behaviour that
                // finishes the activity.
                CallLogListActivity.super.onBackPressed();
            }
        });

        dialog.show();

    }

    @Override
    public void onNavigationItemSelected(final int menuItem) {
        // The menu action runs 200 ms after the drawer selection, posted on a Handler created on
        // the main thread, so it runs there as well.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                handleMenuAction(menuItem);
            }
        }, 200);
    }

    /**
     * Indices 0 to 5 map to search, backup and restore, block list, settings, share and rate; any
     * other value does nothing. Cases 2 and 3 skip AppConstants.onUserAction, and each case that
     * starts a screen shows the interstitial afterwards only if it is already loaded.
     */
    private void handleMenuAction(int action) {
        switch (action) {
            case 0:
                AppConstants.onUserAction();
                startActivity(new Intent(activity, CallLogSearchISDActivity.class));
                if (GllobalItem.mInterstitialAd.isLoaded()) {
                    GllobalItem.mInterstitialAd.show();
                }
                CallerIdApplication.getInstance().logEvent("MENU",
                        "SEARCH", "Launched");
                break;

            case 1:
                AppConstants.onUserAction();
                openBackupRestore();
                break;

            case 2:
                startActivity(new Intent(activity, BlockActivity.class));
                if (GllobalItem.mInterstitialAd.isLoaded()) {
                    GllobalItem.mInterstitialAd.show();
                }
                break;
            case 3:
                startActivity(new Intent(activity, Settings.class));
                if (GllobalItem.mInterstitialAd.isLoaded()) {
                    GllobalItem.mInterstitialAd.show();
                }
                break;

            case 4:
                AppConstants.onUserAction();
                shareApp();
                break;
            case 5:
                AppConstants.onUserAction();
                rateApp();
                break;

        }

    }

    private void shareApp() {
        // A chooser is used, so the user picks the receiving app, and the store link in the text
        // is built from this app's package name.
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Install This Application.");
        sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name) + " is a very good application to known information about unknown callers. I recommend you to use this app: "
                + "  https://play.google.com/store/apps/details?id=" + getPackageName());
        startActivity(Intent.createChooser(sendIntent, "Tell Your Friends"));
    }

    /**
     * Uses the same https-then-market fallback as the "Yes" button in showRateDialog.
     */
    protected void rateApp() {
        try {
            Intent rateIntent = new Intent(Intent.ACTION_VIEW);
            rateIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
            startActivity(rateIntent);
        } catch (Exception e) {
            Intent rateIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=" + getPackageName()));
            startActivity(rateIntent);
        }
    }

    /**
     * Positive opens CallLogSettingActivity and negative only dismisses.
     */
    protected void showThemeDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setMessage("Enable and use advance theme in which user can move and close callerinfo during call time. Enable Advance Theme?");
        dialog.setTitle("Advance Theme");
        dialog.setPositiveButton("Enable", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                startActivity(new Intent(activity, CallLogSettingActivity.class));
            }
        });
        dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        dialog.create();

        dialog.show();

        // The flag is written as soon as the dialog is shown, whichever button is pressed later,
        // so the prompt appears at most once while the preference keeps that value.
        if (prefs != null) {
            prefs.put("showThemedialog", false);
        }
    }

    /**
     * Reached from drawer item 1 and from onUploadData. When offline it shows only a toast and
     * starts nothing.
     */
    private void openBackupRestore() {
        if (GllobalItem.isOnline(getApplicationContext())) {

            startActivity(new Intent(activity, BackUpNRestoreActivity.class));
            if (GllobalItem.mInterstitialAd.isLoaded()) {
                GllobalItem.mInterstitialAd.show();
            }
        } else {
            Toast toast = Toast.makeText(getApplicationContext(), "No Internet Connection", Toast.LENGTH_LONG);
            toast.show();
        }
    }

    /**
     * Acts only when both ft and currentFragment are non-null and the fragment is not already
     * hidden, whether or not it is on screen yet (a fragment restored in onCreate is not).
     */
    public void hideCurrentFragment(FragmentTransaction ft, FragmentManager fm) {

        if (ft != null && currentFragment != null) {
            if (!currentFragment.isHidden())
                ft.hide(currentFragment);
        }

    }

    /**
     * Does nothing for a null fragment. Otherwise one transaction hides the current fragment and
     * then shows the target if it is already added, or adds it to fragment_container with no tag;
     * onCreate therefore finds restored fragments by their type.
     */
    private void showFragment(Fragment fragment) {

        FragmentManager fm = getSupportFragmentManager();
        if (fm != null) {
            if (fragment == null) {
                return;
            }

            FragmentTransaction ft = fm.beginTransaction();

            hideCurrentFragment(ft, fm);

            if (fragment instanceof CallLogFragment) {
                CallLogFragment logs = (CallLogFragment) fragment;


                // The app bar is only ever hidden here, when the incoming fragment is searching or
                // asks for it. showToolbar is what makes it visible again.
                if (logs.isSearching()) {

                    appBar.setVisibility(View.GONE);


                }
            } else if (fragment instanceof ContactsFragment) {
                ContactsFragment contacts = (ContactsFragment) fragment;
                if (contacts.isSearching())
                    appBar.setVisibility(View.GONE);

            }

            if (fragment != null) {
                if (fragment.isAdded()) {
                    ft.show(fragment);
                } else {
                    ft.add(R.id.fragment_container, fragment);
                }
            }


            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);


            // commitAllowingStateLoss does not throw when this runs after the state has been
            // saved, but a change made then may be missing after recreation.
            ft.commitAllowingStateLoss();
        }

    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        selectTab(tab.getPosition());

    }

    /**
     * Always returns true. Positions 0 to 3 are handled, and any other position only records the
     * user action. currentFragment is reassigned after showFragment, because hideCurrentFragment
     * must still see the outgoing fragment. For example, tapping tab 1 while the call log is
     * current creates ContactsFragment on first use, hides the call log, adds contacts and sets
     * the title; tapping tab 1 again fails the instance check and changes nothing.
     */
    private boolean selectTab(int position) {
        AppConstants.onUserAction();

        switch (position) {

            case 0: {
                toolbar.setVisibility(View.VISIBLE);
                if (callLogFragment == null) {
                    callLogFragment = new CallLogFragment();
                }
                if (currentFragment == null || !(currentFragment instanceof CallLogFragment)) {
                    showFragment(callLogFragment);
                    currentFragment = callLogFragment;
                    getSupportActionBar().setTitle(R.string.call_logs);
                }

            }
            break;
            case 1: {
                toolbar.setVisibility(View.VISIBLE);
                if (contactsFragment == null) {
                    contactsFragment = new ContactsFragment();
                }
                if (currentFragment == null || !(currentFragment instanceof ContactsFragment)) {
                    showFragment(contactsFragment);
                    currentFragment = contactsFragment;
                    getSupportActionBar().setTitle(R.string.contacts);
                }

            }
            break;
            case 2: {
                // The dialer and search tabs hide the toolbar, and the call log and contacts tabs
                // make it visible again.
                toolbar.setVisibility(View.GONE);
                resetToolbarState();

                if (dialerFragment == null) {
                    dialerFragment = new DialerFragment();
                }
                if (currentFragment == null || !(currentFragment instanceof DialerFragment)) {
                    showFragment(dialerFragment);
                    currentFragment = dialerFragment;
                }

            }
            break;
            case 3: {
                toolbar.setVisibility(View.GONE);
                if (searchFragment == null) {
                    searchFragment = new SearchFragment();
                }
                if (currentFragment == null || !(currentFragment instanceof SearchFragment)) {
                    showFragment(searchFragment);
                    currentFragment = searchFragment;
                    // The title is set even though the toolbar was just hidden, and any exception
                    // from the action bar here is ignored.
                    try {
                        getSupportActionBar().setTitle(R.string.search_number);
                        getSupportActionBar().setSubtitle(null);
                    } catch (Exception e) {
                    }
                }
            }
            break;
            default:

                break;
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    public void resetToolbarState() {

    }

    /**
     * Slides the app bar up by its current height while fading it to alpha 0 over 300 ms, and sets
     * it GONE only when the animation ends. If the bar has not been laid out yet, its height is 0
     * and only the fade is visible.
     */
    @Override
    public void hideToolbar() {
        AnimatorSet set = new AnimatorSet();
        ObjectAnimator translationAnimator = ObjectAnimator.ofFloat(appBar, "translationY", -appBar.getHeight());
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(appBar, "alpha", 0f);

        set.playTogether(translationAnimator, alphaAnimator);
        set.setDuration(300).addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                appBar.setVisibility(View.GONE);

            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        set.start();


    }

    /**
     * Routes this listener callback through the same online check as drawer item 1.
     */
    @Override
    public void onUploadData() {

        openBackupRestore();
    }

    /**
     * Visibility is restored before animating, otherwise the return to translationY 0 and alpha 1
     * would not be seen. This undoes both hideToolbar and the GONE set in showFragment.
     */
    @Override
    public void showToolbar() {
        appBar.setVisibility(View.VISIBLE);
        AnimatorSet set = new AnimatorSet();
        // moving to its original location
        ObjectAnimator translationAnimator = ObjectAnimator.ofFloat(appBar, "translationY", 0f);
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(appBar, "alpha", 1f);
        set.playTogether(translationAnimator, alphaAnimator);
        // Both properties animate together over 300 ms, matching hideToolbar's duration.
        set.setDuration(300).start();
    }

    @Override
    protected void onPause() {
        // The ad view is paused before super.onPause, the reverse of the order used in onResume.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The ad view is destroyed before the activity's own teardown.
        if (adView != null)
            adView.destroy();
        super.onDestroy();
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    /**
     * Reselecting a tab does nothing here; selectTab would also skip it, since currentFragment
     * already has that tab's type.
     */
    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }
}
