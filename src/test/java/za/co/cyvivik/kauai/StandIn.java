package za.co.cyvivik.kauai;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import za.co.cyvivik.kauai.activities.HomeActivity;
import za.co.cyvivik.kauai.activities.SplashActivity;
import za.co.cyvivik.kauai.models.PointModel;

/**
 * Test helpers around the stand-in server that run.sh starts: plain HTTP to its REST API and
 * database, the PINs in its log, and waiting for replies that arrive on other threads.
 */
public final class StandIn {

    public static final String REST = System.getProperty("rest.base.url");
    public static final String DB = System.getProperty("firebase.url");
    private static final String LOG = "target/stand-in-server.log";

    private StandIn() {
    }

    /**
     * Runs the main looper, its clock going 50 ms a round, until the condition holds; ten
     * seconds at most.
     */
    public static void await(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) {
                return;
            }
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    public static String http(String method, String url, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        in.transferTo(bytes);
        return bytes.toString("UTF-8");
    }

    /** The database at a path, as JSON text ("null" when empty). */
    public static String db(String path) throws Exception {
        return http("GET", DB + "/" + path + ".json", null);
    }

    public static void dbPut(String path, String json) throws Exception {
        http("PUT", DB + "/" + path + ".json", json);
    }

    /** The last PIN the server "sent" to this number. */
    public static String pinFor(String msisdn) throws Exception {
        List<String> lines = Files.readAllLines(Paths.get(LOG));
        Pattern pin = Pattern.compile("SMS to " + msisdn + ": your Kauai PIN is (\\d+)");
        String found = null;
        for (String line : lines) {
            Matcher m = pin.matcher(line);
            if (m.find()) {
                found = m.group(1);
            }
        }
        return found;
    }

    /**
     * Opens Home for a new account as the program does: Splash (which registers with the push
     * stand-in) with a stored session, then the screen it starts, signed in to the database.
     */
    public static ActivityController<HomeActivity> openHome(String msisdn) throws Exception {
        final String account = storeSession(msisdn);
        final Context app = RuntimeEnvironment.getApplication();
        final SharedPreferences prefs = app.getSharedPreferences("kauai", Context.MODE_PRIVATE);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        await("push registration", () -> prefs.contains("regId"));
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup();
        await("database sign-in", () -> new PointModel(app).getPointByAccountNumber(account) != null);
        return home;
    }

    /** Signs a new account in and stores its session as a sign-in does; returns the account. */
    public static String storeSession(String msisdn) throws Exception {
        JSONObject session = signIn(msisdn);
        String account = session.getString("accountNumber");
        RuntimeEnvironment.getApplication().getSharedPreferences("kauai", Context.MODE_PRIVATE).edit()
                .putString("authToken", session.getString("authToken")).putString("accountNumber", account)
                .putBoolean("agree_tc", true).commit();
        return account;
    }

    /**
     * Signs the database client out, as a new install would start. The client is shared by the
     * tests that follow, so the test waits for the server to answer a read it may not make: the
     * events sent before that answer reach this test's listeners now, not the next test's start.
     */
    public static void signOutDatabase() {
        Firebase root = new Firebase(DB);
        root.unauth();
        final AtomicBoolean answered = new AtomicBoolean();
        root.child("kauai/users/signed-out").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                answered.set(true);
            }

            @Override
            public void onCancelled(FirebaseError error) {
                answered.set(true);
            }
        });
        try {
            await("database answered", answered::get);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public static String account() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("kauai", Context.MODE_PRIVATE)
                .getString("accountNumber", "");
    }

    /** The fragment Home shows, once its transactions have run. */
    public static Fragment screen(HomeActivity home) {
        shadowOf(Looper.getMainLooper()).idle();
        return home.getSupportFragmentManager().findFragmentById(R.id.content_area);
    }

    /** Opens a screen from the side menu, as a user does, and waits until Home shows it. */
    public static void showFromMenu(final HomeActivity home, int menuItem, final Class<?> screen) throws Exception {
        home.findViewById(R.id.btn_toogle).performClick();
        home.findViewById(menuItem).performClick();
        await(screen.getSimpleName(), () -> screen.isInstance(screen(home)));
    }

    /** Signs a number in through the REST API: {authToken, accountNumber, firebaseToken}. */
    public static JSONObject signIn(String msisdn) throws Exception {
        http("GET", REST + "login/msisdn/init?msisdn=" + msisdn, null);
        return new JSONObject(http("GET", REST + "login/msisdn/verify?msisdn=" + msisdn + "&pin=" + pinFor(msisdn), null));
    }
}
