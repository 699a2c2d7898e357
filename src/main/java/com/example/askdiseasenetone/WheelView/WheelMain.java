package com.example.askdiseasenetone.WheelView;

import android.view.View;

import com.example.askdiseasenetone.R;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Drives the year, month and day wheels of a date dialog. The day wheel always holds the days of
 * the chosen month, e.g. 29 for February 2000 and 28 for February 1900.
 */
public class WheelMain {

	private static final int START_YEAR = 1900, END_YEAR = 2100;
	private WheelView wv_year;
	private WheelView wv_month;
	private WheelView wv_day;
	/**
	 * Set by the caller from ScreenInfo; the NumberPicker sizes its own text, so nothing reads it.
	 */
	public int screenheight;

	public WheelMain(View view) {
		wv_year = (WheelView) view.findViewById(R.id.year);
		wv_month = (WheelView) view.findViewById(R.id.month);
		wv_day = (WheelView) view.findViewById(R.id.day);
	}

	/**
	 * month is zero-based, as Calendar.MONTH gives it; day starts at 1.
	 */
	public void initDateTimePicker(int year, int month, int day) {
		wv_year.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR));
		wv_year.setCurrentItem(year - START_YEAR);
		wv_month.setAdapter(new NumericWheelAdapter(1, 12));
		wv_month.setCurrentItem(month);
		wv_day.setAdapter(new NumericWheelAdapter(1, daysOf(year, month)));
		wv_day.setCurrentItem(day - 1);
		OnWheelChangedListener listener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				wv_day.setAdapter(new NumericWheelAdapter(1, daysOf(
						wv_year.getCurrentItem() + START_YEAR, wv_month.getCurrentItem())));
			}
		};
		wv_year.addChangingListener(listener);
		wv_month.addChangingListener(listener);
	}

	private static int daysOf(int year, int month) {
		return new GregorianCalendar(year, month, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/**
	 * The chosen date as yyyy-MM-dd, e.g. 1990-03-07.
	 */
	public String getTime() {
		return String.format(Locale.US, "%d-%02d-%02d", wv_year.getCurrentItem() + START_YEAR,
				wv_month.getCurrentItem() + 1, wv_day.getCurrentItem() + 1);
	}

	/**
	 * The numbers from min to max inclusive.
	 */
	private static class NumericWheelAdapter implements WheelAdapter {
		private final int min, max;

		NumericWheelAdapter(int min, int max) {
			this.min = min;
			this.max = max;
		}

		@Override
		public int getItemsCount() {
			return max - min + 1;
		}

		@Override
		public String getItem(int index) {
			return String.valueOf(min + index);
		}

		@Override
		public int getMaximumLength() {
			return String.valueOf(max).length();
		}
	}
}
