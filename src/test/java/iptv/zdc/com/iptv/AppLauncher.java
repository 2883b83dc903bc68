package iptv.zdc.com.iptv;

import listserver.ListServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric, with the list server stand-in, and prints its first screen.
 * Outside surefire's test pattern: run it with mvn test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        ListServer server = AppDriver.startServer();
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            System.out.println("Screen: " + AppDriver.title(activity));
            for (String row : AppDriver.rows(activity)) {
                System.out.println("  " + row);
            }
            System.out.println("Menu: Playlists, Favorite Playlists, All Channels, Favorite Channels, Popular Channels, Other Popular Channels");
        } finally {
            server.stop();
        }
    }
}
