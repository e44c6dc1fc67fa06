/*
 * Captures a snapshot of this install: the push value saved in Pref under "regId", the app's
 * version name and code, the device maker and model, and the OS release. The private constructor
 * leaves newInstance as the only way to build one, and each call reads every value afresh.
 */
package za.co.cyvivik.kauai.models;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import za.co.cyvivik.kauai.classes.Pref;

public class Device {
    private Device() {

    }

    public static Device newInstance(Context ctx) {
        final Device device = new Device();
        Pref pref = new Pref(ctx);
        device.pushId = pref.getSession("regId");
        try {
            final PackageInfo pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            device.appBuildNumber = String.valueOf(pInfo.versionCode);
            device.appVersion = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            device.appBuildNumber = "unknown";
            device.appVersion = "unknown";
        }

        // Joins maker and model with one space; for example, "Maker" and "X1" give "Maker X1".
        device.deviceModel = String.format("%s %s", Build.MANUFACTURER, Build.MODEL);
        device.os = "android";
        device.osVersion = Build.VERSION.RELEASE;
        return device;
    }

    public String pushId;
    public String appBuildNumber;
    public String appVersion;
    public String deviceModel;
    public String os;
    public String osVersion;
}
