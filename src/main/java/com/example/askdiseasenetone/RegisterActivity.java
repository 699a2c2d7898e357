/*
 * Registers a new account by email. The user must give a name, an email and the same password
 * twice, with the first missing or mismatched field reported. The request is sent by POST with op,
 * Email and UserName in the URL and PassWord in the body. When RegisterResult is "0", the returned
 * UserID and a hashPassword value derived from it and the typed password are saved to the "data"
 * preferences, and LoginActivity opens.
 */
package com.example.askdiseasenetone;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册
 */
public class RegisterActivity extends BaseActivity {
	@ViewInject(R.id.re_email)
	private EditText re_email;
	@ViewInject(R.id.re_name)
	private EditText re_name;
	@ViewInject(R.id.re_btn)
	private Button re_btn;
	@ViewInject(R.id.re_password)
	private EditText re_password;
	@ViewInject(R.id.re_password1)
	private EditText re_password1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_activity);
		ViewUtils.inject(this);
	}

	/**
	 * 提交注册
	 * 
	 * @param view
	 */
	@OnClick(R.id.re_btn)
	public void Goregister(View view) {
		// Checks run in order and only the first problem is shown; both password fields must be
		// non-empty before they are compared.
		if (re_name.getText().toString().equals("")) {
			showToast("请输入您的姓名或者昵称");
		} else if (re_email.getText().toString().equals("")) {
			showToast("请输入邮箱");
		} else if (re_password.getText().toString().equals("")
				|| re_password1.getText().toString().equals("")) {
			showToast("请输入密码");
		} else if (!re_password1.getText().toString()
				.equals(re_password.getText().toString())) {
			showToast("两次输入的密码不一样");
		} else {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("op", "RegisterEmail");
			params.put("Email", re_email.getText().toString());
			params.put("UserName", re_name.getText().toString());
			// 密码放在POST的请求体里，不出现在URL中
			RequestParams body = new RequestParams();
			body.addBodyParameter("PassWord", re_password.getText().toString());
			HttpUtils http = new HttpUtils();
			// Sets the xUtils HTTP cache expiry for this HttpUtils instance to 10000 ms.
			http.configCurrentHttpCacheExpiry(10000);
			http.send(HttpRequest.HttpMethod.POST, getURL(params), body,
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
								JSONObject jsonObject = new JSONObject(
										StringEscapeUtils
												.unescapeJava(responseInfo.result));
								// Only RegisterResult "0" saves credentials and moves on; any
								// other value just shows ResultDescription.
								if (jsonObject.getString("RegisterResult")
										.equals("0")) {
									showToast(jsonObject
											.getString("ResultDescription"));
									SharedPreferences sharedata = getSharedPreferences(
											"data", MODE_PRIVATE);
									SharedPreferences.Editor editor = sharedata.edit();
									editor.putString("UserID",
											jsonObject.getString("UserID"));
									// Stores hashPassword(UserID, password), the same form
									// SetpasswordActivity computes to check the old password.
									editor.putString("PassWord", hashPassword(
											jsonObject.getString("UserID"), re_password.getText().toString()));
									// commit writes synchronously, so the values are stored before
									// LoginActivity starts.
									editor.commit();
									Intent intent = new Intent();
									intent.setClass(RegisterActivity.this,
											LoginActivity.class);
									startActivity(intent);
								} else {
									showToast(jsonObject
											.getString("ResultDescription"));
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
	}
}
