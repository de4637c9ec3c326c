/*
 * Parses delivery records from a reply whose "obj" object holds a "list" array, making one
 * Logistics entry per element. Each entry gets the goods details, the express name and code, and
 * the address fields. logisticCount records the array length, while catalog and pageSize stay at
 * 0.
 */
package com.talvozo.fx.bean;

import com.talvozo.fx.app.AppException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogisticList extends Base {
	
	private int catalog;//资讯类标
	private int pageSize;//每页数
	private int logisticCount;//返回的物流数量
	private List<Logistics> logisticlist = new ArrayList<Logistics>();
	
	/**
	 * @return catalog 获取类标
	 */
	public int getCatalog() {
		return catalog;
	}
	
	/**
	 * @return pageSize 获取每页数
	 */
	public int getPageSize() {
		return pageSize;
	}
	
	/**
	 * @return logisticCount 获取返回的物流数
	 */
	public int getLogisticCount() {
		return logisticCount;
	}
	
	/**
	 * @return logisticlist 获取物流列表
	 */
	public List<Logistics> getWinloglist() {
		// Returns the list filled by parse, in the same order as the JSON array.
		return logisticlist;
	}

	
	/**
	 * 解析物流列表
	 * @param slist
	 * @return
	 * @throws IOException
	 * @throws AppException
	 * @throws JSONException 
	 */
	public static LogisticList parse(String slist) throws IOException, AppException, JSONException { 
		
		LogisticList logisticlist = new LogisticList();
					
		// A null input gives an empty list with logisticCount 0.
		if(slist != null){
			JSONObject jsonObject = new JSONObject(slist);
			
			jsonObject = jsonObject.getJSONObject("obj");
			
			JSONArray jsonArray = jsonObject.getJSONArray("list");
			logisticlist.logisticCount = jsonArray.length();
			
			for(int i = 0; i < jsonArray.length();i++){
				JSONObject newsJson = (JSONObject) jsonArray.opt(i);
				
				Logistics w = new Logistics();
				
				// Several JSON keys go to setters with different names: money to count, num to
				// mycount, newdata to pdata, icon to picurl and name to pname. aid, id, pid and
				// status are read with getInt and ftime with getLong, so each of these must be
				// numeric.
				w.setAid(newsJson.getInt("aid"));
				w.setId(newsJson.getInt("id"));
				w.setCount(newsJson.getString("money"));
				w.setFtime(newsJson.getLong("ftime"));
				w.setImg1(newsJson.getString("img1"));
				w.setImg2(newsJson.getString("img2"));
				w.setImg3(newsJson.getString("img3"));
				w.setMycount(newsJson.getString("num"));
				w.setPdata(newsJson.getString("newdata"));
				w.setPicurl(newsJson.getString("icon"));
				w.setPid(newsJson.getInt("pid"));
				w.setPname(newsJson.getString("name"));
				w.setStatus(newsJson.getInt("status"));
				// Every key read here is required. A missing expname or address key stops the
				// whole parse with JSONException, not just this one entry.
				w.setExpname(newsJson.getString("expname"));
				w.setExpcode(newsJson.getString("expcode"));
				w.setAddcode(newsJson.getString("addcode"));
				w.setAddname(newsJson.getString("addname"));
				w.setAddinfo(newsJson.getString("addinfo"));
				w.setAddphone(newsJson.getString("addphone"));

				logisticlist.logisticlist.add(w);
			}
		}
		return logisticlist;
	}
}
