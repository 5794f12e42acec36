/*
 * Clips the image to a rounded rectangle the size of the view before ImageView draws it, with
 * setRadius giving both corner radii; a radius of 0 gives square corners.
 */
package com.draderen.library.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RoundedCornersImageView extends ImageView {

	private Path clipPath = new Path();
	private RectF rectF = new RectF();
	private float radius = 0;

	public RoundedCornersImageView(Context context) {
		super(context);

	}

	public RoundedCornersImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundedCornersImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setRadius(float radius) {
		this.radius = radius;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		rectF.left = 0;
		rectF.top = 0;
		rectF.right = getWidth();
		rectF.bottom = getHeight();

		// The path is rebuilt on every draw, so size changes apply; setRadius does not invalidate,
		// so a new radius shows only at the next redraw.
		clipPath.reset();
		clipPath.addRoundRect(rectF, radius, radius, Path.Direction.CW);
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
	}
}
