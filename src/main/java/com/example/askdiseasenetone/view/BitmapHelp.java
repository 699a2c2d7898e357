/*
 * Lazily builds one shared xUtils BitmapUtils from the first context passed, and returns that same
 * loader on every later call.
 */
package com.example.askdiseasenetone.view;

import android.content.Context;

import com.lidroid.xutils.BitmapUtils;

public class BitmapHelp {
	private static BitmapUtils bitmapUtils;
	 
	 private BitmapHelp() {     
	 } 
	 
	 public static BitmapUtils getBitmapUtils(Context appContext) {     
	  if (bitmapUtils == null) {         
		  bitmapUtils = new BitmapUtils(appContext);     
		  }     
	  return bitmapUtils; 
	 }
}
