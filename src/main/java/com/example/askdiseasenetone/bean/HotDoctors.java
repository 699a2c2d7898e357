package com.example.askdiseasenetone.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class HotDoctors {
	private String DoctorID;
	private String DoctorHeadImageURL;
	private String DoctorName;
	private String DoctorLevel;
	private String DoctorHospital;
	private String DoctorAbility;
	private String DoctorDepartment;

	public HotDoctors(JSONObject jsonObject) {
		setFromJson(jsonObject);
	}
	/**
	 * Every field stays null until its setter or setFromJson runs.
	 */
	public HotDoctors() {
		super();
	}
	/**
	 * Takes values in the same order setFromJson reads them.
	 */
	public HotDoctors(String doctorID, String doctorHeadImageURL,
			String doctorName, String doctorLevel, String doctorHospital,
			String doctorAbility, String doctorDepartment) {
		super();
		DoctorID = doctorID;
		DoctorHeadImageURL = doctorHeadImageURL;
		DoctorName = doctorName;
		DoctorLevel = doctorLevel;
		DoctorHospital = doctorHospital;
		DoctorAbility = doctorAbility;
		DoctorDepartment = doctorDepartment;
	}
	/**
	 * Reads the seven keys in this order. If one is missing, getString throws and the error is only
	 * printed, so that field and every one read after it keep their old values.
	 */
	public void setFromJson(JSONObject jsonObject) {
		try {
			DoctorID = jsonObject.getString("DoctorID");
			DoctorHeadImageURL = jsonObject.getString("DoctorHeadImageURL");
			DoctorName = jsonObject.getString("DoctorName");
			DoctorLevel = jsonObject.getString("DoctorLevel");
			DoctorHospital = jsonObject.getString("DoctorHospital");
			DoctorAbility = jsonObject.getString("DoctorAbility");
			DoctorDepartment = jsonObject.getString("DoctorDepartment");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	public String getDoctorID() {
		return DoctorID;
	}
	public void setDoctorID(String doctorID) {
		DoctorID = doctorID;
	}
	public String getDoctorHeadImageURL() {
		return DoctorHeadImageURL;
	}
	public void setDoctorHeadImageURL(String doctorHeadImageURL) {
		DoctorHeadImageURL = doctorHeadImageURL;
	}
	public String getDoctorName() {
		return DoctorName;
	}
	public void setDoctorName(String doctorName) {
		DoctorName = doctorName;
	}
	public String getDoctorLevel() {
		return DoctorLevel;
	}
	public void setDoctorLevel(String doctorLevel) {
		DoctorLevel = doctorLevel;
	}
	public String getDoctorHospital() {
		return DoctorHospital;
	}
	public void setDoctorHospital(String doctorHospital) {
		DoctorHospital = doctorHospital;
	}
	public String getDoctorAbility() {
		return DoctorAbility;
	}
	public void setDoctorAbility(String doctorAbility) {
		DoctorAbility = doctorAbility;
	}
	public String getDoctorDepartment() {
		return DoctorDepartment;
	}
}
