/*
 * Shows a full-screen splash with the app version, creates a Snapshot folder on external storage
 * and runs Device.init once per process. It then posts a delayed task that picks the next screen
 * from a UID, taken from the launching intent or from saved preferences. The static isFirstLaunch
 * flag links successive instances: only the first one in a process gets the long delay and a
 * visible splash. The pending task is cancelled in onDestroy, so leaving early opens nothing.
 */
package tw.com.synerix.ihomesentry;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.actionbarsherlock.app.SherlockActivity;
import com.tutk.datatype.Device;
import com.tutk.widget.DatabaseManager;
import com.tutk.widget.SharedPreferencesManager;

import java.io.File;

public class SplashScreenActivity extends SherlockActivity {

	private static final int SPLASH_DISPLAY_TIME = 2000;
	/**
	 * Static, so it outlives this instance; later instances in the same process get the 500 ms
	 * delay and a hidden splash.
	 */
	private static boolean isFirstLaunch = true;
    /**
     * Static guard so Device.init runs only once per process even when this screen is created
     * again.
     */
    public static boolean iotcinit = false;
    private Device mDevice;
    private Handler mHandler;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		
		
		Intent intent = getIntent();
		String from_uid = null;
		// A "dev_uid" extra from the launching intent takes precedence over the UID saved in
		// preferences.
		if(intent != null)
		{
			Bundle b = getIntent().getExtras();
			if(b != null)
		        from_uid = b.getString("dev_uid");
		}
		
		File folder = new File( Environment.getExternalStorageDirectory().getAbsolutePath() + "/Snapshot/" );
		// mkdir creates only the last path level, and its result is not checked.
		if( !folder.exists() )
			folder.mkdir();
		
        
        
		if (!SplashScreenActivity.iotcinit) {
			SplashScreenActivity.iotcinit = true;
			Device.init();
		}
		String versionName = "";
		// If the lookup fails, versionName stays empty and the splash shows an empty version.
		try {
			versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {}
		Splash mSplash = (Splash) findViewById(R.id.splash);
		if(mSplash != null)
		{
			mSplash.setVersion(versionName);
			if(!isFirstLaunch)
				mSplash.setVisibility(View.INVISIBLE);	
		}
		SharedPreferencesManager spm = SharedPreferencesManager.getInstance();
		String uid = null;
		if (from_uid != null) {
			uid = from_uid;
		} else {
			uid = spm.getDeviceUID(SplashScreenActivity.this);
		}
		mHandler = new Handler();
		// Final copy so the delayed Runnable can read the chosen UID.
		final String fuid = uid;
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent mainIntent;
				Bundle bundle = new Bundle();
				// With no UID from either source, MainActivity opens with has_connection false.
				if (fuid != null) {													
					Cursor deviceList = DatabaseManager.getDeviceList(SplashScreenActivity.this);
					int count = 0;
					boolean isGatewayMode = false;
					// A fresh cursor reports isAfterLast as true only when it has no rows, so an
					// empty device list also opens MainActivity; the early return skips the fade
					// transition.
					if (deviceList.isAfterLast()) {
						deviceList.close();
						mainIntent = new Intent(SplashScreenActivity.this, MainActivity.class);
						bundle.putBoolean("has_connection", false);
						bundle.putBoolean("isFromActivity", false);
						mainIntent.putExtras(bundle);
						SplashScreenActivity.this.startActivity(mainIntent);
						SplashScreenActivity.this.finish();
						return;
					}
					else {
						// Go to the security center only if the UID is still in the device list
						while (deviceList.moveToNext()) {
							// Compares the cursor's second column with the UID; count is only
							// logged.
							if (deviceList.getString(1).equals(fuid))
								isGatewayMode = true;
							count++;
						}
						deviceList.close();
						Log.d("SplashScreenActivity", "count: " + count);
						// A listed UID opens SecurityCenterActivity and an unlisted one opens
						// AllGatewayActivity; both get has_connection true and the UID.
						if (!isGatewayMode)
							mainIntent = new Intent(SplashScreenActivity.this, AllGatewayActivity.class);
						else
							mainIntent = new Intent(SplashScreenActivity.this, SecurityCenterActivity.class);
					}
					bundle.putBoolean("has_connection", true);
					bundle.putBoolean("isFromActivity", false);
					bundle.putString("dev_uid", fuid);
				}	
				else {
					mainIntent = new Intent(SplashScreenActivity.this, MainActivity.class);
					bundle.putBoolean("has_connection", false);
					bundle.putBoolean("isFromActivity", false);
				}
				mainIntent.putExtras(bundle);
				SplashScreenActivity.this.startActivity(mainIntent);
				SplashScreenActivity.this.finish();
				SplashScreenActivity.this.overridePendingTransition(R.anim.mainfadein, R.anim.splashfadeout);
			}
		}, isFirstLaunch ? SPLASH_DISPLAY_TIME : 500 );
		// Cleared only after the delay and visibility above were chosen from it.
		isFirstLaunch = false;
	}
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Leaving before the delay ends cancels the screen it would open.
		mHandler.removeCallbacksAndMessages(null);
	}
	
    
}
