/*
 * Small helpers for orders: formatting a time as text, checking a goods category against the
 * manifest's scode list, and building the order JSON from cart rows.
 */
package com.talvozo.fx.common;

import com.talvozo.fx.app.AppContext;
import com.talvozo.fx.bean.Shopcar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

	public static String getCurrentTime() {
		return getCurrentTime(System.currentTimeMillis());
	}

	public static String getCurrentTime(long time) {
		// A new SimpleDateFormat is made on each call, so callers on different threads never share
		// one; the device's default time zone applies.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
	}

	/**
	 * Whether this app sells goods of category scode: the manifest's "scode" meta-data lists them.
	 */
	public static boolean ifContain(String scode, AppContext context) {
		String codes = Utils.getMetaValue(context, "scode");
		// Matches whole entries only: with codes "1,12", scode "1" is found but "2" is not;
		// missing meta-data gives false.
		return codes != null && Arrays.asList(codes.split(",")).contains(scode);
	}

	/**
	 * The order text for AppContext.shop: {"uid":…,"list":[{"id":period,"count":shares},…]}.
	 */
	public static String changeArrayDateToJson(ArrayList<Shopcar> list, String userId) {
		try {
			JSONArray items = new JSONArray();
			for (Shopcar s : list) {
				JSONObject item = new JSONObject();
				item.put("id", s.getId());
				item.put("count", s.getCount());
				items.put(item);
			}
			JSONObject order = new JSONObject();
			order.put("uid", userId);
			order.put("list", items);
			return order.toString();
		} catch (JSONException e) {
			// Rethrown unchecked, so a JSON failure reaches the caller as an
			// IllegalArgumentException instead of returning a partial order.
			throw new IllegalArgumentException(e);
		}
	}
}
