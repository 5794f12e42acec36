package com.draderen.library.view;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActivableScrollViewTest {

    @Test
    public void scrollsOnlyWhileScrollable() {
        ActivableScrollView scroll = new ActivableScrollView(RuntimeEnvironment.getApplication());
        View content = new View(scroll.getContext());
        content.setMinimumHeight(1000);
        scroll.addView(content);
        scroll.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        scroll.layout(0, 0, 100, 100);

        assertEquals("handled true, scrolled true", drag(scroll));
        scroll.scrollTo(0, 0);
        scroll.setScrollable(false);
        assertEquals("handled false, scrolled false", drag(scroll));
        scroll.setScrollable(true);
        assertEquals("handled true, scrolled true", drag(scroll));
    }

    /** Drags a finger 60 px up and tells whether the view took the touch and whether it scrolled. */
    private static String drag(ActivableScrollView scroll) {
        int start = scroll.getScrollY();
        long down = SystemClock.uptimeMillis();
        boolean handled = scroll.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 50, 90, 0));
        for (int y = 80; y >= 30; y -= 10) {
            scroll.dispatchTouchEvent(MotionEvent.obtain(down, down + 100 - y, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        scroll.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, 50, 30, 0));
        return "handled " + handled + ", scrolled " + (scroll.getScrollY() > start);
    }
}
