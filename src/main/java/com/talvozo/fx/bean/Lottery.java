/*
 * Holds one draw record: the ids; the goods name and pictures; the total and remaining counts as
 * ints; the period, draw time and creation time; the winning code and status; and the winner's
 * name, picture and count. LotteryList fills it from JSON and has already put the shop host in
 * front of the banner URLs and, unless it is "null", the winner picture.
 */
package com.talvozo.fx.bean;

//开奖记录
public class Lottery extends Base{
	/**
	 * Most fields start with a capital letter, so their setters assign them without this, and the
	 * names do not clash with the lower-case parameters.
	 */
	private String Uid;
	private String winpic;
	/**
	 * createtime and Ftime are boxed Longs that stay null until they are set.
	 */
	private Long createtime;
	private String Id;
	private String Pid;
	private String Picurl;
	private String Bannerurl1;
	private String Bannerurl2;
	private String Bannerurl3;
	private String Name;
	private int tcount;
	private int pcount;
	/**
	 * count is a String, while tcount and pcount are ints.
	 */
	private String count;
	private String Data;
	private Long Ftime;
	private String Code;
	/**
	 * Status is a String here, unlike the int status in News.
	 */
	private String Status;
	private String Winname;
	public String getUid() {
		return Uid;
	}
	public void setUid(String uid) {
		Uid = uid;
	}
	public String getWinpic() {
		return winpic;
	}
	public void setWinpic(String winpic) {
		this.winpic = winpic;
	}
	public Long getCreatetime() {
		return createtime;
	}
	public void setCreatetime(Long createtime) {
		this.createtime = createtime;
	}
	public int getTcount() {
		return tcount;
	}
	public void setTcount(int tcount) {
		this.tcount = tcount;
	}
	public int getPcount() {
		return pcount;
	}
	public void setPcount(int pcount) {
		this.pcount = pcount;
	}
	public String getCount() {
		return count;
	}
	public void setCount(String count) {
		this.count = count;
	}
	public String getCode() {
		return Code;
	}
	public void setCode(String code) {
		Code = code;
	}
	public Long getFtime() {
		return Ftime;
	}
	public void setFtime(Long ftime) {
		Ftime = ftime;
	}
	public String getStatus() {
		return Status;
	}
	public void setStatus(String status) {
		Status = status;
	}
	public String getData() {
		return Data;
	}
	public void setData(String data) {
		Data = data;
	}
	public String getId() {
		return Id;
	}
	public void setId(String id) {
		Id = id;
	}
	public String getPid() {
		return Pid;
	}
	public void setPid(String pid) {
		Pid = pid;
	}
	public String getPicurl() {
		return Picurl;
	}
	public void setPicurl(String picurl) {
		Picurl = picurl;
	}
	public String getBannerurl1() {
		return Bannerurl1;
	}
	public void setBannerurl1(String bannerurl1) {
		Bannerurl1 = bannerurl1;
	}
	public String getBannerurl2() {
		return Bannerurl2;
	}
	public void setBannerurl2(String bannerurl2) {
		Bannerurl2 = bannerurl2;
	}
	public String getBannerurl3() {
		return Bannerurl3;
	}
	public void setBannerurl3(String bannerurl3) {
		Bannerurl3 = bannerurl3;
	}
	public String getName() {
		return Name;
	}
	public void setName(String name) {
		Name = name;
	}
	public String getWinname() {
		return Winname;
	}
	public void setWinname(String winname) {
		Winname = winname;
	}
	
	

}
