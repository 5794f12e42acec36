package com.draderen.library.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;

@RunWith(RobolectricTestRunner.class)
public class ZoomableViewPagerTest {

    private ZoomableViewPager pager;
    private long downTime;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        pager = new ZoomableViewPager(activity);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(container.getContext());
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        activity.setContentView(pager, new ViewGroup.LayoutParams(400, 400));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void swipeIsInterceptedUnlessZooming() {
        assertEquals("false false true", swipe());
        pager.setZooming(true);
        assertEquals("false false false", swipe());
        pager.setZooming(false);
        assertEquals("false false true", swipe());
    }

    @Test
    public void pinchIsNotIntercepted() {
        downTime = SystemClock.uptimeMillis();
        StringBuilder sb = new StringBuilder();
        sb.append(pager.onInterceptTouchEvent(event(MotionEvent.ACTION_DOWN, 200)));
        sb.append(' ').append(pager.onInterceptTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 200, 380)));
        // The first finger moves 150 px left: a swipe for a plain pager, a pinch here.
        sb.append(' ').append(pager.onInterceptTouchEvent(event(MotionEvent.ACTION_MOVE, 120, 380)));
        sb.append(' ').append(pager.onInterceptTouchEvent(event(MotionEvent.ACTION_MOVE, 50, 380)));
        assertEquals("false false false false", sb.toString());
    }

    /** What the pager answers to a down and two moves, 150 px to the left in all. */
    private String swipe() {
        downTime = SystemClock.uptimeMillis();
        String answers = pager.onInterceptTouchEvent(event(MotionEvent.ACTION_DOWN, 250)) + " "
                + pager.onInterceptTouchEvent(event(MotionEvent.ACTION_MOVE, 240)) + " "
                + pager.onInterceptTouchEvent(event(MotionEvent.ACTION_MOVE, 100));
        pager.onInterceptTouchEvent(event(MotionEvent.ACTION_CANCEL, 100));
        return answers;
    }

    private MotionEvent event(int action, float... xs) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 200;
        }
        SystemClock.sleep(10);
        return MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, xs.length, properties, coords,
                0, 0, 1, 1, 0, 0, 0, 0);
    }
}
