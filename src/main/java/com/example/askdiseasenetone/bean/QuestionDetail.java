/*
 * Parses a question's poster, text, image data and send time from JSON. It then packages the same
 * values into a MessageInfo, the shared record that QuestionMessages also produces.
 */
package com.example.askdiseasenetone.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionDetail {
	private String UserID;
	private String UserHeadImageURL;
	private String QuestionContent;
	private String QuestionDetail;
	private String QuestionImage;
	private String SendTime;
	/**
	 * Set only by the JSON constructor or by setMessageInfo; the other two constructors leave it
	 * null. It is filled once, so later setter calls on the plain fields do not change it.
	 */
	private MessageInfo messageInfo;
	public MessageInfo getMessageInfo() {
		return messageInfo;
	}
	public void setMessageInfo(MessageInfo messageInfo) {
		this.messageInfo = messageInfo;
	}
	/**
	 * Reads six keys in order, then builds messageInfo. A missing key jumps to the catch before
	 * messageInfo is built, so getMessageInfo returns null for such input.
	 */
	public QuestionDetail(JSONObject json) {
		try {
			this.UserID =json.getString("UserID");
			this.UserHeadImageURL =json.getString("UserHeadImageURL");
			this.QuestionContent =json.getString("QuestionContent");
			this.QuestionDetail =json.getString("QuestionDetail");
			this.QuestionImage =json.getString("QuestionImage");
			QuestionImage questionImage = new QuestionImage(QuestionImage);
			this.SendTime =json.getString("SendTime");
			// Calls MessageInfo's seven-argument constructor positionally. ChatMessage is passed
			// as null because this JSON supplies no such key.
			this.messageInfo=new MessageInfo(UserID, UserHeadImageURL, QuestionContent, QuestionDetail, QuestionImage, SendTime, null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	public String getUserID() {
		return UserID;
	}
	public void setUserID(String userID) {
		UserID = userID;
	}
	public String getUserHeadImageURL() {
		return UserHeadImageURL;
	}
	public void setUserHeadImageURL(String userHeadImageURL) {
		UserHeadImageURL = userHeadImageURL;
	}
	public String getQuestionContent() {
		return QuestionContent;
	}
	public void setQuestionContent(String questionContent) {
		QuestionContent = questionContent;
	}
	public String getQuestionDetail() {
		return QuestionDetail;
	}
	public void setQuestionDetail(String questionDetail) {
		QuestionDetail = questionDetail;
	}
	public String getQuestionImage() {
		return QuestionImage;
	}
	public void setQuestionImage(String questionImage) {
		QuestionImage = questionImage;
	}
	public String getSendTime() {
		return SendTime;
	}
	public void setSendTime(String sendTime) {
		SendTime = sendTime;
	}
	/**
	 * Does not build messageInfo, so callers that need the MessageInfo form must call
	 * setMessageInfo themselves.
	 */
	public QuestionDetail(String userID, String userHeadImageURL,
			String questionContent, String questionDetail,
			String questionImage, String sendTime) {
		super();
		UserID = userID;
		UserHeadImageURL = userHeadImageURL;
		QuestionContent = questionContent;
		QuestionDetail = questionDetail;
		QuestionImage = questionImage;
		SendTime = sendTime;
	}
	public QuestionDetail() {
		super();
	}
}
