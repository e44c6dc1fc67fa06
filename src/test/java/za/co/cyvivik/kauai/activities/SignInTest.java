/*
 * Walks the sign-in flow from LoginActivity through the terms dialog and VerifyPinActivity to
 * HomeActivity under Robolectric, checking what each step stores in the "kauai" SharedPreferences
 * and which activity it starts next. login() builds LoginActivity, types a number and presses the
 * SMS button; loadedTerms waits for the terms WebView to receive a page; alertMessage and started
 * read the latest alert dialog and consume the next started intent. The tests that need a failing
 * server point the rest.base.url system property at localhost port 1 and put StandIn.REST back in
 * finally, so the tests after them reach the server again. Facebook sign-in and the logout that
 * follows an unauthorized call from home are covered the same way.
 */
package za.co.cyvivik.kauai.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import za.co.cyvivik.kauai.Host;
import za.co.cyvivik.kauai.R;
import za.co.cyvivik.kauai.StandIn;
import za.co.cyvivik.kauai.dataobjects.Points;
import za.co.cyvivik.kauai.models.PointModel;
import za.co.cyvivik.kauai.models.VoucherModel;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * The app's "kauai" preferences, fetched in setUp after Host.install.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        Host.install();
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("kauai", Context.MODE_PRIVATE);
    }

    /**
     * Throws if no AlertDialog has been shown yet, which is why the tests await one first when it
     * comes from a network call.
     */
    private static String alertMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call gives the next one in
     * order.
     */
    private static String started(android.app.Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private LoginActivity login(String number) {
        // setup() takes the activity through create, start and resume before the number is typed.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.input_mobile_number)).setText(number);
        login.findViewById(R.id.btn_register_sms).performClick();
        return login;
    }

    /** The terms dialog once its page, or the error page, is in the WebView. */
    private static Dialog loadedTerms() throws Exception {
        final Dialog terms = ShadowDialog.getLatestDialog();
        final WebView web = terms.findViewById(R.id.terms_webview);
        // Waits until loadDataWithBaseURL has been called, whether with the terms page or the
        // error page.
        StandIn.await("terms", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        return terms;
    }

    private static String termsPage(Dialog terms) {
        return shadowOf((WebView) terms.findViewById(R.id.terms_webview)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void mobileNumberThroughTermsAndPinToHome() throws Exception {
        LoginActivity login = login("082 555 0001");
        // The typed local form is stored in its 27-prefixed form: "082 555 0001" becomes
        // "27825550001".
        assertEquals("27825550001", prefs.getString("msisdn", ""));

        Dialog terms = loadedTerms();
        assertTrue(termsPage(terms).contains("Terms and Conditions"));
        // Agreeing stores agree_tc true and starts VerifyPinActivity.
        terms.findViewById(R.id.btn_tc_agree).performClick();
        assertTrue(prefs.getBoolean("agree_tc", false));
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(VerifyPinActivity.class.getName(), next.getComponent().getClassName());

        // Built from the intent login started, so it receives whatever extras login put in it.
        final VerifyPinActivity verify = Robolectric.buildActivity(VerifyPinActivity.class, next).setup().get();
        // Starting VerifyPinActivity requests a PIN and shows an alert asking the user to check
        // messages.
        StandIn.await("PIN request", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Please check your messages for the CODE", alertMessage());
        ((EditText) verify.findViewById(R.id.input_pin)).setText(StandIn.pinFor("27825550001"));
        verify.findViewById(R.id.btn_complete).performClick();
        // peekNextStartedActivity looks without removing the intent, so started() can still read
        // it.
        StandIn.await("home", () -> shadowOf(verify).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), started(verify));
        // A completed PIN stores authToken, accountNumber and firebase_token, each non-empty.
        assertFalse(prefs.getString("authToken", "").isEmpty());
        assertFalse(prefs.getString("accountNumber", "").isEmpty());
        assertFalse(prefs.getString("firebase_token", "").isEmpty());
    }

    @Test
    public void refusedNumberAlertsAndStoresNothing() {
        // "123" is refused locally with the validation message and no msisdn is stored.
        login("123");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.msisdn_validation_message), alertMessage());
        assertFalse(prefs.contains("msisdn"));
    }

    @Test
    public void cancellingTermsClearsAgreementAndNumber() throws Exception {
        LoginActivity login = login("082 555 0002");
        Dialog terms = loadedTerms();
        // Cancel closes the dialog, clears agree_tc and the number field, and starts nothing.
        terms.findViewById(R.id.btn_tc_cancel).performClick();
        assertFalse(terms.isShowing());
        assertFalse(prefs.getBoolean("agree_tc", true));
        assertEquals("", ((EditText) login.findViewById(R.id.input_mobile_number)).getText().toString());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void termsThatCannotLoadShowTheErrorPageAndOnlyCancelWorks() throws Exception {
        // With the server unreachable the dialog shows its error page, and Agree leaves it showing
        // without starting anything.
        System.setProperty("rest.base.url", "http://localhost:1/v2/shop/");
        try {
            LoginActivity login = login("082 555 0003");
            Dialog terms = loadedTerms();
            assertTrue(termsPage(terms).contains("could not be loaded"));
            terms.findViewById(R.id.btn_tc_agree).performClick();
            assertTrue(terms.isShowing());
            assertNull(shadowOf(login).getNextStartedActivity());
        } finally {
            System.setProperty("rest.base.url", StandIn.REST);
        }
    }

    @Test
    public void pinCodeRules() throws Exception {
        // The msisdn is stored first because no intent carries a number here.
        prefs.edit().putString("msisdn", "27825550004").commit();
        final VerifyPinActivity verify = Robolectric.buildActivity(VerifyPinActivity.class).setup().get();
        StandIn.await("PIN request", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        EditText pin = verify.findViewById(R.id.input_pin);

        // An empty PIN is refused locally with its own message.
        verify.findViewById(R.id.btn_complete).performClick();
        assertEquals("Please enter the CODE", alertMessage());

        // Picks a PIN sure to differ from the issued one: 1111 when the issued PIN is 0000, 0000
        // otherwise.
        pin.setText("0000".equals(StandIn.pinFor("27825550004")) ? "1111" : "0000");
        verify.findViewById(R.id.btn_complete).performClick();
        StandIn.await("refusal", () -> alertMessage().equals("CODE verification failed"));
        // A refused PIN clears the field and leaves no authToken.
        assertEquals("", pin.getText().toString());
        assertTrue(prefs.getString("authToken", "").isEmpty());

        // Asking for a new PIN goes back to LoginActivity.
        verify.findViewById(R.id.btn_request_new_pin).performClick();
        assertEquals(LoginActivity.class.getName(), started(verify));
    }

    @Test
    public void facebookSignInAfterTermsOpensHome() throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_login_with_facebook).performClick();
        // Facebook sign-in also goes through the terms dialog first.
        loadedTerms().findViewById(R.id.btn_tc_agree).performClick();
        StandIn.await("home", () -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), started(login));
        // The stored Facebook token starts with "fb-", and a server session is stored beside it.
        assertTrue(prefs.getString("fb_access_token", "").startsWith("fb-"));
        assertFalse(prefs.getString("authToken", "").isEmpty());
    }

    @Test
    public void facebookSignInThatCannotReachTheServerSaysSo() throws Exception {
        // agree_tc is set beforehand, so the sign-in call goes to the unreachable server without
        // the terms step.
        prefs.edit().putBoolean("agree_tc", true).commit();
        System.setProperty("rest.base.url", "http://localhost:1/v2/shop/");
        try {
            final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            login.findViewById(R.id.btn_login_with_facebook).performClick();
            StandIn.await("error", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
            assertEquals("Something went wrong, try again.", alertMessage());
            // After the failure the loader is hidden again.
            assertEquals(android.view.View.GONE, login.findViewById(R.id.loader).getVisibility());
        } finally {
            System.setProperty("rest.base.url", StandIn.REST);
        }
    }

    @Test
    public void unauthorizedCallFromHomeLogsOutBackToSplash() throws Exception {
        // An unknown token makes home's server calls come back refused, which triggers logout.
        prefs.edit().putString("authToken", "not-a-session").putString("accountNumber", "1000009999")
                .putBoolean("agree_tc", true).commit();
        // Local points and a voucher are seeded so the test can check that logout clears them.
        Points points = new Points();
        points.setAccount_number("1000009999");
        new PointModel(RuntimeEnvironment.getApplication()).addPoint(points);
        // allThemVouchers is a static list, so it outlives the activity and only an explicit clear
        // empties it.
        VoucherModel.allThemVouchers.add(new VoucherModel());

        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Logout finishes home, starts Splash, clears authToken and agree_tc, and removes the
        // local points and vouchers.
        StandIn.await("logout", () -> home.isFinishing());
        assertEquals(SplashActivity.class.getName(), started(home));
        assertEquals("", prefs.getString("authToken", ""));
        assertFalse(prefs.getBoolean("agree_tc", true));
        assertNull(new PointModel(RuntimeEnvironment.getApplication()).getPointByAccountNumber("1000009999"));
        assertTrue(VoucherModel.allThemVouchers.isEmpty());

        // With the session cleared, Splash must lead to LoginActivity.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Home's other refused calls each start Splash as well, and may come first.
        String next = started(splash);
        while (SplashActivity.class.getName().equals(next)) {
            next = started(splash);
        }
        assertEquals(LoginActivity.class.getName(), next);
    }
}
