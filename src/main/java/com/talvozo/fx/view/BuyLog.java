/*
 * Shows the user's purchase records in three tabs (all, in progress, ended), each with its own
 * page counter and its own list of rows gathered from every page loaded so far. Each load shows a
 * progress dialog and fetches one page on a worker thread through appContext.getMyBuylog(page,
 * stu). The worker posts a coded Message to mHandler1, which appends the page to the current tab's
 * list and then calls initAdapter. Pull-to-refresh and load-more callbacks wait two seconds, reset
 * the pull view, adjust the current tab's counter and reload.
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
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvozo.fx.R;
import com.talvozo.fx.app.AppContext;
import com.talvozo.fx.app.AppException;
import com.talvozo.fx.bean.BuylogList;
import com.talvozo.fx.bean.News;
import com.talvozo.fx.common.BitmapManager;
import com.talvozo.fx.common.JsonUtil;
import com.talvozo.fx.common.StringUtils;
import com.talvozo.fx.common.UIHelper;
import com.talvozo.fx.widget.PullScrollView;

import java.util.ArrayList;
import java.util.List;

public class BuyLog extends Activity implements PullScrollView.OnPullListener{
	private BuylogAdapter adapter;
	private PullScrollView pullScrollView; 
	private ListView lv_buylog;
	private RadioButton rb_all,rb_ing,rb_end;
	private ImageView iv_back;
	private RelativeLayout contentLayout;
	private ProgressDialog dialog;
	private AppContext appContext;
	/**
	 * Selected tab: "" for all, "2" for in progress, "3" for ended. It is sent as the status
	 * argument of getMyBuylog and decides which counter and which total list initData, the
	 * handler, initAdapter, refresh and loadMore use.
	 */
	private String stu="";
	private BitmapManager bmpManager;
	/**
	 * The page each tab has reached; a newly opened screen starts every tab on page 1.
	 */
	private int currentcount=1,icurrentcount=1,ecurrentcount=1;	//用户的抢购记录列表当前页码
	/**
	 * Latest page delivered by the handler; the tab totals receive its rows through addAll.
	 */
	private List<News>	buylogList;
	private List<News>	ingList;
	private List<News>	endList;
	/**
	 * Rows of one tab across every loaded page. The adapter keeps a reference to one of these
	 * lists, so rows appended later show after notifyDataSetChanged without rebinding.
	 */
	private List<News>	alltotalList = new ArrayList<News>();
	private List<News>	ingtotalList = new ArrayList<News>();
	private List<News>	endtotalList = new ArrayList<News>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buylog);
		dialog = new ProgressDialog(this);
		appContext = (AppContext)getApplication();
		// Built from the same drawable that getView shows for rows without a picture.
		bmpManager = new BitmapManager(BitmapFactory.decodeResource(getResources(), R.drawable.umeng_socialize_share_pic));
        
		initView();
		
	}
	private void initView() {
		pullScrollView = (PullScrollView)findViewById(R.id.buylog_scroll);
		rb_all = (RadioButton)findViewById(R.id.rb_buylog_all);
		rb_ing = (RadioButton)findViewById(R.id.rb_buylog_ing);
		rb_end = (RadioButton)findViewById(R.id.rb_buylog_end);
		iv_back = (ImageView)findViewById(R.id.iv_personal_back);
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent and then handed to the pull view as its body, so the list
		// scrolls inside it.
		contentLayout  = (RelativeLayout)inflater.inflate(R.layout.buylog_content, null);
		lv_buylog = (ListView)contentLayout.findViewById(R.id.lv_buylog);
		pullScrollView.addBodyView(contentLayout);
		pullScrollView.setOnPullListener(this);
		
		iv_back.setOnClickListener(listener);
		rb_all.setOnClickListener(listener);
		rb_ing.setOnClickListener(listener);
		rb_end.setOnClickListener(listener);
		
		initData();
	}
	
	
	private void getList(){
			ingList = new ArrayList<News>();
			endList = new ArrayList<News>();
			if(buylogList!=null){
				for(int i=0;i<buylogList.size();i++){
					News n = buylogList.get(i);
					if(n.getStatus()==2||n.getStatus()==1){
						ingList.add(n);
					}else if(n.getStatus()==3){
						endList.add(n);
					}
				}
			}else{
				ingList = new ArrayList<News>();
				endList = new ArrayList<News>();
			}
		}

	View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_personal_back:
				finish();
				break;
			case R.id.rb_buylog_all:
				stu="";
				// A tab that has loaded more than one page is shown again from its stored rows
				// with no request. For example, after pages 1 and 2 of all, currentcount is 2 and
				// alltotalList is rebound as it is. With only page 1 loaded, the list is replaced
				// and page 1 is fetched again.
				if(currentcount>1){
					adapter = new BuylogAdapter(alltotalList);
					lv_buylog.setAdapter(adapter);
				}else{
					alltotalList = new ArrayList<News>();
					initData();
				}
				break;
			case R.id.rb_buylog_ing:
				stu="2";
				if(icurrentcount>1){
					adapter = new BuylogAdapter(ingtotalList);
					lv_buylog.setAdapter(adapter);
				}else{
					ingtotalList = new ArrayList<News>();
					initData();
				}
				break;
			case R.id.rb_buylog_end:
				stu="3";
				if(ecurrentcount>1){
					adapter = new BuylogAdapter(endtotalList);
					lv_buylog.setAdapter(adapter);
				}else{
					endtotalList = new ArrayList<News>();
					initData();
				}
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Reads stu and the matching counter when the worker thread runs. It does not change any
	 * counter; refresh, loadMore and the tab clicks set them before calling it.
	 */
	private void initData(){
		dialog.setMessage("正在加载，请稍等");
		dialog.show();
		new Thread(){
			public void run() {
				// what codes: 1, 2 and 3 carry a non-empty page for the all, in-progress and ended
				// tabs; -1 means zero records; -2 carries the AppException.
				Message msg = new Message();
				try {
					if(stu.equals("")){
						BuylogList llist = appContext.getMyBuylog(currentcount,stu);
						if(llist.getNewsCount()>0){
							msg.what=1;
							msg.obj = llist.getNewslist();
						}else{
							msg.what=-1;
						}
						
					}else if(stu.equals("2")){
						BuylogList llist = appContext.getMyBuylog(icurrentcount,stu);
						if(llist.getNewsCount()>0){
							msg.what=2;
							msg.obj = llist.getNewslist();
						}else{
							msg.what=-1;
						}
					}else if(stu.equals("3")){
						BuylogList llist = appContext.getMyBuylog(ecurrentcount,stu);
						if(llist.getNewsCount()>0){
							msg.what=3;
							msg.obj = llist.getNewslist();
						}else{
							msg.what=-1;
						}
					}
				} catch (AppException e) {
					e.printStackTrace();
					msg.what=-2;
					msg.obj=e;
				}
				// Sent on every path, including failure, so the handler always dismisses the
				// progress dialog.
				mHandler1.sendMessage(msg);
			};
		}.start();
	}
	Handler mHandler1 = new Handler(){

		// Runs on the main thread that created this Handler, so it can touch the views and the
		// lists the worker thread does not use.
		public void handleMessage(android.os.Message msg) {
			if(msg.what==1){
				buylogList = ((List<News>) msg.obj);
				// Appends rather than replaces, so pages build up. A page counter of 1 with a
				// cleared list yields exactly that page.
				alltotalList.addAll(buylogList);
				initAdapter();
			}else if(msg.what==2){
				buylogList = ((List<News>) msg.obj);
				ingtotalList.addAll(buylogList);
				initAdapter();
			}else if(msg.what==3){
				buylogList = ((List<News>) msg.obj);
				endtotalList.addAll(buylogList);
				initAdapter();
			}else if(msg.what==-1){
				// An empty page still goes through initAdapter. On page 1 that binds the current,
				// possibly empty, list; on later pages it only notifies the adapter.
				initAdapter();
				UIHelper.ToastMessage(BuyLog.this, "没有数据");
			}else if (msg.what == -2) {
				// A failed reload still rebinds the list that a refresh emptied.
				initAdapter();
				UIHelper.ToastMessage(BuyLog.this, R.string.xml_parser_failed);
			}
			dialog.dismiss();
		};
	};
	/**
	 * Page 1 creates a new adapter on the current tab's list, because a tab switch or refresh may
	 * have replaced or cleared that list. Later pages only notify the adapter that is already
	 * bound. For example, a load-more on the ended tab sets ecurrentcount to 2, so its rows are
	 * appended to endtotalList and picked up by notifyDataSetChanged.
	 */
	private void initAdapter(){
		if(stu.equals("")){
			if(currentcount==1){
				adapter = new BuylogAdapter(alltotalList);
				lv_buylog.setAdapter(adapter);	
			}else{
				adapter.notifyDataSetChanged();
			}
		}else if(stu.equals("2")){
			if(icurrentcount==1){
				adapter = new BuylogAdapter(ingtotalList);
				lv_buylog.setAdapter(adapter);	
			}else{
				adapter.notifyDataSetChanged();
			}
		}else if(stu.equals("3")){
			if(ecurrentcount==1){
				adapter = new BuylogAdapter(endtotalList);
				lv_buylog.setAdapter(adapter);	
			}else{
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	@Override
	public void refresh() {
		// The delayed task runs on the looper of the thread that called refresh.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				pullScrollView.setheaderViewReset();
				if(stu.equals("")){
					// The list is cleared and the counter reset before loading, so the handler
					// adds page 1 to an empty list and initAdapter takes its rebinding branch.
					alltotalList.clear();
					currentcount=1;
				}else if(stu.equals("2")){
					ingtotalList.clear();
					icurrentcount=1;
				}else if(stu.equals("3")){
					endtotalList.clear();
					ecurrentcount=1;
				}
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
				if(stu.equals("")){
					// The counter goes up before the fetch, so the request asks for the next page
					// and initAdapter takes its notify branch.
					currentcount++;
				}else if(stu.equals("2")){
					icurrentcount++;
				}else if(stu.equals("3")){
					ecurrentcount++;
				}
				initData();
			}
		}, 2000);
	}
	
	class BuylogAdapter extends BaseAdapter{

		private List<News> list; 
		/**
		 * Keeps the caller's list itself, not a copy; rows added to it later appear on the next
		 * notify.
		 */
		public BuylogAdapter(List<News> list){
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
		public View getView(int position, View convertView, ViewGroup arg2) {
			ViewHolder holder;
			// Reuses a recycled row and its ViewHolder tag, so the child views are looked up only
			// when a row is first inflated.
			if(convertView==null){
				holder = new ViewHolder();
				convertView = ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.buylog_item, null);
				holder.title = (TextView)convertView.findViewById(R.id.tv_buylogname);
				holder.img = (ImageView)convertView.findViewById(R.id.iv_buylogpic);
				holder.count = (TextView)convertView.findViewById(R.id.tv_buylogcount);
				holder.time = (TextView)convertView.findViewById(R.id.tv_buylogtime);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.title.setText("(第"+list.get(position).getGooddata()+"期)"+list.get(position).getGoodname());
			holder.count.setText("我参与的次数:"+list.get(position).getMycount());
			// A reveal time of zero or below shows the not-yet-revealed text instead of a
			// formatted time.
			if(list.get(position).getFtime()<=0){
				holder.time.setText("未揭晓");
			}else{
				holder.time.setText("揭晓时间:"+JsonUtil.getCurrentTime(list.get(position).getFtime()));
			}
			String imgURL = list.get(position).getGoodPicUrl();
			// An empty URL, or one ending in portrait.gif, gets the local default picture. Any
			// other URL is loaded through bmpManager.
			if(StringUtils.isEmpty(imgURL)||imgURL.endsWith("portrait.gif")){
				holder.img.setImageResource(R.drawable.umeng_socialize_share_pic);	//设置默认图片
			}else{	//相对路径时补全服务器地址
				// A URL without "http" in it is treated as a path relative to the server and
				// prefixed with its fixed address.
				if(!imgURL.contains("http")){
					imgURL = "http://www.appserver.example"+imgURL;
				}
				bmpManager.loadBitmap(imgURL, holder.img);
			}
			return convertView;
		}
		
	}
	class ViewHolder{
		TextView title,count,time;
		ImageView img;
	}
}
