package com.example.askdiseasenetone.WheelView;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;

public class JudgeDate {

	/**
	 * True only when the whole text is a real date in pattern, e.g. "1990-02-28" for yyyy-MM-dd,
	 * but not "1990-02-30", "未填写" or "1990-02-28x".
	 */
	public static boolean isDate(String text, String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		format.setLenient(false);
		ParsePosition position = new ParsePosition(0);
		return format.parse(text, position) != null && position.getIndex() == text.length();
	}
}
