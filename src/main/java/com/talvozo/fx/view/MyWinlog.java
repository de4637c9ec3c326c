/*
 * Pages through records fetched by AppContext.getMyWinlog into a pull-to-refresh ListView.
 * initData runs the fetch on a worker thread and hands the outcome to mHandler1 as a Message code
 * (1 for rows, -1 for none, -2 for an AppException). mHandler1 dismisses the progress dialog and
 * appends rows to totalList on the main thread. currentcount is the shared page cursor: refresh
 * resets it to 1 with a fresh totalList, loadMore raises it, and both call initData after a
 * 2-second delay. WinlogAdapter always reads the current totalList field, so replacing that list
 * takes effect on the next bind.
 */
package com.talvozo.fx.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvozo.fx.R;
import com.talvozo.fx.app.AppContext;
import com.talvozo.fx.app.AppException;
import com.talvozo.fx.bean.WinLog;
import com.talvozo.fx.bean.WinlogList;
import com.talvozo.fx.common.BitmapManager;
import com.talvozo.fx.common.JsonUtil;
import com.talvozo.fx.common.StringUtils;
import com.talvozo.fx.common.UIHelper;
import com.talvozo.fx.widget.PullScrollView;

import java.util.ArrayList;
import java.util.List;

public class MyWinlog extends Activity implements PullScrollView.OnPullListener {

	private ImageView iv_back;
	private AppContext appContext;
	private BitmapManager bmpManager;
	private WinlogAdapter adapter;
	private PullScrollView pullScrollView;
	private RelativeLayout contentLayout;
	private ListView lv_winlog;
	private List<WinLog> winlogList;
	/**
	 * Accumulates every page received since the last refresh; it is appended only in mHandler1 on
	 * the main thread and read by WinlogAdapter for both the count and the rows.
	 */
	private List<WinLog> totalList = new ArrayList<WinLog>();
	/**
	 * The page reached; a newly opened screen starts from page 1.
	 */
	private int currentcount=1;
	
	private ProgressDialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.winlog);
		adapter = new WinlogAdapter();
		dialog = new ProgressDialog(this);
		appContext = (AppContext) getApplication();
		// The decoded share drawable is handed to BitmapManager; getView shows the same drawable
		// directly when a row has no usable picture URL.
		bmpManager = new BitmapManager(BitmapFactory.decodeResource(
				getResources(), R.drawable.umeng_socialize_share_pic));
		initView();
	}

	private void initView() {
		pullScrollView = (PullScrollView) findViewById(R.id.winlog_scroll);
		iv_back = (ImageView) findViewById(R.id.iv_personal_back);
		// The list lives in a separately inflated layout added as the scroll view's body, so
		// lv_winlog is looked up in contentLayout rather than in the activity.
		contentLayout = (RelativeLayout) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.winlog_content, null);
		lv_winlog = (ListView) contentLayout.findViewById(R.id.lv_winlog);
		pullScrollView.addBodyView(contentLayout);
		pullScrollView.setOnPullListener(this);
		iv_back.setOnClickListener(listener);
		// Loading starts here, so the first page is requested as soon as the views exist.
		initData();
	}

	private void initData() {
		dialog.setMessage("正在加载，请稍等");
		dialog.show();
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					// Requests page currentcount with 6 rows per page; currentcount is read when
					// the worker thread runs.
					WinlogList llist = appContext.getMyWinlog(currentcount,6);
					if (llist.getWinlogCount() > 0) {
						msg.what = 1; // 成功
						msg.obj = llist.getWinloglist();
					} else {
						msg.what = -1; // 没有数据
					}
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -2; // 失败
					msg.obj = e;
				}
				// Results go through mHandler1 so that views and totalList are changed only on the
				// main thread.
				mHandler1.sendMessage(msg);
			}
		}.start();
	}

	private void initAdapter(){
		// On page 1 the adapter is attached, which also covers a refresh that swapped in a new
		// totalList; later pages only notify it of the appended rows.
		if(currentcount == 1){
			lv_winlog.setAdapter(adapter);
		}else{
			adapter.notifyDataSetChanged();
		}
	}
	
	
	View.OnClickListener listener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_personal_back:
				finish();
				break;
			default:
				break;

			}
		}
	};

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there.
	 */
	Handler mHandler1 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The dialog is dismissed for every result code, failures included.
			dialog.dismiss();
			if (msg.what == 1) {
				winlogList = (List<WinLog>) msg.obj;
				totalList.addAll(winlogList);
				initAdapter();
			} else if (msg.what == -1) {
				UIHelper.ToastMessage(MyWinlog.this, "没有数据");
			} else if (msg.what == -2) {
				UIHelper.ToastMessage(MyWinlog.this, R.string.xml_parser_failed);
			}
		}
	};

	class WinlogAdapter extends BaseAdapter {

		public int getCount() {
			return totalList.size();
		}

		public Object getItem(int position) {
			// Returns the position itself, not the WinLog at that position.
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.winlog_item, null);
				holder.title = (TextView) convertView.findViewById(R.id.tv_winlogname);
				holder.img = (ImageView) convertView.findViewById(R.id.iv_winlogpic);
				holder.count = (TextView) convertView.findViewById(R.id.tv_winlogcount);
				holder.time = (TextView) convertView.findViewById(R.id.tv_winlogtime);
				holder.code = (TextView) convertView.findViewById(R.id.tv_winlogcode);
				holder.num = (TextView) convertView.findViewById(R.id.tv_winlognum);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.title.setText("(第" + totalList.get(position).getPdata() + "期)"
					+ totalList.get(position).getPname());
			holder.count.setText("总需:" + totalList.get(position).getCount());
			holder.time.setText("揭晓时间:"
					+ JsonUtil.getCurrentTime(totalList.get(position)
							.getFtime()));
			holder.code.setText(totalList.get(position).getCode());
			holder.num.setText("本期参与:"
					+ totalList.get(position).getMycount());
			String imgURL = totalList.get(position).getPicurl();
			if (StringUtils.isEmpty(imgURL)||imgURL.endsWith("portrait.gif")) {
				holder.img.setImageResource(R.drawable.umeng_socialize_share_pic);
			} else{
				if(!imgURL.contains("http")){
					imgURL="http://www.img-server.example"+imgURL;
				}
				bmpManager.loadBitmap(imgURL, holder.img);
			}
			
			
			return convertView;
		}

	}

	class ViewHolder {
		ImageView img;
		TextView title;
		TextView count;
		TextView time;
		TextView code;
		TextView num;
	}

	@Override
	public void refresh() {
		// The 2000 ms delay runs on a Handler bound to the calling thread's looper; after it, the
		// header is reset, the list replaced and page 1 fetched again.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				pullScrollView.setheaderViewReset();
				totalList = new ArrayList<WinLog>();
				currentcount=1;
				initData();
				
			}
		}, 2000);
		
	}

	@Override
	public void loadMore() {
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				pullScrollView.setfooterViewReset();
				// Incremented before initData so the request asks for the following page, e.g.
				// after a refresh two loadMore calls fetch page 3.
				currentcount++;
				initData();
			}
		}, 2000);
	}

}
