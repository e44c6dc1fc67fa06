/*
 * Checks that SplashActivity finishes at once and chooses its next screen from the stored session:
 * LoginActivity without one, HomeActivity when the "kauai" preferences hold both authToken and
 * accountNumber.
 */
package za.co.cyvivik.kauai.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import za.co.cyvivik.kauai.Host;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void setUp() {
        Host.install();
    }

    /**
     * Builds a fresh splash, asserts it finished, and returns the class name of the intent it
     * started.
     */
    private String nextScreen() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void withoutSessionOpensLogin() {
        assertEquals(LoginActivity.class.getName(), nextScreen());
    }

    @Test
    public void withSessionOpensHome() {
        // Both keys are written because a session needs a token and an account together.
        RuntimeEnvironment.getApplication().getSharedPreferences("kauai", Context.MODE_PRIVATE).edit()
                .putString("authToken", "token").putString("accountNumber", "1000000001").commit();
        assertEquals(HomeActivity.class.getName(), nextScreen());
    }
}
