/*
 * Robolectric tests that drive the department grid, the paged doctor list, the doctor page, the
 * collected-doctor list and the telephone form through their views, then check texts, toasts and
 * the Intent each screen starts. Jobs opens activities from alternating key/value string extras,
 * waits for background loads, taps rows and logs a user in, and `started` returns the Intent a
 * screen launched. Collections are read back per user through DataProvider. Some steps run once
 * inside Jobs.offline so a load fails, and then run again to show the failure left nothing half
 * done.
 */
package com.example.askdiseasenetone;

import static com.example.askdiseasenetone.Jobs.logIn;
import static com.example.askdiseasenetone.Jobs.open;
import static com.example.askdiseasenetone.Jobs.started;
import static com.example.askdiseasenetone.Jobs.tap;
import static com.example.askdiseasenetone.Jobs.waitFor;
import static com.example.askdiseasenetone.Jobs.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.askdiseasenetone.bean.HotDoctors;
import com.example.askdiseasenetone.db.DataProvider;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Departments, doctors, the doctor page, collected doctors and telephone consultation. */
@RunWith(RobolectricTestRunner.class)
public class DoctorsTest {

	@Before
	public void forgetTheCachedDatabase() {
		// DataProvider keeps its helper in a static field that outlives a single test. Nulling it
		// stops a later getInstance from reusing a helper made for an earlier test's user.
		ReflectionHelpers.setStaticField(DataProvider.class, "databaseHelper", null);
	}

	/** Lays a list out tall enough that every row, footer included, is a child. */
	private static <T extends AbsListView> T laidOut(T list) {
		// Both specs are EXACTLY, so the list takes 1080 by 6000 whatever its content. 6000 leaves
		// room for the 14 rows the longest list here reaches.
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
		// The tests lay the list out again before every tap, because loading a page or refreshing
		// changes which rows exist.
		list.layout(0, 0, 1080, 6000);
		return list;
	}

	/**
	 * Both overloads cast to TextView, so an id naming another kind of view fails with
	 * ClassCastException.
	 */
	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Passes the six extras the doctor list sends on a row tap (the list test checks the same
	 * keys). The image URL and ability are fixed, and only id, name, level and hospital vary.
	 */
	private static DocterActivity doctor(String id, String name, String level, String hospital) {
		return open(DocterActivity.class, "DoctorID", id, "DoctorHeadImageURL", "http://127.0.0.1:8080/img/doctor.png",
				"DoctorName", name, "DoctorHospital", hospital, "DoctorAbility", "擅长内科疾病的诊断和治疗",
				"DoctorLevel", level);
	}

	@Test
	public void departmentGridOpensDoctorsOrHospitals() {
		OfficeActivity doctors = open(OfficeActivity.class, "type", "doctor");
		GridView grid = (GridView) doctors.findViewById(R.id.gridviews);
		// The grid fills after a background load. Waiting for all eight cells keeps getView and
		// the click off an empty adapter.
		waitFor(() -> grid.getAdapter() != null && grid.getCount() == 8);
		View second = grid.getAdapter().getView(1, null, grid);
		assertEquals("外科", ((Button) second.findViewById(R.id.gridview_btn)).getText().toString());
		// In this data the extra id is position plus one: position 1 gives "2" here, and position
		// 7 gives "8" below.
		grid.performItemClick(second, 1, 1);
		Intent next = started(doctors);
		assertEquals(AllDocterActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("2", next.getStringExtra("DepartmentID"));
		assertEquals("外科", next.getStringExtra("DepartmentName"));

		// The same grid opened with type "hospital" starts AllHospitalActivity instead, so the
		// type extra alone picks the target screen.
		OfficeActivity hospitals = open(OfficeActivity.class, "type", "hospital");
		GridView grid2 = (GridView) hospitals.findViewById(R.id.gridviews);
		waitFor(() -> grid2.getAdapter() != null && grid2.getCount() == 8);
		grid2.performItemClick(grid2.getAdapter().getView(7, null, grid2), 7, 7);
		next = started(hospitals);
		assertEquals(AllHospitalActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("8", next.getStringExtra("DepartmentID"));
		assertEquals("骨科", next.getStringExtra("DepartmentName"));
	}

	@Test
	public void doctorListPagesRefreshesAndOpensADoctor() {
		AllDocterActivity screen = open(AllDocterActivity.class, "DepartmentID", "1", "DepartmentName", "内科");
		ListView list = (ListView) screen.findViewById(R.id.all_docter_listView1);
		TextView footer = (TextView) screen.findViewById(R.id.loading_textView1);
		// 11 rows is ten doctors of page 1 plus the footer row, which is why row 10 is tapped to
		// load more.
		waitFor(() -> list.getCount() == 11 && "点击加载更多".equals(footer.getText().toString()));
		assertEquals("内科", text(screen, R.id.all_docter_names));
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("王明", text(first, R.id.alldocter_item_textView1));
		assertEquals("主任医师", text(first, R.id.alldocter_item_textView2));

		Jobs.offline(() -> { // a tap that fails leaves page 2 to the next one
			tap(laidOut(list), 10);
			waitForToast("网络连接失败，请检查网络");
		});
		tap(laidOut(list), 10);
		// Page 2 adds three doctors: 10 + 3 + footer gives 14, and the footer switches to its
		// no-more text.
		waitFor(() -> list.getCount() == 14 && "没有更多数据".equals(footer.getText().toString()));
		// Row 1 still holds the second doctor of page 1, so page 2 was appended after page 1
		// rather than replacing it.
		assertEquals("李华", ((HotDoctors) list.getItemAtPosition(1)).getDoctorName());
		tap(laidOut(list), 13); // nothing more to load
		waitFor(() -> true);
		assertEquals(14, list.getCount());

		// Calling onRefresh directly reloads only page 1, dropping page 2 and restoring the footer
		// that offers more.
		screen.onRefresh();
		waitFor(() -> list.getCount() == 11 && "点击加载更多".equals(footer.getText().toString()));

		// Row 2 is the third doctor, and its Intent carries all six extras that doctor() also
		// passes.
		tap(laidOut(list), 2);
		Intent next = started(screen);
		assertEquals(DocterActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("3", next.getStringExtra("DoctorID"));
		assertEquals("张伟", next.getStringExtra("DoctorName"));
		assertEquals("主治医师", next.getStringExtra("DoctorLevel"));
		assertEquals("市第三人民医院", next.getStringExtra("DoctorHospital"));
		assertEquals("擅长内科疾病的诊断和治疗", next.getStringExtra("DoctorAbility"));
		// endsWith leaves the host part of the URL unchecked.
		assertTrue(next.getStringExtra("DoctorHeadImageURL").endsWith("/img/doctor.png"));
	}

	@Test
	public void doctorPageShowsTheDoctorTakesAPhoneAndOpensQuestionAndHistory() {
		DocterActivity page = doctor("2", "李华", "副主任医师", "市第二人民医院");
		// The description shows up later than the extras-based fields, so the test waits on it
		// before reading the rest.
		waitFor(() -> text(page, R.id.docter_SimpleDescription).equals("李华，副主任医师，从事内科临床工作11年。"));
		assertEquals("李华", text(page, R.id.docter_name));
		assertEquals("副主任医师", text(page, R.id.docter_level));
		assertEquals("市第二人民医院", text(page, R.id.docter_hospital));
		assertEquals("擅长内科疾病的诊断和治疗", text(page, R.id.docter_DoctorAbility));

		// With the phone field empty, the call button only toasts a prompt.
		page.findViewById(R.id.docter_tel_tx).performClick();
		waitForToast("请输入你的电话号码");
		((EditText) page.findViewById(R.id.docter_tel_ed)).setText("139" + System.nanoTime() % 100000000);
		// The number typed above is 139 followed by nanoTime modulo 10^8, so it changes between
		// runs. For example, a nanoTime of 123456789012 gives 13956789012, and a small remainder
		// gives fewer digits.
		page.findViewById(R.id.docter_tel_tx).performClick();
		waitForToast("提交成功，医生会尽快给您回电话");

		// The question link carries the doctor's id and name, while the history button below
		// carries only the id.
		page.findViewById(R.id.docter_quesition_collent).performClick();
		Intent ask = started(page);
		assertEquals(QuestionActivity.class.getName(), ask.getComponent().getClassName());
		assertEquals("2", ask.getStringExtra("DoctorID"));
		assertEquals("李华", ask.getStringExtra("DoctorName"));
		page.findViewById(R.id.docter_btn).performClick();
		Intent history = started(page);
		assertEquals(DocterHistoryActivity.class.getName(), history.getComponent().getClassName());
		assertEquals("2", history.getStringExtra("DoctorID"));
	}

	/**
	 * Each click toggles the collection and the label shows the new state. With nobody logged in,
	 * the label stays put and a toast appears instead.
	 */
	private static void star(DocterActivity page, String label) {
		page.findViewById(R.id.docter_check_collent).performClick();
		assertEquals(label, text(page, R.id.docter_collent_text));
	}

	/**
	 * getView is called with no convertView, so each call builds a fresh row whose box reflects
	 * the adapter's data, not a view clicked earlier.
	 */
	private static CheckBox box(ListView list, int row) {
		return (CheckBox) list.getAdapter().getView(row, null, list).findViewById(R.id.dots);
	}

	/**
	 * Joins the stored ids in the order selectAllDoctorInfo returns them. For example, ids 3, 1, 2
	 * give "312", so one string checks both content and order.
	 */
	private static String stored(String user) {
		StringBuilder ids = new StringBuilder();
		for (HotDoctors d : DataProvider.selectAllDoctorInfo(DataProvider.getInstance(Jobs.app(), user))) {
			ids.append(d.getDoctorID());
		}
		return ids.toString();
	}

	@Test
	public void collectedDoctorsAreListedMovedDeletedAndOpened() {
		// Logged out, the star keeps its unstarred label.
		star(doctor("1", "王明", "主任医师", "市第一人民医院"), "收藏医生");
		assertEquals("请先登录再进行收藏", ShadowToast.getTextOfLatestToast());

		String user = logIn("pw1");
		star(doctor("1", "王明", "主任医师", "市第一人民医院"), "已收藏");
		DocterActivity second = doctor("2", "李华", "副主任医师", "市第二人民医院");
		star(second, "已收藏");
		// A second click on the same page removes the second doctor again, leaving only "1"
		// stored.
		star(second, "收藏医生");
		assertEquals("1", stored(user));
		// Starring again appends it after the first doctor, so the order becomes 1, 2, 3, which
		// the move below relies on.
		star(second, "已收藏");
		star(doctor("3", "张伟", "主治医师", "市第三人民医院"), "已收藏");
		// A newly opened page for doctor 2 reads the stored state and shows the starred label.
		assertEquals("已收藏", text(doctor("2", "李华", "副主任医师", "市第二人民医院"), R.id.docter_collent_text));

		MyDocterActivity mine = open(MyDocterActivity.class);
		ListView list = (ListView) mine.findViewById(R.id.my_docter_listview);
		View edit = mine.findViewById(R.id.my_docter_chooese);
		View buttons = mine.findViewById(R.id.login_re1);
		assertEquals(3, list.getCount());
		assertEquals("李华", text(list.getAdapter().getView(1, null, list), R.id.docters_item_textView1));
		// The edit toggle shows the button bar and checks every box. A second press hides the bar
		// and clears them all.
		edit.performClick();
		assertEquals(View.VISIBLE, buttons.getVisibility());
		for (int i = 0; i < 3; i++) {
			assertTrue(box(list, i).isChecked());
		}
		edit.performClick();
		assertEquals(View.GONE, buttons.getVisibility());
		for (int i = 0; i < 3; i++) {
			assertTrue(!box(list, i).isChecked());
		}
		// Checking a single box by itself brings the bar back too.
		box(list, 2).performClick();
		assertTrue(box(list, 2).isChecked() && !box(list, 0).isChecked());
		assertEquals(View.VISIBLE, buttons.getVisibility());

		mine.findViewById(R.id.btn_my_docter1).performClick(); // move 张伟 to the top
		// Moving puts the checked third doctor first and keeps the others in order: 123 becomes
		// 312. The moved record keeps its level and hospital.
		assertEquals("312", stored(user));
		HotDoctors moved = DataProvider.selectAllDoctorInfo(DataProvider.getInstance(Jobs.app(), user)).get(0);
		assertEquals("主治医师", moved.getDoctorLevel());
		assertEquals("市第三人民医院", moved.getDoctorHospital());
		assertEquals("张伟", text(list.getAdapter().getView(0, null, list), R.id.docters_item_textView1));

		box(list, 1).performClick(); // delete 王明
		mine.findViewById(R.id.btn_my_docter2).performClick();
		// Only the first doctor goes. The third doctor, checked before the move, stays, so the
		// move cleared that check.
		assertEquals("32", stored(user));
		assertEquals(2, list.getCount());

		// Row 0 is now the third doctor, and its Intent is filled from the stored record.
		tap(laidOut(list), 0);
		Intent next = started(mine);
		assertEquals(DocterActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("3", next.getStringExtra("DoctorID"));
		assertEquals("张伟", next.getStringExtra("DoctorName"));
		assertEquals("主治医师", next.getStringExtra("DoctorLevel"));
		assertEquals("市第三人民医院", next.getStringExtra("DoctorHospital"));
	}

	/** Turns the wheel of the dialog just opened to row, as a scroll does, and confirms. */
	private static void choose(int row) {
		// Only the latest dialog is used, so call this right after the click that opens it. The
		// wheel is the first child of the dialog's wheel container.
		Dialog dialog = ShadowDialog.getLatestDialog();
		ViewGroup wheels = (ViewGroup) dialog.findViewById(R.id.dialog_wheelview);
		Jobs.scroll(wheels.getChildAt(0), row);
		dialog.findViewById(R.id.dialog_yes).performClick();
	}

	private static TelephoneActivity telephone() {
		TelephoneActivity form = open(TelephoneActivity.class);
		// The activity has no getter for its private field list, so it is read by reflection.
		// Waiting for eight entries fills the department wheel before a test opens it.
		waitFor(() -> ReflectionHelpers.<List<?>>getField(form, "list").size() == 8);
		return form;
	}

	@Test
	public void telephoneFormIsStoredAndReturnsHome() {
		logIn("pw2");
		TelephoneActivity form = telephone();
		form.findViewById(R.id.telephone_del).performClick();
		// Row 1 of the department wheel is the same department as cell 1 of the department grid.
		choose(1);
		assertEquals("外科", text(form, R.id.telephone_del));
		form.findViewById(R.id.telephone_city).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_yes).performClick(); // its wheel untouched
		// Confirming without scrolling takes the wheel's starting row, while choose(2) below takes
		// the third row.
		assertEquals("北京", text(form, R.id.telephone_city));
		form.findViewById(R.id.telephone_city).performClick();
		choose(2);
		assertEquals("广东", text(form, R.id.telephone_city));
		form.findViewById(R.id.radio_0).performClick();
		((EditText) form.findViewById(R.id.telephone_tel)).setText("138" + System.nanoTime() % 100000000);
		((EditText) form.findViewById(R.id.telephone_ed)).setText("头痛三天");
		// With every field set, submitting starts MainActivity and shows the same success toast as
		// the doctor page's phone button.
		form.findViewById(R.id.telephone_btn).performClick();
		Intent next = started(form);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("提交成功，医生会尽快给您回电话", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void telephoneFormNeedsALoginAPhoneAndSymptoms() {
		// No logIn yet, so submitting with empty fields still goes to UnLoginActivity: the login
		// check comes before the field checks.
		TelephoneActivity form = telephone();
		form.findViewById(R.id.telephone_btn).performClick();
		assertEquals(UnLoginActivity.class.getName(), started(form).getComponent().getClassName());

		logIn("pw3");
		// The checks then run in order (phone, symptoms, department), and each toast names the
		// first missing one.
		form.findViewById(R.id.radio_1).performClick();
		form.findViewById(R.id.telephone_btn).performClick();
		assertEquals("请输入您的联系方式", ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.telephone_tel)).setText("13800000000");
		form.findViewById(R.id.telephone_btn).performClick();
		assertEquals("请输入您的症状", ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.telephone_ed)).setText("头痛三天");
		form.findViewById(R.id.telephone_btn).performClick();
		assertEquals("请输入选择科室", ShadowToast.getTextOfLatestToast()); // no department chosen
		waitFor(() -> true);
		// After the department toast no screen was started, so the form stays open.
		assertEquals(null, org.robolectric.Shadows.shadowOf(form).getNextStartedActivity());

		// with the departments not loaded, the wheel is empty: confirming it chooses none
		Jobs.offline(() -> {
			TelephoneActivity offline = open(TelephoneActivity.class);
			// The failed load toasts a connect prompt instead of filling the wheel.
			waitForToast("请连接网络");
			offline.findViewById(R.id.telephone_del).performClick();
			// Confirming the empty wheel sets no department, so submit stops at the department
			// check even though phone and symptoms are filled.
			ShadowDialog.getLatestDialog().findViewById(R.id.dialog_yes).performClick();
			offline.findViewById(R.id.radio_0).performClick();
			((EditText) offline.findViewById(R.id.telephone_tel)).setText("13800000000");
			((EditText) offline.findViewById(R.id.telephone_ed)).setText("头痛三天");
			offline.findViewById(R.id.telephone_btn).performClick();
			assertEquals("请输入选择科室", ShadowToast.getTextOfLatestToast());
		});
	}
}
