/*
 * Builds a list of GoodType entries from a reply whose "obj" key holds an array, reading each
 * element's id, status and name. typeCount records the array length, and catalog and pageSize are
 * left at 0.
 */
package com.talvozo.fx.bean;

import com.talvozo.fx.app.AppException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodTypeList extends Base {
	
	private int catalog;//资讯类标
	private int pageSize;//每页数
	private int typeCount;//返回的类别数量
	private List<GoodType> typelist = new ArrayList<GoodType>();
	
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
	 * @return typeCount 获取返回的类别数
	 */
	public int getTypeCount() {
		return typeCount;
	}
	
	/**
	 * @return typelist 获取类别列表
	 */
	public List<GoodType> getTypelist() {
		return typelist;
	}

	
	/**
	 * 解析类别列表
	 * @param slist
	 * @return
	 * @throws IOException
	 * @throws AppException
	 * @throws JSONException 
	 */
	public static GoodTypeList parse(String slist) throws IOException, AppException, JSONException { 
		
		GoodTypeList newslist = new GoodTypeList();
					
		// A null input gives an empty list with typeCount 0.
		if(slist != null){
			JSONObject jsonObject = new JSONObject(slist);
			JSONArray jsonArray = jsonObject.getJSONArray("obj");
			newslist.typeCount = jsonArray.length();
			for(int i = 0; i < jsonArray.length();i++){
				JSONObject newsJson = (JSONObject) jsonArray.opt(i);
				
				GoodType g = new GoodType();
				
				// id and status are read with getInt, so each must be a number or a numeric
				// string, or JSONException is thrown.
				g.setId(newsJson.getInt("id"));
				g.setStatus(newsJson.getInt("status")); 
				g.setName(newsJson.getString("name"));
			 
				newslist.typelist.add(g);
			}
		}
		return newslist;
	}

}
