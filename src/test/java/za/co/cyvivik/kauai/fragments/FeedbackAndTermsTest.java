/*
 * Robolectric tests of the feedback and terms screens that HomeActivity opens from its menu. Each
 * test opens home for its own number, drives the views with clicks and typed text, and then checks
 * one of three things: the latest alert dialog, the server log file, or the HTML the WebView last
 * loaded. Host.install runs before every test, and the database is signed out after it. Two tests
 * change the JVM-wide "rest.base.url" property and restore it in a finally block, so later tests
 * still reach StandIn.REST.
 */
package za.co.cyvivik.kauai.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.webkit.WebView;
import android.widget.EditText;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import za.co.cyvivik.kauai.Host;
import za.co.cyvivik.kauai.R;
import za.co.cyvivik.kauai.StandIn;
import za.co.cyvivik.kauai.activities.HomeActivity;

@RunWith(RobolectricTestRunner.class)
public class FeedbackAndTermsTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private HomeActivity home;

    @Before
    public void setUp() {
        Host.install();
    }

    @After
    public void tearDown() {
        StandIn.signOutDatabase();
    }

    /**
     * Gives the most recent AlertDialog Robolectric recorded, so each check reads the dialog the
     * last click produced. It is null if no dialog has been shown, which is why the error wait in
     * the second test checks for null first.
     */
    private static AlertDialog alert() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void feedbackIsSentAndAnswered() throws Exception {
        home = StandIn.openHome("27825556001").get();
        StandIn.showFromMenu(home, R.id.btn_menu_feedback, FeedbackFragment.class);
        EditText text = home.findViewById(R.id.feedbackText);

        // With the field empty, send must show the no-feedback dialog instead of sending. Both its
        // title and its message come from string resources.
        home.findViewById(R.id.btn_send_feedback).performClick();
        assertEquals(app.getString(R.string.no_feedback_message_title), shadowOf(alert()).getTitle().toString());
        assertEquals(app.getString(R.string.no_feedback_message_detail), shadowOf(alert()).getMessage().toString());

        text.setText("The mango smoothie is great");
        home.findViewById(R.id.btn_send_feedback).performClick();
        // The answer arrives later, so the test waits until the latest dialog's title becomes
        // "Thank you!" before it reads that dialog's message.
        StandIn.await("answer", () -> "Thank you!".equals(shadowOf(alert()).getTitle().toString()));
        assertEquals("We have received your feedback.", shadowOf(alert()).getMessage().toString());
        // The server's log file proves the text arrived, tagged with the signed-in account number.
        String log = new String(Files.readAllBytes(Paths.get("target/stand-in-server.log")));
        assertTrue(log.contains("feedback from " + StandIn.account() + ": The mango smoothie is great"));

        // Cancel must empty the field even when it holds text, and then the screen must go back to
        // the smoothie card.
        text.setText("never mind");
        home.findViewById(R.id.btn_cancel).performClick();
        assertEquals("", text.getText().toString());
        StandIn.await("smoothie card", () -> StandIn.screen(home) instanceof SmoothieCardFragment);
    }

    @Test
    public void aFailedSendKeepsTheTextToSendAgain() throws Exception {
        home = StandIn.openHome("27825556003").get();
        // The test expects a send to this address to fail. The base URL is put back in finally
        // because the property is shared by every test in the JVM.
        System.setProperty("rest.base.url", "http://localhost:1/v2/shop/");
        try {
            StandIn.showFromMenu(home, R.id.btn_menu_feedback, FeedbackFragment.class);
            EditText text = home.findViewById(R.id.feedbackText);
            text.setText("The wraps are cold");
            home.findViewById(R.id.btn_send_feedback).performClick();
            StandIn.await("error", () -> alert() != null && shadowOf(alert()).getMessage().toString().contains("try again"));
            // After the failed send the typed text must still be there, so it can be sent again
            // without retyping.
            assertEquals("The wraps are cold", text.getText().toString());
        } finally {
            System.setProperty("rest.base.url", StandIn.REST);
        }
    }

    @Test
    public void termsShowTheServersPageOrTheErrorPage() throws Exception {
        home = StandIn.openHome("27825556002").get();
        StandIn.showFromMenu(home, R.id.btn_menu_terms, TermsFragment.class);
        final WebView web = home.findViewById(R.id.webview);
        // The fragment loads the terms with loadDataWithBaseURL, and the shadow records the last
        // such call; null means nothing has been loaded yet.
        StandIn.await("terms", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Terms and Conditions"));
        home.findViewById(R.id.btn_cancel).performClick();
        StandIn.await("smoothie card", () -> StandIn.screen(home) instanceof SmoothieCardFragment);

        System.setProperty("rest.base.url", "http://localhost:1/v2/shop/");
        try {
            // The same home opens the terms again, now with the unreachable base URL. The WebView
            // is looked up anew because the new fragment has its own view, and it must show an
            // error page instead of the terms.
            StandIn.showFromMenu(home, R.id.btn_menu_terms, TermsFragment.class);
            final WebView error = home.findViewById(R.id.webview);
            StandIn.await("error page", () -> shadowOf(error).getLastLoadDataWithBaseURL() != null);
            assertTrue(shadowOf(error).getLastLoadDataWithBaseURL().data.contains("could not be loaded"));
        } finally {
            System.setProperty("rest.base.url", StandIn.REST);
        }
    }
}
