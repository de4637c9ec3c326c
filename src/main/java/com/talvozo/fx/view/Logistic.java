/*
 * Shows the user's logistics records in three list views, one per status group, switched by radio
 * buttons. initData fetches the records on a worker thread through AppContext and posts the
 * outcome to mHandler1, which splits them with getList into waitList (status 1), sendList (status
 * 2) and reciveList (status 4) and binds the first tab. Tapping a first-tab row opens
 * ReceiveConfirm with that record and finishes this screen. Tapping a third-tab row asks for
 * confirmation and posts the record id with receiveTask, which on success reloads and returns to
 * the first tab.
 */
package com.talvozo.fx.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.talvozo.fx.R;
import com.talvozo.fx.app.AppContext;
import com.talvozo.fx.app.AppException;
import com.talvozo.fx.bean.LogisticList;
import com.talvozo.fx.bean.Logistics;
import com.talvozo.fx.common.BitmapManager;
import com.talvozo.fx.common.HttpUtils;
import com.talvozo.fx.common.StringUtils;
import com.talvozo.fx.common.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Logistic extends Activity {
	private ImageView iv_back;
	private RadioButton rb_all, rb_send, rb_receive;
	private BitmapManager bmpManager;
	private AppContext appContext;
	private ListView lv_winlog, lv_willreceive, lv_willsend;
	/**
	 * logisticList holds the raw server list. The other three are rebuilt by getList and replaced
	 * as whole objects, so an adapter already bound keeps pointing at the old list; that is why
	 * every replacement is followed by a new adapter.
	 */
	private List<Logistics> logisticList, waitList = new ArrayList<Logistics>(),
			sendList = new ArrayList<Logistics>(), reciveList = new ArrayList<Logistics>();
	private ProgressDialog dialog;
	private LogisticAdapter adapter, adapter1, adapter2;
	/**
	 * Set in the confirmation dialog just before receiveTask runs; doInBackground reads its id, so
	 * it must be assigned before execute is called.
	 */
	private Logistics log;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.logistic);
		dialog = new ProgressDialog(this);
		appContext = (AppContext) getApplication();
		bmpManager = new BitmapManager(BitmapFactory.decodeResource(
				getResources(), R.drawable.umeng_socialize_share_pic));

		initView();
	}

	private void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_personal_back);
		rb_all = (RadioButton) findViewById(R.id.rb_logistic_all);
		rb_send = (RadioButton) findViewById(R.id.rb_logistic_send);
		rb_receive = (RadioButton) findViewById(R.id.rb_logistic_receive);
		lv_winlog = (ListView) findViewById(R.id.lv_winlog);
		lv_willsend = (ListView) findViewById(R.id.lv_willsend);
		lv_willreceive = (ListView) findViewById(R.id.lv_willreceiver);

		iv_back.setOnClickListener(listener);
		rb_all.setOnClickListener(listener);
		rb_send.setOnClickListener(listener);
		rb_receive.setOnClickListener(listener);

		// The load finishes later on the main thread through mHandler1; the item listeners below
		// are attached meanwhile.
		initData();
		lv_winlog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Indexes waitList by position because the first tab's adapter is built from
				// waitList each time it is bound.
				Logistics logistics = waitList.get(position);
				Intent intent = new Intent(Logistic.this,
						ReceiveConfirm.class);
				intent.putExtra("logistic", logistics);
				startActivity(intent);
				finish();
			}
		});
		lv_willsend.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

			}

		});
		lv_willreceive.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				final Logistics logistics = reciveList.get(position);
				AlertDialog.Builder builder=new AlertDialog.Builder(Logistic.this);
				builder.setTitle("确认收货？").setNegativeButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						// Reads the record again by position at click time and stores it where
						// receiveTask can reach it.
						log = reciveList.get(position);
						new receiveTask().execute(new String[]{"http://www.shop.example/m_tuser_v3/qrsh"});
					}
				}).setPositiveButton("取消", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						
					}
				});
				builder.create().show();
			}
		});
	}

	/**
	 * Shared by the back image and the three radio buttons, dispatching on the clicked view's id.
	 */
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_personal_back:
				finish();
				break;
			case R.id.rb_logistic_all:
				lv_willsend.setVisibility(View.GONE);
				lv_willreceive.setVisibility(View.GONE);
				lv_winlog.setVisibility(View.VISIBLE);
				// Only the first tab starts a fresh load; the other two tabs reuse the lists from
				// the last load.
				initData();
				break;
			case R.id.rb_logistic_send:
				lv_willreceive.setVisibility(View.GONE);
				lv_winlog.setVisibility(View.GONE);
				lv_willsend.setVisibility(View.VISIBLE);
				// Each tab switch builds a new adapter on the lists from the last load; they are
				// empty until a load has finished.
				adapter = new LogisticAdapter(sendList);
				lv_willsend.setAdapter(adapter);
				break;
			case R.id.rb_logistic_receive:
				lv_winlog.setVisibility(View.GONE);
				lv_willsend.setVisibility(View.GONE);
				lv_willreceive.setVisibility(View.VISIBLE);
				adapter = new LogisticAdapter(reciveList);
				lv_willreceive.setAdapter(adapter);
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Runs on the main thread with the worker's result. what == 1 carries the list from the
	 * server. -1 means no records and -2 means an AppException. Both failure cases reset the three
	 * lists to empty and show the emptied first tab, so no row of an earlier load stays tappable.
	 */
	Handler mHandler1 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dialog.dismiss();
			if (msg.what == 1) {
				// The worker puts getWinloglist() in msg.obj only when what is 1, so the cast
				// matches that case.
				logisticList = (List<Logistics>) msg.obj;
				getList();
				adapter = new LogisticAdapter(waitList);
				lv_winlog.setAdapter(adapter);
			} else if (msg.what == -1) {
				waitList = new ArrayList<Logistics>();
				sendList = new ArrayList<Logistics>();
				reciveList = new ArrayList<Logistics>();
				adapter = new LogisticAdapter(waitList);
				lv_winlog.setAdapter(adapter);
				UIHelper.ToastMessage(Logistic.this, "没有数据");
			} else if (msg.what == -2) {
				waitList = new ArrayList<Logistics>();
				sendList = new ArrayList<Logistics>();
				reciveList = new ArrayList<Logistics>();
				adapter = new LogisticAdapter(waitList);
				lv_winlog.setAdapter(adapter);
				UIHelper.ToastMessage(Logistic.this, R.string.xml_parser_failed);
			} 
		}
	};

	/**
	 * Each record goes to at most one list, chosen by status; any other status is dropped.
	 * Example: statuses 1, 2, 4, 3 give one record each in waitList, sendList and reciveList, and
	 * the 3 in none. A null logisticList yields three empty lists.
	 */
	private void getList() {
		sendList = new ArrayList<Logistics>();
		reciveList = new ArrayList<Logistics>();
		waitList = new ArrayList<Logistics>();
		if (logisticList != null) {
			for (int i = 0; i < logisticList.size(); i++) {
				Logistics logistics = logisticList.get(i);
				int status = logistics.getStatus();
				if (status == 1) {
					waitList.add(logistics);
				} else if (status == 2) {
					sendList.add(logistics);
				} else if (status == 4) {
					reciveList.add(logistics);
				}
			}
		} else {
			waitList = new ArrayList<Logistics>();
			sendList = new ArrayList<Logistics>();
			reciveList = new ArrayList<Logistics>();
		}
	}

	private void initData() {
		dialog.setMessage("正在加载，请稍等");
		// The dialog is shown before the thread starts; each run sends exactly one message, and
		// mHandler1 dismisses the dialog for any message.
		dialog.show();
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					LogisticList llist = appContext.getMyLogisticlog();
					// A zero count sends -1 without reading the list.
					if (llist.getLogisticCount() > 0) {
						msg.what = 1;
						msg.obj = llist.getWinloglist();
					} else {
						msg.what = -1;
					}
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -2;
					// The exception rides along in msg.obj, but the handler only uses what to
					// choose the toast.
					msg.obj = e;
				}
				mHandler1.sendMessage(msg);
			}
		}.start();

	}

	/**
	 * initView itself calls initData, so each resume starts two loads and reattaches the
	 * listeners. On first start, the call from onCreate adds a third.
	 */
	@Override
	public void onResume() {
		super.onResume();
		initView();
		initData();
	}

	/**
	 * 我的物流Adapter
	 */
	class LogisticAdapter extends BaseAdapter {
		/**
		 * Keeps the caller's list reference; getCount and getView read it live.
		 */
		private List<Logistics> list;

		public LogisticAdapter(List<Logistics> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the record; the click handlers look records up in their
			// own lists instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// New rows inflate the layout once and cache the child views in a ViewHolder tag;
			// recycled rows reuse that holder.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.logistic_item, null);
				holder.title = (TextView) convertView
						.findViewById(R.id.tv_logisticname);
				holder.img = (ImageView) convertView
						.findViewById(R.id.iv_logisticpic);
				holder.status = (TextView) convertView
						.findViewById(R.id.tv_logisticstatus);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Example: pdata 12 and pname "Lamp" give "(第12期)Lamp".
			holder.title.setText("(第" + list.get(position).getPdata() + "期)"
					+ list.get(position).getPname());
				// Any status other than 1 or 2 shows the third label; reciveList holds only status
				// 4, so its rows show it.
				int status = list.get(position).getStatus();
					if (status == 1) {
						holder.status.setText("未申请发货");
					} else if (status == 2) {
						holder.status.setText("待发货");
					} else {
						holder.status.setText("待收货");
					}
			String imgURL = list.get(position).getPicurl();
			if (!StringUtils.isEmpty(imgURL)
					&& !imgURL.endsWith("portrait.gif")) {
				if (!imgURL.contains("http")) {
					imgURL = "http://www.shop.example" + imgURL;
				}
				bmpManager.loadBitmap(imgURL, holder.img);
			} else {
				holder.img.setImageResource(R.drawable.umeng_socialize_share_pic);
			}
			return convertView;
		}
	}

	/**
	 * Holds a row's three child views so getView avoids repeated findViewById calls on recycled
	 * rows.
	 */
	class ViewHolder {
		public TextView title, status;
		public ImageView img;
	}
	
		/**
		 * Takes the endpoint URL as params[0] and posts the id of the record in log as form data.
		 */
		class receiveTask extends AsyncTask<String, Void, String> {
			@Override
			protected String doInBackground(String... params) {
				
				Map<String, String> param = new HashMap<String, String>();
				param.put("id", String.valueOf(log.getId()));
				String result = HttpUtils.submitPostData(param, "utf-8",
						params[0]);
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// Parsing follows in either case; a body that is not a JSON object throws
				// JSONException, which is only printed.
				if (result.equals("err") || result.equals("")) {
					Toast.makeText(Logistic.this, "提交数据失败", Toast.LENGTH_SHORT)
							.show();
				}
				try {
					JSONObject jo = new JSONObject(result);
					boolean value = jo.getBoolean("success");
					if (value) {
						// initData only starts the reload, so the waitList bound just below is
						// still the previous load's list; mHandler1 rebinds the first tab when the
						// new data arrives.
						initData();
						rb_all.setChecked(true);
						lv_winlog.setVisibility(View.VISIBLE);
						lv_willsend.setVisibility(View.GONE);
						lv_willreceive.setVisibility(View.GONE);
						adapter = new LogisticAdapter(waitList);
						lv_winlog.setAdapter(adapter);
					} 
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}
}
