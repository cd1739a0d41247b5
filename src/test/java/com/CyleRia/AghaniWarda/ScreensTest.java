package com.CyleRia.AghaniWarda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.ListActivity;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.content.Intent;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.media.RingtoneManager;
import android.os.Environment;
import org.robolectric.shadows.ShadowEnvironment;
import com.android.internal.view.menu.ContextMenuBuilder;
import org.robolectric.shadows.ShadowDialog;
import android.widget.TextView;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** Opens every album screen and plays a tapped track on it, the host running what the screen starts. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * Suffixes of the Activity class names; playFromControls loads each one as package + ".Audio"
     * + number.
     */
    static final String[] SCREENS = {"145616", "145619", "145621", "145622", "145628", "145629", "145635", "145684", "145685", "145686", "145688", "145690", "145692", "145693", "145695", "145697", "145698", "145699", "145700", "145702", "145703", "145704", "145706", "145707", "145712", "145775", "145776", "145777", "145778", "145779", "145780", "145783", "145784", "145785", "145786", "145787", "145789", "145790", "145791", "145792", "145793", "145794", "145795", "145796"};

    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer feeds;

    /** The launcher's arrays name a podcast feed at 127.0.0.1:8089; one episode is enough here. */
    @Before
    public void serveFeed() throws Exception {
        // Holds a single episode, so the launcher's list has five rows: four array tracks and
        // Episode 1.
        byte[] feed = ("<rss version=\"2.0\"><channel><title>Show</title><item><title>Episode 1</title>"
                + "<enclosure url=\"http://127.0.0.1:8089/files/e1.ogg\"/></item></channel></rss>").getBytes("UTF-8");
        feeds = HttpServer.create(new InetSocketAddress("127.0.0.1", 8089), 0);
        // Writes the body and then closes the exchange, which ends the response.
        feeds.createContext("/feed.xml", exchange -> {
            exchange.sendResponseHeaders(200, feed.length);
            exchange.getResponseBody().write(feed);
            exchange.close();
        });
        feeds.start();
    }

    @After
    public void stopFeed() {
        // Frees port 8089 for the next test.
        feeds.stop(0);
    }

    @Test
    public void everyScreenPlaysItsTracksFromItsControls() throws Exception {
        // Every media source reports a 60 000 ms duration with no preparation delay, so seeking to
        // 30 000 lands inside the track.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Failures are collected per screen instead of stopping at the first. Comparing with an
        // empty list then prints every broken screen in one message.
        List<String> failed = new ArrayList<>();
        for (String number : SCREENS) {
            try {
                playFromControls(number);
            } catch (AssertionError | RuntimeException e) {
                failed.add(number + ": " + e);
            }
        }
        assertEquals(new ArrayList<String>(), failed);
    }

    private void playFromControls(String number) throws Exception {
        {
            // A fresh service for each screen, so no state carries over between screens.
            AudioService service = Host.audioService(app);
            Class<? extends Activity> type = Class.forName(getClass().getPackage().getName() + ".Audio" + number).asSubclass(Activity.class);
            // setup() takes the Activity through create, start, post-create, resume and visible.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type).setup();
            Activity screen = controller.get();
            // Executes what the screen started while being created, before its list is read.
            Host.run(app, service);
            ListView list = ((ListActivity) screen).getListView();
            // At least two rows are needed, because row 1 is tapped and next and previous are
            // exercised.
            assertTrue(number, list.getAdapter().getCount() >= 2);

            // Row 1 is the second track, which every screen's arrays title "Track 2".
            shadowOf(list).performItemClick(1);
            Host.run(app, service);
            assertEquals(number, PlayerState.Playing, service.getState());
            assertEquals(number, "Track 2", service.getNowPlayingText());
            assertEquals(number, "Track 2", ((TextView) screen.findViewById(R.id.track_title)).getText().toString());

            click(screen, R.id.pause, service);
            assertEquals(number + " pause", PlayerState.Paused, service.getState());
            View time = screen.findViewById(R.id.time_current);
            boolean blinked = false;
            // Four 500 ms steps make 2 s. At least one step must find the time view hidden, which
            // shows the blink while paused.
            for (int i = 0; i < 4; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                blinked |= time.getVisibility() != View.VISIBLE;
            }
            assertTrue(number + " blinks while paused", blinked);
            click(screen, R.id.play, service);
            assertEquals(number + " resume", PlayerState.Playing, service.getState());
            // After 1.5 s of playing the view must be visible, so the blinking has stopped.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
            assertEquals(number + " time shown while playing", View.VISIBLE, time.getVisibility());

            click(screen, R.id.next, service);
            // With exactly two rows, next wraps back to Track 1.
            assertEquals(number + " next", list.getAdapter().getCount() > 2 ? "Track 3" : "Track 1", service.getNowPlayingText());
            click(screen, R.id.prev, service);
            assertEquals(number + " previous", "Track 2", service.getNowPlayingText());

            SeekBar seekBar = screen.findViewById(R.id.seekbar);
            // Calls the listener directly, as a user drag (fromUser true) to 30 000 ms. The
            // position must then be within 1 000 ms of that.
            shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 30000, true);
            Host.run(app, service);
            assertTrue(number + " seek", Math.abs(service.getPosition() - 30000) < 1000);

            // Only a change of mode is checked, not which mode comes next.
            ShuffleMode shuffle = service.getShuffleMode();
            click(screen, R.id.indicator_shuffle_box, service);
            assertTrue(number + " shuffle", shuffle != service.getShuffleMode());
            RepeatMode repeat = service.getRepeatMode();
            click(screen, R.id.indicator_repeat_box, service);
            assertTrue(number + " repeat", repeat != service.getRepeatMode());

            // The list's context menu on the first row: share, set as ringtone, track info.
            contextItem(screen, list, 4, service);
            // The share item must start ACTION_SEND with text beginning "Listening to".
            Intent share = shadowOf(screen).getNextStartedActivity();
            assertEquals(number + " share", Intent.ACTION_SEND, share.getAction());
            assertTrue(number + " share text", share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Listening to"));
            // Marks external storage as mounted before the ringtone item; a default ringtone Uri
            // must exist afterwards.
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            contextItem(screen, list, 1, service);
            assertTrue(number + " ringtone", RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE) != null);
            // Group 6 opens track info for row 0, which is titled Track 1.
            contextItem(screen, list, 6, service);
            assertEquals(number + " track info", "Track 1", trackInfo(R.id.title_text));
            shadowOf(screen).clickMenuItem(R.id.goto_current_track);
            // Stop from the options menu must leave the service Stopped once Host.run has executed
            // it.
            shadowOf(screen).clickMenuItem(R.id.stop);
            Host.run(app, service);
            assertEquals(number + " stop", PlayerState.Stopped, service.getState());
            // android.R.id.home is the action bar's Up item.
            shadowOf(screen).clickMenuItem(android.R.id.home);
            Intent up = shadowOf(screen).getNextStartedActivity();
            // Up leads to the launcher; on the launcher itself it stays.
            assertEquals(number + " up", screen instanceof Audio145792 ? null : Audio145792.class.getName(),
                    up == null ? null : up.getComponent().getClassName());
            // The screen and the service are torn down before the restart below.
            controller.pause().stop().destroy();
            service.onDestroy();

            // The modes chosen are kept across a restart.
            ShuffleMode shuffled = service.getShuffleMode();
            // Recorded before the restart; the new service and screen must report the same modes.
            RepeatMode repeated = service.getRepeatMode();
            service = Host.audioService(app);
            controller = Robolectric.buildActivity(type).setup();
            Host.run(app, service);
            assertEquals(number + " shuffle kept", shuffled, service.getShuffleMode());
            assertEquals(number + " repeat kept", repeated, service.getRepeatMode());
            controller.pause().stop().destroy();
            service.onDestroy();
        }
    }

    /**
     * Uses the first row, position 0.
     */
    private void contextItem(Activity screen, ListView list, int group, AudioService service) throws Exception {
        contextItem(screen, list, group, 0, service);
    }

    private void contextItem(Activity screen, ListView list, int group, int position, AudioService service) throws Exception {
        // Android's internal menu builder collects the items the screen adds in
        // onCreateContextMenu.
        ContextMenuBuilder menu = new ContextMenuBuilder(screen);
        // The menu info targets the list's child view at position, with id 0.
        screen.onCreateContextMenu(menu, list, new AdapterView.AdapterContextMenuInfo(list.getChildAt(position), position, 0));
        for (int i = 0; i < menu.size(); i++) {
            // Items are matched by group id, and the first item in that group is selected.
            if (menu.getItem(i).getGroupId() == group) {
                screen.onContextItemSelected(menu.getItem(i));
                Host.run(app, service);
                return;
            }
        }
        // Reached only if the screen added no item in the requested group.
        throw new AssertionError("no context menu item of group " + group);
    }

    /** Waits for the track info dialog that the screen's info task opens, and reads one of its lines. */
    private static String trackInfo(int line) throws InterruptedException {
        // Polls up to 100 times, 20 ms apart (about 2 s), until the latest dialog is an
        // AlertDialog that is not a ProgressDialog; ProgressDialog extends AlertDialog, so both
        // checks are needed. Sleeping gives the background task time to work, and idle() runs the
        // results it posted to the main looper.
        for (int i = 0; i < 100 && (!(ShadowDialog.getLatestDialog() instanceof AlertDialog)
                || ShadowDialog.getLatestDialog() instanceof ProgressDialog); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Reads the line from whatever dialog is latest once the wait ends.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(line)).getText().toString();
    }

    private void click(Activity screen, int id, AudioService service) throws Exception {
        // The click runs synchronously; Host.run then executes whatever it started.
        screen.findViewById(id).performClick();
        Host.run(app, service);
    }

    @Test
    public void launcherSaysSoWhenItsFeedCannotBeRead() throws Exception {
        // Without /feed.xml the launcher's expand fails, and the unable_to_expand_playlist toast
        // is expected.
        feeds.removeContext("/feed.xml");
        AudioService service = Host.audioService(app);
        Robolectric.buildActivity(Audio145792.class).setup();
        Host.run(app, service);
        assertEquals(app.getString(R.string.unable_to_expand_playlist), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void launcherRefreshKeepsThePlayingEpisodeCurrentWhenTheFeedGainsOne() throws Exception {
        AudioService service = Host.audioService(app);
        Audio145792 launcher = Robolectric.buildActivity(Audio145792.class).setup().get();
        Host.run(app, service);
        // Row 4 is the first entry after the four array tracks, which is Episode 1.
        shadowOf(launcher.getListView()).performItemClick(4);
        Host.run(app, service);
        assertEquals("Episode 1", service.getNowPlayingText());

        // The new feed lists Episode 2 before Episode 1, so after the refresh Episode 1 moves from
        // index 4 to index 5.
        byte[] feed = ("<rss version=\"2.0\"><channel><title>Show</title><item><title>Episode 2</title>"
                + "<enclosure url=\"http://127.0.0.1:8089/files/e2.ogg\"/></item><item><title>Episode 1</title>"
                + "<enclosure url=\"http://127.0.0.1:8089/files/e1.ogg\"/></item></channel></rss>").getBytes("UTF-8");
        // The JDK server throws if a context already exists for the path, so the old context is
        // removed before the new one is created.
        feeds.removeContext("/feed.xml");
        feeds.createContext("/feed.xml", exchange -> {
            exchange.sendResponseHeaders(200, feed.length);
            exchange.getResponseBody().write(feed);
            exchange.close();
        });
        shadowOf(launcher).clickMenuItem(R.id.refresh);
        Host.run(app, service);

        assertEquals("Episode 1", launcher.playlist.getItem(5).getTitle());
        // The service's current index follows the playing episode to 5 rather than staying at 4.
        assertEquals(5, service.getPlaylist().getCurrentIndex());
    }

    @Test
    public void launcherShowsTheLiveStreamsStatus() throws Exception {
        // Comma-separated status page. The expected text takes the listener count from the first
        // field and the unique count from the fifth.
        byte[] status = "<html><body>5,1,9,32,7,128,Song</body></html>".getBytes("UTF-8");
        // Served by the same server on 8089, at path /7.html.
        feeds.createContext("/7.html", exchange -> {
            exchange.sendResponseHeaders(200, status.length);
            exchange.getResponseBody().write(status);
            exchange.close();
        });
        AudioService service = Host.audioService(app);
        Audio145792 launcher = Robolectric.buildActivity(Audio145792.class).setup().get();
        Host.run(app, service);
        // Index 3 is the live stream, titled Track 4.
        assertEquals("Track 4", launcher.playlist.getItem(3).getTitle());
        // Opens track info (group 6) for row 3, the stream.
        contextItem(launcher, launcher.getListView(), 6, 3, service);
        assertTrue(trackInfo(R.id.shoutcast_text).contains("Current listeners: 5 (7 unique)"));
    }
}
