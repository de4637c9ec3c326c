/*
 * Parses server JSON response strings into beans for goods activities: lists of News, a single
 * News, or a single Lottery. Each static parser builds a fresh result, reads the top-level "obj"
 * member, and copies named fields into setters. The list parsers also record the element count
 * next to the list. A null input gives an empty list from the list parsers and null from the
 * single-item parsers. A missing key or a wrongly typed value raises JSONException.
 */
package com.talvozo.fx.bean;

import com.talvozo.fx.app.AppException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsList extends Base {

	private int catalog;

	private int pageSize;

	/**
	 * Set by the parsers to the JSON array length, which matches the size of newslist after a
	 * successful parse because every element is either added or the parse throws.
	 */
	private int newsCount;

	/**
	 * getNewslist returns this field itself, so callers share and can change the same list.
	 */
	private List<News> newslist = new ArrayList<News>();

	public int getCatalog() {
		return catalog;
	}

	public int getPageSize() {
		return pageSize;
	}

	public int getNewsCount() {
		return newsCount;
	}

	public List<News> getNewslist() {
		return newslist;
	}

	public static NewsList parse(String obj) throws IOException, AppException,
			JSONException {
		NewsList newslist = new NewsList();
		if (obj != null) {
			JSONObject jsonObj = new JSONObject(obj);
			// Here "obj" must be an object that wraps a "list" array. The relative image paths in
			// "icon" and "img1" to "img3" get the scheme and host put in front, so "/a.png"
			// becomes HTTP + HOST + "/a.png".
			JSONObject jsonobj = jsonObj.getJSONObject("obj");
			JSONArray jsonArray = jsonobj.getJSONArray("list");
			newslist.newsCount = jsonArray.length();
			for (int i = 0; i < jsonArray.length(); i++) {
				// Each element must be a JSON object; any other element makes this cast throw
				// ClassCastException.
				JSONObject newsJson = (JSONObject) jsonArray.opt(i);
				News news = new News();
				news.setGoodid(newsJson.getString("id"));
				news.setGoodPicUrl(URLs.HTTP + URLs.HOST + newsJson.getString("icon"));
				news.setGoodname(newsJson.getString("name"));
				news.setTcount(newsJson.getString("money"));
				news.setPcount(newsJson.getString("money1"));
				news.setGooddata(newsJson.getString("newdata"));
				news.setScode(newsJson.getString("scode"));
				news.setImg1(URLs.HTTP + URLs.HOST + newsJson.getString("img1"));
				news.setImg2(URLs.HTTP + URLs.HOST + newsJson.getString("img2"));
				news.setImg3(URLs.HTTP + URLs.HOST + newsJson.getString("img3"));
				newslist.newslist.add(news);
			}
		}

		return newslist;
	}

	public static News parseNews(String obj) throws IOException, AppException,
			JSONException {
		News news = null;
		if (obj != null) {
			news = new News();
			JSONObject jsonObj = new JSONObject(obj);
			// "obj" is read as text and then parsed a second time, which differs from how parse
			// reads it.
			String obj1 = jsonObj.getString("obj");

			JSONObject jsonobj = new JSONObject(obj1);
			news.setCount(jsonobj.getString("count"));
			String name = jsonobj.getString("ename");
			// An ename equal to the literal text "null" is replaced with a fixed anonymous-user
			// label.
			if(name.equals("null")){
				news.setEname("匿名用户");
			}else{
				news.setEname(name);
			}
			news.setCreatetime(jsonobj.getLong("createtime"));
			news.setFtime(jsonobj.getLong("ftime"));
			news.setWinerpic(jsonobj.getString("icon"));
			news.setCode(jsonobj.getString("code"));
			news.setOtherid(jsonobj.getString("uid"));
			news.setPid(jsonobj.getInt("id"));
		}

		return news;
	}

	public static Lottery parseNewsNext(String obj) throws IOException, AppException,
			JSONException {
		Lottery news = null;
		if (obj != null) {
			news = new Lottery();
			JSONObject jsonObj = new JSONObject(obj);
			// When "success" is false, the Lottery comes back empty but not null. A missing
			// "success" key throws.
			if(jsonObj.getBoolean("success")){
				String obj1 = jsonObj.getString("obj");
				JSONObject jsonobj = new JSONObject(obj1);
				news.setPid(jsonobj.getString("pid"));
				news.setData(jsonobj.getString("newdata"));
				news.setName(jsonobj.getString("name"));
				// The icon is stored as received, without the host prefix that parse adds.
				news.setPicurl(jsonobj.getString("icon"));
				news.setTcount(jsonobj.getInt("money"));
				news.setPcount(jsonobj.getInt("money1"));	
			}

		}

		return news;
	}
	public static NewsList parseCount(String obj) throws IOException,
			AppException, JSONException {
		NewsList newslist = new NewsList();
		if (obj != null) {
			JSONObject jsonObj = new JSONObject(obj);
			// Here "obj" is the array itself, not an object that wraps "list".
			JSONArray jsonArray = jsonObj.getJSONArray("obj");
			newslist.newsCount = jsonArray.length();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject newsJson = (JSONObject) jsonArray.opt(i);
				News news = new News();
				news.setCdate(newsJson.getString("data"));
				news.setCtime(newsJson.getString("time"));
				news.setCby(newsJson.getLong("code1"));
				String name = newsJson.getString("ename");
				// The same "null" text check as parseNews, so an anonymous entry still gets a
				// readable name.
				if(name.equals("null")){
					news.setEname("匿名用户");
				}else{
					news.setEname(name);
				}
				newslist.newslist.add(news);
			}

		}
		return newslist;
	}
}
