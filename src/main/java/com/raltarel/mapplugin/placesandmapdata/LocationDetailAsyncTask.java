/*
 * Runs the Places details request off the main thread. doInBackground builds the URL from the
 * first PlaceModel's reference and the server key in AppConfigManager, then reads the whole body
 * as UTF-8. onPostExecute, on the main thread, hands the text, or null on an I/O failure, to
 * onDetailResponseReceive.
 */
package com.raltarel.mapplugin.placesandmapdata;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.raltarel.mapplugin.model.PlaceModel;
import com.raltarel.mapplugin.util.AppConfigManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a place's details from the Places details service by its reference and hands the
 * JSON, or null when the request fails, to the callback.
 */
public class LocationDetailAsyncTask extends AsyncTask<PlaceModel, Void, String> {

    /**
     * The system property places.url, when set, replaces the default endpoint.
     */
    private static final String DETAILS_URL = System.getProperty("places.url",
            "https://maps.googleapis.com/maps/api/place/details/json");

    private LocationCallBack mLocationCallBack;

    public LocationDetailAsyncTask(LocationCallBack locationCallBack) {
        mLocationCallBack = locationCallBack;
    }

    @Override
    protected String doInBackground(PlaceModel... places) {
        String key = AppConfigManager.mAppConfigFields != null ? AppConfigManager.mAppConfigFields.getServerApiKey() : "";
        // appendQueryParameter encodes the reference and the key, so their characters need no
        // escaping here.
        String url = Uri.parse(DETAILS_URL).buildUpon()
                .appendQueryParameter("reference", places[0].getReference())
                .appendQueryParameter("key", key)
                .build().toString();
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                // HttpURLConnection throws an IOException here for error statuses of 400 and
                // above, so those also end as a null response.
                InputStream in = connection.getInputStream();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
                return body.toString("UTF-8");
            } finally {
                // This runs after a full read or a failure alike, so the connection is released
                // either way.
                connection.disconnect();
            }
        } catch (IOException e) {
            Log.e("LocationDetailAsyncTask", "Details request failed", e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(String responseJson) {
        mLocationCallBack.onDetailResponseReceive(responseJson);
    }
}
