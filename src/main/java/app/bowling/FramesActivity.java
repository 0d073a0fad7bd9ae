/*
 * Hosts the app's single Android activity and passes each lifecycle, menu, back-key,
 * activity-result and permission callback on to AppHost. On creation it calls AppHost.onCreate
 * first and then, only if AppHost holds no forms yet, initializes BowlingApp. It then opens either
 * the main menu with the restored session state or the splash screen.
 */
package app.bowling;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import app.ui.AppHost;

/**
 * Launcher activity: forwards the Android callbacks to AppHost and, on first
 * creation, opens the data and shows the restored game or the splash screen.
 */
public class FramesActivity extends Activity {

	@Override
	protected void onCreate(Bundle state) {
		super.onCreate(state);
		AppHost.onCreate(this, state);
		// When AppHost already holds forms after its onCreate, this is skipped, so the existing
		// forms are kept and no second first screen is opened.
		if (!AppHost.hasForms()) {
			BowlingApp.initialize();
			// The session can be null after initialize; a null session and a failed restore both
			// fall back to the splash screen.
			if (BowlingApp.session != null && BowlingApp.session.restore())
				new MainMenu(BowlingApp.session.getState());
			else
				new SplashScreen(true);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		AppHost.onStart(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppHost.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		AppHost.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		AppHost.onStop(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppHost.onDestroy(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);
		AppHost.onSaveInstanceState(state);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		AppHost.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// AppHost gets the back key first; the default handling runs only when AppHost reports it
		// did not handle the key.
		if (!AppHost.onBackPressed())
			super.onBackPressed();
	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
		AppHost.onConfigurationChanged(config);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// AppHost decides whether the menu is shown, through the boolean it returns.
		return AppHost.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return AppHost.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return AppHost.onOptionsItemSelected(item);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		AppHost.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
}
