/*
 * Shows a paged list of join records for the id and type passed in the launching Intent. initData
 * fetches page currentcount on a worker thread through appContext.getRecordList and posts the
 * outcome to mHandler1. On the main thread, mHandler1 appends each page to totalList, which is the
 * only data JoinAdapter reads. A pull-down refresh clears totalList and reloads page 1. A pull-up
 * loadMore advances to the next page. initAdapter binds a new adapter on page 1 and otherwise only
 * notifies the existing one.
 */
package com.talvozo.fx.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.talvozo.fx.bean.JoinRecord;
import com.talvozo.fx.bean.RecordList;
import com.talvozo.fx.common.BitmapManager;
import com.talvozo.fx.common.JsonUtil;
import com.talvozo.fx.common.LoadBitmap;
import com.talvozo.fx.common.StringUtils;
import com.talvozo.fx.common.UIHelper;
import com.talvozo.fx.widget.PullScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * 参与记录
 * 
 */
public class JoinRecoder extends Activity implements PullScrollView.OnPullListener{
	private ListView lv;
	private List<JoinRecord> joinList;
	private JoinAdapter adapter;
	private BitmapManager bmpManager;
	private AppContext appContext;
	private LoadBitmap manager;
	/**
	 * 1-based page number passed to getRecordList. refresh resets it to 1 and loadMore increments
	 * it, and initAdapter treats 1 as a fresh list.
	 */
	private int currentcount=1;
	private PullScrollView pullScrollView;
	private RelativeLayout contentLayout;
	private ImageView iv_back;
	private TextView tv_title;
	private String id;
	private String type;
	/**
	 * Holds every page loaded so far, in load order. It is changed only by mHandler1 and by the
	 * delayed task in refresh.
	 */
	private List<JoinRecord> totalList=new ArrayList<JoinRecord>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.join_record);
		appContext=(AppContext)getApplication();
		bmpManager=new BitmapManager(BitmapFactory.decodeResource(getResources(),R.drawable.umeng_socialize_share_pic));
		// Given the unlogin_user drawable. getView uses it to load remote avatars into rows.
		manager=new LoadBitmap(R.drawable.unlogin_user);
		Intent intent=getIntent();
		id=intent.getStringExtra("id");
		type=intent.getStringExtra("type");
		initView();
	}
	/**
	 * 初始化视图
	 */
	private void initView(){
		pullScrollView=(PullScrollView)findViewById(R.id.record_scroll);
		tv_title=(TextView)findViewById(R.id.tv_begintime);
		LayoutInflater inflater=(LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentLayout=(RelativeLayout)inflater.inflate(R.layout.join_record_content,null);
		lv=(ListView)contentLayout.findViewById(R.id.lv_record);
		pullScrollView.addBodyView(contentLayout);
		pullScrollView.setOnPullListener(this);
		// The time is read once, when the view is built. refresh does not update the title.
		tv_title.setText("所有的参与记录("+JsonUtil.getCurrentTime()+"开始)");
		iv_back=(ImageView)findViewById(R.id.iv_personal_back);
		iv_back.setOnClickListener(listener);
		// Called last, because the handler's initAdapter needs lv to exist already.
		initData();
	}
	/**
	 * 初始化数据
	 */
	private void initData(){
		new Thread(){
			@Override
			public void run() {
				// what codes: 1 means a record list is in obj, -1 means an empty page, -2 means an
				// AppException is in obj. A message is sent in every case.
				Message msg=new Message();
				try {
					// currentcount is read here, on the worker thread, when the thread runs.
					RecordList joinlist=appContext.getRecordList(currentcount, id, type);
					if(joinlist.getRecordCount()>0){
						msg.what=1;
						msg.obj=joinlist.getRecordlist();
					}else{
						msg.what=-1;
					}
				} catch (AppException e) {
					e.printStackTrace();
					msg.what=-2;
					msg.obj=e;
				}
				// UI work is done in mHandler1 on the main thread, not on this worker thread.
				mHandler1.sendMessage(msg);
			}
		}.start();
	}
	/**
	 * 初始化并设置adapter
	 */
	private void initAdapter(){
		// After refresh, currentcount is 1, so a new adapter replaces the old one. For pages 2 and
		// up, the grown totalList only needs a notify.
		if(currentcount==1){
			adapter=new JoinAdapter();
			lv.setAdapter(adapter);
		}else{
			adapter.notifyDataSetChanged();
		}
	}
	// 监听器
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_personal_back:
				finish();
				break;
			}
		}
	};
	/**
	 * 适配器
	 *
	 */
	class JoinAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return totalList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself as an Integer, not a JoinRecord.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Only a newly inflated row looks up its views. Recycled rows reuse the ViewHolder
			// stored in the tag.
			if(convertView==null){
				holder=new ViewHolder();
				convertView=((LayoutInflater)JoinRecoder.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.joinrecord_item, null);
				holder.image=(ImageView)convertView.findViewById(R.id.iv_userpic);
				holder.tv_phone=(TextView)convertView.findViewById(R.id.tv_userphone);
				holder.tv_count=(TextView)convertView.findViewById(R.id.tv_userjoincount);
				holder.tv_time=(TextView)convertView.findViewById(R.id.tv_userjointime);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder)convertView.getTag();
			}
			holder.tv_phone.setText(totalList.get(position).getUserphone());
			holder.tv_count.setText("参与次数:"+totalList.get(position).getCount());
			holder.tv_time.setText(JsonUtil.getCurrentTime(totalList.get(position).getUserjointime()));
			String imgURL=totalList.get(position).getUserip();
			// An empty URL, or one ending in portrait.gif, shows the local default picture without
			// any network load.
			if(StringUtils.isEmpty(imgURL)||imgURL.endsWith("portrait.gif")){
				holder.image.setImageResource(R.drawable.umeng_socialize_share_pic);
			}
			else{
				// Paths without "http" are treated as server-relative. For example, "/u/1.jpg"
				// becomes the fixed base followed by "/u/1.jpg".
				if(!imgURL.contains("http")){
					imgURL="http://www.appserver.example"+imgURL;
				}
				manager.loadBitmapnoround(imgURL, holder.image);
			}
			return convertView;
		}
		
	}
	Handler mHandler1=new Handler(){
		public void handleMessage(Message msg) {
			if(msg.what==1){
				// obj is the list from getRecordlist. The cast is unchecked.
				joinList=(List<JoinRecord>)msg.obj;
				totalList.addAll(joinList);
				initAdapter();
			}else if(msg.what==-1){
				UIHelper.ToastMessage(JoinRecoder.this, "没有更多数据了");
			}else if(msg.what==-2){
				UIHelper.ToastMessage(JoinRecoder.this, R.string.xml_parser_failed);
			}
		};
	};
	/**
	 * 封装视图
	 *
	 */
	private class ViewHolder{
		public ImageView image;
		public TextView tv_phone;
		public TextView tv_count;
		public TextView tv_time;
		public TextView tv_ip;
	}
	@Override
	public void refresh() {
		// The two-second delay runs on a Handler for the calling thread. The header is reset
		// first, and then page 1 is reloaded into an emptied list.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				pullScrollView.setheaderViewReset();
				totalList.clear();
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
				// The page advances before the fetch. If that page comes back empty, the handler
				// shows a toast and currentcount stays advanced.
				currentcount++;
				initData();
				
			}
		}, 2000);
	}

}
