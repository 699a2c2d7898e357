/*
 * Describes one attachment of a question as six strings, taken from a nested JSON object or given
 * directly.
 */
package com.example.askdiseasenetone.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionImage {

	private String id;
	/**
	 * Kept as a string rather than a boolean, so whatever text the JSON held is returned
	 * unchanged.
	 */
	private String is_image;
	private String file_name;
	private String access_key;
	private String attachment;
	private String thumb;


	/**
	 * Parses the text as a JSON object and reads the six fields from its child under the fixed key
	 * "938". Malformed text, a missing child or a missing field is printed and swallowed, leaving
	 * the remaining fields null.
	 */
	public QuestionImage(String jsonString) {
		try {
			 JSONObject json = new JSONObject(jsonString);
			 JSONObject json2 = json.getJSONObject("938");
			this.id = json2.getString("id");
			this.is_image = json2.getString("is_image");
			this.file_name = json2.getString("file_name");
			this.access_key = json2.getString("access_key");
			this.attachment = json2.getString("attachment");
			this.thumb = json2.getString("thumb");
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getIs_image() {
		return is_image;
	}

	public void setIs_image(String is_image) {
		this.is_image = is_image;
	}

	public String getFile_name() {
		return file_name;
	}

	public void setFile_name(String file_name) {
		this.file_name = file_name;
	}

	public String getAccess_key() {
		return access_key;
	}

	public void setAccess_key(String access_key) {
		this.access_key = access_key;
	}

	public String getAttachment() {
		return attachment;
	}

	public void setAttachment(String attachment) {
		this.attachment = attachment;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	/**
	 * Stores the six values directly, without parsing.
	 */
	public QuestionImage(String id, String is_image, String file_name,
			String access_key, String attachment, String thumb) {
		super();
		this.id = id;
		this.is_image = is_image;
		this.file_name = file_name;
		this.access_key = access_key;
		this.attachment = attachment;
		this.thumb = thumb;
	}

	public QuestionImage() {
		super();
	}

}
