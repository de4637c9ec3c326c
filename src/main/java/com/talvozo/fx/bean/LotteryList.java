/*
 * Parses draw records from a reply whose "obj" object holds a "list" array, making one Lottery per
 * element and counting them in lotteryCount. The banner paths and the winner picture get the shop
 * host in front, and an anonymous winner name is replaced by a fixed label.
 */
package com.talvozo.fx.bean;

import com.talvozo.fx.app.AppException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//开奖记录列表
public class LotteryList extends Base{
	private int catalog;//资讯类标
	private int pageSize;//每页数
	private int lotteryCount;//返回的条数
	private List<Lottery> lotterylist = new ArrayList<Lottery>();
	
	public int getCatalog() {
		return catalog;
	}
	public int getPageSize() {
		return pageSize;
	}
	public int getLotteryCount() {
		return lotteryCount;
	}
	public List<Lottery> getLotterylist() {
		return lotterylist;
	}
	
	//解析开奖记录
	public static LotteryList parse(String slist) throws IOException, AppException, JSONException { 
		LotteryList lotterylist = new LotteryList();				
		// A null input gives an empty list with lotteryCount 0.
		if(slist != null){
			JSONObject jsonObject = new JSONObject(slist);			
			jsonObject = jsonObject.getJSONObject("obj");			
			JSONArray jsonArray = jsonObject.getJSONArray("list");
			lotterylist.lotteryCount = jsonArray.length(); 
			for(int i = 0; i < jsonArray.length();i++){
				JSONObject newsJson = (JSONObject) jsonArray.opt(i);
				
				Lottery lottery = new Lottery();				
				lottery.setId(newsJson.getString("id"));
				lottery.setUid(newsJson.getString("uid"));
				lottery.setName(newsJson.getString("name"));
				lottery.setPicurl(newsJson.getString("icon"));
				// money and money1 are read as ints here, whereas News stores them as strings. A
				// non-numeric value throws JSONException.
				lottery.setTcount(newsJson.getInt("money"));
				lottery.setPcount(newsJson.getInt("money1"));
				lottery.setBannerurl1(  "http://www.shop.example" + newsJson.getString("img1"));
				lottery.setBannerurl2("http://www.shop.example" + newsJson.getString("img2"));
				lottery.setBannerurl3("http://www.shop.example" + newsJson.getString("img3"));
				lottery.setData(newsJson.getString("newdata"));
				lottery.setFtime(newsJson.getLong("ftime"));
				lottery.setCreatetime(newsJson.getLong("createtime"));
				String icon = newsJson.getString("uicon"); 
				
				// A uicon of the literal text "null" is stored unchanged, so getWinpic then
				// returns "null". Any other value becomes the host plus the path; for example,
				// "/u/1.png" becomes the host followed by "/u/1.png".
				if( icon.equals("null") ||icon == null ){
					lottery.setWinpic(icon);
				}else{
					lottery.setWinpic("http://www.shop.example" + icon);
				} 
				lottery.setCode(newsJson.getString("code"));
				// ename is read twice. The text "null" becomes the anonymous-user label, and
				// anything else is stored as read.
				if( newsJson.getString("ename").equals("null")){
					lottery.setWinname("匿名用户");
				}else{
					lottery.setWinname(newsJson.getString("ename"));
				}
				lottery.setCount(newsJson.getString("count"));
				lottery.setStatus(newsJson.getString("status"));
				lotterylist.lotterylist.add(lottery);				
			}
		}
		return lotterylist;
	}

	
}
