/*
 * Holds integer codes for a crop request and for Android 4.4 version branches.
 */
package com.example.askdiseasenetone.view;

public class AppConstant {

	/** 裁剪 **/
	public static final int INTENT_CROP = 2;
	/** 版本号在4.4以下 **/
	public static final int KITKAT_LESS = 0;
	/** 版本号在4.4以上 */
	public static final int KITKAT_ABOVE = 1;

}
