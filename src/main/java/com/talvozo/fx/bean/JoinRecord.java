/*
 * Holds one participation record: the user's picture, phone, IP and join time; the prize and goods
 * names, picture and period; the winner's code, count and time; and the goods' total count. Every
 * field has a plain getter and setter with no checks.
 */
package com.talvozo.fx.bean;

//参加纪录
public class JoinRecord extends Base{
	private String userpic;//用户头像
	private String userphone;//用户号码
	private String userip;//用户ip
	/**
	 * This is a boxed Long, so it stays null until it is set, and unboxing it into a long before
	 * then throws NullPointerException.
	 */
	private Long userjointime;//参加时间
	private String wname;//奖品名称
	private String ppic;//奖品图片
	private String pdata;//商品期数
	private String pname; //商品名称
	/**
	 * Int fields such as this one start at 0 when they are not set, so a real 0 cannot be told
	 * apart from a missing value.
	 */
	private int wcount; //获奖人参与次数
	private String wcode; //中奖号码
	/**
	 * Also a boxed Long that is null until it is set.
	 */
	private Long ftime; //中奖时间
	private int tcount; //商品总参与次数
	private int id;
	private int count;
	
	
	public String getWname() {
		return wname;
	}
	public void setWname(String wname) {
		this.wname = wname;
	}
	public String getPpic() {
		return ppic;
	}
	public void setPpic(String ppic) {
		this.ppic = ppic;
	}
	public String getPdata() {
		return pdata;
	}
	public void setPdata(String pdata) {
		this.pdata = pdata;
	}
	public String getPname() {
		return pname;
	}
	public void setPname(String pname) {
		this.pname = pname;
	}
	public int getWcount() {
		return wcount;
	}
	public void setWcount(int wcount) {
		this.wcount = wcount;
	}
	public String getWcode() {
		return wcode;
	}
	public void setWcode(String wcode) {
		this.wcode = wcode;
	}
	public Long getFtime() {
		return ftime;
	}
	public void setFtime(Long ftime) {
		this.ftime = ftime;
	}
	public int getTcount() {
		return tcount;
	}
	public void setTcount(int tcount) {
		this.tcount = tcount;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getUserpic() {
		return userpic;
	}
	public void setUserpic(String userpic) {
		this.userpic = userpic;
	}
	
	public String getUserphone() {
		return userphone;
	}
	public void setUserphone(String userphone) {
		this.userphone = userphone;
	}
	
	 
	public String getUserip() {
		return userip;
	}
	public void setUserip(String userip) {
		this.userip = userip;
	}
	public Long getUserjointime() {
		return userjointime;
	}
	public void setUserjointime(Long userjointime) {
		this.userjointime = userjointime;
	}
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	
	

}
