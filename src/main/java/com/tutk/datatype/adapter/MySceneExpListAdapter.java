/*
 * Drives an expandable list with one group row per header, where every group shows the scene list
 * of the first header, and whose last entry is drawn as an add row in normal mode or a delete row
 * in edit mode. The header's top-right button copies typed names into mTempEditName and flips
 * between normal and edit mode through switchMode and mIsEditMode. The next normal-mode redraw
 * compares each row's pending name with its scene and sends a rename request to the device. Taps
 * apply, edit, add or delete scenes, updating both mSceneList and the DataSession scene list at
 * the same index. IOTC callbacks are reposted to a Handler that logs the reply to the rename
 * request.
 */
package com.tutk.datatype.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;
import com.tutk.Logger.Glog;
import com.tutk.datatype.DataSession;
import com.tutk.datatype.Device;
import com.tutk.datatype.MyCamera;
import com.tutk.datatype.MyListHeader;
import com.tutk.datatype.MyScene;
import com.tutk.datatype.SceneHeader;
import com.tutk.datatype.listener.UpdateViewListener;
import com.tutk.widget.dialog.MyDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import tw.com.synerix.asmilinccam.R;
import tw.com.synerix.ihomesentry.AllSensorActivity;
import tw.com.synerix.ihomesentry.MarsAVIOCTRLDEFs;
import tw.com.synerix.ihomesentry.SecurityCenterActivity;

public class MySceneExpListAdapter extends BaseExpandableListAdapter implements
		IRegisterIOTCListener {

	/**
	 * Header rows; each becomes one group, and its name is the group title.
	 */
	private List<SceneHeader> mHeaderList;
	/**
	 * Scene list of the first header; every group's children are read from this list, including
	 * the trailing add/delete entry.
	 */
	private List<MyScene> mSceneList;
	private LayoutInflater mInflater;
	private UpdateViewListener mUpdateViewListener;
	private SceneHeader mSceneHeader;
	private Context mContext;
	private Device mDevice;
	/**
	 * Static and set once any scene is deleted; nothing here resets it.
	 */
	public static boolean deleteSceneIdFlag = false;
	/**
	 * Upper bound on mSceneList.size() for adding a scene; the count includes the trailing add
	 * entry, so size 10 still opens the editor and size 11 shows the limit dialog.
	 */
	private int MAX_NUMBER = 11;
	private String TAG = "MySceneExpListAdapter";
	private final String SCENE_NAME = "[SceneName]";
	/**
	 * Rows 0 to 2 are treated as built-in scenes: no set button, and no mode-dependent layout.
	 */
	private final int SCENE_DEFAULT_NUMBER = 3;

	/**
	 * Pending scene names, filled once in the constructor with one entry per scene; index i is
	 * read as the name of scene i when rows are redrawn.
	 */
	public List<String> mTempEditName = new ArrayList<String>();

	private String mTitle;

	/**
	 * True while the list is in edit mode; the header button flips it only after switchMode has
	 * read the old value.
	 */
	public boolean mIsEditMode = false;
	/**
	 * True after leaving edit mode, so redraws stop resetting the button and edit texts from the
	 * scene names.
	 */
	private boolean mHasModify = false;

	public MySceneExpListAdapter(Context context, List<SceneHeader> list,
			UpdateViewListener listener) {
		mContext = context;
		mHeaderList = list;
		mUpdateViewListener = listener;
		mInflater = LayoutInflater.from(context);
		// The header list must be non-empty, since get(0) throws otherwise.
		mSceneHeader = mHeaderList.get(0);
		mSceneList = mSceneHeader.getSceneList();
		mDevice = Device.getInstance();
		for (MyScene item : mSceneList) {
			mTempEditName.add(item.getName());
		}
	}

	@Override
	public int getGroupCount() {
		return mHeaderList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return mSceneList.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	/**
	 * Holders are built fresh for each inflated row and never attached to the view, so they only
	 * group the lookups inside one call.
	 */
	public final class ViewHolder {
		public ImageView mTopLeftBtn;
		public Button mTopRightBtn;
		public TextView title;
	}

	public final class ViewHolderChild {
		public Button sceneBtn = null;
		public Button setBtn = null;
		public LinearLayout editLayout = null;
		public EditText sceneNameEdit = null;
		public CheckBox sceneCB = null;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, final ViewGroup parent) {

		// A new row is inflated on every call and convertView is ignored, so listeners and styling
		// are rebuilt each time the list redraws.
		View rowView = mInflater.inflate(R.layout.group_editor_header, null);
		rowView.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.WRAP_CONTENT,
				AbsListView.LayoutParams.WRAP_CONTENT));
		ViewHolder holder = null;

		try {
			holder = new ViewHolder();
			holder.title = (TextView) rowView.findViewById(R.id.titleText);
			holder.mTopRightBtn = (Button) rowView.findViewById(R.id.topRightBtn);
			holder.mTopLeftBtn = (ImageView) rowView.findViewById(R.id.topLeftBtn);
			holder.mTopLeftBtn.setVisibility(View.VISIBLE);
			holder.title.setText(mHeaderList.get(groupPosition).getName());

			// The left arrow shows whether the group is open or closed.
			if (isExpanded)
				holder.mTopLeftBtn.setBackgroundResource(R.drawable.room_list_open);
			else
				holder.mTopLeftBtn.setBackgroundResource(R.drawable.room_list_close);

			holder.mTopRightBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// Walks the list's visible rows; rows without a sceneNameEdit, such as the
						// group header, are skipped by the null check.
						for (int index=0; index < parent.getChildCount(); index++){
							View itemView = parent.getChildAt(index);
							EditText sceneNameEditText = (EditText)itemView.findViewById(R.id.sceneNameEdit);

							if (sceneNameEditText != null){
								if(mIsEditMode) {
									if(sceneNameEditText.getText().toString().equals("")) {
										// an empty name is only allowed on the last row
										if (index != parent.getChildCount() -1) {
											Toast.makeText(SecurityCenterActivity.mActivity,
													SecurityCenterActivity.mActivity.getText(R.string.tips_char_not_valid).toString(),
													Toast.LENGTH_SHORT).show();
											// Returning here keeps the current mode, but names
											// already copied from earlier rows stay in
											// mTempEditName.
											return;
										}
									}
								}

								// Rows are read from parent's visible children; the first visible
								// position plus index counts the group header row as 0, so minus 1
								// maps a child row back to its scene position, whose name it
								// replaces.
								mTempEditName.set(((AbsListView) parent).getFirstVisiblePosition() + index - 1, sceneNameEditText.getText().toString());

								// Dropping focus and focusability ends editing of the row, and the
								// keyboard is hidden before the mode changes.
								sceneNameEditText.clearFocus();
								sceneNameEditText.setFocusable(false);

								hideSoftKeyBoard(sceneNameEditText);
							}

						}

						// switchMode reads the old flag. Starting in normal mode (false), the
						// header becomes STATE_EDIT, then the flag is flipped to true. Pressing
						// again moves back to STATE_NORMAL with mHasModify set to true.
						switchMode();
						mIsEditMode = !mIsEditMode ? true : false;
					} catch (Exception ex) {
						Log.d(TAG, ex.toString());
					}
				}
			});

			// The top-right icon follows the header mode: an edit icon in normal mode, an OK icon
			// in edit mode.
			if (mSceneHeader.getMode() == MyListHeader.STATE_NORMAL) {
				holder.mTopRightBtn.setBackground(mContext.getResources().getDrawable(R.drawable.btn_top_edit));
			} else {
				holder.mTopRightBtn.setBackground(mContext.getResources().getDrawable(R.drawable.btn_top_ok));
			}

		} catch (Exception ex) {
			Log.d(TAG, ex.toString());
		}

		return rowView;
	}

	public void hideSoftKeyBoard(View v)
	{
	    // Hides the soft keyboard attached to the window of the given view.
	    InputMethodManager inputManager = (InputMethodManager) this.mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
	    inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		View rowView = mInflater.inflate(R.layout.scene_listview_item, null);
		rowView.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.WRAP_CONTENT,
				AbsListView.LayoutParams.WRAP_CONTENT));
		ViewHolderChild holder = null;
		try {
			final MyScene scene = mSceneList.get(childPosition);
			holder = new ViewHolderChild();
			holder.sceneBtn = (Button) rowView.findViewById(R.id.sceneBtn);
			holder.setBtn = (Button) rowView.findViewById(R.id.setBtn);
			holder.editLayout = (LinearLayout) rowView.findViewById(R.id.editSceneLayout);
			holder.sceneNameEdit = (EditText) rowView.findViewById(R.id.sceneNameEdit);
			holder.sceneCB = (CheckBox) rowView.findViewById(R.id.sceneCB);

			// After edit mode ends, mHasModify is true and this reset is skipped, so shown names
			// come from the branches below.
			if(mHasModify == false){
				holder.sceneBtn.setText(scene.getName());
				holder.sceneNameEdit.setText(scene.getName());
			}

			// default scenes cannot be edited
			if (childPosition < SCENE_DEFAULT_NUMBER) {
				holder.setBtn.setVisibility(View.GONE);
				holder.sceneBtn.setText(scene.getName());

				Log.d(TAG, "View Current SceneId:" + DataSession.getInstance().getCurrSceneId());

				// The scene whose id matches the session's current scene id is drawn with the
				// highlighted background.
				if (scene.getId() == DataSession.getInstance().getCurrSceneId()) {
					holder.sceneBtn.setBackground(rowView.getResources().getDrawable(R.drawable.btn_roomlist_current));
					holder.editLayout.setBackground(rowView.getResources().getDrawable(R.drawable.btn_roomlist_current));
				} else {
					holder.sceneBtn.setBackground(rowView.getResources().getDrawable(R.drawable.btn_roomlist_normal));
					holder.editLayout.setBackground(rowView.getResources().getDrawable(R.drawable.btn_roomlist_normal));
				}
			} else {
				if (mSceneHeader.getMode() == MyListHeader.STATE_NORMAL) {
					holder.sceneBtn.setVisibility(View.VISIBLE);
					holder.setBtn.setVisibility(View.VISIBLE);
					holder.editLayout.setVisibility(View.INVISIBLE);

					// In normal mode the last entry becomes the add row, with no set button.
					if (isLastChild) {
						holder.setBtn.setVisibility(View.INVISIBLE);
						holder.sceneBtn.setBackground(rowView.getResources().getDrawable(R.drawable.btn_roomlist_add));
						holder.sceneBtn.setText(rowView.getResources().getText(R.string.add_scene));
						holder.sceneBtn.setTextColor(Color.WHITE);
					} else {
						if(mDevice != null) {
							// Sends the rename only when the pending name differs. Example:
							// pending "Night", scene "Away": the scene, then the DataSession entry
							// at the same index, are renamed, and one request goes out. Later
							// redraws find the names equal and send nothing.
							if (!mTempEditName.get(childPosition).equals(scene.getName())) {
								scene.setName(mTempEditName.get(childPosition));
								DataSession.getInstance().getSceneList().get(childPosition).setName(mTempEditName.get(childPosition));
								mDevice.sendIOCtrl(0,
										1566,
										MarsAVIOCTRLDEFs.SMsgAVIoctrlSetEditSceneHeadReq
												.parseContent(0, scene.getByteData()));
							}
						}

						holder.sceneBtn.setText(scene.getName());

						if (scene.getId() == DataSession.getInstance().getCurrSceneId()) {
							holder.sceneBtn.setBackground(rowView.getResources().getDrawable(R.drawable.btn_roomlist_current));
							holder.editLayout.setBackground(rowView.getResources().getDrawable(R.drawable.btn_roomlist_current));
						} else {
							holder.sceneBtn.setBackground(rowView.getResources().getDrawable(R.drawable.btn_roomlist_normal));
							holder.editLayout.setBackground(rowView.getResources().getDrawable(R.drawable.btn_roomlist_normal));
						}
					}
				} else {
					// Edit mode swaps the buttons for the name editor on each non-built-in row.
					holder.sceneBtn.setVisibility(View.INVISIBLE);
					holder.setBtn.setVisibility(View.INVISIBLE);
					holder.editLayout.setVisibility(View.VISIBLE);

					// The last row shows an empty delete button instead of an editor.
					if (isLastChild) {
						holder.sceneBtn.setVisibility(View.VISIBLE);
						holder.editLayout.setVisibility(View.INVISIBLE);

						holder.sceneBtn.setBackground(rowView.getResources().getDrawable(R.drawable.btn_roomlist_delete));
						holder.sceneBtn.setText("");
					}
				}
			}

			// Set before the listener is attached, so drawing the row does not fire it.
			if (scene.isChecked()) {
				holder.sceneCB.setChecked(true);
			} else {
				holder.sceneCB.setChecked(false);
			}

			//checkbox
			holder.sceneCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					try {
						for (int i = 0; i < mSceneList.size(); i++) {
							mSceneList.get(i).setIsChecked(false);
						}
						scene.setIsChecked(true);
						refresh();
					} catch (Exception ex) {
						Log.d(TAG, ex.toString());
					}
				}
			});

			//sceneBtn
			holder.sceneBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try{
						// In normal mode the last row adds a scene and the other rows apply their
						// scene. In edit mode only the last row acts, by deleting checked scenes.
						// Every tap ends with a redraw.
						if (mSceneHeader.getMode() == MyListHeader.STATE_NORMAL) {
							if (isLastChild) {
								addBtnClick(true);
							} else {
								applySelectedScene(childPosition);
							}
						} else {
							if (isLastChild) {
								deleteBtnClick();
							}
						}

						refresh();
					} catch (Exception ex) {
						Log.d(TAG, ex.toString());
					}
				}
			});

			//editBtn
			holder.setBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the scene editor for this scene.
					editBtnClick(scene);
				}
			});
		} catch (Exception ex) {
			Log.d(TAG, ex.toString());
		}

		return rowView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * apply selected scene
	 * @param sceneIndex
	 */
	private void applySelectedScene(int sceneIndex) {
		// Marks the scene as current in the session, sends its id to the device, then shows a
		// confirmation naming the scene.
		try {
			MyScene scene = mSceneList.get(sceneIndex);
			DataSession.getInstance().setCurrSceneId(scene.getId());

			mDevice.sendIOCtrl(0, 1574,
					MarsAVIOCTRLDEFs.SMsgAVIoctrlSetDelRoomReq.parseContent(0, scene.getId()));

			// Blocks the calling thread for 50 ms after the request, before the dialog is built.
			Thread.sleep(50);
			final MyDialog myDialog = new MyDialog(mContext, R.layout.custom_alert_dialog);
			View.OnClickListener ok_click = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					myDialog.getObject().dismiss();
				}
			};

			myDialog.setPostiveClick(ok_click);

			// For zh-TW and ja-JP, the three built-in English names are replaced with localized
			// strings. The replacement is written into the scene itself, so it persists.
			if(getLocaleLanguage().equals("zh-TW") || getLocaleLanguage().equals("ja-JP")) {
				if (scene.mNameStr.equals("HomeMode")) {
					scene.mNameStr = mContext.getText(R.string.HomeMode).toString();
				} else if (scene.mNameStr.equals("Disarm")) {
					scene.mNameStr = mContext.getText(R.string.Disarm).toString();
				} else if (scene.mNameStr.equals("Alarm")) {
					scene.mNameStr = mContext.getText(R.string.Alarm).toString();
				}
			}

			String measge = mContext.getText(R.string.apply_selected_scene_msg).toString();
			// The message text carries the "[SceneName]" placeholder, which is replaced with the
			// scene name.
			measge = measge.replace(SCENE_NAME, scene.getName());

			myDialog.popAlertDialog(measge);

			Log.d(TAG, "Selected Scene Current ID:" + DataSession.getInstance().getCurrSceneId());
		} catch (Exception ex) {
			Log.d(TAG, ex.toString());
		}
	}

	/**
	 * get locale language
	 * return language
	 */
	public String getLocaleLanguage(){
		String language = null;

		try {
			Locale locale = Locale.getDefault();
			// Builds "language-country"; for example, Chinese in Taiwan gives "zh-TW", and a
			// locale with no country gives "en-". It returns null only if formatting throws.
			language = String.format("%s-%s", locale.getLanguage(), locale.getCountry());
		}
		catch (Exception ex) {
			Log.d(TAG, ex.toString());
		}

		return language;
	}

	/**
	 * edit button click
	 * @param scene
	 */
	private void editBtnClick(MyScene scene) {
		// Records the scene id as the one being edited in the session, then opens the sensor
		// screen in update mode.
		try {
			//scene update
			DataSession.getInstance().setSettingCurrSceneId(scene.getId());
			//view allsensor (update)
			addBtnClick(false);
		} catch (Exception ex) {
			Log.d(TAG, ex.toString());
		}
	}

	/**
	 * add button click
	 * @param isNewScene
	 */
	private void addBtnClick(boolean isNewScene) {
		// Settings reach AllSensorActivity through its static fields; the bundle is empty. The
		// center IOTC listener is unregistered before the new screen starts.
		try {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();

			if(!isNewScene){//update scene
				mUpdateViewListener.unregisterCenterIOTCListener();
				intent = intent.setClass(mContext, AllSensorActivity.class);

				AllSensorActivity.all_sensor_mode = AllSensorActivity.MODE_NORMALSCENE;
				AllSensorActivity.is_new_scene = isNewScene;
				intent.putExtras(bundle);
				mContext.startActivity(intent);
			}else {//new scene

				// Only a new scene is limited by MAX_NUMBER; updating an existing scene skips this
				// check.
				if (mSceneList.size() < MAX_NUMBER) {
					mUpdateViewListener.unregisterCenterIOTCListener();
					intent = intent.setClass(mContext, AllSensorActivity.class);

					AllSensorActivity.all_sensor_mode = AllSensorActivity.MODE_NORMALSCENE;
					AllSensorActivity.is_new_scene = isNewScene;
					intent.putExtras(bundle);
					mContext.startActivity(intent);
				} else {
					final MyDialog myDialog = new MyDialog(mContext, R.layout.custom_alert_dialog);
					View.OnClickListener ok_click = new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							myDialog.getObject().dismiss();
						}
					};

					myDialog.setPostiveClick(ok_click);
					String warningMsg = mContext.getText(R.string.dialog_Scene_Max).toString();
					myDialog.popAlertDialog(warningMsg);
				}
			}
		} catch (Exception ex) {
			Log.d(TAG, ex.toString());
		}
	}

	/**
	 * delete button click
	 */
	private void deleteBtnClick() {
		try {
			// Starts at size-2 to skip the trailing delete entry. Going downward keeps unvisited
			// indexes valid after each removal.
			for (int i = mSceneList.size() - 2; i >= 0 ; i--) {
				MyScene scene = mSceneList.get(i);

				if(mDevice != null) {
					if (scene.isChecked()) {
						// Deleting the current scene is refused with a toast, and the loop stops
						// there. Checked scenes at higher indexes that were already removed stay
						// removed.
						if (scene.getId() == DataSession.getInstance().getCurrSceneId()) {
							Toast.makeText(SecurityCenterActivity.mActivity,
									SecurityCenterActivity.mActivity.getText(R.string.scene_delete_err).toString(),
									Toast.LENGTH_LONG).show();
							break;
						}else{
							mSceneList.remove(i);
							// Removes the same index from the session list, so both lists must
							// hold the scenes in the same order.
							DataSession.getInstance().getSceneList().remove(i);
							// The device is told to delete the scene by its id; when mDevice is
							// null nothing is deleted.
							mDevice.sendIOCtrl(0,
									1570, MarsAVIOCTRLDEFs.SMsgAVIoctrlSetDelSceneReq
											.parseContent(0, scene.getId()));

							deleteSceneIdFlag = true;
						}
					}
				}

				Log.d(TAG, "Delete Scene Current ID:" + DataSession.getInstance().getCurrSceneId());
			}
		} catch (Exception ex) {
			Log.d(TAG, ex.toString());
		}
	}

	/**
	 * switch mode
	 */
	public void switchMode() {
		try {
			// Chooses the target mode from mIsEditMode before the caller flips it. Entering edit
			// mode clears mHasModify; leaving sets it.
			if (!mIsEditMode) {
				mSceneHeader.setMode(MyListHeader.STATE_EDIT);
				mHasModify = false;
			} else {
				mSceneHeader.setMode(MyListHeader.STATE_NORMAL);
				mHasModify = true;
			}

			refresh();
		} catch (Exception ex) {
			Log.d(TAG, ex.toString());
		}
	}

	/**
	 * notify data set changed
	 */
	private void refresh() {
		// Triggers getGroupView and getChildView again for the visible rows.
		notifyDataSetChanged();
	}

	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {

	}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate,
			int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) {

	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
		// Forwards the callback to the handler, with the device UUID and the result code as the
		// message type; the camera must be a MyCamera for the cast.
		Glog.D(TAG, "receiveSessionInfo");
		Bundle bundle = new Bundle();
		bundle.putString("requestDevice", ((MyCamera) camera).getUUID());
		Message msg = handler.obtainMessage();
		msg.what = resultCode;
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	@Override
	public void receiveChannelInfo(Camera camera, int sessionChannel,
			int resultCode) {
		Glog.D(TAG, "receiveChannelInfo");
		Bundle bundle = new Bundle();
		bundle.putString("requestDevice", ((MyCamera) camera).getUUID());
		bundle.putInt("sessionChannel", sessionChannel);
		Message msg = handler.obtainMessage();
		msg.what = resultCode;
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	@Override
	public void receiveIOCtrlData(Camera camera, int sessionChannel,
			int avIOCtrlMsgType, byte[] data) {
		// Reposts the device message with its type as the message code and the raw payload under
		// "data", so parsing happens on the handler's thread.
		Glog.D(TAG, "receiveIOCtrlData");
		Bundle bundle = new Bundle();
		bundle.putString("requestDevice", ((MyCamera) camera).getUUID());
		bundle.putInt("sessionChannel", sessionChannel);
		bundle.putByteArray("data", data);
		Message msg = handler.obtainMessage();
		msg.what = avIOCtrlMsgType;
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	@Override
	public void receiveFrameDataForMediaCodec(Camera camera, int avChannel,
			byte[] buf, int length, int pFrmNo, byte[] pFrmInfoBuf,
			boolean isIframe, int codecId) {

	}

	/**
	 * Created with the adapter, so it runs on the looper of the thread that constructed the
	 * adapter.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				Bundle bundle = msg.getData();
				bundle.getString("requestDevice");
				byte[] data = bundle.getByteArray("data");
				Glog.E(TAG, "My Scene handleMessage what: " + msg.what);

				switch (msg.what) {
					case 1567: {
						Glog.D(TAG, "IOTYPE_USER_SETEDITSCENEHEAD_RESP: ");
						// The reply's first four bytes are read as a little-endian int, and 0
						// counts as success.
						int result = Packet.byteArrayToInt_Little(data, 0);

						if (result == 0) {
							Glog.E(TAG, "set edit sceneHead success ");
						} else {
							Glog.E(TAG, "set edit sceneHead fail ");
						}

						break;
					}
				}//switch(msg.what)
			} catch (Exception ex) {
				Log.d(TAG, ex.toString());
			}
			super.handleMessage(msg);
		}
	};
}
