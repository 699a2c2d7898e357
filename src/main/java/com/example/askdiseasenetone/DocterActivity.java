/*
 * Shows one doctor's profile from the Intent extras, fetches the longer description from the
 * server, and lets the user ask for a phone callback, save or remove the doctor as a favorite, or
 * open the doctor's question and history screens. onCreate builds hotDoctors from the same extras
 * and reads the stored UserID to set the favorite flag check. The click handler collent later
 * flips check and writes the change through DataProvider. The network calls go through getURL with
 * xUtils HttpUtils, and their callbacks update views or show toasts.
 */
package com.example.askdiseasenetone;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.askdiseasenetone.bean.HotDoctors;
import com.example.askdiseasenetone.db.DataProvider;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class DocterActivity extends BaseActivity {

	@ViewInject(R.id.docter_headImage)
	ImageView docter_headImage;
	@ViewInject(R.id.docter_name)
	TextView docter_name;
	@ViewInject(R.id.docter_SimpleDescription)
	TextView docter_SimpleDescription;
	@ViewInject(R.id.docter_DoctorAbility)
	TextView docter_DoctorAbility;
	@ViewInject(R.id.docter_hospital)
	TextView docter_hospital;
	/**
	 * Image loader set up in onCreate with a placeholder, a failure image, RGB_565 decoding and a
	 * maximum size of the screen size scaled down by 3.
	 */
	private BitmapUtils bitmap;
	@ViewInject(R.id.docter_tel_ed)
	EditText docter_tel_ed;
	@ViewInject(R.id.docter_tel_tx)
	TextView docter_tel_tx;
	
	@ViewInject(R.id.docter_check_collent)
	LinearLayout docter_check_collent;
	@ViewInject(R.id.docter_collent_image)
	ImageView docter_collent_image;
	/**
	 * Private "data" preferences, where a non-null "UserID" counts as logged in and also selects
	 * which DataProvider instance is opened.
	 */
	private SharedPreferences share;
	
	/**
	 * Holds the doctor fields copied from the extras, so saveDoctorInfo can store them and the
	 * navigation handlers can pass the ID and name on.
	 */
	private HotDoctors hotDoctors;
	private SQLiteDatabase db;
	@ViewInject(R.id.docter_quesition_collent)
	LinearLayout docter_quesition_collent;	
	@ViewInject(R.id.docter_btn)
	Button docter_btn;	
	@ViewInject(R.id.docter_level)
	TextView docter_level;
	@ViewInject(R.id.docter_collent_text)
	TextView docter_collent_text;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.docter_activity);
		// Must run after setContentView so the @ViewInject fields find their views; before it they
		// are null.
		ViewUtils.inject(this);
		bitmap = new BitmapUtils(this);

		bitmap.configDefaultLoadingImage(R.drawable.ic_launcher); // 设置加载时的图片
		bitmap.configDefaultLoadFailedImage(R.drawable.mianfeiwenbing);
		bitmap.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		bitmap.configDefaultBitmapMaxSize(BitmapCommonUtils
				.getScreenSize(this).scaleDown(3));
		
		share = this.getSharedPreferences("data", MODE_PRIVATE);
		
		// With no stored UserID the favorite star starts unfilled and no database is opened;
		// otherwise hasDoctorInfo looks up this DoctorID in that user's store.
		if (share.getString("UserID", null) == null)
			check = false;
		else
			check = DataProvider.hasDoctorInfo(DataProvider.getInstance(
					getApplicationContext(), share.getString("UserID", null)),
					getIntent().getStringExtra("DoctorID"));
		if (check) {
			docter_collent_image.setBackgroundResource(R.drawable.xingxings);
			docter_collent_text.setText("已收藏");
		} else {
			docter_collent_image.setBackgroundResource(R.drawable.cc1);
			docter_collent_text.setText("收藏医生");
		}
		docter_DoctorAbility.setText(getIntent().getStringExtra("DoctorAbility"));
		docter_level.setText(getIntent().getStringExtra("DoctorLevel"));
		docter_name.setText(getIntent().getStringExtra("DoctorName"));
		docter_hospital.setText(getIntent().getStringExtra("DoctorHospital"));
		// Every extra, including the head image URL, is copied here because saving a favorite
		// stores this object rather than the views.
		hotDoctors = new HotDoctors();
		hotDoctors.setDoctorID(getIntent().getStringExtra("DoctorID"));
		hotDoctors.setDoctorHeadImageURL(getIntent().getStringExtra("DoctorHeadImageURL"));
		hotDoctors.setDoctorLevel(getIntent().getStringExtra("DoctorLevel"));
		hotDoctors.setDoctorName(getIntent().getStringExtra("DoctorName"));
		hotDoctors.setDoctorHospital(getIntent().getStringExtra("DoctorHospital"));
		hotDoctors.setDoctorAbility(getIntent().getStringExtra("DoctorAbility"));
		
		
		// The simple description is the only field not passed in the extras, so it is filled in
		// later by the asynchronous response while the rest show at once.
		get_doctorDetail();
		bitmap.display(docter_headImage,
				getIntent().getStringExtra("DoctorHeadImageURL"));
	}

	/**
	 * Only a completely empty field is rejected; any other text, spaces included, is sent as the
	 * number.
	 */
	@OnClick(R.id.docter_tel_tx)
	public void get_tels(View v) {
		if(docter_tel_ed.getText().toString().equals("")){
			showToast("请输入你的电话号码");
			return;
		}
		get_tel();
	}

	/**
	 * Sends op=QuickTelephone with the typed number as a GET built by getURL, and shows the
	 * server's ResultDescription as a toast.
	 */
	public void get_tel() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("op", "QuickTelephone");
		params.put("Telephone", docter_tel_ed.getText().toString());
		HttpUtils httpUtils = new HttpUtils();

		// 10 * 1000 ms, so an identical GET within 10 seconds can be answered from the xUtils
		// cache.
		httpUtils.configCurrentHttpCacheExpiry(10 * 1000);
		httpUtils.send(HttpRequest.HttpMethod.GET, getURL(params),
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> message) {
						try {
							JSONObject json1 = new JSONObject(StringEscapeUtils.unescapeJava(message.result));
							if(json1.getString("TelephoneResult").equals("0")){
								showToast(json1.getString("ResultDescription"));
							}else{
								showToast(json1.getString("ResultDescription"));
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
	 * Requests op=DoctorDetail for the DoctorID extra and puts DoctorSimpleDescription into its
	 * TextView; a network failure shows the connect-to-network toast instead.
	 */
	public void get_doctorDetail() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("op", "DoctorDetail");
		params.put("DoctorID", getIntent().getStringExtra("DoctorID"));
		HttpUtils httpUtils = new HttpUtils();

		httpUtils.configCurrentHttpCacheExpiry(10 * 1000);
		httpUtils.send(HttpRequest.HttpMethod.GET, getURL(params),
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> message) {

						try {
							JSONObject json = new JSONObject(
									StringEscapeUtils.unescapeJava(message.result));
							docter_SimpleDescription
									.setText(json
											.getString("DoctorSimpleDescription"));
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
	 * True while this doctor is in the current user's favorites; set once in onCreate and changed
	 * only by collent after its database call.
	 */
	private boolean check;
	/**
	 * The question screen receives both the doctor's ID and name from hotDoctors.
	 */
	@OnClick(R.id.docter_quesition_collent)
	public void docter_quesition_collent(View v) {
		Intent intent = new Intent();
		intent.setClass(DocterActivity.this, QuestionActivity.class);
		intent.putExtra("DoctorID", hotDoctors.getDoctorID());
		intent.putExtra("DoctorName", hotDoctors.getDoctorName());
		startActivity(intent);
	}
	
	/**
	 * The history screen receives only the DoctorID, which it sends as the DoctorID parameter of
	 * its DoctorResponse requests.
	 */
	@OnClick(R.id.docter_btn)
	public void docter_btn(View v) {
		Intent intent = new Intent();
		intent.setClass(DocterActivity.this, DocterHistoryActivity.class);
		intent.putExtra("DoctorID", hotDoctors.getDoctorID());
		
		startActivity(intent);
	}

	/**
	 * Toggles the favorite. UserID is re-read on every click, and without it nothing is written
	 * and check stays as it was. For example, with check true and a user logged in, the row is
	 * deleted, check becomes false and the icon switches to cc1.
	 */
	@OnClick(R.id.docter_check_collent)
	public void collent(View v) {
		if (check) {
			if(share.getString("UserID", null)==null){
				showToast("请先登录再取消收藏");
			}else{
				// The current state is collected, so this branch deletes the doctor by DoctorID.
				DataProvider.deleteDoctorInfo(DataProvider.getInstance(getApplicationContext(), share.getString("UserID", null)),
						getIntent().getStringExtra("DoctorID"));
				check = false;
				docter_collent_image.setBackgroundResource(R.drawable.cc1);
				docter_collent_text.setText("收藏医生");
			}
		} else {
			if(share.getString("UserID", null)==null){
					showToast("请先登录再进行收藏");
			}else{
				// Stores the hotDoctors object built in onCreate under the current user's
				// DataProvider instance.
				DataProvider.saveDoctorInfo(DataProvider.getInstance(getApplicationContext(), share.getString("UserID", null)), hotDoctors);
				check = true;
				docter_collent_image.setBackgroundResource(R.drawable.xingxings);
				docter_collent_text.setText("已收藏");
			}
			
			
		}

	}

}
