package com.draderen.library.view;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RoundedCornersImageViewTest {

    @Test
    public void drawsTheImageWithRoundedCorners() {
        RoundedCornersImageView view = new RoundedCornersImageView(RuntimeEnvironment.getApplication());
        view.setScaleType(ImageView.ScaleType.FIT_XY);
        view.setImageDrawable(new ColorDrawable(Color.RED));
        view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 100, 60);

        view.setRadius(20);
        assertEquals("corners 0 0 0 0, edges red red, centre red", draw(view));
        // Radius 0 leaves square corners.
        view.setRadius(0);
        assertEquals("corners red red red red, edges red red, centre red", draw(view));
    }

    private static String draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(100, 60, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return "corners " + name(bitmap, 1, 1) + " " + name(bitmap, 98, 1) + " " + name(bitmap, 1, 58) + " "
                + name(bitmap, 98, 58) + ", edges " + name(bitmap, 50, 0) + " " + name(bitmap, 0, 30)
                + ", centre " + name(bitmap, 50, 30);
    }

    private static String name(Bitmap bitmap, int x, int y) {
        int pixel = bitmap.getPixel(x, y);
        return pixel == Color.RED ? "red" : Integer.toHexString(pixel);
    }
}
