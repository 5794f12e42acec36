/*
 * Drawable that paints a one-dimensional barcode from an array of module flags. Each true entry
 * becomes a filled bar, and every module has the same width. draw picks the widest module width up
 * to lineThickness that fits the bounds, centers the bars in both directions, and can write the
 * code string underneath.
 */
package com.draderen.library.barcode;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class Barcode1D extends Drawable {
	
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Rect mRect = new Rect();
	
	/**
	 * One entry per module, left to right; false modules are left as background.
	 */
	private final boolean[] values;
	
	private final int barsHeight, lineThickness, lineColor, backgroundColor;
	
	private String code;
	private int textSize;
	private boolean showText;
	
	public Barcode1D(boolean[] values, int height, int lineThickness, int lineColor, int backgroundColor) {
		this(values, height, lineThickness, lineColor, backgroundColor, null, 0, false);
	}
	
	public Barcode1D(boolean[] values, int barsHeight, int lineThickness, int lineColor, int backgroundColor, String code, int textSize, boolean showText) {
		super();
		this.barsHeight = barsHeight;
		this.lineThickness = lineThickness;
		this.lineColor = lineColor;
		this.backgroundColor = backgroundColor;
		this.values = values;
		
		this.code = code;
		this.textSize = textSize;
		this.showText = showText;
		
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.drawColor(backgroundColor);

		// Starts one above lineThickness because the loop decrements first. Example: bounds 300
		// wide, 95 modules, lineThickness 4: width 4 gives (300-380)/2 = -40, so it tries 3,
		// giving (300-285)/2 = 7. The width never drops below 1; if even 1 does not fit, offsetX
		// stays negative.
		int thickness = lineThickness + 1;
		int offsetX = -1, offsetY, barsLineHeight;
		Rect bounds = getBounds();

		// Centrarlo dentro del area
		while (offsetX < 0 && thickness > 1) {
			thickness--;
			offsetX = ((bounds.right - bounds.left) - values.length * thickness) / 2;
		}

		// With text, twice textSize plus 4 pixels is reserved. Example: height 200, textSize 20,
		// barsHeight 100 gives min(156, 100) = 100, so offsetY = 50.
		barsLineHeight = Math.min((bounds.bottom - bounds.top) - ((showText) ? (textSize * 2):(0)) - 4, barsHeight);
		offsetY = ((bounds.bottom - bounds.top) - barsLineHeight) / 2;
		// Both offsets are measured inside the bounds, which need not start at the canvas origin.
		offsetX += bounds.left;
		offsetY += bounds.top;

		mPaint.setColor(lineColor);
		mPaint.setStyle(Paint.Style.FILL);

		mRect.top = offsetY;
		mRect.bottom = offsetY + barsLineHeight;

		for (int i = 0; i < values.length; ++i, offsetX += thickness) {
			mRect.left = offsetX;
			mRect.right = offsetX + thickness;
			if (values[i]) {
				canvas.drawRect(mRect, mPaint);
			}
		}
		
		if(showText) {
			mPaint.setTextSize(textSize);
			mPaint.setTextAlign(Paint.Align.CENTER);
			// The baseline sits one textSize below the bars, centered on the bounds rather than on
			// the bars.
			canvas.drawText(code, bounds.centerX(), mRect.bottom + textSize, mPaint);
		}
	}

	/**
	 * Alpha and color filters are ignored; only the colors given to the constructor are used.
	 */
	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
	}

	@Override
	public int getOpacity() {
		return PixelFormat.OPAQUE;
	}

}
