/*
 * Bean for one recommendation entry; phone, time and money are all strings, so ordering by time or
 * summing money needs parsing first.
 */
package com.talvozo.fx.bean;

//推荐记录
public class Recommends extends Base {
	private String phone;
	private String time;
	private String money;

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}
}
