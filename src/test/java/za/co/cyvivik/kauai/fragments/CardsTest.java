/*
 * Checks the stamp cards shown in HomeActivity: how points written under a user's points path fill
 * four stamp rows, that each card fragment reads its own counter and follows later changes, the
 * account barcode on the card back, and the stored flip state. rows() turns the child count of
 * each stamp row into a four-digit string, so "3310" means seven stamps. pendingReloads and
 * receivers count a card's objects by class names that start with the card's name and "$", which
 * matches its nested and anonymous classes, to show that pausing removes a card's queued reloads
 * and registered receivers and resuming restores exactly one of each.
 */
package za.co.cyvivik.kauai.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

import za.co.cyvivik.kauai.Host;
import za.co.cyvivik.kauai.R;
import za.co.cyvivik.kauai.StandIn;
import za.co.cyvivik.kauai.activities.HomeActivity;
import za.co.cyvivik.kauai.views.TradeGothicVerticalTextView;

@RunWith(RobolectricTestRunner.class)
public class CardsTest {

    /**
     * The stamp rows from first to last; rows() reads them in this order.
     */
    private static final int[] ROWS = {R.id.stamp_container_row1, R.id.stamp_container_row2,
            R.id.stamp_container_row3, R.id.stamp_container_row4};

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * home and account are set by each test before rows() or points() are used.
     */
    private HomeActivity home;
    private String account;

    @Before
    public void setUp() {
        Host.install();
    }

    @After
    public void tearDown() {
        StandIn.signOutDatabase();
    }

    /**
     * Each row holds at most three stamps, so every count is one digit and the string is always
     * four characters long.
     */
    private String rows() {
        StringBuilder counts = new StringBuilder();
        for (int row : ROWS) {
            counts.append(((ViewGroup) home.findViewById(row)).getChildCount());
        }
        return counts.toString();
    }

    /**
     * Writes all three counters at once, replacing the previous points node.
     */
    private void points(int coffee, int smoothie, int protein) throws Exception {
        StandIn.dbPut("kauai/users/" + account + "/points",
                "{\"coffee\":" + coffee + ",\"smoothie\":" + smoothie + ",\"protein\":" + protein + "}");
    }

    @Test
    public void eachCardStampsItsOwnPointsAndFollowsNewOnes() throws Exception {
        home = StandIn.openHome("27825552001").get();
        account = StandIn.account();
        // The smoothie card shows first: 7 smoothie stamps fill rows of three as 3, 3, 1, 0.
        points(4, 7, 2);
        StandIn.await("smoothie stamps", () -> rows().equals("3310"));

        StandIn.showFromMenu(home, R.id.btn_menu_protein_smoothie, ProteinSmoothieCardFragment.class);
        // Protein 2 gives "2000"; rewriting protein to 5 gives "3200"; the coffee card then shows
        // its own 4 as "3100".
        StandIn.await("protein stamps", () -> rows().equals("2000"));
        points(4, 7, 5);
        StandIn.await("new protein stamps", () -> rows().equals("3200"));

        StandIn.showFromMenu(home, R.id.btn_menu_coffee, CoffeeCardFragment.class);
        StandIn.await("coffee stamps", () -> rows().equals("3100"));
    }

    @Test
    public void stampsFillThreeARowAndShowTwelveAtMost() throws Exception {
        home = StandIn.openHome("27825552002").get();
        account = StandIn.account();
        // 12 fills all four rows; 14 still shows "3333", so points past twelve add no stamps.
        int[] counts = {0, 1, 3, 4, 12, 14};
        String[] expected = {"0000", "1000", "3000", "3100", "3333", "3333"};
        for (int i = 0; i < counts.length; i++) {
            points(0, counts[i], 0);
            final String rows = expected[i];
            // Copied to a final local because the lambda can capture only effectively final
            // values.
            StandIn.await(counts[i] + " stamps", () -> rows.equals(rows()));
        }
    }

    private static boolean of(Class<?> card, Object part) {
        // Nested and anonymous classes of the card are named with the card's name followed by "$".
        return part != null && part.getClass().getName().startsWith(card.getName() + "$");
    }

    /** The stamp reloads of a card waiting in the main looper's queue. */
    private static int pendingReloads(Class<?> card) {
        int count = 0;
        // Walks the main looper's queue from its private mMessages head along each message's next
        // field, counting callbacks that belong to the card.
        Message message = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages");
        for (; message != null; message = ReflectionHelpers.getField(message, "next")) {
            count += of(card, message.getCallback()) ? 1 : 0;
        }
        return count;
    }

    /** The notification receivers of a card that are registered. */
    private int receivers(Class<?> card) {
        int count = 0;
        // Counts receivers registered on the application whose class belongs to the card.
        for (ShadowApplication.Wrapper registered : shadowOf((Application) app).getRegisteredReceivers()) {
            count += of(card, registered.getBroadcastReceiver()) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void aPausedCardStopsItsReloadsAndNotificationsAndResumesThem() throws Exception {
        ActivityController<HomeActivity> controller = StandIn.openHome("27825552004");
        home = controller.get();
        final SharedPreferences prefs = app.getSharedPreferences("kauai", Context.MODE_PRIVATE);
        // Each row pairs a menu button id with the card fragment it opens.
        Object[][] cards = {
                {R.id.btn_menu_protein_smoothie, ProteinSmoothieCardFragment.class},
                {R.id.btn_menu_coffee, CoffeeCardFragment.class},
                {R.id.btn_menu_smoothie, SmoothieCardFragment.class},
        };
        for (Object[] card : cards) {
            StandIn.showFromMenu(home, (Integer) card[0], (Class<?>) card[1]);
            controller.pause();
            // While paused, the card has no reload waiting and no receiver registered.
            assertEquals(0, pendingReloads((Class<?>) card[1]) + receivers((Class<?>) card[1]));
            controller.resume();
            // After resuming there is exactly one of each, so a resume neither skips nor doubles
            // them.
            assertEquals(1, pendingReloads((Class<?>) card[1]));
            assertEquals(1, receivers((Class<?>) card[1]));

            // btn_use_smoothie flips the card that is showing and stores is_card_flipped true.
            home.findViewById(R.id.btn_use_smoothie).performClick();
            assertTrue(prefs.getBoolean("is_card_flipped", false));
            // A notification broadcast that is no reward must turn the card back, clearing
            // is_card_flipped.
            home.sendBroadcast(new Intent("za.co.cyvivik.kauai.receiver.GCMNotificationIntentService")
                    .putExtra("alert_title", "Stamp").putExtra("alert_details", "You got a stamp")
                    .putExtra("is_reward", false));
            StandIn.await("front after notification", () -> !prefs.getBoolean("is_card_flipped", true));
        }
    }

    @Test
    public void backShowsAccountBarcodeAndFlipsAreStored() throws Exception {
        home = StandIn.openHome("27825552003").get();
        SharedPreferences prefs = app.getSharedPreferences("kauai", Context.MODE_PRIVATE);
        final View front = home.findViewById(R.id.smoothie_card_front);
        final View back = home.findViewById(R.id.smoothie_card_back);

        // The first child of InflateBarCodeView holds the account number text and then the barcode
        // image.
        ViewGroup barcode = (ViewGroup) ((ViewGroup) home.findViewById(R.id.InflateBarCodeView)).getChildAt(0);
        assertEquals(StandIn.account(), ((TradeGothicVerticalTextView) barcode.getChildAt(0)).getText().toString());
        assertNotNull(((ImageView) barcode.getChildAt(1)).getDrawable());

        // Flipping shows the back, hides the front and stores is_card_flipped true.
        home.findViewById(R.id.btn_use_smoothie).performClick();
        StandIn.await("back", () -> back.isShown() && !front.isShown());
        assertTrue(prefs.getBoolean("is_card_flipped", false));

        // Cancel flips back to the front and stores false.
        home.findViewById(R.id.btn_cancel_smoothie).performClick();
        StandIn.await("front", () -> front.isShown() && !back.isShown());
        assertFalse(prefs.getBoolean("is_card_flipped", true));

        // a notification that is no reward turns the card back to its front
        home.findViewById(R.id.btn_use_smoothie).performClick();
        StandIn.await("back again", () -> back.isShown());
        home.sendBroadcast(new Intent("za.co.cyvivik.kauai.receiver.GCMNotificationIntentService")
                .putExtra("alert_title", "Stamp").putExtra("alert_details", "You got a stamp")
                .putExtra("is_reward", false));
        StandIn.await("front after notification", () -> front.isShown() && !back.isShown());
    }
}
