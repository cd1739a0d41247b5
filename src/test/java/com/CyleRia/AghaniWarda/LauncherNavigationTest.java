/*
 * Starts the launcher from the package's launch intent, picks the first screen in its action-bar
 * spinner, starts that screen and presses Up. It checks that nothing starts before a selection,
 * that the selection targets Audio145616, and that Up returns to the launcher with
 * FLAG_ACTIVITY_CLEAR_TOP. Host.audioService runs first so any bind the screens make reaches real
 * service instances.
 */
package com.CyleRia.AghaniWarda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * From the launcher through the action bar's list navigation to another screen, and back Up.
 * The screens are found through the manifest, as the app finds them.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherNavigationTest {

    @Test
    public void launcherReachesAnotherScreenAndUpReturns() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Host.audioService(RuntimeEnvironment.getApplication());
        // Taken from the manifest's launcher entry, so the test never names the launcher class.
        Intent main = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity launcher = start(main);
        Spinner screens = findSpinner(launcher.getWindow().getDecorView());
        assertEquals("Album 145616", screens.getAdapter().getItem(0).toString());
        shadowOf(Looper.getMainLooper()).idle();
        // Showing the list must not start a screen before the user picks one.
        assertNull(shadowOf(launcher).getNextStartedActivity());

        // Choosing item 0 should start its screen once the looper has run.
        screens.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        Intent chosen = shadowOf(launcher).getNextStartedActivity();
        assertEquals("com.CyleRia.AghaniWarda.Audio145616", chosen.getComponent().getClassName());

        Activity screen = start(chosen);
        shadowOf(screen).clickMenuItem(android.R.id.home);
        Intent up = shadowOf(screen).getNextStartedActivity();
        assertEquals(launcher.getClass().getName(), up.getComponent().getClassName());
        // Masking with the flag checks that it is set, whatever other flags the intent carries.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    private static Activity start(Intent intent) throws ClassNotFoundException {
        // The class comes from the intent's component name, so any Activity subclass can be
        // started this way.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // action bar and menu exist.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static Spinner findSpinner(View view) {
        // Depth-first search that returns the first Spinner it meets, or null when the tree holds
        // none.
        if (view instanceof Spinner) {
            return (Spinner) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                Spinner found = findSpinner(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
