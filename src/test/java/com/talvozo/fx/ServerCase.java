package com.talvozo.fx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ScrollView;
import android.widget.TextView;

import android.app.Activity;
import android.content.Intent;

import com.talvozo.fx.app.AppContext;
import com.talvozo.fx.app.AppException;
import com.talvozo.fx.bean.News;
import com.talvozo.fx.bean.URLs;
import com.talvozo.fx.common.HttpUtils;
import com.talvozo.fx.common.SPUtil;
import com.talvozo.fx.view.MainActivity;

import fxstub.ShopServer;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONException;
import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Each test gets a fresh replacement server from stubs/data.txt, and the app's hosts point at it
 * through the proxy setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerCase {

	protected ShopServer server;

	@Before
	public void startServer() throws IOException {
		// Port 0 takes any free port. The proxy properties send the app's plain HTTP requests to
		// this server whatever host they name.
		server = ShopServer.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
	}

	/** Stops the server, then lets the pictures still on their way land in this test, not the next. */
	@After
	public void stopServer() throws InterruptedException {
		server.stop();
		// Gives the image loads still on their threads time to fail before the looper runs their
		// callbacks.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Runs the main looper a frame at a time until done holds: background work answers on real
	 * threads.
	 */
	protected static void waitFor(BooleanSupplier done) {
		// A condition that never holds fails after 15 s instead of hanging the build.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Runs one frame of main-looper posts, and the sleep below gives the real threads time
			// to answer.
			shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Lets the delayed posts of the pull views and the splash run. */
	protected static void passTime(int seconds) {
		ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
	}

	/** A finger pulling the list down at its top (refresh) or up at its end (load more). */
	protected static void pull(ScrollView v, boolean down) {
		// A pull counts only at the matching edge, so the view is scrolled to its top or its end
		// first.
		v.scrollTo(0, down ? 0 : v.getChildAt(0).getHeight());
		// A 600 px drag, made in two moves, going down from 100 to 700 or up the other way.
		float from = down ? 100 : 700, to = down ? 700 : 100;
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, from, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, (from + to) / 2, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, to, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, to, 0));
		// Runs the delayed posts that follow the release.
		passTime(3);
	}

	/** A pull up at the end of a screen's list that brings no more rows, so the screen toasts none. */
	protected static void loadMoreNone(Activity screen, int scroll, String none) {
		// Without the reset, a toast with the same text from earlier would end the wait at once.
		ShadowToast.reset();
		pull((ScrollView) screen.findViewById(scroll), false);
		waitFor(() -> none.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Row position of a list or grid, drawn by its adapter. */
	protected static View row(AdapterView<?> list, int position) {
		// A null convertView makes the adapter build a new view, not the one shown on screen.
		return list.getAdapter().getView(position, null, list);
	}

	/** The first row whose view id shows text containing part. */
	protected static View rowWith(AdapterView<?> list, int id, String part) {
		Adapter a = list.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			View v = a.getView(i, null, list);
			if (text(v, id).contains(part)) {
				return v;
			}
		}
		throw new AssertionError("no row with " + part);
	}

	protected static int positionWith(AdapterView<?> list, int id, String part) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (text(row(list, i), id).contains(part)) {
				return i;
			}
		}
		throw new AssertionError("no row with " + part);
	}

	protected static void clickItem(AdapterView<?> list, int position) {
		// Position is passed as both the position and the id.
		list.performItemClick(row(list, position), position, position);
	}

	/** After a frame's layout, the list or grid is as tall as all its rows (columns a row), each laid out. */
	protected static void assertShowsAllRows(AbsListView list, int columns) {
		shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
		int count = list.getAdapter().getCount();
		assertEquals(count, list.getChildCount());
		// Grid example: 5 rows in 2 columns need (5 + 1) / 2 = 3 row heights.
		assertTrue(list.getHeight() >= (count + columns - 1) / columns * list.getChildAt(0).getHeight());
	}

	/** An order of count shares of the goods' running period, sent by user uid from another phone. */
	protected static void buyElsewhere(String uid, String goods, int count) throws AppException {
		AppContext app = (AppContext) RuntimeEnvironment.getApplication();
		// Buys in every period listed under that name, not just the first.
		for (News n : app.getNewsList(1, 20).getNewslist()) {
			if (n.getGoodname().equals(goods)) {
				app.shop("{\"uid\":\"" + uid + "\",\"list\":[{\"id\":" + n.getGoodid() + ",\"count\":" + count + "}]}");
			}
		}
	}

	protected static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	protected static int background(View v) {
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	/**
	 * The intent that a tap on view id of MainActivity starts. The main screen is then closed: its
	 * countdown rows relayout their grids on every tick, and Robolectric's immediate frames would
	 * run that until the countdown ends.
	 */
	protected static Intent fromMain(int id, Class<?> opens) {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		controller.get().findViewById(id).performClick();
		Intent intent = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(opens.getName(), intent.getComponent().getClassName());
		// The main screen is torn down here, and only the intent is kept.
		controller.pause().stop().destroy();
		return intent;
	}

	protected static <T extends Activity> T open(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The intent an activity started, checked to open cls. */
	protected static Intent started(Activity from, Class<?> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** The user as the server keeps it (getUser). */
	protected static JSONObject serverUser(String id) throws JSONException {
		Map<String, String> param = new HashMap<String, String>();
		param.put("id", id);
		// The user sits under "obj" in the answer.
		return new JSONObject(HttpUtils.submitPostData(param, "utf-8", URLs.SETUP)).getJSONObject("obj");
	}

	/** The user of stubs/data.txt as a phone sign-in (UpdatePhone) stores it. */
	protected static void signIn(String id, String phone, String nickname, String money) {
		// Writes the stored values directly; no sign-in request is made.
		SPUtil.instance.setUserId(RuntimeEnvironment.getApplication(), id);
		SPUtil.instance.setUserPhone(RuntimeEnvironment.getApplication(), phone);
		SPUtil.instance.setUserNickname(RuntimeEnvironment.getApplication(), nickname);
		SPUtil.instance.setUserMoney(RuntimeEnvironment.getApplication(), money);
	}

	protected static void signInAfu() {
		signIn("1", "13800000001", "阿福", "500");
	}
}
