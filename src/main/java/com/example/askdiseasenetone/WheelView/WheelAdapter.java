/*
 * Supplies a wheel view's item count, each item's text and the longest item length.
 */
package com.example.askdiseasenetone.WheelView;

public interface WheelAdapter {

	int getItemsCount();

	String getItem(int index);

	int getMaximumLength();
}
