package za.co.cyvivik.kauai.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.raltarel.mapplugin.fragment.StoreFragment;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import za.co.cyvivik.kauai.Host;
import za.co.cyvivik.kauai.R;
import za.co.cyvivik.kauai.StandIn;
import za.co.cyvivik.kauai.dataobjects.Points;
import za.co.cyvivik.kauai.fragments.CoffeeCardFragment;
import za.co.cyvivik.kauai.fragments.FeedbackFragment;
import za.co.cyvivik.kauai.fragments.ProfileFragment;
import za.co.cyvivik.kauai.fragments.ProteinSmoothieCardFragment;
import za.co.cyvivik.kauai.fragments.RewardsCardFragment;
import za.co.cyvivik.kauai.fragments.SmoothieCardFragment;
import za.co.cyvivik.kauai.fragments.TermsFragment;
import za.co.cyvivik.kauai.models.PointModel;
import za.co.cyvivik.kauai.models.ProfileModel;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The "kauai" preferences that both the app and StandIn read and write; fetched again in each
     * setUp.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        Host.install();
        prefs = app.getSharedPreferences("kauai", Context.MODE_PRIVATE);
    }

    @After
    public void tearDown() {
        // Waits for the shared database client to answer after signing out, so this test's events
        // do not reach the next test.
        StandIn.signOutDatabase();
    }

    @Test
    public void openingRegistersLoadsProfileAndAsksToCompleteIt() throws Exception {
        final HomeActivity home = StandIn.openHome("27825551001").get();
        String account = StandIn.account();
        // Registration is shown three ways: the flag in preferences, the server's log line naming
        // this push id and account, and APP_VERSION stored as 1.
        StandIn.await("device registration", () -> prefs.getBoolean("is_device_registered", false));
        String log = new String(Files.readAllBytes(Paths.get("target/stand-in-server.log")));
        assertTrue(log.contains("device " + prefs.getString("regId", "?") + " registered for " + account));
        assertEquals(1, prefs.getInt("APP_VERSION", 0));

        // The profile is saved to the local model with the signed-in number as its mobile.
        StandIn.await("profile row", () -> new ProfileModel(app).getProfileByAccountNumber(account) != null);
        assertEquals("27825551001", new ProfileModel(app).getProfileByAccountNumber(account).getMobile());

        // The profile is still incomplete, so Home asks for it; the alert's positive button must
        // lead to the profile screen.
        StandIn.await("complete-profile alert", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(alert).getMessage().toString().contains("complete your profile"));
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StandIn.await("profile screen", () -> StandIn.screen(home) instanceof ProfileFragment);
    }

    @Test
    public void menuOpensAndClosesAndShowsEachScreen() throws Exception {
        final HomeActivity home = StandIn.openHome("27825551002").get();
        View menu = home.findViewById(R.id.btn_menu_profile);
        // One toggle opens the menu and a second closes it.
        home.findViewById(R.id.btn_toogle).performClick();
        assertTrue(menu.isShown());
        home.findViewById(R.id.btn_toogle).performClick();
        assertFalse(menu.isShown());

        // Each menu item paired with the fragment it must show; showFromMenu reopens the menu each
        // time, and choosing an item must close it again.
        Object[][] items = {
                {R.id.btn_menu_profile, ProfileFragment.class},
                {R.id.btn_menu_rewards, RewardsCardFragment.class},
                {R.id.btn_menu_protein_smoothie, ProteinSmoothieCardFragment.class},
                {R.id.btn_menu_coffee, CoffeeCardFragment.class},
                {R.id.btn_menu_stores, StoreFragment.class},
                {R.id.btn_menu_feedback, FeedbackFragment.class},
                {R.id.btn_menu_terms, TermsFragment.class},
                {R.id.btn_menu_smoothie, SmoothieCardFragment.class},
        };
        for (Object[] item : items) {
            StandIn.showFromMenu(home, (Integer) item[0], (Class<?>) item[1]);
            assertFalse(menu.isShown());
        }

        home.findViewById(R.id.btn_toogle).performClick();
        // Share starts a chooser that wraps an intent carrying the app's share message as its
        // text.
        home.findViewById(R.id.btn_menu_share).performClick();
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(app.getString(R.string.txt_share_message), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void databaseSyncWritesPresenceAndFollowsPoints() throws Exception {
        StandIn.openHome("27825551003");
        final String account = StandIn.account();
        // Presence is written under kauai/online with a connectedAt time, and the user node is
        // marked online with the stored push id.
        StandIn.await("presence", () -> StandIn.db("kauai/online/" + account).contains("connectedAt"));
        String user = StandIn.db("kauai/users/" + account);
        assertTrue(user.contains("\"online\":\"yes\""));
        assertTrue(user.contains("\"pushId\":\"" + prefs.getString("regId", "?") + "\""));

        // Points written straight to the database must reach the local point row; the smoothie
        // count is waited on, then the others are checked.
        StandIn.dbPut("kauai/users/" + account + "/points", "{\"coffee\":4,\"smoothie\":7,\"protein\":2}");
        StandIn.await("local points", () -> new PointModel(app).getPointByAccountNumber(account).getSmoothie() == 7);
        Points points = new PointModel(app).getPointByAccountNumber(account);
        assertEquals(4, points.getCoffee());
        assertEquals(2, points.getProtein_smoothie());

        // a count the database does not hold is none
        StandIn.dbPut("kauai/users/" + account + "/points", "{\"coffee\":5,\"smoothie\":8}");
        // Waiting on smoothie 8 ensures the protein check reads this update rather than the
        // previous one.
        StandIn.await("points without protein", () -> new PointModel(app).getPointByAccountNumber(account).getSmoothie() == 8);
        assertEquals(0, new PointModel(app).getPointByAccountNumber(account).getProtein_smoothie());
    }

    @Test
    public void homeLeftBeforeTheProfileArrivesAsksNothing() throws Exception {
        // Only a session is stored; Home is built without Splash and finished at once, before its
        // profile can arrive.
        final String account = StandIn.storeSession("27825551006");
        Robolectric.buildActivity(HomeActivity.class).setup().get().finish();
        // The profile load still completes; the extra await runs one more looper round, so a late
        // alert would be caught, yet none must appear.
        StandIn.await("profile row", () -> new ProfileModel(app).getProfileByAccountNumber(account) != null);
        StandIn.await("settled", () -> true);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void databaseRefusingTheAccountLogsOut() throws Exception {
        JSONObject session = StandIn.signIn("27825551004");
        JSONObject other = StandIn.signIn("27825551005");
        // signed in as one account while the stored account is another: its data is refused
        prefs.edit().putString("authToken", session.getString("authToken"))
                .putString("accountNumber", other.getString("accountNumber")).commit();
        // The logout clears authToken, finishes Home and starts Splash as the next activity.
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        StandIn.await("logout", () -> prefs.getString("authToken", "").isEmpty() && home.isFinishing());
        assertEquals(SplashActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
