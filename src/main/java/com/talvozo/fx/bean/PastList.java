/*
 * Parses a JSON response into PastRecord entries, one for each element of obj.list, and records
 * how many were read. A null input gives an empty PastList, and a missing key throws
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

public class PastList extends Base {

	private int catalog;

	private int pageSize;

	private int pastCount;

	private List<PastRecord> pastlist = new ArrayList<PastRecord>();

	public int getCatalog() {
		return catalog;
	}

	public int getPageSize() {
		return pageSize;
	}

	public int getPastCount() {
		return pastCount;
	}

	public List<PastRecord> getPastlist() {
		return pastlist;
	}

	public static PastList parse(String obj) throws IOException,
			AppException, JSONException {
		PastList pastlist = new PastList();
		if (obj != null) {
			JSONObject jsonObj = new JSONObject(obj);
			JSONObject jsonobj = jsonObj.getJSONObject("obj");
			JSONArray jsonArray = jsonobj.getJSONArray("list");
			// Matches the number of records added, since each element is either parsed or aborts
			// the whole call.
			pastlist.pastCount = jsonArray.length();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject newsJson = (JSONObject) jsonArray.opt(i);
				PastRecord p = new PastRecord();
				p.setId(newsJson.getInt("id"));
				p.setData(newsJson.getString("newdata"));
				p.setTime(newsJson.getLong("ftime"));
				// The icon is stored as received, without the host prefix that some other parsers
				// add.
				p.setPicurl(newsJson.getString("icon"));
				String name = newsJson.getString("ename");
				// The literal text "null" as ename becomes the anonymous-user label, so the name
				// shown is never that text.
				if(name.equals("null")){
					p.setName("匿名用户");
				}else{
					p.setName(name);
				}
				p.setCount(newsJson.getInt("count"));
				p.setCode(newsJson.getString("code"));
				pastlist.pastlist.add(p);
			}
		}

		return pastlist;
	}
}
