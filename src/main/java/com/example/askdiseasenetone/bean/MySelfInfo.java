package com.example.askdiseasenetone.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class MySelfInfo {
	private String UserName;
	private String Sex;
	private String Birthday;
	private String City;
	private String Subcity;
	private String SelfDescription;
	private String UserHeadImageURL;
	/**
	 * Reads the profile keys from the top level of json. A missing key gives "", which the
	 * callers show as a placeholder. Text that is not a JSON object is only printed and leaves
	 * every field null.
	 */
	public MySelfInfo(String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			UserName = jsonObject.optString("UserName");
			Sex = jsonObject.optString("Sex");
			Birthday = jsonObject.optString("Birthday");
			City = jsonObject.optString("City");
			Subcity = jsonObject.optString("Subcity");
			SelfDescription = jsonObject.optString("SelfDescription");
			UserHeadImageURL = jsonObject.optString("UserHeadImageURL");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	public String getUserName() {
		return UserName;
	}
	public String getSex() {
		return Sex;
	}
	public String getBirthday() {
		return Birthday;
	}
	public String getCity() {
		return City;
	}
	public String getSubcity() {
		return Subcity;
	}
	public String getSelfDescription() {
		return SelfDescription;
	}
	public String getUserHeadImageURL() {
		return UserHeadImageURL;
	}
}
