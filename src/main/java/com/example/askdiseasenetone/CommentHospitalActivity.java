/*
 * Lets the signed-in user score the hospital whose ID comes in the launching intent on four
 * ratings, write a comment and submit it. onCreate loads the user's profile, using the UserID
 * stored in the "data" preferences, to fill the name, birthday and avatar views. It then wires
 * each CustomRatingBar to store its score as a string in one to four. The comment button checks
 * the text, and get_comment sends the scores and text in one GET request built by getURL, showing
 * the server's ResultDescription.
 */
package com.example.askdiseasenetone;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.askdiseasenetone.bean.MySelfInfo;
import com.example.askdiseasenetone.view.CustomRatingBar;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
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

public class CommentHospitalActivity extends BaseActivity {
	@ViewInject(R.id.comment_name)
	TextView comment_name;
	@ViewInject(R.id.comment_time)
	TextView comment_time;
	CustomRatingBar ratingbar1;
	CustomRatingBar ratingbar2;
	CustomRatingBar ratingbar3;
	CustomRatingBar ratingbar4;
	/**
	 * Score strings for the four bars, e.g. a score of 3.5f becomes "3.5"; each stays null until
	 * its bar reports a change and is put into the request as it is.
	 */
	String one;
	String two;
	String three;
	String four;
	private BitmapUtils bitmap;
	@ViewInject(R.id.comment_head)
	ImageView comment_head;
	@ViewInject(R.id.comment_btn)
	private Button comment_btn;
	@ViewInject(R.id.comment_ed)
	private EditText commentText;
	/**
	 * Opened before get_mySelf runs, because that request reads UserID from it.
	 */
	private SharedPreferences share;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_activity);
		ViewUtils.inject(this);
		share = this.getSharedPreferences("data", MODE_PRIVATE);
		bitmap = new BitmapUtils(this);
		bitmap.configDefaultLoadingImage(R.drawable.ic_launcher);
		bitmap.configDefaultLoadFailedImage(R.drawable.mianfeiwenbing);
		bitmap.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		// Relies on share being assigned above; the profile callback only touches views injected
		// by ViewUtils, not the rating bars found below.
		get_mySelf();
		ratingbar1 = (CustomRatingBar) findViewById(R.id.ratingbar1);
		ratingbar2 = (CustomRatingBar) findViewById(R.id.ratingbar2);
		ratingbar3 = (CustomRatingBar) findViewById(R.id.ratingbar3);
		ratingbar4 = (CustomRatingBar) findViewById(R.id.ratingbar4);
		ratingbar1.setOnScoreChanged(new CustomRatingBar.IRatingBarCallbacks() {
			@Override
			public void scoreChanged(float currentScore) {
				one = currentScore + "";
			}
		});
		ratingbar3.setOnScoreChanged(new CustomRatingBar.IRatingBarCallbacks() {
			@Override
			public void scoreChanged(float currentScore) {
				three = currentScore + "";
			}
		});
		ratingbar4.setOnScoreChanged(new CustomRatingBar.IRatingBarCallbacks() {
			@Override
			public void scoreChanged(float currentScore) {
				four = currentScore + "";
			}
		});
		ratingbar2.setOnScoreChanged(new CustomRatingBar.IRatingBarCallbacks() {
			@Override
			public void scoreChanged(float currentScore) {
				two = currentScore + "";
			}
		});
	}

	@OnClick(R.id.comment_btn)
	public void comment(View v) {
		// Only an exactly empty string is rejected; text made of spaces alone still goes to
		// get_comment.
		if (commentText.getText().toString().equals("")) {
			showToast("请输入您对医院的评价");
		} else {
			get_comment();
		}
	}

	public void get_comment() {
		SharedPreferences share = getSharedPreferences("data", MODE_PRIVATE);
		// Null when no UserID has been stored; the value is put into the request unchanged.
		String id = share.getString("UserID", null);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("op", "SubmitHospitalComment");
		map.put("HospitalID", getIntent().getStringExtra("HospitalID"));
		map.put("UserID", id);
		map.put("One", one);
		map.put("Two", two);
		map.put("Three", three);
		map.put("Four", four);
		map.put("CommentContent", commentText.getText().toString());
		HttpUtils http = new HttpUtils();
		// Identical GET URLs may be answered from the xUtils cache for 10 seconds.
		http.configCurrentHttpCacheExpiry(10 * 1000);
		http.send(HttpRequest.HttpMethod.GET, getURL(map),
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							// The body is unescaped first, so Java-style escape sequences in the
							// response become real characters before JSON parsing.
							JSONObject json = new JSONObject(
									StringEscapeUtils.unescapeJava(responseInfo.result));
							// Whatever SubmitResult holds, the message shown is the server's
							// ResultDescription.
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
	}

	private MySelfInfo info;

	public void get_mySelf() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("op", "PersonalMessage");
		map.put("UserID", share.getString("UserID", null));
		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(10 * 1000);
		http.send(HttpRequest.HttpMethod.GET, getURL(map),
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// MySelfInfo builds itself from the raw response text; empty name or
						// birthday fields get placeholder text below.
						info = new MySelfInfo(responseInfo.result);
						if (info.getUserName().equals("")) {
							comment_name.setText("未填写");
						} else {
							comment_name.setText("患者："
									+ info.getUserName());
						}
						if (info.getBirthday().equals("")) {
							comment_time.setText("未设置");
						} else {
							comment_time.setText(info.getBirthday());
						}
						// With no URL the ImageView keeps its layout image; otherwise BitmapUtils
						// loads it, showing ic_launcher while loading and mianfeiwenbing if
						// loading fails.
						if (!info.getUserHeadImageURL().equals("")) {
							bitmap.display(comment_head,
									info.getUserHeadImageURL());
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						showToast("请连接网络");
					}
				});
	}
}
