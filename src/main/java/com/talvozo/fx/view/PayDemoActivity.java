/*
 * Shows a recharge order passed in the intent and, when pay is tapped, hands an order string to
 * PayTask on a background thread, then toasts whether the payment finished. orderId and money come
 * from the extras and are used as given; the activity stores no result.
 */
package com.talvozo.fx.view;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.PayTask;
import com.talvozo.fx.R;

/**
 * Alipay payment of the recharge order that Recharge created (extras "orderId" and "money").
 */
public class PayDemoActivity extends Activity {
	private TextView tv_subject, tv_price;
	private Button btn_pay;
	private String orderId, money;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_external);
		orderId = getIntent().getStringExtra("orderId");
		money = getIntent().getStringExtra("money");
		tv_subject = (TextView) findViewById(R.id.product_subject);
		tv_price = (TextView) findViewById(R.id.product_price);
		btn_pay = (Button) findViewById(R.id.pay);
		tv_subject.setText("金币充值 订单号:" + orderId);
		tv_price.setText(money + "元");
		btn_pay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Builds the query-style order string from the two extras; for example, orderId A1
				// and money 10 give out_trade_no=A1&total_fee=10.
				new pay().execute("out_trade_no=" + orderId + "&total_fee=" + money);
			}
		});
	}

	class pay extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			// Runs off the main thread; the returned string goes to onPostExecute, which runs on
			// the main thread.
			return new PayTask(PayDemoActivity.this).pay(params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Any result other than PayTask.PAID, null included, takes the not-finished branch,
			// because the constant is on the left of equals.
			if (PayTask.PAID.equals(result)) {
				Toast.makeText(PayDemoActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(PayDemoActivity.this, "支付未完成", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
