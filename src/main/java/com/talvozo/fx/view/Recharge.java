/*
 * Lets a user pick a top-up amount from six fixed buttons and a payment channel, then requests an
 * order from the pay server. The click listener keeps the chosen amount in money (default "10")
 * and the channel in payType (default 1). The recharge button checks the stored phone and the
 * network, then starts getId for payType 1 or getWxId for payType 2. getId forwards the returned
 * order id and amount to PayDemoActivity, while getWxId builds a WeChat PayReq from the JSON reply
 * and sends it through the IWXAPI created in onCreate. Both tasks share one ProgressDialog.
 */
package com.talvozo.fx.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.talvozo.fx.R;
import com.talvozo.fx.app.AppContext;
import com.talvozo.fx.common.Constants;
import com.talvozo.fx.common.HttpUtils;
import com.talvozo.fx.common.SPUtil;
import com.talvozo.fx.common.StringUtils;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Recharge extends Activity {
	
	private ImageView iv_back,iv_head;
	private TextView tv_phone,tv_money;
	private RadioButton rb_10,rb_20,rb_50,rb_100,rb_200,rb_500,rb_alipay,rb_weixin;
	private Button btn_recharge;
	private ProgressDialog dialog;
	/**
	 * money holds the amount in whole units as text and is only ever set to one of the six button
	 * values, so parseInt in the tasks always receives digits.
	 */
	private String phone,money="10";
	private AppContext context;
	/**
	 * 1 by default and after rb_alipay is tapped, 2 after rb_weixin; decides which task the
	 * recharge button starts.
	 */
	private int payType=1;
	private IWXAPI api;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge);
		// Registered with the app id from Constants; getWxId later sends its PayReq through this
		// instance.
		api = WXAPIFactory.createWXAPI(this, Constants.WXAPP_ID);
		context = (AppContext) getApplication();
		dialog = new ProgressDialog(this);
		initView();
	}
	
	private void initView() {
		rb_alipay = (RadioButton)findViewById(R.id.rb_alipay);
		rb_weixin = (RadioButton)findViewById(R.id.rb_weixin);
		tv_phone = (TextView)findViewById(R.id.tv_recharge_phone);
		tv_money = (TextView)findViewById(R.id.tv_recharge_money);
		iv_back = (ImageView)findViewById(R.id.iv_my_back);
		iv_head = (ImageView)findViewById(R.id.imageView1);
		rb_10 = (RadioButton)findViewById(R.id.btn_money10);
		rb_20 = (RadioButton)findViewById(R.id.btn_money20);
		rb_50 = (RadioButton)findViewById(R.id.btn_money50);
		rb_100 = (RadioButton)findViewById(R.id.btn_money100);
		rb_200 = (RadioButton)findViewById(R.id.btn_money200);
		rb_500 = (RadioButton)findViewById(R.id.btn_money500);
		btn_recharge = (Button)findViewById(R.id.btn_recharge);
		
		// Phone and balance are read from SPUtil once, when the screen is built; nothing on this
		// screen refreshes them after a payment.
		tv_phone.setText(SPUtil.instance.getUserPhone(this));
		tv_money.setText(SPUtil.instance.getUserMoney(this));
		
		iv_back.setOnClickListener(listener);
		rb_10.setOnClickListener(listener);
		rb_20.setOnClickListener(listener);
		rb_50.setOnClickListener(listener);
		rb_100.setOnClickListener(listener);
		rb_200.setOnClickListener(listener);
		rb_500.setOnClickListener(listener);
		btn_recharge.setOnClickListener(listener);
		rb_alipay.setOnClickListener(listener);
		rb_weixin.setOnClickListener(listener);
	}
	
	/**
	 * Gives the button matching the amount id the kjn background and every other amount button
	 * kjf, so exactly one looks selected; an id outside the six values changes nothing.
	 */
	private void init(int id) {
		if(id == 20) {
			rb_20.setBackgroundResource(R.drawable.kjn);
			rb_50.setBackgroundResource(R.drawable.kjf);
			rb_100.setBackgroundResource(R.drawable.kjf);
			rb_200.setBackgroundResource(R.drawable.kjf);
			rb_500.setBackgroundResource(R.drawable.kjf);
			rb_10.setBackgroundResource(R.drawable.kjf);
		} else if(id == 50) {
			rb_20.setBackgroundResource(R.drawable.kjf);
			rb_50.setBackgroundResource(R.drawable.kjn);
			rb_100.setBackgroundResource(R.drawable.kjf);
			rb_200.setBackgroundResource(R.drawable.kjf);
			rb_500.setBackgroundResource(R.drawable.kjf);
			rb_10.setBackgroundResource(R.drawable.kjf);
		} else if(id == 100) {
			rb_20.setBackgroundResource(R.drawable.kjf);
			rb_50.setBackgroundResource(R.drawable.kjf);
			rb_100.setBackgroundResource(R.drawable.kjn);
			rb_200.setBackgroundResource(R.drawable.kjf);
			rb_500.setBackgroundResource(R.drawable.kjf);
			rb_10.setBackgroundResource(R.drawable.kjf);
		} else if(id == 200) {
			rb_20.setBackgroundResource(R.drawable.kjf);
			rb_50.setBackgroundResource(R.drawable.kjf);
			rb_100.setBackgroundResource(R.drawable.kjf);
			rb_200.setBackgroundResource(R.drawable.kjn);
			rb_500.setBackgroundResource(R.drawable.kjf);
			rb_10.setBackgroundResource(R.drawable.kjf);
		} else if(id == 500) {
			rb_20.setBackgroundResource(R.drawable.kjf);
			rb_50.setBackgroundResource(R.drawable.kjf);
			rb_100.setBackgroundResource(R.drawable.kjf);
			rb_200.setBackgroundResource(R.drawable.kjf);
			rb_500.setBackgroundResource(R.drawable.kjn);
			rb_10.setBackgroundResource(R.drawable.kjf);
		} else if(id == 10) {
			rb_20.setBackgroundResource(R.drawable.kjf);
			rb_50.setBackgroundResource(R.drawable.kjf);
			rb_100.setBackgroundResource(R.drawable.kjf);
			rb_200.setBackgroundResource(R.drawable.kjf);
			rb_500.setBackgroundResource(R.drawable.kjf);
			rb_10.setBackgroundResource(R.drawable.kjn);
		}
	}
	
	View.OnClickListener listener = new View.OnClickListener() {
		public void onClick(View v) {
			switch(v.getId()) {
			case R.id.btn_recharge:
				phone = SPUtil.instance.getUserPhone(Recharge.this);
				// An empty stored phone or "0" means the user is not verified, so a toast is shown
				// and no order is requested.
				if(StringUtils.isEmpty(phone) || phone.equals("0")) {
					Toast.makeText(Recharge.this, "请先到个人中心认证用户", Toast.LENGTH_SHORT).show();
					break;
				}
				if(StringUtils.isEmpty(money) || phone.equals("0")) {
					Toast.makeText(Recharge.this, "请选择充值金额", Toast.LENGTH_SHORT).show();
					break;
				}
				// Both branches require a network connection before starting their task; without
				// one only a toast appears.
				if(payType == 1) {
					if(context.isNetworkConnected()) {
						new getId().execute("http://pay.mall.example/getId");
					} else {
						Toast.makeText(Recharge.this, "无网络，请稍后执行", Toast.LENGTH_SHORT).show();
					}
				} else {
					if(context.isNetworkConnected()) {
						new getWxId().execute("http://pay.mall.example/getWxId");
					} else {
						Toast.makeText(Recharge.this, "无网络，请稍后执行", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case R.id.iv_my_back:
				finish();
				break;
			case R.id.btn_money10:
				init(10);
				money = "10";
				break;
			case R.id.btn_money20:
				init(20);
				money = "20";
				break;
			case R.id.btn_money50:
				init(50);
				money = "50";
				break;
			case R.id.btn_money100:
				init(100);
				money = "100";
				break;
			case R.id.btn_money200:
				init(200);
				money = "200";
				break;
			case R.id.btn_money500:
				init(500);
				money = "500";
				break;
			case R.id.rb_alipay:
				payType = 1;
				break;
			case R.id.rb_weixin:
				payType = 2;
				break;
			}
		}
	};

	class getId extends AsyncTask<String , Void, String> {
		
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.setMessage("正在提交...");
			dialog.show();
		}
		
		protected String doInBackground(String... arg0) {
			// amount is sent in cents
			int cents = Integer.parseInt(money) * 100;
			Map<String, String> param = new HashMap<String, String>();
			param.put("phone", phone);
			param.put("money", String.valueOf(cents));
			String result = HttpUtils.submitPostData(param, "utf-8", arg0[0]);
			return result;
		}
		
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The dialog is closed before the reply is checked, so an error reply ends with the
			// dialog gone and no message.
			dialog.dismiss();
			// Any reply other than "phone ERROR" or "err" is taken as the order id;
			// PayDemoActivity gets it together with money in whole units, not cents.
			if(!result.equals("phone ERROR") && !result.equals("err")) {
				Intent intent = new Intent(Recharge.this, PayDemoActivity.class);
				intent.putExtra("orderId", result);
				intent.putExtra("money", money);
				startActivity(intent);
			}
		}
	}
	
	class getWxId extends AsyncTask<String , Void, String> {
		
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.setMessage("正在提交...");
			dialog.show();
		}
		
		protected String doInBackground(String... arg0) {
			// amount is sent in cents
			int cents = Integer.parseInt(money) * 100;
			Map<String, String> param = new HashMap<String, String>();
			param.put("phone", phone);
			param.put("money", String.valueOf(cents));
			String result = HttpUtils.submitPostData(param, "utf-8", arg0[0]);
			return result;
		}
		
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// An empty reply skips parsing; only status 1 builds a payment request, with every
			// PayReq field except extData copied from the reply.
			if(!result.equals("")) {
				JSONObject json;
				try {
					json = new JSONObject(result);
					if(json.getInt("status") == 1) {
						PayReq req = new PayReq();
						req.appId = json.getString("appid");
						req.partnerId = json.getString("partnerid");
						req.prepayId = json.getString("prepayid");
						req.nonceStr = json.getString("noncestr");
						req.timeStamp = json.getString("timestamp");
						req.packageValue = json.getString("package");
						req.sign = json.getString("sign");
						req.extData = "app data";
						// sendReq reports whether the request was handed to WeChat; the value is
						// only printed.
						boolean iftrue = api.sendReq(req);
						System.out.println("返回值====iftrueiftrue"+iftrue);
					}
					System.out.println("返回值===="+json.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Dismissed after parsing, so the dialog closes after a sent request, a non-1 status
			// and a JSONException alike.
			dialog.dismiss();
		}
	}
}
