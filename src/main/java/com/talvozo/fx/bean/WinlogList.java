/*
 * Reads a win-list answer as JSON, walks the array at obj.list in order and makes one WinLog per
 * element; AppContext's win-log getters return the result.
 */
package com.talvozo.fx.bean;

import com.talvozo.fx.app.AppException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Win list parsed from "obj.list".
 */
public class WinlogList extends Base {

	private int winlogCount;//返回的中奖数量
	private List<WinLog> winloglist = new ArrayList<WinLog>();

	public int getWinlogCount() {
		return winlogCount;
	}

	public List<WinLog> getWinloglist() {
		return winloglist;
	}

	/**
	 * 解析中奖列表
	 */
	public static WinlogList parse(String slist) throws IOException, AppException, JSONException {

		WinlogList winloglist = new WinlogList();

		// A null body gives an empty list with count 0 instead of an error.
		if(slist != null){
			JSONObject jsonObject = new JSONObject(slist);

			jsonObject = jsonObject.getJSONObject("obj");

			JSONArray jsonArray = jsonObject.getJSONArray("list");
			// Set from the array length before the loop, so once parse returns it equals the
			// list's size.
			winloglist.winlogCount = jsonArray.length();

			for(int i = 0; i < jsonArray.length();i++){
				JSONObject newsJson = (JSONObject) jsonArray.opt(i);

				WinLog w = new WinLog();
				// Any missing key throws JSONException and abandons the whole parse; no partial
				// list comes back.
				w.setPid(newsJson.getInt("id"));
				w.setPname(newsJson.getString("name"));
				w.setPdata(newsJson.getString("newdata"));
				w.setPicurl(newsJson.getString("icon"));
				w.setCount(newsJson.getString("money"));
				w.setMycount(newsJson.getString("num"));
				w.setCode(newsJson.getString("code"));
				w.setFtime(newsJson.getLong("ftime"));

				winloglist.winloglist.add(w);
			}
		}
		return winloglist;
	}
}
