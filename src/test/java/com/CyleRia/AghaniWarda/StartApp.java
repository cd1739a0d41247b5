/*
 * Starts the app the way a launcher would and prints the launcher's visible views as an indented
 * text tree, once on arrival and once after tapping the second row. It finds the launcher by
 * resolving ACTION_MAIN with CATEGORY_LAUNCHER through the package manager rather than by naming a
 * class. It starts TrackServer's main reflectively and uses Host to run what the screen starts.
 * Nothing is asserted; the output is meant to be read.
 */
package com.CyleRia.AghaniWarda;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Starts the app as its host would (README: mvn -q test -Dtest=StartApp) and prints what the launcher shows. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        // Every media source reports 60 000 ms with no preparation delay, so the tapped track can
        // start playing.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // The stand-in server for the launcher's network tracks (stubs/TrackServer.java).
        Class.forName("TrackServer").getMethod("main", String[].class).invoke(null, (Object) new String[0]);
        AudioService service = Host.audioService(RuntimeEnvironment.getApplication());
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Returns null if no Activity in the package answers the launcher intent, in which case
        // the next line throws.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
        Class<? extends Activity> type = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        // The launch intent is handed to the Activity, so it starts as it would from a launcher.
        Activity screen = Robolectric.buildActivity(type, main).setup().get();
        Host.run(RuntimeEnvironment.getApplication(), service);
        System.out.println("Launcher: " + type.getSimpleName() + ", title: " + screen.getTitle());
        print(screen.getWindow().getDecorView(), "");
        ListView list = screen.findViewById(android.R.id.list);
        Shadows.shadowOf(list).performItemClick(1);
        Host.run(RuntimeEnvironment.getApplication(), service);
        // Two seconds of main-looper time let posted UI updates run before the second print.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        System.out.println("After tapping track 2 (" + service.getState() + "):");
        print(screen.getWindow().getDecorView(), "");
    }

    /**
     * Walks the tree depth first. A view that is not VISIBLE is skipped together with its whole
     * subtree.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        // A text view with text prints its class and text, [on] or [off] for a CompoundButton, and
        // a disabled marker.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String state = view instanceof CompoundButton ? (((CompoundButton) view).isChecked() ? " [on]" : " [off]") : "";
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText() + state
                    + (view.isEnabled() ? "" : " (disabled)"));
        } else if (view.isClickable() && !(view instanceof ViewGroup)) {
            System.out.println(indent + view.getClass().getSimpleName()
                    + (view.getId() == View.NO_ID ? "" : " " + view.getResources().getResourceEntryName(view.getId()))
                    + (view.isEnabled() ? "" : " (disabled)"));
        }
        // A list is printed from its adapter rather than its laid-out children, so every row
        // prints even when off screen. Each row is a new view from getView with a null
        // convertView.
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                print(list.getAdapter().getView(i, null, list), indent + "  row " + (i + 1) + ": ");
            }
        } else if (view instanceof ViewGroup) {
            // Other groups recurse into their children with the same indent.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent);
        }
    }
}
