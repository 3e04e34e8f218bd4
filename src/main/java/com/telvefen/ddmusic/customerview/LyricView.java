/*
 * Draws a list of timed lyric lines centered across the width, one line height apart, and shows
 * the line playing at the current time in the bold highlight paint. setLyrics supplies the lines
 * and triggers measuring, setCurrentTime triggers a redraw, and onDraw walks every line on each
 * pass. computeContentHeight, called from onMeasure, also sets the top margin that onDraw starts
 * from, so until the first measure with lyrics the lines start at 0.
 */
package com.telvefen.ddmusic.customerview;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.List;

import unnamed.AttrIds;
import unnamed.LyricLoader;
import unnamed.LyricLine;

public class LyricView extends View {
	public LyricView(Context context) {
		this(context, null, android.R.style.Theme_Panel);
	}

	public LyricView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.style.Theme_Panel);
	}

	public LyricView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		// Center alignment makes the x passed to drawText the middle of each line.
		normalPaint.setTextAlign(Paint.Align.CENTER);
		highlightPaint.setTextAlign(Paint.Align.CENTER);
		highlightPaint.setTypeface(Typeface.DEFAULT_BOLD);

		readAttributes(attrs);
	}

	private int currentTime;

	/**
	 * Attribute indexes are 0 text color, 1 text size, 2 highlight color and 3 highlight size.
	 * Sizes come in pixels, converted from the layout's unit; the default is 15 sp.
	 */
	private void readAttributes(AttributeSet attrs) {
		Resources resources = getResources();
		TypedArray styledAttributes = getContext().obtainStyledAttributes(
				attrs, AttrIds.lyricViewAttrs);

		float defaultSize = TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, 15, resources.getDisplayMetrics());
		textColor = styledAttributes.getColor(0, Color.BLACK);
		textSize = styledAttributes.getDimension(1, defaultSize);
		highlightColor = styledAttributes.getColor(2, Color.BLACK);
		highlightTextSize = styledAttributes.getDimension(3, defaultSize);

		normalPaint.setColor(textColor);
		normalPaint.setTextSize(textSize);

		highlightPaint.setColor(highlightColor);
		highlightPaint.setTextSize(highlightTextSize);

		lineSpacing = 6;
		styledAttributes.recycle();
	}

	private LyricLoader lyrics;
	private int textColor;
	private float textSize;
	private int highlightColor;
	private float highlightTextSize;
	private int lineSpacing;
	private int topOffset;
	private Paint normalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * Height is the line count times the line height, plus a 20-pixel margin above and below. For
	 * example, 10 lines of 23 pixels give 230 + 40 = 270. Without lyrics the height is 0.
	 */
	private int computeContentHeight() {
		int height = 0;
		if (lyrics != null) {
			int lineHeight = getLineHeight();
			int contentHeight = lineHeight * lyrics.getLines().size();
			topOffset = 20;
			height = contentHeight + (topOffset << 1);
		}
		return height;
	}

	/**
	 * Adds half of lineSpacing to the font's own line spacing; for example, 20 + 3 = 23 pixels
	 * with the fixed spacing of 6.
	 */
	public int getLineHeight() {
		return Math
				.round(normalPaint.getFontMetricsInt(null) + (lineSpacing >> 1));
	}

	/**
	 * Only redraws, because the measured height does not depend on the time.
	 */
	public void setCurrentTime(int value) {
		currentTime = value;
		invalidate();
	}

	public void setLyrics(LyricLoader lyrics) {
		this.lyrics = lyrics;

		measure(View.MeasureSpec.AT_MOST, View.MeasureSpec.AT_MOST);
		requestLayout();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (lyrics != null) {
			canvas.save();

			int height = getLineHeight();
			int centerX = getWidth() >> 1;
			int y = topOffset;

			List<LyricLine> items = lyrics.getLines();
			int i = 0;
			int count = items.size();
			boolean highlighted = false;
			while (i < count) {
				// y grows before drawing, so the first baseline sits one line height below
				// topOffset. Each baseline is also written back into its LyricLine.
				y += height;
				LyricLine item = items.get(i);
				item.baselineY = y;

				// Only the first line whose time range contains the current time is highlighted.
				if (!highlighted && item.endTime > currentTime
						&& item.time < currentTime) {
					// Both time bounds are strict, so a line running from 1000 to 2000 is not
					// highlighted at exactly 1000 or exactly 2000.
					canvas.drawText(item.text, centerX, y, highlightPaint);
					highlighted = true;
				} else {
					canvas.drawText(item.text, centerX, y, normalPaint);
				}

				i++;
			}

			canvas.restore();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
		int width = View.MeasureSpec.getSize(widthMeasureSpec);
		int height = View.MeasureSpec.getSize(heightMeasureSpec);

		// EXACTLY keeps the given height, AT_MOST caps the content height at the limit, and
		// UNSPECIFIED uses the content height. Width always comes from the spec.
		if (heightMode != View.MeasureSpec.EXACTLY) {
			int contentHeight = computeContentHeight();

			if (heightMode == View.MeasureSpec.AT_MOST) {
				height = Math.min(contentHeight, height);
			} else {
				height = contentHeight;
			}
		}

		setMeasuredDimension(width, height);
	}
}
