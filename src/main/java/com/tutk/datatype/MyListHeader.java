/*
 * Holds a list header's mode, normal (0) or edit (1), starting in normal.
 */
package com.tutk.datatype;

public class MyListHeader {

	public static final int STATE_NORMAL = 0;
	public static final int STATE_EDIT = 1;
	
    private int mMode = STATE_NORMAL;

    public int getMode() {
            return mMode;
    }

    public void setMode(int mode) {
            mMode = mode;
    }
	
}
