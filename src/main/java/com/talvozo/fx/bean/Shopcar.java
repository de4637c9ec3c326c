/*
 * Bean for one cart line: id, title, picture string, two text counts and an int count, with plain
 * accessors and no checks on any quantity.
 */
package com.talvozo.fx.bean;

//购物车
public class Shopcar extends Base {
	private int id;
	private String title;
	private String picurl;
	private String tcount;
	private String pcount;
	/**
	 * The only numeric count; tcount and pcount stay text and must be parsed before any arithmetic
	 * with it.
	 */
	private int count;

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

	public String getPicurl() {
		return picurl;
	}

	public void setPicurl(String picurl) {
		this.picurl = picurl;
	}

	public String getTcount() {
		return tcount;
	}

	public void setTcount(String tcount) {
		this.tcount = tcount;
	}

	public String getPcount() {
		return pcount;
	}

	public void setPcount(String pcount) {
		this.pcount = pcount;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
