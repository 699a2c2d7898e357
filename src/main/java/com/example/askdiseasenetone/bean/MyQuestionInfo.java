/*
 * Holds a question's ID, description and time as strings, filled from a JSON object or from direct
 * values.
 */
package com.example.askdiseasenetone.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class MyQuestionInfo {
	private String QuestionID;
	private String QuestionDescription;
	private String QuestionTime;
	/**
	 * Stores the values as given, without checks.
	 */
	public MyQuestionInfo(String questionID, String questionDescription,
			String questionTime) {
		super();
		QuestionID = questionID;
		QuestionDescription = questionDescription;
		QuestionTime = questionTime;
	}
	public MyQuestionInfo() {
		super();
	}
	public String getQuestionID() {
		return QuestionID;
	}
	/**
	 * Expects the capitalised key QuestionTime, unlike HistoryInfo's questionTime. A missing key
	 * is printed and swallowed, leaving that field and all later ones null, while the object is
	 * still returned.
	 */
	public MyQuestionInfo(JSONObject json) {
		try {
			this.QuestionID = json.getString("QuestionID");
			this.QuestionDescription = json.getString("QuestionDescription");
			this.QuestionTime = json.getString("QuestionTime");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void setQuestionID(String questionID) {
		QuestionID = questionID;
	}
	public String getQuestionDescription() {
		return QuestionDescription;
	}
	public void setQuestionDescription(String questionDescription) {
		QuestionDescription = questionDescription;
	}
	public String getQuestionTime() {
		return QuestionTime;
	}
	public void setQuestionTime(String questionTime) {
		QuestionTime = questionTime;
	}
	
}
