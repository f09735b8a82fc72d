/* Stand-in for the SlidingMenu library (not served by any registry): a frame that holds the content and two
   menus, a left one and a right (secondary) one, each shown over the content and leaving its offset of the
   content uncovered. Only the members the app calls; no dragging or animation. */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	public static final int LEFT_RIGHT = 2;
	public static final int TOUCHMODE_NONE = 2;

	public interface OnClosedListener {
		void onClosed();
	}

	private View mContent;
	private View mMenu;
	private View mSecondaryMenu;
	private OnClosedListener mOnClosedListener;

	public SlidingMenu(Context context) {
		super(context);
	}

	public void setContent(View content) {
		if (mContent != null)
			removeView(mContent);
		mContent = content;
		addView(content, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	private View addMenu(View old, int layout, int gravity) {
		if (old != null)
			removeView(old);
		View menu = LayoutInflater.from(getContext()).inflate(layout, this, false);
		addView(menu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, gravity));
		menu.setVisibility(View.GONE);
		return menu;
	}

	public void setMenu(int layout) {
		mMenu = addMenu(mMenu, layout, Gravity.LEFT);
	}

	public void setSecondaryMenu(int layout) {
		mSecondaryMenu = addMenu(mSecondaryMenu, layout, Gravity.RIGHT);
	}

	/** The part of the content that the left menu leaves uncovered. */
	public void setBehindOffsetRes(int resId) {
		((LayoutParams) mMenu.getLayoutParams()).rightMargin = getResources().getDimensionPixelSize(resId);
	}

	public void setSecondMenuBehindOffsetRes(int resId) {
		((LayoutParams) mSecondaryMenu.getLayoutParams()).leftMargin = getResources().getDimensionPixelSize(resId);
	}

	/**
	 * setMode, setFadeDegree and setTouchModeAbove do nothing in this stub; in the library they
	 * set the menus, fade and drag mode.
	 */
	public void setMode(int mode) {
	}

	public void setFadeDegree(float degree) {
	}

	public void setTouchModeAbove(int mode) {
	}

	public void setOnClosedListener(OnClosedListener listener) {
		mOnClosedListener = listener;
	}

	public boolean isMenuShowing() {
		return isShown(mMenu) || isShown(mSecondaryMenu);
	}

	private static boolean isShown(View menu) {
		return menu != null && menu.getVisibility() == View.VISIBLE;
	}

	public void showMenu() {
		show(mMenu);
	}

	public void showSecondaryMenu() {
		show(mSecondaryMenu);
	}

	private void show(View menu) {
		if (mMenu != null)
			mMenu.setVisibility(menu == mMenu ? View.VISIBLE : View.GONE);
		if (mSecondaryMenu != null)
			mSecondaryMenu.setVisibility(menu == mSecondaryMenu ? View.VISIBLE : View.GONE);
		if (menu != null)
			menu.bringToFront();
	}

	/** Closes an open menu and tells the listener. */
	public void showContent() {
		if (!isMenuShowing())
			return;
		show(null);
		if (mOnClosedListener != null)
			mOnClosedListener.onClosed();
	}

	public void toggle() {
		if (isMenuShowing())
			showContent();
		else
			showMenu();
	}
}
