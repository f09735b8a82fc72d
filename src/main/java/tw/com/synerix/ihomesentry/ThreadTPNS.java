package tw.com.synerix.ihomesentry;

import android.content.Context;
import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Registers a gateway's UID for push notifications with the push server, again every interval seconds while
 * the process runs. The server's address is the string resource tpns_server_url.
 */
public class ThreadTPNS extends Thread {
	private static final String TAG = "ThreadTPNS";
	private final Context mContext;
	private final String mUID;
	private final int mInterval;

	public ThreadTPNS(Context context, String uid, int interval) {
		// The application context keeps the thread from holding an activity.
		mContext = context.getApplicationContext();
		mUID = uid;
		mInterval = interval;
		// A daemon thread does not keep the process alive on its own.
		setDaemon(true);
	}

	@Override
	public void run() {
		while (!isInterrupted()) {
			register(mContext, mUID);
			try {
				// Seconds to milliseconds in long: 3,000,000 seconds would overflow an int.
				Thread.sleep(mInterval * 1000L);
			} catch (InterruptedException e) {
				// sleep clears the interrupt flag, so the loop must end here.
				return;
			}
		}
	}

	/** One registration; true when the server accepted it. */
	public static boolean register(Context context, String uid) {
		HttpURLConnection connection = null;
		try {
			String url = context.getString(R.string.tpns_server_url) + "?cmd=reg_mapping&uid="
					+ URLEncoder.encode(uid, "UTF-8") + "&appid=" + URLEncoder.encode(context.getPackageName(), "UTF-8");
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(5000);
			int code = connection.getResponseCode();
			Log.d(TAG, "register " + uid + ": " + code);
			return code == HttpURLConnection.HTTP_OK;
		} catch (Exception e) {
			Log.d(TAG, "register " + uid + " failed: " + e);
			return false;
		} finally {
			if (connection != null)
				connection.disconnect();
		}
	}
}
