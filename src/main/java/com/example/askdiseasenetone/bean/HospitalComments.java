package com.example.askdiseasenetone.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class HospitalComments {
	private String Nickname;
	private String CommentTime;
	private String CommentContent;
	private String One;
	private String Two;
	private String Three;
	private String Four;
	/**
	 * Reads the seven keys in this order. If one is missing, getString throws and the error is only
	 * printed. That field and every one read after it stay null.
	 */
	public HospitalComments(JSONObject jsonObject) {
		try {
			Nickname = jsonObject.getString("Nickname");
			CommentTime = jsonObject.getString("CommentTime");
			CommentContent = jsonObject.getString("CommentContent");
			One = jsonObject.getString("One");
			Two = jsonObject.getString("Two");
			Three = jsonObject.getString("Three");
			Four = jsonObject.getString("Four");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	public String getNickname() {
		return Nickname;
	}
	public String getCommentTime() {
		return CommentTime;
	}
	public String getCommentContent() {
		return CommentContent;
	}
	public String getOne() {
		return One;
	}
	public String getTwo() {
		return Two;
	}
	public String getThree() {
		return Three;
	}
	public String getFour() {
		return Four;
	}
}
