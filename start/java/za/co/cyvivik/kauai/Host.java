package za.co.cyvivik.kauai;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.Signature;

import com.firebase.client.Config;
import com.firebase.client.Firebase;

import org.robolectric.RuntimeEnvironment;

/**
 * What the app finds on a phone and not under Robolectric, its host here: an installed app
 * always carries its signing certificate, whose hash KauaiBaseActivity logs; and the database
 * client, which knows the auth server of its own service, must be told it for the stand-in
 * database (firebase.url) before it signs out.
 */
public final class Host {

    private Host() {
    }

    public static void install() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
                .signatures = new Signature[] {new Signature("4b617561692073746172742063657274")};
        Config database = Firebase.getDefaultConfig();
        if (!database.isFrozen() && !database.isCustomAuthenticationServerSet()) {
            database.setAuthenticationServer(System.getProperty("firebase.url"));
        }
    }
}
