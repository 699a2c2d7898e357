/*
 * Shows the logged-in user's account page. onCreate loads the profile with a GET request carrying
 * op PersonalMessage and the stored UserID, and the callback fills in the name, birthday and city
 * line, and the avatar. Each click handler reuses the single intent field, setting a new target
 * class before startActivity. Logout clears the "data" preferences, which hold the UserID that
 * HospitalActivity checks, then opens UnLoginActivity.
 */
package com.example.askdiseasenetone;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.askdiseasenetone.bean.MySelfInfo;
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


/**
 * 登录页面
 */
public class LoginActivity extends BaseActivity {
	@ViewInject(R.id.login_my_docter)
	LinearLayout login_my_docter;
	@ViewInject(R.id.login_my_hostipal)
	LinearLayout login_my_hostipal;
	@ViewInject(R.id.imageView1)
	ImageView imageView1;
	@ViewInject(R.id.textView2)
	TextView textView2;
	@ViewInject(R.id.textView1)
	TextView textView1;
	@ViewInject(R.id.login_tiwen)
	RelativeLayout login_tiwen;
	@ViewInject(R.id.login_mima)
	RelativeLayout login_mima;
	@ViewInject(R.id.login_guanyu)
	RelativeLayout login_guanyu;
	@ViewInject(R.id.login_button)
	Button login_button;
	@ViewInject(R.id.login_back)
	ImageView login_back;
	@ViewInject(R.id.login_myself)
	RelativeLayout login_myself;
	/**
	 * Shared by every handler: setClass replaces the target each time, and no extras are ever
	 * added.
	 */
	private Intent intent = new Intent();
	private SharedPreferences share;
	private BitmapUtils bitmap;
	private MySelfInfo info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);
		// Must be read before get_mySelf, which needs the stored UserID; a missing key puts null
		// into the request parameters.
		share = getSharedPreferences("data", MODE_PRIVATE);
		ViewUtils.inject(this);
		bitmap = new BitmapUtils(this);
		bitmap.configDefaultLoadingImage(R.drawable.ic_launcher);
		bitmap.configDefaultLoadFailedImage(R.drawable.mianfeiwenbing);
		bitmap.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		get_mySelf();
	}

	/**
	 * 获取个人信息
	 */
	public void get_mySelf() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("op", "PersonalMessage");
		params.put("UserID", share.getString("UserID", null));
		HttpUtils http = new HttpUtils();
		// Repeated GETs for the same URL may be served from the xUtils cache for 10000 ms.
		http.configCurrentHttpCacheExpiry(10000);
		http.send(HttpRequest.HttpMethod.GET, getURL(params),
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// MySelfInfo is built straight from the raw response string.
						info = new MySelfInfo(responseInfo.result);
						// An empty user name is shown as 未填写.
						if (info.getUserName().equals("")) {
							textView1.setText("未填写");
						} else {
							textView1.setText(info.getUserName());
						}
						// 未设置 appears only when the birthday and city plus subcity are all empty.
						// For example, with an empty birthday and city+subcity "AB", the text is
						// three spaces followed by "AB".
						if ((info.getBirthday().equals(""))
								&& (info.getCity() + info.getSubcity())
										.equals("")) {
							textView2.setText("未设置");
						} else {
							textView2.setText(info.getBirthday() + "   "
									+ info.getCity() + info.getSubcity());
						}
						// With an empty URL no load is started, and the image from the layout
						// stays.
						if (!info.getUserHeadImageURL().equals("")) {
							bitmap.display(imageView1,
									info.getUserHeadImageURL());
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						showToast("请连接网络");
					}
				});
	}

	/**
	 * 我的医院
	 */
	@OnClick(R.id.login_my_hostipal)
	public void list_hostipal(View view) {
		intent.setClass(LoginActivity.this, MyHospitalActivity.class);
		startActivity(intent);
	}

	/**
	 * 返回
	 */
	@OnClick(R.id.login_back)
	public void login_back(View view) {
		intent.setClass(LoginActivity.this, MainActivity.class);
		startActivity(intent);
	}

	/**
	 * 进入个人主页；
	 */
	@OnClick(R.id.login_myself)
	public void mySlef(View view) {
		intent.setClass(LoginActivity.this, MyselfActivity.class);
		startActivity(intent);
	}

	/**
	 * 关注的医生
	 */
	@OnClick(R.id.login_my_docter)
	public void list_docter(View view) {
		intent.setClass(LoginActivity.this, MyDocterActivity.class);
		startActivity(intent);

	}

	/**
	 * 个人提问
	 */
	@OnClick(R.id.login_tiwen)
	public void GoQuestion(View view) {
		intent.setClass(LoginActivity.this, MyQuestionActivity.class);
		startActivity(intent);
	}

	/**
	 * 修改密码
	 */
	@OnClick(R.id.login_mima)
	public void GoPassWord(View view) {
		intent.setClass(LoginActivity.this, SetpasswordActivity.class);
		startActivity(intent);
	}

	/**
	 * 关于我们
	 */
	@OnClick(R.id.login_guanyu)
	public void GoAbout(View view) {
		intent.setClass(LoginActivity.this, AboutActivity.class);
		startActivity(intent);
	}

	/**
	 * 退出登录
	 */
	@OnClick(R.id.login_button)
	public void GoLogout(View view) {
		SharedPreferences sharedPreferences = getSharedPreferences("data",
				Context.MODE_PRIVATE);
		// clear removes every key in "data", not only UserID; commit writes synchronously before
		// the next screen starts.
		sharedPreferences.edit().clear().commit();
		intent.setClass(LoginActivity.this, UnLoginActivity.class);
		startActivity(intent);
	}

}
