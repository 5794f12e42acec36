package com.draderen.library.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextFitTextViewTest {

    private static final String LONG = "a line of text far too long for a hundred pixels";

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void shrinksLongTextToItsWidth() {
        TextFitTextView view = new TextFitTextView(activity);
        float given = view.getTextSize();
        show(view, 100);
        view.setText(LONG);
        float fitted = view.getTextSize();
        assertTrue(fitted < given);
        assertTrue(view.getPaint().measureText(LONG) <= 100);

        // Each text starts again from the size the view was given; padding narrows the width.
        view.setText("ok");
        assertEquals(given, view.getTextSize(), 0);
        view.setPadding(20, 0, 20, 0);
        view.setText(LONG);
        assertTrue(view.getTextSize() < fitted);
        assertTrue(view.getPaint().measureText(LONG) <= 60);
        // Never below 2 px.
        view.setText(LONG + LONG + LONG + LONG + LONG);
        assertEquals(2, view.getTextSize(), 0);
    }

    @Test
    public void dragPastTheTextWidthStrikesItAndTellsTheListener() {
        final StringBuilder calls = new StringBuilder();
        DragStrikeableTextFitTextView view = new DragStrikeableTextFitTextView(activity);
        view.setText("buy milk");
        view.setListener(new DragStrikeableTextFitTextView.Listener() {
            public void onDragStart(DragStrikeableTextFitTextView v) {
                calls.append("start ");
            }

            public void onStrikeCompleted(DragStrikeableTextFitTextView v) {
                calls.append("strike ");
            }

            public void onDragEnd(DragStrikeableTextFitTextView v) {
                calls.append("end ");
            }
        });
        show(view, 300);
        int plain = inked(view);
        int width = (int) view.getPaint().measureText("buy milk");

        // Rightwards, in two steps: the first short of the text width, the second past it.
        drag(view, 10, 10 + width / 2, 20 + width);
        assertEquals("start strike end ", calls.toString());
        // The strike inks the whole text width on the middle row, which the letters alone do not.
        assertTrue(plain < width - 5);
        assertTrue(inked(view) >= width - 1);

        // The next drag end takes the kept strike off; a short drag completes no strike.
        calls.setLength(0);
        drag(view, 10, 20);
        assertEquals("start end ", calls.toString());
        assertEquals(plain, inked(view));

        // Rightwards scrolling switched off: leftwards still strikes, rightwards not.
        view.setScrollEnablings(false, true);
        calls.setLength(0);
        drag(view, 20 + width, 10);
        drag(view, 10, 20 + width);
        assertEquals("start strike end start end ", calls.toString());
    }

    private void show(View view, int width) {
        FrameLayout frame = new FrameLayout(activity);
        frame.addView(view, new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        activity.setContentView(frame);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger down at the first x, moving through the others and lifted at the last. */
    private static void drag(View view, int... xs) {
        long down = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, xs[0], y, 0));
        for (int i = 1; i < xs.length; i++) {
            // Each step starts after the previous one has finished scrolling on screen.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            inked((View) view.getParent());
            int action = i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, xs[i], y, 0));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        inked((View) view.getParent());
    }

    /** How many pixels of the view's middle row are drawn. */
    private static int inked(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int count = 0;
        int y = view.getHeight() / 2;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            count += bitmap.getPixel(x, y) != 0 ? 1 : 0;
        }
        return count;
    }
}
