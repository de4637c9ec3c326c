package com.talvozo.fx.entity;

/**
 * One picture of a goods' picture pager.
 */
public class Banner {

	/**
	 * Null until set by whoever parses the goods pictures.
	 */
	private String imgUrl;

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
}
