/*
 * Robolectric tests of asking and following questions: the QuestionActivity form (department
 * wheel, picture, field checks), the MyQuestionActivity list, the MessageActivity chat and the
 * DocterHistoryActivity pages. Each test seeds StubServer through Jobs.ask or newQuestion and
 * opens a screen with Jobs.open. It then runs the main looper with waitFor until the loaded data
 * shows, and checks what the server holds through ask or questions. Jobs.answering and
 * Jobs.offline send the form's requests to another server or to none, to test failures without
 * touching StubServer. tapRow lays a list out before tapping, because Jobs.tap finds the row among
 * the list's children.
 */
package com.example.askdiseasenetone;

import static com.example.askdiseasenetone.Jobs.ask;
import static com.example.askdiseasenetone.Jobs.logIn;
import static com.example.askdiseasenetone.Jobs.open;
import static com.example.askdiseasenetone.Jobs.opens;
import static com.example.askdiseasenetone.Jobs.started;
import static com.example.askdiseasenetone.Jobs.tap;
import static com.example.askdiseasenetone.Jobs.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.askdiseasenetone.view.WheelView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Questions: asking, my questions, the chat and a doctor's history. */
@RunWith(RobolectricTestRunner.class)
public class QuestionsTest {

	@Test
	public void aQuestionForAChosenDepartmentIsStoredWithItsPicture() throws Exception {
		String user = logIn("pw11");
		QuestionActivity form = open(QuestionActivity.class);
		// The form's private department list is read by reflection. A size of 8 means the
		// departments have loaded and the wheel can be filled from them.
		waitFor(() -> departments(form) == 8);
		form.findViewById(R.id.question_del).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The department wheel is the only child of dialog_wheelview.
		WheelView wheel = (WheelView) ((ViewGroup) dialog.findViewById(R.id.dialog_wheelview)).getChildAt(0);
		assertArrayEquals(new String[] { "内科", "外科", "儿科", "妇产科", "眼科", "口腔科", "皮肤科", "骨科" },
				wheel.getDisplayedValues());
		// the user turns the wheel to the third department, as its scrolling does
		Jobs.scroll(wheel, 2);
		// Confirming writes the chosen department's name into question_del.
		dialog.findViewById(R.id.dialog_yes).performClick();
		assertEquals("儿科", text(form, R.id.question_del));

		ImageView image = (ImageView) form.findViewById(R.id.question_image1);
		// Registering the provider before the tap lets the camera branch get a content Uri for its
		// output.
		Jobs.mediaStore();
		image.performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 拍照
		ShadowActivity screen = shadowOf(form);
		IntentForResult camera = screen.getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// the camera writes its photo to the file the media store was given for EXTRA_OUTPUT
		assertEquals(Jobs.MediaScanner.FOUND, camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		Bitmap picture = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		picture.eraseColor(0xff3366cc);
		// Writes the photo to the path the provider was handed, as the camera itself would.
		try (FileOutputStream out = new FileOutputStream(Jobs.MediaScanner.scanned)) {
			picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		screen.receiveResult(camera.intent, Activity.RESULT_OK, null);
		IntentForResult crop = screen.getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(Uri.fromFile(new File(Jobs.MediaScanner.scanned)), crop.intent.getData());
		// The crop's bitmap is shown as the same object, so nothing is copied or rescaled for
		// display.
		screen.receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", picture));
		assertSame(picture, ((BitmapDrawable) image.getDrawable()).getBitmap());
		// a second picture for the same slot takes the place of the first in what is uploaded
		image.performClick();
		// The chooser opened by this click is left unanswered, and the earlier crop result is
		// delivered again directly.
		screen.receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", picture));
		assertEquals(1, ReflectionHelpers.<List<?>>getField(form, "list_file").size());
		screen.clearNextStartedActivities(); // the camera's and the crop's

		// The age is 6; fill also checks radio0 for the sex.
		fill(form, "6", "孩子发烧", "三天不退");
		form.findViewById(R.id.question_btn).performClick();
		// A stored question moves the form on to MyQuestionActivity.
		assertTrue(opens(form, MyQuestionActivity.class));
		// Key "0" of the first page is the newest question of this user.
		JSONObject mine = questions("PersonalQuestion", "UserID", user).getJSONObject("0");
		assertEquals("孩子发烧", mine.getString("QuestionDescription"));
		String id = mine.getString("QuestionID");
		String[] url = new String[1];
		// Polls QuestionDetail until QuestionImage is set, so the test does not rely on the
		// picture's upload finishing before the form moves on.
		waitFor(() -> !(url[0] = ask("op", "QuestionDetail", "QuestionID", id).optJSONObject("QuestionDetail")
				.optString("QuestionImage")).isEmpty());
		byte[] served = new URL(url[0]).openStream().readAllBytes();
		boolean written = false;
		// Any file in CacheFolder may match, since two crops were delivered for this slot.
		for (File file : new File(Environment.getExternalStorageDirectory(), "CacheFolder").listFiles()) {
			written |= Arrays.equals(served, Files.readAllBytes(file.toPath()));
		}
		assertTrue("the served picture is the cropped one the form wrote", served.length > 0 && written);
	}

	@Test
	public void askedFromADoctorItShowsHisNameAndSendsHisID() throws Exception {
		logIn("pw11");
		// With DoctorID and DoctorName passed in, question_del shows the doctor's name in place of
		// a department, and no wheel choice is needed.
		QuestionActivity form = open(QuestionActivity.class, "DoctorID", "11", "DoctorName", "徐强");
		assertEquals("徐强", text(form, R.id.question_del));
		waitFor(() -> departments(form) == 8);
		fill(form, "45", "头痛求助", "偏头痛一周");
		form.findViewById(R.id.question_btn).performClick();
		assertTrue(opens(form, MyQuestionActivity.class));
		// The newest DoctorResponse question for doctor 11 is this one, so the form sent DoctorID
		// 11.
		JSONObject latest = questions("DoctorResponse", "DoctorID", "11").getJSONObject("0");
		assertEquals("头痛求助", latest.getString("QuestionDescription"));
	}

	@Test
	public void loggedOutOrWithAFieldMissingNothingIsAsked() throws Exception {
		// No user is logged in yet, so asking opens UnLoginActivity instead of sending.
		QuestionActivity form = open(QuestionActivity.class);
		waitFor(() -> departments(form) == 8);
		fill(form, "30", "标题", "详细");
		form.findViewById(R.id.question_btn).performClick();
		assertTrue(opens(form, UnLoginActivity.class));

		// Logging in after the form opened still counts, because the stored UserID is read when
		// the question is sent.
		String user = logIn("pw11");
		fill(form, "30", "标题", "详细");
		form.findViewById(R.id.question_btn).performClick();
		// The department check comes first; confirming the untouched wheel then picks 内科 for the
		// cases that follow.
		assertEquals("科室未设置", ShadowToast.getTextOfLatestToast()); // no department chosen
		form.findViewById(R.id.question_del).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_yes).performClick();
		// Each row holds the age, title and detail, then the toast expected when that one field is
		// empty.
		String[][] forms = { { "", "标题", "详细", "年龄未设置" }, { "30", "", "详细", "标题未设置" },
				{ "30", "标题", "", "详细信息未设置" } };
		for (String[] f : forms) {
			fill(form, f[0], f[1], f[2]);
			form.findViewById(R.id.question_btn).performClick();
			assertEquals(f[3], ShadowToast.getTextOfLatestToast());
		}
		// turning the wheel to 儿科, then leaving it by 取消, keeps 内科 (ID 1) as what is sent
		form.findViewById(R.id.question_del).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		Jobs.scroll(((ViewGroup) dialog.findViewById(R.id.dialog_wheelview)).getChildAt(0), 2);
		dialog.findViewById(R.id.dialog_no).performClick();
		shadowOf(Looper.getMainLooper()).idle(); // where Android delivers the cancel
		// A Vector is used because the server's handler thread adds to it while the test thread
		// reads it.
		List<String> sent = new Vector<String>();
		// Every request here, the question included, gets ResultCode "1", which the form reports
		// as 上传失败.
		Jobs.answering("{\"ResultCode\": \"1\"}", sent, () -> {
			fill(form, "30", "标题", "详细");
			form.findViewById(R.id.question_btn).performClick();
			Jobs.waitForToast("上传失败");
		});
		// The first request's query carries DepartmentID=1 as a whole parameter, not a prefix such
		// as 10.
		assertTrue(sent.get(0), sent.get(0).matches(".*[?&]DepartmentID=1(&.*)?"));
		// The failed send starts no screen, and StubServer never saw the question.
		assertNull(shadowOf(form).getNextStartedActivity());
		assertEquals(0, questions("PersonalQuestion", "UserID", user).length());

		// with the departments not loaded, the wheel is empty: confirming it chooses none
		Jobs.offline(() -> {
			// Port 9 refuses the department load, so the form shows 请连接网络 and its list stays
			// empty.
			QuestionActivity offline = open(QuestionActivity.class);
			Jobs.waitForToast("请连接网络");
			offline.findViewById(R.id.question_del).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.dialog_yes).performClick();
			fill(offline, "30", "标题", "详细");
			offline.findViewById(R.id.question_btn).performClick();
			assertEquals("科室未设置", ShadowToast.getTextOfLatestToast());
		});
	}

	@Test
	public void myQuestionsShowTimeAndDateAndOpenTheirChat() throws Exception {
		String user = logIn("pw12");
		// The second title has a full-width comma and quotes, checking that they reach the row
		// unchanged.
		newQuestion(user, "DepartmentID", "1", "咳嗽");
		newQuestion(user, "DepartmentID", "2", "失眠，\"一夜\"睡不着");
		JSONObject sent = questions("PersonalQuestion", "UserID", user);
		MyQuestionActivity mine = open(MyQuestionActivity.class);
		ListView list = (ListView) mine.findViewById(R.id.my_question_list);
		// The adapter is only set once the list has loaded.
		waitFor(() -> list.getAdapter() != null);
		assertEquals(2, list.getCount());
		// Row i shows the server's entry "i", so the list keeps the server's order.
		for (int i = 0; i < 2; i++) {
			JSONObject q = sent.getJSONObject(String.valueOf(i));
			View row = list.getAdapter().getView(i, null, list);
			String time = q.getString("QuestionTime");
			assertEquals(q.getString("QuestionDescription"), text(row, R.id.my_qustion_text1));
			// QuestionTime reads as yyyy-MM-dd HH:mm:ss. For 2024-05-01 10:05:00, text2 shows
			// 10:05 (characters 11 to 15) and text3 shows 2024-05-01.
			assertEquals(time.substring(11, 16), text(row, R.id.my_qustion_text2));
			assertEquals(time.substring(0, 10), text(row, R.id.my_qustion_text3));
		}
		tapRow(list, 1);
		Intent chat = started(mine);
		assertEquals(MessageActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(sent.getJSONObject("1").getString("QuestionID"), chat.getStringExtra("QuestionID"));
	}

	@Test
	public void theChatShowsQuestionAndReplyAndAppendsANewReply() throws Exception {
		String user = logIn("pw13");
		String id = newQuestion(user, "DepartmentID", "1", "胃痛");
		// Two doctor replies with fixed send times are stored before the chat opens.
		ask("op", "QuestionResponse", "QuestionID", id, "UserID", "doctor", "ResponseMessage", "少吃辛辣", "SendTime",
				"2024-05-01 10:00:00");
		ask("op", "QuestionResponse", "QuestionID", id, "UserID", "doctor", "ResponseMessage", "多喝水", "SendTime",
				"2024-05-01 10:05:00");
		MessageActivity chat = open(MessageActivity.class, "QuestionID", id);
		ListView list = (ListView) chat.findViewById(R.id.message_listView1);
		waitFor(() -> list.getAdapter() != null);
		// Row 0 joins the question's title and its detail (胃痛 plus 详情); the replies follow in the
		// order they were sent.
		assertEquals(3, list.getCount());
		assertEquals("胃痛详情", row(list, 0));
		assertEquals("少吃辛辣", row(list, 1));
		assertEquals("多喝水", row(list, 2));
		EditText reply = (EditText) chat.findViewById(R.id.editText1);
		reply.setText("谢谢医生");
		TimeZone zone = TimeZone.getDefault();
		// sent at 15:xx local time, which a 12-hour field writes as 03
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+" + (39 - Calendar.getInstance(TimeZone.getTimeZone("UTC"))
				.get(Calendar.HOUR_OF_DAY)) % 24));
		try {
			chat.findViewById(R.id.button3).performClick();
			waitFor(() -> list.getCount() == 4);
		} finally {
			// Restoring the default in finally keeps the changed zone from leaking into other
			// tests.
			TimeZone.setDefault(zone);
		}
		assertEquals("谢谢医生", row(list, 3));
		// A sent reply is added as row 3 and the input is cleared.
		assertEquals("", reply.getText().toString());
		JSONArray messages = ask("op", "QuestionDetail", "QuestionID", id).getJSONArray("QuestionMessages");
		// QuestionMessages holds both doctor replies and the new one, with the new reply at index
		// 0.
		assertEquals(3, messages.length());
		assertEquals(user, messages.getJSONObject(0).getString("UserID"));
		assertEquals("谢谢医生", messages.getJSONObject(0).getString("ChatMessage"));
		// Characters 11 to 12 are the stored hour. A value of at least 13 shows it was kept in
		// 24-hour form, not written as 03.
		assertTrue(Integer.parseInt(messages.getJSONObject(0).getString("SendTime").substring(11, 13)) >= 13);
	}

	@Test
	public void anEmptyOrLoggedOutReplyIsNotSent() throws Exception {
		// No logIn is called here, so the chat is opened by a logged-out user.
		String id = newQuestion("someone", "DepartmentID", "1", "牙痛");
		MessageActivity chat = open(MessageActivity.class, "QuestionID", id);
		ListView list = (ListView) chat.findViewById(R.id.message_listView1);
		waitFor(() -> list.getAdapter() != null);
		// An empty input only gives a toast.
		chat.findViewById(R.id.button3).performClick();
		assertEquals("请输入在发送", ShadowToast.getTextOfLatestToast());
		((EditText) chat.findViewById(R.id.editText1)).setText("你好");
		chat.findViewById(R.id.button3).performClick();
		assertTrue(opens(chat, UnLoginActivity.class));
		// With no messages sent, the server gives QuestionMessages as an empty string.
		assertEquals("", ask("op", "QuestionDetail", "QuestionID", id).getString("QuestionMessages"));
	}

	@Test
	public void aDoctorsHistoryPagesByTenAndOpensTheChat() throws Exception {
		// Eleven questions for doctor 9, titled 问题"1" to 问题"11".
		for (int i = 1; i <= 11; i++) {
			newQuestion("asker24", "DoctorID", "9", "问题\"" + i + "\"");
		}
		JSONObject first = questions("DoctorResponse", "DoctorID", "9").getJSONObject("0");
		DocterHistoryActivity history = open(DocterHistoryActivity.class, "DoctorID", "9");
		ListView list = (ListView) history.findViewById(R.id.all_history_listView1);
		// The last row is the loading footer, so a count of 11 means a page of ten plus the
		// footer.
		TextView footer = (TextView) list.getAdapter().getView(list.getCount() - 1, null, list)
				.findViewById(R.id.loading_textView1);
		waitFor(() -> list.getCount() == 11 && "点击加载更多".equals(footer.getText().toString()));
		View top = list.getAdapter().getView(0, null, list);
		// The newest question comes first, and history_time shows questionTime, with its
		// lower-case key, as it stands.
		assertEquals("问题\"11\"", text(top, R.id.history_title));
		assertEquals(first.getString("questionTime"), text(top, R.id.history_time));
		assertEquals("问题\"2\"", text(list.getAdapter().getView(9, null, list), R.id.history_title));
		Jobs.offline(() -> { // a tap that fails leaves page 2 to the next one
			// Row 10 is the footer; tapping it asks for page 2.
			tapRow(list, 10);
			Jobs.waitForToast("网络连接失败，请检查网络");
		});
		tapRow(list, 10);
		// Page 2 adds the one remaining question, giving 11 questions plus the footer. The footer
		// then reports that there is no more data.
		waitFor(() -> list.getCount() == 12 && "没有更多数据".equals(footer.getText().toString()));
		assertEquals("问题\"1\"", text(list.getAdapter().getView(10, null, list), R.id.history_title));
		// Tapping the top row opens the chat for the newest question.
		tapRow(list, 0);
		Intent chat = started(history);
		assertEquals(MessageActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(first.getString("QuestionID"), chat.getStringExtra("QuestionID"));
	}

	/**
	 * Reads the form's private department list by reflection; it is empty until the load succeeds.
	 */
	private static int departments(QuestionActivity form) {
		return ReflectionHelpers.<List<?>>getField(form, "list").size();
	}

	private static void fill(Activity form, String age, String title, String detail) {
		// The sex is always set, so the field checks only vary the three texts.
		form.findViewById(R.id.radio0).performClick();
		((EditText) form.findViewById(R.id.age)).setText(age);
		((EditText) form.findViewById(R.id.title)).setText(title);
		((EditText) form.findViewById(R.id.de)).setText(detail);
	}

	private static String newQuestion(String user, String to, String id, String title) throws Exception {
		// to is DepartmentID or DoctorID, so one helper files a question either to a department or
		// to a doctor; it returns the new QuestionID.
		return ask("op", "MyQuestion", "UserID", user, to, id, "Age", "30", "Sex", "1", "Title", title,
				"DetailDescription", "详情").getString("QuestionID");
	}

	/** The first page of DoctorResponse or PersonalQuestion, as {"0": {...}, ...}. */
	private static JSONObject questions(String op, String key, String value) throws Exception {
		// Only page 1 is read; the later pages of a doctor's history are checked through the
		// screen.
		return ask("op", op, key, value, "Page", "1").getJSONObject("Questions");
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static String row(ListView list, int position) {
		// Builds a fresh row view from the adapter, so it works for rows that are not on screen.
		return text(list.getAdapter().getView(position, null, list), R.id.textView1);
	}

	private static void tapRow(ListView list, int position) {
		// Measures and lays out at 480 by 4000 so every row, footer included, becomes a child.
		// Without that, Jobs.tap's getChildAt would return null for a list never laid out.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		tap(list, position);
	}
}
