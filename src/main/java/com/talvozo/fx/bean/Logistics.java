/*
 * Bean of nineteen private fields, each with only a plain getter and setter: three int ids (id,
 * aid, pid), the goods fields it shares by name with WinLog, three picture slots, a status, two
 * exp fields and four add fields. Nothing here validates or converts a value; whatever parses the
 * server's answer sets them.
 */
package com.talvozo.fx.bean;

//物流(中奖商品的发货)
public class Logistics extends Base {
	private int id;
	private int aid;
	private int pid;
	private String pname;
	private String pdata;
	private String picurl;
	/**
	 * Held as text, as is mycount, so any sum or comparison must parse them to numbers first.
	 */
	private String count;
	private String mycount;
	/**
	 * A long, like WinLog.ftime, which WinlogList.parse reads with getLong; reads 0 until set.
	 */
	private long ftime;
	/**
	 * Three fixed picture slots; a record with fewer pictures keeps null in the slots never set.
	 */
	private String img1;
	private String img2;
	private String img3;
	/**
	 * No range is checked here; an unset status reads 0.
	 */
	private int status;
	private String expname;
	/**
	 * expname and expcode are plain text and stay null until set.
	 */
	private String expcode;
	private String addname;
	private String addphone;
	private String addinfo;
	/**
	 * The four add fields are separate strings; nothing here joins them into one value.
	 */
	private String addcode;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getAid() {
		return aid;
	}

	public void setAid(int aid) {
		this.aid = aid;
	}

	public int getPid() {
		return pid;
	}

	public void setPid(int pid) {
		this.pid = pid;
	}

	public String getPname() {
		return pname;
	}

	public void setPname(String pname) {
		this.pname = pname;
	}

	public String getPdata() {
		return pdata;
	}

	public void setPdata(String pdata) {
		this.pdata = pdata;
	}

	public String getPicurl() {
		return picurl;
	}

	public void setPicurl(String picurl) {
		this.picurl = picurl;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getMycount() {
		return mycount;
	}

	public void setMycount(String mycount) {
		this.mycount = mycount;
	}

	public long getFtime() {
		return ftime;
	}

	public void setFtime(long ftime) {
		this.ftime = ftime;
	}

	public String getImg1() {
		return img1;
	}

	public void setImg1(String img1) {
		this.img1 = img1;
	}

	public String getImg2() {
		return img2;
	}

	public void setImg2(String img2) {
		this.img2 = img2;
	}

	public String getImg3() {
		return img3;
	}

	public void setImg3(String img3) {
		this.img3 = img3;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getExpname() {
		return expname;
	}

	public void setExpname(String expname) {
		this.expname = expname;
	}

	public String getExpcode() {
		return expcode;
	}

	public void setExpcode(String expcode) {
		this.expcode = expcode;
	}

	public String getAddname() {
		return addname;
	}

	public void setAddname(String addname) {
		this.addname = addname;
	}

	public String getAddphone() {
		return addphone;
	}

	public void setAddphone(String addphone) {
		this.addphone = addphone;
	}

	public String getAddinfo() {
		return addinfo;
	}

	public void setAddinfo(String addinfo) {
		this.addinfo = addinfo;
	}

	public String getAddcode() {
		return addcode;
	}

	public void setAddcode(String addcode) {
		this.addcode = addcode;
	}
}
