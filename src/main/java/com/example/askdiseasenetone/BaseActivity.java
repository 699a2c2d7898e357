package com.example.askdiseasenetone;

import android.app.Activity;
import android.util.Base64;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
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
	 * What the "data" preferences keep of a password as PassWord: the Base64 SHA-256 of the UserID
	 * and the password, so that the password itself is never stored.
	 */
	public static String hashPassword(String userID, String password) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest((userID + ":" + password).getBytes("UTF-8"));
			return Base64.encodeToString(digest, Base64.NO_WRAP);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Milliseconds as yyyy-MM-dd HH:mm in the default time zone.
	 */
	public String strToDateLong(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
	}
}
