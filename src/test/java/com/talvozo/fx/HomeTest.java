/*
 * Loads the home tab against the test server and checks the banner pager, the draws grid, the
 * paged goods grid and the row buttons. Banners come from AppContext.bannerList, which is filled
 * before the screen is built. Frames are paused once setup ends, so the draw that is counting down
 * redraws only when the looper is idled. A global-layout counter shows those redraws never lay out
 * the window again. Pull-down and pull-up then reload and extend the goods pages, and the row
 * buttons fill the cart and open the detail.
 */
package com.talvozo.fx;

import static org.junit.Assert.assertEquals;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talvozo.fx.app.AppContext;
import com.talvozo.fx.app.AppException;
import com.talvozo.fx.common.MyDatabase;
import com.talvozo.fx.view.ActivDetialActivity;
import com.talvozo.fx.view.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

public class HomeTest extends ServerCase {

	/**
	 * Once the screen is laid out, frames run only as the clock moves: a refresh rebinds the draw
	 * still counting down, whose every frame would otherwise ask for the next one until the
	 * countdown ends.
	 */
	@Test
	public void bannersDrawsAndPagedGoodsFromTheServer() throws AppException {
		AppContext app = (AppContext) RuntimeEnvironment.getApplication();
		// This is filled before the activity exists, so the pager has its three banners at setup.
		app.bannerList = app.getBanner();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		ShadowChoreographer.setPaused(true);
		GridView draws = (GridView) main.findViewById(R.id.home_lottery_gridView);
		GridView goods = (GridView) main.findViewById(R.id.good_gridView);
		waitFor(() -> draws.getAdapter() != null && goods.getAdapter() != null);
		assertEquals(3, ((ViewPager) main.findViewById(R.id.vp)).getAdapter().getCount());
		assertEquals(4, draws.getAdapter().getCount());
		assertEquals("恭喜阿福获得", text(rowWith(draws, R.id.tv_lottery1_name1, "机械键盘"), R.id.textView1));
		// Worked numbers: phone period 3 needs 10 shares with none sold, so 10 remain and progress
		// is 0.
		assertEquals(8, goods.getAdapter().getCount());
		View phone = row(goods, 0);
		assertEquals("(第3期)智能手机", text(phone, R.id.tv_good_title));
		assertEquals("总需10", text(phone, R.id.tv_good_total));
		assertEquals("剩余10", text(phone, R.id.tv_good_surplus));
		assertEquals(0, ((ProgressBar) phone.findViewById(R.id.pb_good)).getProgress());
		// 46 of 200 sold
		View tablet = rowWith(goods, R.id.tv_good_title, "平板电脑");
		assertEquals("剩余154", text(tablet, R.id.tv_good_surplus));
		// 46 / 200 = 23%, and 200 - 46 = 154 remain.
		assertEquals(23, ((ProgressBar) tablet.findViewById(R.id.pb_good)).getProgress());
		assertShowsAllRows(goods, 2);
		assertShowsAllRows(draws, 2);
		// 电饭煲's draw counts down: its frames leave the window's layout alone
		int[] layouts = { 0 };
		main.getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(() -> layouts[0]++);
		TextView timer = (TextView) draws.getChildAt(positionWith(draws, R.id.tv_lottery1_name1, "电饭煲"))
				.findViewById(R.id.textView1);
		String shown = timer.getText().toString();
		// First one timer tick is awaited, then 30 frame delays are idled. The layout listener
		// must not fire in all of them.
		waitFor(() -> !timer.getText().toString().equals(shown));
		for (int i = 0; i < 30; i++) {
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
		}
		assertEquals(0, layouts[0]);

		// 4 air purifiers bought elsewhere show after a pull-down
		buyElsewhere("4", "空气净化器", 4);
		ScrollView scroll = (ScrollView) main.findViewById(R.id.home_scroll);
		pull(scroll, true);
		// The pull-down reloads page 1 with 8 goods and the new remaining count. A pull-up appends
		// to 13, and another pull-down goes back to 8.
		waitFor(() -> goods.getAdapter().getCount() == 8);
		assertEquals("剩余20", text(rowWith(goods, R.id.tv_good_title, "空气净化器"), R.id.tv_good_surplus));
		pull(scroll, false);
		waitFor(() -> goods.getAdapter().getCount() == 13);
		pull(scroll, true);
		waitFor(() -> goods.getAdapter().getCount() == 8);

		phone.findViewById(R.id.iv_gwc).performClick();
		assertEquals("成功加入购物车", ShadowToast.getTextOfLatestToast());
		// One click on the phone row's icon stores exactly one cart row.
		assertEquals(1, new MyDatabase(main).getShoplist());
		// goods of a category this app does not sell keep no cart icon
		assertEquals(View.GONE, rowWith(goods, R.id.tv_good_title, "购物卡").findViewById(R.id.iv_gwc).getVisibility());

		phone.findViewById(R.id.LL_todetail).performClick();
		assertEquals(ActivDetialActivity.class.getName(),
				Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		controller.pause().stop().destroy();
	}
}
