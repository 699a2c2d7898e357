/*
 * Runs the app's launcher screen under Robolectric against StubServer and prints its department
 * names, hot doctors and dot count. main runs the one JUnit test without an outside runner and
 * exits with 0 or 1 by its outcome. home starts StubServer before anything else, so the launched
 * activity's requests find it. It then builds the activity from the manifest's launch intent,
 * pumps the main looper until the doctor pager is filled, and reads the views.
 */
package com.example.askdiseasenetone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.example.askdiseasenetone.server.StubServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its users do, with Robolectric as its host: the server's stand-in, then the
 * manifest's launcher activity, and prints what its home screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	public static void main(String[] args) {
		// Set before runClasses, so Robolectric reads the property when it builds its environment
		// for the test.
		System.setProperty("robolectric.usePreinstrumentedJars", "false");
		Result result = JUnitCore.runClasses(StartApp.class);
		// Prints each failure's stack trace, since JUnitCore itself prints nothing.
		result.getFailures().forEach(f -> System.out.println(f.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void home() throws Exception {
		StubServer.start();
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// setup() takes the activity through create, start and resume, as a real launch would.
		Activity home = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		ViewPager doctors = (ViewPager) home.findViewById(R.id.img_advert);
		ViewGroup dots = (ViewGroup) home.findViewById(R.id.viewGroup);
		// Polls for up to 10 seconds, running queued main-thread work every 50 ms, until the pager
		// gets an adapter. If time runs out the loop just ends, and the reads below see whatever
		// is there.
		for (long end = System.currentTimeMillis() + 10000; doctors.getAdapter() == null
				&& System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		System.out.println("首页 " + home.getClass().getSimpleName());
		GridView departments = (GridView) home.findViewById(R.id.gridview);
		StringBuilder line = new StringBuilder("科室:");
		// getView is given no view to reuse, so each cell is built fresh only to read its label.
		for (int i = 0; i < departments.getAdapter().getCount(); i++) {
			line.append(' ').append(((TextView) departments.getAdapter().getView(i, null, departments)
					.findViewById(R.id.grid_btn)).getText());
		}
		System.out.println(line);
		line = new StringBuilder("热门医生:");
		// Reads the pager's child views, so only pages the pager has attached are listed.
		for (int page = 0; page < doctors.getChildCount(); page++) {
			GridView grid = (GridView) doctors.getChildAt(page);
			for (int i = 0; i < grid.getChildCount(); i++) {
				android.view.View cell = grid.getChildAt(i);
				line.append(' ').append(((TextView) cell.findViewById(R.id.tvProName)).getText())
						.append('(').append(((TextView) cell.findViewById(R.id.tvProNames)).getText()).append(')');
			}
		}
		System.out.println(line);
		System.out.println("广告: " + dots.getChildCount());
	}
}
