package tw.com.synerix.ihomesentry;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * The screen shown while no gateway is saved: it offers adding one.
 */
public class MainActivity extends Activity {
	/** The security center last opened, so a later screen can reach it. */
	public static Activity mPreviousActivity;
	/** Set once the hardware decoder has been found unavailable. */
	public static boolean mUnavailable = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
		findViewById(R.id.addGatewayBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, AddDeviceActivity.class);
				Bundle bundle = new Bundle();
				// MainActivity does not finish, so Back from AddDeviceActivity returns here;
				// isFromActivity false tells it where it was opened from.
				bundle.putBoolean("isFromActivity", false);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}
}
