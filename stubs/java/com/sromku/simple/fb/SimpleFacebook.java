/*
 * Stand-in for the Simple Facebook SDK (com.sromku.simple.fb), a sign-in service that can't be
 * had here. login signs in at once: onThinking, then onLogin. The access token is one this
 * stand-in issues for the install, which the stand-in server's login/facebook accepts.
 */
package com.sromku.simple.fb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class SimpleFacebook {

    private static final String PREFS = "simple_facebook_stand_in";
    private static SimpleFacebookConfiguration configuration;

    private final Activity activity;

    private SimpleFacebook(Activity activity) {
        this.activity = activity;
    }

    public static SimpleFacebook getInstance(Activity activity) {
        return new SimpleFacebook(activity);
    }

    public static void setConfiguration(SimpleFacebookConfiguration simpleFacebookConfiguration) {
        configuration = simpleFacebookConfiguration;
    }

    public void login(OnLoginListener onLoginListener) {
        onLoginListener.onThinking();
        SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (!prefs.contains("access_token")) {
            prefs.edit().putString("access_token", "fb-" + UUID.randomUUID()).commit();
        }
        onLoginListener.onLogin();
    }

    public String getAccessToken() {
        return activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("access_token", null);
    }

    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    public interface OnLoginListener {
        void onLogin();

        void onNotAcceptingPermissions();

        void onThinking();

        void onException(Throwable throwable);

        void onFail(String reason);
    }
}
