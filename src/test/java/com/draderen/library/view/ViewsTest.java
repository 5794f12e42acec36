/*
 * Checks the library's custom views by sending them MotionEvents and drawing them into bitmaps,
 * then reading pixels or return values. Native graphics mode makes the drawing real, and show
 * places a view in the activity at a fixed width and idles the main looper so layout runs. render,
 * pixel, inked and corners sample the drawn result, while drag, swipe and scrollDrag build the
 * touch sequences. Each test covers one view: pressed colours, pager interception, text fitting,
 * drag-to-strike, rounded corners and scroll switching.
 */
package com.draderen.library.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewsTest {

    /**
     * Built for each test instance, so every test gets a fresh activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void statefulButtonsShowThePressedColourWhileTouched() {
        StatefulButton button = new StatefulButton(activity);
        // On a plain white background the unpressed sample reads ffffffff, and the blue pressed
        // colour reads ff0000ff.
        button.setBackground(new ColorDrawable(Color.WHITE));
        button.setPressedColor(Color.BLUE);
        // Down and move show the pressed colour, and ACTION_UP restores the normal one. The text
        // button below checks that ACTION_CANCEL restores it as well.
        assertEquals("ffffffff ff0000ff ff0000ff ffffffff", pressColours(button, MotionEvent.ACTION_UP));
        StatefulTextButton textButton = new StatefulTextButton(activity);
        textButton.setBackground(new ColorDrawable(Color.WHITE));
        textButton.setPressedColor(Color.BLUE);
        assertEquals("ffffffff ff0000ff ff0000ff ffffffff", pressColours(textButton, MotionEvent.ACTION_CANCEL));
        // The image button tints its image, not its background.
        StatefulImageButton imageButton = new StatefulImageButton(activity);
        // With no background or padding and FIT_XY scaling, the image fills the whole 80x40 view,
        // so pixel (2, 2) shows the tinted image.
        imageButton.setBackground(null);
        imageButton.setPadding(0, 0, 0, 0);
        imageButton.setScaleType(ImageView.ScaleType.FIT_XY);
        imageButton.setImageDrawable(new ColorDrawable(Color.WHITE));
        imageButton.setPressedColor(Color.BLUE);
        assertEquals("ffffffff ff0000ff ff0000ff ffffffff", pressColours(imageButton, MotionEvent.ACTION_UP));
    }

    @Test
    public void zoomableViewPagerStopsInterceptingWhileZooming() {
        ZoomableViewPager pager = new ZoomableViewPager(activity);
        // Three pages, so a swipe to the left from page 0 has a page to move to.
        pager.setAdapter(new PagerAdapter() {
            public int getCount() {
                return 3;
            }

            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(activity);
                container.addView(page);
                return page;
            }
        });
        show(pager, 400);
        // The pager lets the down and the 10 px move through, and intercepts once the second move
        // carries the drag past the touch slop.
        assertEquals("false false true", swipe(pager));
        pager.setZooming(true);
        // While zooming, it intercepts none of the three, leaving every move to the page.
        assertEquals("false false false", swipe(pager));
    }

    @Test
    public void textFitTextViewShrinksLongTextToItsWidth() {
        TextFitTextView view = new TextFitTextView(activity);
        float given = view.getTextSize();
        show(view, 100);
        view.setText("a text far too long for a hundred pixels");
        // The long text is shrunk below the starting size until its measured width fits the 100 px
        // the view was given.
        assertTrue(view.getTextSize() < given && view.getPaint().measureText(view.getText().toString()) <= 100);
        // Each text starts again from the size the view was given.
        view.setText("ok");
        assertEquals(given, view.getTextSize(), 0);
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
        // Room left of the text, where no strike belongs.
        view.setPadding(100, 0, 0, 0);
        show(view, 300);
        // The letters leave gaps in the middle row, so plain stays below the text width; a count
        // close to the full width can only come from the strike line.
        int plain = inked(view);
        int width = (int) view.getPaint().measureText("buy milk");

        // Rightwards in two steps, the first short of the text width: the strike stays, inking the
        // whole text width on the middle row, which the letters alone do not.
        drag(view, 10, 10 + width / 2, 20 + width);
        // A count of width - 1 or more means the strike covers almost every column of the text.
        assertTrue(plain < width - 5 && inked(view) >= width - 1);
        // The next drag end takes it off; a short drag completes no strike.
        drag(view, 10, 20);
        assertEquals(plain, inked(view));
        // Rightwards scrolling switched off: leftwards still strikes, rightwards not. Past the text
        // width the strike ends at the text's left edge.
        view.setScrollEnablings(false, true);
        // The middle row is also the height that drag uses for its events.
        float middle = view.getHeight() / 2f;
        // Down to the right of the text, then a move to x 10: a leftward drag, which is still
        // allowed.
        view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 20 + width, middle));
        view.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 10, middle));
        // Column 95 lies inside the 100 px left padding; a transparent pixel there shows the
        // strike stops at the text's left edge.
        assertEquals(0, pixel(view, 95, (int) middle));
        view.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 10, middle));
        // Lift, then wait and draw a frame the same way drag's last step does, so the release is
        // complete before the next drag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        render((View) view.getParent());
        // A rightward drag past the text width: with rightwards switched off, it starts and ends
        // with no strike.
        drag(view, 10, 20 + width);
        // The blocked movement is not carried into the next drag.
        drag(view, 20 + width, 10);
        // The five drags give, in order: strike, short drag, manual leftward strike, blocked
        // rightward drag, and leftward strike again.
        assertEquals("start strike end start end start strike end start end start strike end ", calls.toString());
    }

    @Test
    public void roundedCornersImageViewClipsItsCorners() {
        RoundedCornersImageView view = new RoundedCornersImageView(activity);
        view.setScaleType(ImageView.ScaleType.FIT_XY);
        view.setImageDrawable(new ColorDrawable(Color.RED));
        view.layout(0, 0, 100, 60);
        view.setRadius(20);
        // With radius 20, the samples 1 px in from each corner are transparent and the centre is
        // red; with radius 0, nothing is clipped.
        assertEquals("0 0 0 0 ffff0000", corners(view));
        view.setRadius(0);
        assertEquals("ffff0000 ffff0000 ffff0000 ffff0000 ffff0000", corners(view));
    }

    @Test
    public void activableScrollViewScrollsOnlyWhileScrollable() {
        ActivableScrollView scroll = new ActivableScrollView(activity);
        View content = new View(activity);
        content.setMinimumHeight(1000);
        scroll.addView(content);
        show(scroll, 100);
        // The view is 100 px high with 1000 px of content, so an upward drag is taken and scrolls.
        assertEquals("true true", scrollDrag(scroll));
        scroll.scrollTo(0, 0);
        // scrollTo resets the start position. With scrolling off, the down is not taken and the
        // view does not move.
        scroll.setScrollable(false);
        assertEquals("false false", scrollDrag(scroll));
    }

    private void show(View view, int width) {
        FrameLayout frame = new FrameLayout(activity);
        // -2 is wrap_content, so a TextFitTextView's height follows its text; every other view
        // gets 100 px.
        frame.addView(view, new FrameLayout.LayoutParams(width, view instanceof TextFitTextView ? -2 : 100));
        activity.setContentView(frame);
        // Idling the main looper runs the pending layout, so the view has its size before anything
        // is drawn or touched.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MotionEvent event(int action, float x, float y) {
        // Down time 0, event time now, and no meta state.
        return MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
    }

    private static int pixel(View view, int x, int y) {
        return render(view).getPixel(x, y);
    }

    private static Bitmap render(View view) {
        // An ARGB_8888 bitmap starts fully transparent, so an undrawn pixel reads 0, which inked
        // and corners rely on.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The colour before a touch and after its down, a move and its end. */
    private static String pressColours(View view, int end) {
        // Laying out to 80x40 makes (40, 20) the centre for the touches, and (2, 2) a pixel inside
        // the drawn area.
        view.layout(0, 0, 80, 40);
        StringBuilder sb = new StringBuilder(Integer.toHexString(pixel(view, 2, 2)));
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, end}) {
            view.dispatchTouchEvent(event(action, 40, 20));
            sb.append(' ').append(Integer.toHexString(pixel(view, 2, 2)));
        }
        return sb.toString();
    }

    /** What the pager answers to a down and two moves, 150 px to the left in all. */
    private static String swipe(ZoomableViewPager pager) {
        // The first move of 10 px stays within the touch slop; the second, 140 px more, goes past
        // it.
        String answers = pager.onInterceptTouchEvent(event(MotionEvent.ACTION_DOWN, 250, 50)) + " "
                + pager.onInterceptTouchEvent(event(MotionEvent.ACTION_MOVE, 240, 50)) + " "
                + pager.onInterceptTouchEvent(event(MotionEvent.ACTION_MOVE, 100, 50));
        // The cancel ends the gesture, so the next swipe starts from a fresh down.
        pager.onInterceptTouchEvent(event(MotionEvent.ACTION_CANCEL, 100, 50));
        return answers;
    }

    /** Corners and centre. */
    private static String corners(View view) {
        StringBuilder sb = new StringBuilder();
        // Samples 1 px in from each corner of the 100x60 view, then the centre (50, 30).
        for (int[] p : new int[][]{{1, 1}, {98, 1}, {1, 58}, {98, 58}, {50, 30}}) {
            sb.append(sb.length() > 0 ? " " : "").append(Integer.toHexString(pixel(view, p[0], p[1])));
        }
        return sb.toString();
    }

    /** Whether a 60 px drag upwards was taken and whether it scrolled. */
    private static String scrollDrag(ActivableScrollView scroll) {
        int start = scroll.getScrollY();
        // handled is what the view answers to the down. The moves then go up in 10 px steps from
        // 90 to 30.
        boolean handled = scroll.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 50, 90));
        for (int y = 80; y >= 30; y -= 10) {
            scroll.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 50, y));
        }
        scroll.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 50, 30));
        return handled + " " + (scroll.getScrollY() > start);
    }

    /** A finger down at the first x, moving through the others and lifted at the last. */
    private static void drag(View view, int... xs) {
        for (int i = 0; i < xs.length; i++) {
            // The first x is sent as DOWN, the last as UP and the rest as MOVE, all at half the
            // view's height.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(event(action, xs[i], view.getHeight() / 2f));
            // The screen draws frames while the text scrolls.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(i == xs.length - 1 ? 1000 : 50));
            render((View) view.getParent());
        }
    }

    /** How many pixels of the view's middle row are drawn. */
    private static int inked(View view) {
        Bitmap bitmap = render(view);
        int count = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            // Any non-zero pixel counts, since the bitmap starts transparent.
            count += bitmap.getPixel(x, view.getHeight() / 2) != 0 ? 1 : 0;
        }
        return count;
    }
}
