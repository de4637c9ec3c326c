/*
 * Talks to the app's server for its screens. Each getter packs its arguments into post, which
 * form-posts them through HttpUtils and turns an "err" reply into an AppException. The getter then
 * hands the body to the matching bean parser and wraps any parse failure in AppException too. The
 * news, goods-by-type and lottery lists are cached in a concurrent map keyed by prefix, page and
 * rows, and stay there until delObject removes them by prefix. Calls about the signed-in user add
 * the id that SPUtil holds.
 */
package com.talvozo.fx.app;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.talvozo.fx.bean.BannerList;
import com.talvozo.fx.bean.BuylogList;
import com.talvozo.fx.bean.GoodTypeList;
import com.talvozo.fx.bean.LogisticList;
import com.talvozo.fx.bean.Lottery;
import com.talvozo.fx.bean.LotteryList;
import com.talvozo.fx.bean.News;
import com.talvozo.fx.bean.NewsList;
import com.talvozo.fx.bean.PastList;
import com.talvozo.fx.bean.RecommendsList;
import com.talvozo.fx.bean.RecordList;
import com.talvozo.fx.bean.ShareList;
import com.talvozo.fx.bean.SunList;
import com.talvozo.fx.bean.URLs;
import com.talvozo.fx.bean.WinlogList;
import com.talvozo.fx.common.HttpUtils;
import com.talvozo.fx.common.SPUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The application: reaches the app's server, parses each answer with the bean's own parse method
 * and keeps the goods and lottery lists until delObject drops them.
 */
public class AppContext extends Application {

	/**
	 * Rows per page for the record, other-user, share and buy-log queries; getMyWinlog and the
	 * cached list getters take rows from the caller instead.
	 */
	private static final int PAGE_ROWS = 10;

	public BannerList bannerList;

	/**
	 * A ConcurrentHashMap, whose key-set iterator allows removal and does not fail if another
	 * thread puts a page meanwhile.
	 */
	private Map<String, Object> cache = new ConcurrentHashMap<String, Object>();

	/**
	 * True only when an active network exists and is connected or connecting; with no active
	 * network getActiveNetworkInfo gives null and the answer is false.
	 */
	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		return ni != null && ni.isConnectedOrConnecting();
	}

	/**
	 * Drops every cached result whose key starts with key ("newslist_", "lotterylist_"), so the
	 * next fetch asks the server.
	 */
	public void delObject(String key) {
		// For example delObject("lotterylist_") removes "lotterylist_1_10" and "lotterylist_2_10"
		// but keeps "newslist_1_10".
		Iterator<String> it = cache.keySet().iterator();
		while (it.hasNext()) {
			if (it.next().startsWith(key)) {
				it.remove();
			}
		}
	}

	/**
	 * keyValues alternate name and value, e.g. ("page", "1", "rows", "10") gives {page=1,
	 * rows=10}; a repeated name keeps its last value, and an odd count reads past the array's end
	 * at the last name.
	 */
	private String post(String url, String... keyValues) throws AppException {
		Map<String, String> params = new HashMap<String, String>();
		for (int i = 0; i < keyValues.length; i += 2) {
			params.put(keyValues[i], keyValues[i + 1]);
		}
		String result = HttpUtils.submitPostData(params, "utf-8", url);
		// HttpUtils returns "err" both for a failed connection and for a non-200 status, so either
		// becomes this exception with the URL as its message.
		if (result.equals("err")) {
			throw new AppException("no answer from " + url);
		}
		return result;
	}

	private String userId() {
		return SPUtil.instance.getUserId(this);
	}

	public BannerList getBanner() throws AppException {
		try {
			return BannerList.parse(post(URLs.GETBANNER));
		} catch (IOException | JSONException e) {
			throw new AppException(e);
		}
	}

	public NewsList getNewsList(int page, int rows) throws AppException {
		// Page 2 of 10 rows gives "newslist_2_10"; a later call with the same numbers returns that
		// same object without a request.
		String key = "newslist_" + page + "_" + rows;
		NewsList list = (NewsList) cache.get(key);
		if (list == null) {
			try {
				list = NewsList.parse(post(URLs.ACTIVITY_LIST, "page", "" + page, "rows", "" + rows));
			} catch (IOException | JSONException e) {
				throw new AppException(e);
			}
			// Stored only after a parse succeeds, so a failed fetch leaves no entry and the next
			// call asks again.
			cache.put(key, list);
		}
		return list;
	}

	public NewsList getGoodType(int page, int rows, int type) throws AppException {
		// The type goes first, e.g. type 3, page 1, 10 rows gives "newslist_3_1_10"; because it
		// shares the "newslist_" prefix, delObject("newslist_") clears these pages along with
		// getNewsList's.
		String key = "newslist_" + type + "_" + page + "_" + rows;
		NewsList list = (NewsList) cache.get(key);
		if (list == null) {
			try {
				list = NewsList.parse(post(URLs.GETALLGOODS, "page", "" + page, "rows", "" + rows,
						"type", "" + type));
			} catch (IOException | JSONException e) {
				throw new AppException(e);
			}
			cache.put(key, list);
		}
		return list;
	}

	public GoodTypeList getType() throws AppException {
		try {
			return GoodTypeList.parse(post(URLs.GETTYPE));
		} catch (IOException | JSONException e) {
			throw new AppException(e);
		}
	}

	public LotteryList getLotteryList(int page, int rows) throws AppException {
		// Own prefix, so lottery pages are dropped by delObject("lotterylist_") and untouched when
		// news pages are dropped.
		String key = "lotterylist_" + page + "_" + rows;
		LotteryList list = (LotteryList) cache.get(key);
		if (list == null) {
			try {
				list = LotteryList.parse(post(URLs.LOTTERY_LIST, "page", "" + page, "rows", "" + rows));
			} catch (IOException | JSONException e) {
				throw new AppException(e);
			}
			cache.put(key, list);
		}
		return list;
	}

	public News getNews(String id) throws AppException {
		try {
			return NewsList.parseNews(post(URLs.GETACTIVITEUSERINFO, "id", id));
		} catch (IOException | JSONException e) {
			throw new AppException(e);
		}
	}

	public Lottery getNewsNext(String id) throws AppException {
		try {
			return NewsList.parseNewsNext(post(URLs.GETNEXT, "id", id));
		} catch (IOException | JSONException e) {
			throw new AppException(e);
		}
	}

	public NewsList getCountstyle(String id) throws AppException {
		try {
			return NewsList.parseCount(post(URLs.GETCOUNT, "id", id));
		} catch (IOException | JSONException e) {
			throw new AppException(e);
		}
	}

	public PastList getPastList(String id) throws AppException {
		try {
			return PastList.parse(post(URLs.GETPAST, "id", id));
		} catch (IOException | JSONException e) {
			throw new AppException(e);
		}
	}

	public RecordList getRecordList(int page, String id, String type) throws AppException {
		try {
			return RecordList.parse(post(URLs.GETRECODE, "page", "" + page, "rows", "" + PAGE_ROWS,
					"id", id, "type", type));
		} catch (IOException | JSONException e) {
			throw new AppException(e);
		}
	}

	public RecordList getOthers(int page, String uid, String pid) throws AppException {
		try {
			return RecordList.parseOthers(post(URLs.GETOTHERRECORD, "page", "" + page, "rows",
					"" + PAGE_ROWS, "uid", uid, "pid", pid));
		} catch (IOException | JSONException e) {
			throw new AppException(e);
		}
	}

	public WinlogList getOtherWinlog(int page, String uid, String pid) throws AppException {
		try {
			return WinlogList.parse(post(URLs.GETOTHERWIN, "page", "" + page, "rows", "" + PAGE_ROWS,
					"uid", uid, "pid", pid));
		} catch (IOException | JSONException e) {
			throw new AppException(e);
		}
	}

	public ShareList getOtherShareList(int page, String uid, String pid) throws AppException {
		try {
			return ShareList.parseOther(post(URLs.GETOTHERSHARED, "page", "" + page, "rows",
					"" + PAGE_ROWS, "uid", uid, "pid", pid));
		} catch (IOException | JSONException e) {
			throw new AppException(e);
		}
	}

	public SunList getSunList(String id) throws AppException {
		try {
			return SunList.parse(post(URLs.GETSUNLIST, "id", id));
		} catch (IOException | JSONException e) {
			throw new AppException(e);
		}
	}

	/**
	 * The status goes both into the request and to ShareList.parse.
	 */
	public ShareList getMyShareList(int page, String status) throws AppException {
		try {
			return ShareList.parse(status, post(URLs.GETSHARELIST, "page", "" + page, "rows",
					"" + PAGE_ROWS, "uid", userId(), "status", status));
		} catch (IOException | JSONException e) {
			throw new AppException(e);
		}
	}

	public BuylogList getMyBuylog(int page, String status) throws AppException {
		try {
			return BuylogList.parse(post(URLs.GETBUYLOG, "page", "" + page, "rows", "" + PAGE_ROWS,
					"uid", userId(), "status", status));
		} catch (IOException | JSONException e) {
			throw new AppException(e);
		}
	}

	/**
	 * Unlike getOtherWinlog, the row count here comes from the caller, though both parse with the
	 * same WinlogList.parse.
	 */
	public WinlogList getMyWinlog(int page, int rows) throws AppException {
		try {
			return WinlogList.parse(post(URLs.GETWINLOG, "page", "" + page, "rows", "" + rows,
					"uid", userId()));
		} catch (IOException | JSONException e) {
			throw new AppException(e);
		}
	}

	public LogisticList getMyLogisticlog() throws AppException {
		try {
			return LogisticList.parse(post(URLs.GETLOGISTICLOG, "uid", userId()));
		} catch (IOException | JSONException e) {
			throw new AppException(e);
		}
	}

	public RecommendsList getRecommendsList() throws AppException {
		try {
			return RecommendsList.parseS(post(URLs.RECOMMENDS, "uid", userId()));
		} catch (IOException | JSONException e) {
			throw new AppException(e);
		}
	}

	public RecommendsList getRecommendfList() throws AppException {
		try {
			return RecommendsList.parseF(post(URLs.RECOMMENDF, "uid", userId()));
		} catch (IOException | JSONException e) {
			throw new AppException(e);
		}
	}

	/**
	 * Sends the order text (JsonUtil.changeArrayDateToJson) and returns the server's message; a
	 * refused order throws AppException with it.
	 */
	public String shop(String json) throws AppException {
		try {
			// The answer must be a JSON object with a boolean "success" and a string "msg"; if
			// either is missing, the JSONException below becomes an AppException.
			JSONObject answer = new JSONObject(post(URLs.BUYACTIVITE, "data", json));
			if (!answer.getBoolean("success")) {
				// A refusal throws here with the server's msg; this exception is not a
				// JSONException, so it leaves the method unchanged.
				throw new AppException(answer.getString("msg"));
			}
			return answer.getString("msg");
		} catch (JSONException e) {
			throw new AppException(e);
		}
	}
}
