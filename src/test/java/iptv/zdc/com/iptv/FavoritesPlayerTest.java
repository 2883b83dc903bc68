/*
 * Robolectric tests for a row's star, a ShineButton that adds a channel to fav_channels.json and
 * removes it on a second tap, and for a tap on the row, which starts VlcActivity with the stream
 * url. Popular channels come from the list server; without the remove_ads purchase a popular
 * channel cannot be replayed at once or starred.
 */
package iptv.zdc.com.iptv;

import static iptv.zdc.com.iptv.AppDriver.open;
import static iptv.zdc.com.iptv.AppDriver.openPopular;
import static iptv.zdc.com.iptv.AppDriver.readFile;
import static iptv.zdc.com.iptv.AppDriver.row;
import static iptv.zdc.com.iptv.AppDriver.rows;
import static iptv.zdc.com.iptv.AppDriver.writeFile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.sackcentury.shinebuttonlib.ShineButton;

import java.util.Arrays;

import listserver.ListServer;

import cn.pedant.SweetAlert.SweetAlertDialog;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FavoritesPlayerTest {
    private static final String ARTE = "{\"name\":\"Arte\",\"url\":\"http://a/arte\",\"id\":\"3\"}";
    private ListServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    private MainActivity allChannels(String channels) throws Exception {
        writeFile("channels.json", channels);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        open(activity, R.id.menu_all_channels);
        return activity;
    }

    private ShineButton star(MainActivity activity, int position) {
        return (ShineButton) row(activity, position).findViewById(R.id.po_image1);
    }

    /** Clicks a row and gives the player's intent that it started, or null. */
    private Intent play(MainActivity activity, int position) {
        row(activity, position).findViewById(R.id.card_view).performClick();
        // Robolectric hands out each started intent only once. If the click started nothing, this
        // gives null.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void theStarAddsToFavoritesAndASecondTapRemoves() throws Exception {
        MainActivity activity = allChannels("[" + ARTE + "]");
        // One tap writes Arte to the favourites file. In Favorite Channels the star is hidden;
        // back in All Channels it shows checked, and a second tap leaves the file as an empty
        // array.
        star(activity, 0).performClick();
        assertEquals("Arte", new JSONArray(readFile("fav_channels.json")).getJSONObject(0).getString("name"));

        open(activity, R.id.menu_favorite_channels);
        assertEquals(Arrays.asList("1|Arte|http://a/arte"), rows(activity));
        assertEquals(View.GONE, star(activity, 0).getVisibility());

        open(activity, R.id.menu_all_channels);
        assertTrue(star(activity, 0).isChecked());
        star(activity, 0).performClick();
        assertEquals("[]", readFile("fav_channels.json"));
    }

    @Test
    public void aChannelAlreadyInFavoritesGivesTheExistsDialog() throws Exception {
        // two rows with one id, as the old Add Channel wrote them
        MainActivity activity = allChannels("[" + ARTE + "," + ARTE.replace("Arte", "Arte HD") + "]");
        // The url holds "arte" in lower case, so replace changes only the name. Both rows keep id
        // 3, so the second star is refused with Playlist Exists and the file keeps one favourite.
        star(activity, 0).performClick();
        star(activity, 1).performClick();

        assertEquals("Playlist Exists", ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getTitleText());
        assertEquals(1, new JSONArray(readFile("fav_channels.json")).length());
    }

    @Test
    public void aRowStartsThePlayerWhichRecordsItself() throws Exception {
        MainActivity activity = allChannels("[" + ARTE + "]");
        Intent intent = play(activity, 0);
        assertEquals(VlcActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("http://a/arte", intent.getStringExtra("com.compdigitec.libvlcandroidsample.VideoActivity.location"));

        // Building the player from the intent shows the channel name as its title and stores "VLC"
        // as last_activity in the preferences file.
        VlcActivity player = Robolectric.buildActivity(VlcActivity.class, intent).setup().get();
        assertEquals("Arte", player.getTitle().toString());
        assertEquals("VLC", player.getSharedPreferences("preferences", Context.MODE_PRIVATE).getString("last_activity", ""));
    }

    @Test
    public void aPopularChannelPlaysOnceInThreeMinutesWithoutPremium() throws Exception {
        server = AppDriver.startServer();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        openPopular(activity);
        // The first play of row 0 is let through, and the player is set up from its intent as it
        // would be in the app.
        Robolectric.buildActivity(VlcActivity.class, play(activity, 0)).setup();

        // Playing the same channel again at once starts nothing and shows the purchase dialog.
        // Another channel, EN CNN, still starts, with its name in pop_name.
        assertNull(play(activity, 0));
        assertEquals("Remove Ads Package Needed", ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getTitleText());
        assertEquals("EN CNN", play(activity, 1).getStringExtra("pop_name"));
    }

    @Test
    public void starringAPopularChannelAsksToBuyWhichBuysNothing() throws Exception {
        server = AppDriver.startServer();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        openPopular(activity);
        star(activity, 0).performClick();

        assertEquals("Remove Ads Package Needed", ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getTitleText());
        // Confirming starts no activity, because BillingProcessor here opens a purchase screen
        // only after setPurchasesSucceedForTest(true). The star stays unchecked and favourites
        // stay empty.
        AppDriver.confirmLatestSweetAlert();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(star(activity, 0).isChecked());
        assertEquals("[]", readFile("fav_channels.json"));
    }
}
