/*
 * Parses JSON responses into lists of Recommends entries read from obj.list. parseF and parseS
 * read the same shape. The only difference is that parseS also reads a "money" field for each
 * entry. Both return an empty list for null input and throw JSONException when "obj", "list" or a
 * required key is missing.
 */
package com.talvozo.fx.bean;

import com.talvozo.fx.app.AppException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendsList extends Base {

	private int catalog;

	private int pageSize;

	/**
	 * Set to the array length by either parser and returned by getRecommendCount.
	 */
	private int recommendsCount;

	private List<Recommends> recommendslist = new ArrayList<Recommends>();

	public int getCatalog() {
		return catalog;
	}

	public int getPageSize() {
		return pageSize;
	}

	public int getRecommendCount() {
		return recommendsCount;
	}

	public List<Recommends> getRecommendlist() {
		return recommendslist;
	}

	public static RecommendsList parseF(String obj) throws IOException,
			AppException, JSONException {
		RecommendsList recommendslist = new RecommendsList();
		if (obj != null) {
			JSONObject jsonObj = new JSONObject(obj);
			JSONObject jsonobj = jsonObj.getJSONObject("obj");
			JSONArray jsonArray = jsonobj.getJSONArray("list");
			recommendslist.recommendsCount = jsonArray.length();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject newsJson = (JSONObject) jsonArray.opt(i);
				Recommends r = new Recommends();
				// Each element must have "phone" and "ctime". If any element lacks one, the whole
				// parse aborts and nothing is returned.
				r.setPhone(newsJson.getString("phone"));
				r.setTime(newsJson.getString("ctime"));
				recommendslist.recommendslist.add(r);
			}
		}

		return recommendslist;
	}
	
	public static RecommendsList parseS(String obj) throws IOException,
			AppException, JSONException {
		RecommendsList recommendslist = new RecommendsList();
		if (obj != null) {
			JSONObject jsonObj = new JSONObject(obj);
			JSONObject jsonobj = jsonObj.getJSONObject("obj");
			JSONArray jsonArray = jsonobj.getJSONArray("list");
			recommendslist.recommendsCount = jsonArray.length();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject newsJson = (JSONObject) jsonArray.opt(i);
				Recommends r = new Recommends();
				r.setPhone(newsJson.getString("phone"));
				r.setTime(newsJson.getString("ctime"));
				// This is the one field parseS adds. An element without "money" makes parseS
				// throw, while parseF would accept the same element.
				r.setMoney(newsJson.getString("money"));
				recommendslist.recommendslist.add(r);
			}
		}

		return recommendslist;
	}
}
