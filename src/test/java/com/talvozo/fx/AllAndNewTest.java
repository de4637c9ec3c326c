/*
 * Robolectric tests of the main screen's goods lists against the server inherited from ServerCase:
 * category browsing with paging and the cart, the newly announced grid, reopening the screen,
 * recycled rows, and a failed load. Each test polls with waitFor for adapters filled off the main
 * thread, drives pulls on the scroll containers, and checks counts, texts, visibility and started
 * activities.
 */
package com.talvozo.fx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ScrollView;

import com.talvozo.fx.bean.News;
import com.talvozo.fx.common.MyDatabase;
import com.talvozo.fx.view.ActivDetialActivity;
import com.talvozo.fx.view.LotteryDetialActivity;
import com.talvozo.fx.view.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

public class AllAndNewTest extends ServerCase {

	@Test
	public void allGoodsByTypeWithPagingAndCart() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView types = (ListView) main.findViewById(R.id.lv_type);
		ListView goods = (ListView) main.findViewById(R.id.lv_goods);
		// The first page holds 12 goods; the adapters fill asynchronously, so the test polls
		// instead of asserting right after setup.
		waitFor(() -> types.getAdapter() != null && goods.getAdapter() != null && goods.getAdapter().getCount() == 12);
		assertEquals(4, types.getAdapter().getCount());
		assertEquals("手机数码", text(row(types, 0), R.id.tv_type_name));

		ScrollView scroll = (ScrollView) main.findViewById(R.id.all_type_scroll);
		// A pull with false adds the next page, here one row (12 to 13); the pull with true then
		// reloads from the first page, back to 12.
		pull(scroll, false);
		waitFor(() -> goods.getAdapter().getCount() == 13);
		pull(scroll, true);
		waitFor(() -> goods.getAdapter().getCount() == 12);

		clickItem(types, 1);
		// Choosing the second category replaces the list with that category's 4 goods.
		waitFor(() -> goods.getAdapter().getCount() == 4);
		assertEquals("(第2期)笔记本电脑", text(row(goods, 0), R.id.tv_good_title));
		row(goods, 0).findViewById(R.id.iv_gwc).performClick();
		// Tapping the cart icon stores one share, so the cart's total count is 1.
		assertEquals(1, new MyDatabase(main).getShopcount());
	}

	@Test
	public void newlyAnnouncedCountsDownAndShowsWinners() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		GridView grid = (GridView) main.findViewById(R.id.new_gridView);
		waitFor(() -> grid.getAdapter() != null);
		assertEquals(6, grid.getAdapter().getCount());
		View counting = rowWith(grid, R.id.tv_good_title, "电饭煲");
		assertEquals(View.VISIBLE, counting.findViewById(R.id.tv_timer).getVisibility());
		// A row still counting down shows its timer as hours:minutes:seconds with under five hours
		// left, and hides the ll1 winner block.
		assertTrue(text(counting, R.id.tv_timer).matches("0[0-4]:\\d\\d:\\d\\d"));
		assertEquals(View.GONE, counting.findViewById(R.id.ll1).getVisibility());
		View drawn = rowWith(grid, R.id.tv_good_title, "机械键盘");
		assertEquals(View.VISIBLE, drawn.findViewById(R.id.ll1).getVisibility());
		assertEquals("阿福", text(drawn, R.id.tv_owner));
		// A drawn row shows the owner's name and a tv_number that begins with 1000000.
		assertTrue(text(drawn, R.id.tv_number).startsWith("1000000"));

		clickItem(grid, positionWith(grid, R.id.tv_good_title, "机械键盘"));
		assertEquals(LotteryDetialActivity.class.getName(),
				Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// after a pull-up, an order's reload starts again from page 1
		ShadowToast.reset();
		pull((ScrollView) main.findViewById(R.id.new_scroll), false);
		// The toast appears once the next page comes back empty; the updatenew broadcast then has
		// to bring the grid back to exactly 6 items.
		waitFor(() -> "没有更多数据".equals(ShadowToast.getTextOfLatestToast()));
		main.sendBroadcast(new Intent("com.talvozo.fxiang.updatenew"));
		waitFor(() -> grid.getAdapter().getCount() == 6);
	}

	@Test
	public void aReopenedMainScreenListsFromTheFirstPageAgain() {
		for (int round = 0; round < 2; round++) {
			ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
			MainActivity main = controller.get();
			// With frames paused, frame callbacks run only when the looper clock moves forward, so
			// each idleFor advances exactly one frame delay.
			ShadowChoreographer.setPaused(true);
			// frames stay paused from the first round: one lays out the pager's pages
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
			GridView home = (GridView) main.findViewById(R.id.good_gridView);
			ListView all = (ListView) main.findViewById(R.id.lv_goods);
			GridView draws = (GridView) main.findViewById(R.id.new_gridView);
			// Each round builds a fresh activity; the counts 8, 12 and 6 show that every list
			// starts from its first page, not from where the previous round stopped.
			waitFor(() -> home.getAdapter() != null && all.getAdapter() != null && draws.getAdapter() != null);
			assertEquals(8, home.getAdapter().getCount());
			assertEquals(12, all.getAdapter().getCount());
			assertEquals(6, draws.getAdapter().getCount());
			pull((ScrollView) main.findViewById(R.id.home_scroll), false);
			pull((ScrollView) main.findViewById(R.id.all_type_scroll), false);
			// The new_scroll list is expected to have no further page, which is checked through
			// the toast text.
			loadMoreNone(main, R.id.new_scroll, "没有更多数据");
			waitFor(() -> home.getAdapter().getCount() == 13 && all.getAdapter().getCount() == 13);
			controller.pause().stop().destroy();
		}
	}

	@Test
	public void aRecycledGoodsRowTakesTheCartIconAndTapsOfItsNewGoods() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		ShadowChoreographer.setPaused(true);
		GridView home = (GridView) main.findViewById(R.id.good_gridView);
		ListView all = (ListView) main.findViewById(R.id.lv_goods);
		waitFor(() -> home.getAdapter() != null && all.getAdapter() != null);
		for (AdapterView<?> list : new AdapterView<?>[] { home, all }) {
			// gift cards are not sold here: no cart icon, no taps
			View row = list.getAdapter().getView(positionWith(list, R.id.tv_good_title, "购物卡"), null, list);
			assertEquals(View.GONE, row.findViewById(R.id.iv_gwc).getVisibility());
			// Recycling the same row for goods that are sold must bring the cart icon back, and
			// recycling it to the gift card again must drop the taps.
			list.getAdapter().getView(positionWith(list, R.id.tv_good_title, "智能手机"), row, list);
			assertEquals(View.VISIBLE, row.findViewById(R.id.iv_gwc).getVisibility());
			list.getAdapter().getView(positionWith(list, R.id.tv_good_title, "购物卡"), row, list);
			row.findViewById(R.id.LL_todetail).performClick();
			// No activity starts, because the recycled row's tap follows the gift card it now
			// shows.
			assertNull(Shadows.shadowOf(main).getNextStartedActivity());
			list.getAdapter().getView(positionWith(list, R.id.tv_good_title, "智能手机"), row, list);
			row.findViewById(R.id.LL_todetail).performClick();
			// The "news" extra carries the goods the row shows at tap time, not the goods it was
			// first built for.
			News opened = (News) started(main, ActivDetialActivity.class).getSerializableExtra("news");
			assertEquals("智能手机", opened.getGoodname());
		}
		controller.pause().stop().destroy();
	}

	@Test
	public void aFailedCategoryLoadShowsTheEmptiedGoodsList() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		ShadowChoreographer.setPaused(true);
		ListView types = (ListView) main.findViewById(R.id.lv_type);
		ListView goods = (ListView) main.findViewById(R.id.lv_goods);
		waitFor(() -> types.getAdapter() != null && goods.getAdapter() != null);
		// Stopping the server makes the category request fail, which shows the parser-failed
		// toast.
		server.stop();
		clickItem(types, 1);
		waitFor(() -> main.getString(R.string.xml_parser_failed).equals(ShadowToast.getTextOfLatestToast()));
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
		// After one frame the goods list lays out with no child rows, so the previous category's
		// rows are gone.
		assertEquals(0, goods.getChildCount());
		controller.pause().stop().destroy();
	}
}
