/*
 * Robolectric tests of RewardsCardFragment. Each test writes vouchers into the database under
 * kauai/users/<account>/vouchers/<id> and watches the cards in linear_cards change. The tests
 * cover the text and image for each voucher type, the front or back side remembered by voucher
 * number in the "kauai_voucher" preferences until the screen is left, a single VOUCHERS_CHANGED
 * broadcast for a changed voucher type, and a scroll that snaps to the nearest card. openRewards
 * must run first, because the voucher helper needs the account it sets.
 */
package za.co.cyvivik.kauai.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import za.co.cyvivik.kauai.Host;
import za.co.cyvivik.kauai.R;
import za.co.cyvivik.kauai.StandIn;
import za.co.cyvivik.kauai.activities.HomeActivity;
import za.co.cyvivik.kauai.models.VoucherModel;
import za.co.cyvivik.kauai.views.MyHorizontalScroller;

@RunWith(RobolectricTestRunner.class)
public class RewardsTest {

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

    private void openRewards(String msisdn) throws Exception {
        home = StandIn.openHome(msisdn).get();
        account = StandIn.account();
        home.loadRewards();
        StandIn.await("rewards", () -> StandIn.screen(home) instanceof RewardsCardFragment);
    }

    /**
     * Writes a freeSmoothie voucher with the given number under the given id. Reusing an id
     * overwrites that voucher instead of adding one.
     */
    private void voucher(String id, String number) throws Exception {
        StandIn.dbPut("kauai/users/" + account + "/vouchers/" + id,
                "{\"voucherNumber\":\"" + number + "\",\"voucherType\":\"kauai/voucherTypes/freeSmoothie\"}");
    }

    private ViewGroup cards() {
        return home.findViewById(R.id.linear_cards);
    }

    private View card(int i) {
        return cards().getChildAt(i);
    }

    @Test
    public void eachVoucherIsACardOfItsType() throws Exception {
        openRewards("27825553001");
        // With no vouchers the list still holds one child, a card that has no voucher heading.
        assertEquals(1, cards().getChildCount());
        assertTrue(card(0).findViewById(R.id.voucher_item_heading) == null);

        voucher("v1", "7000000001");
        StandIn.await("voucher card", () -> card(0).findViewById(R.id.voucher_item_heading) != null
                && "Free Smoothie".equals(((TextView) card(0).findViewById(R.id.voucher_item_heading)).getText().toString()));
        assertTrue(((TextView) card(0).findViewById(R.id.voucher_item_message)).getText().toString().contains("smoothie on us"));
        StandIn.await("voucher image", () -> ((ImageView) card(0).findViewById(R.id.reward_image)).getDrawable() != null);
    }

    @Test
    public void cardSideIsKeptByVoucherNumberUntilTheScreenIsLeft() throws Exception {
        openRewards("27825553002");
        voucher("v1", "7000000002");
        StandIn.await("card", () -> card(0).findViewById(R.id.btn_use_rewards) != null);
        // The use button turns the card to its back. The back side is recorded as "voucher_"
        // followed by the voucher number, set to true.
        card(0).findViewById(R.id.btn_use_rewards).performClick();
        StandIn.await("back", () -> card(0).findViewById(R.id.rewards_card_back).isShown());
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(app.getSharedPreferences("kauai_voucher", Context.MODE_PRIVATE).getBoolean("voucher_7000000002", false));

        // redrawn for a new voucher, the first card still shows its back, the new one its front
        voucher("v2", "7000000003");
        StandIn.await("two cards", () -> cards().getChildCount() == 2);
        StandIn.await("redrawn", () -> card(0).findViewById(R.id.rewards_card_back).isShown()
                && card(1).findViewById(R.id.rewards_card_front).isShown());

        home.loadSmoothieCard();
        StandIn.await("left", () -> StandIn.screen(home) instanceof SmoothieCardFragment);
        // Leaving the rewards screen removes the stored side, so the card shows its front the next
        // time the screen opens.
        assertFalse(app.getSharedPreferences("kauai_voucher", Context.MODE_PRIVATE).contains("voucher_7000000002"));
    }

    @Test
    public void aVoucherChangedOftenHearsItsTypeChangeOnce() throws Exception {
        openRewards("27825553004");
        StandIn.dbPut("kauai/voucherTypes/winterSoup", "{\"heading\":\"Winter Soup\",\"description\":\"A soup on us.\"}");
        // The same voucher id is rewritten with three numbers. Each wait also needs the list to
        // hold exactly one voucher, so a rewrite must replace the voucher rather than add one.
        for (final String number : new String[] {"7000000007", "7000000008", "7000000009"}) {
            StandIn.dbPut("kauai/users/" + account + "/vouchers/v1",
                    "{\"voucherNumber\":\"" + number + "\",\"voucherType\":\"kauai/voucherTypes/winterSoup\"}");
            StandIn.await("voucher " + number, () -> VoucherModel.allThemVouchers.size() == 1
                    && number.equals(VoucherModel.allThemVouchers.get(0).getVoucherNumber())
                    && "Winter Soup".equals(VoucherModel.allThemVouchers.get(0).getType().getHeading()));
        }
        android.app.Application app = RuntimeEnvironment.getApplication();
        StandIn.await("settled", () -> true);
        // Broadcasts recorded so far are dropped, so only those caused by the heading change below
        // are counted.
        shadowOf(app).clearBroadcastIntents();

        // Only the heading child of the voucher type is written. The card must pick up "Hot Soup"
        // without the voucher itself changing.
        StandIn.dbPut("kauai/voucherTypes/winterSoup/heading", "\"Hot Soup\"");
        StandIn.await("new heading", () -> card(0) != null && card(0).findViewById(R.id.voucher_item_heading) != null
                && "Hot Soup".equals(((TextView) card(0).findViewById(R.id.voucher_item_heading)).getText().toString()));
        StandIn.await("settled", () -> true);
        int heard = 0;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            heard += "za.co.cyvivik.kauai.VOUCHERS_CHANGED".equals(sent.getAction()) ? 1 : 0;
        }
        // Exactly one VOUCHERS_CHANGED after the three rewrites. The type must be watched once,
        // not once for each time the voucher was rewritten.
        assertEquals(1, heard);
    }

    @Test
    public void scrollingStopsWithTheNearestCardCentred() throws Exception {
        openRewards("27825553003");
        voucher("v1", "7000000004");
        voucher("v2", "7000000005");
        voucher("v3", "7000000006");
        // A third card with a non-zero width shows that layout has run, so the positions read
        // below are real.
        StandIn.await("three cards", () -> cards().getChildCount() == 3 && card(2).getWidth() > 0);
        final MyHorizontalScroller scroller = home.findViewById(R.id.cards_scroll_view);
        View second = card(1);
        // This is the scroll offset that puts the second card's middle at the scroller's middle.
        // For example, a card at left 600 with width 400 in a 1080-wide scroller gives 600 - 540 +
        // 200 = 260.
        int centred = second.getLeft() - scroller.getWidth() / 2 + second.getWidth() / 2;

        // The view is scrolled a third of a card past that centre, so the second card is still the
        // nearest one. Lifting the finger must then snap back to exactly the centred offset.
        scroller.scrollTo(centred + second.getWidth() / 3, 0);
        scroller.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        // Robolectric draws no frames: the smooth scroll is stepped as a frame would step it
        StandIn.await("centred", () -> {
            scroller.computeScroll();
            return scroller.getScrollX() == centred;
        });
    }
}
