/*
 * Builds a new ProgressDialog with the loading text each time the fragment creates its dialog;
 * newInstance takes no arguments, so nothing needs restoring.
 */
package tw.com.synerix.ihomesentry;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * A loading dialog as a fragment.
 */
public class ProgressDialogFragment extends DialogFragment {

	public static ProgressDialogFragment newInstance() {
		return new ProgressDialogFragment();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setMessage(getString(R.string.loading));
		return dialog;
	}
}
