/*
 * Robolectric tests of MyselfActivity, each logging in a fresh user through Jobs.logIn and then
 * opening the screen, which fetches the profile from StubServer. Each test waits on the main
 * looper with waitFor until loaded values are shown before it touches a field. The first test
 * seeds a profile with SetPersonalMessage, edits every field through the date and city wheel
 * dialogs, saves, and reads the result back with PersonalMessage. The second checks the toasts
 * that stop a save when the name or the sex is missing. The third drives the camera and album
 * choices through their crop results, checks the jpeg written under CacheFolder, and checks that
 * the saved avatar URL serves those same bytes.
 */
package com.example.askdiseasenetone;

import static com.example.askdiseasenetone.Jobs.ask;
import static com.example.askdiseasenetone.Jobs.logIn;
import static com.example.askdiseasenetone.Jobs.open;
import static com.example.askdiseasenetone.Jobs.opens;
import static com.example.askdiseasenetone.Jobs.waitFor;
import static com.example.askdiseasenetone.Jobs.waitForToast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The profile screen: the profile and the avatar. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	@Test
	public void storedProfileIsShownEditedAndSaved() throws Exception {
		String id = logIn("secret");
		// The description has a full-width comma and escaped quotes, so the assertion below checks
		// that it comes back unchanged through the server's JSON. Sex "2" must show as radio1, not
		// radio0.
		ask("op", "SetPersonalMessage", "UserID", id, "UserName", "小红", "Sex", "2", "SelfDescription", "爱跑步，\"每天\"5公里");
		MyselfActivity screen = open(MyselfActivity.class);
		TextView name = screen.findViewById(R.id.myself_name);
		TextView time = screen.findViewById(R.id.myself_time);
		TextView address = screen.findViewById(R.id.myself_address);
		TextView description = screen.findViewById(R.id.myself_description);
		RadioButton man = screen.findViewById(R.id.radio0);
		RadioButton woman = screen.findViewById(R.id.radio1);
		// Name is the signal that the profile has arrived; the assertions that follow read the
		// other fields after it is shown.
		waitFor(() -> "小红".equals(name.getText().toString()));
		assertTrue(woman.isChecked());
		assertFalse(man.isChecked());
		// This profile never set a birthday or a city, so both fields show 未填写.
		assertEquals("未填写", time.getText().toString());
		assertEquals("未填写", address.getText().toString());
		assertEquals("爱跑步，\"每天\"5公里", description.getText().toString());

		name.setText("小明");
		man.performClick();
		time.performClick();
		Dialog dates = ShadowDialog.getLatestDialog();
		// Wheel indexes count from 0. The year index is the year minus 1900, so 100 gives 2000.
		// Month index 1 is February, and day index 28 is the 29th, so the result is the leap day
		// 2000-02-29.
		Jobs.scroll(dates.findViewById(R.id.year), 2000 - 1900);
		Jobs.scroll(dates.findViewById(R.id.month), 1);
		Jobs.scroll(dates.findViewById(R.id.day), 28);
		// Confirming closes the dialog and writes the date as yyyy-MM-dd into the time field.
		dates.findViewById(R.id.dialog_yes).performClick();
		assertFalse(dates.isShowing());
		assertEquals("2000-02-29", time.getText().toString());

		address.performClick();
		Dialog cities = ShadowDialog.getLatestDialog();
		LinearLayout wheels = cities.findViewById(R.id.dialog_wheelview);
		// The outer wheel picks the province and the inner wheel picks a city of it: index 2 then
		// index 1 give 广东深圳.
		Jobs.scroll(wheels.getChildAt(0), 2);
		Jobs.scroll(wheels.getChildAt(1), 1);
		cities.findViewById(R.id.dialog_yes).performClick();
		assertEquals("广东深圳", address.getText().toString());
		// Confirming a reopened dialog gives the first province and city, so the wheels open at
		// index 0 rather than at the last choice.
		address.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_yes).performClick(); // both wheels untouched
		assertEquals("北京东城区", address.getText().toString());
		address.performClick();
		cities = ShadowDialog.getLatestDialog();
		wheels = cities.findViewById(R.id.dialog_wheelview);
		Jobs.scroll(wheels.getChildAt(0), 3); // 江苏, its first city left as it opens
		cities.findViewById(R.id.dialog_yes).performClick();
		// Changing the province reloads the city wheel, so its first entry 南京 is what gets
		// confirmed.
		assertEquals("江苏南京", address.getText().toString());
		address.performClick();
		cities = ShadowDialog.getLatestDialog();
		Jobs.scroll(((LinearLayout) cities.findViewById(R.id.dialog_wheelview)).getChildAt(0), 2); // 广东
		cities.findViewById(R.id.dialog_no).performClick(); // a save still sends 江苏南京
		shadowOf(Looper.getMainLooper()).idle(); // the cancel listener runs from the main looper

		description.setText("常头痛");
		// myslef_button is the save button. Saving sends the name, the checked sex, the date and
		// the last confirmed city.
		screen.findViewById(R.id.myslef_button).performClick();
		// waitForToast runs the main looper until the success toast appears, so the server has
		// replied before the profile is read back.
		waitForToast("保存成功");
		// The screen shows the address as one joined string, but the server stores the province
		// and the city apart in City and Subcity; Sex "1" is radio0.
		JSONObject profile = ask("op", "PersonalMessage", "UserID", id);
		assertEquals("小明", profile.getString("UserName"));
		assertEquals("1", profile.getString("Sex"));
		assertEquals("2000-02-29", profile.getString("Birthday"));
		assertEquals("江苏", profile.getString("City"));
		assertEquals("南京", profile.getString("Subcity"));
		assertEquals("常头痛", profile.getString("SelfDescription"));
	}

	@Test
	public void emptyNameOrNoSexGiveTheirToasts() {
		String id = logIn("secret");
		MyselfActivity screen = open(MyselfActivity.class);
		TextView name = screen.findViewById(R.id.myself_name);
		TextView time = screen.findViewById(R.id.myself_time);
		// A freshly registered user has no birthday, so 未填写 in the time field marks the load as
		// done; the name field then holds the registered user name.
		waitFor(() -> "未填写".equals(time.getText().toString()));
		String registered = name.getText().toString();
		assertEquals("未填写", ((TextView) screen.findViewById(R.id.myself_address)).getText().toString());
		name.setText("");
		screen.findViewById(R.id.radio0).performClick();
		screen.findViewById(R.id.myslef_button).performClick();
		// The toast is read right after the click with no looper run, so both checks happen before
		// any request is made.
		assertEquals("昵称未设置", ShadowToast.getTextOfLatestToast());
		name.setText("小明");
		((RadioGroup) screen.findViewById(R.id.rg_sexs)).clearCheck();
		screen.findViewById(R.id.myslef_button).performClick();
		assertEquals("性别未设置", ShadowToast.getTextOfLatestToast());
		// Idling lets any posted work finish before the server is asked; the name is still the
		// registered one, so neither blocked attempt saved anything.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(registered, ask("op", "PersonalMessage", "UserID", id).optString("UserName"));
	}

	@Test
	public void croppedAvatarIsWrittenUploadedAndServed() throws Exception {
		// The provider must be registered before the camera item is chosen, because the screen
		// gets the camera's output Uri from it.
		Jobs.mediaStore();
		String id = logIn("secret");
		MyselfActivity screen = open(MyselfActivity.class);
		ShadowActivity shadow = shadowOf(screen);
		TextView name = screen.findViewById(R.id.myself_name);
		TextView time = screen.findViewById(R.id.myself_time);
		waitFor(() -> "未填写".equals(time.getText().toString()));

		// 拍照: the crop gets the file the camera was told to write.
		screen.findViewById(R.id.myslef_myself).performClick();
		// Item 0 of the chooser is the camera.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		IntentForResult camera = shadow.getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// EXTRA_OUTPUT is the content Uri that MediaScanner returned, and MediaScanner.scanned
		// holds the file path it was handed.
		assertEquals(Jobs.MediaScanner.FOUND, camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		shadow.receiveResult(camera.intent, Activity.RESULT_OK, null);
		IntentForResult crop = shadow.getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// The crop is given a file Uri built from that scanned path, not the content Uri the
		// camera got.
		assertEquals(Uri.fromFile(new File(Jobs.MediaScanner.scanned)), crop.intent.getData());
		shadow.receiveResult(crop.intent, Activity.RESULT_CANCELED, null);

		// 相册: the crop gets the picked file, and its bitmap is shown and written as a jpeg.
		screen.findViewById(R.id.myslef_myself).performClick();
		// Item 1 of the chooser is the album.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		IntentForResult album = shadow.getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, album.intent.getAction());
		// A real PNG in the cache dir stands in for the picked image; its file Uri comes back as
		// the album result's data.
		File picked = new File(screen.getCacheDir(), "picked.png");
		Bitmap photo = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(picked)) {
			photo.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadow.receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		crop = shadow.getNextStartedActivityForResult();
		assertEquals(Uri.fromFile(picked), crop.intent.getData());
		Bitmap cropped = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(Color.RED);
		// The crop returns its bitmap in the "data" extra. assertSame shows the screen displays
		// that same object.
		shadow.receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		ImageView avatar = screen.findViewById(R.id.myself_imageView1);
		assertSame(cropped, ((BitmapDrawable) avatar.getDrawable()).getBitmap());
		File[] written = new File(Environment.getExternalStorageDirectory(), "CacheFolder").listFiles();
		// Exactly one file is in CacheFolder, and FF D8 at its start is the JPEG start-of-image
		// marker.
		assertEquals(1, written.length);
		byte[] jpeg = Files.readAllBytes(written[0].toPath());
		assertEquals((byte) 0xFF, jpeg[0]);
		assertEquals((byte) 0xD8, jpeg[1]);

		name.setText("小明");
		screen.findViewById(R.id.radio0).performClick();
		// Clears the camera, album and crop intents, so opens() sees only the screen that the save
		// starts.
		shadow.clearNextStartedActivities();
		screen.findViewById(R.id.myslef_button).performClick();
		// A save that succeeds moves on to MainActivity.
		assertTrue(opens(screen, MainActivity.class));
		// The server's UserHeadImageURL serves exactly the written jpeg bytes, so the upload sent
		// the file unchanged.
		String url = ask("op", "PersonalMessage", "UserID", id).getString("UserHeadImageURL");
		try (InputStream in = new URL(url).openStream()) {
			assertArrayEquals(jpeg, in.readAllBytes());
		}
	}
}
