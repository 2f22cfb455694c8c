/*
 * Runs the app's single-screen navigation shell: a side drawer menu, a toolbar, and one frame
 * container whose fragment is swapped when a menu item is picked. onCreate stores the activity,
 * fragment manager, toolbar, app bar and navigation view in static fields so other classes can
 * call the static helpers for switching fragments, refreshing the login menu and changing the bar
 * background. Those helpers need onCreate to have run first. Back and home first use the drawer or
 * the fragment back stack. Logout clears the shared login state in PublicItems and rebuilds the
 * menu, which also replaces the shown fragment.
 */
package mn.ddish;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import mn.ddish.items.PublicItems;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    private static final String TAG = "VENTRACE";
    private DrawerLayout _mDrawerLayout;

    /**
     * Static views and managers are null until onCreate assigns them, so any static helper called
     * before that throws NullPointerException.
     */
    public static Toolbar _toolbar = null;
    public static AppBarLayout _appBarLayout;
    public static RelativeLayout _toolbarBg;
    /**
     * Kept static because the static changeFragment calls syncState on it after each replacement
     * made without the back stack.
     */
    private static ActionBarDrawerToggle _mDrawerToggle;

    /**
     * Holds the most recently created activity; the static helpers use it for the action bar and
     * string resources.
     */
    public static AppCompatActivity _activity;
    public static FragmentManager _fragmentManager;
    public static NavigationView _navigationView;

    private ListView mDrawerList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        _toolbar = (Toolbar) findViewById(R.id.toolbar);
        _toolbarBg= (RelativeLayout) findViewById(R.id.toolbar_bg);
        _appBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
        // Must come before getSupportActionBar below, which returns null until a support action
        // bar is set.
        setSupportActionBar(_toolbar);
        _activity = this;
        _fragmentManager = getSupportFragmentManager();

        _mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        _mDrawerToggle = new ActionBarDrawerToggle(this, _mDrawerLayout, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        getSupportActionBar().setHomeButtonEnabled(true);
        _activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        _mDrawerToggle.syncState();

        _navigationView = (NavigationView) findViewById(R.id.nav_view);
        _navigationView.setNavigationItemSelectedListener(this);

        // The first screen is added without a back stack entry, so a back press with only this
        // fragment shown goes to the exit dialog.
        changeFragment(new MovieTheaterFragment(), false);
    }

    @Override
    public void onBackPressed() {

        // Back closes an open drawer first, then pops a fragment added with the back stack, and
        // only with an empty stack asks whether to exit.
        if (_mDrawerLayout.isDrawerOpen(GravityCompat.START))
            _mDrawerLayout.closeDrawer(GravityCompat.START);
        else {
            if (_fragmentManager.getBackStackEntryCount() > 0) {
                super.onBackPressed();
            } else {
                openExitDialog();
            }
        }
    }

    /**
     * Dialog is not cancelable, so only its two buttons dismiss it.
     */
    private void openExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.are_you_exit))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Calls the inherited back handling directly, skipping this class's
                        // override; with an empty back stack that finishes the activity instead of
                        // reopening this dialog.
                        MainActivity.super.onBackPressed();
                    }
                })
                .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Home pops one back stack entry when there is one, otherwise opens the drawer; it never
        // opens the exit dialog.
        if (id == android.R.id.home) {
            if (_fragmentManager.getBackStackEntryCount() > 0) {

                Log.e(TAG, _fragmentManager.getBackStackEntryCount() + " +++");
                _fragmentManager.popBackStack();
            } else {
                _mDrawerLayout.openDrawer(GravityCompat.START);
            }
            return true;

        } else if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Stays null for logout and for any id not listed, which then reaches the log line below;
        // logout gets its fragment from changeUserMenu instead.
        VenFragment vf = null;

        if (id == R.id.nav_news) {
            vf = new NewsFragment();
        } else if (id == R.id.nav_help) {
            vf = new HelpFragment();
        } else if (id == R.id.nav_movie_theater) {
            vf = new MovieTheaterFragment();
        } else if (id == R.id.nav_channel_800) {
            vf = new TVGuideFragment();
            // Each channel item reuses TVGuideFragment, passing a key from "1" to "5" and that
            // channel's title string.
            vf.set("1", getString(R.string.channel_800));
        } else if (id == R.id.nav_channel_801) {
            vf = new TVGuideFragment();
            vf.set("2", getString(R.string.channel_801));
        } else if (id == R.id.nav_channel_802) {
            vf = new TVGuideFragment();
            vf.set("3", getString(R.string.channel_802));
        } else if (id == R.id.nav_channel_803) {
            vf = new TVGuideFragment();
            vf.set("4", getString(R.string.channel_803));
        } else if (id == R.id.nav_channel_804) {
            vf = new TVGuideFragment();
            vf.set("5", getString(R.string.channel_804));
        } else if (id == R.id.nav_login) {
            vf = new LoginFragment();
        } else if (id == R.id.nav_my_package) {
            vf = new MyPackageFragment();
        } else if (id == R.id.nav_my_charge) {
            vf = new MyChargeFragment();
        } else if (id == R.id.nav_my_account) {
            vf = new MyAccountFragment();
        } else if (id == R.id.nav_my_info) {
            vf = new MyInfoFragment();
        } else if (id == R.id.nav_my_movie) {
            vf = new MyMovieFragment();
        } else if (id == R.id.nav_my_statement) {
            vf = new MyCDRFragment();
        } else if (id == R.id.nav_logout) {
            // Resets the shared login flag, id and session key before the menu is rebuilt for the
            // logged-out state.
            PublicItems.getInstance()._logged = false;
            PublicItems.getInstance()._loggedId = "";
            PublicItems.getInstance()._loggedSessionKey = "";

            changeUserMenu();
        }

        if (vf != null) {
            changeFragment(vf, false);
        } else {
            Log.e(TAG, "Error in creating fragment");
        }

        // Finds the same drawer held in _mDrawerLayout; closing it here runs for every item,
        // logout included.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);

        return true;

    }

    /**
     * Replaces whatever is in frame_container with vf. With doAddToBackStack true the transaction
     * is recorded, so back or home restores the previous fragment; with false the previous
     * fragment is discarded and the up indicator and drawer toggle are refreshed. Like any
     * fragment commit, calling this after the activity state is saved throws
     * IllegalStateException.
     */
    public static void changeFragment(Fragment vf, boolean doAddToBackStack) {

        FragmentTransaction fragmentTransaction = _fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.frame_container, vf);

        if (doAddToBackStack) {
            Log.e("VENTRACE","trace1");

            fragmentTransaction.addToBackStack(null);
        } else {
            Log.e("VENTRACE","trace2");

            _activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            _mDrawerToggle.syncState();
        }

        fragmentTransaction.commit();
    }

    public static void changeUserMenu() {

        // Logged in shows the dashboard group and card number and opens the account screen; logged
        // out shows the login item and app name and opens the movie theater screen. Neither branch
        // adds to the back stack.
        if (PublicItems.getInstance()._logged) {
            _navigationView.getMenu().findItem(R.id.nav_login).setVisible(false);
            _navigationView.getMenu().findItem(R.id.nav_dashboard).setVisible(true);

            ((TextView) _navigationView.findViewById(R.id.tv_logged_title)).setText( _activity.getString(R.string.smart_card_no));
            ((TextView) _navigationView.findViewById(R.id.tv_logged_name)).setText(PublicItems.getInstance()._loggedCardNo);

            changeFragment(new MyAccountFragment(), false);
        } else {
            _navigationView.getMenu().findItem(R.id.nav_login).setVisible(true);
            _navigationView.getMenu().findItem(R.id.nav_dashboard).setVisible(false);

            // Any exception while writing the header text is ignored, so the fragment switch below
            // still runs.
            try {
                ((TextView) _navigationView.findViewById(R.id.tv_logged_title)).setText( _activity.getString(R.string.app_name));
                ((TextView) _navigationView.findViewById(R.id.tv_logged_name)).setText("");
            } catch (Exception e) { }
            changeFragment(new MovieTheaterFragment(), false);

        }
    }

    /**
     * Updates only the header name line from PublicItems; unlike changeUserMenu it leaves menu
     * items and the current fragment unchanged.
     */
    public static void refreshCardNo(){
        if (PublicItems.getInstance()._logged) {

            ((TextView) _navigationView.findViewById(R.id.tv_logged_name)).setText(PublicItems.getInstance()._loggedCardNo);
        } else {

            ((TextView) _navigationView.findViewById(R.id.tv_logged_name)).setText("");
        }
    }

    /**
     * Makes the app bar transparent and removes the toolbar_bg view from layout.
     */
    public static void hideBg(){
        _appBarLayout.setBackgroundResource(android.R.color.transparent);
         _toolbarBg.setVisibility(View.GONE);
    }

    /**
     * Sets the same primary colour and visibility as showBg.
     */
    public static void hideBgBlue(){
        _appBarLayout.setBackgroundResource(R.color.colorPrimary);
         _toolbarBg.setVisibility(View.VISIBLE);
    }

    public static void showBg(){
        _appBarLayout.setBackgroundResource(R.color.colorPrimary);
         _toolbarBg.setVisibility(View.VISIBLE);
    }

}
