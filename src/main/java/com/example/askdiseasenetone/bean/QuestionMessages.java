/*
 * Parses one chat message's sender, text and send time from JSON. It mirrors them into a
 * MessageInfo, the same record type that QuestionDetail produces for the question itself.
 */
package com.example.askdiseasenetone.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionMessages {
	private String UserID;
	private String UserHeadImageURL;
	private String ChatMessage;
	private String SendTime;
	/**
	 * Filled only once, when the JSON is parsed, so later setter calls on the plain fields do not
	 * update it.
	 */
	private MessageInfo messageInfo;

	public MessageInfo getMessageInfo() {
		return messageInfo;
	}

	public void setMessageInfo(MessageInfo messageInfo) {
		this.messageInfo = messageInfo;
	}

	/**
	 * Reads four keys in order, then builds messageInfo with the three question fields null. A
	 * missing key skips that step, so getMessageInfo then returns null.
	 */
	public QuestionMessages(JSONObject json) {
		try {
			this.UserID = json.getString("UserID");
			this.UserHeadImageURL = json.getString("UserHeadImageURL");
			this.ChatMessage = json.getString("ChatMessage");
			this.SendTime = json.getString("SendTime");
			
			this.messageInfo=new MessageInfo(UserID, UserHeadImageURL, null, null, null, SendTime, ChatMessage);
			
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

	public String getChatMessage() {
		return ChatMessage;
	}

	public void setChatMessage(String chatMessage) {
		ChatMessage = chatMessage;
	}

	public String getSendTime() {
		return SendTime;
	}

	public void setSendTime(String sendTime) {
		SendTime = sendTime;
	}

	/**
	 * Leaves messageInfo null; set it separately if a MessageInfo is needed.
	 */
	public QuestionMessages(String userID, String userHeadImageURL,
			String chatMessage, String sendTime) {
		super();
		UserID = userID;
		UserHeadImageURL = userHeadImageURL;
		ChatMessage = chatMessage;
		SendTime = sendTime;
	}

	public QuestionMessages() {
		super();
	}

}
