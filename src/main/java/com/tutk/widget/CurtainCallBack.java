/*
 * Declares callbacks for a move in progress and for the end of an upward or downward move.
 */
package com.tutk.widget;

public interface CurtainCallBack {
	 void Moving( int range, int duration );
	 void Move_Up_Finish(int curtain_margin_left, int buffer_img_height);
	 void Move_Down_Finish(int curtain_margin_left, int buffer_img_height);
}
