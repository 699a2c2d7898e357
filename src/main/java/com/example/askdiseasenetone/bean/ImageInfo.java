/*
 * Wraps the single ADImageURLs string, which is stored and returned exactly as given, with no
 * splitting or validation.
 */
package com.example.askdiseasenetone.bean;

public class ImageInfo {
	private String ADImageURLs;

	public String getADImageURLs() {
		return ADImageURLs;
	}

	public void setADImageURLs(String aDImageURLs) {
		ADImageURLs = aDImageURLs;
	}

	public ImageInfo(String aDImageURLs) {
		super();
		ADImageURLs = aDImageURLs;
	}

	public ImageInfo() {
		super();
	}
}
