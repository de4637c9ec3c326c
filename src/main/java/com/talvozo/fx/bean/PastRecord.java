/*
 * Bean for one past record: an id, a data string, a long time, a picture string, a name, an int
 * count and a code string, with plain accessors only.
 */
package com.talvozo.fx.bean;

//往期揭晓
public class PastRecord extends Base {
	private int id;
	private String data;
	private long time;
	private String picurl;
	private String name;
	/**
	 * An int here, while WinLog and Logistics keep their count as text; code stays text too.
	 */
	private int count;
	private String code;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getPicurl() {
		return picurl;
	}

	public void setPicurl(String picurl) {
		this.picurl = picurl;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
