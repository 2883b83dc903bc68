/*
 * Robolectric tests for the channel lists, driven through AppDriver helpers. Each test writes the
 * list files it needs, builds MainActivity, opens a drawer section and reads the list back through
 * rows(), whose strings take the form position|name|url. The tests cover adding channels,
 * swipe-to-delete with its confirmation and the search filter, and they check that downloaded
 * lists get no swipe controller.
 */
package iptv.zdc.com.iptv;

import static iptv.zdc.com.iptv.AppDriver.list;
import static iptv.zdc.com.iptv.AppDriver.open;
import static iptv.zdc.com.iptv.AppDriver.readFile;
import static iptv.zdc.com.iptv.AppDriver.row;
import static iptv.zdc.com.iptv.AppDriver.rows;
import static iptv.zdc.com.iptv.AppDriver.waitFor;
import static iptv.zdc.com.iptv.AppDriver.writeFile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SearchView;

import java.time.Duration;
import java.util.Arrays;

import listserver.ListServer;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ChannelListTest {
    /**
     * The stored ids are 3 and 4, while rows() shows 1 and 2, so the leading number is the row's
     * position, not the id.
     */
    private static final String TWO_CHANNELS = "[{\"name\":\"Arte\",\"url\":\"http://a/arte\",\"id\":\"3\"},"
            + "{\"name\":\"BBC\",\"url\":\"http://a/bbc\",\"id\":\"4\"}]";

    /**
     * Writes channels.json before the activity is built. A test that needs another file writes it
     * before calling this.
     */
    private MainActivity allChannels() throws Exception {
        writeFile("channels.json", TWO_CHANNELS);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        open(activity, R.id.menu_all_channels);
        return activity;
    }

    /**
     * This cast holds only while a channel list fills content_frame; with another section shown it
     * throws ClassCastException.
     */
    private PlaylistDetayActivity shown(MainActivity activity) {
        return (PlaylistDetayActivity) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Test
    public void allAndFavoriteChannelsListTheirFiles() throws Exception {
        writeFile("fav_channels.json", "[{\"name\":\"CNN\",\"url\":\"http://a/cnn\",\"id\":\"9\"}]");
        MainActivity activity = allChannels();
        assertEquals(Arrays.asList("1|Arte|http://a/arte", "2|BBC|http://a/bbc"), rows(activity));

        open(activity, R.id.menu_favorite_channels);
        assertEquals(Arrays.asList("1|CNN|http://a/cnn"), rows(activity));
    }

    @Test
    public void addChannelAppendsToTheFileAndReloads() throws Exception {
        MainActivity activity = allChannels();
        activity.findViewById(R.id.img_btn_right).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.txt_playlistname)).setText("Euronews");
        ((EditText) dialog.findViewById(R.id.txt_playlisturl)).setText("http://a/euronews");
        // The positive button writes the channel and reloads the list, so the new row appears
        // third without reopening the section.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertEquals("3|Euronews|http://a/euronews", rows(activity).get(2));
        assertEquals(3, new JSONArray(readFile("channels.json")).length());
    }

    @Test
    public void anAddedChannelsIdIsNotTheNextOneTheCounterGives() throws Exception {
        MainActivity activity = allChannels();
        // These two calls add channels by two paths and leave four entries; the new ones, at index
        // 2 and 3, must not share an id.
        shown(activity).update_channels_file("Euronews", "http://a/euronews");
        shown(activity).write_to_plist("channels.json", "Arte 2", "http://a/arte2");

        JSONArray channels = new JSONArray(readFile("channels.json"));
        assertNotEquals(channels.getJSONObject(2).getString("id"), channels.getJSONObject(3).getString("id"));
    }

    /**
     * Sends one touch event in list coordinates, with down time and event time both now. It then
     * runs the main looper 20 ms ahead, so callbacks the event posted run before the next event.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    @Test
    public void swipingARowRevealsDeleteWhichAsksThenDeletes() throws Exception {
        MainActivity activity = allChannels();
        RecyclerView list = list(activity);
        View first = row(activity, 0);
        // Row tops are measured from the RecyclerView, which is where the events go, so y is the
        // first row's vertical centre.
        float y = first.getTop() + first.getHeight() / 2f;
        // Presses at x 900, then moves left in 100 px steps from 850 to 50 (nine moves), then
        // lifts: an 850 px right-to-left drag.
        touch(list, MotionEvent.ACTION_DOWN, 900, y);
        for (int x = 850; x >= 50; x -= 100) {
            touch(list, MotionEvent.ACTION_MOVE, x, y);
        }
        touch(list, MotionEvent.ACTION_UP, 50, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // A tap near the right edge, where the swipe has uncovered the delete control; the app
        // asks first instead of deleting at once.
        touch(list, MotionEvent.ACTION_DOWN, 990, y);
        touch(list, MotionEvent.ACTION_UP, 990, y);

        assertEquals("Do you want to delete Arte?", AppDriver.confirmLatestSweetAlert());

        // After confirming, Arte is gone from both the list and the file, and BBC moves up to
        // position 1.
        assertEquals(Arrays.asList("1|BBC|http://a/bbc"), rows(activity));
        assertEquals(1, new JSONArray(readFile("channels.json")).length());
    }

    @Test
    public void searchFiltersByNameAndCloseShowsEveryRow() throws Exception {
        final MainActivity activity = allChannels();
        SearchView search = (SearchView) activity.findViewById(R.id.search_view);
        // Passing false sets the text without submitting it. "bb" keeps BBC and drops Arte, so the
        // match ignores case.
        search.setQuery("bb", false);
        waitFor(() -> rows(activity).size() == 1);
        assertEquals("1|BBC|http://a/bbc", rows(activity).get(0));

        // The close button is looked up by its full resource name, so getIdentifier needs no type
        // or package; closing must bring back both rows.
        search.findViewById(search.getContext().getResources().getIdentifier("android:id/search_close_btn", null, null)).performClick();
        waitFor(() -> rows(activity).size() == 2);
    }

    @Test
    public void downloadedListsGetNoSwipeToDelete() throws Exception {
        ListServer server = AppDriver.startServer();
        try {
            final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            open(activity, R.id.menu_other_popular_channels);
            waitFor(() -> rows(activity).size() == 1);
            // A list fetched from the server gets no swipe controller. The finally block stops the
            // server even when an assertion fails.
            assertNull(shown(activity).swipeController);
        } finally {
            server.stop();
        }
    }
}
