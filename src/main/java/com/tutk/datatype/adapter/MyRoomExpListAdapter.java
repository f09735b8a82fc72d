/*
 * Drives an expandable list whose groups are room headers and whose children are rooms, so the
 * user can switch the current room or rename rooms in an edit mode. The header's right button
 * calls switchMode, which flips the first header between normal and edit mode and redraws. In
 * normal mode getChildView compares each room's name with its entry in mTempEditName and sends a
 * rename request (1552) when they differ. Device callbacks arriving through IRegisterIOTCListener
 * are copied into Messages and handled on the Handler's thread, where only the rename response
 * (1553) is read. Room state is shared with the DataSession singleton, which must hold a room list
 * in the same order as mRoomList.
 */
package com.tutk.datatype.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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

import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;
import com.tutk.Logger.Glog;
import com.tutk.datatype.DataSession;
import com.tutk.datatype.Device;
import com.tutk.datatype.MyCamera;
import com.tutk.datatype.MyListHeader;
import com.tutk.datatype.MyRoom;
import com.tutk.datatype.RoomHeader;
import com.tutk.datatype.listener.UpdateViewListener;
import com.tutk.widget.SharedPreferencesManager;
import com.tutk.widget.dialog.MyDialog;

import java.util.ArrayList;
import java.util.List;

import tw.com.synerix.asmilinccam.R;
import tw.com.synerix.ihomesentry.AllSensorActivity;
import tw.com.synerix.ihomesentry.MarsAVIOCTRLDEFs;

public class MyRoomExpListAdapter extends BaseExpandableListAdapter implements IRegisterIOTCListener {
    
    private Context mContext;
    private UpdateViewListener mUpdateViewListener;
    private LayoutInflater mInflater;
    /**
     * Every header passed in; only header 0 also supplies mRoomHeader and mRoomList.
     */
    private List<RoomHeader> mHeaderList;//儲存ListView大項標頭
    private RoomHeader mRoomHeader;//目前ListView大項標頭
    /**
     * Child views for every group are drawn from this list, which is header 0's room list, not
     * from the header at groupPosition.
     */
    private List<MyRoom> mRoomList;//目前內容Room列表
    private Device mDevice;
    /**
     * addBtnClick allows a new room only while mRoomList.size() < 11, so it stops once the list
     * holds 11 entries.
     */
    private int MAX_NUMBER = 11; //Room 數量上限是 10 個。 
    private String mCurrRoomTitle;
    private String TAG = "MyRoomExpListAdapter";
    /**
     * Pending room names, one per room, filled in the constructor in mRoomList order and read by
     * child position in getChildView.
     */
    public List<String> mTempEditName = new ArrayList<String>();
    /**
     * Read by switchMode before the header click handler flips it, so it still holds the old mode
     * while switchMode runs.
     */
    public boolean mIsEditMode =false;
    /**
     * Set true when leaving edit mode; while true, getChildView no longer reloads the button and
     * edit texts from the room names up front.
     */
    private boolean mHasModify = false;//是否動過編輯模式
    /**
     * Overwritten by every getGroupView call, so it points at the most recently inflated header.
     */
    private ImageView mTopLeftBtn;
    private Button mTopRightBtn;
    private View mGroupView = null;
    
    @Override
    public void receiveFrameData(Camera camera, int sessionChannel, Bitmap bmp) {

    }
    @Override
    public void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] buf, int length, int pFrmNo, byte[] pFrmInfoBuf,
                                              boolean isIframe, int codecId) {
        
    }
    
    @Override
    public void receiveFrameInfo(Camera camera, int sessionChannel, long bitRate, int frameRate, int onlineNm, int frameNo, int frameCount) {

    }
    
    /**
     * Posts the result code as the message type, with the camera UUID, so any handling runs on the
     * Handler's thread and not the callback thread.
     */
    @Override
    public void receiveSessionInfo(Camera camera, int resultCode) {
        Glog.D(TAG, "receiveSessionInfo");
        Bundle bd = new Bundle();
        bd.putString("requestDevice", ((MyCamera)camera).getUUID());

        // No "data" bytes are added here, so the handler receives a null array for this message.
        Message msg = handler.obtainMessage();
        msg.what = resultCode;
        msg.setData(bd);
        handler.sendMessage(msg);
    }
    
    @Override
    public void receiveChannelInfo(Camera camera, int sessionChannel, int resultCode) {
        Glog.D(TAG, "receiveChannelInfo");
        Bundle bd = new Bundle();
        bd.putString("requestDevice", ((MyCamera)camera).getUUID());
        bd.putInt("sessionChannel", sessionChannel);

        Message msg = handler.obtainMessage();
        msg.what = resultCode;
        msg.setData(bd);
        handler.sendMessage(msg);
    }
    /**
     * The message type is the IOCtrl type, so the handler's switch matches on command numbers such
     * as 1553.
     */
    @Override
    public void receiveIOCtrlData(Camera camera, int sessionChannel, int avIOCtrlMsgType, byte[] data) {
        Glog.D(TAG, "receiveIOCtrlData");
        Bundle bd = new Bundle();
        bd.putString("requestDevice", ((MyCamera)camera).getUUID());
        bd.putInt("sessionChannel", sessionChannel);
        bd.putByteArray("data", data);

        Message msg = handler.obtainMessage();
        msg.what = avIOCtrlMsgType;
        msg.setData(bd);
        handler.sendMessage(msg);
    }
    
    /**
     * Created in a field initializer with the no-argument constructor, so it runs on the looper of
     * the thread that builds the adapter.
     */
    private Handler handler = new Handler() {
        
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            // The device UUID is read and discarded; handling does not depend on which camera
            // replied.
            bundle.getString("requestDevice");
            byte[] data = bundle.getByteArray("data");
            
            Glog.E(TAG, "My Room handleMessage what: "+msg.what);
            
            switch (msg.what) {
                // IOTYPE_USER_SETEDITROOM_RESP
                case 1553: {
                    Glog.D(TAG, "IOTYPE_USER_SETEDITROOM_RESP: ");
                    // The device status is a little-endian int at offset 0; 0 counts as success
                    // and any other value as failure, and both outcomes are only logged.
                    final int res = Packet.byteArrayToInt_Little(data, 0 );
                    if(res==0){
                        Glog.E(TAG,"set edit room success ");
                        break;
                    }else{
                        Glog.E(TAG,"set edit room fail ");
                        break;
                    }
                }
                default:{
                    
                }
                break;
            }
            super.handleMessage(msg);
        }
    };
    
    
    
    
    
    private MyRoomExpListAdapter mAdapter = this;
    
    /**
     * Takes header 0 as the current header, so an empty header list throws
     * IndexOutOfBoundsException, and copies each room name into mTempEditName as the starting edit
     * buffer.
     */
    public MyRoomExpListAdapter(Context context, List<RoomHeader> mHeaderList, UpdateViewListener updateViewListener) {
        this.mContext = context;
        this.mHeaderList = mHeaderList;
        this.mUpdateViewListener = updateViewListener;
        this.mInflater = LayoutInflater.from(context);
        this.mRoomHeader = mHeaderList.get(0);
        this.mRoomList = mRoomHeader.getRoomList();
        this.mDevice = Device.getInstance();
        
        for (MyRoom room : mRoomList) {
            mTempEditName.add(room.getName());
        }
        mCurrRoomTitle = mRoomHeader.getName();
    }
    
    @Override
    public int getGroupCount() {
        return mHeaderList.size();
    }
    
    @Override
    public int getChildrenCount(int groupPosition) {
        return mHeaderList.get(groupPosition).getRoomList().size();
    }
    
    /**
     * Returns no data objects; the views read mHeaderList and mRoomList directly.
     */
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
        return groupPosition;
    }
    
    /**
     * Ids are plain positions, so they are "stable" only as long as items keep their places.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }
    
    @Override
    public boolean hasStableIds() {
        return true;
    }
    
    /**
     * Inflates a new header on every call and ignores the recycled view, so listeners and button
     * fields are rebuilt each time the list redraws.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, final ViewGroup parent) {
        View groupView = mInflater.inflate(R.layout.group_editor_header, null);
        groupView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView topTitle = (TextView)groupView.findViewById(R.id.titleText);
        topTitle.setText(mHeaderList.get(groupPosition).getName());
        mTopRightBtn = (Button)groupView.findViewById(R.id.topRightBtn);
        mTopLeftBtn = (ImageView)groupView.findViewById(R.id.topLeftBtn);
        // The edit/ok button is hidden, so its click handler below runs only if something else
        // makes it visible.
        mTopRightBtn.setVisibility(View.INVISIBLE); //room list Edit mode 不提供 delete 功能
        
        // 圖示設定取代箭頭圖片的顯示
        if (isExpanded) {
            mTopLeftBtn.setBackgroundResource(R.drawable.room_list_open);
        } else {
            mTopLeftBtn.setBackgroundResource(R.drawable.room_list_close);
        }
        
        
        mTopRightBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Parent child 0 is taken to be the group header, so the EditText in parent child
                // i is stored at name index i - 1.
                for (int i = 0; i < parent.getChildCount(); i++) {
                    EditText tempEditText = (EditText)parent.getChildAt(i).findViewById(R.id.roomNameEdit);
                    if (tempEditText != null) {
                        // 防止加入ExpandableListView的childView
                        mTempEditName.add(i - 1, tempEditText.getText().toString().trim());
                        // 取消Focus, 達到隱藏編輯方塊
                        tempEditText.clearFocus();
                        tempEditText.setFocusable(false);
                        // 隱藏鍵盤
                        hideSoftKeyBoard(tempEditText);
                    }
                }
                if (mRoomHeader.getMode() == MyListHeader.STATE_EDIT) {
                }
                // switchMode must run before mIsEditMode is flipped, because it chooses the new
                // mode from the old value.
                switchMode();
                mIsEditMode = mIsEditMode ? false : true;
            }
        });
        // Button image follows header 0's mode: edit icon in normal mode, ok icon in edit mode.
        if (mRoomHeader.getMode() == MyListHeader.STATE_NORMAL) {
            mTopRightBtn.setBackground(mContext.getResources().getDrawable(R.drawable.btn_top_edit));
        } else {
            mTopRightBtn.setBackground(mContext.getResources().getDrawable(R.drawable.btn_top_ok));
        }
        return groupView;
    }
    
    
    
    
    /**
     * Inflates a new row each call; the row shows a room button in normal mode or an edit layout
     * in edit mode, and in normal mode it also pushes any pending rename to the device.
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, final ViewGroup parent) {
        View childView = mInflater.inflate(R.layout.room_listview_item, null);
        childView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Indexes header 0's list regardless of groupPosition.
        final MyRoom room = mRoomList.get(childPosition);
        Button roomBtn = (Button)childView.findViewById(R.id.roomBtn);
        LinearLayout editLayout = (LinearLayout)childView.findViewById(R.id.editRoomLayout);
        final EditText roomNameEdit = (EditText)childView.findViewById(R.id.roomNameEdit);
        final CheckBox roomCB = (CheckBox)childView.findViewById(R.id.roomCB);
        
        if (!mHasModify) {
            roomBtn.setText(room.getName());
            roomNameEdit.setText(room.getName());
        }
        
        // roomBtn背景目前被使用show
        if (room.getID() == DataSession.getInstance().getCurrRoomId()) {
            roomBtn.setBackground(childView.getResources().getDrawable(R.drawable.btn_roomlist_current));
            editLayout.setBackground(childView.getResources().getDrawable(R.drawable.btn_roomlist_current));
        } else {
            roomBtn.setBackground(childView.getResources().getDrawable(R.drawable.btn_roomlist_normal));
            editLayout.setBackground(childView.getResources().getDrawable(R.drawable.btn_roomlist_normal));
        }
        
        if (mRoomHeader.getMode() == MyListHeader.STATE_NORMAL) {
            roomBtn.setVisibility(View.VISIBLE);
            editLayout.setVisibility(View.INVISIBLE);
            // The last child is skipped, so its name is never synced or reset here.
            if (!isLastChild) {
                
                // 名稱有變更才更新並送出 (1552 = IOTYPE_USER_SETEDITROOM_REQ)
                if (mDevice != null && !mTempEditName.get(childPosition).equals(room.getName())) {
                    room.setName(mTempEditName.get(childPosition));
                    // Relies on DataSession's room list sharing positions with mRoomList; a
                    // different order would rename the wrong room there.
                    DataSession.getInstance().getRoomList().get(childPosition).setName(mTempEditName.get(childPosition));
                    mDevice.sendIOCtrl(0, 1552, MarsAVIOCTRLDEFs.SMsgAVIoctrlSetEditRoomReq.parseContent(
                                                                                                                                                      0, room.getByteData()));
                }
                roomBtn.setText(room.getName());
            }
        } else {
            roomBtn.setVisibility(View.INVISIBLE);
            editLayout.setVisibility(View.VISIBLE);
        }
        
        // Keeps the checkbox state on the MyRoom, where deleteBtnClick reads it.
        roomCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                room.setIsChecked(isChecked);
            }
        });
        roomBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Room switching happens only in normal mode; in edit mode a tap just redraws.
                if(mRoomHeader.getMode() == MyListHeader.STATE_NORMAL){
                    Log.d(TAG, "roomBtn click : event");
                    switchRoom(room.getID());
                }
                refresh();
            }
        });
        
        return childView;
    }
    
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
    
    /**
     * 編輯模式切換
     */
    public void switchMode() {
        if (!mIsEditMode) {
            mRoomHeader.setMode(MyListHeader.STATE_EDIT);
            mHasModify = false;
        } else {
            mRoomHeader.setMode(MyListHeader.STATE_NORMAL);
            mHasModify = true;
        }
        refresh();
}
    
    /**
     * 隱藏鍵盤
     * 
     * @param view
     */
    public void hideSoftKeyBoard(View view) {
        InputMethodManager keyBoard = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        keyBoard.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
    
    /**
     * 刷新畫面
     */
    private void refresh() {
        notifyDataSetChanged();
    }
    
    
    /**
     * 新建房間，進入all sensor選單；房間數量達上限時顯示警告
     */
    private void addBtnClick() {
        
            try{
                //判斷房間數量
                if (mRoomList.size()<MAX_NUMBER){
                                // Detaches the center IOTC listener before leaving for the sensor
                                // screen.
                                mUpdateViewListener.unregisterCenterIOTCListener();
                    
                                // 進入AllSensor頁面
                                Intent intent = new Intent();
                                intent = intent.setClass(mContext, AllSensorActivity.class);
                                Bundle bundle = new Bundle();
                                // These static flags are set before startActivity so
                                // AllSensorActivity can read them when it starts; the bundle it
                                // receives is empty.
                                AllSensorActivity.all_sensor_mode = AllSensorActivity.MODE_ADDTOROOM;  //新增room使用
                                AllSensorActivity.is_new_room = true;
                                AllSensorActivity.is_new_scene = false;
                                Thread.sleep(50);
                                intent.putExtras(bundle);
                                mContext.startActivity(intent);
                }
                else{
                    //popup 警告對話框
                    final MyDialog myDialog = new MyDialog(mContext, R.layout.custom_alert_dialog);

                    //--設定確定按鈕--
                    View.OnClickListener ok_click = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            myDialog.getObject().dismiss();
                        }
                    };
                    //設定OK按鈕與功能
                    myDialog.setPostiveClick(ok_click);
                    
                    //設定警告訊息
                    String warningMsg = mContext.getText(R.string.dialog_Room_Max).toString();
                    myDialog.popAlertDialog(warningMsg);                                
                }
            } catch(Exception e){
                
            }
    }
    
    
    /**
     * 刪除房間，目前未啟用
     */
    private void deleteBtnClick() {
        try {
            // Runs backward from size - 2, so the last entry is never checked and removals do not
            // shift indices still to be visited. For example, with 4 entries and rooms 0 and 2
            // checked, index 2 is removed first and index 0 still names the same room.
            for (int i = mRoomList.size() - 2; i >= 0; i--) {
                final MyRoom room = mRoomList.get(i);
                if (mDevice != null && room.isChecked()) {
                    mRoomList.remove(i);
                    // Removes by the same index, so DataSession's list must match mRoomList
                    // position for position.
                    DataSession.getInstance().getRoomList().remove(i);
                    Log.i("March debug","getRoomList().remove("+i+"),getRoomList.size " + mRoomList.size());
                    // 1554 = IOTYPE_USER_SETDELROOM_REQ
                    mDevice.sendIOCtrl(0, 1554, MarsAVIOCTRLDEFs.SMsgAVIoctrlSetDelRoomReq.parseContent(
                                                                                                                                                      0, room.getID()));
                }
            }
        } catch (Exception e) {
        }
    }
    
    /**
     * 切換房間
     * 
     * @param curr_room_id 目前房間ID
     */
    private void switchRoom(int curr_room_id) {
        DataSession.getInstance().setCurrRoomId(curr_room_id);
        
        mCurrRoomTitle = "";
        // If DataSession has no room for that ID, the title stays empty instead of throwing.
        if (DataSession.getInstance().getCurrRoom() != null) {
            mCurrRoomTitle = DataSession.getInstance().getCurrRoom().getName();
        }
        refresh();
        mUpdateViewListener.onSwitchRoom();
        
        // 將目前房間ID存入SharedPreferences
        SharedPreferencesManager sp_manager = SharedPreferencesManager.getInstance();
        // Casts the context, so the adapter must be built with an Activity or this throws
        // ClassCastException.
        sp_manager.setCurrentRoomId((Activity)mContext,  curr_room_id);
        
    }
}
