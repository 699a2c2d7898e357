/*
 * A shared record for both question posts and chat messages. QuestionDetail fills the user,
 * question and time fields and leaves ChatMessage null, while QuestionMessages fills user, time
 * and ChatMessage and leaves the three question fields null.
 */
package com.example.askdiseasenetone.bean;

public class MessageInfo {
	private String UserID;
	private String UserHeadImageURL;
	private String QuestionContent;
	private String QuestionDetail;
	private String QuestionImage;
	private String SendTime;
	private String ChatMessage;

	/**
	 * Leaves all seven fields null.
	 */
	public MessageInfo() {
		
	}
	/**
	 * The parameter order must match the field order here. Both JSON beans call this constructor
	 * positionally, and every argument is a String, so swapping two arguments would misplace
	 * values without any compile error.
	 */
	public MessageInfo(String userID, String userHeadImageURL,
			String questionContent, String questionDetail,
			String questionImage, String sendTime, String chatMessage) {
		super();
		UserID = userID;
		UserHeadImageURL = userHeadImageURL;
		QuestionContent = questionContent;
		QuestionDetail = questionDetail;
		QuestionImage = questionImage;
		SendTime = sendTime;
		ChatMessage = chatMessage;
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
	 * Null for entries built from QuestionDetail.
	 */
	public String getChatMessage() {
		return ChatMessage;
	}
	public void setChatMessage(String chatMessage) {
		ChatMessage = chatMessage;
	}
}
