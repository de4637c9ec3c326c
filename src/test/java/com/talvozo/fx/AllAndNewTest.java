package com.talvozo.fx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ScrollView;

import com.talvozo.fx.common.MyDatabase;
import com.talvozo.fx.view.LotteryDetialActivity;
import com.talvozo.fx.view.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

public class AllAndNewTest extends ServerCase {

	@Test
	public void allGoodsByTypeWithPagingAndCart() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView types = (ListView) main.findViewById(R.id.lv_type);
		ListView goods = (ListView) main.findViewById(R.id.lv_goods);
		waitFor(() -> types.getAdapter() != null && goods.getAdapter() != null && goods.getAdapter().getCount() == 12);
		assertEquals(4, types.getAdapter().getCount());
		assertEquals("手机数码", text(row(types, 0), R.id.tv_type_name));

		ScrollView scroll = (ScrollView) main.findViewById(R.id.all_type_scroll);
		pull(scroll, false);
		waitFor(() -> goods.getAdapter().getCount() == 13);
		pull(scroll, true);
		waitFor(() -> goods.getAdapter().getCount() == 12);

		clickItem(types, 1);
		waitFor(() -> goods.getAdapter().getCount() == 4);
		assertEquals("(第2期)笔记本电脑", text(row(goods, 0), R.id.tv_good_title));
		row(goods, 0).findViewById(R.id.iv_gwc).performClick();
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
		assertTrue(text(counting, R.id.tv_timer).matches("0[0-4]:\\d\\d:\\d\\d"));
		assertEquals(View.GONE, counting.findViewById(R.id.ll1).getVisibility());
		View drawn = rowWith(grid, R.id.tv_good_title, "机械键盘");
		assertEquals(View.VISIBLE, drawn.findViewById(R.id.ll1).getVisibility());
		assertEquals("阿福", text(drawn, R.id.tv_owner));
		assertTrue(text(drawn, R.id.tv_number).startsWith("1000000"));

		clickItem(grid, positionWith(grid, R.id.tv_good_title, "机械键盘"));
		assertEquals(LotteryDetialActivity.class.getName(),
				Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// after a pull-up, an order's reload starts again from page 1
		ShadowToast.reset();
		pull((ScrollView) main.findViewById(R.id.new_scroll), false);
		waitFor(() -> "没有更多数据".equals(ShadowToast.getTextOfLatestToast()));
		main.sendBroadcast(new Intent("com.talvozo.fxiang.updatenew"));
		waitFor(() -> grid.getAdapter().getCount() == 6);
	}
}
