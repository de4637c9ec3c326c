/*
 * Walks the detail screens reached from the home grids: a running period's goods detail, a drawn
 * period's detail, and the records, past periods, shares, calculation and other user's centre they
 * open. Each helper builds MainActivity, clicks a grid row and takes the started intent. It then
 * destroys the main screen and opens the detail from that intent, so screens open from intents the
 * app built itself. Tests check what is shown against the test server's fixed goods, draws and
 * users. For the cart buttons they read MyDatabase, where getShoplist counts rows and getShopcount
 * sums their quantities.
 */
package com.talvozo.fx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talvozo.fx.bean.Lottery;
import com.talvozo.fx.common.MyDatabase;
import com.talvozo.fx.view.ActivDetialActivity;
import com.talvozo.fx.view.CountDetail;
import com.talvozo.fx.view.JoinRecoder;
import com.talvozo.fx.view.LotteryDetialActivity;
import com.talvozo.fx.view.MainActivity;
import com.talvozo.fx.view.OtherCenter;
import com.talvozo.fx.view.PastRecoder;
import com.talvozo.fx.view.ShareDetial;
import com.talvozo.fx.view.SunRecoder;
import com.talvozo.fx.widget.DetailMyLinearlayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class DetailTest extends ServerCase {

	/**
	 * Finds the goods row by name in the home goods grid and clicks its detail area. The main
	 * screen is paused, stopped and destroyed once the intent is captured, so only the detail
	 * screen stays running.
	 */
	private ActivDetialActivity goodsDetail(String name) {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		GridView goods = (GridView) controller.get().findViewById(R.id.good_gridView);
		waitFor(() -> goods.getAdapter() != null);
		rowWith(goods, R.id.tv_good_title, name).findViewById(R.id.LL_todetail).performClick();
		Intent intent = started(controller.get(), ActivDetialActivity.class);
		controller.pause().stop().destroy();
		return open(ActivDetialActivity.class, intent);
	}

	/**
	 * Takes the same path through the newly drawn grid but returns the intent unopened, so a test
	 * can change the server before the detail starts.
	 */
	private Intent drawIntent(String name) {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		GridView grid = (GridView) main.findViewById(R.id.new_gridView);
		waitFor(() -> grid.getAdapter() != null);
		clickItem(grid, positionWith(grid, R.id.tv_good_title, name));
		Intent intent = started(main, LotteryDetialActivity.class);
		controller.pause().stop().destroy();
		return intent;
	}

	private LotteryDetialActivity drawDetail(String name) {
		return open(LotteryDetialActivity.class, drawIntent(name));
	}

	/**
	 * This is null until the latest dialog holds the codes grid, so waits check both the dialog
	 * and this result.
	 */
	private static GridView codesOfLatestDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return (GridView) dialog.findViewById(R.id.buycode_gridView);
	}

	@Test
	public void goodsDetailShowsProgressLastWinnerAndOpensItsRows() {
		ActivDetialActivity detail = goodsDetail("笔记本电脑");
		// Progress 25 is 2 of 8 shares sold, which leaves the 6 shown.
		assertEquals("(第2期)笔记本电脑", text(detail.getWindow().getDecorView(), R.id.tv_title));
		assertEquals(25, ((ProgressBar) detail.findViewById(R.id.progressBar1)).getProgress());
		assertEquals("剩余:6", text(detail.findViewById(R.id.tv_surplus).getRootView(), R.id.tv_surplus));
		waitFor(() -> detail.findViewById(R.id.tv_selectcode).getVisibility() == View.VISIBLE);
		// The winner block fills in only once tv_selectcode is visible. The 8 in the participation
		// line matches the 8 codes in the dialog and the tcount extra passed to CountDetail.
		assertEquals("获奖用户:阿福", text(detail.getWindow().getDecorView(), R.id.tv_user));
		assertEquals("本期参与:8", text(detail.getWindow().getDecorView(), R.id.tv_cy));

		detail.findViewById(R.id.tv_selectcode).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != null && codesOfLatestDialog() != null);
		assertEquals(8, codesOfLatestDialog().getAdapter().getCount());

		detail.findViewById(R.id.ll_cyjl).performClick();
		Intent join = started(detail, JoinRecoder.class);
		// This screen passes "1" as the type when it opens JoinRecoder.
		assertEquals("1", join.getStringExtra("type"));
		detail.findViewById(R.id.ll_wqjx).performClick();
		started(detail, PastRecoder.class);
		detail.findViewById(R.id.ll_spsd).performClick();
		started(detail, SunRecoder.class);
		detail.findViewById(R.id.btn_countdetail).performClick();
		assertEquals("8", started(detail, CountDetail.class).getStringExtra("tcount"));

		// join records of this period: 老王 bought 2 shares
		JoinRecoder records = open(JoinRecoder.class, join);
		ListView list = (ListView) records.findViewById(R.id.lv_record);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("老王", text(row(list, 0), R.id.tv_userphone));
		assertEquals("参与次数:2", text(row(list, 0), R.id.tv_userjoincount));
		// opened again after a pull-up, it starts on page 1
		loadMoreNone(records, R.id.record_scroll, "没有更多数据了");
		ListView again = (ListView) open(JoinRecoder.class, join).findViewById(R.id.lv_record);
		waitFor(() -> again.getAdapter() != null);
		assertEquals(1, again.getAdapter().getCount());

		// Adding to the cart makes one row. The buy button then raises that row to 2 shares
		// instead of adding a second row, and closes the detail.
		detail.findViewById(R.id.btn_addshopcar).performClick();
		MyDatabase db = new MyDatabase(detail);
		assertEquals(1, db.getShoplist());
		detail.findViewById(R.id.btn_shop).performClick();
		assertEquals(2, db.getShopcount());
		db.close();
		assertTrue(detail.isFinishing());
	}

	@Test
	public void pastPeriodsOfAGoods() {
		ActivDetialActivity detail = goodsDetail("智能手机");
		detail.findViewById(R.id.ll_wqjx).performClick();
		PastRecoder past = open(PastRecoder.class, started(detail, PastRecoder.class));
		ListView list = (ListView) past.findViewById(R.id.lv_past);
		waitFor(() -> list.getAdapter() != null);
		// There are two past periods, newest first: row 0 is 第2期, and row 1 is 阿福's win with 10.
		assertEquals(2, list.getAdapter().getCount());
		assertTrue(text(row(list, 0), R.id.textView1).startsWith("第2期"));
		assertEquals("阿福", text(row(list, 1), R.id.textView3));
		assertEquals("10", text(row(list, 1), R.id.textView5));
		// the detail's last winner is the one of 第2期
		View screen = detail.getWindow().getDecorView();
		waitFor(() -> detail.findViewById(R.id.tv_selectcode).getVisibility() == View.VISIBLE);
		// The participation line must equal row 0's count, which ties the detail's winner to the
		// newest past period.
		assertEquals("本期参与:" + text(row(list, 0), R.id.textView5), text(screen, R.id.tv_cy));
	}

	@Test
	public void drawDetailShowsWinnerAndNextPeriodAndItsCalculation() {
		// 第2期 is drawn too, 第3期 is running
		LotteryDetialActivity draw = drawDetail("(第1期)智能手机");
		View screen = draw.getWindow().getDecorView();
		assertEquals("获奖用户:阿福", text(screen, R.id.tv_user));
		// The drawn period had 10 participants. The code label repeats the code of the Lottery
		// passed in the intent.
		assertEquals("本期参与:10", text(screen, R.id.tv_cy));
		Lottery lottery = (Lottery) draw.getIntent().getSerializableExtra("lottery");
		assertEquals("幸运号码:" + lottery.getCode(), text(screen, R.id.tv_code));
		// The next period's label comes from a later lookup, so it is awaited.
		waitFor(() -> text(screen, R.id.tv_nextcount).equals("[第3期]火热进行中"));

		// the calculation: 30 buy times whose sum modulo the total, plus 10000001, is the code
		draw.findViewById(R.id.btn_select).performClick();
		CountDetail count = open(CountDetail.class, started(draw, CountDetail.class));
		ListView records = (ListView) count.findViewById(R.id.lv_count);
		waitFor(() -> records.getAdapter() != null);
		// There are 30 buy records, and the result line ends in the same code as the detail. The
		// style dialog's message names the 10,000,001 base.
		assertEquals(30, records.getAdapter().getCount());
		assertTrue(text(count.getWindow().getDecorView(), R.id.tv_getresult).endsWith("=" + lottery.getCode()));
		count.findViewById(R.id.btn_count_style).performClick();
		assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString()
				.contains("10,000,001"));

		draw.findViewById(R.id.btn_shop).performClick();
		MyDatabase db = new MyDatabase(draw);
		// Buying from a drawn period carts the running 第3期, not the drawn 第1期, and then closes the
		// detail.
		assertEquals("(第3期)智能手机", db.selectAll().get(0).getTitle());
		db.close();
		assertTrue(draw.isFinishing());
	}

	@Test
	public void drawCalculationOpensWithoutTheNextPeriod() {
		// The intent is taken while the server runs. Stopping the server afterwards makes the
		// detail's lookup of the next period fail, and the calculation button must still start
		// CountDetail.
		Intent intent = drawIntent("(第1期)智能手机");
		// the next period's lookup fails
		server.stop();
		LotteryDetialActivity draw = open(LotteryDetialActivity.class, intent);
		draw.findViewById(R.id.btn_select).performClick();
		started(draw, CountDetail.class);
	}

	@Test
	public void drawStillCountingDownHidesTheWinner() {
		// 电饭煲's period is still counting down: the info block shows, the winner block is gone, the
		// winner name is masked, and the countdown view reports it is running.
		LotteryDetialActivity draw = drawDetail("电饭煲");
		assertEquals(View.VISIBLE, draw.findViewById(R.id.rl_info).getVisibility());
		assertEquals(View.GONE, draw.findViewById(R.id.ll_winner_info).getVisibility());
		assertEquals("获奖用户: ???", text(draw.getWindow().getDecorView(), R.id.tv_user));
		DetailMyLinearlayout countdown = (DetailMyLinearlayout) draw.findViewById(R.id.relativeLayout3);
		assertTrue(text(countdown, R.id.tv_timer).startsWith("揭晓倒计时"));
		assertTrue(countdown.isRun());
		countdown.stop();
		passTime(1);
	}

	@Test
	public void sharesOfAGoodsAndOneSharesDetail() {
		// 机械键盘 has one share. Clicking it opens ShareDetial, whose user name arrives after the
		// screen opens and so is awaited.
		LotteryDetialActivity draw = drawDetail("机械键盘");
		draw.findViewById(R.id.ll_spsd).performClick();
		SunRecoder shares = open(SunRecoder.class, started(draw, SunRecoder.class));
		ListView list = (ListView) shares.findViewById(R.id.lv_sun);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("键盘手感很好，第一次中奖！", text(row(list, 0), R.id.tv_suncontent));
		clickItem(list, 0);
		ShareDetial share = open(ShareDetial.class, started(shares, ShareDetial.class));
		View screen = share.getWindow().getDecorView();
		waitFor(() -> text(screen, R.id.tv_username).equals("阿福"));
		assertEquals("(第1期)机械键盘", text(screen, R.id.tv_pname));
		assertEquals("键盘手感很好，第一次中奖！", text(screen, R.id.tv_sharedetail_content));
	}

	@Test
	public void anotherUsersCentreWithRecordsWinsSharesAndCodes() {
		// 阿福 has 5 buy records. The keyboard row names him as winner, and its codes dialog lists 4
		// codes.
		LotteryDetialActivity draw = drawDetail("机械键盘");
		draw.findViewById(R.id.iv_winer).performClick();
		OtherCenter other = open(OtherCenter.class, started(draw, OtherCenter.class));
		assertEquals("用户:阿福", text(other.getWindow().getDecorView(), R.id.tv_other_name));
		ListView records = (ListView) other.findViewById(R.id.lv_other_record);
		waitFor(() -> records.getAdapter() != null);
		assertEquals(5, records.getAdapter().getCount());
		View keyboard = rowWith(records, R.id.tv_other_title, "机械键盘");
		assertEquals("获奖者:阿福", text(keyboard, R.id.tv_other_winner));
		keyboard.findViewById(R.id.tv_select).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != null && codesOfLatestDialog() != null);
		assertEquals(4, codesOfLatestDialog().getAdapter().getCount());

		other.findViewById(R.id.rb_other_win_record).performClick();
		ListView wins = (ListView) other.findViewById(R.id.lv_other_win_record);
		waitFor(() -> wins.getAdapter() != null);
		// He has 4 wins. The laptop win's dialog is awaited until it shows 8 codes, which tells it
		// apart from the 4-code dialog that is still the latest right after the click. Its title
		// names the period.
		assertEquals(4, wins.getAdapter().getCount());
		rowWith(wins, R.id.tv_winlogname, "笔记本电脑").findViewById(R.id.tv_winlog_select).performClick();
		waitFor(() -> codesOfLatestDialog() != null && codesOfLatestDialog().getAdapter().getCount() == 8);
		assertEquals("(第1期)笔记本电脑", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.title));
		other.findViewById(R.id.rb_other_shared).performClick();
		ListView shared = (ListView) other.findViewById(R.id.lv_other_shared);
		waitFor(() -> shared.getAdapter() != null);
		// The shared tab's first row joins the goods name and a fixed suffix.
		assertEquals("机械键盘 来晒单了", text(row(shared, 0), R.id.tv_shared_title));

		// the winner of (第2期)智能手机 opens on 参与记录, and the win row shows the count he took
		LotteryDetialActivity phone = drawDetail("(第2期)智能手机");
		phone.findViewById(R.id.iv_winer).performClick();
		OtherCenter winner = open(OtherCenter.class, started(phone, OtherCenter.class));
		ListView hisRecords = (ListView) winner.findViewById(R.id.lv_other_record);
		waitFor(() -> hisRecords.getAdapter() != null);
		rowWith(hisRecords, R.id.tv_other_title, "智能手机");
		winner.findViewById(R.id.rb_other_win_record).performClick();
		ListView hisWins = (ListView) winner.findViewById(R.id.lv_other_win_record);
		waitFor(() -> hisWins.getAdapter() != null);
		// The win row's count text must equal the detail's whole participation line, "本期参与:"
		// included.
		assertEquals(text(phone.getWindow().getDecorView(), R.id.tv_cy),
				text(rowWith(hisWins, R.id.tv_winlogname, "(第2期)智能手机"), R.id.tv_winlognum));
	}
}
