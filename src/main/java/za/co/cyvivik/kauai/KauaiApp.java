package za.co.cyvivik.kauai;

import android.app.Application;
import android.util.Log;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The application. Sets up the image loader the screens use and records screen views.
 */
public class KauaiApp extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	/**
	 * No analytics service is used, so the screen view is recorded in the log.
	 */
	public void sendScreenHit(String screenName) {
		Log.i("KauaiApp", "Screen view: " + screenName);
	}
}
