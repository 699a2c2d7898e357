package com.example.askdiseasenetone.view;

import android.content.Context;
import android.widget.NumberPicker;

import java.util.List;

/**
 * A single-column text wheel; the platform NumberPicker does the scrolling. The index reported to
 * OnWheelViewListener is the item's position plus the offset, so with setOffset(1) the first item
 * is reported as 1.
 */
public class WheelView extends NumberPicker {

	private int offset;
	private List<String> items;
	private OnWheelViewListener onWheelViewListener;

	public WheelView(Context context) {
		super(context);
		setWrapSelectorWheel(false);
		// Only scrolling picks an item; the text field cannot be typed into.
		setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
		setOnValueChangedListener(new OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				if (onWheelViewListener != null) {
					onWheelViewListener.onSelected(newVal + offset, items.get(newVal));
				}
			}
		});
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	/**
	 * Shows the items with the first one selected, or one blank row for none. The listener is not
	 * called for this.
	 */
	public void setItems(List<String> list) {
		items = list;
		// The old labels are dropped first, since NumberPicker rejects a range longer than them.
		setDisplayedValues(null);
		setMinValue(0);
		setMaxValue(Math.max(list.size() - 1, 0));
		setDisplayedValues(list.isEmpty() ? new String[] { "" } : list.toArray(new String[list.size()]));
		setValue(0);
	}

	public void setOnWheelViewListener(OnWheelViewListener onWheelViewListener) {
		this.onWheelViewListener = onWheelViewListener;
	}

	public static class OnWheelViewListener {
		public void onSelected(int selectedIndex, String item) {
		}
	}
}
