package com.eldezo.rainsoundsmaker.Activity;

import android.app.Activity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

/**
 * Reports swipes from touch events on a view. Each handler only logs; a swipe counts once it
 * covers more than MIN_DISTANCE pixels.
 */
public class ListenToSwipe implements View.OnTouchListener {

	private Activity activity;
	public final String LOG_TAG = "ListenToSwipe";
	
    public ListenToSwipe (Activity _activity)
    {
    	activity = _activity;
    }
	
	/**
	 * Called, if the user has swiped from the right to the left.
	 */
	public final void onRightToLeftSwipe() {
		Log.i(LOG_TAG, "RightToLeftSwipe!");
	}
	
	/**
	 * Called, if the user has swiped from the left to the right.
	 */
	public void onLeftToRightSwipe() {
		Log.i(LOG_TAG, "LeftToRightSwipe!");
	}
	
	/**
	 * Called, if the user has swiped from the top to the bottom.
	 */
	public void onTopToBottomSwipe() {
		Log.i(LOG_TAG, "onTopToBottomSwipe!");
	}
	
	/**
	 * Called, if the user has swiped from the bottom to the top.
	 */
	public void onBottomToTopSwipe() {
		Log.i(LOG_TAG, "onBottomToTopSwipe!");
	}
	
	// ########################################### Implementation ###########################################
	
	/**
	 * Needs 50 Pixels of swipe distance to fire an Event
	 */
	final static int MIN_DISTANCE = 50;
	private float downX, downY, upX, upY;
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only ACTION_DOWN records the start point. Every later event, MOVE included, is measured
		// from it, so a swipe can fire in the middle of a gesture.
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			{
				downX = event.getX();
				downY = event.getY();
				break;
			}
		}
		
		upX = event.getX();
		upY = event.getY();
		
		// The delta is start minus current, so a negative deltaX means the finger moved right.
		float deltaX = downX - upX;
		float deltaY = downY - upY;
		
		// check horizontally swipe
		if (Math.abs(deltaX) > MIN_DISTANCE) {
			if (deltaX < 0) { this.onLeftToRightSwipe(); return true; }
			if (deltaX > 0) { this.onRightToLeftSwipe(); return true; }
		} else {
			Log.i(LOG_TAG, "Swipe was only " + Math.abs(deltaX) + " long, need at least " + MIN_DISTANCE);
		}
		
		// check vertically swipe
		if (Math.abs(deltaY) > MIN_DISTANCE) {
			if (deltaY < 0) { this.onTopToBottomSwipe(); return true; }
			if (deltaY > 0) { this.onBottomToTopSwipe(); return true; }
		} else {
			Log.i(LOG_TAG, "Swipe was only " + Math.abs(deltaY) + " long, need at least " + MIN_DISTANCE);
		}
		
        return false;
	}

}
