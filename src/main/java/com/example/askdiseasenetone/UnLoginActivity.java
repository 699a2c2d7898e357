/*
 * Login screen with two navigation buttons, one back to the main screen and one to registration.
 * The login button sends the user name in the URL built by getURL and the password in a POST body.
 * When LoginResult is "0", it stores the returned UserID and a hashed password in the "data"
 * preferences, which TelephoneActivity reads to decide whether the user is logged in, and then
 * opens LoginActivity.
 */
package com.example.askdiseasenetone;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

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

public class UnLoginActivity extends BaseActivity {
	@ViewInject(R.id.unlogin_re) private TextView unlogin_re;
	@ViewInject(R.id.unlogin_back) private Button unlogin_back;
	@ViewInject(R.id.unlogin_name) private EditText unlogin_name;
	@ViewInject(R.id.unlogin_password) private EditText unlogin_password;
	@ViewInject(R.id.unlogin_btn) Button unlogin_btn;
	/**
	 * One Intent is shared by all navigation here; each handler sets its target class before
	 * starting it.
	 */
	private Intent intent=new Intent();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.unlogin_activity);
        ViewUtils.inject(UnLoginActivity.this);
    }
	@OnClick(R.id.unlogin_back)
    public void get_back(View v){
    	intent.setClass(UnLoginActivity.this, MainActivity.class);
    	startActivity(intent);
    }
    @OnClick(R.id.unlogin_re)
    public void get_re(View v){
    	intent.setClass(UnLoginActivity.this, RegisterActivity.class);
    	startActivity(intent);
    }
    @OnClick(R.id.unlogin_btn)
    public void get_login(View v){
    	HashMap<String, String> params=new HashMap<String, String>();
		params.put("op", "LoginIn");
		 params.put("UserName",unlogin_name.getText().toString());
		 // 密码放在POST的请求体里，不出现在URL中
		 RequestParams body=new RequestParams();
		 body.addBodyParameter("PassWord",unlogin_password.getText().toString());
		 HttpUtils http=new HttpUtils();
			http.configCurrentHttpCacheExpiry(1000*10);
			// onStart and onLoading show toasts, giving visible progress while the request runs.
			http.send(HttpRequest.HttpMethod.POST, getURL(params), body, new RequestCallBack<String>() {

				@Override
				public void onStart() {
					showToast("开始查询");
					
				}
				@Override
				public void onLoading(long total, long current, boolean isUploading) {
					// Shows the bytes transferred so far against the total.
					showToast(current+"/"+total);
				}
				
				@Override
				public void onSuccess(ResponseInfo<String> responseinfo) {
					try {
						JSONObject jsonObject=new JSONObject(StringEscapeUtils.unescapeJava(responseinfo.result));
						if(jsonObject.getString("LoginResult").equals("0")){
							showToast(jsonObject.getString("ResultDescription"));
							SharedPreferences sharedPreferences=getSharedPreferences("data", MODE_PRIVATE);
			    			SharedPreferences.Editor sharedata=sharedPreferences.edit();
			    			sharedata.putString("UserID", jsonObject.getString("UserID"));
			    			// Stores the value hashPassword derives from the returned UserID and
			    			// the password field as it reads at callback time.
			    			sharedata.putString("PassWord", hashPassword(jsonObject.getString("UserID"), unlogin_password.getText().toString()));
			    			// commit writes synchronously, so the UserID is saved before
			    			// LoginActivity starts.
			    			sharedata.commit();
			    			intent.setClass(UnLoginActivity.this, LoginActivity.class);
			    			startActivity(intent);
						}else{
							showToast(jsonObject.getString("ResultDescription"));
						}
					} catch (JSONException e) {
						
						e.printStackTrace();
					}
				}
				@Override
				public void onFailure(HttpException e, String s) {
					// Shows the message text the library passes with the failure.
					showToast(s);
					
				}
			});
    }
}
