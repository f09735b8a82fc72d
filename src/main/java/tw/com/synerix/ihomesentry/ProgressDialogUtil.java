/*
 * All calls share the one static sDialog and touch it only inside runOnUiThread. A new popup
 * therefore dismisses the dialog before it, on the same thread as the dismiss calls.
 */
package tw.com.synerix.ihomesentry;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * One progress dialog at a time, shown over an activity; both calls may come from any thread.
 */
public class ProgressDialogUtil {
	private static ProgressDialog sDialog;

	public static void popupProgressDialog(final Activity activity, final String message, final boolean cancelable) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (sDialog != null && sDialog.isShowing())
					sDialog.dismiss();
				// A finishing activity gets no dialog; the old one is already dismissed.
				if (activity.isFinishing())
					return;
				sDialog = new ProgressDialog(activity);
				sDialog.setMessage(message);
				sDialog.setCancelable(cancelable);
				sDialog.show();
			}
		});
	}

	public static void dismiessProgressDialog(Activity activity) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (sDialog != null && sDialog.isShowing())
					sDialog.dismiss();
				// Cleared so the dismissed dialog and its activity are no longer referenced.
				sDialog = null;
			}
		});
	}
}
