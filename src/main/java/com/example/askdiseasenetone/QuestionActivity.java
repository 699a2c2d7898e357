/*
 * Screen for composing and sending a medical question. On create it fetches the department list,
 * and a wheel dialog picks a department unless a DoctorID extra aims the question at a doctor. Up
 * to four images come from the camera or gallery, are cropped, shown in their slot and saved as
 * JPEG files. Submission validates the form and sends the fields by GET. On ResultCode "0" it
 * uploads each saved image against the returned QuestionID and opens the question list. The
 * callbacks share state through list (departments), number (chosen index), image_index (target
 * slot) and list_file/slot_files (files to upload).
 */
package com.example.askdiseasenetone;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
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
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.example.askdiseasenetone.bean.DepartmentInfo;
import com.example.askdiseasenetone.view.AppConstant;
import com.example.askdiseasenetone.view.Utils;
import com.example.askdiseasenetone.view.WheelView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提问问题
 * 
 */
public class QuestionActivity extends BaseActivity {
	@ViewInject(R.id.question_btn)
	Button question_btn;
	@ViewInject(R.id.question_del)
	TextView question_del;
	@ViewInject(R.id.rg_sexs)
	RadioGroup rg_sexs;
	@ViewInject(R.id.title)
	EditText title;
	@ViewInject(R.id.age)
	EditText age;
	@ViewInject(R.id.de)
	EditText de;

	@ViewInject(R.id.question_image1)
	ImageView question_image1;
	@ViewInject(R.id.question_image2)
	ImageView question_image2;
	@ViewInject(R.id.question_image3)
	ImageView question_image3;
	@ViewInject(R.id.question_image4)
	ImageView question_image4;

	/**
	 * Filled asynchronously by get_departments, so it stays empty until that response arrives; the
	 * picker, the adapter and the DepartmentID lookup in get_quesition all index into it.
	 */
	private List<DepartmentInfo> list = new ArrayList<DepartmentInfo>();
	private DepartmentInfo info;
	private LayoutInflater mInflaters;
	private SharedPreferences shar;
	/**
	 * "1" when radio0 is checked and "0" for radio1; once set it keeps its value across later
	 * clicks.
	 */
	private String Sex = null;
	/**
	 * Holds the latest cropped image file and is reassigned for each upload, because
	 * get_quesition_ImageView reads this field instead of taking a parameter.
	 */
	private File file;
	private String[] department;

	final String[] mItems = { "拍照", "相册" };
	private List<File> list_file = new ArrayList<File>();
	// 每个图片位置(image_index 1到4)当前的图片，换图时从list_file中去掉旧的
	private File[] slot_files = new File[5];
	/**
	 * Set by get_pic1 before photo() and read only when the crop result returns, so it decides
	 * which ImageView and slot_files entry the new image goes to.
	 */
	private int image_index = 1;
	/**
	 * Index into list of the confirmed department; a wheel selectedIndex of 3 gives number 2,
	 * because of the offset of one.
	 */
	private int number = 0;
	/**
	 * Camera output target; the request-code-100 branch of onActivityResult crops this same file.
	 */
	private File tempFile = Utils.getInstance().getFile();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.question_activity);
		ViewUtils.inject(this);
		shar = getSharedPreferences("data", Context.MODE_PRIVATE);
		/**
		 * 请求科室
		 */
		get_departments();
		// With a DoctorID extra the label shows the doctor's name, which also satisfies the
		// non-empty department check on submit, and get_del opens no picker.
		if (getIntent().getStringExtra("DoctorID") != null) {
			/**
			 * 如果有医生id，就显示医生的名字
			 */
			question_del.setText(getIntent().getStringExtra("DoctorName"));
		}
	}

	/**
	 * 点击提交按钮
	 * 
	 * @param view
	 */
	@OnClick(R.id.question_btn)
	public void get_del_btn(View view) {
		// Login state is read only from the "UserID" entry in the "data" preferences.
		if (shar.getString("UserID", null) == null) {
			// 如果没有登录就去登录界面
			showToast("请先登录再提问");
			Intent intent = new Intent();
			intent.setClass(QuestionActivity.this, UnLoginActivity.class);
			startActivity(intent);
		} else {
			// If neither radio button is checked, Sex keeps whatever an earlier click set, or null
			// at first.
			if (rg_sexs.getCheckedRadioButtonId() == R.id.radio0) {
				// 获取到性别
				Sex = "1";
			} else if (rg_sexs.getCheckedRadioButtonId() == R.id.radio1) {
				// 获取到性别
				Sex = "0";
			}
			// Checks run in order, and only the first empty field is reported; the request is sent
			// only when all of them pass.
			if (Sex == null) {
				showToast("性别未设置");
			} else if (question_del.getText().toString().equals("")) {
				showToast("科室未设置");
			} else if (age.getText().toString().equals("")) {
				showToast("年龄未设置");
			} else if (title.getText().toString().equals("")) {
				showToast("标题未设置");
			} else if (de.getText().toString().equals("")) {
				showToast("详细信息未设置");
			} else {
				if (shar.getString("UserID", null) == null) {
					showToast("请先登录在进行提问");
				} else {
					get_quesition();
				}
			}
		}

	}

	/**
	 * 点击选择科室
	 * 
	 * @param view
	 */
	@OnClick(R.id.question_del)
	@SuppressLint({ "ResourceAsColor", "NewApi" })
	public void get_del(View view) {
		if (getIntent().getStringExtra("DoctorID") == null) {
			// 滚轮从第一项开始；不点确定离开时恢复原来的选择
			final int chosen = number;
			number = 0;
			// Rebuilt from list on every open, so departments that arrive after the first open
			// appear the next time; an empty list gives an empty array.
			department = new String[list.size()];
			for (int i = 0; i < list.size(); i++) {
				department[i] = list.get(i).getDepartmentName();
			}
			LayoutInflater inflater = LayoutInflater.from(this);
			WheelView wheelView = new WheelView(this);
			final View textEntryView = inflater.inflate(
					R.layout.dialog_main_info, null, false);
			TextView tv_title = (TextView) textEntryView
					.findViewById(R.id.tv_dialog_title);
			tv_title.setText("科室选择");
			LinearLayout li = (LinearLayout) textEntryView
					.findViewById(R.id.dialog_wheelview);
			// The offset of one is undone in onSelected by subtracting 1, so selectedIndex 1 maps
			// to department[0].
			wheelView.setOffset(1);
			Log.e("mes", (li == null) + "");
			li.addView(wheelView);
			wheelView.setItems(Arrays.asList(department));
			wheelView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
				@Override
				public void onSelected(int selectedIndex, String item) {
					super.onSelected(selectedIndex, item);
					number = selectedIndex - 1;
				}
			});

			final Dialog dialog = new Dialog(QuestionActivity.this,
					R.style.add_dialog);
			dialog.setCanceledOnTouchOutside(true);
			dialog.setContentView(textEntryView);
			dialog.setCancelable(true);
			// Back, an outside touch and the No button (through cancel()) all restore the earlier
			// choice; dismiss() from the Yes button does not run this listener.
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface d) {
					number = chosen;
				}
			});
			Window dialogWindow = dialog.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			dialogWindow.setGravity(Gravity.CENTER);
			dialogWindow.setWindowAnimations(R.style.style_dialog);
			dialogWindow.setAttributes(lp);

			Button btn_yes = (Button) textEntryView
					.findViewById(R.id.dialog_yes);
			Button btn_no = (Button) textEntryView.findViewById(R.id.dialog_no);
			dialog.show();

			btn_yes.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Guards the empty case: with no departments loaded the length is 0, number 0
					// fails the test and the label stays unchanged.
					if (number < department.length) {
						question_del.setText(department[number]);
					}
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

	}

	/**
	 * 提交问题
	 */
	public void get_quesition() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("op", "MyQuestion");
		params.put("UserID", shar.getString("UserID", null));

		// Without a doctor, number indexes list; it matches the label because the label is only
		// set when a choice is confirmed.
		if (getIntent().getStringExtra("DoctorID") == null) {
			params.put("DepartmentID", list.get(number).getDepartmentID());
		} else {
			params.put("DoctorID", getIntent().getStringExtra("DoctorID"));
		}

		params.put("Age", age.getText().toString());
		params.put("Sex", Sex);
		params.put("Title", title.getText().toString());
		params.put("DetailDescription", de.getText().toString());
		HttpUtils http = new HttpUtils();
		// Sets the xUtils HTTP cache expiry for this HttpUtils instance to 10000 ms.
		http.configCurrentHttpCacheExpiry(10000);
		http.send(HttpRequest.HttpMethod.GET, getURL(params),
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Shows the raw server reply before parsing it; the same unescaped text is
						// then parsed as JSON.
						showToast(StringEscapeUtils
								.unescapeJava(responseInfo.result));
						try {
							JSONObject json = new JSONObject(
									StringEscapeUtils
											.unescapeJava(responseInfo.result));
							// Only ResultCode "0" counts as success; any other value toasts a
							// failure and stays on this screen.
							if (json.getString("ResultCode").equals("0")) {
								// 成功就去上传问题图片
								if (list_file.size() > 0) {
									for (int i = 0; i < list_file.size(); i++) {
										// The field must be set before each call, because
										// get_quesition_ImageView builds its request body from
										// file; the uploads run asynchronously and navigation does
										// not wait for them.
										file = list_file.get(i);
										get_quesition_ImageView(json
												.getString("QuestionID"));
									}
								}
								showToast("上传成功");
								Intent intent = new Intent();
								// Opens MainActivity only if no UserID is stored at this point,
								// otherwise MyQuestionActivity.
								if (shar.getString("UserID", null) == null) {
									intent.setClass(QuestionActivity.this,
											MainActivity.class);
									startActivity(intent);
								} else {
									intent.setClass(QuestionActivity.this,
											MyQuestionActivity.class);
									startActivity(intent);
								}

							} else {
								showToast("上传失败");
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
	}

	/**
	 * Sends multipart params by POST to uploadHost; both Result branches show the server's
	 * ResultDescription, and a network failure shows "code:message".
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
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						showToast(error.getExceptionCode() + ":" + msg);

					}

				});
	}

	/**
	 * Each call sends one image: QuestionID and the current file field as image/jpeg, to the URL
	 * built for op "UploadHeadImage".
	 */
	public void get_quesition_ImageView(String questionId) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("op", "UploadHeadImage");
		String uploadHost = getURL(map);
		RequestParams par = new RequestParams();
		par.addBodyParameter("QuestionID", questionId);
		par.addBodyParameter("HeadImage", file, "image/jpeg");
		uploadMethod(par, uploadHost);
	}

	/**
	 * 查看所有的科室
	 */
	public void get_departments() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("op", "AllDepartment");
		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(10000);
		http.send(HttpRequest.HttpMethod.GET, getURL(params),
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							String res = StringEscapeUtils
									.unescapeJava(responseInfo.result);
							JSONObject object = new JSONObject(res);
							JSONArray jsonObjs = object
									.getJSONArray("Departments");
							for (int i = 0; i < jsonObjs.length(); i++) {
								info = new DepartmentInfo();
								// Elements are read with opt and cast, so each entry of
								// "Departments" is expected to be an object holding DepartmentName
								// and DepartmentID.
								JSONObject jsonObj = (JSONObject) jsonObjs
										.opt(i);
								info.setDepartmentName(jsonObj
										.getString("DepartmentName"));
								info.setDepartmentID(jsonObj
										.getString("DepartmentID"));
								list.add(info);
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
	}

	/**
	 * 用户选择图片地方
	 * 
	 */
	public void photo() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("选择照片");
		builder.setItems(mItems, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				// 拍照
				case 0:
					Utils.getInstance().Camera(QuestionActivity.this, tempFile);
					break;
				// 从相册选择
				case 1:
					Utils.getInstance().selectPicture(QuestionActivity.this);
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
		// Camera (request 100) and gallery results are sent to cropping; only the INTENT_CROP
		// result fills a slot.
		if (resultCode == RESULT_OK) {
			// 拍照
			if (requestCode == 100) {
				Utils.getInstance()
						.cropPicture(QuestionActivity.this,
								Uri.fromFile(tempFile));
			} else {
				Uri uri;
				if (requestCode == AppConstant.KITKAT_LESS) {
					uri = data.getData();
					Utils.getInstance().cropPicture(QuestionActivity.this, uri);
				} else if (requestCode == AppConstant.KITKAT_ABOVE) {
					uri = data.getData();
					// For the KITKAT_ABOVE request the content Uri is turned into a file path
					// first and cropped as a file Uri; the older path crops the Uri directly.
					String thePath = Utils.getInstance().getPath(this, uri);
					Utils.getInstance().cropPicture(QuestionActivity.this,
							Uri.fromFile(new File(thePath)));
				} else if (requestCode == AppConstant.INTENT_CROP) { // 裁剪后的图片
					// The crop activity returns the image as a Bitmap in the "data" extra;
					// image_index values outside 1 to 4 update no view.
					Bitmap bitmap = data.getParcelableExtra("data");
					switch (image_index) {
					case 1:
						question_image1.setImageBitmap(bitmap);
						break;
					case 2:
						question_image2.setImageBitmap(bitmap);
						break;
					case 3:
						question_image3.setImageBitmap(bitmap);
						break;
					case 4:
						question_image4.setImageBitmap(bitmap);
						break;
					default:
						break;
					}
					File temp=new File(Environment.getExternalStorageDirectory().getPath()+"/CacheFolder/");
					if(!temp.exists()){
						// mkdir creates only this last folder level.
						temp.mkdir();
					}
					// The name comes from the current time in milliseconds, so each crop gets its
					// own file; this local variable hides the camera tempFile field.
					File tempFile=new File(temp.getAbsolutePath()+"/"+Calendar.getInstance().getTimeInMillis()+"mime=image.jpeg");
					try {
						FileOutputStream foutput=new FileOutputStream(tempFile);
						// The file is registered only if compress returns true, at JPEG quality
						// 100.
						if(bitmap.compress(Bitmap.CompressFormat.JPEG, 100, foutput)){
							file = tempFile;
							// Replaces this slot's previous file in the upload list: if slot 2 is
							// cropped twice, the first file is removed and only the second is
							// sent.
							list_file.remove(slot_files[image_index]);
							slot_files[image_index] = file;
							list_file.add(file);
						}
						foutput.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

	}

	/**
	 * 点击图片位置，记录序号后选择图片
	 * 
	 * @param view
	 */
	public void get_pic1(View view) {
		switch (view.getId()) {
		case R.id.question_image1:
			image_index = 1;
			break;
		case R.id.question_image2:
			image_index = 2;
			break;
		case R.id.question_image3:
			image_index = 3;
			break;
		case R.id.question_image4:
			image_index = 4;
			break;
		default:
			break;
		}
		photo();
	}

	/**
	 * 显示科室列表的adapter
	 */

	private class del_adapter extends BaseAdapter {
		public del_adapter(Context context) {
			mInflaters = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolders holder = null;
			// New rows inflate the layout and store a ViewHolders in the tag; recycled rows reuse
			// it, so findViewById runs once per row view.
			if (convertView == null) {
				holder = new ViewHolders();
				convertView = mInflaters.inflate(R.layout.quesition_text_item,
						null);
				holder.grid_btns = (TextView) convertView
						.findViewById(R.id.grid_btns);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolders) convertView.getTag();
			}
			holder.grid_btns.setText(list.get(position).getDepartmentName());
			return convertView;
		}

	}

	/**
	 * Caches a row's grid_btns TextView for del_adapter.
	 */
	private class ViewHolders {
		public TextView grid_btns;
	}

}
