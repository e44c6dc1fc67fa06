/*
 * Robolectric tests of ProfileFragment. They cover showing the local profile row, the spinner and
 * date pickers, mobile number validation, saving a completed profile, saving when the user leaves
 * with a change, and merging the server's profile when Facebook is connected. Most tests go
 * through openProfile, which sets home and account for the other helpers. Results are checked
 * twice: against the server's JSON, fetched with the auth token the app keeps in the "kauai"
 * preferences, and against the local row read through ProfileModel.
 */
package za.co.cyvivik.kauai.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import za.co.cyvivik.kauai.Host;
import za.co.cyvivik.kauai.R;
import za.co.cyvivik.kauai.StandIn;
import za.co.cyvivik.kauai.activities.HomeActivity;
import za.co.cyvivik.kauai.dataobjects.Profile;
import za.co.cyvivik.kauai.models.ProfileModel;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    private final Context app = RuntimeEnvironment.getApplication();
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
     * The fragment fills its fields from the local row, so the test waits until that row exists
     * before it calls loadProfile. The account number is kept here for the row lookups in later
     * steps.
     */
    private ProfileFragment openProfile(String msisdn) throws Exception {
        home = StandIn.openHome(msisdn).get();
        account = StandIn.account();
        StandIn.await("profile row", () -> new ProfileModel(app).getProfileByAccountNumber(account) != null);
        home.loadProfile();
        StandIn.await("profile", () -> StandIn.screen(home) instanceof ProfileFragment);
        return (ProfileFragment) StandIn.screen(home);
    }

    private String field(int id) {
        return ((EditText) home.findViewById(id)).getText().toString();
    }

    private void type(int id, String text) {
        ((EditText) home.findViewById(id)).setText(text);
    }

    /**
     * GETs the profile through "me", using the auth token from the "kauai" preferences, or an
     * empty token if none is stored, and returns only the "profile" object.
     */
    private JSONObject serverProfile() throws Exception {
        return new JSONObject(StandIn.http("GET", StandIn.REST + "me?auth_token=" + app.getSharedPreferences("kauai",
                Context.MODE_PRIVATE).getString("authToken", ""), null)).getJSONObject("profile");
    }

    private static String alertMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void fieldsShowTheLocalRowAndPickersFillTheirFields() throws Exception {
        // The profile is posted to the server before the app opens. The fields can then only show
        // these values if they reached the local row from the server.
        String token = StandIn.signIn("27825555001").getString("authToken");
        StandIn.http("POST", StandIn.REST + "profile?auth_token=" + token,
                "first_name=Thandi&last_name=Nkosi&city=Durban&email=thandi%40example.com&birthday=1990-03-05");
        openProfile("27825555001");
        assertEquals("Thandi", field(R.id.profile_input_firstname));
        assertEquals("Nkosi", field(R.id.profile_input_lastname));
        assertEquals("Durban", field(R.id.profile_input_city));
        // The birthday was posted as yyyy-MM-dd, 1990-03-05, and is shown as dd/MM/yyyy,
        // 05/03/1990.
        assertEquals("05/03/1990", field(R.id.profile_input_dob));

        ((Spinner) home.findViewById(R.id.profile_input_country)).setSelection(4);
        ((Spinner) home.findViewById(R.id.profile_input_gender)).setSelection(2);
        // Choosing a spinner item copies its label into the paired text field. Going by these
        // checks, index 4 of the province spinner is KwaZulu-Natal and index 2 of gender is
        // Female.
        StandIn.await("spinners", () -> "KwaZulu-Natal".equals(field(R.id.profile_input_country_edittext))
                && "Female".equals(field(R.id.profile_input_gender_edittext)));

        home.findViewById(R.id.profile_input_dob).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so updateDate(2001, 10, 9) is 9 November 2001, shown
        // as 09/11/2001.
        picker.updateDate(2001, 10, 9);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        StandIn.await("birthday", () -> "09/11/2001".equals(field(R.id.profile_input_dob)));
    }

    @Test
    public void refusedMobileNumberAlertsAndSavesNothing() throws Exception {
        openProfile("27825555002");
        type(R.id.profile_input_firstname, "Sipho");
        type(R.id.profile_input_mobileno, "12345");
        home.findViewById(R.id.btn_save_profile).performClick();
        // "12345" is refused as a mobile number, and the refusal is shown as an alert with the
        // validation message.
        assertEquals(app.getString(R.string.msisdn_validation_message), alertMessage());
        StandIn.await("idle", () -> true);
        // The server must have no first_name and the local first name must still be empty. A
        // refused number stops the whole save, not only the mobile field.
        assertFalse(serverProfile().has("first_name"));
        assertEquals("", new ProfileModel(app).getProfileByAccountNumber(account).getFirst_name());
    }

    @Test
    public void completingTheProfileSavesItShowsTheAnswerAndOpensTheMenu() throws Exception {
        openProfile("27825555003");
        type(R.id.profile_input_firstname, "Lerato");
        type(R.id.profile_input_lastname, "Mokoena");
        type(R.id.profile_input_city, "Pretoria");
        type(R.id.profile_input_email, "lerato@example.com");
        ((Spinner) home.findViewById(R.id.profile_input_country)).setSelection(3);
        ((Spinner) home.findViewById(R.id.profile_input_gender)).setSelection(2);
        home.findViewById(R.id.profile_input_dob).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month 0 is January, so the server and the local row must both store 1995-01-20.
        picker.updateDate(1995, 0, 20);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        // The save waits until the gender field has been filled from its spinner; saving earlier
        // could send an empty gender.
        StandIn.await("spinners", () -> !field(R.id.profile_input_gender_edittext).isEmpty());

        home.findViewById(R.id.btn_save_profile).performClick();
        // A completed profile is answered with a message about the free voucher, and the menu's
        // profile button is shown afterwards.
        StandIn.await("answer", () -> "Your free smoothie voucher is waiting in Rewards.".equals(alertMessage()));
        assertTrue(home.findViewById(R.id.btn_menu_profile).isShown());

        JSONObject saved = serverProfile();
        assertEquals("1995-01-20", saved.getString("birthday"));
        // Index 3 of the province spinner is saved as Gauteng. No mobile number was typed, yet the
        // server holds the signed-in number.
        assertEquals("Gauteng", saved.getString("province"));
        assertEquals("27825555003", saved.getString("mobile"));
        Profile local = new ProfileModel(app).getProfileByAccountNumber(account);
        assertEquals("Lerato", local.getFirst_name());
        assertEquals("1995-01-20", local.getBirthday());
    }

    @Test
    public void leavingWithAChangedFieldSavesIt() throws Exception {
        ProfileFragment profile = openProfile("27825555004");
        // Checking the freshly loaded layout leaves isDirty false, so unchanged fields count as
        // clean.
        profile.checkDirty(profile.relLayout);
        assertFalse(profile.isDirty);

        type(R.id.profile_input_city, "Bloemfontein");
        // Leaving for the smoothie card must save the changed city, both to the server and to the
        // local row, and leave isDirty true.
        home.loadSmoothieCard();
        StandIn.await("saved", () -> "Bloemfontein".equals(serverProfile().optString("city")));
        assertTrue(profile.isDirty);
        assertEquals("Bloemfontein", new ProfileModel(app).getProfileByAccountNumber(account).getCity());
    }

    @Test
    public void aFieldStoredAsNullDoesNotStopALaterChangeBeingSaved() throws Exception {
        home = StandIn.openHome("27825555006").get();
        account = StandIn.account();
        StandIn.await("profile row", () -> new ProfileModel(app).getProfileByAccountNumber(account) != null);
        Profile stored = new ProfileModel(app).getProfileByAccountNumber(account);
        // The last name is stored as null in the local row. A later edit to a different field must
        // still be found and saved.
        stored.setLast_name(null);
        new ProfileModel(app).updateProfile(stored, stored.get_id());
        home.loadProfile();
        StandIn.await("profile", () -> StandIn.screen(home) instanceof ProfileFragment);

        type(R.id.profile_input_email, "zodwa@example.com");
        home.loadSmoothieCard();
        StandIn.await("saved", () -> "zodwa@example.com".equals(serverProfile().optString("email")));
    }

    @Test
    public void connectingFacebookWithNoLocalRowAddsTheServersProfile() throws Exception {
        String token = StandIn.signIn("27825555007").getString("authToken");
        StandIn.http("POST", StandIn.REST + "profile?auth_token=" + token, "first_name=Server&city=Polokwane");
        openProfile("27825555007");
        // Deleting the local row means the Facebook connect finds no row and must insert the
        // server's profile as a new one.
        new ProfileModel(app).getWritableDatabase().delete("profile", "account_number = ?", new String[] {account});

        home.findViewById(R.id.btn_connect_fb).performClick();
        StandIn.await("added", () -> new ProfileModel(app).getProfileByAccountNumber(account) != null);
        Profile added = new ProfileModel(app).getProfileByAccountNumber(account);
        assertEquals("Server", added.getFirst_name());
        assertEquals("Polokwane", added.getCity());
    }

    @Test
    public void connectingFacebookWithoutAGenderFillsOnlyEmptyFieldsAndLoadsThePicture() throws Exception {
        String token = StandIn.signIn("27825555005").getString("authToken");
        StandIn.http("POST", StandIn.REST + "profile?auth_token=" + token, "first_name=Server&city=Polokwane");
        openProfile("27825555005");
        // a name typed here stays: only empty fields take the server's values
        type(R.id.profile_input_firstname, "Local");
        Profile typed = new ProfileModel(app).getProfileByAccountNumber(account);
        typed.setFirst_name("Local");
        typed.setCity("");
        typed.setGender("");  // as a save without a gender leaves it
        new ProfileModel(app).updateProfile(typed, typed.get_id());
        // The placeholder drawable is kept so that, once the picture arrives, a different drawable
        // object can be detected by identity.
        final Drawable placeholder = ((ImageView) home.findViewById(R.id.profile_pic)).getDrawable();

        home.findViewById(R.id.btn_connect_fb).performClick();
        // The connect button is hidden once the connection succeeds. The merge check then needs
        // the server's city in the emptied field and the typed first name kept.
        StandIn.await("connected", () -> !home.findViewById(R.id.btn_connect_fb).isShown());
        StandIn.await("merged", () -> "Polokwane".equals(new ProfileModel(app).getProfileByAccountNumber(account).getCity())
                && "Local".equals(new ProfileModel(app).getProfileByAccountNumber(account).getFirst_name()));
        assertTrue(serverProfile().getBoolean("facebook_connected"));
        StandIn.await("picture", () -> ((ImageView) home.findViewById(R.id.profile_pic)).getDrawable() != placeholder);
        assertNotSame(placeholder, ((ImageView) home.findViewById(R.id.profile_pic)).getDrawable());
    }
}
