/*
 * Text view that lets the user drag its text sideways to strike it through. onTouchEvent routes
 * each gesture to onDragStart, onDrag and onDragEnd. onDrag turns finger movement into short
 * Scroller steps and grows a signed strike length, which onDraw turns into a line at mid height.
 * onDragEnd scrolls the text back to its start and flips whether a full-width strike stays shown.
 * Listener callbacks are posted to the view's queue, so they run after the current touch event is
 * handled.
 */
package com.draderen.library.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Scroller;

public class DragStrikeableTextFitTextView extends TextFitTextView {
	private int scrollStepDuration = 20;
	private int scrollBackDuration = 500;
	private boolean rightWardsScrollEnabled = true;
	private boolean leftWardsScrollEnabled = true;

	private Scroller scroller;

	private boolean dragging = false;

	/**
	 * Finger movement in pixels not yet turned into a scroll step; a negative value means the
	 * finger moved right.
	 */
	private int scrollIncrement = 0;

	/**
	 * Scroll target after every started step; onDragEnd scrolls back from here to 0.
	 */
	private int scrollPosition = 0;

	private float lastDragX = 0;
	
	private Listener listener;
	
	/**
	 * Signed distance scrolled during the current drag, reset to 0 at drag start; its sign picks
	 * which end of the text the line grows from.
	 */
	private int strikeThroughLen = 0;
	/**
	 * Width of the whole text in the current paint, measured as a single string.
	 */
	private int maxStrikeThroughLen = 0;
	private Paint measuringPaint = new Paint();
	
	/**
	 * Flipped on every drag end, whether or not the strike threshold was passed.
	 */
	private boolean keepStrikeThru = false;
	
	/**
	 * Limits onStrikeCompleted to at most one call per drag.
	 */
	private boolean strikeThruThSignaled = false;

	public DragStrikeableTextFitTextView(Context c) {
		super(c);
		init();
	}

	public DragStrikeableTextFitTextView(Context c, AttributeSet attrs) {
		super(c, attrs);
		init();
	}
	
	public DragStrikeableTextFitTextView(Context c, AttributeSet attrs, int defStyle) {
		super(c, attrs, defStyle);
		init();
	}
	
	public void setListener(Listener listener) {
		this.listener = listener;
	}
	
	private void init(){
		setClickable(true);
		scroller = new Scroller(getContext());
		setScroller(scroller);
	}

	public int getScrollStepDuration() {
		return scrollStepDuration;
	}

	public void setScrollStepDuration(int scrollStepDuration) {
		this.scrollStepDuration = scrollStepDuration;
	}

	public int getScrollBackDuration() {
		return scrollBackDuration;
	}

	public void setScrollBackDuration(int scrollBackDuration) {
		this.scrollBackDuration = scrollBackDuration;
	}

	public boolean isRightWardsScrollEnabled() {
		return rightWardsScrollEnabled;
	}

	public boolean isLeftWardsScrollEnabled() {
		return leftWardsScrollEnabled;
	}
	
	public void setScrollEnablings(boolean right, boolean left){
		rightWardsScrollEnabled = right;
		leftWardsScrollEnabled = left;
	}
	
	private boolean isDragging(){
		return dragging;
	}
	
	private boolean isStrikeThrough(){
		return strikeThroughLen != 0;
	}

	/**
	 * Only true is passed on, so once init makes the view clickable it stays clickable.
	 */
	public void setClickable(boolean clickable){
		if(clickable){
			super.setClickable(clickable);
		}
	}

	public boolean onTouchEvent(MotionEvent event) {
		boolean processed = true;
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
			if (isDragging()) {
				processed = false;
			} else {
				onDragStart(event.getX(), event.getY());
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (isDragging()) {
				onDrag(event.getX(), event.getY());
			} else {
				processed = false;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (isDragging()) {
				onDragEnd(event.getX(), event.getY(), true);
			} else {
				processed = false;
			}
			break;
		// Any other action, such as a cancel, ends the drag without treating it as a valid
		// release.
		default:
			if (isDragging()) {
				onDragEnd(event.getX(), event.getY(), false);
			} else {
				processed = false;
			}
		}
		return processed;
	}

	private void onDragStart(float x, float y) {
		if (isDragging())
			throw new IllegalStateException("Must not call onDragStart() if already dragging.");
		updateMaxStrikeThrough();

		dragging = true;
		lastDragX = x;
		// Movement left over from an earlier drag, in a disabled direction or during a step, is
		// dropped.
		scrollIncrement = 0;
		strikeThruThSignaled = false;
		strikeThroughLen = 0;
		
		if(listener != null){
			post(new Runnable() {
				@Override
				public void run() {
					DragStrikeableTextFitTextView.this.listener.onDragStart(DragStrikeableTextFitTextView.this);
				}
			});
		}
	}
	
	private void onDrag(float x, float y) {
		if (!isDragging())
			throw new IllegalStateException("Must not call onDrag() if not dragging.");

		// Example: lastDragX 100 and x 130 add -30, a rightward scroll that moves the text 30
		// pixels right.
		scrollIncrement += (int) -(x - lastDragX);

		boolean validScroll = (scrollIncrement < 0 && rightWardsScrollEnabled)
				|| ((scrollIncrement > 0 && leftWardsScrollEnabled));

		// A step starts only after the previous one has finished; until then, movement keeps
		// adding up in scrollIncrement and is applied as one larger step on a later move.
		if (validScroll && !scroller.computeScrollOffset()) {
			scroller.startScroll(scrollPosition, 0, scrollIncrement, 0, scrollStepDuration);
			scrollPosition += scrollIncrement;
			strikeThroughLen += scrollIncrement;
			scrollIncrement = 0;
			postInvalidate();
			
			// Fires once the drag has covered more than the text width in either direction, for
			// example -210 against a 200 pixel text width.
			if(listener != null && !strikeThruThSignaled && Math.abs(strikeThroughLen) > maxStrikeThroughLen){
				post(new Runnable() {
					@Override
					public void run() {
						DragStrikeableTextFitTextView.this.listener.onStrikeCompleted(DragStrikeableTextFitTextView.this);
					}
				});
				strikeThruThSignaled = true;
			}
		}

		lastDragX = x;
	}
	
	private void onDragEnd(float x, float y, boolean valid) {
		if (!isDragging())
			throw new IllegalStateException("Must not call onDragEnd() if not dragging.");
		// Applies the last movement before scrolling back, so the release position counts toward
		// the strike.
		onDrag(x,y);
		
		scroller.startScroll(scrollPosition, 0, -scrollPosition, 0, scrollBackDuration);
		keepStrikeThru = !keepStrikeThru;
		if(keepStrikeThru){
			strikeThroughLen = maxStrikeThroughLen;
		} else {
			strikeThroughLen = 0;
		}
		postInvalidate();
		scrollPosition = 0;
		dragging = false;

		if(listener != null){
			post(new Runnable() {
				@Override
				public void run() {
					DragStrikeableTextFitTextView.this.listener.onDragEnd(DragStrikeableTextFitTextView.this);
				}
			});
		}
	}
	
	private void updateMaxStrikeThrough(){
		if(getText() == null || getText().length() == 0 || measuringPaint == null){
			maxStrikeThroughLen = 0;
		} else {
			// Copies the current paint so that the width follows the live text size and typeface.
			measuringPaint.set(getPaint());
			maxStrikeThroughLen = (int) measuringPaint.measureText(getText().toString());
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		updateMaxStrikeThrough();
	}
	
	@Override
	protected void onTextChanged(CharSequence text, int start, int before,
			int after) {
		super.onTextChanged(text, start, before, after);
		updateMaxStrikeThrough();
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateMaxStrikeThrough();
	}
	
	protected void onDraw(Canvas canvas){
		super.onDraw(canvas);
		
		if(getText() == null || getText().length() == 0){
			return ;
		}
		
		if(isStrikeThrough()){
			// y is the vertical middle of the area inside the compound paddings.
			int y = getCompoundPaddingTop()
					+ (getHeight() - getCompoundPaddingTop() - getCompoundPaddingBottom()) / 2;
			int left = (int) Math.floor(getLayout().getLineLeft(0)) + getCompoundPaddingLeft();

			if (dragging) {
				if (strikeThroughLen < 0) {
					int strikeLen;
					// With a max of 200 and strikeThroughLen of -50, a fresh strike is 50 pixels
					// long from the left; a kept strike shrinks to 150, erased from its right end.
					if (keepStrikeThru) {
						strikeLen = maxStrikeThroughLen - Math.abs(Math.max(strikeThroughLen, -maxStrikeThroughLen));
					} else {
						strikeLen = Math.abs(Math.max(strikeThroughLen, -maxStrikeThroughLen));
					}
					canvas.drawLine(left, y, left + strikeLen, y, getPaint());
				} else {
					// A leftward drag draws back from the right end of the first line, capped at the
					// text width; a kept strike is erased from the right, as the rightward drag does.
					int right = (int) Math.floor(getLayout().getLineRight(0)) + getCompoundPaddingLeft();
					int strikeDiff;
					if (keepStrikeThru) {
						strikeDiff = maxStrikeThroughLen - Math.min(strikeThroughLen, maxStrikeThroughLen);
					} else {
						strikeDiff = Math.min(strikeThroughLen, maxStrikeThroughLen);
					}
					canvas.drawLine(right, y, right - strikeDiff, y, getPaint());
				}
			} else if (keepStrikeThru) {
				canvas.drawLine(left,y,maxStrikeThroughLen + left,y, getPaint());
			}
		}
		
	}
	
	public interface Listener {
		void onDragStart(DragStrikeableTextFitTextView v);
		void onStrikeCompleted(DragStrikeableTextFitTextView v);
		void onDragEnd(DragStrikeableTextFitTextView v);
	}
}
