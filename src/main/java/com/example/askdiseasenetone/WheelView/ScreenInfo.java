/*
 * Fills a DisplayMetrics once from the activity's default display, and getHeight returns that
 * snapshot's pixel height.
 */
package com.example.askdiseasenetone.WheelView;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * The activity's display size in pixels.
 */
public class ScreenInfo {
	private DisplayMetrics metrics = new DisplayMetrics();

	public ScreenInfo(Activity activity) {
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
	}

	public int getHeight() {
		return metrics.heightPixels;
	}
}
