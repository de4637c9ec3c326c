/*
 * Checks rules kept by single app pieces rather than whole screens: the local cart database,
 * AppContext's list cache, HttpUtils' failure answer, SPUtil's defaults, PullScrollView's pull
 * distance and the countdown rows. Views are built on bare activities and driven by hand-made
 * touch events or direct run calls. The tests that need data use the server ServerCase starts.
 */
package com.talvozo.fx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.talvozo.fx.app.AppContext;
import com.talvozo.fx.app.AppException;
import com.talvozo.fx.bean.URLs;
import com.talvozo.fx.common.HttpUtils;
import com.talvozo.fx.common.MyDatabase;
import com.talvozo.fx.common.SPUtil;
import com.talvozo.fx.widget.HomeMyLinearlayout;
import com.talvozo.fx.widget.MyLinearlayout;
import com.talvozo.fx.widget.PullScrollView;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class RulesTest extends ServerCase {

	/**
	 * A second insert of goods 7 adds to its row (count 2) instead of adding a row. getShoplist
	 * counts rows (2) and getShopcount sums counts (2 + 3 = 5). After setShopstatus(7), only goods
	 * 9 is counted (1 row, 3), and inserting 7 again starts a new row with count 1.
	 */
	@Test
	public void cartAddsToARowInTheCartAndStartsAnewAfterCheckout() {
		MyDatabase db = new MyDatabase(RuntimeEnvironment.getApplication());
		db.insert(7, "(第2期)机械键盘", "/upload/goods_7.png", "4", "0", 10, 1);
		db.insert(7, "(第2期)机械键盘", "/upload/goods_7.png", "4", "0", 10, 1);
		db.insert(9, "(第1期)智能手表", "/upload/goods_9.png", "40", "10", 10, 3);
		assertEquals(2, db.getShoplist());
		assertEquals(5, db.getShopcount());
		assertEquals(2, db.selectAll().get(0).getCount());
		db.setShopstatus(7);
		assertEquals(1, db.getShoplist());
		assertEquals(3, db.getShopcount());
		db.insert(7, "(第2期)机械键盘", "/upload/goods_7.png", "4", "0", 10, 1);
		assertEquals(1, db.selectAll().get(0).getCount());
		db.setShopcounts(db.selectAll());
		db.close();
	}

	/**
	 * The first news item shows pcount "0". Buying two of it does not change the list read
	 * afterwards, because a cached copy is served. Dropping the "lotterylist_" key leaves that
	 * copy in place; only dropping "newslist_" makes the next read fetch and show "2".
	 */
	@Test
	public void listsStayCachedUntilDelObjectDropsTheirKey() throws AppException {
		AppContext app = (AppContext) RuntimeEnvironment.getApplication();
		signInAfu();
		assertEquals("0", app.getNewsList(1, 20).getNewslist().get(0).getPcount());
		// This fills the lottery cache so that delObject("lotterylist_") has an entry of its own
		// to drop.
		app.getLotteryList(1, 10);
		app.shop("{\"uid\":\"1\",\"list\":[{\"id\":" + app.getNewsList(1, 20).getNewslist().get(0).getGoodid() + ",\"count\":2}]}");
		assertEquals("0", app.getNewsList(1, 20).getNewslist().get(0).getPcount());
		app.delObject("lotterylist_");
		assertEquals("0", app.getNewsList(1, 20).getNewslist().get(0).getPcount());
		app.delObject("newslist_");
		assertEquals("2", app.getNewsList(1, 20).getNewslist().get(0).getPcount());
	}

	/**
	 * An unknown path and a stopped server both make submitPostData return "err" rather than
	 * throw, while getType over the same failed request throws AppException.
	 */
	@Test
	public void noAnswerIsErrAndEveryFetchFailsWithAppException() {
		Map<String, String> param = new HashMap<String, String>();
		assertEquals("err", HttpUtils.submitPostData(param, "utf-8", "http://www.mall.example/m_activity/noSuchThing"));
		server.stop();
		assertEquals("err", HttpUtils.submitPostData(param, "utf-8", URLs.GETTYPE));
		try {
			((AppContext) RuntimeEnvironment.getApplication()).getType();
			fail("no AppException");
		} catch (AppException expected) {
		}
	}

	/**
	 * With nothing stored, SPUtil reads "0" for the id, phone and address name and false for the
	 * head flag; a phone that is set reads back unchanged.
	 */
	@Test
	public void unsetUserValuesReadAsZero() {
		Activity any = Robolectric.buildActivity(Activity.class).get();
		assertEquals("0", SPUtil.instance.getUserId(any));
		assertEquals("0", SPUtil.instance.getUserPhone(any));
		assertEquals("0", SPUtil.instance.getAddname(any));
		assertFalse(SPUtil.instance.getIfSetHead(any));
		SPUtil.instance.setUserPhone(any, "13800000001");
		assertEquals("13800000001", SPUtil.instance.getUserPhone(any));
	}

	/**
	 * A 20-pixel drag (100 to 120) calls neither listener, while ServerCase.pull drags 600 pixels
	 * and refreshes. A second pull during the refresh is ignored until setheaderViewReset hides
	 * the header. A pull up at the end then calls loadMore once.
	 */
	@Test
	public void onlyAPullPastTheDistanceRefreshesOrLoadsMore() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		PullScrollView pull = new PullScrollView(host, null);
		pull.addBodyView(new View(host));
		host.setContentView(pull);
		// An array is used because the anonymous listener cannot assign a captured local. Slot 0
		// counts refresh calls and slot 1 counts loadMore calls.
		int[] calls = new int[2];
		pull.setOnPullListener(new PullScrollView.OnPullListener() {
			public void refresh() {
				calls[0]++;
			}

			public void loadMore() {
				calls[1]++;
			}
		});
		long t = android.os.SystemClock.uptimeMillis();
		pull.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 10, 100, 0));
		pull.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_MOVE, 10, 120, 0));
		pull.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, 10, 120, 0));
		assertEquals(0, calls[0]);
		pull(pull, true);
		assertEquals(1, calls[0]);
		assertEquals("正在刷新...", text(pull, R.id.pull_to_refresh_text));
		pull(pull, true);
		assertEquals("a refresh under way takes no second one", 1, calls[0]);
		pull.setheaderViewReset();
		assertEquals(View.GONE, pull.findViewById(R.id.pull_to_refresh_header).getVisibility());
		pull(pull, false);
		assertEquals(1, calls[1]);
	}

	/**
	 * With the end a minute ahead, the draw row shows tv_timer and hides ll1. Once the end is in
	 * the past, two run calls hide the timer and show the owner set by setAttr. The home row shows
	 * a time matching 00:[0-3]\d:\d\d, then 恭喜 followed by its name and 获得.
	 */
	@Test
	public void countdownsTurnIntoTheWinnerWhenTheirTimeIsUp() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		LayoutInflater inflater = LayoutInflater.from(host);
		MyLinearlayout draw = (MyLinearlayout) inflater.inflate(R.layout.new_item, null).findViewById(R.id.good_info);
		draw.setAttr("阿福", "10000003", "1", System.currentTimeMillis());
		draw.setTime(System.currentTimeMillis() + 60000);
		draw.start();
		assertEquals(View.VISIBLE, draw.findViewById(R.id.tv_timer).getVisibility());
		assertEquals(View.GONE, draw.findViewById(R.id.ll1).getVisibility());
		draw.setTime(System.currentTimeMillis() - 1);
		// The ticks are driven by calling run by hand rather than letting the looper run posted
		// ones.
		draw.run();
		draw.run();
		assertEquals(View.GONE, draw.findViewById(R.id.tv_timer).getVisibility());
		assertEquals("阿福", ((TextView) draw.findViewById(R.id.tv_owner)).getText().toString());

		HomeMyLinearlayout home = (HomeMyLinearlayout) inflater.inflate(R.layout.home_lottery_item, null)
				.findViewById(R.id.ll_lottery1_wname1);
		home.setAttr("小美");
		home.setTime(System.currentTimeMillis() + 30000);
		home.start();
		assertTrue(text(home, R.id.textView1).matches("00:[0-3]\\d:\\d\\d"));
		home.setTime(System.currentTimeMillis() - 1);
		home.run();
		home.run();
		assertEquals("恭喜小美获得", text(home, R.id.textView1));
	}
}
