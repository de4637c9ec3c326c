/*
 * Bean of four fields with plain accessors: pid is an int but uid is a string, matching the string
 * uid that AppContext's other-user queries send; uname and upic are strings.
 */
package com.talvozo.fx.bean;

//用户信息(他人中心)
public class UserInfo extends Base {
	private int pid;
	private String uid;
	private String uname;
	private String upic;

	public int getPid() {
		return pid;
	}

	public void setPid(int pid) {
		this.pid = pid;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public String getUpic() {
		return upic;
	}

	public void setUpic(String upic) {
		this.upic = upic;
	}
}
