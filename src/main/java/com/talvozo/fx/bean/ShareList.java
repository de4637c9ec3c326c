/*
 * Parses share-list JSON into OrderShare entries read from obj.list. parse chooses one of two
 * field layouts based on its stu argument. parseOther reads the second layout without the id. A
 * null obj gives an empty list, and stu is checked only when obj is non-null.
 */
package com.talvozo.fx.bean;

import com.talvozo.fx.app.AppException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareList extends Base {

	private int catalog;

	private int pageSize;

	private int shareCount;

	private List<OrderShare> sharelist = new ArrayList<OrderShare>();

	public int getCatalog() {
		return catalog;
	}

	public int getPageSize() {
		return pageSize;
	}

	public int getShareCount() {
		return shareCount;
	}

	public List<OrderShare> getSharelist() {
		return sharelist;
	}

	/**
	 * stu must be non-null whenever obj is non-null, because equals is called on it.
	 */
	public static ShareList parse(String stu, String obj) throws IOException,
			AppException, JSONException {
		ShareList sharelist = new ShareList();
		if (obj != null) {
			JSONObject jsonObj = new JSONObject(obj);
			JSONObject jsonobj = jsonObj.getJSONObject("obj");
			JSONArray jsonArray = jsonobj.getJSONArray("list");
			sharelist.shareCount = jsonArray.length();
			// With stu "5", each entry gets an id, a name prefixed by its newdata, and a
			// host-prefixed icon. For example, newdata "12" and name "Cup" give "(第12期)Cup". The
			// early return skips the second loop.
			if (stu.equals("5")) {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject newsJson = (JSONObject) jsonArray.opt(i);
					OrderShare o = new OrderShare();
					o.setId(newsJson.getInt("id"));
					o.setPname("(第" + newsJson.getString("newdata") + "期)" + newsJson.getString("name")); 
					o.setPicon(URLs.HTTP + URLs.HOST + newsJson.getString("icon"));
					sharelist.sharelist.add(o);
				}
				return sharelist;
			}
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject newsJson = (JSONObject) jsonArray.opt(i);
				OrderShare o = new OrderShare();
				// The title is the name followed by a fixed suffix text.
				o.setTitle(newsJson.getString("name") + " 来晒单了"); 
				o.setId(newsJson.getInt("id"));
				// imgpath is stored as received, without the host prefix used for icons.
				o.setPicurl(newsJson.getString("imgpath"));
				o.setTime(newsJson.getLong("ftime"));
				o.setContent(newsJson.getString("comment"));
				o.setTime(newsJson.getLong("createtime"));
				sharelist.sharelist.add(o);
			}
			
		}

		return sharelist;
	}
	
	public static ShareList parseOther(String obj) throws IOException,
			AppException, JSONException {
		ShareList sharelist = new ShareList();
		if (obj != null) {
			JSONObject jsonObj = new JSONObject(obj);
			JSONObject jsonobj = jsonObj.getJSONObject("obj");
			JSONArray jsonArray = jsonobj.getJSONArray("list");
			sharelist.shareCount = jsonArray.length();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject newsJson = (JSONObject) jsonArray.opt(i);
					OrderShare o = new OrderShare();
					o.setTitle(newsJson.getString("name") + " 来晒单了"); 
					// As in parse, imgpath is kept as received and no id is read.
					o.setPicurl(newsJson.getString("imgpath"));
					o.setContent(newsJson.getString("comment"));
					o.setTime(newsJson.getLong("createtime"));
					sharelist.sharelist.add(o);
				}
		}

		return sharelist;
	}

}
