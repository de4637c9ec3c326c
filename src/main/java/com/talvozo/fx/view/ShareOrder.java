/*
 * Shows the user's orders in two tabs, shared ("6") and waiting to be shared ("5"), each filled
 * page by page from appContext.getMyShareList. initData fetches the page for the current tab (stu)
 * on a background thread and posts the result to mHandler1, which appends it to that tab's running
 * list and calls initAdapter to bind or refresh the matching ListView. Pull-down resets a tab to
 * page 1, and pull-up moves it to the next page. Tapping a pending row remembers it in
 * selectedShare and offers the camera. A successful capture stores a picture path on that order
 * and opens ShareContent with it.
 */
package com.talvozo.fx.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvozo.fx.R;
import com.talvozo.fx.app.AppContext;
import com.talvozo.fx.app.AppException;
import com.talvozo.fx.bean.OrderShare;
import com.talvozo.fx.bean.ShareList;
import com.talvozo.fx.common.BitmapManager;
import com.talvozo.fx.common.FileUtils;
import com.talvozo.fx.common.ImageUtils;
import com.talvozo.fx.common.JsonUtil;
import com.talvozo.fx.common.StaticVariable;
import com.talvozo.fx.common.StringUtils;
import com.talvozo.fx.common.UIHelper;
import com.talvozo.fx.widget.PullScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 *        分享晒单
 */
public class ShareOrder extends Activity implements PullScrollView.OnPullListener {

	// 当前列表状态："6" 已晒单，"5" 待晒单
	public static String stu = "6";
	// 拍照成功后置为 true
	public static boolean photoTaken = false;
	/**
	 * The page each tab has reached; a newly opened screen starts both on page 1.
	 */
	private int currentPage = 1;
	private int willCurrentPage = 1;
	private AppContext appContext; 
	private SharedAdapter adapter;
	private ShareWillAdapter adapter1;
	private ImageView iv_back;
	private ListView lv_share;
	private ListView lv_share_will;
	private RadioButton rb_shared;
	private RadioButton rb_sharewill;
	private RelativeLayout contentLayout;
	private PullScrollView pullScrollView;
	/**
	 * Each holds only the page most recently delivered by mHandler1: sharelist for tab "6",
	 * sharedlist for tab "5".
	 */
	private List<OrderShare> sharelist;
	private List<OrderShare> sharedlist;
	/**
	 * Running lists of every loaded page: sharetotalList for tab "6", sharedtotalList for tab "5".
	 * Each adapter keeps the list object it was built with, so appending and notifying updates the
	 * rows, while assigning a new list needs a new adapter, which initAdapter builds when the page
	 * is 1.
	 */
	private List<OrderShare> sharetotalList = new ArrayList<OrderShare>();
	private List<OrderShare> sharedtotalList = new ArrayList<OrderShare>();
	
	/**
	 * This is set when a pending row is tapped and read after the camera returns; the saved state
	 * carries it over when the screen is recreated meanwhile.
	 */
	private static OrderShare selectedShare;
	
	/**
	 * Loads row images by URL, using the share picture decoded in onCreate as its default bitmap.
	 */
	private BitmapManager bmpManager;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			selectedShare = (OrderShare) savedInstanceState.getSerializable("share");
		}
		// stu is static and outlives earlier instances, so it is reset here to make the first
		// fetch and the visible list both belong to tab "6".
		stu = "6";
		setContentView(R.layout.ordershare);
		appContext = (AppContext) getApplication();
		bmpManager = new BitmapManager(BitmapFactory.decodeResource(
				this.getResources(), R.drawable.umeng_socialize_share_pic));  // 默认图片
		
		initView();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("share", selectedShare);
	}

	private void initView() {
		pullScrollView = (PullScrollView) findViewById(R.id.ordershare_scroll);
		iv_back = (ImageView) findViewById(R.id.iv_personal_back);
		rb_shared = (RadioButton) findViewById(R.id.rb_ordershare_ed);
		rb_sharewill = (RadioButton) findViewById(R.id.rb_ordershare_will);
		
		// 获取内容布局对象
		contentLayout = (RelativeLayout) ((LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.ordershare_content, null);
		lv_share = (ListView) contentLayout.findViewById(R.id.lv_ordershare);
		lv_share_will = (ListView) contentLayout.findViewById(R.id.lv_ordershare_will);
		// The two lists live inside the pull container's body, so pull-down and pull-up reach this
		// activity through refresh and loadMore.
		pullScrollView.addBodyView(contentLayout);
		pullScrollView.setOnPullListener(this);
		iv_back.setOnClickListener(listener);
		rb_shared.setOnClickListener(listener);
		rb_sharewill.setOnClickListener(listener);
		
		lv_share_will.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes sharedtotalList, the same list the pending adapter shows.
				selectedShare = sharedtotalList.get(position);
				AlertDialog.Builder builder = new AlertDialog.Builder(ShareOrder.this);
				builder.setTitle("拍照晒单")
				.setNegativeButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						takePhoto();
					}
				}).setPositiveButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				builder.create().show();
			}
		});

		// stu is "6" here, so the first fetch loads page currentPage of the shared tab.
		initData();
	}

	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_personal_back: // 返回
				finish();
				break;

			case R.id.rb_ordershare_ed:  //已经晒单  
				lv_share_will.setVisibility(View.GONE);
				lv_share.setVisibility(View.VISIBLE);
				stu = "6";
				// A page above 1 means this tab already holds loaded rows, so it is only rebound
				// without a fetch. Otherwise its list is replaced and page 1 is fetched again; for
				// example, on a fresh screen the first tap on the pending tab sees willCurrentPage
				// 1 and fetches its first page.
				if(currentPage>1){
					initAdapter();
				}else{
					sharetotalList = new ArrayList<OrderShare>();
					initData();
				}

				break;
			
			case R.id.rb_ordershare_will:	//待晒单
				lv_share.setVisibility(View.GONE);
				lv_share_will.setVisibility(View.VISIBLE);
				stu = "5";
				if(willCurrentPage>1){
					initAdapter();
				}else{
					sharedtotalList = new ArrayList<OrderShare>();
					initData();
				}
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void refresh() {
		// After a 2000 ms delay the header is reset, the current tab's list is cleared in place
		// and its page goes back to 1. This makes initAdapter build a new adapter when the data
		// arrives.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				pullScrollView.setheaderViewReset();
				if (stu.endsWith("6")) {
					sharetotalList.clear();
					currentPage = 1;
				}else{
					sharedtotalList.clear();
					willCurrentPage = 1;
				}
				initData();
			}
		}, 2000);
	}

	@Override
	public void loadMore() {
		// Example: on tab "6" with currentPage 1, the page becomes 2 and page 2 is fetched.
		// mHandler1 then appends it to sharetotalList, and initAdapter only notifies, because the
		// page is no longer 1.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				pullScrollView.setfooterViewReset();
				if (stu.endsWith("6")) {
					currentPage ++;
				}else{
					willCurrentPage ++;
				}
				initData();
			}
		}, 2000);
	}


	/**
	 * Created on the main thread, so the messages from initData's worker thread change lists and
	 * adapters on the main thread. what 1 and 2 carry the fetched page for tab "6" and tab "5"; -1
	 * means an empty result and -2 a failed fetch.
	 */
	Handler mHandler1 = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {
				sharelist = (List<OrderShare>) msg.obj;
				sharetotalList.addAll(sharelist);
				initAdapter();
			}else if(msg.what == 2){
				sharedlist = (List<OrderShare>) msg.obj;
				sharedtotalList.addAll(sharedlist);
				initAdapter();
			} else if (msg.what == -1) {
				UIHelper.ToastMessage(ShareOrder.this, "没有数据");
			} else if (msg.what == -2) {
				UIHelper.ToastMessage(ShareOrder.this,
						R.string.xml_parser_failed);
			}

		}
	};
	

	private void takePhoto() { // 使用相机拍照
		// Request code 1 ties the capture result to onActivityResult.
		if (FileUtils.sdCardExist()) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);	// 获取照相intent
			startActivityForResult(intent, 1);
		} else {
			Toast.makeText(this, "内存卡不存在", Toast.LENGTH_LONG).show();
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				photoTaken = true;
				
				// A capture started without an output location returns a small bitmap under the
				// "data" extra. If there are no extras, nothing happens and the screen stays open.
				Bundle extras = data.getExtras();
				if (extras != null) {
					Bitmap bitmap = (Bitmap) extras.getParcelable("data");
					ImageUtils.loadHead(bitmap, "share.jpg");
					// selectedShare must have been set by a row tap, or restored from the saved
					// state, before the camera returns.
					selectedShare.setPicurl(StaticVariable.FOLDERPATH + "share.jpg");
					
					Intent intent = new Intent(ShareOrder.this , ShareContent.class);
					intent.putExtra("share", selectedShare);
					startActivity(intent);

					// This screen closes after handing the order to ShareContent.
					finish();
				}
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void initAdapter() {
		if(stu.equals("6")){
			// A new adapter is built on page 1, or when none exists yet. Later pages were appended
			// to the list the adapter already holds, so a notify is enough.
			if (currentPage == 1 || adapter == null) {
				adapter = new SharedAdapter(sharetotalList);
				lv_share.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
		}else if(stu.equals("5")){
			if (willCurrentPage == 1 || adapter1 == null) {
				adapter1 = new ShareWillAdapter(sharedtotalList);
				lv_share_will.setAdapter(adapter1);
			} else {
				adapter1.notifyDataSetChanged();
			}
		}
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// The network call runs off the main thread. The tab and the page are read when the thread
		// runs, not when initData is called. If stu matches neither tab, what stays 0 and
		// mHandler1 ignores the message.
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					if(stu.equals("6")){
						ShareList shareList = appContext
								.getMyShareList(currentPage, "6");
						// A zero count gives -1 ("no data"), and the tab's list is left unchanged.
						if (shareList.getShareCount() > 0) {
							msg.what = 1;
							msg.obj = shareList.getSharelist();
						} else {
							msg.what = -1;
						}
					}else if(stu.equals("5")){
						ShareList shareList = appContext
								.getMyShareList(willCurrentPage, "5");
						if (shareList.getShareCount() > 0) {
							msg.what = 2;
							msg.obj = shareList.getSharelist();
						} else {
							msg.what = -1;
						}
					}
				} catch (AppException e) {
					// The exception is attached to the message, but the handler shows only a fixed
					// parse-failure string.
					e.printStackTrace();
					msg.what = -2;
					msg.obj = e;
				}
				mHandler1.sendMessage(msg);
			};
		}.start();
	}

	/**
	 * ListView适配器
	 * * */
	class SharedAdapter extends BaseAdapter {

		private List<OrderShare> list;

		public SharedAdapter(List<OrderShare> list) {
			super();
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		/**
		 * Returns the position, not the OrderShare; row clicks read the item from sharedtotalList
		 * directly.
		 */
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
			// New rows are inflated once and keep their child views in a ViewHolder tag, so
			// recycled rows skip findViewById.
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = ((LayoutInflater) ShareOrder.this
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.shared_item, null);
				holder.title = (TextView) convertView.findViewById(R.id.tv_shared_title);
				holder.img = (ImageView) convertView.findViewById(R.id.iv_shared_pic);
				holder.time = (TextView) convertView.findViewById(R.id.tv_shared_time);
				holder.content = (TextView) convertView.findViewById(R.id.tv_shared_content);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.title.setText(list.get(position).getTitle());
			holder.time.setText(JsonUtil.getCurrentTime(list.get(position).getTime()));
			holder.content.setText(list.get(position).getContent());
			
			String imgURL = list.get(position).getPicurl();
			// An empty URL, or one ending in portrait.gif, shows the bundled picture instead of
			// loading anything.
			if (StringUtils.isEmpty(imgURL) || imgURL.endsWith("portrait.gif")) {
				holder.img.setImageResource(R.drawable.umeng_socialize_share_pic);
			} else {
				// A relative path such as "/img/a.jpg" gets the image-server host prepended. Any
				// string containing "http" is used unchanged.
				if (!imgURL.contains("http")) {
					imgURL = "http://www.imageserver.example" + imgURL;
				}
				bmpManager.loadBitmap(imgURL, holder.img);
			}

			return convertView;
		}
	}
	
	/**
	 *      待晒单适配器
	 * */
	class ShareWillAdapter extends BaseAdapter {

		private List<OrderShare> list;

		public ShareWillAdapter(List<OrderShare> list) {
			super();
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
			ViewHolder1 holder = null;
			if (convertView == null) {
				holder = new ViewHolder1();
				convertView = ((LayoutInflater) ShareOrder.this
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.share_will_item, null);
				holder.img = (ImageView) convertView.findViewById(R.id.iv_share_will_pic);
				holder.content = (TextView) convertView.findViewById(R.id.tv_share_will_name);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder1) convertView.getTag();
			}
			
			// Pending rows show the product name and icon, not the title, time and content shown
			// for shared rows.
			holder.content.setText(list.get(position).getPname());
			
			String imgURL = list.get(position).getPicon();
			if (StringUtils.isEmpty(imgURL) || imgURL.endsWith("portrait.gif")) {
				holder.img.setImageResource(R.drawable.umeng_socialize_share_pic);
			} else {
				if (!imgURL.contains("http")) {
					imgURL = "http://www.imageserver.example" + imgURL;
				}
				bmpManager.loadBitmap(imgURL, holder.img);
			}

			return convertView;
		}
	}
	
	/**
	 * Row view cache for SharedAdapter. ViewHolder1 is the smaller cache used by ShareWillAdapter.
	 */
	class ViewHolder {
		TextView title;
		ImageView img;
		TextView time;
		TextView content;
	}
	
	class ViewHolder1 {
		ImageView img;
		TextView content;
	}

}
