/*
 * Drives the account screens under Robolectric. Each test fills EditTexts and clicks buttons, then
 * checks the next started activity, the latest toast, the "data" preferences and the server's
 * answers to direct Jobs.ask calls. unique() names give every test its own user, so tests on one
 * server do not collide. assertPasswordOnlyInTheBody uses a canned reply from Jobs.answering and
 * records what the screen sends.
 */
package com.example.askdiseasenetone;

import static com.example.askdiseasenetone.Jobs.ask;
import static com.example.askdiseasenetone.Jobs.open;
import static com.example.askdiseasenetone.Jobs.opens;
import static com.example.askdiseasenetone.Jobs.waitFor;
import static com.example.askdiseasenetone.Jobs.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Register, log in, the personal centre, password change and about. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * nanoTime keeps names distinct within one run, and the emails are built from the same name,
	 * so they are fresh too.
	 */
	private static String unique() {
		return "acc" + System.nanoTime();
	}

	/**
	 * The preferences file where the screens keep UserID and PassWord.
	 */
	private static SharedPreferences data() {
		return Jobs.app().getSharedPreferences("data", Context.MODE_PRIVATE);
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/**
	 * An empty string leaves that field blank, which the incomplete-form test relies on.
	 */
	private static void fillRegister(Activity screen, String name, String email, String pw, String pw1) {
		type(screen, R.id.re_name, name);
		type(screen, R.id.re_email, email);
		type(screen, R.id.re_password, pw);
		type(screen, R.id.re_password1, pw1);
		screen.findViewById(R.id.re_btn).performClick();
	}

	/** Lets a request that should not have been sent reach the stand-in before it is asked. */
	private static void settle() throws InterruptedException {
		// The sleep comes first so a stray request can finish. Idling then runs its queued
		// main-thread callbacks, so any activity start or toast it causes would show.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void registeringStoresTheUserAndOpensThePersonalCentre() {
		String name = unique();
		RegisterActivity screen = open(RegisterActivity.class);
		fillRegister(screen, name, name + "@example.com", "pw1", "pw1");
		// Robolectric only records started activities, so the same screen stays usable after each
		// click.
		assertTrue(opens(screen, LoginActivity.class));
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		String id = data().getString("UserID", null);
		assertEquals("0", ask("op", "LoginIn", "UserName", name, "PassWord", "pw1").optString("LoginResult"));
		// The stored UserID must be the one the server gives for the same name and password.
		assertEquals(ask("op", "LoginIn", "UserName", name, "PassWord", "pw1").optString("UserID"), id);
		assertNotEquals("pw1", data().getString("PassWord", null));
		// The form is still filled, so clicking again resends the same registration, this time
		// answered with result 1.
		assertPasswordOnlyInTheBody("RegisterResult", "pw1",
				() -> fillRegister(screen, name, name + "@example.com", "pw1", "pw1"));
	}

	/**
	 * What send makes the screen send has the password in the body of a POST, and not in its
	 * address; a server that answers result 1 gets it.
	 */
	private static void assertPasswordOnlyInTheBody(String result, String password, Runnable send) {
		List<String> requests = new Vector<String>();
		// The reply has the given result key set to 1, e.g. {"LoginResult": "1", ...}. Waiting for
		// its toast ensures the request was answered before the list is read.
		Jobs.answering("{\"" + result + "\": \"1\", \"ResultDescription\": \"拒绝\"}", requests, () -> {
			send.run();
			waitForToast("拒绝");
		});
		// Exactly one request: sending twice, or not at all, fails here.
		assertEquals(1, requests.size());
		assertTrue(requests.get(0), requests.get(0).startsWith("POST ") && !requests.get(0).contains(password));
	}

	@Test
	public void anIncompleteFormOrATakenEmailRegistersNothing() throws Exception {
		String name = unique();
		String email = name + "@example.com";
		RegisterActivity screen = open(RegisterActivity.class);
		// Each call breaks just one rule, so each toast names that rule.
		fillRegister(screen, "", email, "pw", "pw");
		assertEquals("请输入您的姓名或者昵称", ShadowToast.getTextOfLatestToast());
		fillRegister(screen, name, "", "pw", "pw");
		assertEquals("请输入邮箱", ShadowToast.getTextOfLatestToast());
		fillRegister(screen, name, email, "", "");
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		fillRegister(screen, name, email, "pw", "pw2");
		assertEquals("两次输入的密码不一样", ShadowToast.getTextOfLatestToast());
		settle();
		assertNull(shadowOf(screen).getNextStartedActivity());
		assertEquals("用户不存在", ask("op", "LoginIn", "UserName", name, "PassWord", "pw").optString("ResultDescription"));
		// The email is still free, so nothing above was sent; now it is taken.
		assertEquals("0", ask("op", "RegisterEmail", "Email", email, "UserName", "other" + name, "PassWord", "x")
				.optString("RegisterResult"));
		// With the email now taken, a valid form gets the server's refusal as a toast, and no
		// UserID is stored.
		fillRegister(screen, name, email, "pw", "pw");
		waitForToast("该邮箱已被注册");
		assertNull(shadowOf(screen).getNextStartedActivity());
		assertNull(data().getString("UserID", null));
	}

	/** Registers a user on the stand-in only, as another device would have; returns its name. */
	private static String registered(String password) {
		String name = unique();
		// The answer is ignored; the tests below fail at login if this registration did not
		// happen.
		ask("op", "RegisterEmail", "Email", name + "@example.com", "UserName", name, "PassWord", password);
		return name;
	}

	@Test
	public void loggingInStoresTheUserAndItsPassword() {
		String name = registered("secret");
		UnLoginActivity screen = open(UnLoginActivity.class);
		// The back and register rows are checked before the form, on the same screen.
		screen.findViewById(R.id.unlogin_back).performClick();
		assertTrue(opens(screen, MainActivity.class));
		screen.findViewById(R.id.unlogin_re).performClick();
		assertTrue(opens(screen, RegisterActivity.class));
		type(screen, R.id.unlogin_name, name);
		type(screen, R.id.unlogin_password, "secret");
		screen.findViewById(R.id.unlogin_btn).performClick();
		assertTrue(opens(screen, LoginActivity.class));
		String id = ask("op", "LoginIn", "UserName", name, "PassWord", "secret").optString("UserID");
		assertEquals(id, data().getString("UserID", null));
		// PassWord must be exactly hashPassword of the server's UserID and the typed password.
		assertEquals(BaseActivity.hashPassword(id, "secret"), data().getString("PassWord", null));
		assertNotEquals("secret", data().getString("PassWord", null));
		// The fields are still filled, so clicking again resends the same login.
		assertPasswordOnlyInTheBody("LoginResult", "secret",
				() -> screen.findViewById(R.id.unlogin_btn).performClick());
	}

	@Test
	public void aWrongPasswordShowsTheServersAnswerAndStoresNothing() {
		String name = registered("secret");
		UnLoginActivity screen = open(UnLoginActivity.class);
		type(screen, R.id.unlogin_name, name);
		type(screen, R.id.unlogin_password, "wrong");
		screen.findViewById(R.id.unlogin_btn).performClick();
		waitForToast("密码错误");
		assertNull(shadowOf(screen).getNextStartedActivity());
		assertNull(data().getString("UserID", null));
		assertNull(data().getString("PassWord", null));
	}

	@Test
	public void thePersonalCentreShowsTheProfileAndOpensItsRows() {
		String id = Jobs.logIn("pw");
		// The name holds a space and quotes, so the screen must show the raw text and not
		// JSON-escaped text.
		assertEquals("0", ask("op", "SetPersonalMessage", "UserID", id, "UserName", "张三 \"Sam\"", "Birthday", "1990-01-02",
				"City", "北京", "Subcity", "海淀").optString("SubmitResult"));
		LoginActivity screen = open(LoginActivity.class);
		TextView name = (TextView) screen.findViewById(R.id.textView1);
		// The profile arrives after the screen opens, so this waits for the name instead of
		// reading it at once.
		waitFor(() -> "张三 \"Sam\"".equals(name.getText().toString()));
		// Birthday, three spaces, then city and subcity run together.
		assertEquals("1990-01-02   北京海淀", ((TextView) screen.findViewById(R.id.textView2)).getText().toString());
		// rows and screens are paired by index, and the failure message names the screen that did
		// not open.
		int[] rows = { R.id.login_my_hostipal, R.id.login_my_docter, R.id.login_tiwen, R.id.login_mima,
				R.id.login_guanyu, R.id.login_myself };
		Class<?>[] screens = { MyHospitalActivity.class, MyDocterActivity.class, MyQuestionActivity.class,
				SetpasswordActivity.class, AboutActivity.class, MyselfActivity.class };
		for (int i = 0; i < rows.length; i++) {
			screen.findViewById(rows[i]).performClick();
			assertTrue(screens[i].getSimpleName(), opens(screen, screens[i]));
		}
		screen.findViewById(R.id.login_button).performClick();
		assertTrue(opens(screen, UnLoginActivity.class));
		// Logging out must empty the whole "data" file, not just UserID.
		assertTrue(data().getAll().isEmpty());
	}

	private static void setPassword(Activity screen, String old, String fresh) {
		// Without the reset, an earlier toast could satisfy the next assertion; after it, a
		// missing toast reads as null and fails.
		ShadowToast.reset();
		type(screen, R.id.setpassword_name, old);
		type(screen, R.id.setpassword_password, fresh);
		screen.findViewById(R.id.setpassword_btn).performClick();
	}

	@Test
	public void aChangedPasswordReplacesTheOldOne() {
		String name = unique();
		RegisterActivity register = open(RegisterActivity.class);
		// Registering through the screen leaves this user's UserID and hashed PassWord in "data",
		// which the password screen works from.
		fillRegister(register, name, name + "@example.com", "old1", "old1");
		assertTrue(opens(register, LoginActivity.class));
		SetpasswordActivity screen = open(SetpasswordActivity.class);
		setPassword(screen, "old1", "new2");
		assertTrue(opens(screen, LoginActivity.class));
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		screen = open(SetpasswordActivity.class);
		// new2 passes as the old password only if the first change replaced the stored hash, since
		// a wrong old password is refused on the screen.
		setPassword(screen, "new2", "new3");
		assertTrue(opens(screen, LoginActivity.class));
		assertEquals("0", ask("op", "LoginIn", "UserName", name, "PassWord", "new3").optString("LoginResult"));
		assertEquals("1", ask("op", "LoginIn", "UserName", name, "PassWord", "new2").optString("LoginResult"));
		assertNotEquals("new3", data().getString("PassWord", null));
		// screen is reassigned above, so the lambda needs a variable that is never reassigned.
		SetpasswordActivity last = open(SetpasswordActivity.class);
		assertPasswordOnlyInTheBody("SubmitResult", "new3",
				() -> setPassword(last, "new3", "new4"));
	}

	@Test
	public void aWrongOldOrEmptyNewPasswordIsRefusedOnTheScreen() throws Exception {
		String id = Jobs.logIn("old1");
		String name = ask("op", "PersonalMessage", "UserID", id).optString("UserName");
		SetpasswordActivity screen = open(SetpasswordActivity.class);
		setPassword(screen, "", "new2");
		assertEquals("旧密码输入有误", ShadowToast.getTextOfLatestToast());
		setPassword(screen, "bad", "new2");
		assertEquals("旧密码输入有误", ShadowToast.getTextOfLatestToast());
		// old1 is correct here, so only the empty new password is refused.
		setPassword(screen, "old1", "");
		assertEquals("请输入新密码", ShadowToast.getTextOfLatestToast());
		settle();
		assertNull(shadowOf(screen).getNextStartedActivity());
		// The server still accepts old1, so none of the refused changes reached it.
		assertEquals("0", ask("op", "LoginIn", "UserName", name, "PassWord", "old1").optString("LoginResult"));
	}

	private static String manifest(String attribute) throws Exception {
		// The path is relative, so the tests must run with the module root as working directory.
		String xml = new String(Files.readAllBytes(Paths.get("src/main/AndroidManifest.xml")), StandardCharsets.UTF_8);
		// Takes the first match anywhere in the file: for android:versionCode="3", the result is
		// "3".
		Matcher m = Pattern.compile("android:" + attribute + "=\"([^\"]*)\"").matcher(xml);
		assertTrue(attribute, m.find());
		return m.group(1);
	}

	@Test
	public void aboutGivesTheManifestsVersion() throws Exception {
		AboutActivity screen = open(AboutActivity.class);
		assertFalse(screen.isFinishing());
		assertEquals(manifest("versionName"), AboutActivity.getVersionName(screen));
		assertEquals(manifest("versionCode"), AboutActivity.getVersionCode(screen));
	}
}
