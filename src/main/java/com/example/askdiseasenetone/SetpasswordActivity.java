/*
 * Changes the account password. The old password is checked locally by comparing
 * hashPassword(UserID, entry) with the stored "PassWord" value, and the new one must be non-empty.
 * Both passwords go in a POST body, with op and UserID in the URL. When SubmitResult is "0", the
 * stored value is replaced with the hash of the new password and LoginActivity opens.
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

public class SetpasswordActivity extends BaseActivity {
	@ViewInject(R.id.setpassword_btn)
	Button setpassword_btn;
	@ViewInject(R.id.setpassword_name)
	EditText setpassword_name;
	@ViewInject(R.id.setpassword_password)
	EditText setpassword_password;

	private SharedPreferences sharedata;
	private String userID;
	private String password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setpassword_activity);
		ViewUtils.inject(this);
		sharedata = getSharedPreferences("data", MODE_PRIVATE);
		// Read once at creation, so the old-password check uses these cached values until a
		// successful change updates password.
		userID = sharedata.getString("UserID", null);
		password = sharedata.getString("PassWord", null);
	}

	/**
	 * 修改密码
	 * 
	 * @param view
	 */
	@OnClick(R.id.setpassword_btn)
	public void setPassWord(View view) {
		// An empty entry and a wrong password give the same message, and no request is sent.
		if (setpassword_name.getText().toString().equals("")
				|| !hashPassword(userID, setpassword_name.getText().toString()).equals(password)) {
			showToast("旧密码输入有误");
		} else {
			if (setpassword_password.getText().toString().equals("")) {
				showToast("请输入新密码");
			} else {
				/**
				 * 请求服务器
				 */
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("op", "SetPassword");
				// UserID is read from the preferences again here, not taken from the cached field.
				params.put("UserID",sharedata.getString("UserID", null));
				// 密码放在POST的请求体里，不出现在URL中
				RequestParams body = new RequestParams();
				body.addBodyParameter("OldPassword", setpassword_name.getText()
						.toString());
				body.addBodyParameter("NewPassword", setpassword_password.getText()
						.toString());
				HttpUtils http = new HttpUtils();
				http.configCurrentHttpCacheExpiry(10000);
				http.send(HttpRequest.HttpMethod.POST, getURL(params), body,
						new RequestCallBack<String>() {
							@Override
							public void onSuccess(
									ResponseInfo<String> responseInfo) {
								try {
									JSONObject jsonObject = new JSONObject(
											StringEscapeUtils
													.unescapeJava(responseInfo.result));
									if (jsonObject.getString("SubmitResult")
											.equals("0")) {
										showToast(jsonObject
												.getString("ResultDescription"));
										// Recomputed in the same form RegisterActivity stores, so
										// the next local check accepts the new password.
										password = hashPassword(userID, setpassword_password.getText().toString());
										// Persists the new hash so later screens and restarts
										// check against it.
										sharedata.edit().putString("PassWord", password).commit();
										Intent intent = new Intent();
										intent.setClass(
												SetpasswordActivity.this,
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
							public void onFailure(HttpException error,
									String msg) {
								// Any network failure shows this message, and the stored password
								// is left unchanged.
								showToast("请连接网络");
							}
						});

			}
		}
	}

}
