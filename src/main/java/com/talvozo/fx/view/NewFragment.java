/*
 * Shows a paged grid of Lottery items fetched by AppContext.getLotteryList, 10 per page, inside a
 * pull-to-refresh scroll view. The fragment's onCreate sets up appContext and the image loaders
 * before onCreateView builds the views, registers the broadcast receiver and starts the first
 * load. initData fetches on a worker thread and posts a result code to mHandler1, which appends to
 * totalList and binds the adapter on the main thread. currentcount and totalList are shared by
 * refresh, loadMore and the receiver: each resets or advances them and then calls initData again.
 */
package com.talvozo.fx.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.talvozo.fx.R;
import com.talvozo.fx.app.AppContext;
import com.talvozo.fx.app.AppException;
import com.talvozo.fx.bean.Lottery;
import com.talvozo.fx.bean.LotteryList;
import com.talvozo.fx.common.BitmapManager;
import com.talvozo.fx.common.LoadBitmap;
import com.talvozo.fx.common.StringUtils;
import com.talvozo.fx.common.UIHelper;
import com.talvozo.fx.widget.MyLinearlayout;
import com.talvozo.fx.widget.PullScrollView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NewFragment extends Fragment implements PullScrollView.OnPullListener {

	private AppContext appContext;
	private BitmapManager bmpManager;
	private LoadBitmap manager;
	private GridView gView;
	private List<Lottery> lotteryList;
	private LotteryAdapter adapter;
	private List<Lottery> totalList = new ArrayList<Lottery>();
	private ImageLoader mImageLoader;
	private DisplayImageOptions options1;
	private PullScrollView pullScrollView;
	private RelativeLayout contentLayout;
	/**
	 * The page this fragment has reached; a new fragment starts on page 1.
	 */
	private int currentcount=1;
	private boolean isPrepared;
	private updateDataReceiver receiver;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.activity_main_new, container, false);
		adapter = new LotteryAdapter();
		initView(view);
		init();
		isPrepared=true;
		initData();
		return view;
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment lifecycle runs onCreate before onCreateView, so appContext and manager
		// exist before the first initData call and the first getView.
		appContext=(AppContext) getActivity().getApplication();
		bmpManager = new BitmapManager(BitmapFactory.decodeResource(getActivity().getResources(),
				R.drawable.umeng_socialize_share_pic));
		manager=new LoadBitmap(R.drawable.umeng_socialize_share_pic);
	}
	
	private void initView(View view){
		pullScrollView = (PullScrollView)view.findViewById(R.id.new_scroll);
		
		// The grid sits in a separately inflated layout that becomes the scroll view's body, so
		// gView is found in contentLayout.
		contentLayout = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.new_content, null);
		gView = (GridView) contentLayout.findViewById(R.id.new_gridView);
		pullScrollView.addBodyView(contentLayout);
		pullScrollView.setOnPullListener(this);
		
		mImageLoader = ImageLoader.getInstance();
		// Universal image loader options: the share drawable stands in while loading, for an empty
		// URI and on failure; images are cached in memory and on disk, decoded as RGB_565 and
		// scaled EXACTLY.
		options1 = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.umeng_socialize_share_pic)
		.showImageForEmptyUri(R.drawable.umeng_socialize_share_pic)
		.showImageOnFail(R.drawable.umeng_socialize_share_pic)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.imageScaleType(ImageScaleType.EXACTLY)
		.build();
	
	}
	
	
	private void initData(){
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					 // Requests page currentcount with 10 items per page.
					 LotteryList llist = appContext.getLotteryList(currentcount,10);
					if (llist.getLotteryCount() > 0) {
						msg.what = 1; // 成功
						msg.obj = llist.getLotterylist();
					} else {
						msg.what = -1; // 没有数据
					}
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -2; // 失败
					msg.obj = e;
				}
				// Handing the Message to mHandler1 moves the list update onto the main thread.
				mHandler1.sendMessage(msg);
			}
		}.start();
	}
	//初始化adapter
	private void initadapter() {
		// Page 1 attaches the adapter, which also picks up a totalList that refresh or the
		// receiver replaced; every call then notifies it so appended pages appear.
		if(currentcount==1)
		{
			gView.setAdapter(adapter);
		}
		adapter.notifyDataSetChanged();
		// The listener is set again on each bind; it reads totalList at click time, so a position
		// maps to the row currently shown.
		gView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(),
						LotteryDetialActivity.class);
				Bundle bundle = new Bundle();
				// The cast requires Lottery to implement Serializable, otherwise a
				// ClassCastException is thrown here; the detail screen receives the item under the
				// key "lottery".
				bundle.putSerializable("lottery", (Serializable) totalList.get(position));
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

	}
	

	Handler mHandler1 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// Each page is appended, so after pages 1 and 2 totalList holds up to 20 items.
				lotteryList = (List<Lottery>) msg.obj;
				totalList.addAll(lotteryList);
				initadapter();
			} else if (msg.what == -1) {
				UIHelper.ToastMessage(getActivity(), "没有更多数据");
				
			} else if (msg.what == -2) {
				// A failed reload still rebinds the list that a refresh emptied.
				initadapter();
				UIHelper.ToastMessage(getActivity(), R.string.xml_parser_failed);
			}
		}
	};

	
	/*
	 * 内部adapter，填充gridView
	 */
	class LotteryAdapter extends BaseAdapter {

		public int getCount() {
			// The count comes from the live totalList field, so a replaced list is seen on the
			// next notify.
			return totalList.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getActivity().getLayoutInflater().inflate(R.layout.new_item, null);
				holder.image = (ImageView) convertView
						.findViewById(R.id.iv_good_photo);
				holder.tv_title = (TextView) convertView
						.findViewById(R.id.tv_good_title);
				holder.layout = (MyLinearlayout) convertView
						.findViewById(R.id.good_info);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.tv_title.setText("(第" + totalList.get(position).getData()
					+ "期)" + totalList.get(position).getName());
			// getStatus() must be non-null because equals is called on it; status "2" rows also
			// get setTime and start(), while other rows only get setAttr and setView.
			if (totalList.get(position).getStatus().equals("2")) {
				holder.layout
						.setTime(totalList.get(position).getFtime());
				holder.layout.setAttr(totalList.get(position)
						.getWinname(), totalList.get(position).getCode(),
						totalList.get(position).getData(), totalList.get(
								position).getFtime());
				holder.layout.start();
			} else {

				holder.layout
						.setAttr(totalList.get(position).getWinname(),
								totalList.get(position).getCode(), totalList
										.get(position).getData(),
								totalList.get(position).getFtime());
				holder.layout.setView();

			}
			String imgURL = totalList.get(position).getPicurl();
			// An empty URL or one ending in portrait.gif shows the share drawable; a URL lacking
			// "http" is prefixed with the image host before manager loads it.
			if (StringUtils.isEmpty(imgURL)||imgURL.endsWith("portrait.gif")) {
				holder.image.setImageResource(R.drawable.umeng_socialize_share_pic);
			} else{
				if(!imgURL.contains("http")){
					imgURL="http://www.img-server.example"+imgURL;
				}
				manager.loadBitmapnoround(imgURL, holder.image);
			}
			return convertView;
		}

	}

	private class ViewHolder {
		public TextView tv_title;
		public ImageView image;
		public MyLinearlayout layout;
	}


	@Override
	public void refresh() {
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				pullScrollView.setheaderViewReset();
				// Removes the object stored under "lotterylist_" in appContext before refetching
				// page 1 into a fresh list.
				appContext.delObject("lotterylist_");
				totalList = new ArrayList<Lottery>();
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
				// The page is advanced before the fetch; e.g. from page 1 a loadMore requests page
				// 2 and appends its items.
				currentcount++;
				pullScrollView.setfooterViewReset();
				appContext.delObject("lotterylist_");
				initData();
			}
		}, 2000);
	}
	
	private void init() {
		receiver = new updateDataReceiver();
		// Only broadcasts with this exact action reach updateDataReceiver.
		IntentFilter filter = new IntentFilter("com.talvozo.fxiang.updatenew");
		// Registered once per onCreateView and unregistered in onDestroyView.
		getActivity().registerReceiver(receiver, filter);
	}
	
	class updateDataReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			
			// Starts a new list from page one.
			totalList = new ArrayList<Lottery>();
			currentcount = 1;
			// A receiver registered this way has onReceive called on the main thread, the same
			// thread on which mHandler1 appends, so the list is never replaced mid-append.
			initData();
			
		}

	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Removes the receiver saved by the latest init; without this call, a recreated view would
		// leave a second receiver registered.
		getActivity().unregisterReceiver(receiver);
	}

}
