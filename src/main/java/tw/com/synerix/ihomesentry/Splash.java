package tw.com.synerix.ihomesentry;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The splash picture: the app's name with its version under it.
 */
public class Splash extends TextView {

	public Splash(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
		setText(R.string.app_name);
	}

	public void setVersion(String version) {
		// Replaces the text; the version is formatted into R.string.version.
		setText(getContext().getString(R.string.app_name) + "\n" + getContext().getString(R.string.version, version));
	}
}
