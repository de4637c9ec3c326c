/*
 * Exercises the signed-in user's record screens (purchase log, wins, shipments, shipping address,
 * shares, recharge and recommendations) against the local shop server that ServerCase starts fresh
 * for each test. Each test gets its screen's intent from fromMain, which taps an entry on the main
 * screen. It builds the activity with open and polls with waitFor, because the loads answer on
 * real background threads. Several tests reopen a screen from the same intent to check that it
 * starts again on its first tab and page, and some stop the server to check how a screen handles a
 * failed request. The counts asserted come from the server's stubs/data.txt.
 */
package com.talvozo.fx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.talvozo.fx.app.AppContext;
import com.talvozo.fx.common.SPUtil;
import com.talvozo.fx.view.BuyLog;
import com.talvozo.fx.view.LogistInfo;
import com.talvozo.fx.view.Logistic;
import com.talvozo.fx.view.MyWinlog;
import com.talvozo.fx.view.PayDemoActivity;
import com.talvozo.fx.view.PersonaldataActivity;
import com.talvozo.fx.view.ReceiveConfirm;
import com.talvozo.fx.view.Recharge;
import com.talvozo.fx.view.RechargeList;
import com.talvozo.fx.view.RecommendActivity;
import com.talvozo.fx.view.RecommendList;
import com.talvozo.fx.view.ShareContent;
import com.talvozo.fx.view.ShareOrder;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class RecordsTest extends ServerCase {

	/**
	 * JUnit runs the superclass's startServer before this method, so every test starts with the
	 * server up and user 1 stored as signed in.
	 */
	@Before
	public void signedIn() {
		signInAfu();
	}

	/**
	 * Sets the text directly, so no key events run; the view at id must be an EditText or the cast
	 * throws.
	 */
	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/**
	 * Returns the list once it has any adapter. Callers that expect a later reload to change the
	 * rows still poll on the count. A list that never gets an adapter fails through waitFor's
	 * 15-second timeout.
	 */
	private static ListView listOf(Activity screen, int id) {
		ListView list = (ListView) screen.findViewById(id);
		waitFor(() -> list.getAdapter() != null);
		return list;
	}

	/**
	 * Clicks one button, such as DialogInterface.BUTTON_NEGATIVE, on the most recently shown
	 * AlertDialog. It then drains the main looper so that the work the click posts runs before the
	 * test goes on.
	 */
	private static void answer(int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The log holds five entries: one ongoing, shown as 未揭晓, and four announced, whose time label
	 * starts with 揭晓时间:. Each tab switch is awaited by its count (1, 4 and back to 5) rather than
	 * asserted at once.
	 */
	@Test
	public void buyLogAllOngoingAndAnnounced() {
		Intent opens = fromMain(R.id.ll_personal_qdjl, BuyLog.class);
		BuyLog log = open(BuyLog.class, opens);
		ListView list = listOf(log, R.id.lv_buylog);
		assertEquals(5, list.getAdapter().getCount());
		// With one column, this needs all five rows laid out and the list at least 5 times as tall
		// as its first row.
		assertShowsAllRows(list, 1);
		assertEquals("未揭晓", text(rowWith(list, R.id.tv_buylogname, "空气净化器"), R.id.tv_buylogtime));
		log.findViewById(R.id.rb_buylog_ing).performClick();
		waitFor(() -> list.getAdapter().getCount() == 1);
		log.findViewById(R.id.rb_buylog_end).performClick();
		waitFor(() -> list.getAdapter().getCount() == 4);
		assertTrue(text(row(list, 0), R.id.tv_buylogtime).startsWith("揭晓时间:"));
		log.findViewById(R.id.rb_buylog_all).performClick();
		waitFor(() -> list.getAdapter().getCount() == 5);

		// opened again after a pull-up and a visit to 进行中, it starts on 全部, page 1
		loadMoreNone(log, R.id.buylog_scroll, "没有数据");
		log.findViewById(R.id.rb_buylog_ing).performClick();
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals(5, listOf(open(BuyLog.class, opens), R.id.lv_buylog).getAdapter().getCount());
	}

	/**
	 * Four wins; the 智能手机 row shows a participation count of 10 in tv_winlognum.
	 */
	@Test
	public void myWins() {
		Intent opens = fromMain(R.id.ll_personal_zjjl, MyWinlog.class);
		MyWinlog wins = open(MyWinlog.class, opens);
		ListView list = listOf(wins, R.id.lv_winlog);
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("本期参与:10", text(rowWith(list, R.id.tv_winlogname, "智能手机"), R.id.tv_winlognum));
		// opened again after a pull-up, it starts on page 1
		loadMoreNone(wins, R.id.winlog_scroll, "没有数据");
		assertEquals(4, listOf(open(MyWinlog.class, opens), R.id.lv_winlog).getAdapter().getCount());
	}

	/**
	 * The single waiting prize reads 未申请发货. Submitting ReceiveConfirm with empty fields only
	 * toasts a prompt; with all four fields filled it finishes and toasts 已申请发货. The second half
	 * follows the prize through the send and receive tabs until a dialog answer empties the
	 * receive list.
	 */
	@Test
	public void askToShipWithAnAddressThenConfirmReceipt() {
		Logistic shipments = open(Logistic.class, fromMain(R.id.ll_personal_wjdc, Logistic.class));
		ListView waiting = listOf(shipments, R.id.lv_winlog);
		assertEquals(1, waiting.getAdapter().getCount());
		assertEquals("未申请发货", text(row(waiting, 0), R.id.tv_logisticstatus));
		clickItem(waiting, 0);
		// started takes the next intent the shipments screen launched and asserts that it targets
		// ReceiveConfirm.
		ReceiveConfirm confirm = open(ReceiveConfirm.class, started(shipments, ReceiveConfirm.class));
		confirm.findViewById(R.id.btn_receive).performClick();
		assertEquals("请把发货信息填写完整", ShadowToast.getTextOfLatestToast());
		type(confirm, R.id.et_rc_name, "阿福");
		type(confirm, R.id.et_rc_phone, "13800000001");
		type(confirm, R.id.et_rc_code, "100000");
		type(confirm, R.id.et_rc_address, "北京市东城区一号");
		confirm.findViewById(R.id.btn_receive).performClick();
		waitFor(confirm::isFinishing);
		assertEquals("已申请发货", ShadowToast.getTextOfLatestToast());

		// The finished ReceiveConfirm starts Logistic again; this new instance does its own first
		// load.
		shipments = open(Logistic.class, started(confirm, Logistic.class));
		ListView toSend = (ListView) shipments.findViewById(R.id.lv_willsend);
		ListView toReceive = (ListView) shipments.findViewById(R.id.lv_willreceiver);
		// The returned list is not used; the call only waits until the first load has answered
		// before the other tabs are read.
		listOf(shipments, R.id.lv_winlog);
		shipments.findViewById(R.id.rb_logistic_send).performClick();
		assertEquals("待发货", text(row(toSend, 0), R.id.tv_logisticstatus));
		shipments.findViewById(R.id.rb_logistic_receive).performClick();
		assertEquals("(第1期)智能手机", text(row(toReceive, 0), R.id.tv_logisticname));
		clickItem(toReceive, 0);
		answer(DialogInterface.BUTTON_NEGATIVE);
		// The copy is effectively final so the lambda can capture it, since shipments was
		// reassigned above.
		Logistic after = shipments;
		// Each poll clicks the receive tab again to reload it, and the loop ends once the
		// to-receive list is empty.
		waitFor(() -> {
			after.findViewById(R.id.rb_logistic_receive).performClick();
			return toReceive.getAdapter().getCount() == 0;
		});
	}

	@Test
	public void shipmentTabsBeforeTheFirstLoadAndAfterAFailedReload() {
		Intent opens = fromMain(R.id.ll_personal_wjdc, Logistic.class);
		// the tabs are tapped before the first load has answered
		Logistic shipments = Robolectric.buildActivity(Logistic.class, opens).create().get();
		shipments.findViewById(R.id.rb_logistic_send).performClick();
		shipments.findViewById(R.id.rb_logistic_receive).performClick();
		shipments.findViewById(R.id.rb_logistic_all).performClick();
		ListView waiting = (ListView) shipments.findViewById(R.id.lv_winlog);
		// The adapter can still be null when polling starts, so it is checked before the count.
		waitFor(() -> waiting.getAdapter() != null && waiting.getAdapter().getCount() == 1);

		// With the server down, the reload from rb_logistic_all fails. The screen toasts
		// xml_parser_failed and its list drops to zero rows instead of keeping the earlier one.
		server.stop();
		shipments.findViewById(R.id.rb_logistic_all).performClick();
		waitFor(() -> shipments.getString(R.string.xml_parser_failed).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, waiting.getAdapter().getCount());
	}

	/**
	 * Saving with empty fields toasts 姓名不能为空. With all four fields filled, the address lands both
	 * locally in SPUtil and on the server, as user 1's addname read back through serverUser.
	 */
	@Test
	public void shippingAddressIsSaved() throws Exception {
		LogistInfo address = open(LogistInfo.class, fromMain(R.id.ll_personal_wlxx, LogistInfo.class));
		address.findViewById(R.id.btn_info_save).performClick();
		assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
		type(address, R.id.et_logist_name, "阿福");
		type(address, R.id.et_logist_phone, "13800000001");
		type(address, R.id.et_logist_code, "100000");
		type(address, R.id.et_logist_address, "北京市东城区一号");
		address.findViewById(R.id.btn_info_save).performClick();
		waitFor(address::isFinishing);
		assertEquals("北京市东城区一号", SPUtil.instance.getAddinfo(address));
		assertEquals("阿福", serverUser("1").getString("addname"));
	}

	/**
	 * There is one shared post and one item waiting to be shared. Tapping the waiting row opens a
	 * dialog whose negative button starts the camera for a result. External storage is set as
	 * mounted before that tap. The test returns a 60 by 40 bitmap under the "data" extra as the
	 * camera's answer, which opens ShareContent for the text.
	 */
	@Test
	public void mySharesAndPostingOneWithAPicture() throws Exception {
		Intent opens = fromMain(R.id.ll_personal_grsd, ShareOrder.class);
		ShareOrder shares = open(ShareOrder.class, opens);
		ListView shared = listOf(shares, R.id.lv_ordershare);
		assertEquals("机械键盘 来晒单了", text(row(shared, 0), R.id.tv_shared_title));
		shares.findViewById(R.id.rb_ordershare_will).performClick();
		ListView toShare = listOf(shares, R.id.lv_ordershare_will);
		assertEquals("(第1期)笔记本电脑", text(row(toShare, 0), R.id.tv_share_will_name));
		// opened again, it starts on 已晒单
		assertEquals(1, listOf(open(ShareOrder.class, opens), R.id.lv_ordershare).getAdapter().getCount());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		clickItem(toShare, 0);
		answer(DialogInterface.BUTTON_NEGATIVE);
		Intent camera = shadowOf(shares).getNextStartedActivityForResult().intent;
		Bitmap photo = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
		photo.eraseColor(0xFF66AA33);
		shadowOf(shares).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		ShareContent post = open(ShareContent.class, started(shares, ShareContent.class));
		type(post, R.id.et_share_content, "电脑很快");
		post.findViewById(R.id.tv_share_save).performClick();
		waitFor(post::isFinishing);
		assertEquals("晒单成功", ShadowToast.getTextOfLatestToast());
		AppContext app = (AppContext) RuntimeEnvironment.getApplication();
		// These read the server's share lists through AppContext: after posting, the list keyed
		// "6" counts two shares and the one keyed "5" counts none.
		assertEquals(2, app.getMyShareList(1, "6").getShareCount());
		assertEquals(0, app.getMyShareList(1, "5").getShareCount());
	}

	/**
	 * Choosing 50 swaps the backgrounds: kjn on the chosen button and kjf on the others. The
	 * Alipay path opens PayDemoActivity with money "50" and an 18-digit order id. Paying there
	 * toasts 支付未完成 because PayTask answers unpaid unless a test calls setPaid(true). The WeChat
	 * path leaves the server balance at 500. With the server stopped, no payment screen opens.
	 */
	@Test
	public void rechargeMakesAnOrderButTheUnpaidStandInsAddNoCoins() throws Exception {
		Recharge recharge = open(Recharge.class, fromMain(R.id.btn_recharge, Recharge.class));
		recharge.findViewById(R.id.btn_money50).performClick();
		assertEquals(R.drawable.kjn, background(recharge.findViewById(R.id.btn_money50)));
		assertEquals(R.drawable.kjf, background(recharge.findViewById(R.id.btn_money10)));
		recharge.findViewById(R.id.btn_recharge).performClick();
		// The order is made on a background request, so the started activity is polled for before
		// started reads it.
		waitFor(() -> shadowOf(recharge).peekNextStartedActivity() != null);
		Intent order = started(recharge, PayDemoActivity.class);
		assertEquals("50", order.getStringExtra("money"));
		assertTrue(order.getStringExtra("orderId").matches("\\d{18}"));
		PayDemoActivity pay = open(PayDemoActivity.class, order);
		assertEquals("50元", text(pay.getWindow().getDecorView(), R.id.product_price));
		pay.findViewById(R.id.pay).performClick();
		waitFor(() -> "支付未完成".equals(ShadowToast.getTextOfLatestToast()));

		recharge.findViewById(R.id.rb_weixin).performClick();
		recharge.findViewById(R.id.btn_recharge).performClick();
		// One second of looper time lets the delayed posts run before the balance is read; "500"
		// is the same value signInAfu stored.
		passTime(1);
		assertEquals("500", serverUser("1").getString("money1"));

		// with the pay server out of reach no payment screen opens
		server.stop();
		recharge.findViewById(R.id.rb_alipay).performClick();
		recharge.findViewById(R.id.btn_recharge).performClick();
		// The latest dialog closing marks the failed request as over; only then is it checked that
		// no activity was started.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(recharge).getNextStartedActivity());
	}

	/**
	 * Two recharge orders; the second row shows 500, and the header's tv_usermoney shows a balance
	 * of 500.
	 */
	@Test
	public void rechargeHistory() {
		RechargeList history = open(RechargeList.class, fromMain(R.id.ll_personal_czjl, RechargeList.class));
		ListView list = listOf(history, R.id.lv_recharge_order);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("充值金额:500", text(row(list, 1), R.id.tv_recharge_money));
		assertEquals("500", text(history.getWindow().getDecorView(), R.id.tv_usermoney));
	}

	/**
	 * The joined list shows a recommended phone with 50 earned, and the pending list holds one
	 * entry. Submitting an empty phone toasts 手机号不能为空, and an already registered phone toasts
	 * 该手机号已注册. A new phone finishes the screen, opens PersonaldataActivity and brings the pending
	 * list to two.
	 */
	@Test
	public void recommendAPhoneAndTheTwoRecommendationLists() {
		RecommendList lists = open(RecommendList.class, fromMain(R.id.ll_personal_tg, RecommendList.class));
		ListView joined = listOf(lists, R.id.lv_success);
		assertEquals("13800000002", text(row(joined, 0), R.id.tv_recommends_phone));
		assertEquals("50", text(row(joined, 0), R.id.tv_recommends_money));
		lists.findViewById(R.id.rb_recommend_false).performClick();
		ListView waiting = listOf(lists, R.id.lv_false);
		assertEquals(1, waiting.getAdapter().getCount());

		lists.findViewById(R.id.btn_record).performClick();
		RecommendActivity recommend = open(RecommendActivity.class, started(lists, RecommendActivity.class));
		recommend.findViewById(R.id.btn_submit).performClick();
		assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
		type(recommend, R.id.et_recommend_phone, "13800000004");
		recommend.findViewById(R.id.btn_submit).performClick();
		waitFor(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
		type(recommend, R.id.et_recommend_phone, "13600000006");
		recommend.findViewById(R.id.btn_submit).performClick();
		waitFor(recommend::isFinishing);
		started(recommend, PersonaldataActivity.class);

		lists = open(RecommendList.class, fromMain(R.id.ll_personal_tg, RecommendList.class));
		lists.findViewById(R.id.rb_recommend_false).performClick();
		ListView again = listOf(lists, R.id.lv_false);
		waitFor(() -> again.getAdapter().getCount() == 2);
	}
}
