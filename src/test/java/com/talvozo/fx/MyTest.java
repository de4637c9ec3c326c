/*
 * Covers the 我的 tab and the screens it opens: the unverified state, each row's target screen,
 * phone sign-in with the texted code, nickname and head-picture changes, and the customer-service
 * page. type fills an EditText directly. server.smsCode gives the code the test server sent to a
 * phone, and serverUser gives a stored user record. Results are therefore checked both in SPUtil
 * preferences and on the server.
 */
package com.talvozo.fx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.talvozo.fx.common.SPUtil;
import com.talvozo.fx.view.BuyLog;
import com.talvozo.fx.view.Consultation;
import com.talvozo.fx.view.LogistInfo;
import com.talvozo.fx.view.Logistic;
import com.talvozo.fx.view.MainActivity;
import com.talvozo.fx.view.MyWinlog;
import com.talvozo.fx.view.PersonaldataActivity;
import com.talvozo.fx.view.Recharge;
import com.talvozo.fx.view.RechargeList;
import com.talvozo.fx.view.RecommendList;
import com.talvozo.fx.view.ShareOrder;
import com.talvozo.fx.view.UpdateNickname;
import com.talvozo.fx.view.UpdatePhone;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MyTest extends ServerCase {

	/**
	 * ROWS[i] must open OPENS[i]. The loop below needs both arrays to keep the same length and
	 * order.
	 */
	private static final int[] ROWS = { R.id.ll_personal_data, R.id.ll_personal_qdjl, R.id.ll_personal_zjjl,
			R.id.ll_personal_czjl, R.id.ll_personal_wjdc, R.id.ll_personal_wlxx, R.id.ll_personal_grsd, R.id.ll_personal_tg,
			R.id.ll_personal_kfzx, R.id.btn_recharge };
	private static final Class<?>[] OPENS = { PersonaldataActivity.class, BuyLog.class, MyWinlog.class, RechargeList.class,
			Logistic.class, LogistInfo.class, ShareOrder.class, RecommendList.class, Consultation.class, Recharge.class };

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	@Test
	public void myTabShowsTheUserAndEachRowOpensItsScreen() {
		MainActivity main = open(MainActivity.class, null);
		View screen = main.getWindow().getDecorView();
		assertEquals("未认证", text(screen, R.id.tv_nickname));
		assertEquals(View.GONE, main.findViewById(R.id.ll_money).getVisibility());
		main.findViewById(R.id.btn_recharge).performClick();
		// Without a verified user, the money row is hidden and recharge stops at a toast.
		assertEquals("请先到‘个人中心’认证账号", ShadowToast.getTextOfLatestToast());

		signInAfu();
		// The updatemy broadcast makes the tab reload the user who was just signed in.
		main.sendBroadcast(new Intent("com.talvozo.fxiang.updatemy"));
		waitFor(() -> text(screen, R.id.tv_nickname).equals("阿福"));
		assertEquals("500", text(screen, R.id.tv_usermoney));
		assertEquals(View.VISIBLE, main.findViewById(R.id.ll_money).getVisibility());
		for (int i = 0; i < ROWS.length; i++) {
			main.findViewById(ROWS[i]).performClick();
			started(main, OPENS[i]);
		}
	}

	@Test
	public void phoneSignInRefusesEmptyFieldsAndSignsInWithTheTextedCode() throws Exception {
		PersonaldataActivity data = open(PersonaldataActivity.class, fromMain(R.id.ll_personal_data, PersonaldataActivity.class));
		assertEquals("未认证", text(data.getWindow().getDecorView(), R.id.tv_personal_account));
		data.findViewById(R.id.rl_account).performClick();
		UpdatePhone signIn = open(UpdatePhone.class, started(data, UpdatePhone.class));
		signIn.findViewById(R.id.tv_updatephone_save).performClick();
		// With both fields empty, saving complains about the code, and asking for a code complains
		// about the phone.
		assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
		signIn.findViewById(R.id.btn_updatephone_getcode).performClick();
		assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());

		type(signIn, R.id.et_update_phone, "13700000007");
		signIn.findViewById(R.id.btn_updatephone_getcode).performClick();
		waitFor(() -> "验证码已发送到手机".equals(ShadowToast.getTextOfLatestToast()));
		// This picks whichever of 111111 and 000000 differs from the code sent, so the code typed
		// is always wrong.
		type(signIn, R.id.et_update_code, "000000".equals(server.smsCode("13700000007")) ? "111111" : "000000");
		signIn.findViewById(R.id.tv_updatephone_save).performClick();
		waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));

		// Clearing toasts makes the next wait need a new "sent" toast; otherwise the earlier one
		// would pass at once.
		ShadowToast.reset();
		signIn.findViewById(R.id.btn_updatephone_getcode).performClick();
		waitFor(() -> "验证码已发送到手机".equals(ShadowToast.getTextOfLatestToast()));
		type(signIn, R.id.et_update_code, server.smsCode("13700000007"));
		signIn.findViewById(R.id.tv_updatephone_save).performClick();
		waitFor(signIn::isFinishing);
		assertEquals("13700000007", SPUtil.instance.getUserPhone(signIn));
		// The new phone becomes user 5, both in preferences and on the server, and the data screen
		// is awaited until it shows it.
		assertEquals("5", SPUtil.instance.getUserId(signIn));
		assertEquals("13700000007", serverUser("5").getString("phone"));
		waitFor(() -> text(data.getWindow().getDecorView(), R.id.tv_personal_account).equals("13700000007"));
	}

	@Test
	public void aSignInWhosePhoneIsNotSavedStaysOpen() throws Exception {
		PersonaldataActivity data = open(PersonaldataActivity.class, fromMain(R.id.ll_personal_data, PersonaldataActivity.class));
		data.findViewById(R.id.rl_account).performClick();
		UpdatePhone signIn = open(UpdatePhone.class, started(data, UpdatePhone.class));
		type(signIn, R.id.et_update_phone, "13700000007");
		signIn.findViewById(R.id.btn_updatephone_getcode).performClick();
		waitFor(() -> "验证码已发送到手机".equals(ShadowToast.getTextOfLatestToast()));
		type(signIn, R.id.et_update_code, server.smsCode("13700000007"));
		signIn.findViewById(R.id.tv_updatephone_save).performClick();
		// the server is gone once it has checked the code, before the phone is saved
		while (server.smsCode("13700000007") != null) {
			Thread.sleep(10);
		}
		Thread.sleep(300);
		server.stop();
		waitFor(() -> "数据连接失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(signIn.isFinishing());
	}

	@Test
	public void nicknameChangeReachesTheServer() throws Exception {
		signIn("3", "13800000003", "0", "20");
		PersonaldataActivity data = open(PersonaldataActivity.class, fromMain(R.id.ll_personal_data, PersonaldataActivity.class));
		// User 3 has no nickname yet, and an empty one is refused with a toast.
		assertEquals("未设置", text(data.getWindow().getDecorView(), R.id.tv_personal_nickname));
		data.findViewById(R.id.rl_nickname).performClick();
		UpdateNickname nickname = open(UpdateNickname.class, started(data, UpdateNickname.class));
		nickname.findViewById(R.id.tv_updatehead_save).performClick();
		assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
		type(nickname, R.id.et_updatehead_phone, "新昵称");
		nickname.findViewById(R.id.tv_updatehead_save).performClick();
		waitFor(nickname::isFinishing);
		assertEquals("新昵称", serverUser("3").getString("ename"));
		waitFor(() -> text(data.getWindow().getDecorView(), R.id.tv_personal_nickname).equals("新昵称"));
		// Saving the nickname also starts the data screen.
		started(nickname, PersonaldataActivity.class);
	}

	@Test
	public void personalDataWithANewHeadPicture() throws Exception {
		signInAfu();
		PersonaldataActivity data = open(PersonaldataActivity.class, fromMain(R.id.ll_personal_data, PersonaldataActivity.class));
		View screen = data.getWindow().getDecorView();
		assertEquals("阿福", text(screen, R.id.tv_personal_nickname));
		assertEquals("13800000001", text(screen, R.id.tv_personal_account));
		assertEquals("1", text(screen, R.id.tv_personal_id));
		data.findViewById(R.id.rl_account).performClick();
		started(data, UpdatePhone.class);

		data.findViewById(R.id.rl_head).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_camera).performClick();
		// The camera request is answered with a 40×40 bitmap under "data", and the upload is
		// awaited through the head flag in preferences.
		Intent camera = shadowOf(data).getNextStartedActivityForResult().intent;
		Bitmap photo = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		photo.eraseColor(0xFF3366CC);
		shadowOf(data).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		waitFor(() -> SPUtil.instance.getIfSetHead(data));
		// The stored icon path carries user 1's id and must equal the icon saved on the server.
		assertTrue(SPUtil.instance.getUserHeadIcon(data).startsWith("/upload/head_1_"));
		assertEquals(SPUtil.instance.getUserHeadIcon(data), serverUser("1").getString("icon"));

		RechargeList history = open(RechargeList.class, fromMain(R.id.ll_personal_czjl, RechargeList.class));
		Bitmap head = ((BitmapDrawable) ((ImageView) history.findViewById(R.id.iv_my_head)).getDrawable()).getBitmap();
		// The recharge history shows the same 40-pixel-wide head and the nickname.
		assertEquals(40, head.getWidth());
		assertEquals("阿福", text(history.getWindow().getDecorView(), R.id.tv_nickname));
	}

	@Test
	public void customerServicePage() {
		Consultation page = open(Consultation.class, fromMain(R.id.ll_personal_kfzx, Consultation.class));
		assertTrue(text(page.getWindow().getDecorView(), R.id.tv).contains("客服"));
		// The back arrow finishes the page.
		page.findViewById(R.id.iv_simname_back).performClick();
		assertTrue(page.isFinishing());
	}
}
