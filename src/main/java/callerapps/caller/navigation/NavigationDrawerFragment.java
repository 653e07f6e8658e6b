/*
 * Builds the drawer's views in onCreateView, then waits for the host to wire it: setUp binds the
 * activity's DrawerLayout and a toolbar toggle, setCallbacks names who hears menu taps, and
 * updateDrawer, setSignedIn and setUserInfo repaint the header. Those header methods and
 * updateDrawer touch views made in onCreateView, so they must run after it. A menu tap or a header
 * tap first closes the drawer and then acts. Until setUp runs, closeDrawer does nothing and
 * isDrawerOpen reports closed.
 */
package callerapps.caller.navigation;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.eldetec.findnow.numberfinderapp.R;
import com.eldetec.findnow.numberfinderapp.storage.AppPreferences;
import com.eldetec.findnow.numberfinderapp.utils.NavigationAdapter;
import com.eldetec.findnow.numberfinderapp.utils.ThemeManager;
import com.eldetec.findnow.numberfinderapp.utils.ThemeOption;
import com.eldetec.findnow.numberfinderapp.views.AboutUs;
import com.eldetec.findnow.numberfinderapp.views.LoginScreenActivity;

import java.util.ArrayList;

/**
 * The main screen's drawer: a header with the signed-in user (a tap opens the account screen, or
 * the sign-in screen when signed out) and the menu list, whose choice goes to the callbacks.
 */
public class NavigationDrawerFragment extends Fragment {

    /** The items in the order of their positions. */
    private static final int[] ITEMS = {R.string.search_number, R.string.backup_restore_title,
            R.string.block_title, R.string.settings_title, R.string.nav_share, R.string.nav_rate};

    /**
     * Null until setCallbacks runs; a menu tap made before that only closes the drawer.
     */
    private NavigationDrawerCallbacks callbacks;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    /**
     * The drawer view inside the activity, found by the id passed to setUp; closeDrawer and
     * isDrawerOpen act on it.
     */
    private View containerView;
    private View header;
    private TextView userName;
    private TextView userDetail;
    private ListView menuList;
    /**
     * Read at tap time by the header listener, so the header opens whichever screen matches the
     * latest setSignedIn call.
     */
    private boolean signedIn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        header = view.findViewById(R.id.nav_header);
        userName = (TextView) view.findViewById(R.id.nav_user_name);
        userDetail = (TextView) view.findViewById(R.id.nav_user_detail);
        menuList = (ListView) view.findViewById(R.id.nav_list);
        ArrayList<ThemeOption> items = new ArrayList<>();
        for (int title : ITEMS) {
            // Each item takes the navBarColor value at the moment the view is built; later theme
            // changes repaint only what updateDrawer touches.
            items.add(new ThemeOption(getString(title), ThemeManager.navBarColor));
        }
        menuList.setAdapter(new NavigationAdapter(getActivity(), items));
        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
                closeDrawer();
                if (callbacks != null) {
                    // The list position equals the index in ITEMS, so tapping the third row passes
                    // 2, the block list.
                    callbacks.onNavigationItemSelected(position);
                }
            }
        });
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDrawer();
                startActivity(new Intent(getActivity(), signedIn ? AboutUs.class : LoginScreenActivity.class));
            }
        });
        // Every newly built view starts with the sign-in prompt until the host reports otherwise.
        setSignedIn(false);
        return view;
    }

    /** Ties the drawer to the toolbar's menu button; a second call replaces the first. */
    public void setUp(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        containerView = getActivity().findViewById(fragmentId);
        if (this.drawerLayout != null) {
            // Drops the previous toggle so that a repeated setUp leaves only one toggle reacting
            // to drawer slides.
            this.drawerLayout.removeDrawerListener(drawerToggle);
        }
        this.drawerLayout = drawerLayout;
        drawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar,
                R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        // Sets the toggle's icon to match whether the drawer is open right now.
        drawerToggle.syncState();
    }

    public void setCallbacks(NavigationDrawerCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    /** The current theme's colours and the saved user's name and number. */
    public void updateDrawer() {
        header.setBackgroundColor(ThemeManager.primaryColor);
        menuList.setBackgroundColor(ThemeManager.darkPrimaryColor);
        AppPreferences prefs = AppPreferences.getInstance(getActivity());
        // This overwrites the sign-in prompt too; calling setSignedIn(false) afterwards puts the
        // prompt back, while setSignedIn(true) leaves the saved name and number showing.
        setUserInfo(prefs.getString("user_name_save"), prefs.getString("user_no_save"));
    }

    /** Signed out, the header asks to sign in. */
    public void setSignedIn(boolean signedIn) {
        this.signedIn = signedIn;
        // Signing in changes no text; the host shows the user's details through setUserInfo or
        // updateDrawer.
        if (!signedIn) {
            userName.setText(R.string.sign_in);
            userDetail.setText(R.string.nav_sign_in_hint);
        }
    }

    public void setUserInfo(String name, String phone) {
        userName.setText(name);
        userDetail.setText(phone);
    }

    public boolean isDrawerOpen() {
        return drawerLayout != null && drawerLayout.isDrawerOpen(containerView);
    }

    public void closeDrawer() {
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(containerView);
        }
    }
}
