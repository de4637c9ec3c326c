/*
 * Starts the splash from the launcher intent with a stored user id and phone. It checks that the
 * splash loads three banners and refreshes that user's money and nickname from the server. After
 * two seconds of clock, MainActivity must be started and the splash finishing.
 */
package com.talvozo.fx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.talvozo.fx.app.AppContext;
import com.talvozo.fx.common.SPUtil;
import com.talvozo.fx.view.MainActivity;
import com.talvozo.fx.view.WelcomActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class LaunchTest extends ServerCase {

	@Test
	public void splashStoresBannersRefreshesUserAndOpensMain() {
		AppContext app = (AppContext) RuntimeEnvironment.getApplication();
		SPUtil.instance.setUserId(app, "1");
		SPUtil.instance.setUserPhone(app, "13800000001");
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		WelcomActivity welcome = Robolectric.buildActivity(WelcomActivity.class, launch).setup().get();

		// The loads finish later than setup, so the test waits until banners exist and the stored
		// money reads other than "0".
		waitFor(() -> app.bannerList != null && !SPUtil.instance.getUserMoney(app).equals("0"));
		assertEquals(3, app.bannerList.getBannerCount());
		assertEquals("500", SPUtil.instance.getUserMoney(app));
		assertEquals("阿福", SPUtil.instance.getUserNickname(app));

		passTime(2);
		assertEquals(MainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
		assertTrue(welcome.isFinishing());
	}
}
