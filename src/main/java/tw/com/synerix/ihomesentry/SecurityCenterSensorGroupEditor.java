/*
 * Shows a fragment with two expandable lists: a single header group of rooms and a single header
 * group of scenes, both built from the shared DataSession. onCreateView finds both lists and fills
 * them. Each onResume rebuilds them through refreshGroupEditor, so every resume installs new
 * adapters that carry whichever UpdateViewListener was set by then. When a group on either list
 * expands or collapses, both lists are resized so each one's height matches its visible rows.
 */
package tw.com.synerix.ihomesentry;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;

import com.tutk.Logger.Glog;
import com.tutk.datatype.DataSession;
import com.tutk.datatype.MyRoom;
import com.tutk.datatype.MyScene;
import com.tutk.datatype.RoomHeader;
import com.tutk.datatype.SceneHeader;
import com.tutk.datatype.adapter.MyRoomExpListAdapter;
import com.tutk.datatype.adapter.MySceneExpListAdapter;
import com.tutk.datatype.listener.UpdateViewListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SecurityCenterSensorGroupEditor extends Fragment implements
		AdapterView.OnItemClickListener,
		android.widget.CompoundButton.OnCheckedChangeListener,
		ExpandableListView.OnChildClickListener,
		ExpandableListView.OnGroupClickListener,
		ExpandableListView.OnGroupExpandListener,
		ExpandableListView.OnGroupCollapseListener {
	private static final String TAG = "SensorGroupEditor";

	private Context mContext;
	private ExpandableListView mSceneExpListView = null;
	private ExpandableListView mRoomExpListView = null;
	/********************** adapter ******************************/
	private MySceneExpListAdapter mSceneExpListAdapter;
	private MyRoomExpListAdapter mRoomExpListAdapter;
	/************************************************************/
	private UpdateViewListener mUpdateViewListener;

	// 設定UpdateViewListener
	public void setlistener(UpdateViewListener updateViewListener) {
		// Adapters capture the listener when they are built, so a value set here reaches them only
		// at the next refresh.
		mUpdateViewListener = updateViewListener;
	}

	public SecurityCenterSensorGroupEditor() {

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshGroupEditor();
	}

	/**
	 * Screen height in pixels, read in onCreateView and only written to the log.
	 */
	private int mHeight;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.security_center_sensor_group_editor, container, false);
		mSceneExpListView = (ExpandableListView) view
				.findViewById(R.id.sceneExpList);
		mRoomExpListView = (ExpandableListView) view
				.findViewById(R.id.roomExpList);

		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		mHeight = dm.heightPixels;

		Glog.D("Height", "mHeight:" + mHeight);

		// mContext must be set before the two list builders run, because both pass it to their
		// adapters.
		mContext = view.getContext();

		updateRoomList();
		updateSceneList();

		mSceneExpListView
				.setDescendantFocusability(ExpandableListView.FOCUS_AFTER_DESCENDANTS);
		// 展開第一個群組
		mSceneExpListView.expandGroup(0);

		return view;
	}


	// 更新RoomList
	private void updateRoomList() {
		// Builds one RoomHeader titled by entry 0 of the title array. It holds a new list copied
		// from the session's room list, so later additions to or removals from that list do not
		// change this adapter's list until the next rebuild. Any exception is logged, and the
		// previously installed adapter stays in place.
		try {
			String titleRoom = this.getResources().getStringArray(
					R.array.mRSTitlt)[0];

			RoomHeader myRoomHeader = new RoomHeader();
			myRoomHeader.setName(titleRoom);
			myRoomHeader.setRoomList(new ArrayList<MyRoom>(DataSession.getInstance().getRoomList()));

			List<RoomHeader> mRoomGroups = new ArrayList<RoomHeader>();
			mRoomGroups.add(myRoomHeader);

			mRoomExpListAdapter = new MyRoomExpListAdapter(mContext,
					mRoomGroups, mUpdateViewListener);
			mRoomExpListView.setAdapter(mRoomExpListAdapter);
			// There is only one group, so this expands group 0.
			for (int i = 0; i < mRoomGroups.size(); i++) {
				mRoomExpListView.expandGroup(i);
			}
			mRoomExpListView.setOnGroupExpandListener(this);
			mRoomExpListView.setOnGroupCollapseListener(this);
		} catch (Exception e) {
			Log.e("SensorGroupEditor", e.toString());
		}
	}

	/**
	 * Joins the default locale's language and country with a hyphen. For example, zh and TW give
	 * "zh-TW", while a locale with no country gives "zh-".
	 */
	public String getLocaleLanguage() {
	    Locale key = Locale.getDefault();
	    return String.format("%s-%s", key.getLanguage(), key.getCountry());
	}
	
	// 更新SceneList
	private void updateSceneList() {
		// Builds one SceneHeader titled by entry 1 of the title array. A failure is logged, and
		// the previously installed adapter stays in place.
		try {
			String titleScene = this.getResources().getStringArray(
					R.array.mRSTitlt)[1];

			SceneHeader mySceneHeader = new SceneHeader();
			mySceneHeader.setName(titleScene);

			List<MyScene> mySceneHeader_item = new ArrayList<MyScene>();
			MyScene MyScene = new MyScene();

			for (MyScene item : DataSession.getInstance().getSceneList()) {
				// Only the three built-in scene names are replaced, and only for the Taiwan Chinese
				// and Japanese locales; the replacement is written back into the shared DataSession
				// item, so later calls see the translated name and no longer match.
				if(getLocaleLanguage().equals("zh-TW") || getLocaleLanguage().equals("ja-JP"))
				{
					if(item.mNameStr.equals("HomeMode"))
					{
						item.mNameStr = getText(R.string.HomeMode).toString();
					}
					else if(item.mNameStr.equals("Disarm"))
					{
						item.mNameStr = getText(R.string.Disarm).toString();
					}
					else if(item.mNameStr.equals("Alarm"))
					{
						item.mNameStr = getText(R.string.Alarm).toString();
					}
				}
				mySceneHeader_item.add(item);
			}

			// A newly constructed MyScene is appended after the session's scenes, so the group
			// holds one more child than DataSession has scenes.
			mySceneHeader_item.add(MyScene);
			mySceneHeader.setSceneList(mySceneHeader_item);

			List<SceneHeader> mSceneGroups = new ArrayList<SceneHeader>();
			mSceneGroups.add(mySceneHeader);

			mSceneExpListAdapter = new MySceneExpListAdapter(mContext,
					mSceneGroups, mUpdateViewListener);

			mSceneExpListView.setAdapter(mSceneExpListAdapter);

			for (int i = 0; i < mSceneGroups.size(); i++) {
				mSceneExpListView.expandGroup(i);
			}

			mSceneExpListView.setOnGroupExpandListener(this);

			mSceneExpListView.setOnGroupCollapseListener(this);

		} catch (Exception e) {
			Log.e("SensorGroupEditor", e.toString());
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// ** isChecked：目前CompoundButton是否被選中。
		Log.d(TAG, "onCheckedChanged isChecked : " + isChecked);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Log.d(TAG, "onItemClick id : " + id);

	}

	/**
	 * Runs on every onResume, after onCreateView has bound both lists. It rebuilds both adapters
	 * and then resizes both lists so their heights fit the new rows.
	 */
	public void refreshGroupEditor() {
		updateRoomList();
		updateSceneList();
		mSceneExpListAdapter.notifyDataSetChanged();
		refreshLayHigh();
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {
		Log.d(TAG, "onGroupClick id : " + id);
		// Returning false leaves the click to the list's own handling, so the group still expands
		// or collapses.
		return false;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		Log.d(TAG, "onChildClick id : " + id);
		return false;
	}

	@Override
	public void onGroupExpand(int groupPosition) {
		// Expanding or collapsing changes how many rows are visible, so both lists are resized,
		// not only the one that changed.
		refreshLayHigh();
	}

	@Override
	public void onGroupCollapse(int groupPosition) {
		refreshLayHigh();
	}

	private void refreshLayHigh() {
		setLayHigh(mSceneExpListView.getAdapter(), mSceneExpListView);
		setLayHigh(mRoomExpListView.getAdapter(), mRoomExpListView);
	}

	/**
	 * Adds up the measured height of every row the list's flat adapter reports, plus one divider
	 * between each neighbouring pair, and sets that as the list's layout height. For example,
	 * three rows of 60 px with a 2 px divider give 180 + 2 × 2 = 184 px. The height is rewritten
	 * after each row, so the final total comes from the last iteration. An adapter with no rows
	 * leaves the height unchanged, and null rows add nothing.
	 */
	private void setLayHigh(ListAdapter mListAdapter,
			ExpandableListView mExpandableListView) {
		int totalHeight = 0;
		try {
			for (int i = 0; i < mListAdapter.getCount(); i++) {
				View listItem = mListAdapter.getView(i, null,
						mExpandableListView);
				if (listItem != null) {
					// Passing 0 for both specs asks for an unspecified width and height, so each
					// row reports its natural size.
					listItem.measure(0, 0);
					totalHeight += listItem.getMeasuredHeight();
					ViewGroup.LayoutParams params = mExpandableListView.getLayoutParams();
					int dividerHeight = mExpandableListView.getDividerHeight();
					params.height = totalHeight + dividerHeight
							* (mListAdapter.getCount() - 1);
					mExpandableListView.setLayoutParams(params);
				}
			}
		} catch (Exception e) {
			Log.e("SensorGroupEditor", e.toString());
		}
	}
}
