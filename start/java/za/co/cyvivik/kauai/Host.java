package za.co.cyvivik.kauai;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.Signature;

import org.robolectric.RuntimeEnvironment;

/**
 * What a phone has and Robolectric, the app's host here, leaves out: an installed app always
 * carries its signing certificate, whose hash KauaiBaseActivity logs.
 */
public final class Host {

    private Host() {
    }

    public static void install() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
                .signatures = new Signature[] {new Signature("4b617561692073746172742063657274")};
    }
}
