/*
 * On a first start, MainActivity writes the four list files as empty arrays, stores channel_id 0
 * and shows PLAYLISTS. The test then opens each drawer section in turn and checks which fragment
 * fills content_frame and which title it sets.
 */
package iptv.zdc.com.iptv;

import static iptv.zdc.com.iptv.AppDriver.open;
import static iptv.zdc.com.iptv.AppDriver.readFile;
import static iptv.zdc.com.iptv.AppDriver.title;
import static iptv.zdc.com.iptv.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.support.v4.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void firstStartCreatesTheListFilesAndTheMenuOpensEachSection() throws Exception {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (String name : new String[]{"channels.json", "fav_channels.json", "fav_playlists.json", "playlists.json"}) {
            assertEquals("[]", readFile(name));
        }
        assertEquals(0, activity.getSharedPreferences("preferences", Context.MODE_PRIVATE).getInt("channel_id", -1));
        assertEquals("PLAYLISTS", title(activity));

        // Three arrays read by one index: menus[i] must show screens[i] titled titles[i]. Both
        // popular sections share the title and the fragment class.
        int[] menus = {R.id.menu_favorite_playlists, R.id.menu_all_channels, R.id.menu_favorite_channels,
                R.id.menu_popular_channels, R.id.menu_other_popular_channels, R.id.menu_playlists};
        String[] titles = {"FAVORITE PLAYLISTS", "ALL CHANNELS", "FAVORITE CHANNELS", "POPULAR CHANNELS",
                "POPULAR CHANNELS", "PLAYLISTS"};
        Class<?>[] screens = {PlaylistActivity.class, PlaylistDetayActivity.class, PlaylistDetayActivity.class,
                PlaylistDetayActivity.class, PlaylistDetayActivity.class, PlaylistActivity.class};
        for (int i = 0; i < menus.length; i++) {
            open(activity, menus[i]);
            final Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
            assertEquals(screens[i], shown.getClass());
            assertEquals(titles[i], title(activity));
            // mmDialog is null in sections that read local files, so only the downloading sections
            // are waited on.
            if (shown instanceof PlaylistDetayActivity && ((PlaylistDetayActivity) shown).mmDialog != null) {
                // no list server here: wait until the download gives up
                waitFor(() -> !((PlaylistDetayActivity) shown).mmDialog.isShowing());
            }
        }
    }
}
