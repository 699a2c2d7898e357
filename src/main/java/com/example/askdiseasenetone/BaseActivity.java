package com.example.askdiseasenetone;

import android.app.Activity;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of every screen: a short toast, the server URL builder and the comment time format.
 */
public class BaseActivity extends Activity {

	public void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Appends the params to the server_url string as a UTF-8 encoded query. A param whose value is
	 * null is left out, e.g. {op=Login, UserID=null} gives server_url?op=Login.
	 */
	public String getURL(HashMap<String, String> params) {
		StringBuilder url = new StringBuilder(getString(R.string.server_url)).append("?");
		String and = "";
		try {
			for (Map.Entry<String, String> param : params.entrySet()) {
				if (param.getValue() != null) {
					url.append(and).append(URLEncoder.encode(param.getKey(), "UTF-8"))
							.append("=").append(URLEncoder.encode(param.getValue(), "UTF-8"));
					and = "&";
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return url.toString();
	}

	/**
	 * Milliseconds as yyyy-MM-dd HH:mm in the default time zone.
	 */
	public String strToDateLong(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
	}
}
