/*
 * Shows the about screen layout and offers two static helpers that read this app's own version
 * name and version code from the package manager. Each helper returns the text "未知" when the
 * lookup throws.
 */
package com.example.askdiseasenetone;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/*
 * 关于页面
 */
public class AboutActivity extends BaseActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_activity);
	}

	/**
	 * 获取当前应用的版本号
	 */
	public static String getVersionName(Context context) {
		String versionName;
		try {
			// ---get the package info---
			PackageManager pm = context.getPackageManager();
			// Looks up this app's own package name; the flags argument 0 asks for no optional
			// extra information.
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
		} catch (Exception e) {
			e.printStackTrace();
			versionName = "未知";
		}
		return versionName;
	}
	
	public static String getVersionCode(Context context) {
		String versionCode = "";
		try {
			// ---get the package info---
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			// Turns the integer version code into text, so code 3 is returned as "3".
			versionCode = "" + pi.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
			versionCode = "未知";
		}
		return versionCode;
	}
	
	
}
