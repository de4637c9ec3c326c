/*
 * Parses JSON responses into lists of JoinRecord. parse reads participation entries and returns an
 * empty list with count zero when "obj" is missing or is not an object. parseOthers reads
 * past-result entries and requires "obj" to be present. Both start from a fresh RecordList and
 * return it empty for null input.
 */
package com.talvozo.fx.bean;

import com.talvozo.fx.app.AppException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecordList extends Base {

	private int catalog;

	private int pageSize;

	private int recordCount;

	private List<JoinRecord> recordlist = new ArrayList<JoinRecord>();

	public int getCatalog() {
		return catalog;
	}

	public int getPageSize() {
		return pageSize;
	}

	public int getRecordCount() {
		return recordCount;
	}

	public List<JoinRecord> getRecordlist() {
		return recordlist;
	}

	public static RecordList parse(String obj) throws IOException,
			AppException, JSONException {
		RecordList recordlist = new RecordList();
		if (obj != null) {
			JSONObject jsonObj = new JSONObject(obj);
			// optJSONObject returns null instead of throwing when "obj" is absent or is not an
			// object. That is the only way this parser ends with a zero count and no exception
			// when the input is non-null.
			JSONObject jsonobj = jsonObj.optJSONObject("obj");
			if(jsonobj == null){
				recordlist.recordCount = 0;
			}else{
				JSONArray jsonArray = jsonobj.getJSONArray("list");
				recordlist.recordCount = jsonArray.length();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject newsJson = (JSONObject) jsonArray.opt(i);
					JoinRecord r = new JoinRecord();
					r.setUserjointime(newsJson.getLong("createtime"));
					String name = newsJson.getString("ename");
					if(name.equals("null")){
						// The display name is stored in the userphone field. The literal text
						// "null" as ename becomes the anonymous-user label.
						r.setUserphone("匿名用户");
					}else{
						r.setUserphone(name);
					}
					// The "icon" value goes into the userip field.
					r.setUserip(newsJson.getString("icon"));
					r.setCount(newsJson.getInt("count"));

					recordlist.recordlist.add(r);
				}	
			}

		}

		return recordlist;
	}
	
	public static RecordList parseOthers(String obj) throws IOException,
			AppException, JSONException {
		RecordList recordlist = new RecordList();
		if (obj != null) {
			JSONObject jsonObj = new JSONObject(obj);
			JSONObject jsonobj = jsonObj.getJSONObject("obj");
			JSONArray jsonArray = jsonobj.getJSONArray("list");
			recordlist.recordCount = jsonArray.length();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject newsJson = (JSONObject) jsonArray.opt(i);
				JoinRecord r = new JoinRecord();
				r.setPdata(newsJson.getString("newdata"));
				r.setPname(newsJson.getString("name"));
				r.setTcount(newsJson.getInt("money"));
				r.setCount(newsJson.getInt("count"));
				r.setId(newsJson.getInt("id"));
				String name = newsJson.getString("ename");
				if(name.equals("null")){
					// Same "null" text replacement as in parse, but here the name goes into wname.
					r.setWname("匿名用户");
				}else{
					r.setWname(name);
				}
				// The icon gets the scheme and host put in front. "count" fills both count and
				// wcount.
				r.setPpic(URLs.HTTP + URLs.HOST + newsJson.getString("icon"));
				r.setWcount(newsJson.getInt("count"));
				r.setWcode(newsJson.getString("code"));
				r.setFtime(newsJson.getLong("ftime"));

				recordlist.recordlist.add(r);
			}
		}

		return recordlist;
	}
}
