/*
 * Keeps a single line of text within the view's width. It measures the text with a scratch Paint
 * and steps the size down one pixel at a time, starting from the size captured at construction. A
 * refit runs whenever the text changes and whenever the width changes. Before layout getWidth is
 * 0, so the first real fit happens in onSizeChanged.
 */
package com.draderen.library.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * TextView that shrinks its text size, from the size it was given, until the text fits its width.
 */
public class TextFitTextView extends TextView {
	/**
	 * Lower bound in pixels: text that is still too wide at this size is left at it.
	 */
	private static final float MIN_TEXT_SIZE = 2;

	private Paint testPaint;
	/**
	 * Read once in init. The later setTextSize calls change getTextSize but not this field, so
	 * every refit starts again from the original size and can grow back.
	 */
	private float maxTextSize;

	public TextFitTextView(Context c) {
		super(c);
		init();
	}

	public TextFitTextView(Context c, AttributeSet attrs) {
		super(c, attrs);
		init();
	}

	public TextFitTextView(Context c, AttributeSet attrs, int defStyle) {
		super(c, attrs, defStyle);
		init();
	}

	private void init() {
		testPaint = new Paint();
		maxTextSize = getTextSize();
	}

	private void refitText(String text, int width) {
		// TextView calls onTextChanged from its constructor, before init has run.
		if (testPaint == null || width <= 0) {
			return;
		}
		// Fits against the content width, since padding is not drawing area.
		int available = width - getPaddingLeft() - getPaddingRight();
		float size = maxTextSize;
		// Copying the view's paint keeps its typeface and flags, so the measurement matches the
		// drawn text. The real paint is only changed by setTextSize.
		testPaint.set(getPaint());
		testPaint.setTextSize(size);
		// A linear search: from 30 px it may take up to 28 measurements before it stops at 2.
		while (size > MIN_TEXT_SIZE && testPaint.measureText(text) > available) {
			size -= 1;
			testPaint.setTextSize(size);
		}
		setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int before, int after) {
		super.onTextChanged(text, start, before, after);
		refitText(text.toString(), getWidth());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A change in height alone cannot change the fit, so no refit is done for it.
		if (w != oldw) {
			refitText(getText().toString(), w);
		}
	}
}
