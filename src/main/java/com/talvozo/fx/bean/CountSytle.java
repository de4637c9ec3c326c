/*
 * Holds a calculation result as five private strings, with no accessors.
 */
package com.talvozo.fx.bean;

//计算结果
public class CountSytle extends Base{
	private String count;//计算结果
	private String recordsum;//总记录
	private String time;
	private String date;

	
	private String result;
    
    
}
