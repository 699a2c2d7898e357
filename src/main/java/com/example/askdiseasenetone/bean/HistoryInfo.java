/*
 * Holds one question entry's ID, description and time as strings, filled either from a JSON object
 * or directly through constructors and setters.
 */
package com.example.askdiseasenetone.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class HistoryInfo {
	private String QuestionID;
	private String QuestionDescription;
	private String questionTime;
	/**
	 * Reads QuestionID, QuestionDescription and the lowercase questionTime key, in that order. A
	 * missing key stops reading at that point, so that field and every later one stay null; the
	 * error is only printed, and the object is still created.
	 */
	public HistoryInfo(JSONObject josn) {
		try {
			this.QuestionID=josn.getString("QuestionID");
			this.QuestionDescription=josn.getString("QuestionDescription");
			this.questionTime=josn.getString("questionTime");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	public String getQuestionID() {
		return QuestionID;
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
		return questionTime;
	}
	public void setQuestionTime(String questionTime) {
		this.questionTime = questionTime;
	}
	public HistoryInfo(String questionID, String questionDescription,
			String questionTime) {
		super();
		QuestionID = questionID;
		QuestionDescription = questionDescription;
		this.questionTime = questionTime;
	}
	public HistoryInfo() {
		super();
	}
}
