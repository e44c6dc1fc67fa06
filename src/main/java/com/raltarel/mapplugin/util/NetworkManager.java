/*
 * Two static helpers used before network work: isOnline reports whether an active network is
 * connected, and showNetworkAlert shows a one-button dialog telling the user to connect.
 */
package com.raltarel.mapplugin.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkManager {

    public static boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network, which counts as
        // offline.
        return info != null && info.isConnected();
    }

    public static void showNetworkAlert(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("No connection")
                .setMessage("Please connect to the internet to see the stores.")
                .setPositiveButton("OK", null)
                .show();
    }
}
