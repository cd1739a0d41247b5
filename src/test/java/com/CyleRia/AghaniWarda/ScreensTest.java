package com.CyleRia.AghaniWarda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.ListActivity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import com.sun.net.httpserver.HttpServer;
import java.lang.reflect.Method;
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

/** Opens every album screen and plays a tapped track on it, the host running what the screen starts. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    static final String[] SCREENS = {"145792"};

    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer feeds;

    /** The launcher's arrays name a podcast feed at 127.0.0.1:8089; one episode is enough here. */
    @Before
    public void serveFeed() throws Exception {
        byte[] feed = ("<rss version=\"2.0\"><channel><title>Show</title><item><title>Episode 1</title>"
                + "<enclosure url=\"http://127.0.0.1:8089/files/e1.ogg\"/></item></channel></rss>").getBytes("UTF-8");
        feeds = HttpServer.create(new InetSocketAddress("127.0.0.1", 8089), 0);
        feeds.createContext("/feed.xml", exchange -> {
            exchange.sendResponseHeaders(200, feed.length);
            exchange.getResponseBody().write(feed);
            exchange.close();
        });
        feeds.start();
    }

    @After
    public void stopFeed() {
        feeds.stop(0);
    }

    @Test
    public void everyScreenOpensAndPlaysATappedTrack() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        for (String number : SCREENS) {
            AudioService service = Robolectric.buildService(AudioService.class).create().get();
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class), service.onBind(null));
            Class<? extends Activity> type = Class.forName(getClass().getPackage().getName() + ".Audio" + number).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type).setup();
            host(service);
            ListView list = ((ListActivity) controller.get()).getListView();
            assertTrue(number, list.getAdapter().getCount() >= 2);

            shadowOf(list).performItemClick(1);
            host(service);
            assertEquals(number, PlayerState.Playing, service.getState());
            assertEquals(number, "Track 2", service.getNowPlayingText());
            controller.pause().stop().destroy();
            service.onDestroy();
        }
    }

    /** The host's part: runs the services the screen started until nothing is left. */
    private void host(AudioService service) throws Exception {
        for (Intent intent; ; ) {
            shadowOf(Looper.getMainLooper()).idle();
            if ((intent = shadowOf(app).getNextStartedService()) == null) return;
            String name = intent.getComponent().getClassName();
            if (name.equals(AudioService.class.getName())) {
                service.onStartCommand(intent, 0, 1);
            } else if (name.endsWith("_PlaylistManager")) {
                Object manager = Robolectric.buildService(Class.forName(name).asSubclass(android.app.Service.class), intent).create().get();
                Method handle = manager.getClass().getDeclaredMethod("onHandleIntent", Intent.class);
                handle.setAccessible(true);
                handle.invoke(manager, intent);
            }
        }
    }
}
