/*
 * Button that tints its background with a pressed colour during a touch. After Button handles each
 * event, DOWN turns the tint on, MOVE keeps the current state and every other action turns it off.
 * The shadowed flag records the applied state, so the filter is set or cleared only when the state
 * changes. While pressedColorFilter is null, nothing is tinted.
 */
package com.draderen.library.view;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

public class StatefulTextButton extends Button {
	
	private ColorFilter pressedColorFilter;
	private boolean shadowed = false;

	public StatefulTextButton(Context context) {
		super(context);
	}
	
    public StatefulTextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StatefulTextButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public void setPressedColor(int color){
    	// SRC_ATOP paints the colour only over the background's existing pixels, keeping its
    	// shape.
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
    			if(getBackground() != null){
    				// mutate gives this view its own drawable state, so the filter does not reach
    				// other views built from the same resource.
    				getBackground().mutate().setColorFilter(pressedColorFilter);
    			}
    			shadowed = true;
    		} else if(!shouldBeShadowed && shadowed){
    			if(getBackground() != null){
    				getBackground().mutate().clearColorFilter();
    			}
    			shadowed = false;
    		}
    	}
    	
    	return ret;
    }

}
