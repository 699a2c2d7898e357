package com.example.askdiseasenetone.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RatingBar;

/**
 * A RatingBar that reports every rating change, by the user or by code, to one callback.
 */
public class CustomRatingBar extends RatingBar {

	public interface IRatingBarCallbacks {
		void scoreChanged(float currentScore);
	}

	public CustomRatingBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Replaces any earlier callback. Nothing is reported until the rating next changes.
	 */
	public void setOnScoreChanged(final IRatingBarCallbacks callbacks) {
		setOnRatingBarChangeListener(new OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				callbacks.scoreChanged(rating);
			}
		});
	}
}
