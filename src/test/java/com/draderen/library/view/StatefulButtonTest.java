package com.draderen.library.view;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StatefulButtonTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void buttonsShowThePressedColourWhileTouched() {
        StatefulButton button = new StatefulButton(context);
        button.setBackground(new ColorDrawable(Color.WHITE));
        button.setPressedColor(Color.BLUE);
        assertEquals("white down blue move blue up white", touch(button, MotionEvent.ACTION_UP));

        StatefulTextButton textButton = new StatefulTextButton(context);
        textButton.setBackground(new ColorDrawable(Color.WHITE));
        textButton.setPressedColor(Color.BLUE);
        assertEquals("white down blue move blue up white", touch(textButton, MotionEvent.ACTION_UP));

        // The image button tints its image, not its background.
        StatefulImageButton imageButton = new StatefulImageButton(context);
        imageButton.setBackground(null);
        imageButton.setPadding(0, 0, 0, 0);
        imageButton.setScaleType(ImageView.ScaleType.FIT_XY);
        imageButton.setImageDrawable(new ColorDrawable(Color.WHITE));
        imageButton.setPressedColor(Color.BLUE);
        assertEquals("white down blue move blue up white", touch(imageButton, MotionEvent.ACTION_UP));
    }

    @Test
    public void cancelClearsAndNoPressedColourNeverTints() {
        StatefulButton button = new StatefulButton(context);
        button.setBackground(new ColorDrawable(Color.WHITE));
        button.setPressedColor(Color.BLUE);
        assertEquals("white down blue move blue up white", touch(button, MotionEvent.ACTION_CANCEL));
        // A move with no touch down does not tint.
        button.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE));
        assertEquals("white", colour(button));

        StatefulTextButton plain = new StatefulTextButton(context);
        plain.setBackground(new ColorDrawable(Color.WHITE));
        assertEquals("white down white move white up white", touch(plain, MotionEvent.ACTION_UP));
    }

    /** The colour before a touch, after its down, a move and its end. */
    private static String touch(View view, int end) {
        view.measure(View.MeasureSpec.makeMeasureSpec(80, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 80, 40);
        StringBuilder sb = new StringBuilder(colour(view));
        view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN));
        sb.append(" down ").append(colour(view));
        view.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE));
        sb.append(" move ").append(colour(view));
        view.dispatchTouchEvent(event(end));
        return sb.append(" up ").append(colour(view)).toString();
    }

    private static MotionEvent event(int action) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, 40, 20, 0);
    }

    private static String colour(View view) {
        Bitmap bitmap = Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int pixel = bitmap.getPixel(2, 2);
        return pixel == Color.WHITE ? "white" : pixel == Color.BLUE ? "blue" : Integer.toHexString(pixel);
    }
}
