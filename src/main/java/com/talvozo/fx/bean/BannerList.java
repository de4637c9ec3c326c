/*
 * Turns a JSON reply whose "obj" key holds an array into a BannerList with one News item per
 * element. Image paths get the shop host in front, and bannerCount is set to the array length.
 * parse does not set catalog or pageSize, so they keep their default value of 0.
 */
package com.talvozo.fx.bean;

import com.talvozo.fx.app.AppException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BannerList extends Base {
	
	private int catalog;//资讯类标
	private int pageSize;//每页数
	private int bannerCount;//返回的新闻数量
	private List<News> bannerlist = new ArrayList<News>();
	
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
	 * @return bannerCount 获取返回的新闻数
	 */
	public int getBannerCount() {
		return bannerCount;
	}
	
	/**
	 * @return bannerlist 获取新闻列表
	 */
	public List<News> getBannerlist() {
		return bannerlist;
	}

	
	/**
	 * 解析新闻列表
	 * @param slist
	 * @return
	 * @throws IOException
	 * @throws AppException
	 * @throws JSONException 
	 */
	public static BannerList parse(String slist) throws IOException, AppException, JSONException { 
		
		BannerList bannerlist = new BannerList();
					
		// A null string gives an empty list with bannerCount 0. A malformed string, or a missing
		// "obj" key, makes the JSON calls throw JSONException.
		if(slist != null){
			JSONObject jsonObject = new JSONObject(slist);
			JSONArray jsonArray = jsonObject.getJSONArray("obj");
			bannerlist.bannerCount = jsonArray.length();
			for(int i = 0; i < jsonArray.length();i++){
				JSONObject newsJson = (JSONObject) jsonArray.opt(i);
				News news = new News();
				news.setGoodid(newsJson.getString("id"));
				// Every key read with getString must be present, or the whole parse fails.
				// imgpath, icon and img1 to img3 are each stored as the host plus the path.
				news.setBannerUrl("http://www.shop.example" + newsJson.getString("imgpath"));
				
				news.setGoodPicUrl("http://www.shop.example" + newsJson.getString("icon"));
				news.setGoodname(newsJson.getString("name"));
				news.setTcount(newsJson.getString("money"));
				news.setPcount(newsJson.getString("money1"));
				news.setGooddata(newsJson.getString("newdata"));
				news.setScode(newsJson.getString("scode"));
				
				news.setImg1("http://www.shop.example" + newsJson.getString("img1"));
				news.setImg2("http://www.shop.example" + newsJson.getString("img2"));
				news.setImg3("http://www.shop.example" + newsJson.getString("img3"));
				
				bannerlist.bannerlist.add(news);
			}
		}
		return bannerlist;
	}

}
