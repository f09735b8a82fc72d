/*
 * Callbacks to unregister the CenterIOTC listener and to redraw after switching rooms.
 */
package com.tutk.datatype.listener;

public interface UpdateViewListener {
	/** 反注册事件监听 */
	void unregisterCenterIOTCListener();

	/** 切换房间更新显示 */
	void onSwitchRoom();
}
