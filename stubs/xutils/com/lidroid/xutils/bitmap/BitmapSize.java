// Stands in for xUtils 2 in this project: a width and height in pixels, used as the largest size BitmapUtils decodes to.
package com.lidroid.xutils.bitmap;

public class BitmapSize {

	private final int width;
	private final int height;

	public BitmapSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public BitmapSize scaleDown(int factor) {
		return new BitmapSize(width / factor, height / factor);
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
