/*
 * Builds the list navigation shared by the app's screens from the manifest's activity list.
 * getThemeId finds the calling activity's position in that list, applyTheme fills a spinner with
 * every activity's label and starts the one chosen, and updateActionBar selects the screen's own
 * entry again. handleOptionsItem and getParentActivityIntent send Up to the launch activity. Every
 * method is static and reads the package info again on each call, so an index from one method
 * matches the others only because they all read the same manifest order.
 */
package com.CyleRia.AghaniWarda;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.widget.ArrayAdapter;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

/**
 * The screens' action bar: each screen has an index in the app's list of screens (the
 * activities in manifest order), and the action bar's list navigation offers that list, with
 * the screen's own entry selected. Choosing another entry starts that screen; Up goes back to
 * the launcher.
 */
class ActionBarHelper {

    /** The app's screens, in manifest order. */
    private static ActivityInfo[] screens(Context context) {
        // GET_ACTIVITIES fills the activities array. getThemeId, applyTheme and getAppName all use
        // this same call, so a position from one of them is an index in the others.
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_ACTIVITIES).activities;
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is always installed.
            throw new IllegalStateException(e);
        }
    }

    /** The screen's index in the list of screens, or -1 when it is not one of them. */
    static int getThemeId(Context context) {
        ActivityInfo[] screens = screens(context);
        for (int i = 0; i < screens.length; i++) {
            // Compares the running class's full name with each manifest entry, so an activity is
            // found only under its own entry.
            if (screens[i].name.equals(context.getClass().getName())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Title shown or not (the other screens show the navigation list in its place), and the home
     * button as Up.
     */
    static void configure(ActionBar actionBar, boolean showTitle, boolean homeAsUp) {
        actionBar.setDisplayShowTitleEnabled(showTitle);
        actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
    }

    /**
     * Installs the list navigation over the screens' labels with the entry at index selected.
     * Choosing another entry starts that screen from the activity.
     */
    static void applyTheme(final Activity activity, ActionBar actionBar, final int index) {
        final ActivityInfo[] screens = screens(activity);
        PackageManager pm = activity.getPackageManager();
        CharSequence[] labels = new CharSequence[screens.length];
        for (int i = 0; i < screens.length; i++) {
            // Labels are stored in the same order as screens, so a list position is also an index
            // into screens.
            labels[i] = screens[i].loadLabel(pm);
        }
        // The themed context makes the spinner text match the action bar rather than the activity.
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(
                actionBar.getThemedContext(), R.layout.sherlock_spinner_item, labels);
        adapter.setDropDownViewResource(R.layout.sherlock_spinner_dropdown_item);

        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        actionBar.setListNavigationCallbacks(adapter, new ActionBar.OnNavigationListener() {
            @Override
            public boolean onNavigationItemSelected(int position, long id) {
                // The list also reports the screen's own entry when it is selected.
                if (position == index) {
                    // Returning false starts nothing, so selecting the screen's own entry again in
                    // updateActionBar opens no screen.
                    return false;
                }
                // Resolves the chosen manifest entry within this app's package. The current screen
                // is not finished, so it stays behind the new one.
                activity.startActivity(new Intent().setClassName(activity, screens[position].name));
                return true;
            }
        });
        // The selection is set last, after the adapter and callback are installed. With index -1
        // no entry is selected.
        updateActionBar(actionBar, index);
    }

    /**
     * Selects the screen's own entry again, so that a screen returned to does not show the entry
     * chosen from it. Nothing is selected for -1.
     */
    static void updateActionBar(ActionBar actionBar, int index) {
        if (index >= 0) {
            actionBar.setSelectedNavigationItem(index);
        }
    }

    /** The label of the screen at index, or the app name for -1. */
    static String getAppName(Context context, int index) {
        if (index < 0) {
            return context.getString(R.string.app_name);
        }
        // index must be a position that getThemeId returned. A larger one throws
        // ArrayIndexOutOfBoundsException.
        return screens(context)[index].loadLabel(context.getPackageManager()).toString();
    }

    /**
     * Up (the home button) goes back to the launcher; on the launcher itself it does nothing.
     * Returns whether the item was handled.
     */
    static boolean handleOptionsItem(Activity activity, MenuItem item) {
        // Only the home item is claimed. Other items return false, so the caller handles them
        // itself.
        if (item.getItemId() != android.R.id.home) {
            return false;
        }
        Intent parent = getParentActivityIntent(activity);
        // On the launcher itself the item is still reported as handled, even though nothing is
        // started.
        if (parent != null) {
            activity.startActivity(parent);
        }
        return true;
    }

    /**
     * The launcher (the manifest's MAIN/LAUNCHER activity), brought back to the top of the task;
     * null for the launcher itself.
     */
    static Intent getParentActivityIntent(Activity activity) {
        Intent launcher = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        if (launcher.getComponent().getClassName().equals(activity.getClass().getName())) {
            return null;
        }
        // CLEAR_TOP finishes the screens above an existing launcher, and SINGLE_TOP hands that
        // launcher the intent in onNewIntent instead of creating it again.
        return launcher.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    }

    /**
     * Called at the end of every screen's onCreate, after the lifecycle hook. Nothing is left to
     * set up there: the action bar is set up earlier in onCreate.
     */
    static void init(Activity activity) {
    }
}
