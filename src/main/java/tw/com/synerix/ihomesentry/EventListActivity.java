package tw.com.synerix.ihomesentry;

import android.app.Activity;

/**
 * Not written yet: its screen comes with its own issue.
 */
public class EventListActivity extends Activity {
}
