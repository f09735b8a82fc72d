/*
 * Checks the entries locally, then sends the old and new password in one set-password request on
 * channel 0 of the current device. The reply, handled in onIOCtrlReply, decides the result. The
 * new password is kept in a field between request and reply because the reply carries only a
 * status.
 */
package tw.com.synerix.ihomesentry;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Packet;

/**
 * Changes the gateway's password: the old one, the new one and its confirmation. A change the gateway accepts is
 * handed back with change_password, new_password and need_reconnect; leaving by Cancel or Back hands back
 * RESULT_CANCELED with an empty intent.
 */
public class AdvancedSettingActivity extends IOTCReplyActivity {
	private static final int IOTYPE_USER_IPCAM_SETPASSWORD_REQ = 0x0332;
	private static final int IOTYPE_USER_IPCAM_SETPASSWORD_RESP = 0x0333;

	private EditText mOldPasswordEdit, mNewPasswordEdit, mConfirmPasswordEdit;
	private String mNewPassword;

	/** True when every character is printable ASCII, so an empty string passes. */
	public static boolean CheckWordValid(String word) {
		// Example: "abc 1" passes, while a tab (0x09) or any non-ASCII letter fails.
		for (int i = 0; i < word.length(); i++) {
			char c = word.charAt(i);
			if (c < 0x20 || c > 0x7E)
				return false;
		}
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.advanced_setting);
		// Set before anything else, so every exit short of an accepted reply already carries the
		// cancelled result.
		setResult(RESULT_CANCELED, new Intent());
		mOldPasswordEdit = (EditText) findViewById(R.id.oldPasswordEdit);
		mNewPasswordEdit = (EditText) findViewById(R.id.newPasswordEdit);
		mConfirmPasswordEdit = (EditText) findViewById(R.id.confirmPasswordEdit);

		findViewById(R.id.okBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String oldPassword = mOldPasswordEdit.getText().toString();
				String newPassword = mNewPasswordEdit.getText().toString();
				// Only characters are checked: an empty new password passes, and the old one is
				// not compared with anything stored here.
				if (!CheckWordValid(oldPassword) || !CheckWordValid(newPassword)) {
					Toast.makeText(AdvancedSettingActivity.this, R.string.tips_char_not_valid, Toast.LENGTH_SHORT).show();
				} else if (!newPassword.equals(mConfirmPasswordEdit.getText().toString())) {
					Toast.makeText(AdvancedSettingActivity.this, R.string.tips_new_passwords_do_not_match, Toast.LENGTH_SHORT).show();
				} else if (mDevice != null) {
					mNewPassword = newPassword;
					mDevice.sendIOCtrl(0, IOTYPE_USER_IPCAM_SETPASSWORD_REQ,
							AVIOCTRLDEFs.SMsgAVIoctrlSetPasswdReq.parseContent(oldPassword, newPassword));
				}
			}
		});
		findViewById(R.id.cancelBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onIOCtrlReply(int type, byte[] data) {
		if (type != IOTYPE_USER_IPCAM_SETPASSWORD_RESP)
			return;
		// The first four bytes, little-endian, are the gateway's result; only zero counts as
		// accepted, and on any other value the screen stays open so the user can try again.
		if (Packet.byteArrayToInt_Little(data, 0) != 0) {
			Toast.makeText(this, R.string.tips_password_not_changed, Toast.LENGTH_SHORT).show();
			return;
		}
		Bundle extras = new Bundle();
		extras.putBoolean("change_password", true);
		extras.putString("new_password", mNewPassword);
		extras.putBoolean("need_reconnect", true);
		Intent intent = new Intent();
		intent.putExtras(extras);
		setResult(RESULT_OK, intent);
		finish();
	}
}
