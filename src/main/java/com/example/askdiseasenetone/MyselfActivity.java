/*
 * Shows and edits the signed-in user's profile. On creation it reads a GBK city list from assets
 * into a province-to-cities map, then fetches the profile by the UserID stored in the "data"
 * preferences and fills the form. Birthday and address are picked in wheel dialogs that write into
 * their text views, and the address dialog also sets mCurrentProviceName and mCurrentCityName. A
 * head image from the camera or gallery is cropped, saved as a JPEG and kept in file. Saving
 * validates name and sex, sends the fields in a GET request and, if a cropped image exists,
 * uploads it in a separate POST.
 */
package com.example.askdiseasenetone;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.example.askdiseasenetone.WheelView.JudgeDate;
import com.example.askdiseasenetone.WheelView.ScreenInfo;
import com.example.askdiseasenetone.WheelView.WheelMain;
import com.example.askdiseasenetone.bean.MySelfInfo;
import com.example.askdiseasenetone.view.AppConstant;
import com.example.askdiseasenetone.view.Utils;
import com.example.askdiseasenetone.view.WheelView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyselfActivity extends BaseActivity {
 
	/**
	 * Views are bound from these ids by ViewUtils.inject in onCreate, so they are null before that
	 * call.
	 */
	@ViewInject(R.id.myself_imageView1)
	ImageView myself_imageView1;
	@ViewInject(R.id.myself_time)
	TextView myself_time;
	@ViewInject(R.id.myslef_button)
	Button myslef_button;
	@ViewInject(R.id.myself_description)
	EditText myself_description;
	@ViewInject(R.id.radio0)
	RadioButton radio0;
	@ViewInject(R.id.radio1)
	RadioButton radio1;
	@ViewInject(R.id.rg_sexs)
	RadioGroup rg_sexs;
	@ViewInject(R.id.myself_name)
	EditText myself_name;
	@ViewInject(R.id.myself_address)
	TextView myself_address;
	@ViewInject(R.id.myslef_myself)
	RelativeLayout myslef_myself;
	@ViewInject(R.id.textView1)
	TextView textView1;

	private DatePicker datePicker;
	private TimePicker timePicker;
	private Dialog pickDialog;
	private WheelMain wheelMain;
	private SharedPreferences share;
	private BitmapUtils bitmap;
	/**
	 * Profile from the last successful load; saving does not read it back and uses the views' text
	 * instead.
	 */
	private MySelfInfo info;
	private List<File> list_file;
	/**
	 * Cropped head image written by onActivityResult; while null a save sends no upload, and once
	 * set every later save uploads it again.
	 */
	private File file;
	private WheelView mProvince;
	private WheelView mCity;
	/**
	 * 所有省
	 */
	private String[] mProvinceDatas;
	/**
	 * key - 省 values - 市
	 */
	private Map<String, String[]> mCitisDatasMap = new HashMap<String, String[]>();
	/**
	 * 所有市
	 */

	private String[] mCitiesDatas;
	/**
	 * 当前省的名称
	 */
	private String mCurrentProviceName;
	/**
	 * Choices for photo(); index 0 opens the camera and 1 the gallery, so reordering them changes
	 * which action runs.
	 */
	final String mItems[] = { "拍照", "相册" };
	private int pCurrent, pCurrents;

	/**
	 * 当前市的名称
	 */
	private String mCurrentCityName;
	/**
	 * Set by get_updata to "1", "2" or null just before get_UpdatamySelf reads it.
	 */
	private String Sex = null;
	/**
	 * Parsed city.txt, held only between initJsonData and initDatas, which sets it back to null.
	 */
	private JSONObject mJsonObj;
	/**
	 * Same yyyy-MM-dd pattern that JudgeDate checks in setTimeOnclick before parsing.
	 */
	DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Camera output that requestCode 100 crops; a local of the same name in onActivityResult
	 * shadows it for the saved crop.
	 */
	private File tempFile = Utils.getInstance().getFile();
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myslef_activity);
		// The "data" preferences supply the UserID for every request; with none stored, getString
		// returns null and that null goes into the params.
		share = getSharedPreferences("data", MODE_PRIVATE);
		 
		ViewUtils.inject(this);
		// initJsonData must run before initDatas, which reads mJsonObj and then clears it.
		initJsonData();
		initDatas();

		bitmap = new BitmapUtils(this);
		bitmap.configDefaultLoadingImage(R.drawable.ic_launcher);
		bitmap.configDefaultLoadFailedImage(R.drawable.mianfeiwenbing);
		bitmap.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		// RGB_565 uses two bytes per pixel instead of four, and the decode size is capped by the
		// screen size after scaleDown(3).
		bitmap.configDefaultBitmapMaxSize(BitmapCommonUtils.getScreenSize(this)
				.scaleDown(3));
		// Called last because the success callback uses bitmap to show the head image.
		get_mySelf();
	}

	public void get_mySelf() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("op", "PersonalMessage");
		params.put("UserID", share.getString("UserID", null));
		HttpUtils http = new HttpUtils();
		// An identical GET repeated within 10,000 ms may be answered from the xUtils cache instead
		// of the server.
		http.configCurrentHttpCacheExpiry(1000 * 10);
		http.send(HttpRequest.HttpMethod.GET, getURL(params),
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Every getter below is compared with equals, so a null from any of them
						// would throw here.
						info = new MySelfInfo(responseInfo.result);
						// Sex "1" checks radio0 and "2" checks radio1; any other value clears
						// both, and get_updata then refuses to save until one is picked.
						if (info.getSex().equals("1")) {
							radio0.setChecked(true);
							radio1.setChecked(false);
						} else if (info.getSex().equals("2")) {
							radio0.setChecked(false);
							radio1.setChecked(true);
						} else {
							radio0.setChecked(false);
							radio1.setChecked(false);
						}

						// Empty fields show the placeholder 未填写 as real text, so saving without
						// editing sends that text as the name, birthday or description; textView1
						// keeps its layout text when the name is empty.
						if (info.getUserName().equals("")) {
							myself_name.setText("未填写");
						} else {
							myself_name.setText(info.getUserName());
							textView1.setText(info.getUserName());
						}
						if (info.getBirthday().equals("")) {
							myself_time.setText("未填写");
						} else {
							myself_time.setText(info.getBirthday());
						}
						// City and Subcity are joined without a separator, e.g. "A" and "B" show
						// as "AB"; only when both are empty does the placeholder appear.
						if ((info.getCity() + info.getSubcity()).equals("")) {
							myself_address.setText("未填写");
						} else {
							myself_address.setText(info.getCity()
									+ info.getSubcity());
						}
						if (info.getSelfDescription().equals("")) {
							myself_description.setText("未填写");
						} else {
							myself_description.setText(info
									.getSelfDescription());
						}
						if (!info.getUserHeadImageURL().equals("")) {
							bitmap.display(myself_imageView1,
									info.getUserHeadImageURL());
						} 

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						showToast("请连接网络");
					}
				});
	}

	@OnClick(R.id.myslef_button)
	public void get_updata(View view) {
		// "1" = radio0, "2" = radio1, matching the values read in get_mySelf
		int checkedId = rg_sexs.getCheckedRadioButtonId();
		Sex = (checkedId == R.id.radio0) ? "1"
				: (checkedId == R.id.radio1) ? "2" : null;
		// Name is checked before sex, so when both are missing only the nickname toast appears.
		if (myself_name.getText().toString().equals("")) {
			showToast("昵称未设置");
		} else if (Sex == null) {
			showToast("性别未设置");
		} else {
			get_UpdatamySelf();
		}
	}

	public void get_UpdatamySelf() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("op", "SetPersonalMessage");
		params.put("UserID", share.getString("UserID", null));
		params.put("UserName", myself_name.getText().toString());
		params.put("Sex", Sex);
		// Sent exactly as shown: a picked date, the loaded value or the placeholder.
		params.put("Birthday", myself_time.getText().toString());
		// mCurrentProviceName and mCurrentCityName are set only by a confirmed address dialog, so
		// unless one was confirmed they are still null here.
		params.put("City", mCurrentProviceName);
		params.put("Subcity", mCurrentCityName);
		params.put("SelfDescription", myself_description.getText().toString());
		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(1000 * 10);
		http.send(HttpRequest.HttpMethod.GET, getURL(params),
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject json = new JSONObject(
									StringEscapeUtils
											.unescapeJava(responseInfo.result));
							if (json.getString("SubmitResult").equals("0")) {
								showToast(json.getString("ResultDescription"));
							} else {
								showToast(json.getString("ResultDescription"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						showToast("请连接网络");
					}
				});

		// Runs as soon as the profile request is queued, not after it succeeds, so both requests
		// proceed in parallel and may finish in either order.
		if (file != null) {

			HashMap<String, String> map = new HashMap<String, String>();
			map.put("op", "UploadHeadImage");
			String uploadHost = getURL(map);
			RequestParams par = new RequestParams();
			par.addBodyParameter("UserID", share.getString("UserID", null));
			// Sent as a multipart part named HeadImage, matching the JPEG that onActivityResult
			// writes.
			par.addBodyParameter("HeadImage", file, "image/jpeg");
			uploadMethod(par, uploadHost);
		}
	}

	/**
	 * POSTs the multipart params; Result "1" only shows the message, while any other Result shows
	 * it and then starts MainActivity.
	 */
	public void uploadMethod(RequestParams params, String uploadHost) {
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, uploadHost, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject json = new JSONObject(
									StringEscapeUtils
											.unescapeJava(responseInfo.result));

							if (json.getString("Result").equals("1")) {
								showToast(json.getString("ResultDescription"));
							} else {
								showToast(json.getString("ResultDescription"));
								Intent intent = new Intent();
								intent.setClass(MyselfActivity.this,
										MainActivity.class);
								startActivity(intent);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Shows the xUtils exception code and message joined by a colon instead of
						// the fixed network toast.
						showToast(error.getExceptionCode() + ":" + msg);
					}
				});

	}

	/**
	 * Opens a wheel date dialog seeded from the current birthday text; only the confirm button
	 * writes wheelMain.getTime() back, and cancel or back leaves the text unchanged.
	 */
	@OnClick(R.id.myself_time)
	@SuppressLint("NewApi")
	public void setTimeOnclick(View v) {
		LayoutInflater inflater = LayoutInflater.from(this);
		final View timepickerview = inflater.inflate(R.layout.test, null);
		TextView title = (TextView) timepickerview
				.findViewById(R.id.tv_dialog_title);
		title.setText("设置生日日期");
		ScreenInfo screenInfo = new ScreenInfo(this);
		wheelMain = new WheelMain(timepickerview);
		wheelMain.screenheight = screenInfo.getHeight();
		String time = myself_time.getText().toString();
		Calendar calendar = Calendar.getInstance();
		// The placeholder or any malformed text fails isDate, so the wheels start at today's date;
		// a ParseException also leaves today.
		if (JudgeDate.isDate(time, "yyyy-MM-dd")) {
			try {
				calendar.setTime(dateFormat.parse(time));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		int year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, e.g. March yields 2, and it is passed on unchanged.
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		wheelMain.initDateTimePicker(year, month, day);
		final Dialog dialog = new Dialog(this, R.style.add_dialog);
		dialog.setContentView(timepickerview);
		dialog.setCancelable(true);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		lp.x = 20;
		lp.y = -100;
		dialogWindow.setWindowAnimations(R.style.style_dialog);
		dialogWindow.setAttributes(lp);
		Button btn_yes = (Button) timepickerview.findViewById(R.id.dialog_yes);
		Button btn_no = (Button) timepickerview.findViewById(R.id.dialog_no);
		btn_yes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				myself_time.setText(wheelMain.getTime());
				dialog.cancel();
			}
		});
		btn_no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.cancel();
			}
		});

		dialog.show();
	}

	/**
	 * Builds fresh province and city wheels each time the dialog opens; confirming writes province
	 * plus city into myself_address, and cancelling restores the province and city a save sends.
	 */
	@OnClick(R.id.myself_address)
	public void myself_address(View view) {
		View  textEntryView = LayoutInflater.from(this).inflate(
				R.layout.dialog_city_info, null, false);

		 
		// New wheels on each opening, so no items or listeners carry over; mCity must exist before
		// updateCities(0) fills it.
		mProvince = new WheelView(this);
		mCity = new WheelView(this);

		TextView title = (TextView) textEntryView
				.findViewById(R.id.tv_dialog_title);
		title.setText("城市选择");

		LinearLayout li = (LinearLayout) textEntryView
				.findViewById(R.id.dialog_wheelview);
		// The listeners subtract 1 from selectedIndex to match this offset, e.g. a reported 1
		// becomes updateCities(0), the first province.
		mProvince.setOffset(1);
		mCity.setOffset(1);
		Log.e("mes", (li == null) + "");
		// The log prints true when dialog_city_info has no dialog_wheelview, and addView would
		// then throw.
		li.addView(mProvince);
		li.addView(mCity);

		mProvince.setItems(Arrays.asList(mProvinceDatas));
		// Captured before updateCities(0) overwrites both fields with the first province and its
		// first city, so a cancel can restore the earlier choice.
		final String province = mCurrentProviceName, city = mCurrentCityName;
		updateCities(0);

		mProvince.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			@Override
			public void onSelected(int selectedIndex, String item) {
				super.onSelected(selectedIndex, item);
				updateCities(selectedIndex - 1);
			}
		});
		mCity.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			@Override
			public void onSelected(int selectedIndex, String item) {
				super.onSelected(selectedIndex, item);
				// The city index is resolved against mCurrentProviceName, the other wheel's province.
				updateAreas(selectedIndex - 1);
			}
		});
		final Dialog dialog = new Dialog(this, R.style.add_dialog);
		dialog.setContentView(textEntryView);
		dialog.setCancelable(true);
		// Runs on the No button's cancel() and on a back press, but not on Yes, which uses
		// dismiss() and so keeps the new choice.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface d) {
				mCurrentProviceName = province;
				mCurrentCityName = city;
			}
		});
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		lp.x = 20;
		lp.y = -100;
		dialogWindow.setWindowAnimations(R.style.style_dialog);
		dialogWindow.setAttributes(lp);
		dialog.show();
		Button btn_yes = (Button) textEntryView.findViewById(R.id.dialog_yes);
		Button btn_no = (Button) textEntryView.findViewById(R.id.dialog_no);
		btn_yes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Province and city are joined without a separator; a province with no cities ends
				// in an empty city.
				myself_address.setText( mCurrentProviceName
						+ mCurrentCityName);
				dialog.dismiss();
			}
		});
		btn_no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});

	}

	// 获取图片
	@OnClick(R.id.myslef_myself)
	public void get_picture(View view) {
		photo();
	}

	/**
	 * The picture comes back through onActivityResult: the camera's file in the requestCode 100
	 * branch, gallery results in the KITKAT branches.
	 */
	public void photo() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("选择图片来源");
		builder.setItems(mItems, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					Utils.getInstance().Camera(MyselfActivity.this, tempFile);
					break;
				case 1:
					Utils.getInstance().selectPicture(MyselfActivity.this);
					break;
				default:
					break;
				}
			}
		});
		builder.create().show();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results return before data is read, so the branches below can use
		// it.
		if (resultCode != RESULT_OK) {
			// 判断结果码是否为成功码
			return;
		} else if (requestCode == 100) {
			// 照相
			Utils.getInstance().cropPicture(this, Uri.fromFile(tempFile));
		} else {
			// Older systems give a URI that is cropped directly; for KITKAT_ABOVE the URI is first
			// resolved to a file path by Utils.getPath and that file is cropped.
			if (requestCode == AppConstant.KITKAT_LESS) {
				// 相册
				Uri uri = data.getData();
				Utils.getInstance().cropPicture(this, uri);
			} else if (requestCode == AppConstant.KITKAT_ABOVE) {
				Uri uri = data.getData();
				String thePath = Utils.getInstance().getPath(this, uri);
				Utils.getInstance().cropPicture(this,
						Uri.fromFile(new File(thePath)));

			} else if (requestCode == AppConstant.INTENT_CROP) {
				// The crop result carries the bitmap in the "data" extra.
				Bitmap bitmap = data.getParcelableExtra("data");
				// The crop is shown at once and also written to disk so that the next save can
				// upload it.
				myself_imageView1.setImageBitmap(bitmap);
				// Goes to CacheFolder on external storage; mkdir creates only that last directory.
				File temp = new File(Environment.getExternalStorageDirectory()
						.getPath() + "/CacheFolder/");
				if (!temp.exists()) {
					temp.mkdir();
				}
				// Named by the current millisecond time plus the literal suffix, e.g.
				// 123mime=image.jpeg, so each crop gets a new file.
				File tempFile = new File(temp.getAbsolutePath() + "/"
						+ Calendar.getInstance().getTimeInMillis()
						+ "mime=image.jpeg");
				try {
					FileOutputStream foutput = new FileOutputStream(tempFile);
					// Quality 100 is the highest JPEG setting; file changes only when compress
					// reports success, so a failed write keeps the previous image for upload.
					if (bitmap
							.compress(
									Bitmap.CompressFormat.JPEG,
									100, foutput)) {
						file = tempFile;
					}
					foutput.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		}
	}

	/**
	 * Reads all of city.txt into mJsonObj; an I/O or JSON error is only logged and leaves mJsonObj
	 * null.
	 */
	private void initJsonData() {
		try {
			StringBuffer sb = new StringBuffer();
			// The reader decodes the GBK asset as one stream, so no character is split between reads.
			InputStreamReader is = new InputStreamReader(getAssets().open("city.txt"), "gbk");
			int len = -1;
			char[] buf = new char[1024];
			// Copies up to 1024 chars per read until read returns -1 at end of stream.
			while ((len = is.read(buf)) != -1) {
				sb.append(buf, 0, len);
			}
			is.close();
			mJsonObj = new JSONObject(sb.toString());
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads {"Citys":[{"city":name,"subcity":[names]}]} and fills mProvinceDatas in file order,
	 * mapping each province to its cities.
	 */
	private void initDatas() {
		try {
			JSONArray jsonArray = mJsonObj.getJSONArray("Citys");
			mProvinceDatas = new String[jsonArray.length()];
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonP = jsonArray.getJSONObject(i);// 每个省的json对象
				String province = jsonP.getString("city");// 省名字
				mProvinceDatas[i] = province;
				JSONArray jsonCs = null;
				// A province without a subcity array stays in mProvinceDatas but gets no map
				// entry, so the wheels show one empty city for it.
				try {
					jsonCs = jsonP.getJSONArray("subcity");
				} catch (Exception e) {
					continue;
				}
				// A new array for each province; afterwards the field still holds the last
				// province's cities.
				mCitiesDatas = new String[jsonCs.length()];
				for (int j = 0; j < jsonCs.length(); j++) {
					mCitiesDatas[j] = jsonCs.getString(j);
				}
				mCitisDatasMap.put(province, mCitiesDatas);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Frees the parsed tree; running initDatas again would then fail on the null.
		mJsonObj = null;
	}

	/**
	 * Sets mCurrentCityName from the city wheel, e.g. cityPD 2 picks the third city of
	 * mCurrentProviceName, so updateCities must already have set that province.
	 */
	private void updateAreas(int cityPD) {
		String[] cities = mCitisDatasMap.get(mCurrentProviceName);
		// no province chosen yet, or the province has no cities
		if (cities == null) {
			return;
		}
		mCurrentCityName = cities[cityPD];
	}

	/**
	 * Makes province cityPC current, loads its cities into mCity and selects the first, so
	 * province and city change together.
	 */
	private void updateCities(int cityPC) {

		mCurrentProviceName = mProvinceDatas[cityPC];
		String[] cities = mCitisDatasMap.get(mCurrentProviceName);
		if (cities == null) {
			// One empty string keeps mCity non-empty and makes mCurrentCityName empty instead of
			// null.
			cities = new String[] { "" };
		}
		mCity.setItems(Arrays.asList(cities));
		mCurrentCityName = cities[0];
	}

	/**
	 * Shows the current province and city in a long toast; the View parameter lets it serve as a
	 * layout click handler.
	 */
	public void showChoose(View view) {
		Toast.makeText(this, mCurrentProviceName + mCurrentCityName,
				Toast.LENGTH_LONG).show();
	}
}
