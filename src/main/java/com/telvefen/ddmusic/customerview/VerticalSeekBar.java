/*
 * Shows AbsSeekBar's progress track turned upright. onDraw rotates the canvas a quarter turn and
 * onSizeChanged hands the parent swapped width and height, so the inherited drawing runs along the
 * view's height. Touches map the vertical position to progress through setProgress, which also
 * moves the thumb and reports the change to an OnSeekBarChangeListener. Progress 0 is at the top
 * and the maximum is at the bottom. Thickness comes from the track drawable, clamped between
 * minWidth and maxWidth and widened to the thumb's height; length comes from the height attribute.
 */
package com.telvefen.ddmusic.customerview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.AbsSeekBar;

import unnamed.AttrIds;

public class VerticalSeekBar extends AbsSeekBar {

	int minWidth;
	int maxWidth;
	int height;

	private Drawable thumbDrawable;
	private VerticalSeekBar.OnSeekBarChangeListener seekBarChangeListener;

	private int thumbOffset;

	public VerticalSeekBar(Context context) {
		this(context, null);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		this(context, attrs,
				android.R.attr.seekBarStyle);
	}

	/**
	 * The defaults of 24, 48 and 24 pixels apply when attribute 0, 1 or 2 is missing. A missing
	 * thumb at index 3 leaves thumbDrawable null, which the measuring, drawing and positioning
	 * code all allow for.
	 */
	public VerticalSeekBar(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);

		TypedArray typedArray = context.obtainStyledAttributes(
				attrs, AttrIds.verticalSeekBarAttrs,
				defStyle, 0);
		this.minWidth = 24;
		this.maxWidth = 48;
		this.height = 24;
		this.minWidth = typedArray.getDimensionPixelSize(0,
				this.minWidth);
		this.maxWidth = typedArray.getDimensionPixelSize(1,
				this.maxWidth);
		this.height = typedArray.getDimensionPixelSize(2,
				this.height);
		setThumb(typedArray.getDrawable(3));
		typedArray.recycle();
	}

	// A top of Integer.MIN_VALUE keeps the thumb's current vertical bounds.
	private void positionThumb(int width, Drawable thumb,
			float scale, int top) {
		int available = width - getPaddingLeft() - getPaddingRight();

		int thumbWidth = thumb.getIntrinsicWidth();
		int thumbHeight = thumb.getIntrinsicHeight();
		// The left edge is scale times the free width. For example, 48 pixels wide with no
		// padding, a 20-pixel thumb and scale 0.5 give (48 - 20) * 0.5 = 14.
		int left = (int) ((available - thumbWidth + 2 * this.thumbOffset) * scale);
		int bottom;
		if (top == Integer.MIN_VALUE) {
			Rect bounds = thumb.getBounds();
			top = bounds.top;
			bottom = bounds.bottom;
		} else {
			bottom = thumbHeight + top;
		}
		thumb.setBounds(left, top, left + thumbWidth, bottom);
	}

	/**
	 * Track length excludes both paddings; for example, height 200 with 10 above and 10 below
	 * gives 180. A touch at y 100 then gives 90 / 180 = 0.5, which is 50 of a maximum of 100.
	 * Touches above or below the track clamp to 0 or to the maximum.
	 */
	private void updateProgressFromTouch(MotionEvent event) {
		int viewHeight = getHeight();
		int trackLength = viewHeight - getPaddingBottom()
				- getPaddingTop();

		float currentProgress = 0.0F;
		int currentY = (int) event.getY();
		if (currentY < getPaddingTop())
			currentProgress = 0.0f;
		else if (currentY > viewHeight - getPaddingBottom())
			currentProgress = 1.0f;
		else
			currentProgress = (float) (currentY - getPaddingTop())
					/ (float) trackLength;
		int newProgress = (int) (0.0f + currentProgress * getMax());
		setProgress(newProgress);
	}

	private void requestParentNoIntercept() {
		if (super.getParent() != null)
			super.getParent().requestDisallowInterceptTouchEvent(true);
	}

	void notifyStartTracking() {
		if (seekBarChangeListener != null)
			seekBarChangeListener.onStartTracking(this);
	}

	void notifyStopTracking() {
		if (seekBarChangeListener != null)
			seekBarChangeListener.onStopTracking(this);
	}

	/**
	 * Every call from setProgress passes fromUser as false, including calls made while handling
	 * touches.
	 */
	void setThumbPosition(float scale, boolean fromUser) {
		Drawable thumb = this.thumbDrawable;
		if (thumb != null) {
			// Integer.MIN_VALUE keeps the thumb's current top and bottom.
			positionThumb(getWidth(), thumb, scale,
					Integer.MIN_VALUE);
			invalidate();
		}
		if (seekBarChangeListener != null)
			seekBarChangeListener.onProgressChanged(this, getProgress(),
					fromUser);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent keyEvent) {
		if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
		}

		return super.dispatchKeyEvent(keyEvent);
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		// Passing the current size through onSizeChanged gives the parent swapped dimensions
		// before each draw.
		onSizeChanged(super.getWidth(), super.getHeight(), 0, 0);

		// After the quarter turn, drawing along x runs down the screen and the bar's thickness
		// would land left of the view. Translating by minus the thickness moves it back into view.
		canvas.rotate(90.0F);

		int trackWidth = Math.max(this.minWidth, Math.min(this.maxWidth,
				getProgressDrawable().getIntrinsicWidth()));
		int thumbHeight = this.thumbDrawable == null ? 0 : this.thumbDrawable
				.getIntrinsicHeight();
		int offset = Math.max(thumbHeight, trackWidth);
		canvas.translate(0.0F, -offset);

		super.onDraw(canvas);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Drawable progressDrawable = getProgressDrawable();

		int measuredWidth = 0;
		int measuredHeight = 0;
		if (progressDrawable != null) {
			int thumbHeight = this.thumbDrawable == null ? 0 : this.thumbDrawable
					.getIntrinsicHeight();
			// For example, a 60-pixel track drawable clamps to 48, and a 30-pixel thumb does not
			// widen it. With no progress drawable, only the padding is measured.
			measuredWidth = Math.max(thumbHeight, Math.max(this.minWidth, Math.min(
					this.maxWidth, progressDrawable.getIntrinsicWidth())));
			measuredHeight = this.height;
		}
		int totalWidth = measuredWidth + (getPaddingLeft() + getPaddingRight());
		int totalHeight = measuredHeight + (getPaddingTop() + getPaddingBottom());
		setMeasuredDimension(totalWidth, totalHeight);
	}

	// Width and height are swapped because the bar is drawn rotated.
	@Override
	protected void onSizeChanged(int width, int height, int oldWidth,
			int oldHeight) {
		super.onSizeChanged(height, width, oldWidth, oldHeight);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled;

		// A disabled bar returns false, so the event is passed on.
		if (!isEnabled())
			handled = false;
		else {
			handled = true;
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				setPressed(true);
				notifyStartTracking();
				updateProgressFromTouch(event);
				break;
			case MotionEvent.ACTION_UP:
				updateProgressFromTouch(event);
				notifyStopTracking();
				setPressed(false);
				break;
			case MotionEvent.ACTION_MOVE:
				updateProgressFromTouch(event);
				// Stops a scrolling parent from taking over the drag.
				requestParentNoIntercept();
				break;
			// Cancel ends tracking without reading a new position.
			case MotionEvent.ACTION_CANCEL:
				notifyStopTracking();
				setPressed(false);
			}
		}

		return handled;
	}

	@Override
	public synchronized void setProgress(int progress) {
		super.setProgress(progress);

		float scale = 0.0F;
		// A maximum of 0 keeps the scale at 0 instead of dividing by zero.
		if (getMax() > 0) {
			scale = (float) progress / getMax();
		}
		setThumbPosition(scale, false);
	}

	public void setOnSeekBarChangeListener(
			VerticalSeekBar.OnSeekBarChangeListener listener) {
		this.seekBarChangeListener = listener;
	}

	@Override
	public void setThumb(Drawable thumb) {
		this.thumbDrawable = thumb;
		super.setThumb(thumb);
	}

	public static interface OnSeekBarChangeListener {

		void onProgressChanged(VerticalSeekBar seekBar,
				int progress, boolean fromUser);

		void onStartTracking(VerticalSeekBar seekBar);

		void onStopTracking(VerticalSeekBar seekBar);
	}
}
