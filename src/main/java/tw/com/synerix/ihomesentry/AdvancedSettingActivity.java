package tw.com.synerix.ihomesentry;

import android.app.Activity;

/**
 * The gateway's password screen; its screen comes with its own issue.
 */
public class AdvancedSettingActivity extends Activity {

	/** True when every character is printable ASCII, so an empty string passes. */
	public static boolean CheckWordValid(String word) {
		for (int i = 0; i < word.length(); i++) {
			char c = word.charAt(i);
			if (c < 0x20 || c > 0x7E)
				return false;
		}
		return true;
	}
}
