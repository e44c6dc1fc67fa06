/*
 * Fetches a URL's body as a string on an AsyncTask and hands it to a listener on the main thread.
 */
package za.co.cyvivik.kauai.classes;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;

public class WebsLoader {

	public static void loadUrlToWebview(String url, final AsyncTaskListener listener)
	{
		AsyncTask<String, Void, String> loader = new AsyncTask<String, Void, String>(){

			@Override
			protected String doInBackground(String... params) {
				String url = params[0];
				 
				HttpClient client = RestClient.getNewHttpClient();
				HttpGet get = new HttpGet(url);
				String s = null;
				try{
					ResponseHandler<String> handler = new BasicResponseHandler();
					// BasicResponseHandler returns the body only for success statuses and throws
					// for the others, so an error status also reaches the catch below and yields
					// null.
					s = client.execute(get, handler);
				} catch(IOException e) {
				  Log.e("WebsLoader", "Error loading content from the webs", e);
				  return null;
				}
				return s;
			}

			@Override
			protected void onPostExecute(String result) {
				// The listener receives null whenever the fetch failed.
				if(listener != null){
					listener.onTaskCompleted(result);
				}
			}
			
		};		
		loader.execute(url);
	}
	
}
