/*
 * Runs one REST call off the UI thread and hands its JSON text to an AsyncTaskListener. The caller
 * sets the URL and then calls execute. onPreExecute and onPostExecute run on the UI thread around
 * doInBackground, so the listener's hooks always run in that order. A 401 response logs the user
 * out during the call. After the call, if the HomeActivity check finds no login, SplashActivity is
 * started before the listener runs.
 */
package za.co.cyvivik.kauai.classes;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

import za.co.cyvivik.kauai.activities.HomeActivity;
import za.co.cyvivik.kauai.activities.SplashActivity;

public class AsyncTaskMain extends AsyncTask<String, Long, String> {

    AsyncTaskListener listener;
    ArrayList<NameValuePair> map;
    private Activity _activity;
    CommonFunction _commonFunction;
    private RequestMethod _requestMethod;

    private String _data = "";
    /**
     * Public so a caller can read the HTTP status after the call; it stays 0 if the request threw
     * before a code was read.
     */
    public int _responseCode = 0;
    String url = "";
    boolean isSetUrl = false;

    /**
     * Builds its own CommonFunction from the activity, so the activity must not be null.
     */
    public AsyncTaskMain(AsyncTaskListener listener,
                         ArrayList<NameValuePair> map, RequestMethod method, Activity _activity) {

        this.listener = listener;
        this.map = map;
        this._requestMethod = method;
        this._activity = _activity;
        this._commonFunction = new CommonFunction(this._activity);
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
        setSetUrl(true);
    }

    public boolean isSetUrl() {
        return isSetUrl;
    }

    public void setSetUrl(boolean isSetUrl) {
        this.isSetUrl = isSetUrl;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (listener != null) {
            listener.onTaskPreExecute();
        }
    }

    /**
     * The listener receives `_data`, which doInBackground filled in, rather than the `result`
     * argument; `_data` is "" if the call failed before any text was stored.
     */
    @Override
    protected void onPostExecute(String result) {

        Log.e("checking logged in class name", _activity.getClass().getName());
        if (_activity.getClass().getName() == HomeActivity.class.getName()) {

            if (!_commonFunction.isLoggedIn()) {

                Intent intent = new Intent(_activity.getApplicationContext(), SplashActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                _activity.startActivity(intent);
                _activity.finish();
            }
        }


        if (listener != null) {
            listener.onTaskCompleted(_data);
        }
    }

    @Override
    protected String doInBackground(String... params) {

        RestClient _restClient = new RestClient(
                getUrl());

        // `map` must be non-null: it is read outside the try, so a null list fails the task
        // instead of being caught.
        if (map.size() > 0) {
            _restClient.addParams(map);
        }

        try {
            _restClient.execute(_requestMethod);

            _responseCode = _restClient.getResponseCode();
            Log.e("getResponseCode", "" + _restClient.getResponseCode());

            // For a non-200 code the error message is stored first. The response body is then
            // parsed and, if it is valid JSON, replaces that message; if parsing throws, the error
            // message stays as the data.
            if (_restClient.getResponseCode() != 200) {
                _data = _restClient.getErrorMessage();

                if (_restClient.getResponseCode() == 401) {

                    _commonFunction.logout();

                }

            }


            // Re-serialising through JSONObject means only a body that parses as a JSON object
            // reaches the listener.
            JSONObject jObj = new JSONObject(_restClient.getResponse());
            _data = jObj.toString();


        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
