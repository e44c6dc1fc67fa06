package za.co.cyvivik.kauai.activities;

import android.os.Bundle;

/**
 * Launcher screen: opens Home when a session is stored, else Login, and finishes.
 */
public class SplashActivity extends KauaiBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (_commonFunction.isLoggedIn()) {
			_commonFunction.showIntent(HomeActivity.class);
		} else {
			_commonFunction.showIntent(LoginActivity.class);
		}
		finish();
	}
}
