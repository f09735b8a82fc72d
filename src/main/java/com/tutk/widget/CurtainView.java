package com.tutk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * A panel that can be dragged up over what lies above it in its parent, as far as its own top, and back down.
 * While it is dragged the callback hears Moving; released, it settles at the nearer end and the callback hears
 * Move_Up_Finish or Move_Down_Finish.
 */
public class CurtainView extends LinearLayout {
	private CurtainCallBack mCallBack;
	private final int mTouchSlop;
	private float mDownY;
	private float mStartTranslation;
	private boolean mDragging = false;

	public CurtainView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void SetCallback(CurtainCallBack callBack) {
		mCallBack = callBack;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Raw screen Y, because the translation shifts the view's own coordinates during a
			// drag.
			mDownY = event.getRawY();
			mStartTranslation = getTranslationY();
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Only a vertical move past the touch slop takes the gesture from the children, so
			// taps still reach them.
			if (Math.abs(event.getRawY() - mDownY) > mTouchSlop)
				mDragging = true;
			break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The panel rises at most by its own top, so the translation stays within -getTop()..0.
		int range = getTop();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = event.getRawY();
			mStartTranslation = getTranslationY();
			return true;
		case MotionEvent.ACTION_MOVE:
			// E.g. top 400, starting at 0, finger moved up 150: translation -150, and Moving(400,
			// 150).
			float translation = Math.max(-range, Math.min(0, mStartTranslation + event.getRawY() - mDownY));
			setTranslationY(translation);
			if (mCallBack != null)
				mCallBack.Moving(range, (int) -translation);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			// It snaps up only past half the range; with a range of 400 it must have risen more
			// than 200.
			boolean up = -getTranslationY() > range / 2;
			setTranslationY(up ? -range : 0);
			if (mCallBack != null) {
				if (up)
					mCallBack.Move_Up_Finish(getLeft(), range);
				else
					mCallBack.Move_Down_Finish(getLeft(), range);
			}
			return true;
		}
		return super.onTouchEvent(event);
	}
}
