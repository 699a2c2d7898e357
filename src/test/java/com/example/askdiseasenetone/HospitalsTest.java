/*
 * Robolectric tests for the department and online hospital lists, the hospital page, per-user
 * collected hospitals, the comment list and sending a comment. Expected rows come from the server
 * through Jobs.ask and the ROW keys. They are compared with list rows and with the extras that a
 * row click, or hospital(), hands to HospitalActivity. The list helpers drive a ListView by
 * calling its adapter's getView and performItemClick directly, with no layout. Collections are
 * stored per logged-in user, which is why DataProvider's static helper is cleared before each
 * test.
 */
package com.example.askdiseasenetone;

import static com.example.askdiseasenetone.Jobs.app;
import static com.example.askdiseasenetone.Jobs.ask;
import static com.example.askdiseasenetone.Jobs.logIn;
import static com.example.askdiseasenetone.Jobs.open;
import static com.example.askdiseasenetone.Jobs.started;
import static com.example.askdiseasenetone.Jobs.waitFor;
import static com.example.askdiseasenetone.Jobs.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.example.askdiseasenetone.bean.HospitalInfo;
import com.example.askdiseasenetone.db.DataProvider;

import java.lang.reflect.Field;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;

/** Hospitals: lists, the hospital page, collected hospitals and comments. */
@RunWith(RobolectricTestRunner.class)
public class HospitalsTest {
	/**
	 * The six extras a hospital row sends to HospitalActivity. hospital() builds the same pairs
	 * from a server row, and hospitals() checks each one against a real row click.
	 */
	private static final String[] ROW = { "HospitalID", "HospitalAbility", "HospitalHeadImageURL", "HospitalName",
			"HospitalLevel", "CommentValue" };

	/** DataProvider caches its helper across tests; each test opens its own user's database. */
	@Before
	public void ownDatabase() {
		ReflectionHelpers.setStaticField(DataProvider.class, "databaseHelper", null);
	}

	@Test
	public void departmentHospitalsPageAndOpen() throws Exception {
		AllHospitalActivity screen = open(AllHospitalActivity.class, "DepartmentID", "1", "DepartmentName", "内科");
		assertEquals("内科", text(screen, R.id.all_hospital_name));
		// Both list screens share hospitals(), and only their view ids differ.
		hospitals(screen, R.id.all_hospital_list, R.id.swipe_container, R.id.hospital_item_textView1,
				R.id.hospital_item_textView4);
		screen.findViewById(R.id.all_hospital_image).performClick();
		assertOpensHospitalGrid(screen);
	}

	@Test
	public void onlineHospitalsPageAndOpen() throws Exception {
		OnLineHospital screen = open(OnLineHospital.class, "DepartmentID", "1", "DepartmentName", "内科");
		assertEquals("内科", text(screen, R.id.online_name));
		hospitals(screen, R.id.hospital_listView1, R.id.swipe_container1, R.id.hospitals_item_textView1,
				R.id.hospitals_item_textView4);
		// On the online screen, online_del is the button that opens the hospital grid.
		screen.findViewById(R.id.online_del).performClick();
		assertOpensHospitalGrid(screen);
	}

	@Test
	public void hospitalPageShowsItsDetailAndLinks() throws Exception {
		HospitalActivity page = hospital(0);
		assertEquals("市第一人民医院", text(page, R.id.hospital_name));
		// The rating matches the 4.5 shown by this hospital's list row, and the level shows as
		// text.
		assertEquals(4.5f, ((RatingBar) page.findViewById(R.id.hospital_pingjia1)).getRating(), 0);
		assertEquals("三级甲等", text(page, R.id.hospital_pingjia2));
		// The address arrives after the page opens, so the test waits for it. Name, rating and
		// level are read straight away.
		waitFor(() -> text(page, R.id.hospital_pingjia3).equals("人民路100号"));
		assertEquals("市第一人民医院是一所综合性医院，设有内科门诊和病房。", text(page, R.id.hostpital_Introduction));
		ListView comments = (ListView) page.findViewById(R.id.hospital_ratingbar_list);
		// The page shows three comments, newest first. Here the time runs to minutes, while the
		// full comment screen also shows seconds.
		assertEquals(3, comments.getCount());
		View newest = comments.getAdapter().getView(0, null, comments);
		assertEquals("患者：小孙", text(newest, R.id.hospital_pingjia_textView1));
		assertEquals("2024-03-12 09:33", text(newest, R.id.hospital_pingjia_textView2));
		assertEquals("挂号方便", text(newest, R.id.hospital_pingjia_textView3));
		assertEquals(5f, ((RatingBar) newest.findViewById(R.id.ratingBar4)).getRating(), 0);

		page.findViewById(R.id.hospital_pingjia_more).performClick();
		Intent next = started(page);
		assertEquals(AllHospitalPingjiaActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1", next.getStringExtra("HospitalID"));
		page.findViewById(R.id.shangwutong).performClick();
		next = started(page);
		assertEquals(Intent.ACTION_VIEW, next.getAction());
		// The button opens a view Intent whose URL ends in the hospital id.
		assertEquals("http://127.0.0.1:8080/shangwutong/1", next.getDataString());

		// Logged out, the comment button only toasts and starts nothing. After logIn the same page
		// opens the form, so login is checked at click time.
		page.findViewById(R.id.hostipal_btn).performClick();
		assertEquals("请先登录再进行评价", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(page).getNextStartedActivity());
		logIn("secret");
		page.findViewById(R.id.hostipal_btn).performClick();
		next = started(page);
		assertEquals(CommentHospitalActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1", next.getStringExtra("HospitalID"));

		// Two comments are fewer than three: 更多 only tells so.
		HospitalActivity second = hospital(1);
		assertEquals("二级甲等", text(second, R.id.hospital_pingjia2));
		ListView few = (ListView) second.findViewById(R.id.hospital_ratingbar_list);
		// This page's comments arrive after it opens, so the test waits for the adapter.
		waitFor(() -> few.getAdapter() != null);
		assertEquals(2, few.getCount());
		second.findViewById(R.id.hospital_pingjia_more).performClick();
		assertEquals("没有更多数据", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(second).getNextStartedActivity());
	}

	@Test
	public void collectedHospitalsAreListedMovedAndDeleted() throws Exception {
		HospitalActivity first = hospital(0);
		first.findViewById(R.id.hospital_check_collent).performClick();
		assertEquals("请先登录再进行收藏", ShadowToast.getTextOfLatestToast());
		// Logged out, the label keeps its unstarred text.
		assertEquals("收藏医院", text(first, R.id.hospital_collent_text));
		String user = logIn("secret");
		for (int i = 0; i < 3; i++) {
			HospitalActivity page = hospital(i);
			page.findViewById(R.id.hospital_check_collent).performClick();
			assertEquals("已收藏", text(page, R.id.hospital_collent_text));
		}
		// The collection is kept in a database file named from the user id followed by
		// mydocter.db.
		assertTrue(app().getDatabasePath(user + "mydocter.db").exists());

		MyHospitalActivity mine = open(MyHospitalActivity.class);
		ListView list = (ListView) mine.findViewById(R.id.my_hospital_listview);
		View bar = mine.findViewById(R.id.login_re2);
		// Rows appear in the order the hospitals were starred.
		assertEquals("市第一人民医院,市第二人民医院,市第三人民医院", rows(list, R.id.hospital_item_textView2));
		View edit = mine.findViewById(R.id.my_hospital_chooese);
		edit.performClick();
		assertEquals("true,true,true", rows(list, R.id.dots2));
		assertEquals(View.VISIBLE, bar.getVisibility());
		edit.performClick();
		assertEquals("false,false,false", rows(list, R.id.dots2));
		assertEquals(View.GONE, bar.getVisibility());
		// A third press checks every box again, so clicking rows 0 and 1 unchecks them and leaves
		// only the third hospital: false,false,true.
		edit.performClick();
		box(list, 0).performClick();
		box(list, 1).performClick();
		assertEquals("false,false,true", rows(list, R.id.dots2));
		mine.findViewById(R.id.btn_my_hospital1).performClick();
		// Moving puts the checked hospital first, keeps the others in order, and leaves edit mode
		// with the bar hidden.
		assertEquals("市第三人民医院,市第一人民医院,市第二人民医院", rows(list, R.id.hospital_item_textView2));
		assertEquals(View.GONE, bar.getVisibility());
		box(list, 1).performClick();
		assertEquals(View.VISIBLE, bar.getVisibility());
		// Row 1 is now the first hospital. Only it is deleted, so the move cleared the check the
		// third hospital had.
		mine.findViewById(R.id.btn_my_hospital2).performClick();
		assertEquals("市第三人民医院,市第二人民医院", rows(list, R.id.hospital_item_textView2));

		click(list, 1);
		Intent next = started(mine);
		assertEquals(HospitalActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("2", next.getStringExtra("HospitalID"));
		// The level extra here is the stored raw value "2", not the text the page shows for it.
		assertEquals("2", next.getStringExtra("HospitalLevel"));
		// setup runs the page with exactly the Intent the list started, so its starred label comes
		// from the database.
		HospitalActivity again = Robolectric.buildActivity(HospitalActivity.class, next).setup().get();
		assertEquals("市第二人民医院", text(again, R.id.hospital_name));
		assertEquals("已收藏", text(again, R.id.hospital_collent_text));
		again.findViewById(R.id.hospital_check_collent).performClick();
		assertEquals("收藏医院", text(again, R.id.hospital_collent_text));
		StringBuilder left = new StringBuilder();
		for (HospitalInfo h : DataProvider.selectAllHospitalInfo(DataProvider.getInstance(app(), user))) {
			left.append(h.getHospitalID());
		}
		// Unstarring on the page removed id 2, leaving only 3.
		assertEquals("3", left.toString());

		logIn("another");
		// A different user sees an empty collection and an unstarred label on a hospital the first
		// user starred.
		assertEquals(0, open(MyHospitalActivity.class).<ListView>findViewById(R.id.my_hospital_listview).getCount());
		assertEquals("收藏医院", text(hospital(2), R.id.hospital_collent_text));
	}

	@Test
	public void hospitalCommentsPageAndRefresh() throws Exception {
		AllHospitalPingjiaActivity screen = open(AllHospitalPingjiaActivity.class, "HospitalID", "1");
		ListView list = (ListView) screen.findViewById(R.id.all_hospitalpingjia_list);
		// Page 2 of this hospital's comments holds two, so the list goes from 11 to 13 rows.
		pages(screen, list, R.id.swipe_container, 2);
		View newest = list.getAdapter().getView(0, null, list);
		assertEquals("患者：小孙", text(newest, R.id.hospital_pingjia_textView1));
		// Unlike the hospital page, this screen shows seconds and half-star ratings.
		assertEquals("2024-03-12 09:33:00", text(newest, R.id.hospital_pingjia_textView2));
		assertEquals("挂号方便", text(newest, R.id.hospital_pingjia_textView3));
		assertEquals(3.5f, ((RatingBar) newest.findViewById(R.id.ratingBar3)).getRating(), 0);
	}

	@Test
	public void commentIsSentWithItsScores() throws Exception {
		String user = logIn("secret");
		// The form names the user with a prefix, so the expected name is read from the server's
		// PersonalMessage answer.
		String name = ask("op", "PersonalMessage", "UserID", user).getString("UserName");
		CommentHospitalActivity screen = open(CommentHospitalActivity.class, "HospitalID", "5");
		waitFor(() -> text(screen, R.id.comment_name).equals("患者：" + name));
		assertEquals("未设置", text(screen, R.id.comment_time));
		// An empty comment only toasts.
		screen.findViewById(R.id.comment_btn).performClick();
		assertEquals("请输入您对医院的评价", ShadowToast.getTextOfLatestToast());

		int[] bars = { R.id.ratingbar1, R.id.ratingbar2, R.id.ratingbar3, R.id.ratingbar4 };
		// The bars get 1 to 4 stars, which the server returns as 1.0 to 4.0 in One to Four.
		for (int i = 0; i < 4; i++) {
			((RatingBar) screen.findViewById(bars[i])).setRating(i + 1);
		}
		// Quotes and a line break are checked to survive both the send and both displays
		// unchanged.
		String said = "医生说\"多喝水\"\n很顺利";
		((EditText) screen.findViewById(R.id.comment_ed)).setText(said);
		screen.findViewById(R.id.comment_btn).performClick();
		waitForToast("评价成功");
		// with its quotes and line break, it comes back on both screens that show comments
		HospitalActivity page = hospital(4);
		ListView newest = (ListView) page.findViewById(R.id.hospital_ratingbar_list);
		waitFor(() -> newest.getAdapter() != null);
		assertEquals(said, text(newest.getAdapter().getView(0, null, newest), R.id.hospital_pingjia_textView3));
		ListView comments = (ListView) open(AllHospitalPingjiaActivity.class, "HospitalID", "5")
				.findViewById(R.id.all_hospitalpingjia_list);
		// Two rows are this hospital's single comment plus the footer row.
		waitFor(() -> comments.getCount() == 2);
		assertEquals(said, text(comments.getAdapter().getView(0, null, comments), R.id.hospital_pingjia_textView3));

		// The server's own answers are checked too, which tells a wrong display apart from a wrong
		// send.
		JSONObject shown = ask("op", "HospitalDetail", "HospitalID", "5").getJSONObject("HospitalInfo")
				.getJSONArray("HospitalComments").getJSONObject(0);
		assertEquals(name, shown.getString("Nickname"));
		assertEquals(said, shown.getString("CommentContent"));
		assertEquals("1.0 2.0 3.0 4.0", shown.getString("One") + " " + shown.getString("Two") + " "
				+ shown.getString("Three") + " " + shown.getString("Four"));
		JSONArray all = ask("op", "HospitalComment", "HospitalID", "5", "Page", "1").getJSONArray("HospitalComments");
		assertEquals(1, all.length());
		assertEquals(said, all.getJSONObject(0).getString("CommentContent"));
	}

	/** The hospital list of department 1 on either screen: pages, rows, and a row opening its hospital. */
	private static void hospitals(Activity screen, int listId, int swipe, int nameId, int labelId) throws Exception {
		ListView list = (ListView) screen.findViewById(listId);
		// Page 2 of department 1 holds three hospitals.
		pages(screen, list, swipe, 3);
		View top = list.getAdapter().getView(0, null, list);
		assertEquals("市第一人民医院", text(top, nameId));
		assertEquals(4.5f, ((RatingBar) top.findViewById(R.id.ratingBar1)).getRating(), 0);
		assertEquals("三级甲等：", text(top, labelId));
		// trim drops any padding around the label of a hospital with no level text.
		assertEquals("其他：", text(list.getAdapter().getView(1, null, list), labelId).trim());
		click(list, 1);
		Intent next = started(screen);
		assertEquals(HospitalActivity.class.getName(), next.getComponent().getClassName());
		JSONObject row = ask("op", "HospitalList", "DepartmentID", "1", "Page", "1").getJSONArray("HospitalList")
				.getJSONObject(1);
		for (String key : ROW) {
			// The key doubles as the assertion message, so a failure names the extra that differs.
			assertEquals(key, row.getString(key), next.getStringExtra(key));
		}
	}

	/**
	 * Page 1 with its footer; a footer tap that fails leaves page 2 to the next, which appends the
	 * short page 2; pulling to refresh reloads page 1.
	 */
	private static void pages(Activity screen, ListView list, int swipe, int rest) throws Exception {
		// 11 is ten rows of page 1 plus the footer row.
		waitFor(() -> list.getCount() == 11);
		assertEquals("点击加载更多", footer(list));
		Jobs.offline(() -> {
			click(list, 10);
			waitForToast("网络连接失败，请检查网络");
		});
		click(list, 10);
		// rest is the size of the short page 2. For example, 3 hospitals give 14 rows.
		waitFor(() -> list.getCount() == 11 + rest);
		assertEquals("没有更多数据", footer(list));
		// SwipeRefreshLayout keeps its listener in the private mListener field, so reflection
		// fetches it and calls onRefresh the way a pull would.
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(screen.findViewById(swipe))).onRefresh();
		waitFor(() -> list.getCount() == 11);
		assertEquals("点击加载更多", footer(list));
	}

	private static void assertOpensHospitalGrid(Activity screen) {
		Intent next = started(screen);
		assertEquals(OfficeActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("hospital", next.getStringExtra("type"));
	}

	/** Opens the hospital at index of department 1's first page with the extras its list row puts. */
	private static HospitalActivity hospital(int index) throws Exception {
		JSONObject row = ask("op", "HospitalList", "DepartmentID", "1", "Page", "1").getJSONArray("HospitalList")
				.getJSONObject(index);
		// Keys and values alternate: index 2i holds ROW[i] and 2i+1 holds its value, giving 12
		// strings for six keys.
		String[] extras = new String[ROW.length * 2];
		for (int i = 0; i < ROW.length; i++) {
			extras[2 * i] = ROW[i];
			extras[2 * i + 1] = row.getString(ROW[i]);
		}
		return open(HospitalActivity.class, extras);
	}

	private static void click(ListView list, int position) {
		// The id passed equals the position. Building the row with getView means no layout is
		// needed.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	private static CheckBox box(ListView list, int position) {
		// Each call builds a fresh row, so the box shows the adapter's state rather than an
		// earlier view.
		return (CheckBox) list.getAdapter().getView(position, null, list).findViewById(R.id.dots2);
	}

	/** One field of every row, joined with commas: a text, or a checkbox's state. */
	private static String rows(ListView list, int id) {
		StringBuilder all = new StringBuilder();
		// The collected list has no footer row, so every position counted here is a hospital.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View view = list.getAdapter().getView(i, null, list).findViewById(id);
			all.append(i == 0 ? "" : ",").append(view instanceof CheckBox ? String.valueOf(((CheckBox) view)
					.isChecked()) : ((TextView) view).getText());
		}
		return all.toString();
	}

	private static String footer(ListView list) {
		// The footer is the last position, count - 1, which is 10 when the list holds 11.
		return text(list.getAdapter().getView(list.getCount() - 1, null, list), R.id.loading_textView1);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
