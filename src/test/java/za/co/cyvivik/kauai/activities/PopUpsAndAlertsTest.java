/*
 * Drives HomeActivity and AlertActivity under Robolectric to check that pop-ups written under a
 * user's popups path in the database show as dialogs, get a non-zero shownAt written back, and
 * send their links and buttons to the right screen. Each test opens home for its own mobile number
 * through StandIn, writes pop-up JSON with StandIn.dbPut, then polls with StandIn.await, because
 * the dialog, the shownAt write and any screen change happen asynchronously. dialogWith, text and
 * shownAt read back the latest shown dialog and the stored pop-up, and the intent-driven alerts
 * are checked the same way through their title and message views.
 */
package za.co.cyvivik.kauai.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import za.co.cyvivik.kauai.Host;
import za.co.cyvivik.kauai.R;
import za.co.cyvivik.kauai.StandIn;
import za.co.cyvivik.kauai.fragments.RewardsCardFragment;
import za.co.cyvivik.kauai.fragments.TermsFragment;
import za.co.cyvivik.kauai.models.CouponModel;
import za.co.cyvivik.kauai.models.PointModel;

@RunWith(RobolectricTestRunner.class)
public class PopUpsAndAlertsTest {

    /**
     * The Robolectric application, used to build intents, open the "kauai" SharedPreferences and
     * create the local models.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Host.install();
    }

    @After
    public void tearDown() {
        StandIn.signOutDatabase();
    }

    /**
     * Waits until the latest dialog is showing and contains the given view, then returns it;
     * requiring the view keeps a different dialog that happens to be latest and showing from
     * ending the wait.
     */
    private static Dialog dialogWith(final int viewId) throws Exception {
        StandIn.await("dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(viewId) != null);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * A missing id or a view that is not a TextView throws here instead of giving an empty string.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Reads the stored pop-up at path; an absent node comes back as the string "null" and counts
     * as 0, and a pop-up without a shownAt field also gives 0 through optLong.
     */
    private static long shownAt(String path) throws Exception {
        String popUp = StandIn.db(path);
        return "null".equals(popUp) ? 0 : new JSONObject(popUp).optLong("shownAt");
    }

    @Test
    public void htmlPopUpOpensAWebViewWhoseAppLinksSwitchScreens() throws Exception {
        final HomeActivity home = StandIn.openHome("27825554001").get();
        final String path = "kauai/users/" + StandIn.account() + "/popups/html/h1";
        // shownAt 0 marks the pop-up as not yet seen, which is what makes home show it; a non-zero
        // value keeps it hidden, as the third test shows.
        StandIn.dbPut(path, "{\"html\":\"<a href='kauaiapp://a/terms'>Terms</a>\",\"sentAt\":1,\"shownAt\":0}");

        // The pop-up's html must reach the WebView through loadDataWithBaseURL with its app link
        // kept intact.
        WebView web = dialogWith(R.id.webview).findViewById(R.id.webview);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("kauaiapp://a/terms"));
        StandIn.await("shownAt", () -> shownAt(path) > 0);

        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "kauaiapp://a/terms"));
        StandIn.await("terms screen", () -> StandIn.screen(home) instanceof TermsFragment);
        // Any other URL is consumed too, but handed to an ACTION_VIEW intent started from home
        // with the same URL as its data.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.example.com/menu"));
        Intent viewer = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("https://www.example.com/menu", viewer.getDataString());
    }

    @Test
    public void simplePopUpShowsTheNotificationAndARewardOneOpensRewards() throws Exception {
        final HomeActivity home = StandIn.openHome("27825554002").get();
        final String path = "kauai/users/" + StandIn.account() + "/popups/simple/s1";
        // reward true is what makes closing this pop-up open the rewards card.
        StandIn.dbPut(path, "{\"heading\":\"A gift\",\"description\":\"A smoothie on us\",\"reward\":true,\"sentAt\":1,\"shownAt\":0}");

        Dialog alert = dialogWith(R.id.txt_title);
        assertEquals("A gift", text(alert, R.id.txt_title));
        assertEquals("A smoothie on us", text(alert, R.id.txt_message));
        StandIn.await("shownAt", () -> shownAt(path) > 0);
        // closeBtn on a reward pop-up switches home to RewardsCardFragment.
        alert.findViewById(R.id.closeBtn).performClick();
        StandIn.await("rewards", () -> StandIn.screen(home) instanceof RewardsCardFragment);
    }

    @Test
    public void onlyUnshownPopUpsShowAndThoseThatArriveInTheBackgroundWaitForHome() throws Exception {
        // The controller is kept rather than the activity so the test can pause and resume home.
        ActivityController<HomeActivity> home = StandIn.openHome("27825554003");
        String popUps = "kauai/users/" + StandIn.account() + "/popups/simple/";
        // "old" already has shownAt 5, so it counts as seen: it must not show and its value must
        // still be 5 at the end.
        StandIn.dbPut(popUps + "old", "{\"heading\":\"Old\",\"description\":\"seen\",\"sentAt\":1,\"shownAt\":5}");
        // Pausing before "new" is written makes it arrive while home is in the background.
        home.pause();
        StandIn.dbPut(popUps + "new", "{\"heading\":\"New\",\"description\":\"waiting\",\"sentAt\":2,\"shownAt\":0}");
        Thread.sleep(500);
        StandIn.await("queued", () -> true);
        // After the wait, "new" must still be unshown because home is paused.
        assertEquals(0, shownAt(popUps + "new"));

        // Resuming must show the waiting "new" pop-up.
        home.resume();
        Dialog alert = dialogWith(R.id.txt_title);
        assertEquals("New", text(alert, R.id.txt_title));
        StandIn.await("shownAt", () -> shownAt(popUps + "new") > 0);
        assertEquals(5, shownAt(popUps + "old"));
        // cl_btn closes the dialog; this pop-up has no reward flag, so no screen change is
        // expected.
        alert.findViewById(R.id.cl_btn).performClick();

        // A second pause and resume must not show "new" again, since its shownAt is now set; the
        // latest dialog stays the closed one.
        home.pause().resume();
        Thread.sleep(500);
        StandIn.await("nothing again", () -> true);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void alertsFromStartAndBroadcastShowAndARewardOneOpensRewards() throws Exception {
        StandIn.openHome("27825554004");
        // The activity from openHome is not kept; a second HomeActivity is built from an intent
        // whose show_alert extra makes it show the alert at start.
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)
                .putExtra("show_alert", true).putExtra("alert_type", "stamp").putExtra("alert_title", "Congrats")
                .putExtra("alert_details", "A new reward").putExtra("is_reward", true)).setup().get();
        Dialog alert = dialogWith(R.id.txt_title);
        assertEquals("Congrats", text(alert, R.id.txt_title));
        assertEquals("A new reward", text(alert, R.id.txt_message));
        // With is_reward true, cl_btn leads to the rewards card.
        alert.findViewById(R.id.cl_btn).performClick();
        StandIn.await("rewards", () -> StandIn.screen(home) instanceof RewardsCardFragment);

        // A broadcast with this action reaches home and must open a new dialog, distinct from the
        // start alert as assertNotEquals checks.
        home.sendBroadcast(new Intent("za.co.cyvivik.kauai.receiver.GCMNotificationIntentService")
                .putExtra("alert_type", "stamp").putExtra("alert_title", "Stamped")
                .putExtra("alert_details", "One more stamp").putExtra("is_reward", false));
        Dialog notification = dialogWith(R.id.txt_title);
        assertNotEquals(alert, notification);
        assertEquals("One more stamp", text(notification, R.id.txt_message));
    }

    @Test
    public void alertActivityShowsItsAlertAndRefreshesCouponsAndPoints() throws Exception {
        // Signs in without HomeActivity and writes authToken and accountNumber into the "kauai"
        // prefs directly, so AlertActivity starts with a session.
        JSONObject session = StandIn.signIn("27825554005");
        final String account = session.getString("accountNumber");
        app.getSharedPreferences("kauai", Context.MODE_PRIVATE).edit().putString("authToken", session.getString("authToken"))
                .putString("accountNumber", account).commit();
        // Points and one voucher are seeded before AlertActivity starts, so its refresh has data
        // to copy into the local models.
        StandIn.dbPut("kauai/users/" + account + "/points", "{\"coffee\":1,\"smoothie\":6,\"protein\":0}");
        StandIn.dbPut("kauai/users/" + account + "/vouchers/v1",
                "{\"voucherNumber\":\"7100000001\",\"voucherType\":\"kauai/voucherTypes/freeSmoothie\"}");

        AlertActivity alert = Robolectric.buildActivity(AlertActivity.class, new Intent(app, AlertActivity.class)
                .putExtra("alert_title", "Welcome back").putExtra("alert_details", "Your card was updated")).setup().get();
        assertEquals("Welcome back", ((TextView) alert.findViewById(R.id.txt_title)).getText().toString());
        assertEquals("Your card was updated", ((TextView) alert.findViewById(R.id.txt_message)).getText().toString());
        // The voucher is read back through CouponModel for the account, its voucherNumber becoming
        // the coupon number.
        StandIn.await("coupon", () -> new CouponModel(app).getAllCouponsByAccountNumber(account).size() == 1);
        assertEquals("7100000001", new CouponModel(app).getAllCouponsByAccountNumber(account).get(0).getCoupon_number());
        // The smoothie count of 6 must reach PointModel for the same account.
        StandIn.await("points", () -> new PointModel(app).getPointByAccountNumber(account) != null);
        assertEquals(6, new PointModel(app).getPointByAccountNumber(account).getSmoothie());

        // closeBtn finishes AlertActivity.
        alert.findViewById(R.id.closeBtn).performClick();
        assertTrue(alert.isFinishing());
    }
}
