/*
 * Holds the server endpoints and URL helpers for the app. Endpoint constants are built by joining
 * an API base with path segments when the class is initialized. The parsers in this package put
 * HTTP and HOST in front of relative image paths. The private helpers cut an id or key out of a
 * path after a given marker, and add a scheme to bare URLs. Instances carry an object id, type and
 * key through plain getters and setters.
 */
package com.talvozo.fx.bean;

import android.os.Environment;

import java.io.File;
import java.io.Serializable;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class URLs implements Serializable {


	/**
	 * The host has no scheme and no trailing slash, so HTTP + HOST + a path that starts with "/"
	 * forms a full URL.
	 */
	public final static String HOST = "www.mall.example";
	/**
	 * Ends with "/", so names joined to it directly, like the segment constants, need no leading
	 * slash. ACTIVITY_LIST, for example, becomes this base + "m_activity/getActivity".
	 */
	private final static String URL_API_HOST = "http://www.mall.example/";
	public final static String HTTP = "http://";
	public final static String HTTPS = "https://";

	private final static String URL_SPLITTER = "/";

	private final static String URL_UNDERLINE = "_";


	/**
	 * Distinct int codes meant for the objType field, with 0 used for other.
	 */
	public static final int URL_OBJ_TYPE_NEWS = 0x01;
	public static final int URL_OBJ_TYPE_SOFTWARE = 0x02;
	public static final int URL_OBJ_TYPE_QUESTION = 0x03;
	public static final int URL_OBJ_TYPE_ZONE = 0x04;
	public static final int URL_OBJ_TYPE_BLOG = 0x05;
	public static final int URL_OBJ_TYPE_TWEET = 0x06;
	public static final int URL_OBJ_TYPE_QUESTION_TAG = 0x07;
	public static final int URL_OBJ_TYPE_OTHER = 0x00;

	private int objId;
	private int objType;
	private String objKey = "";

	

	public int getObjId() {
		return objId;
	}

	public void setObjId(int objId) {
		this.objId = objId;
	}

	public String getObjKey() {
		return objKey;
	}

	public void setObjKey(String objKey) {
		this.objKey = objKey;
	}

	public int getObjType() {
		return objType;
	}

	public void setObjType(int objType) {
		this.objType = objType;
	}
	
	
	
	/**
	 * Takes the text after the first occurrence of url_type and keeps it only up to the next "/".
	 * For example, path "x/news/42/detail" with url_type "news/" gives "42". If url_type is
	 * absent, indexOf returns -1 and the cut starts at url_type.length() - 1.
	 */
	private static final String parseObjId(String path, String url_type)
	{
		String objId = "";
		int start = path.indexOf(url_type) + url_type.length();
		objId = path.substring(start);
		if(objId.contains(URL_SPLITTER)) {
			objId = objId.split(URL_SPLITTER)[0];
		}
		return objId;
	}
	
	/**
	 * Does the same cut as parseObjId, but on the URL-decoded path and stopping at "?". So
	 * "k/tag/a%20b?p=1" with "tag/" gives "a b". The "?" is escaped because split takes a regular
	 * expression.
	 */
	private static final String parseObjKey(String path, String url_type)
	{
		String objKey = "";
		String host = URLDecoder.decode(path);
		int start = host.indexOf(url_type) + url_type.length();
		objKey = host.substring(start);
		if(objKey.contains("?")) {
			objKey = objKey.split("\\?")[0];
		}
		return objKey;
	}

	private static final String formatURL(String url) {
		if (!url.startsWith(HTTP) && !url.startsWith(HTTPS))
			url = HTTP + URLEncoder.encode(url);
		return url;
	}
	

	public static final String NEWS_LIST = URL_API_HOST + "/appapi/News/List.ashx/";
	public static final String GETALLGOODS = URL_API_HOST + "m_activity_v2/getActivity";
	public static final String GETNEXT = URL_API_HOST + "m_activity_v2/getActivityInfoNext";
	public static final String GETBANNER = URL_API_HOST + "m_activity/getBanner";
	/**
	 * Path segments that the endpoint constants below join to URL_API_HOST.
	 */
	private static final String ACTIVITY_V2 = "m_activity_v2";
	private static final String ACTIVITY = "m_activity";
	private static final String USER = "m_tuser_v3";
	public static final String ACTIVITY_LIST = URL_API_HOST + ACTIVITY + "/getActivity";
	public static final String LOTTERY_LIST = URL_API_HOST + ACTIVITY + "/getLottery";
	public static final String GETACTIVITEUSERINFO = URL_API_HOST + ACTIVITY + "/getActivityInfoAfter";
	public static final String BUYACTIVITE = URL_API_HOST + ACTIVITY + "/buyActivity";
	public static final String GETCOUNT = URL_API_HOST + ACTIVITY + "/getActivityJsInfo";
	public static final String GETPAST = URL_API_HOST + ACTIVITY + "/getActivityPast";
	public static final String GETRECODE = URL_API_HOST + ACTIVITY + "/getActivityAllUser";
	public static final String GETOTHERRECORD = URL_API_HOST + ACTIVITY + "/getOther";
	/**
	 * These two endpoints use a different host from URL_API_HOST and are not built from it.
	 */
	public static final String GETORDERID = "http://pay.mall.example/getId";
	public static final String GETWXID = "http://pay.mall.example/getWxId";
	public static final String GETSHARELIST = URL_API_HOST + USER + "/getsunlog";
	public static final String GETRECHARGELIST = URL_API_HOST + USER + "/getMoney1log";
	public static final String GETSUNLIST = URL_API_HOST + ACTIVITY_V2 + "/getActivitySunSingle";
	public static final String GETSUNINFO = URL_API_HOST + ACTIVITY_V2 + "/getActivitySunSingleInfo";
	public static final String GETOTHERWIN = URL_API_HOST + ACTIVITY + "/getWin";
	public static final String GETOTHERSHARED = URL_API_HOST + ACTIVITY + "/getSunSingle";
	public static final String GETBUYLOG = URL_API_HOST + USER + "/getBuyLog";
	public static final String GETWINLOG = URL_API_HOST + USER + "/getWinninglog";
	public static final String GETLOGISTICLOG = URL_API_HOST + USER + "/getLogisticslog";
	public static final String GETTYPE = URL_API_HOST + ACTIVITY_V2 + "/getPtype";
	public static final String REGISTER = URL_API_HOST + USER + "/createtimeUser";
	public static final String GETCODE = URL_API_HOST + USER + "/getSms";
	public static final String GETBUYCODE = URL_API_HOST + ACTIVITY_V2 + "/getBuyinfo";
	/**
	 * Uses the "m_tuser_v2" segment written out directly, not USER.
	 */
	public static final String HEAD = URL_API_HOST + "m_tuser_v2" + "/icon";
	public static final String SHARE = URL_API_HOST + USER + "/sunshop";
	public static final String RECOMMEND = URL_API_HOST + USER + "/getSmsTJ";
	public static final String SETUP = URL_API_HOST + USER + "/getUser";
	public static final String UPDATE_PHONE = URL_API_HOST + USER + "/userinfo";
    public static final String ISCODE = URL_API_HOST + USER + "/iscode";
    public static final String SEND = URL_API_HOST + USER + "/setSend";
    public static final String RECEIVE = URL_API_HOST + USER + "/qrsh";
    public static final String RECOMMENDS = URL_API_HOST + USER + "/getTJSuccess";
    public static final String RECOMMENDF = URL_API_HOST + USER + "/getTJNotSuccess";
    public static final String LOGISTINFO = URL_API_HOST + USER + "/addinfo";
	/**
	 * Computed once, when the class is initialized, from the external storage directory, and ends
	 * with a separator. It is public and not final, so any code can reassign it.
	 */
	public static String FOLDERPATH = Environment.getExternalStorageDirectory().getPath() + (File.separator + "FXiang" + File.separator);
	/**
	 * Starts as null. It is a public mutable static with no setter, so code assigns it directly.
	 */
	public static String capturePath = null;


	
}
