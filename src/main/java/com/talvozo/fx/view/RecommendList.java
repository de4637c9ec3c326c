/*
 * Shows a user's recommendation records in two tabs, successful and failed, each backed by its own
 * ListView and adapter. Each load runs on a new background thread that asks AppContext for a
 * RecommendsList and posts a Message to mHandler1. The handler runs on the main thread and binds
 * the list to the matching adapter, chosen by the message code. The success tab is loaded when the
 * screen is created, and each radio click reloads its tab from scratch.
 */
package com.talvozo.fx.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.talvozo.fx.R;
import com.talvozo.fx.app.AppContext;
import com.talvozo.fx.app.AppException;
import com.talvozo.fx.bean.Recommends;
import com.talvozo.fx.bean.RecommendsList;
import com.talvozo.fx.common.UIHelper;

import java.util.ArrayList;
import java.util.List;

public class RecommendList extends Activity {
	
	private ImageView iv_back;
	private RadioButton rb_success,rb_false;
	private ListView lv_success,lv_false;
	private Button btn_recommend;
	/**
	 * Replaced by a new list on every load delivered to mHandler1, never changed in place.
	 */
	private List<Recommends> list_success;
	private List<Recommends> list_false;
	private SuccessAdapter adapter;
	private FalseAdapter adapter1;
	private AppContext appContext;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recommend_order);
		appContext = (AppContext) getApplication();
		initView();
	}

	private void initView() {
		iv_back=(ImageView) findViewById(R.id.iv_recommend_back);
		rb_success=(RadioButton) findViewById(R.id.rb_recommend_success);
		rb_false=(RadioButton) findViewById(R.id.rb_recommend_false);
		lv_success=(ListView) findViewById(R.id.lv_success);
		lv_false=(ListView) findViewById(R.id.lv_false);
		
		btn_recommend=(Button) findViewById(R.id.btn_record);
		iv_back.setOnClickListener(listener);
		rb_success.setOnClickListener(listener);
		rb_false.setOnClickListener(listener);
		btn_recommend.setOnClickListener(listener);
		
		
		// Only the success data is fetched at start; the failed list is fetched the first time its
		// radio button is clicked.
		initData();
		
	}

	private void initData() {
		initSuccessData();
	}
	
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_recommend_back:
				finish();
				break;
			// Opens the recommend form and finishes this screen, and the form's back icon reopens
			// this list, so the two alternate.
			case R.id.btn_record:
				Intent intent = new Intent(RecommendList.this,
						RecommendActivity.class);
				startActivity(intent);
				finish();
				break;
			// Hides the other list before showing this one, then fetches again, so every click
			// costs a new request.
			case R.id.rb_recommend_success:
				lv_false.setVisibility(View.GONE);
				lv_success.setVisibility(View.VISIBLE);
				initSuccessData();
				break;
			case R.id.rb_recommend_false:
				lv_success.setVisibility(View.GONE);
				lv_false.setVisibility(View.VISIBLE);
				initFalseData();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Each call starts a new thread. The message code is 1 with the record list when the count is
	 * above zero, -1 when the count is zero or less, and -2 with the exception when AppContext
	 * throws an AppException.
	 */
	private void initSuccessData(){
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					RecommendsList llist = appContext.getRecommendsList();
					if (llist.getRecommendCount() > 0) {
						msg.what = 1;
						msg.obj = llist.getRecommendlist();
					} else {
						msg.what = -1;
					}
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -2;
					msg.obj = e;
				}
				// mHandler1 is created while the activity is constructed, so its messages are
				// handled on that thread's looper and the views are touched there.
				mHandler1.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * Codes 1 and 2 come from the success and failed loaders. The codes -1 and -2 are shared by
	 * both loaders, so they reset both list fields. They only toast and leave the adapters as set,
	 * so the list views keep any rows loaded earlier.
	 */
	Handler mHandler1=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// Unchecked cast; the success loader sends the value of getRecommendlist as obj
				// together with code 1.
				list_success = (List<Recommends>) msg.obj;
				adapter = new SuccessAdapter(list_success);
				lv_success.setAdapter(adapter);
				
			} else if (msg.what == 2) {
				list_false = (List<Recommends>) msg.obj;
				adapter1= new FalseAdapter(list_false);
				lv_false.setAdapter(adapter1);
				
			} else if (msg.what == -1) {
				list_success = new ArrayList<Recommends>();
				list_false=new ArrayList<Recommends>();
				UIHelper.ToastMessage(RecommendList.this, "没有数据");
				
			} else if (msg.what == -2) {
				list_success = new ArrayList<Recommends>();
				list_false=new ArrayList<Recommends>();
				UIHelper.ToastMessage(RecommendList.this,
						R.string.xml_parser_failed);
			}
		};
	};
	
	/**
	 * Same flow as initSuccessData, but it uses getRecommendfList and code 2, so the handler binds
	 * the result to the failed list.
	 */
	private void initFalseData(){
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					RecommendsList llist = appContext.getRecommendfList();
					if (llist.getRecommendCount() > 0) {
						msg.what = 2;
						msg.obj = llist.getRecommendlist();
					} else {
						msg.what = -1;
					}
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -2;
					msg.obj = e;
				}
				mHandler1.sendMessage(msg);
			}
		}.start();
	}
	
	
	/**
	 * ViewHolder holds the three text views of a success row; ViewHolder1 holds the two views of a
	 * failed row, which has no amount.
	 */
	class ViewHolder {
		TextView phone, time,money;
	}
	class ViewHolder1 {
		TextView phone, time;
	}
	
	class SuccessAdapter extends BaseAdapter {
		private List<Recommends> list;

		public SuccessAdapter(List<Recommends> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the index, not the record, so callers of getItem get an Integer back.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates and looks up the views only for a fresh row, then keeps the holder in the
			// view's tag so recycled rows skip findViewById.
			if (convertView == null) {
				holder = new ViewHolder();
				LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = mInflater.inflate(
						R.layout.recommends_item, null);
				holder.phone = (TextView) convertView
						.findViewById(R.id.tv_recommends_phone);
				holder.time = (TextView) convertView
						.findViewById(R.id.tv_recommends_time);
				holder.money=(TextView) convertView
						.findViewById(R.id.tv_recommends_money);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Binds phone, time and money of the record at this position on every call, whether
			// the view is new or recycled.
			holder.phone.setText(list.get(position).getPhone());
			holder.time.setText(list.get(position).getTime());
			holder.money.setText(list.get(position).getMoney());
			return convertView;
		}
	}
	
	/**
	 * Mirrors SuccessAdapter with the recommendf_item layout and no money field. It looks up the
	 * same phone and time view ids inside that layout.
	 */
	class FalseAdapter extends BaseAdapter {
		private List<Recommends> list;

		public FalseAdapter(List<Recommends> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder1 holder;
			if (convertView == null) {
				holder = new ViewHolder1();
				LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = mInflater.inflate(
						R.layout.recommendf_item, null);
				holder.phone = (TextView) convertView
						.findViewById(R.id.tv_recommends_phone);
				holder.time = (TextView) convertView
						.findViewById(R.id.tv_recommends_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder1) convertView.getTag();
			}
			holder.phone.setText(list.get(position).getPhone());
			holder.time.setText(list.get(position).getTime());
			return convertView;
		}
	}
	

}
