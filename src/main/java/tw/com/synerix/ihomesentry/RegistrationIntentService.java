package tw.com.synerix.ihomesentry;

import android.app.IntentService;
import android.content.Intent;

import com.tutk.datatype.Device;

/**
 * Registers the current gateway's UID for push notifications with the push server.
 */
public class RegistrationIntentService extends IntentService {

	public RegistrationIntentService() {
		super("RegistrationIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Runs on the IntentService worker, so the blocking HTTP call is off the UI thread; with
		// no device nothing is sent.
		Device device = Device.getInstance();
		if (device != null)
			ThreadTPNS.register(this, device.getUID());
	}
}
