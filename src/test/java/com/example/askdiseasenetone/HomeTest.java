/*
 * Robolectric tests of the home screen: a department grid that opens hospital lists, a pager of
 * hot-doctor grids with one dot per ad, the screen with no server or with an empty answer, and the
 * menu buttons. The expected doctors and ad count are read from the server's MainIndex answer
 * through Jobs.ask, so the assertions follow whatever data it serves rather than fixed names.
 */
package com.example.askdiseasenetone;

import static com.example.askdiseasenetone.Jobs.ask;
import static com.example.askdiseasenetone.Jobs.open;
import static com.example.askdiseasenetone.Jobs.started;
import static com.example.askdiseasenetone.Jobs.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The home screen: departments, hot doctors, ads and the menu. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@Test
	public void departmentsFromTheAssetOpenTheirHospitals() {
		MainActivity home = open(MainActivity.class);
		GridView grid = (GridView) home.findViewById(R.id.gridview);
		// The count is read without waiting, so all six departments are there as soon as the
		// activity is set up.
		assertEquals(6, grid.getCount());
		// getChildAt works because the grid already has child views after setup. Cell 5 maps to
		// department id "6".
		Button sixth = (Button) grid.getChildAt(5).findViewById(R.id.grid_btn);
		assertEquals("口腔科", sixth.getText().toString());
		grid.performItemClick(grid.getChildAt(5), 5, 5);
		Intent next = started(home);
		assertEquals(AllHospitalActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("6", next.getStringExtra("DepartmentID"));
		assertEquals("口腔科", next.getStringExtra("DepartmentName"));
	}

	@Test
	public void hotDoctorsFourToAPageAndOneDotPerAd() throws Exception {
		MainActivity home = open(MainActivity.class);
		ViewPager pages = (ViewPager) home.findViewById(R.id.img_advert);
		waitFor(() -> pages.getAdapter() != null);
		JSONObject index = ask("op", "MainIndex");
		JSONArray doctors = index.getJSONArray("HotDoctors");
		// Two pages of four doctors each. The eighth doctor, index 7, sits at page 1 (second
		// page), cell 3: 1 × 4 + 3 = 7.
		assertEquals(2, pages.getAdapter().getCount());
		GridView second = (GridView) pages.getChildAt(1);
		assertEquals(4, second.getAdapter().getCount());
		// the grid hands the cell of its first doctor back to show the fourth
		View cell = second.getAdapter().getView(3, second.getAdapter().getView(0, null, second), second);
		JSONObject eighth = doctors.getJSONObject(7);
		assertEquals(eighth.getString("DoctorName"), ((TextView) cell.findViewById(R.id.tvProName)).getText().toString());
		assertEquals(eighth.getString("DoctorDepartment"), ((TextView) cell.findViewById(R.id.tvProNames)).getText().toString());
		// The cell view's own click, not an item click on the grid, starts the doctor page, so the
		// cell carries its own click handler.
		cell.performClick();
		Intent next = started(home);
		assertEquals(DocterActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(eighth.getString("DoctorID"), next.getStringExtra("DoctorID"));
		assertEquals(eighth.getString("DoctorHospital"), next.getStringExtra("DoctorHospital"));
		ViewGroup dots = (ViewGroup) home.findViewById(R.id.viewGroup);
		// The dot row holds one child per ad image URL.
		assertEquals(index.getJSONArray("ADImageURLs").length(), dots.getChildCount());
	}

	@Test
	public void withNoServerTheHomeAsksForANetworkAndWithNoAdsItShowsNone() throws Exception {
		// With the server unreachable, the home screen only toasts a request to connect.
		Jobs.offline(() -> {
			open(MainActivity.class);
			Jobs.waitForToast("请连接网络");
		});
		Jobs.answering("{\"HotDoctors\": [], \"ADImageURLs\": []}", new Vector<String>(), () -> {
			// Given empty HotDoctors and ADImageURLs arrays, the ad pager still gets an adapter
			// but shows no page views.
			ViewPager ads = (ViewPager) open(MainActivity.class).findViewById(R.id.viewPager);
			waitFor(() -> ads.getAdapter() != null);
			assertEquals(0, ads.getChildCount());
		});
	}

	@Test
	public void menuOpensEachScreen() {
		MainActivity home = open(MainActivity.class);
		// Before logIn the login button leads to UnLoginActivity. Afterwards the same screen opens
		// LoginActivity, so login state is read at click time.
		home.findViewById(R.id.main_login).performClick();
		assertEquals(UnLoginActivity.class.getName(), started(home).getComponent().getClassName());
		Jobs.logIn("pw");
		home.findViewById(R.id.main_login).performClick();
		assertEquals(LoginActivity.class.getName(), started(home).getComponent().getClassName());
		home.findViewById(R.id.menu_btn1).performClick();
		assertEquals(QuestionActivity.class.getName(), started(home).getComponent().getClassName());
		home.findViewById(R.id.menu_btn2).performClick();
		assertEquals(TelephoneActivity.class.getName(), started(home).getComponent().getClassName());
		home.findViewById(R.id.menu_btn3).performClick();
		Intent online = started(home);
		assertEquals(OnLineHospital.class.getName(), online.getComponent().getClassName());
		// The third menu button opens the online hospitals with department 1 fixed.
		assertEquals("1", online.getStringExtra("DepartmentID"));
		assertEquals("内科", online.getStringExtra("DepartmentName"));
		home.findViewById(R.id.main_image1).performClick();
		Intent doctors = started(home);
		assertEquals(OfficeActivity.class.getName(), doctors.getComponent().getClassName());
		assertEquals("doctor", doctors.getStringExtra("type"));
		home.findViewById(R.id.docter_more_btn).performClick();
		// Only the type extra is checked here. It separates the doctor and hospital modes of
		// OfficeActivity.
		assertEquals("hospital", started(home).getStringExtra("type"));
	}
}
