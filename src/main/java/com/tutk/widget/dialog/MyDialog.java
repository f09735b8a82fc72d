/*
 * Wraps an Android Dialog whose content comes from a layout resource the caller supplies, with no
 * title bar, and touches outside it do not cancel it. Callers first store click listeners with the
 * two setters, then call one of the pop methods. Each pop method finds views by fixed ids in that
 * layout, sets the message text, attaches the stored listeners and shows the dialog. The listeners
 * are read only when a pop method runs, so setting one afterwards takes effect at the next pop.
 * The layout must contain every id that the chosen pop method looks up.
 */
package com.tutk.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import tw.com.synerix.asmilinccam.R;

public class MyDialog {
	/**
	 * The same instance that getObject returns, so callers can dismiss or adjust the dialog
	 * directly.
	 */
	public Dialog mDialog;
	/**
	 * Both fields start as null, so a pop method called before a setter passes null to
	 * setOnClickListener and the button gets no click handler.
	 */
	private OnClickListener mOnPositive, mOnNegtive = null;

	/**
	 * id is a layout resource id. The title feature must be requested before setContentView, which
	 * is why the order here matters.
	 */
	public MyDialog(Context con, int id) {
		mDialog = new Dialog(con);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.setContentView(id);
	}

	public Dialog getObject() {
		return mDialog;
	}

	public void setPostiveClick(OnClickListener ok_click) {
		this.mOnPositive = ok_click;
	}

	public void setNegtiveClick(OnClickListener cancel_click) {
		this.mOnNegtive = cancel_click;
	}

	/**
	 * Pins the dialog near the top of the screen. Any exception, such as a missing view id, is
	 * swallowed, and the dialog is then simply not shown.
	 */
	public void popEditDialog(String msg) {
		try {
			TextView msgText = (TextView) mDialog
					.findViewById(R.id.dialogMsgText);

			msgText.setText(msg);

			Button okBtn = (Button) mDialog.findViewById(R.id.dialogOkBtn);
			okBtn.setOnClickListener(mOnPositive);

			Button cancelBtn = (Button) mDialog
					.findViewById(R.id.dialogCancelBtn);
			cancelBtn.setOnClickListener(mOnNegtive);

			WindowManager.LayoutParams wmlp = mDialog.getWindow()
					.getAttributes();

			// With TOP gravity, y is measured down from the top edge, so the dialog sits 45 pixels
			// below it, horizontally centred.
			wmlp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;

			wmlp.x = 0; // x坐標
			wmlp.y = 45; // y坐標

			mDialog.show();

		} catch (Exception e) {
		}

	}

	/**
	 * Same binding as popEditDialog, but it keeps the window's default position and lets
	 * exceptions propagate to the caller.
	 */
	public void popSelectDialog(String msg) {
		TextView msgText = (TextView) mDialog.findViewById(R.id.dialogMsgText);

		msgText.setText(msg);

		Button okBtn = (Button) mDialog.findViewById(R.id.dialogOkBtn);
		okBtn.setOnClickListener(mOnPositive);

		Button cancelBtn = (Button) mDialog.findViewById(R.id.dialogCancelBtn);
		cancelBtn.setOnClickListener(mOnNegtive);

		mDialog.show();
	}

	/**
	 * Needs titleMsgText in the layout. Only the OK button is bound, so any cancel button in the
	 * layout keeps whatever listener it already had.
	 */
	public void popAlertDialog(String title, String msg) {
		TextView titleText = (TextView) mDialog.findViewById(R.id.titleMsgText);

		titleText.setText(title);

		TextView msgText = (TextView) mDialog.findViewById(R.id.dialogMsgText);

		msgText.setText(msg);

		Button okBtn = (Button) mDialog.findViewById(R.id.dialogOkBtn);
		okBtn.setOnClickListener(mOnPositive);

		mDialog.show();
	}

	public void popAlertDialog(String msg) {
		TextView msgText = (TextView) mDialog.findViewById(R.id.dialogMsgText);

		msgText.setText(msg);

		Button okBtn = (Button) mDialog.findViewById(R.id.dialogOkBtn);
		okBtn.setOnClickListener(mOnPositive);

		mDialog.show();
	}
}
