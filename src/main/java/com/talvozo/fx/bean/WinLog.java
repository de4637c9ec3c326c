/*
 * One win entry as WinlogList.parse fills it: pid from the answer's "id", pname from "name", pdata
 * from "newdata", picurl from "icon", count from "money", mycount from "num", code from "code" and
 * ftime from "ftime". pid is read as an int, ftime as a long and the rest as strings.
 */
package com.talvozo.fx.bean;

//中奖记录
public class WinLog extends Base {
	private int pid;
	private String pname;
	private String pdata;
	private String picurl;
	private String count;
	private String mycount;
	private String code;
	private long ftime;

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

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public long getFtime() {
		return ftime;
	}

	public void setFtime(long ftime) {
		this.ftime = ftime;
	}
}
