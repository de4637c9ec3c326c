/*
 * Bean for one entry of a sun list: an id, a name, a picture string, a time and the text, with
 * plain getters and setters.
 */
package com.talvozo.fx.bean;

//商品晒单
public class SunRecord extends Base {
	private int id;
	private String name;
	private String sunpic;
	/**
	 * A long like the other beans' times; reads 0 until set.
	 */
	private long suntime;
	private String content;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSunpic() {
		return sunpic;
	}

	public void setSunpic(String sunpic) {
		this.sunpic = sunpic;
	}

	public long getSuntime() {
		return suntime;
	}

	public void setSuntime(long suntime) {
		this.suntime = suntime;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
