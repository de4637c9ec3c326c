/*
 * Bean for one shared-order entry: an id, a title, the goods name, two picture strings (picon and
 * picurl), a time and the text, each with a plain getter and setter.
 */
package com.talvozo.fx.bean;

//晒单
public class OrderShare extends Base {
	private int id;
	private String title;
	private String pname;
	private String picon;
	private String picurl;
	/**
	 * A long, as in the other beans; an entry never given a time reads 0.
	 */
	private long time;
	private String content;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPname() {
		return pname;
	}

	public void setPname(String pname) {
		this.pname = pname;
	}

	public String getPicon() {
		return picon;
	}

	public void setPicon(String picon) {
		this.picon = picon;
	}

	public String getPicurl() {
		return picurl;
	}

	public void setPicurl(String picurl) {
		this.picurl = picurl;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
