package iptv.zdc.com.iptv;

import static iptv.zdc.com.iptv.AppDriver.confirmLatestSweetAlert;
import static iptv.zdc.com.iptv.AppDriver.open;
import static iptv.zdc.com.iptv.AppDriver.openPopular;
import static iptv.zdc.com.iptv.AppDriver.row;
import static iptv.zdc.com.iptv.AppDriver.rows;
import static iptv.zdc.com.iptv.AppDriver.writeFile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.anjlab.android.iab.v3.BillingProcessor;

import listserver.ListServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AdsBillingTest {

    private ListServer server;

    @After
    public void unpaid() {
        if (server != null) {
            server.stop();
        }
        BillingProcessor.setOwnedForTest("remove_ads", false);
        BillingProcessor.setPurchasesSucceedForTest(false);
    }

    private ViewGroup banner(MainActivity activity) {
        return (ViewGroup) activity.findViewById(R.id.banner_container);
    }

    /** Taps OK on the message that the billing flow shows last, and gives its text. */
    private String okMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return message;
    }

    @Test
    public void restoringAnOwnedPurchaseMakesThePremiumUserAdFree() throws Exception {
        BillingProcessor.setOwnedForTest("remove_ads", true);
        server = AppDriver.startServer();
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog restore = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, banner(activity).getChildAt(0).getVisibility());
        open(activity, R.id.menu_all_channels);
        // the restore dialog is offered once, not again for the new screen's list
        assertSame(restore, ShadowDialog.getLatestDialog());
        assertEquals(View.VISIBLE, banner(activity).getChildAt(0).getVisibility());

        assertEquals("You have already purchased Remove Ads Package before, Do you want to restore purchases?",
                confirmLatestSweetAlert());
        assertEquals(activity.getString(R.string.purchased_before), okMessage());
        assertEquals(View.GONE, banner(activity).getChildAt(0).getVisibility());

        openPopular(activity);
        assertEquals(0, banner(activity).getChildCount());
        assertEquals("1|EN BBC One|http://streams.example/bbc1.m3u8", rows(activity).get(0));
    }

    @Test
    public void aBuyThatGoesThroughReachesTheAdapterAndHidesTheBanner() throws Exception {
        BillingProcessor.setPurchasesSucceedForTest(true);
        server = AppDriver.startServer();
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        openPopular(activity);
        row(activity, 0).findViewById(R.id.po_image1).performClick();
        confirmLatestSweetAlert();

        ShadowActivity.IntentForResult store = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(store.intent, Activity.RESULT_OK, new Intent());
        assertEquals(activity.getString(R.string.succesfull_purchase), okMessage());
        assertEquals(View.GONE, banner(activity).getChildAt(0).getVisibility());
        assertEquals("premium", activity.getSharedPreferences("preferences", Context.MODE_PRIVATE).getString("premium", ""));

        // once the store no longer holds the purchase, the next list's billing check clears premium
        BillingProcessor.setOwnedForTest("remove_ads", false);
        open(activity, R.id.menu_all_channels);
        assertEquals("", activity.getSharedPreferences("preferences", Context.MODE_PRIVATE).getString("premium", ""));
    }

    @Test
    public void backFromThePlayerShowsTheInterstitial() throws Exception {
        writeFile("channels.json", "[{\"name\":\"Arte\",\"url\":\"http://a/arte\",\"id\":\"3\"}]");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        open(activity, R.id.menu_all_channels);
        row(activity, 0).findViewById(R.id.card_view).performClick();
        controller.pause().stop();
        Robolectric.buildActivity(VlcActivity.class, shadowOf(activity).getNextStartedActivity()).setup().pause().stop();

        controller.restart().start().resume();
        assertEquals("Ad", ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString());
        assertEquals("channel", activity.getSharedPreferences("preferences", Context.MODE_PRIVATE).getString("last_activity", ""));
    }
}
