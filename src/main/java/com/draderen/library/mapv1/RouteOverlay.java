/*
 * Draws a route polyline on a MapView and picks between a coarse and a detailed point list by zoom
 * level. Zoom and touch events arrive through the TouchableMapViewListener callbacks: onZoom
 * switches point sets, and touch down and up can suppress painting while the user scrolls. draw
 * projects each GeoPoint to screen pixels and strokes them as a single path, reusing one Path and
 * one Point across frames.
 */
package com.draderen.library.mapv1;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;

import java.util.Vector;

public class RouteOverlay extends Overlay implements TouchableMapViewListener {

	/**
	 * Zoom levels from 11 up use the detailed points; lower levels, including the initial -1, use
	 * the overview.
	 */
	public static final int DETAILED_ZOOM_THRESHOLD = 11;

	private Paint pathPaint = null;
	private int strokeColor;
	private int strokeWidth;
	private Vector<GeoPoint> points = null;
	private Vector<GeoPoint> overviewPoints = null;
	private Vector<GeoPoint> detailedPoints = null;

	private Path thePath;
	private Point p;

	private boolean dontPaintWhileScrolling;
	private boolean allowPaint = true;
	/**
	 * Stays -1 until the first onZoom, so the overview set is chosen first.
	 */
	private int currentMapLevel = -1;

	public RouteOverlay(final int strokeColor, final int strokeWidth, final boolean dontPaintWhileScrolling) {
		this.strokeColor = strokeColor;
		this.strokeWidth = strokeWidth;
		this.dontPaintWhileScrolling = dontPaintWhileScrolling;
		pathPaint = new Paint();
		pathPaint.setAntiAlias(true);

		thePath = new Path();
		p = new Point();
	}

	public void updatePointsForCurrentZoom() {
		// If the set for the current zoom is missing, the previous points stay in place, so a
		// route given only in detail still draws when zoomed out.
		if (currentMapLevel < DETAILED_ZOOM_THRESHOLD) {
			if (overviewPoints != null) {
				points = overviewPoints;
			}
		} else {
			if (detailedPoints != null) {
				points = detailedPoints;
			}
		}
	}

	public void setOverviewPoints(final Vector<GeoPoint> points) {
		// Painting is blocked while the list is swapped, so a draw in progress ends its loop
		// early; afterwards the earlier flag is restored rather than forced on, which keeps a
		// block set during scrolling.
		final boolean previousAllowPaing = allowPaint;
		allowPaint = false;
		overviewPoints = points;
		updatePointsForCurrentZoom();
		allowPaint = previousAllowPaing;
	}

	public void setDetailedPoints(final Vector<GeoPoint> points) {
		final boolean previousAllowPaing = allowPaint;
		allowPaint = false;
		detailedPoints = points;
		updatePointsForCurrentZoom();
		allowPaint = previousAllowPaing;
	}

	@Override
	public void draw(final Canvas canvas, final MapView mapView, final boolean shadow) {
		super.draw(canvas, mapView, shadow);

		// At least two points are needed to form a line.
		if (allowPaint && points != null && points.size() > 1) {
			thePath.rewind();
			pathPaint.setStrokeWidth(strokeWidth);
			pathPaint.setColor(strokeColor);
			pathPaint.setStyle(Paint.Style.STROKE);

			Projection proj = mapView.getProjection();
			proj.toPixels(points.firstElement(), p);
			thePath.moveTo(p.x, p.y);
			// allowPaint is checked again for each point; if it turns false partway, the path
			// built so far is still stroked.
			for (int i = 1; allowPaint && i < points.size(); i++) {
				GeoPoint current = points.get(i);
				// A null entry is skipped, and its neighbours are joined directly.
				if (current != null) {
					proj.toPixels(current, p);
					thePath.lineTo(p.x, p.y);
				}
			}
			canvas.drawPath(thePath, pathPaint);
		}
	}

	@Override
	public void onTouchDown() {
		// Blocks painting only when the overlay was built with dontPaintWhileScrolling; onTouchUp
		// lifts the block.
		if (dontPaintWhileScrolling) {
			allowPaint = false;
		}
	}

	@Override
	public void onTouchUp() {
		if (dontPaintWhileScrolling) {
			allowPaint = true;
		}
	}

	@Override
	public void onZoom(final int newZoomLevel) {
		currentMapLevel = newZoomLevel;
		updatePointsForCurrentZoom();
	}
}
