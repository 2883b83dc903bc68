/*
 * Robolectric tests for the Playlists screen, the section MainActivity opens first. They cover
 * adding a playlist whose m3u comes from the list server, opening a playlist's channels and going
 * back, and starring a playlist into Favorite Playlists. A playlist's channels are kept in a file
 * named by the playlist's id.
 */
package iptv.zdc.com.iptv;

import static iptv.zdc.com.iptv.AppDriver.open;
import static iptv.zdc.com.iptv.AppDriver.readFile;
import static iptv.zdc.com.iptv.AppDriver.row;
import static iptv.zdc.com.iptv.AppDriver.rows;
import static iptv.zdc.com.iptv.AppDriver.title;
import static iptv.zdc.com.iptv.AppDriver.waitFor;
import static iptv.zdc.com.iptv.AppDriver.writeFile;
import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import java.util.Arrays;

import listserver.ListServer;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {
    /**
     * Id 5 means this playlist's channels are read from 5.json, which the second test writes.
     */
    private static final String NEWS = "[{\"name\":\"News\",\"url\":\"http://a/news.m3u\",\"id\":\"5\"}]";

    @Test
    public void addPlaylistReadsTheM3uAndListsIt() throws Exception {
        ListServer server = AppDriver.startServer();
        try {
            final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // On the start screen this button opens the add-playlist dialog, which has the same
            // name and url fields as the add-channel dialog.
            activity.findViewById(R.id.img_btn_right).performClick();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) dialog.findViewById(R.id.txt_playlistname)).setText("Europe");
            ((EditText) dialog.findViewById(R.id.txt_playlisturl)).setText("http://www.iptv-lists.example/list.m3u");
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

            // The row appears only after the download, so the test waits for it.
            waitFor(() -> rows(activity).size() == 1);
            assertEquals("1|Europe|http://www.iptv-lists.example/list.m3u", rows(activity).get(0));
            // the playlist takes the stored counter (0), its channels the next ids
            assertEquals("0", new JSONArray(readFile("playlists.json")).getJSONObject(0).getString("id"));
            // Playlist id 0 gives the file 0.json; the m3u's second entry, the arte stream, gets
            // id 2.
            JSONArray channels = new JSONArray(readFile("0.json"));
            assertEquals("Euronews", channels.getJSONObject(0).getString("name"));
            assertEquals("http://streams.example/arte.m3u8", channels.getJSONObject(1).getString("url"));
            assertEquals(2, channels.getJSONObject(1).getInt("id"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void aPlaylistOpensItsChannelsAndBackReturns() throws Exception {
        writeFile("playlists.json", NEWS);
        writeFile("5.json", "[{\"name\":\"CNN\",\"url\":\"http://a/cnn\",\"id\":\"6\"}]");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        row(activity, 0).findViewById(R.id.card_view).performClick();
        // Running the main looper lets the switch to the channel list finish before the title and
        // rows are read.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals("News", title(activity));
        assertEquals(Arrays.asList("1|CNN|http://a/cnn"), rows(activity));

        // Back from a playlist's channels returns to the playlists list instead of leaving the
        // activity.
        activity.onBackPressed();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals("PLAYLISTS", title(activity));
    }

    @Test
    public void aStarredPlaylistShowsUnderFavoritePlaylists() throws Exception {
        writeFile("playlists.json", NEWS);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        row(activity, 0).findViewById(R.id.po_image1).performClick();

        open(activity, R.id.menu_favorite_playlists);
        assertEquals("FAVORITE PLAYLISTS", title(activity));
        // A playlist row shows - where a channel row shows its url.
        assertEquals(Arrays.asList("1|News|-"), rows(activity));
    }
}
