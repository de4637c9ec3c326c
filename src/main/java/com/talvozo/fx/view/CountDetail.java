/*
 * Explains how an item's lucky number was computed. It takes the UserInfo and the
 * total-participation string passed in the launching Intent. One worker thread fetches the
 * purchase-time records for the user's pid and posts them to mHandler, which fills three formula
 * lines through setText and binds CountAdapter to the same records. A button opens a dialog that
 * describes the calculation in words.
 */
package com.talvozo.fx.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talvozo.fx.R;
import com.talvozo.fx.app.AppContext;
import com.talvozo.fx.app.AppException;
import com.talvozo.fx.bean.News;
import com.talvozo.fx.bean.NewsList;
import com.talvozo.fx.bean.UserInfo;
import com.talvozo.fx.common.CustomDialog;
import com.talvozo.fx.common.UIHelper;

import java.util.List;

public class CountDetail extends Activity {
	private AppContext appContext;
	private TextView tv_sum, tv_residue, tv_result;
	private Button btn_count_style;
	private ImageView iv_back;
	private ListView lv_count;
	private List<News> nlist;
	/**
	 * Static, so each new instance overwrites the value in onCreate. initData and setText read it
	 * after onCreate has stored it.
	 */
	private static String tcount;
	private CountAdapter adapter;
	private static UserInfo user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.count_detail);
		appContext = (AppContext) getApplication();
		Intent intent = getIntent();
		// The worker thread calls user.getPid(), so the launching Intent must carry a non-null
		// "user" extra.
		user = (UserInfo) intent.getSerializableExtra("user");
		tcount = intent.getStringExtra("tcount");
		initView();
	}

	private void initView() {
		tv_sum = (TextView) findViewById(R.id.tv_getsum);
		tv_residue = (TextView) findViewById(R.id.tv_getresidue);
		tv_result = (TextView) findViewById(R.id.tv_getresult);
		btn_count_style = (Button) findViewById(R.id.btn_count_style);
		iv_back = (ImageView) findViewById(R.id.iv_detail_back);
		lv_count = (ListView) findViewById(R.id.lv_count);
		iv_back.setOnClickListener(listener);
		btn_count_style.setOnClickListener(listener);
		initData();
	}

	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_detail_back:
				finish();
				break;
			case R.id.btn_count_style:
				showCountStyle();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * The dialog's text describes in words the sum, remainder and offset that setText computes
	 * from the fetched records.
	 */
	private void showCountStyle() {
		CustomDialog.Builder dialog = new CustomDialog.Builder(this);
		dialog.setTitle("幸运号码计算方式:")
				.setMessage(
						"1、取该商品最后购买时间前网站所有商品30条购买时间记录（限时揭晓商品取截止时间前网站所有商品30条购买时间记录）"
								+ "\n"
								+ "2、时间按时、分、秒、毫秒依次排列组成一组数值。"
								+ "\n"
								+ "3、将这30组数值之和除以商品总需参与人次后取余数，余数加上10,000,001即为\"幸运号码\"。")
				.setNegativeButton("确定",
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int arg1) {
								dialog.dismiss();
							}
						});
		dialog.create().show();
	}

	private void initData() {
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					NewsList newlist = appContext.getCountstyle(String
							.valueOf(user.getPid()));
					// Any non-null result counts as success, even an empty list; in that case the
					// sum is 0 and the list shows no rows.
					if (newlist != null) {
						msg.what = 1;
						msg.obj = newlist.getNewslist();
					} else {
						msg.what = -1;
					}
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -2;
					msg.obj = e;
				}
				mHandler.sendMessage(msg);
			};
		}.start();
	}

	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {
				// nlist must be set before CountAdapter is created, because the adapter reads this
				// field and not a list of its own.
				nlist = (List<News>) msg.obj;
				setText(nlist);
				adapter = new CountAdapter();
				lv_count.setAdapter(adapter);
			} else if (msg.what == -1) {
				UIHelper.ToastMessage(CountDetail.this, "数据解析异常");
			} else if (msg.what == -2) {
				UIHelper.ToastMessage(CountDetail.this,
						R.string.xml_parser_failed);
			}
		};
	};

	/**
	 * Adds up getCby over every record, takes the remainder by tcount and adds 10000001. For
	 * example, a sum of 123456789 with tcount "100" gives a remainder of 89 and a result of
	 * 10000090.
	 */
	private void setText(List<News> list) {
		long sum = 0;
		for (int i = 0; i < list.size(); i++) {
			sum += list.get(i).getCby();
		}
		// tcount must be a decimal integer string. A non-numeric value throws
		// NumberFormatException, and "0" makes the modulo throw ArithmeticException.
		int count = Integer.parseInt(tcount);
		long resiud = sum % count;
		long result = resiud + 10000001;
		String str = "1.求和:" + sum + "(下面30条购买记录时间取值相加之和)";
		String str2 = "2.取余:" + sum + "(30条时间记录之和)" + "%" + count + "(本商品总需参与人次)"
				+ "=" + resiud + "余数";
		String str3 = "3.计算结果:" + resiud + "(余数)" + "+" + "10000001" + "=" + result;
		// Each span range comes from the position of a bracketed label in its own string, so only
		// those labels are colored text_yellow and the numbers keep the default color.
		int bstart = str.indexOf("(下面30条购买记录时间取值相加之和)");
		int bend = bstart + ("(下面30条购买记录时间取值相加之和)").length();
		int bstart2 = str2.indexOf("(30条时间记录之和)");
		int bend2 = bstart2 + ("(30条时间记录之和)").length();
		int bstart3 = str2.indexOf("(本商品总需参与人次)");
		int bend3 = bstart3 + ("(本商品总需参与人次)").length();
		// indexOf returns the first match, which is the trailing label: earlier text in str2
		// contains 取余 but never 余数.
		int bstart4 = str2.indexOf("余数");
		int bend4 = bstart4 + ("余数").length();
		int bstart5 = str3.indexOf("(余数)");
		int bend5 = bstart5 + ("(余数)").length();
		SpannableStringBuilder style = new SpannableStringBuilder(str);
		SpannableStringBuilder style2 = new SpannableStringBuilder(str2);
		SpannableStringBuilder style3 = new SpannableStringBuilder(str3);
		// 设置文字的前景色
		style.setSpan(new ForegroundColorSpan(getResources().getColor(
				R.color.text_yellow)), bstart, bend,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		style2.setSpan(new ForegroundColorSpan(getResources().getColor(
				R.color.text_yellow)), bstart2, bend2,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		style2.setSpan(new ForegroundColorSpan(getResources().getColor(
				R.color.text_yellow)), bstart3, bend3,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		style2.setSpan(new ForegroundColorSpan(getResources().getColor(
				R.color.text_yellow)), bstart4, bend4,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		style3.setSpan(new ForegroundColorSpan(getResources().getColor(
				R.color.text_yellow)), bstart5, bend5,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv_sum.setText(style);
		tv_residue.setText(style2);
		tv_result.setText(style3);
	}

	/**
	 * getCount and getView read the outer nlist field, so the adapter always shows the list stored
	 * by the last successful load.
	 */
	class CountAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return nlist.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.countdetail_item, null);
				holder.tv_date = (TextView) convertView
						.findViewById(R.id.tv_count_detail_date);
				holder.tv_time = (TextView) convertView
						.findViewById(R.id.tv_count_detail_time);
				holder.tv_by = (TextView) convertView
						.findViewById(R.id.tv_count_detail_by);
				holder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_count_detail_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The date, time and name are shown as received. getCby, the value summed in setText,
			// is turned into text with String.valueOf.
			holder.tv_date.setText(nlist.get(position).getCdate());
			holder.tv_time.setText(nlist.get(position).getCtime());
			holder.tv_by.setText(String.valueOf(nlist.get(position).getCby()));
			holder.tv_name.setText(nlist.get(position).getEname());
			return convertView;
		}

	}

	class ViewHolder {
		TextView tv_date, tv_time, tv_by, tv_name;
	}
}
