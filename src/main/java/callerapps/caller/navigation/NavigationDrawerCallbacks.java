package callerapps.caller.navigation;

/**
 * The screen that hosts the drawer: it hears which item was chosen (0 search, 1 backup, 2 block
 * list, 3 settings, 4 share, 5 rate).
 */
public interface NavigationDrawerCallbacks {

    void onNavigationItemSelected(int position);
}
