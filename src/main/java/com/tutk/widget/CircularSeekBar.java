/*
 * Draws the track, the range between two progress values and the pointers from the view's current
 * size on each onDraw, and maps touches back to progress by their angle around the centre. A down
 * picks the nearer pointer, each move drags it while keeping the start at or below the end, and
 * the listener hears the start, changes and stop of the drag. Setters clamp to 0..MAX and redraw
 * but leave the order of the two values to the caller.
 */
package com.tutk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A 270-degree arc, open at the bottom, with two draggable pointers, the start (lower) one and the end (upper)
 * one, the arc between them drawn in the progress colour, and a triangle marker that is only shown. Progress
 * runs from 0 at the arc's start to MAX at its end.
 */
public class CircularSeekBar extends View {
	public static final int MAX = 1200;
	/**
	 * Android measures angles clockwise from the right with y downward, so 135 is lower left and
	 * 135 + 270 = 405, i.e. 45, is lower right, leaving the gap at the bottom.
	 */
	private static final float START_ANGLE = 135f;
	private static final float SWEEP_ANGLE = 270f;

	public interface OnCircularSeekBarChangeListener {
		void onStartPointProgressChanged(CircularSeekBar circularSeekBar, int progress, boolean fromUser);

		void onStartPointStartTrackingTouch(CircularSeekBar seekBar);

		void onStartPointStopTrackingTouch(CircularSeekBar seekBar);

		void onEndPointProgressChanged(CircularSeekBar circularSeekBar, int progress, boolean fromUser);

		void onEndPointStartTrackingTouch(CircularSeekBar seekBar);

		void onEndPointStopTrackingTouch(CircularSeekBar seekBar);
	}

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mArcRect = new RectF();
	private OnCircularSeekBarChangeListener mListener;
	private int mStartProgress;
	private int mProgress;
	private int mTriangleProgress;
	private boolean mShowStartPoint = true;
	private boolean mShowEndPoint = true;
	private int mCircleColor = 0xFFCCCCCC;
	private int mCircleProgressColor = 0xFF8FC31F;
	private int mPointerColor = 0xFFF15A24;
	private int mStartPointerColor = 0xFF29ABE2;
	/** 0: none, 1: the start pointer, 2: the end pointer. */
	private int mTracking = 0;

	public CircularSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnSeekBarChangeListener(OnCircularSeekBarChangeListener listener) {
		mListener = listener;
	}

	public void setProgress(int progress) {
		mProgress = clamp(progress);
		invalidate();
	}

	public void setStartProgress(int progress) {
		mStartProgress = clamp(progress);
		invalidate();
	}

	public void setTrianglePointerProgress(int progress) {
		mTriangleProgress = clamp(progress);
		invalidate();
	}

	public void Visibility_start_point(boolean visible) {
		mShowStartPoint = visible;
		invalidate();
	}

	public void Visibility_end_point(boolean visible) {
		mShowEndPoint = visible;
		invalidate();
	}

	public void setCircleProgressColor(int color) {
		mCircleProgressColor = color;
		invalidate();
	}

	public void setPointerColor(int color) {
		mPointerColor = color;
		invalidate();
	}

	public void setStartPointerColor(int color) {
		mStartPointerColor = color;
		invalidate();
	}

	private static int clamp(int progress) {
		return Math.max(0, Math.min(MAX, progress));
	}

	private float angleOf(int progress) {
		// Example: progress 600 gives 135 + 270 * 600 / 1200 = 270 degrees, the top of the arc.
		return START_ANGLE + SWEEP_ANGLE * progress / MAX;
	}

	private float radius() {
		// Shrinking by the pointer radius keeps the pointer circles and the stroke inside the
		// view; for a 320-pixel square the pointer radius is 20 and the arc radius 140.
		return Math.min(getWidth(), getHeight()) / 2f - pointerRadius();
	}

	private float pointerRadius() {
		return Math.min(getWidth(), getHeight()) / 16f;
	}

	/** The point on the arc for a progress. */
	private float[] pointOf(int progress, float radius) {
		double angle = Math.toRadians(angleOf(progress));
		return new float[] { getWidth() / 2f + radius * (float) Math.cos(angle),
				getHeight() / 2f + radius * (float) Math.sin(angle) };
	}

	/** The progress nearest to a touch, or -1 when the touch lies in the open part of the arc. */
	private int progressAt(float x, float y) {
		double angle = Math.toDegrees(Math.atan2(y - getHeight() / 2f, x - getWidth() / 2f));
		// Folds the atan2 result (-180 to 180) into 0..360 measured from the arc's start. Example:
		// a touch straight above the centre gives -90, then (-225 % 360 + 360) % 360 = 135, hence
		// progress 600; straight below gives 90, then 315, which lies in the gap.
		double fromStart = ((angle - START_ANGLE) % 360 + 360) % 360;
		if (fromStart > SWEEP_ANGLE)
			return -1;
		return (int) Math.round(fromStart / SWEEP_ANGLE * MAX);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float r = radius();
		float stroke = pointerRadius();
		mArcRect.set(getWidth() / 2f - r, getHeight() / 2f - r, getWidth() / 2f + r, getHeight() / 2f + r);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(stroke);
		mPaint.setColor(mCircleColor);
		canvas.drawArc(mArcRect, START_ANGLE, SWEEP_ANGLE, false, mPaint);
		mPaint.setColor(mCircleProgressColor);
		// The sweep is the difference of the two angles, drawn from the start pointer toward the
		// end pointer.
		canvas.drawArc(mArcRect, angleOf(mStartProgress), angleOf(mProgress) - angleOf(mStartProgress), false, mPaint);
		mPaint.setStyle(Paint.Style.FILL);
		if (mShowStartPoint) {
			float[] p = pointOf(mStartProgress, r);
			mPaint.setColor(mStartPointerColor);
			canvas.drawCircle(p[0], p[1], stroke, mPaint);
		}
		if (mShowEndPoint) {
			float[] p = pointOf(mProgress, r);
			mPaint.setColor(mPointerColor);
			canvas.drawCircle(p[0], p[1], stroke, mPaint);
		}
		float[] tip = pointOf(mTriangleProgress, r - stroke);
		// The base corners sit 20 progress units (4.5 degrees) either side of the tip and further
		// in; they are not clamped, since angleOf needs no range.
		float[] left = pointOf(mTriangleProgress - 20, r - 2.5f * stroke);
		float[] right = pointOf(mTriangleProgress + 20, r - 2.5f * stroke);
		Path triangle = new Path();
		triangle.moveTo(tip[0], tip[1]);
		triangle.lineTo(left[0], left[1]);
		triangle.lineTo(right[0], right[1]);
		triangle.close();
		mPaint.setColor(0xFF333333);
		canvas.drawPath(triangle, mPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int progress = progressAt(event.getX(), event.getY());
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A touch in the gap is refused, and this view then gets none of the rest of the
			// gesture; otherwise, on a tie such as both pointers at 300, the end pointer is taken,
			// whether shown or not.
			if (progress < 0)
				return false;
			// the nearer pointer is taken
			mTracking = (Math.abs(progress - mStartProgress) < Math.abs(progress - mProgress)) ? 1 : 2;
			if (mListener != null) {
				if (mTracking == 1)
					mListener.onStartPointStartTrackingTouch(this);
				else
					mListener.onEndPointStartTrackingTouch(this);
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			// Moves into the gap are consumed but change nothing, so the pointer stays where it
			// last was.
			if (progress < 0 || mTracking == 0)
				return true;
			// the start pointer stays at or below the end pointer
			if (mTracking == 1) {
				mStartProgress = Math.min(progress, mProgress);
				if (mListener != null)
					mListener.onStartPointProgressChanged(this, mStartProgress, true);
			} else {
				mProgress = Math.max(progress, mStartProgress);
				if (mListener != null)
					mListener.onEndPointProgressChanged(this, mProgress, true);
			}
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mListener != null && mTracking == 1)
				mListener.onStartPointStopTrackingTouch(this);
			else if (mListener != null && mTracking == 2)
				mListener.onEndPointStopTrackingTouch(this);
			// Resetting makes later moves inert until the next down picks a pointer again.
			mTracking = 0;
			return true;
		}
		return super.onTouchEvent(event);
	}
}
