/*
 * Image button that tints its image drawable, not its background, with a pressed colour while it
 * is touched. After ImageButton handles each event, DOWN turns the tint on, MOVE keeps the current
 * state and every other action turns it off. The shadowed flag records the applied state, so the
 * filter changes only on a transition. Until setPressedColor is called, nothing is tinted.
 */
package com.draderen.library.view;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageButton;

public class StatefulImageButton extends ImageButton {
	
	private ColorFilter pressedColorFilter = null;
	private boolean shadowed = false;

	public StatefulImageButton(Context context) {
		super(context);
	}
	
    public StatefulImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StatefulImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public void setPressedColor(int color){
    	// SRC_ATOP paints the colour only over the image's existing pixels, so transparent areas
    	// stay clear.
    	pressedColorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	boolean ret = super.onTouchEvent(event);
    	
    	if(pressedColorFilter != null){
    		boolean shouldBeShadowed = false;
    		switch(event.getAction()){
    		case MotionEvent.ACTION_DOWN:
    			shouldBeShadowed = true;
    			break;
    		case MotionEvent.ACTION_MOVE:
    			shouldBeShadowed = shadowed;
    			break;
    		case MotionEvent.ACTION_OUTSIDE:
    		case MotionEvent.ACTION_CANCEL:
    		case MotionEvent.ACTION_UP:
    		default:
    			shouldBeShadowed = false;
    			break;
    		}
    		
    		if(shouldBeShadowed && !shadowed){
    			if(getDrawable() != null){
    				// mutate keeps the filter off other views sharing the same drawable resource;
    				// with no image set, only the flag is updated.
    				getDrawable().mutate().setColorFilter(pressedColorFilter);
    			}
    			shadowed = true;
    		} else if(!shouldBeShadowed && shadowed){
    			if(getDrawable() != null){
    				getDrawable().mutate().clearColorFilter();
    			}
    			shadowed = false;
    		}
    	}
    	
    	return ret;
    }
}
