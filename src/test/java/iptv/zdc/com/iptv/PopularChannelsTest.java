/*
 * Robolectric tests for the Popular and Other Popular sections, whose lists come from the list
 * server. They check that popular urls are hidden and that the no-internet dialog shows when
 * nothing answers. They also cover an error status or a non-JSON body, the language and country
 * filters with their counts, and which stars send a report to the server. The @After method stops
 * any server and takes back the owned purchase.
 */
package iptv.zdc.com.iptv;

import static iptv.zdc.com.iptv.AppDriver.open;
import static iptv.zdc.com.iptv.AppDriver.row;
import static iptv.zdc.com.iptv.AppDriver.rows;
import static iptv.zdc.com.iptv.AppDriver.waitFor;
import static iptv.zdc.com.iptv.AppDriver.writeFile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.AlertDialog;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.anjlab.android.iab.v3.BillingProcessor;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import listserver.ListServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PopularChannelsTest {
    private ListServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
        // BillingProcessor keeps owned products in a static set that outlasts a test, so a
        // purchase granted in one test is removed here.
        BillingProcessor.setOwnedForTest("remove_ads", false);
    }

    private MainActivity popular() throws Exception {
        server = AppDriver.startServer();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppDriver.openPopular(activity);
        return activity;
    }

    private PlaylistDetayActivity shown(MainActivity activity) {
        return (PlaylistDetayActivity) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Opens the filter dialog, picks By Language or By Country, and gives the picker's items. */
    private ListView picker(MainActivity activity, int button) {
        activity.findViewById(R.id.img_btn_right).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(button).performClick();
        // After the button click, the latest dialog is the picker that the button opened, not the
        // filter dialog.
        return ShadowAlertDialog.getLatestAlertDialog().getListView();
    }

    private List<String> items(ListView items) {
        String[] names = new String[items.getAdapter().getCount()];
        for (int i = 0; i < names.length; i++) {
            names[i] = items.getAdapter().getItem(i).toString();
        }
        return Arrays.asList(names);
    }

    @Test
    public void popularAndOtherListsComeFromTheServerWithUrlsHidden() throws Exception {
        final MainActivity activity = popular();
        // Popular rows show URL is Hidden in place of the url, while Other Popular shows the real
        // stream url.
        assertEquals(Arrays.asList("1|EN BBC One|URL is Hidden", "2|EN CNN|URL is Hidden", "3|TR TRT 1|URL is Hidden"),
                rows(activity));

        open(activity, R.id.menu_other_popular_channels);
        waitFor(() -> rows(activity).size() == 1);
        assertEquals("1|DE Das Erste|http://streams.example/daserste.m3u8", rows(activity).get(0));
    }

    @Test
    public void withNoServerTheNoInternetDialogShows() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        open(activity, R.id.menu_popular_channels);
        final PlaylistDetayActivity shown = shown(activity);
        // The wait dialog closes once the request fails; the message is then read from the latest
        // AlertDialog's message view.
        waitFor(() -> !shown.mmDialog.isShowing());
        TextView message = (TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.no_internet), message.getText().toString());
    }

    @Test
    public void anErrorStatusOrABodyThatIsNotJsonClosesTheWaitDialogAndSearchCloses() throws Exception {
        File folder = Files.createTempDirectory("no-lists").toFile();
        server = new ListServer(folder, 80);
        // first a 404 (no popular.json), then a 200 whose body is not a JSON array
        for (String body : new String[]{null, "<html>busy</html>"}) {
            if (body != null) {
                Files.write(new File(folder, "popular.json").toPath(), body.getBytes("UTF-8"));
            }
            // Each body gets a fresh activity, so each round downloads again.
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            open(activity, R.id.menu_popular_channels);
            final PlaylistDetayActivity shown = shown(activity);
            waitFor(() -> !shown.mmDialog.isShowing());
            SearchView search = (SearchView) activity.findViewById(R.id.search_view);
            // Closing search after a failed download must leave an empty list.
            search.findViewById(search.getContext().getResources().getIdentifier("android:id/search_close_btn", null, null)).performClick();
            assertEquals(Arrays.asList(), rows(activity));
        }
    }

    @Test
    public void filterByLanguageCountsFirstWordsAndFilters() throws Exception {
        final MainActivity activity = popular();
        ListView languages = picker(activity, R.id.btn_bylanguage);
        // Counts go by the first word of each name: EN BBC One and EN CNN make EN (2), and TR TRT
        // 1 makes TR (1).
        assertEquals(Arrays.asList("EN (2)", "TR (1)"), items(languages));

        // Item 0 is EN, so the two EN rows stay, with EN CNN second.
        languages.performItemClick(null, 0, 0);
        waitFor(() -> rows(activity).size() == 2);
        assertEquals("2|EN CNN|URL is Hidden", rows(activity).get(1));
    }

    @Test
    public void filterByCountryListsTheDownloadsCountriesAndFilters() throws Exception {
        final MainActivity activity = popular();
        ListView countries = picker(activity, R.id.btn_bycountry);
        List<String> names = items(countries);
        assertEquals(3, names.size());
        // The countries come from the downloaded data, not from the names. There are three, and
        // the third is United States with one channel; picking it leaves EN CNN at position 1.
        assertEquals("United States (1)", names.get(2));

        countries.performItemClick(null, 2, 0);
        waitFor(() -> rows(activity).size() == 1);
        assertEquals("1|EN CNN|URL is Hidden", rows(activity).get(0));
    }

    @Test
    public void starringReportsFromAllChannelsButNotFromPopular() throws Exception {
        writeFile("channels.json", "[{\"name\":\"Arte\",\"url\":\"http://a/arte\",\"id\":\"3\"},"
                + "{\"name\":\"BBC\",\"url\":\"http://a/bbc\",\"id\":\"4\"}]");
        // a premium user may star popular channels: restore a purchase through the billing flow
        BillingProcessor.setOwnedForTest("remove_ads", true);
        server = AppDriver.startServer();
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Accepts the prompts the start shows, the sweet alert and then the plain AlertDialog, in
        // that order, before Popular opens.
        AppDriver.confirmLatestSweetAlert();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.openPopular(activity);

        // With remove_ads owned, starring a popular channel is allowed, but it sends no report.
        row(activity, 0).findViewById(R.id.po_image1).performClick();

        open(activity, R.id.menu_all_channels);
        row(activity, 1).findViewById(R.id.po_image1).performClick();
        final File reports = new File(AppDriver.SERVER_FOLDER, "reports.txt");
        waitFor(reports::exists);
        // Only BBC, row 1 of All Channels, is reported, as one tab-separated name and url line in
        // the server folder's reports.txt. The test waits for that file because the report is
        // written later.
        assertEquals(Arrays.asList("BBC\thttp://a/bbc"), Files.readAllLines(reports.toPath()));
        assertFalse(AppDriver.readFile("fav_channels.json").isEmpty());
    }
}
