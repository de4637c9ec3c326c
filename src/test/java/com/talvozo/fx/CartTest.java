/*
 * Drives the cart from stored rows through the main screen's cart tab to ShopListActivity and
 * payment, against the ServerCase test server. cart writes rows straight into MyDatabase from the
 * server's first goods page. checkout rebuilds the intent that the cart tab's button is shown to
 * send, so each payment test starts on the list screen without clicking through. After every edit,
 * delete, broadcast reload and second add, the cart tab's total, its row quantities and the
 * database must agree. Payment results are checked on the toast, the screen started, the local and
 * server balances and the cart rows left.
 */
package com.talvozo.fx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.talvozo.fx.app.AppContext;
import com.talvozo.fx.app.AppException;
import com.talvozo.fx.bean.Lottery;
import com.talvozo.fx.bean.News;
import com.talvozo.fx.bean.Shopcar;
import com.talvozo.fx.common.MyDatabase;
import com.talvozo.fx.common.SPUtil;
import com.talvozo.fx.view.MainActivity;
import com.talvozo.fx.view.PersonaldataActivity;
import com.talvozo.fx.view.Recharge;
import com.talvozo.fx.view.ShopListActivity;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

public class CartTest extends ServerCase {

	/** Puts shares of the goods' current periods in the cart as the goods screens do (name, shares, ...). */
	private static void cart(Object... rows) throws AppException {
		AppContext app = (AppContext) RuntimeEnvironment.getApplication();
		MyDatabase db = new MyDatabase(app);
		for (int i = 0; i < rows.length; i += 2) {
			for (News n : app.getNewsList(1, 20).getNewslist()) {
				if (n.getGoodname().equals(rows[i])) {
					db.insert(Integer.parseInt(n.getGoodid()), "(第" + n.getGooddata() + "期)" + n.getGoodname(), n.getGoodPicUrl(),
							n.getTcount(), n.getPcount(), 10, (Integer) rows[i + 1]);
				}
			}
		}
		// The database is closed after all pairs, so the screens opened next read the rows from
		// their own connections.
		db.close();
	}

	/**
	 * Reads every cart row and passes the list to ShopListActivity under "shoplist", the same
	 * extra the cart tab's checkout button sends in the first test.
	 */
	private static ShopListActivity checkout() {
		MyDatabase db = new MyDatabase(RuntimeEnvironment.getApplication());
		ArrayList<Shopcar> list = db.selectAll();
		db.close();
		return open(ShopListActivity.class, new Intent(RuntimeEnvironment.getApplication(), ShopListActivity.class)
				.putExtra("shoplist", list));
	}

	@Test
	public void quantitiesStayAtLeastOneDeleteAndCheckout() throws AppException {
		// Worked numbers: 1 phone share plus 2 laptop shares give the ￥3 total. The laptop row's
		// remaining 6 matches the period of 8 shares with 2 sold that DetailTest shows.
		cart("智能手机", 1, "笔记本电脑", 2);
		MainActivity main = open(MainActivity.class, null);
		ListView rows = (ListView) main.findViewById(R.id.lv_shopcar);
		TextView total = (TextView) main.findViewById(R.id.tv_goodcount);
		assertEquals("￥3", total.getText().toString());
		assertEquals("剩余：6", text(rowWith(rows, R.id.tv_shoptitle, "笔记本电脑"), R.id.tv_shopplus));

		// the total label follows the whole cart
		rowWith(rows, R.id.tv_shoptitle, "智能手机").findViewById(R.id.btn_shopadd).performClick();
		assertEquals("2", text(rowWith(rows, R.id.tv_shoptitle, "智能手机"), R.id.et_shopcount));
		assertEquals("￥4", total.getText().toString());
		rowWith(rows, R.id.tv_shoptitle, "笔记本电脑").findViewById(R.id.btn_shopplus).performClick();
		rowWith(rows, R.id.tv_shoptitle, "笔记本电脑").findViewById(R.id.btn_shopplus).performClick();
		// Two minus clicks starting from 2 stop at 1 rather than 0. The total is then 2 + 1 = ￥3,
		// and the database's summed quantity agrees.
		assertEquals("1", text(rowWith(rows, R.id.tv_shoptitle, "笔记本电脑"), R.id.et_shopcount));
		assertEquals("￥3", total.getText().toString());
		assertEquals(3, new MyDatabase(main).getShopcount());

		// a delete keeps the quantities edited on the other rows
		rowWith(rows, R.id.tv_shoptitle, "笔记本电脑").findViewById(R.id.iv_shopdel).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The row goes only after the dialog's positive button, so the list is awaited until one
		// row is left. The phone's edited 2 survives, and the total drops to ￥2.
		waitFor(() -> rows.getAdapter().getCount() == 1);
		assertEquals("2", text(row(rows, 0), R.id.et_shopcount));
		assertEquals("￥2", total.getText().toString());
		// and so does a reload asked by another screen
		row(rows, 0).findViewById(R.id.btn_shopadd).performClick();
		main.sendBroadcast(new Intent("com.talvozo.fxiang.updateshop"));
		// Idling the main looper delivers the broadcast to the cart's receiver before the quantity
		// is read. The 3 set by the + click must still be there after the reload.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("3", text(row(rows, 0), R.id.et_shopcount));
		// a second add from 首页 raises the quantity, the + above kept
		GridView goods = (GridView) main.findViewById(R.id.good_gridView);
		waitFor(() -> goods.getAdapter() != null);
		rowWith(goods, R.id.tv_good_title, "智能手机").findViewById(R.id.iv_gwc).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// 3 plus 1 from the home grid's cart icon gives 4 shares and ￥4, still on one row.
		assertEquals("4", text(row(rows, 0), R.id.et_shopcount));
		assertEquals("￥4", total.getText().toString());

		main.findViewById(R.id.btn_shop).performClick();
		Intent checkout = started(main, ShopListActivity.class);
		// The checkout intent carries the edited quantity of 4, not the 1 first stored.
		assertEquals(4, ((Shopcar) ((ArrayList<?>) checkout.getSerializableExtra("shoplist")).get(0)).getCount());
	}

	@Test
	public void anUnverifiedUserIsSentToSignIn() throws AppException {
		cart("智能手机", 1);
		ShopListActivity list = checkout();
		list.findViewById(R.id.btn_pay).performClick();
		// No user is signed in, so payment is refused with a toast and the sign-in data screen is
		// started instead.
		assertEquals("请先认证用户", ShadowToast.getTextOfLatestToast());
		started(list, PersonaldataActivity.class);
	}

	@Test
	public void aShortBalanceIsSentToRecharge() throws AppException {
		signIn("3", "13800000003", "0", "20");
		cart("平板电脑", 25);
		ShopListActivity list = checkout();
		list.findViewById(R.id.btn_pay).performClick();
		// The 25 shares cost more than this user's balance, so payment stops at a toast and opens
		// Recharge.
		assertEquals("余额不足，请充值", ShadowToast.getTextOfLatestToast());
		started(list, Recharge.class);
	}

	@Test
	public void anOrderForMoreThanIsLeftIsRefusedWhole() throws Exception {
		signInAfu();
		// 6 shares of 蓝牙耳机's second period are left
		cart("蓝牙耳机", 8);
		ShopListActivity list = checkout();
		list.findViewById(R.id.btn_pay).performClick();
		// 8 shares are asked against 6 left. The order fails, and the screen shows its parse-error
		// toast.
		waitFor(() -> "数据解析异常".equals(ShadowToast.getTextOfLatestToast()));
		// Refused whole means nothing moved: the screen stays open, the 500 balance is unchanged
		// both locally and on the server, and the single cart row is kept.
		assertFalse(list.isFinishing());
		assertEquals("500", SPUtil.instance.getUserMoney(list));
		assertEquals("500", serverUser("1").getString("money1"));
		assertEquals(1, new MyDatabase(list).getShoplist());
	}

	@Test
	public void anOrderTakesCoinsGivesCodesAndEmptiesTheCart() throws Exception {
		signInAfu();
		// 电饭煲's second period sells out with this order and is drawn
		cart("电饭煲", 5, "智能手机", 2);
		MainActivity main = open(MainActivity.class, null);
		// the order's refresh rebinds the draws counting down: frames run only as the clock moves
		ShadowChoreographer.setPaused(true);
		ShopListActivity list = checkout();
		// 5 + 2 shares make the 7 shown as the cost.
		assertEquals("7", text(list.getWindow().getDecorView(), R.id.tv_money));
		list.findViewById(R.id.btn_pay).performClick();
		waitFor(() -> list.isFinishing());
		assertEquals("夺宝成功，获得7个幸运号码", ShadowToast.getTextOfLatestToast());
		AppContext app = (AppContext) RuntimeEnvironment.getApplication();
		// 500 - 7 = 493, both in preferences and on the server. The main screen's money label is
		// awaited until it shows the same figure.
		assertEquals("493", SPUtil.instance.getUserMoney(app));
		assertEquals("493", serverUser("1").getString("money1"));
		waitFor(() -> text(main.getWindow().getDecorView(), R.id.tv_usermoney).equals("493"));
		MyDatabase db = new MyDatabase(app);
		// A successful order leaves no cart rows.
		assertEquals(0, db.getShoplist());
		db.close();
		// The newest draw is the 电饭煲 period this order sold out. Its winner is the buyer, and its
		// code lies in 10000001..10000005.
		Lottery drawn = app.getLotteryList(1, 1).getLotterylist().get(0);
		assertEquals("电饭煲", drawn.getName());
		assertEquals("阿福", drawn.getWinname());
		assertTrue(Long.parseLong(drawn.getCode()) >= 10000001 && Long.parseLong(drawn.getCode()) <= 10000005);
	}
}
