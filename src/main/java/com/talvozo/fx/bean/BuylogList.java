/*
 * Parses purchase records from a reply whose "obj" object holds a "list" array. parse builds one
 * News per entry and sorts each one by status into in-progress and ended lists, while also keeping
 * every entry in newslist. parseNews reads a single winner record from the same kind of reply.
 * Neither method adds a host prefix to image paths.
 */
package com.talvozo.fx.bean;

import com.talvozo.fx.app.AppException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuylogList extends Base {
	
	private int catalog;//资讯类标
	private int pageSize;//每页数
	private int newsCount;//返回的新闻数量
	private List<News> newslist = new ArrayList<News>();
	private List<News> inglist = new ArrayList<News>();
	private List<News> endlist = new ArrayList<News>();
	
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
	 * @return newsCount 获取返回的新闻数
	 */
	public int getNewsCount() {
		return newsCount;
	}
	
	/**
	 * @return newslist 获取新闻列表
	 */
	public List<News> getNewslist() {
		return newslist;
	}

	/**
	 * @return inglist 获取正在进行列表
	 */
	public List<News> getInglist() {
		return inglist;
	}
	
	/**
	 * @return endlist 获取已结束列表
	 */
	public List<News> getEndlist() {
		return endlist;
	}
	
	/**
	 * 解析新闻列表
	 * @param slist
	 * @return
	 * @throws IOException
	 * @throws AppException
	 * @throws JSONException 
	 */
	public static BuylogList parse(String slist) throws IOException, AppException, JSONException { 
		
		BuylogList newslist = new BuylogList();
					
		if(slist != null){
			JSONObject jsonObject = new JSONObject(slist);
			
			// Here "obj" is an object, not an array as in BannerList, and the entries sit under
			// its "list" key.
			jsonObject = jsonObject.getJSONObject("obj");
			
			JSONArray jsonArray = jsonObject.getJSONArray("list");
			newslist.newsCount = jsonArray.length();
			
			for(int i = 0; i < jsonArray.length();i++){
				JSONObject newsJson = (JSONObject) jsonArray.opt(i);
				News news = new News();
				news.setGoodid(newsJson.getString("id"));
				news.setGoodPicUrl(newsJson.getString("icon"));
				news.setGoodname(newsJson.getString("name"));
				news.setTcount(newsJson.getString("money"));
				news.setPcount(newsJson.getString("money1"));
				news.setGooddata(newsJson.getString("newdata"));
				news.setImg1(newsJson.getString("img1"));
				news.setImg2(newsJson.getString("img2"));
				news.setImg3(newsJson.getString("img3"));
				// A missing or JSON-null ftime falls back to the current time in milliseconds, so
				// getFtime on these items is never null.
				if( !newsJson.isNull("ftime")){
					news.setFtime(newsJson.getLong("ftime"));
				}else{
					news.setFtime(System.currentTimeMillis());
				}
				
				
				news.setMycount(newsJson.getString("mycount"));
				
				int status = newsJson.getInt("status");
				news.setStatus( status );
				// Status 2 goes to inglist and status 3 goes to endlist. Any other value appears
				// only in newslist. For example, statuses 2, 3 and 1 give list sizes of 1, 1 and
				// 3.
				if( status == 2 ){
					newslist.inglist.add(news);
				}else if( status == 3 ){
					newslist.endlist.add(news);
				}
				
				newslist.newslist.add(news);
			}
		}
		return newslist;
	}

	/**
	 * Returns null for a null input. Otherwise every key read below must exist, or JSONException
	 * is thrown.
	 */
	public static News parseNews(String slist) throws IOException, AppException, JSONException { 
		
		News news = null;		
		
		if(slist != null){
			news = new News(); 
			JSONObject jsonObject = new JSONObject(slist);
			// obj is read as a string and then parsed again, which takes both a nested object and
			// a JSON-encoded string.
			String wininfo = jsonObject.getString("obj");
			jsonObject = new JSONObject(wininfo);
			
			news.setCount(jsonObject.getString("count"));
			String ename = jsonObject.getString("ename"); 
			// The literal text "null" is replaced with the anonymous-user label.
			if( ename.equals("null")){
				news.setEname("匿名用户");
			}else{
				news.setEname(ename);
			}
			news.setCreatetime(jsonObject.getLong("createtime"));
			news.setFtime(jsonObject.getLong("ftime"));
			news.setWinerpic(jsonObject.getString("icon"));
			news.setCode(jsonObject.getString("code"));
		}
		return news;
	}
}
