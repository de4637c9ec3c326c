/*
 * Parses a JSON response into SunRecord entries, one for each element of obj.list, and sets
 * sunCount to the element count. A null input gives an empty SunList, and a missing key throws
 * JSONException.
 */
package com.talvozo.fx.bean;

import com.talvozo.fx.app.AppException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SunList extends Base {

	private int catalog;

	private int pageSize;

	private int sunCount;

	private List<SunRecord> sunlist = new ArrayList<SunRecord>();

	public int getCatalog() {
		return catalog;
	}

	public int getPageSize() {
		return pageSize;
	}

	public int getSunCount() {
		return sunCount;
	}

	/**
	 * Returns the list field itself, not a copy.
	 */
	public List<SunRecord> getSundlist() {
		return sunlist;
	}

	public static SunList parse(String obj) throws IOException,
			AppException, JSONException {
		SunList sunlist = new SunList();
		if (obj != null) {
			JSONObject jsonObj = new JSONObject(obj);
			JSONObject jsonobj = jsonObj.getJSONObject("obj");
			JSONArray jsonArray = jsonobj.getJSONArray("list");
			sunlist.sunCount = jsonArray.length();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject newsJson = (JSONObject) jsonArray.opt(i);
				SunRecord s = new SunRecord();
				// The record id comes from the "paid" key, not from "id".
				s.setId(newsJson.getInt("paid"));
				// The image path is stored as received, with no host prefix.
				s.setSunpic(newsJson.getString("imgpath"));
				s.setSuntime(newsJson.getLong("createtime"));
				s.setName(newsJson.getString("name"));
				s.setContent(newsJson.getString("comment"));
				
				sunlist.sunlist.add(s);
			}
		}

		return sunlist;
	}

}
