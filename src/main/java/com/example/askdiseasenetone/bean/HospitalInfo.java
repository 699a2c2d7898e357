/*
 * Holds one hospital's listing data as six strings, built from a JSON object or set field by
 * field. No value is checked or converted, so the comment value and level stay as plain text.
 */
package com.example.askdiseasenetone.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class HospitalInfo {

	private String HospitalID;
	private String HospitalHeadImageURL;
	private String HospitalName;
	private String HospitalAbility;
	private String CommentValue;
	private String HospitalLevel;
	/**
	 * Reads the six keys in declaration order, and any JSONException is printed and swallowed, so
	 * the object is still created. For example, if HospitalName is absent, HospitalID and
	 * HospitalHeadImageURL hold values and the remaining four fields stay null.
	 */
	public HospitalInfo(JSONObject jsonObject){
		try {
			HospitalID = jsonObject.getString("HospitalID");
			HospitalHeadImageURL = jsonObject.getString("HospitalHeadImageURL");
			HospitalName = jsonObject.getString("HospitalName");
			HospitalAbility = jsonObject.getString("HospitalAbility");
			CommentValue = jsonObject.getString("CommentValue");
			HospitalLevel = jsonObject.getString("HospitalLevel");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Leaves every field null until the setters fill them.
	 */
	public HospitalInfo(){
		super();
	}
	public String getHospitalID() {
		return HospitalID;
	}
	public void setHospitalID(String hospitalID) {
		HospitalID = hospitalID;
	}
	public String getHospitalHeadImageURL() {
		return HospitalHeadImageURL;
	}
	public void setHospitalHeadImageURL(String hospitalHeadImageURL) {
		HospitalHeadImageURL = hospitalHeadImageURL;
	}
	public String getHospitalName() {
		return HospitalName;
	}
	public void setHospitalName(String hospitalName) {
		HospitalName = hospitalName;
	}
	public String getHospitalAbility() {
		return HospitalAbility;
	}
	public void setHospitalAbility(String hospitalAbility) {
		HospitalAbility = hospitalAbility;
	}
	public String getCommentValue() {
		return CommentValue;
	}
	public void setCommentValue(String commentValue) {
		CommentValue = commentValue;
	}
	public String getHospitalLevel() {
		return HospitalLevel;
	}
	public void setHospitalLevel(String hospitalLevel) {
		HospitalLevel = hospitalLevel;
	}
	/**
	 * Assigns all six fields directly, without any JSON parsing, for callers that already hold the
	 * values.
	 */
	public HospitalInfo(String hospitalID, String hospitalHeadImageURL,
			String hospitalName, String hospitalAbility, String commentValue,
			String hospitalLevel) {
		super();
		HospitalID = hospitalID;
		HospitalHeadImageURL = hospitalHeadImageURL;
		HospitalName = hospitalName;
		HospitalAbility = hospitalAbility;
		CommentValue = commentValue;
		HospitalLevel = hospitalLevel;
	}
	
	
}
