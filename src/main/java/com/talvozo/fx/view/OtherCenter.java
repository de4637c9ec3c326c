/*
 * Shows another user's profile header and three paged lists (join records, wins and shares), one
 * visible at a time, each filled by a worker thread that fetches a page from AppContext and posts
 * it to mHandler1 on the main thread. INITDATA and the three page counters are shared state: tab
 * clicks, pull-to-refresh and load-more set them and then call initData, whose thread reads them
 * to pick the request and the page. Each page is appended to its tab's total list, and the
 * adapters read those lists directly. Page 1 installs a new adapter, while later pages only notify
 * it. Tapping a row's select text in the record or win list fills uid, id and j, and GetCode posts
 * them and shows the returned codes in a grid dialog.
 */
package com.talvozo.fx.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvozo.fx.R;
import com.talvozo.fx.app.AppContext;
import com.talvozo.fx.app.AppException;
import com.talvozo.fx.bean.JoinRecord;
import com.talvozo.fx.bean.News;
import com.talvozo.fx.bean.OrderShare;
import com.talvozo.fx.bean.RecordList;
import com.talvozo.fx.bean.ShareList;
import com.talvozo.fx.bean.UserInfo;
import com.talvozo.fx.bean.WinLog;
import com.talvozo.fx.bean.WinlogList;
import com.talvozo.fx.common.BitmapManager;
import com.talvozo.fx.common.CodeDialog;
import com.talvozo.fx.common.HttpUtils;
import com.talvozo.fx.common.JsonUtil;
import com.talvozo.fx.common.LoadBitmap;
import com.talvozo.fx.common.StringUtils;
import com.talvozo.fx.common.UIHelper;
import com.talvozo.fx.widget.PullScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于显示其他用户的信息
 */
public class OtherCenter extends Activity implements PullScrollView.OnPullListener {

	/**
	 * Hosts contentLayout as its scrolling body and calls back into refresh and loadMore when
	 * pulled.
	 */
	private PullScrollView pullScrollView;
	private RelativeLayout contentLayout;
	private ImageView iv_head, iv_back;
	private TextView tv_name, tv_id;
	private RadioButton rb_record, rb_win_record, rb_shared;
	private ListView lv_other_record, lv_other_win, lv_other_shared;
	private AppContext appContext;
	/**
	 * Selects the tab to load: 1 for join records, 2 for win records, 3 for shares.
	 */
	private int INITDATA = 1;
	/**
	 * Page numbers for each tab, starting at 1.
	 */
	private int jcurrentcount1 = 1;
	private int wcurrentcount2 = 1;
	private int ocurrentcount3 = 1;
	private UserInfo user;
	/**
	 * Most recent page handed over by mHandler1 for each tab, kept only until it is appended to
	 * the matching total list.
	 */
	private List<JoinRecord> jlist;
	private List<WinLog> wlist;
	private List<OrderShare> slist;
	private List<News> nlist;
	/**
	 * Rows gathered across all loaded pages, one list per tab. The adapters count and index
	 * straight from these fields, so replacing a list object is seen by an existing adapter on its
	 * next call.
	 */
	private List<JoinRecord> jtotalList = new ArrayList<JoinRecord>();
	private List<WinLog> wtotalList = new ArrayList<WinLog>();
	private List<OrderShare> ototalList = new ArrayList<OrderShare>();
	/**
	 * Created by initAdapter1 to 3 whenever that tab's counter is 1, and reused with
	 * notifyDataSetChanged for later pages.
	 */
	private OtherRecordAdapter adapter;
	private OtherWinAdapter adapter1;
	private OtherSharedWinAdapter adapter2;
	private ProgressDialog dialog;
	/**
	 * Filled by a row's select click. uid and id are read by GetCode on its background thread, and
	 * j is read in onPostExecute, so a second click before the task ends changes what it shows.
	 */
	private String uid, id;
	private WinLog w;
	private JoinRecord j;
	/**
	 * manager loads the avatar and is built with the unlogin_user drawable. bmpManager loads row
	 * pictures and is built with the share_pic bitmap.
	 */
	private LoadBitmap manager;
	private BitmapManager bmpManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.others_center);
		appContext = (AppContext) getApplication();
		dialog = new ProgressDialog(this);
		bmpManager = new BitmapManager(BitmapFactory.decodeResource(getResources(), R.drawable.umeng_socialize_share_pic));
		manager = new LoadBitmap(R.drawable.unlogin_user);
		// The profile comes from the launching Intent's "user" extra. initView reads it straight
		// away, so the caller has to supply it.
		user = (UserInfo) getIntent().getSerializableExtra("user");
		initView();
	}

	private void initView() {
		pullScrollView = (PullScrollView) findViewById(R.id.other_scroll);
		// Inflated with no parent and added later as the scroll view's body, so its three lists
		// are looked up on contentLayout and not on the activity.
		contentLayout = (RelativeLayout) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.other_content, null);
		iv_head = (ImageView) findViewById(R.id.iv_other_head);
		iv_back = (ImageView) findViewById(R.id.iv_activity_detail_back);
		tv_name = (TextView) findViewById(R.id.tv_other_name);
		tv_id = (TextView) findViewById(R.id.tv_other_id);
		rb_record = (RadioButton) findViewById(R.id.rb_other_record);
		rb_win_record = (RadioButton) findViewById(R.id.rb_other_win_record);
		rb_shared = (RadioButton) findViewById(R.id.rb_other_shared);
		lv_other_record = (ListView) contentLayout.findViewById(R.id.lv_other_record);
		lv_other_win = (ListView) contentLayout.findViewById(R.id.lv_other_win_record);
		lv_other_shared = (ListView) contentLayout.findViewById(R.id.lv_other_shared);
		pullScrollView.addBodyView(contentLayout);
		pullScrollView.setOnPullListener(this);
		// The avatar is only requested when a picture URL is present; otherwise the ImageView
		// keeps whatever the layout gives it.
		if (user.getUpic() != null)
			manager.loadBitmap(user.getUpic(), iv_head);
		tv_id.setText("ID:" + user.getUid());
		tv_name.setText("用户:" + user.getUname());
		iv_back.setOnClickListener(listener);
		rb_record.setOnClickListener(listener);
		rb_win_record.setOnClickListener(listener);
		rb_shared.setOnClickListener(listener);
		// INITDATA starts at 1, so the join-record tab is the first one fetched.
		initData();
	}

	/**
	 * The back arrow finishes the activity. Each radio button shows its own list, hides the other
	 * two and sets INITDATA. A tab whose counter is above 1 already holds several pages, so only
	 * its adapter is refreshed. A tab still on page 1 gets a new empty total list and refetches
	 * page 1, so its rows are not appended a second time.
	 */
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_activity_detail_back:
				finish();
				break;
			case R.id.rb_other_record:
				lv_other_win.setVisibility(View.GONE);
				lv_other_shared.setVisibility(View.GONE);
				lv_other_record.setVisibility(View.VISIBLE);
				INITDATA = 1;
				if (jcurrentcount1 > 1) {
					initAdapter1();
				} else {
					jtotalList = new ArrayList<JoinRecord>();
					initData();
				}
				break;
			case R.id.rb_other_win_record:
				lv_other_win.setVisibility(View.VISIBLE);
				lv_other_shared.setVisibility(View.GONE);
				lv_other_record.setVisibility(View.GONE);
				INITDATA = 2;
				if (wcurrentcount2 > 1) {
					initAdapter2();
				} else {
					wtotalList = new ArrayList<WinLog>();
					initData();
				}
				break;
			case R.id.rb_other_shared:
				lv_other_win.setVisibility(View.GONE);
				lv_other_shared.setVisibility(View.VISIBLE);
				lv_other_record.setVisibility(View.GONE);
				INITDATA = 3;
				if (ocurrentcount3 > 1) {
					initAdapter3();
				} else {
					ototalList = new ArrayList<OrderShare>();
					initData();
				}
				break;
			}
		}
	};

	/**
	 * Shows the progress dialog and fetches one page on a new thread. INITDATA and the page
	 * counter are read when the thread runs, not when initData is called. mHandler1 gets the
	 * result and dismisses the dialog.
	 */
	private void initData() {
		dialog.setMessage("正在加载，请稍等");
		dialog.show();
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					// The uid and the user's pid, as a string, go with every request. Only the
					// page number differs between calls to the same tab.
					if (INITDATA == 1) {
						RecordList list = appContext.getOthers(jcurrentcount1, user.getUid(), String.valueOf(user.getPid()));
						if (list.getRecordCount() > 0) {
							msg.obj = list.getRecordlist();
							// msg.what is the fetched tab's number 1 to 3 on success. A negative tab
							// number means the page came back empty.
							msg.what = 1;
						} else {
							msg.what = -1;
						}
					} else if (INITDATA == 2) {
						WinlogList llist = appContext.getOtherWinlog(wcurrentcount2, user.getUid(),
								String.valueOf(user.getPid()));
						if (llist.getWinlogCount() > 0) {
							msg.what = 2;
							msg.obj = llist.getWinloglist();
						} else {
							msg.what = -2;
						}
					} else if (INITDATA == 3) {
						ShareList llist = appContext.getOtherShareList(ocurrentcount3, user.getUid(),
								String.valueOf(user.getPid()));
						if (llist.getShareCount() > 0) {
							msg.what = 3;
							msg.obj = llist.getSharelist();
						} else {
							msg.what = -3;
						}
					}
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -2;
					msg.obj = e;
				}
				// If INITDATA is outside 1 to 3, msg.what stays 0 and the handler only dismisses
				// the dialog.
				mHandler1.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 用以刷新数据
	 */
	Handler mHandler1 = new Handler() {
		// Runs on the thread that created the Handler, here the activity's main thread. Positive
		// codes append the page and update that tab's adapter, negative codes show a toast, and
		// the dialog is dismissed in every case, including what 0.
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				jlist = (List<JoinRecord>) msg.obj;
				// Appending is what makes paging accumulate. With 10 rows on page 1 and 10 on page
				// 2, jtotalList holds 20 and the list shows all 20.
				jtotalList.addAll(jlist);
				initAdapter1();
			} else if (msg.what == 2) {
				wlist = (List<WinLog>) msg.obj;
				wtotalList.addAll(wlist);
				initAdapter2();
			} else if (msg.what == 3) {
				slist = (List<OrderShare>) msg.obj;
				ototalList.addAll(slist);
				initAdapter3();
			}else if (msg.what == -1) {
				UIHelper.ToastMessage(OtherCenter.this, "没有更多数据");
			} else if (msg.what == -2) {
				UIHelper.ToastMessage(OtherCenter.this, "没更多数据");
			} else if (msg.what == -3) {
				UIHelper.ToastMessage(OtherCenter.this, "没更多数据");
			}
			dialog.dismiss();
		};
	};

	/**
	 * A counter of 1 means the total list was just rebuilt, so a new adapter is set on the list.
	 * Higher pages reuse the existing adapter and notify it.
	 */
	private void initAdapter1() {
		if (jcurrentcount1 == 1) {
			adapter = new OtherRecordAdapter();
			lv_other_record.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	private void initAdapter2() {
		if (wcurrentcount2 == 1) {
			adapter1 = new OtherWinAdapter();
			lv_other_win.setAdapter(adapter1);
		} else {
			adapter1.notifyDataSetChanged();
		}
	}

	private void initAdapter3() {
		if (ocurrentcount3 == 1) {
			adapter2 = new OtherSharedWinAdapter();
			lv_other_shared.setAdapter(adapter2);
		} else {
			adapter2.notifyDataSetChanged();
		}
		lv_other_shared.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(final AdapterView<?> parent, View view, final int position, long id) {
				OrderShare share = ototalList.get(position);
			}
		});

	}

	/**
	 * Pull-down callback. After 3 seconds it resets the header, empties the current tab's rows,
	 * puts its counter back to 1 and reloads, so initAdapter installs a new adapter for that tab.
	 */
	@Override
	public void refresh() {
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				pullScrollView.setheaderViewReset();
				if (INITDATA == 1) {
					jtotalList.clear();
					jcurrentcount1 = 1;
				} else if (INITDATA == 2) {
					wtotalList.clear();
					wcurrentcount2 = 1;
				} else if (INITDATA == 3) {
					ototalList.clear();
					ocurrentcount3 = 1;
				}
				initData();
			}
		}, 3000);
	}

	/**
	 * Pull-up callback. After 2 seconds it resets the footer, advances only the current tab's
	 * counter and fetches, so a counter of 1 becomes 2 and page 2 is appended. If that page is
	 * empty, the counter stays advanced, and the next load-more asks for page 3.
	 */
	@Override
	public void loadMore() {
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				pullScrollView.setfooterViewReset();

				if (INITDATA == 1) {
					jcurrentcount1++;
				} else if (INITDATA == 2) {
					wcurrentcount2++;
				} else if (INITDATA == 3) {
					ocurrentcount3++;
				}
				initData();
			}
		}, 2000);
	}

	/**
	 * Rows come from wtotalList by position. getItem returns the position itself, not the WinLog.
	 */
	class OtherWinAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return wtotalList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return arg0;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {
			ViewHolder1 holder;
			if (convertView == null) {
				holder = new ViewHolder1();
				View convertView1 = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
						R.layout.winlog_item, null);
				holder.title = (TextView) convertView1.findViewById(R.id.tv_winlogname);
				holder.img = (ImageView) convertView1.findViewById(R.id.iv_winlogpic);
				holder.count = (TextView) convertView1.findViewById(R.id.tv_winlogcount);
				holder.time = (TextView) convertView1.findViewById(R.id.tv_winlogtime);
				holder.code = (TextView) convertView1.findViewById(R.id.tv_winlogcode);
				holder.num = (TextView) convertView1.findViewById(R.id.tv_winlognum);
				holder.tv_select = (TextView) convertView1.findViewById(R.id.tv_winlog_select);
				convertView1.setTag(holder);
				convertView = convertView1;
			} else {
				holder = (ViewHolder1) convertView.getTag();
			}
			// A new listener is attached on every bind and captures this position, so a recycled
			// row always acts on the item it currently shows.
			holder.tv_select.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View Log) {
					uid = user.getUid();
					w = wtotalList.get(position);
					id = String.valueOf(w.getPid());
					// The codes dialog takes its title and count from j, so j stands for the win.
					j = new JoinRecord();
					j.setPdata(w.getPdata());
					j.setPname(w.getPname());
					// mycount is parsed as an int. A non-numeric value throws
					// NumberFormatException inside this click handler.
					j.setCount(Integer.parseInt(w.getMycount()));
					// The codes request is only started when AppContext reports a network
					// connection; otherwise the user sees a toast.
					if (appContext.isNetworkConnected()) {
						new GetCode().execute("http://www.app-host.example/m_activity_v2/getBuyinfo");
					} else {
						Toast.makeText(OtherCenter.this, "无网络，请稍后执行", Toast.LENGTH_SHORT).show();
					}
				}
			});
			holder.title.setText("(第" + wtotalList.get(position).getPdata() + "期)" + wtotalList.get(position).getPname());
			holder.count.setText("总需:" + wtotalList.get(position).getCount());
			holder.time.setText("揭晓时间:" + JsonUtil.getCurrentTime(wtotalList.get(position).getFtime()));
			holder.code.setText(wtotalList.get(position).getCode());
			holder.num.setText("本期参与:" + wtotalList.get(position).getMycount());
			String imgURL = wtotalList.get(position).getPicurl();
			// An empty URL, or one ending in "portrait.gif", shows the bundled share picture
			// instead of loading anything. A path without "http" gets the site host prefixed
			// before loading.
			if (StringUtils.isEmpty(imgURL) || imgURL.endsWith("portrait.gif")) {
				holder.img.setImageResource(R.drawable.umeng_socialize_share_pic);
			} else {
				if (!imgURL.contains("http"))
					imgURL = "http://www.app-host.example" + imgURL;
				bmpManager.loadBitmap(imgURL, holder.img);
			}
			return convertView;
		}

	}

	class ViewHolder1 {
		ImageView img;
		TextView title, tv_select, num, code, time, count;
	}

	/**
	 * Share rows from ototalList with title, time, content and picture, and no select action.
	 */
	class OtherSharedWinAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return ototalList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return arg0;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder2 holder;
			if (convertView == null) {
				holder = new ViewHolder2();
				View convertView1 = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
						R.layout.shared_item, null);
				holder.title = (TextView) convertView1.findViewById(R.id.tv_shared_title);
				holder.img = (ImageView) convertView1.findViewById(R.id.iv_shared_pic);
				holder.time = (TextView) convertView1.findViewById(R.id.tv_shared_time);
				holder.content = (TextView) convertView1.findViewById(R.id.tv_shared_content);
				convertView1.setTag(holder);
				convertView = convertView1;
			} else {
				holder = (ViewHolder2) convertView.getTag();
			}
			// Each bind reads the row from ototalList by position, so the list and the adapter
			// count have to agree.
			holder.title.setText(ototalList.get(position).getTitle());
			holder.time.setText(JsonUtil.getCurrentTime(ototalList.get(position).getTime()));
			holder.content.setText(ototalList.get(position).getContent());
			String imgURL = ototalList.get(position).getPicurl();
			if (StringUtils.isEmpty(imgURL) || imgURL.endsWith("portrait.gif")) {
				holder.img.setImageResource(R.drawable.umeng_socialize_share_pic);
			} else {
				if (!imgURL.contains("http"))
					imgURL = "http://www.app-host.example" + imgURL;
				bmpManager.loadBitmap(imgURL, holder.img);
			}
			return convertView;
		}

	}

	class ViewHolder2 {
		TextView title, content, time;
		ImageView img;
	}

	/**
	 * Join-record rows from jtotalList, each with the product, the winner and a select action that
	 * opens the codes dialog.
	 */
	class OtherRecordAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return jtotalList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return arg0;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				View convertView2 = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
						R.layout.other_joinrecord_item, null);
				holder.image = (ImageView) convertView2.findViewById(R.id.iv_other_pic);
				holder.tv_title = (TextView) convertView2.findViewById(R.id.tv_other_title);
				holder.tv_tcount = (TextView) convertView2.findViewById(R.id.tv_other_tcount);
				holder.tv_count = (TextView) convertView2.findViewById(R.id.tv_other_count);
				holder.tv_wname = (TextView) convertView2.findViewById(R.id.tv_other_winner);
				holder.tv_wcount = (TextView) convertView2.findViewById(R.id.tv_other_wcount);
				holder.tv_wcode = (TextView) convertView2.findViewById(R.id.tv_other_wcode);
				holder.tv_ftime = (TextView) convertView2.findViewById(R.id.tv_other_ftime);
				holder.tv_select = (TextView) convertView2.findViewById(R.id.tv_select);
				convertView2.setTag(holder);
				convertView = convertView2;
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The title joins the period from getPdata and the product name, the same form GetCode
			// uses for the dialog title.
			holder.tv_title.setText("(第" + jtotalList.get(position).getPdata() + "期)" + jtotalList.get(position).getPname());
			holder.tv_count.setText("总需" + jtotalList.get(position).getTcount());
			holder.tv_tcount.setText("本期参与:" + jtotalList.get(position).getTcount() + "人次");
			holder.tv_wname.setText("获奖者:" + jtotalList.get(position).getWname());
			holder.tv_wcount.setText("本期参与:" + jtotalList.get(position).getCount() + "人次");
			holder.tv_wcode.setText(jtotalList.get(position).getWcode());
			holder.tv_ftime.setText("揭晓时间:" + JsonUtil.getCurrentTime(jtotalList.get(position).getFtime()));
			String imgURL = jtotalList.get(position).getPpic();
			if (StringUtils.isEmpty(imgURL) || imgURL.endsWith("portrait.gif")) {
				holder.image.setImageResource(R.drawable.umeng_socialize_share_pic);
			} else {
				if (!imgURL.contains("http"))
					imgURL = "http://www.app-host.example" + imgURL;
				bmpManager.loadBitmap(imgURL, holder.image);
			}
			holder.tv_select.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// For a join record, j is the row itself and id comes from j.getId(). The win
					// tab sends the product's pid instead.
					j = jtotalList.get(position);
					uid = user.getUid();
					id = String.valueOf(j.getId());
					if (appContext.isNetworkConnected()) {
						new GetCode().execute("http://www.app-host.example/m_activity_v2/getBuyinfo");
					} else {
						Toast.makeText(OtherCenter.this, "无网络，请稍后执行", Toast.LENGTH_SHORT).show();
					}
				}
			});
			return convertView;
		}

	}

	private class ViewHolder {
		public ImageView image;
		public TextView tv_title, tv_count, tv_wname, tv_ftime, tv_wcount, tv_wcode, tv_select, tv_tcount;
	}

	/**
	 * Grid adapter over the code strings that GetCode parses, one TextView per code. The list
	 * passed in must not be null, because getCount calls size on it.
	 */
	class BuyCode extends BaseAdapter {

		private List<String> list = null;

		public BuyCode(List<String> list) {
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
			ViewHolder3 holder;
			View convertView1;
			if (convertView == null) {
				holder = new ViewHolder3();
				convertView1 = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
						R.layout.buycode_item, null);
				holder.code = (TextView) convertView1.findViewById(R.id.tv_code);
				convertView1.setTag(holder);
				convertView = convertView1;
			} else {
				holder = (ViewHolder3) convertView.getTag();
			}
			holder.code.setText(list.get(position));
			return convertView;
		}
	}

	class ViewHolder3 {
		TextView code;
	}

	/**
	 * Posts uid, id and paging fields to the URL given as the first parameter. onPostExecute
	 * expects JSON with a boolean "success" and an "obj" array of objects, each with a "code"
	 * string, and shows those codes in a CodeDialog titled from j.
	 */
	class GetCode extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The new dialog is stored in the shared dialog field, and onPostExecute dismisses
			// whatever that field holds at that moment.
			dialog = new ProgressDialog(OtherCenter.this);
			dialog.setMessage("正在加载数据");
			dialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			Map<String, String> param = new HashMap<String, String>();
			param.put("uid", uid);
			param.put("id", id);
			param.put("page", "1");
			// Asking for page 1 with 50000 rows fetches the codes in a single response.
			param.put("rows", "50000");
			String result = HttpUtils.submitPostData(param, "utf-8", params[0]);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dialog.dismiss();
			// After the failure toast for "err", parsing still runs. The JSONObject constructor
			// throws JSONException on that text, which is caught and printed below.
			if (result.equals("err")) {
				Toast.makeText(OtherCenter.this, "数据连接失败", Toast.LENGTH_SHORT).show();
			}
			try {
				JSONObject object = new JSONObject(result);
				boolean value = object.getBoolean("success");
				List<String> list = new ArrayList<String>();
				// When "success" is false, nothing is shown to the user.
				if (value) {
					// 解析返回的结果
					JSONArray codes = object.getJSONArray("obj");
					if (codes.length() != 0) {
						for (int i = 0; i < codes.length(); i++) {
							// Each element must be an object with a "code" field. A missing field
							// makes getString throw JSONException, which stops the loop, and no
							// dialog is shown.
							JSONObject code = (JSONObject) codes.opt(i);
							list.add(code.getString("code"));
						}
						CodeDialog.Builder dialog1 = new CodeDialog.Builder(OtherCenter.this);
						View convertView1 = LayoutInflater.from(OtherCenter.this).inflate(R.layout.buycode, null);
						GridView gvGridView = (GridView) convertView1.findViewById(R.id.buycode_gridView);
						BuyCode adapter = new BuyCode(list);
						gvGridView.setAdapter(adapter);
						// Title and count come from j as set by the latest select click. For a win
						// row they come from the JoinRecord built from that win.
						dialog1.setTitle("(第" + j.getPdata() + "期)" + j.getPname()).setCount(j.getCount() + "人次")
								.setContentView(convertView1).setNegativeButton("确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
						dialog1.create().show();
					} else {
						Toast.makeText(OtherCenter.this, "没有数据", Toast.LENGTH_SHORT).show();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}
}
