/*
 * Callback receiving a wheel view's value before and after each change.
 */
package com.example.askdiseasenetone.WheelView;

public interface OnWheelChangedListener {
	
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
