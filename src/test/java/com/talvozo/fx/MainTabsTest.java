/*
 * Checks MainActivity's bottom tab bar. Each tab must select the pager page of its index and be
 * the only tab showing its pressed drawable. A pager swipe and the showfragment broadcast must
 * mark the page's tab as well. The cart badge must follow the showshopcount broadcast, and a
 * second back press must call System.exit(0).
 */
package com.talvozo.fx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.talvozo.fx.common.MyDatabase;
import com.talvozo.fx.view.MainActivity;

import java.security.Permission;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class MainTabsTest extends ServerCase {

	/**
	 * TABS and PRESSED are index-aligned with each other and with the pager's page numbers. The
	 * loop below depends on that order.
	 */
	private static final int[] TABS = { R.id.main_tab_home, R.id.main_tab_all, R.id.main_tab_new, R.id.main_tab_shop, R.id.main_tab_my };
	private static final int[] PRESSED = { R.drawable.menubar_home_pressed, R.drawable.menubar_all_pressed,
			R.drawable.menubar_new_pressed, R.drawable.menubar_shopping_pressed, R.drawable.menubar_my_pressed };

	@Test
	public void eachTabShowsItsPageAndMarksOnlyItself() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
		for (int i = TABS.length - 1; i >= 0; i--) {
			main.findViewById(TABS[i]).performClick();
			assertEquals(i, pager.getCurrentItem());
			for (int j = 0; j < TABS.length; j++) {
				// For each tab, the pressed drawable shows exactly when it is the tab just
				// clicked.
				assertEquals(i == j, background(main.findViewById(TABS[j])) == PRESSED[j]);
			}
		}
		// a swipe marks the page's tab too
		pager.setCurrentItem(MainActivity.TAB_All);
		assertEquals(R.drawable.menubar_all_pressed, background(main.findViewById(R.id.main_tab_all)));
		assertEquals(R.drawable.menubar_home_normal, background(main.findViewById(R.id.main_tab_home)));
	}

	@Test
	public void badgeFollowsTheCartAndBroadcastsSwitchPages() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
		TextView badge = (TextView) main.findViewById(R.id.tv_shopcar_count);
		assertEquals(View.GONE, badge.getVisibility());
		MyDatabase db = new MyDatabase(main);
		// One row with a quantity of 1 makes the badge show "1" once the broadcast arrives.
		db.insert(1, "(第3期)智能手机", "/upload/goods_1.png", "10", "0", 10, 1);
		main.sendBroadcast(new Intent("com.talvozo.fxiang.showshopcount"));
		waitFor(() -> badge.getVisibility() == View.VISIBLE);
		assertEquals("1", badge.getText().toString());
		// After setShopstatus(1) the row no longer counts, and the badge hides again.
		db.setShopstatus(1);
		main.sendBroadcast(new Intent("com.talvozo.fxiang.showshopcount"));
		waitFor(() -> badge.getVisibility() == View.GONE);

		// The page to show is passed as the "id" extra.
		main.sendBroadcast(new Intent("com.talvozo.fxiang.showfragment").putExtra("id", MainActivity.TAB_SHOP));
		waitFor(() -> pager.getCurrentItem() == MainActivity.TAB_SHOP);
		assertEquals(R.drawable.menubar_shopping_pressed, background(main.findViewById(R.id.main_tab_shop)));

		// the home page's arrow to the newly announced draws
		main.findViewById(R.id.iv_to_new).performClick();
		waitFor(() -> pager.getCurrentItem() == MainActivity.TAB_NEW);
		assertEquals(R.drawable.menubar_new_pressed, background(main.findViewById(R.id.main_tab_new)));
		assertEquals(R.drawable.menubar_home_normal, background(main.findViewById(R.id.main_tab_home)));
	}

	@Test
	@SuppressWarnings("removal")
	public void backTwiceExits() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		main.dispatchKeyEvent(back);
		assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
		assertTrue(!main.isFinishing());
		// The second back press calls System.exit. A security manager whose checkExit throws turns
		// that call into an exception carrying the status. checkPermission allows everything else,
		// including putting the old manager back in finally, so later tests run with the JVM's own
		// manager.
		SecurityManager before = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			main.dispatchKeyEvent(back);
			fail("the second back did not exit");
		} catch (SecurityException expected) {
			assertEquals("exit 0", expected.getMessage());
		} finally {
			System.setSecurityManager(before);
		}
	}
}
