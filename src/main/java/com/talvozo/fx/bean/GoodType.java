/*
 * Bean for one goods category: an int id, a name string and an int status, with plain getters and
 * setters and no checks.
 */
package com.talvozo.fx.bean;

//商品类别
public class GoodType extends Base {
	private int id;
	private String name;
	private int status;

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

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
