/*
 * Unit checks on CommonFunction built over a bare Robolectric activity: normalising South African
 * mobile numbers, deciding logged-in state from stored session values, and taking the screen name
 * from an app deep link.
 */
package za.co.cyvivik.kauai.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommonFunctionTest {

    /**
     * Rebuilt before each test over a new activity.
     */
    private CommonFunction common;

    @Before
    public void setUp() {
        common = new CommonFunction(Robolectric.buildActivity(Activity.class).get());
    }

    @Test
    public void sanitizeMsisdnAcceptsSouthAfricanMobileForms() {
        for (String form : new String[] {"082 123 4567", "0821234567", "27821234567", "+27821234567",
                "027821234567", "0027821234567", "+27 72 123 4567", "0612345678"}) {
            // The expected value is 27 plus the last nine digits once spaces are removed: "+27 72
            // 123 4567" becomes "+27721234567", whose last nine are "721234567", giving
            // "27721234567".
            String expected = "27" + form.replaceAll("\\s+", "").substring(form.replaceAll("\\s+", "").length() - 9);
            assertEquals(form, expected, common.sanitizeMsisdn(form));
        }
    }

    @Test
    public void sanitizeMsisdnRefusesOtherNumbers() {
        // Refused forms are empty or blank input, too few or too many digits, 09 and 05 prefixes,
        // another country code, dashes and letters; each must give "".
        for (String form : new String[] {"", "   ", "123", "0921234567", "0521234567", "082123456",
                "08212345678", "44821234567", "082-123-4567", "+2782123456a"}) {
            assertEquals(form, "", common.sanitizeMsisdn(form));
        }
    }

    @Test
    public void isLoggedInNeedsBothTokenAndAccount() {
        // isLoggedIn is true only while both authToken and accountNumber are set and non-empty;
        // clearing the token turns it false again.
        assertFalse(common.isLoggedIn());
        common.getPrefInstance().setSession("authToken", "token");
        assertFalse(common.isLoggedIn());
        common.getPrefInstance().setSession("accountNumber", "1000000001");
        assertTrue(common.isLoggedIn());
        common.getPrefInstance().setSession("authToken", "");
        assertFalse(common.isLoggedIn());
    }

    @Test
    public void deepLinkPathIsTheSegmentAfterTheAppScheme() {
        assertEquals("rewards", CommonFunction.parsePathFromScheme("kauaiapp://a/rewards"));
        assertEquals("profile", CommonFunction.parsePathFromScheme("kauaiapp://a/profile/edit"));
        assertEquals("stores", CommonFunction.parsePathFromScheme("kauaiapp://a/stores?near=me"));
        assertEquals("sidemenu", CommonFunction.parsePathFromScheme("kauaiapp://a/sidemenu#open"));
        assertNull(CommonFunction.parsePathFromScheme("kauaiapp://a/"));
        assertNull(CommonFunction.parsePathFromScheme("https://www.example.com/rewards"));
    }
}
