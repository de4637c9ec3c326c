/*
 * Builds a home screen inside a pull-to-refresh scroll view: a banner pager with dot indicators, a
 * grid of lottery results, and a paged grid of goods. onCreate sets up the application context,
 * bitmap helpers and cart database, and onCreateView then inflates the layouts, registers an
 * update receiver and starts the first loads. Each load runs on a new thread and posts a Message
 * to a Handler that binds the grids: what 1 carries items, -1 means none and -2 carries an
 * AppException. The goods grid collects pages in totalList, and loadMore, refresh and the receiver
 * share currentcount as its page index. Tapping a grid item opens a detail activity, and tapping
 * the cart icon adds the good to the database and broadcasts the change.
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
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.talvozo.fx.R;
import com.talvozo.fx.app.AppContext;
import com.talvozo.fx.app.AppException;
import com.talvozo.fx.bean.Lottery;
import com.talvozo.fx.bean.LotteryList;
import com.talvozo.fx.bean.News;
import com.talvozo.fx.bean.NewsList;
import com.talvozo.fx.common.BitmapManager;
import com.talvozo.fx.common.FileUtils;
import com.talvozo.fx.common.JsonUtil;
import com.talvozo.fx.common.LoadBitmap;
import com.talvozo.fx.common.MyDatabase;
import com.talvozo.fx.common.StringUtils;
import com.talvozo.fx.common.UIHelper;
import com.talvozo.fx.widget.HomeMyLinearlayout;
import com.talvozo.fx.widget.PullScrollView;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

public class HomeFragment extends Fragment implements PullScrollView.OnPullListener{
	
	private PullScrollView pullScrollView;
	private ScheduledExecutorService scheduledExecutorService;
	private MainListViewAdapter gAdapter;
	private LotteryListViewAdapter gAdapter2;
	private RelativeLayout contentLayout;
	private GridView gv,gv1;
	private ViewPager adViewPager;
	private List<ImageView> imageViews;
	private int currentItem = 0; // 当前图片的索引号
	private List<News> adList;
	private List<News> newsList;
	private List<Lottery> lotteryList;
	private List<View> dots;
	private List<View> dotList;
	private View dot0,dot1,dot2;
	private LoadBitmap manager;
	private MyDatabase db;
	private AppContext appContext;
	private BitmapManager bmpManager;
	private updateDataReceiver receiver;
	public static String IMAGE_CACHE_PATH = "imageloader/Cache"; 
	private ImageLoader mImageLoader; 
	private DisplayImageOptions options,options1;
	private List<String> bannerUrl;
	
	private TextView tv_title,tv_lottery;
	private ImageView iv_tonew;
	
	private boolean isPrepared;
	/**
	 * The pages this fragment has reached; a new fragment starts on page 1, as refresh() and an
	 * update broadcast do.
	 */
	private int currentcount=1,lcurrentcount=1;
	/**
	 * Holds every goods page loaded so far, in load order. MainListViewAdapter reads this field on
	 * each call, so refresh and the receiver empty the grid by assigning a new list.
	 */
	private List<News> totalList=new ArrayList<News>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view= inflater.inflate(R.layout.activity_main_home, container, false);
		gAdapter = new MainListViewAdapter();
		// initView must run before lazyLoad, because lazyLoad uses adViewPager, imageViews, dots
		// and gv, which initView sets.
		initView(view);
		init();
		isPrepared=true;
		lazyLoad();
		
		return view;	
	}
	protected void lazyLoad(){
		
		// MyAdapter.getCount and addDynamicView both read adList, so it is assigned before either
		// one runs.
		adList=getBannerAd();
        adViewPager.setAdapter(new MyAdapter());// 设置填充ViewPager页面的适配器
		// imageViews must be filled before the pager asks instantiateItem for a page, because that
		// method looks up imageViews by position.
		addDynamicView();
		initData();
		initNews();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// In the fragment lifecycle onCreate runs before onCreateView, so appContext, manager and
		// db are ready when the views and loads need them.
		appContext=(AppContext) getActivity().getApplication();
		bmpManager = new BitmapManager(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.umeng_socialize_share_pic));
		manager=new LoadBitmap(R.drawable.umeng_socialize_share_pic);
		db=new MyDatabase(getActivity());
	}
	private void initImageLoader(){
		  // Configures the shared ImageLoader with a 12 MiB LRU memory cache (12 * 1024 * 1024 =
		  // 12,582,912 bytes) and a disc cache in the IMAGE_CACHE_PATH directory. LIFO order loads
		  // the most recently requested image first.
		  File cacheDir = StorageUtils.getOwnCacheDirectory(getActivity().getApplicationContext(), IMAGE_CACHE_PATH); 
	       DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder() 
	                .cacheInMemory(true) 
	                .cacheOnDisc(true) 
	                .build(); 
	       ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getActivity()) 
	                .defaultDisplayImageOptions(defaultOptions) 
	                .memoryCache(new LruMemoryCache(12 * 1024 * 1024)) 
	                .memoryCacheSize(12 * 1024 * 1024) 
	                .discCacheSize(32 * 1024 * 1024) 
	                .discCacheFileCount(100) 
	                .discCache(new UnlimitedDiscCache(cacheDir)) 
	                .threadPriority(3) 
	                .tasksProcessingOrder(QueueProcessingType.LIFO) 
	                .build(); 
	        ImageLoader.getInstance().init(config);
	}
	private void initView(View v){
		pullScrollView=(PullScrollView) v.findViewById(R.id.home_scroll);
		//通过inflate方法将xml文件转为View类型对象
		contentLayout = (RelativeLayout) getActivity().getLayoutInflater()
				.inflate(R.layout.home_content, null);
		tv_lottery=(TextView) contentLayout.findViewById(R.id.tv_lottery);
		gv = (GridView) contentLayout.findViewById(R.id.good_gridView);
		gv1=(GridView) contentLayout.findViewById(R.id.home_lottery_gridView);
		iv_tonew=(ImageView) contentLayout.findViewById(R.id.iv_to_new);
		iv_tonew.setOnClickListener(listener);
		FileUtils.initImageLoader(getActivity(), IMAGE_CACHE_PATH); 
		mImageLoader = ImageLoader.getInstance();
		// The stub, empty-URI and failure cases all show loading_bg_2. RGB_565 stores 2 bytes per
		// pixel instead of the 4 used by ARGB_8888, which halves the memory of each banner bitmap.
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.loading_bg_2)
		.showImageForEmptyUri(R.drawable.loading_bg_2)
		.showImageOnFail(R.drawable.loading_bg_2)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.imageScaleType(ImageScaleType.EXACTLY)
		.build();
		imageViews=new ArrayList<ImageView>();
		
		//小圆点View初始化
		dots=new ArrayList<View>();
		dotList=new ArrayList<View>();
		
		dot0=contentLayout.findViewById(R.id.v_dot0);
		dot1=contentLayout.findViewById(R.id.v_dot1);
		dot2=contentLayout.findViewById(R.id.v_dot2);
		
		dots.add(dot0);
		dots.add(dot1);
		dots.add(dot2);
		
		adViewPager=(ViewPager) contentLayout.findViewById(R.id.vp);
		adViewPager.setOnPageChangeListener(new MyPageChangeListener());// 设置一个监听器，当ViewPager中的页面改变时调用
			
		pullScrollView.addBodyView(contentLayout);
		pullScrollView.setOnPullListener(this);
	}
	@Override
	public void refresh() {
		// The body runs 2000 ms later on the looper of the calling thread. It resets the header,
		// clears the cached lists and restarts both loads from page 1.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				pullScrollView .setheaderViewReset();
				// Drops the cached lottery and goods lists, so the next calls cannot return stale
				// data.
				appContext.delObject("lotterylist_");
				appContext.delObject("newslist_");
				totalList=new ArrayList<News>();
				// Setting currentcount back to 1 makes initNewAdapter attach gAdapter again when
				// the first page arrives.
				currentcount=1;
				lcurrentcount=1;
				initNews();
				initData();
			}
		}, 2000);
	}
	
	@Override
	public void loadMore() {
		new Handler().postDelayed(new Runnable() {
			public void run() {
				// currentcount is incremented before initNews because the worker thread reads it
				// as the page index. After page 1, the next loadMore asks for page 2 of 8 items,
				// and its reply is appended to totalList.
				currentcount++;
				pullScrollView.setfooterViewReset();
				appContext.delObject("newslist_");
				initNews();
			}
		}, 2000);
	}
	/**
	 * 开奖信息
	 */
	private void initData(){
		
		new Thread(){
			public void run() {
				Message msg=new Message();
				LotteryList llist = null;
				try {
					// The lottery grid always asks for page 1 with 4 entries, so refreshing
					// reloads the same first page.
					llist = appContext.getLotteryList(1,4);
					if(llist.getLotteryCount()>0){
						msg.what=1;
						msg.obj=llist.getLotterylist();
					}else{
						msg.what=-1;
					}
				} catch (AppException e) {
					e.printStackTrace();
					msg.what=-2;
					msg.obj=e;
				}
				// mHandler1 receives every outcome, including the exception case, so the UI work
				// stays in handleMessage and out of this thread.
				mHandler1.sendMessage(msg);
			}
		}.start();		
	}
	/**
	 * 一元夺宝信息
	 */
	public void initNews() {
		new Thread() {
			public void run() {
				Message msg = new Message();
				NewsList list = null;
				try {
					// Page size is 8; the page index comes from this fragment's currentcount.
					list = appContext.getNewsList(currentcount, 8);
					if (list.getNewsCount() > 0) {
						msg.what = 1;
						msg.obj = list.getNewslist();
					} else {
						msg.what = -1;
					}
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -2;
					msg.obj = e;
				}
				mHandler.sendMessage(msg);
			}
		}.start();
	}
	/**
	 * Created with the no-argument constructor, this Handler is bound to the looper of the thread
	 * that constructs the fragment. The worker threads only post Messages here, and every view and
	 * toast update happens in handleMessage.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				newsList=(List<News>) msg.obj;
				// Pages accumulate here. After loadMore, totalList holds page 1's 8 items followed
				// by page 2's items.
				totalList.addAll(newsList);
				initNewAdapter();
			} else if (msg.what == -1) {
				UIHelper.ToastMessage(getActivity(), "没有更多数据");
			} else if (msg.what == -2) {
				// A failed reload still rebinds the list that a refresh emptied.
				initNewAdapter();
				UIHelper.ToastMessage(getActivity(),R.string.xml_parser_failed);
			}
		}
	};

	private void initNewAdapter() {
		// Only page 1 attaches the adapter, and later pages just call notify. For example, after a
		// refresh the first reply attaches gAdapter again, while a loadMore reply for page 2 only
		// calls notifyDataSetChanged.
		if(currentcount==1){
			gv.setAdapter(gAdapter);
		}
		
		gAdapter.notifyDataSetChanged();
	}
	Handler mHandler1 = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				lotteryList=(List<Lottery>) msg.obj;
				// A new adapter is built on each successful reply. It reads the lotteryList field
				// that was just assigned.
				gAdapter2= new LotteryListViewAdapter();
				gv1.setAdapter(gAdapter2);
			} else if (msg.what == -1) {
				// When the server returns no lottery entries, the grid is replaced by the
				// tv_lottery text.
				tv_lottery.setVisibility(View.VISIBLE);
				gv1.setVisibility(View.GONE);
				UIHelper.ToastMessage(getActivity(), "没有数据");
			} else if (msg.what == -2) {
				UIHelper.ToastMessage(getActivity(), R.string.xml_parser_failed);
			}
		}
	};
	
	private void addDynamicView() {
		// One dot per ad, taken from the three dot views in the layout; ads past the third show
		// without a dot.
		for (int i = 0; i < adList.size(); i++) {
			// Each ad gets its own ImageView, built once here and reused by MyAdapter for as long
			// as this view exists.
			ImageView imageView = new ImageView(getActivity());
			mImageLoader.displayImage(adList.get(i).getBannerUrl(), imageView, options);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageViews.add(imageView);
			
			if (i < dots.size()) {
				dots.get(i).setVisibility(View.VISIBLE);
				dotList.add(dots.get(i));
			}
		}
	}
	/**
	 * 获取轮播广告信息
	 */
	public List<News> getBannerAd() {
		// When the application has no banner list, this returns one News whose only set field is a
		// fixed banner URL. Otherwise it returns the application's banner list.
		List<News> list=new ArrayList<News>();
		if(appContext.bannerList==null){
			for(int i=0;i<1;i++){
				News n=new News();
				n.setBannerUrl("http://g.jpg");
				list.add(n);
			}
		}else{
			list=appContext.bannerList.getBannerlist();
		}
		return list;

	}
	
	/**
	 * Each page is the prebuilt ImageView at the same index in imageViews. isViewFromObject
	 * compares by identity because instantiateItem returns that view itself.
	 */
	private class MyAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return adList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			final ImageView iv = imageViews.get(position);
			// The tag carries the page's News, which the click handler sends to the detail
			// activity.
			iv.setTag(adList.get(position));
			
			container.addView(iv);
			// A click listener is set only when the application has a real banner list, so the
			// single fallback entry from getBannerAd opens nothing.
			if(appContext.bannerList!=null){
				iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent1 = new Intent(getActivity(), ActivDetialActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("news", (Serializable) iv.getTag());
						intent1.putExtras(bundle);
						startActivity(intent1);
					}
				});
			}
			return iv;
		}
		@Override
		public void startUpdate(View container) {
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// Returning null, together with the empty restoreState, means the pager keeps no
			// adapter state across recreation.
			return null;
		}

	}
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * This is the page whose dot is currently highlighted. It starts at 0 to match the pager's
		 * first page.
		 */
		private int oldPosition=0;
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			currentItem = position;
			News currentAd = adList.get(position);
			// These bounds checks skip pages that have no dot. Moving from position 2 to position
			// 3 resets dot 2 to normal and highlights nothing.
			if (oldPosition < dots.size()) dots.get(oldPosition).setBackgroundResource(R.drawable.point_normal);
			if (position < dots.size()) dots.get(position).setBackgroundResource(R.drawable.point_select);
			oldPosition=position;
			
		}

	}
	View.OnClickListener listener=new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			switch(v.getId()){
				case R.id.iv_to_new:
					// Asks the hosting activity, through a broadcast, to switch to the newly
					// announced tab.
					Intent intent3=new Intent("com.talvozo.fxiang.showfragment");
					intent3.putExtra("id", MainActivity.TAB_NEW);
					getActivity().sendBroadcast(intent3);
					break;
				default:
					break;
			}
		}
		
	};

	/**
	 * Returns p as a whole percentage of t, from 0 to 100 when 0 <= p <= t. It gives 0 when p is
	 * 0, 100 when p equals t, and otherwise p/t*100 truncated but raised to at least 1. Float math
	 * avoids integer division, which would turn 37/200 into 0. Examples: t=200 and p=37 give 18.5,
	 * shown as 18; t=1000 and p=3 give 0.3, shown as 1.
	 */
	private int getStep(int t,int p){
		float pp=p;
		float tt=t;
		int s=0;
		if(p==0){
			s=0;
		}else if(t==p){
			s=100;
		}else{
			if(pp/tt*100<1)s=1;
			else s=(int)(pp/tt*100);
		}
		return s;
	}
	/**
	 * Binds lotteryList rows to home_lottery_item. getItem returns the position rather than the
	 * Lottery.
	 */
	class LotteryListViewAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return lotteryList.size();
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
		public View getView(final int position, View convertView, ViewGroup parentView) {
			ViewHolder1 holder;
			// Views are looked up once per inflated row and kept in the tag, so a recycled
			// convertView skips findViewById.
			if (convertView == null) {
				holder = new ViewHolder1();
				convertView = getActivity().getLayoutInflater().inflate(R.layout.home_lottery_item, null);
				holder.title=(TextView) convertView.findViewById(R.id.tv_lottery1_name1);
				holder.layout1=(HomeMyLinearlayout) convertView.findViewById(R.id.ll_lottery1_wname1);
				holder.img=(ImageView) convertView.findViewById(R.id.iv_lottery1_pic);
				holder.layout=(LinearLayout) convertView.findViewById(R.id.ll_lottery);
				convertView.setTag(holder);
			} else {
				holder= (ViewHolder1) convertView.getTag();
			}
			// The title reads "(第N期)name", where N is the entry's getData value.
			holder.title.setText("(第"+lotteryList.get(position).getData()+"期)"+lotteryList.get(position).getName());
			String status = lotteryList.get(position).getStatus();
			// The status must be numeric, otherwise parseInt throws NumberFormatException. Status
			// 2 gives the layout a time from getFtime and calls start; any other status shows the
			// winner text through setText.
			if(Integer.parseInt(status)==2){
				holder.layout1.setTime(lotteryList.get(position).getFtime());
				holder.layout1.setAttr(lotteryList.get(position).getWinname());
				holder.layout1.start();
			}else{
				holder.layout1.setAttr(lotteryList.get(position).getWinname());
				holder.layout1.setText();
			}
			String imgURL = lotteryList.get(position).getPicurl();
			// An empty URL, or one ending in portrait.gif, shows the default drawable. A URL
			// without "http" is treated as a path on the fixed server host, so "/img/a.jpg"
			// becomes the host followed by "/img/a.jpg".
			if (!StringUtils.isEmpty(imgURL) && !imgURL.endsWith("portrait.gif")) {
				if(!imgURL.contains("http")){
					imgURL="http://www.shop-server.example"+imgURL;
				}
				mImageLoader.displayImage(imgURL, holder.img, options1);
			} else {
				holder.img.setImageResource(R.drawable.umeng_socialize_share_pic);
			}
			// A new listener is set on each bind, so a recycled row opens the entry now shown in
			// it, not the one shown before.
			holder.layout.setOnClickListener(new ToLotteryDetialListener(lotteryList.get(position)));
			return convertView;
		}
	}
	
	/**
	 * Binds totalList rows to home_item. Because getCount reads the totalList field directly,
	 * replacing that list changes the row count at the next notify.
	 */
	class MainListViewAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return totalList.size();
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
		public View getView(final int position, View convertView, ViewGroup parentView) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getActivity().getLayoutInflater().inflate(R.layout.home_item, null);
				holder.title=(TextView) convertView.findViewById(R.id.tv_good_title);
				holder.tcount=(TextView) convertView.findViewById(R.id.tv_good_total);
				holder.pcount=(TextView) convertView.findViewById(R.id.tv_good_surplus);
				holder.img=(ImageView) convertView.findViewById(R.id.iv_good_photo);
				holder.pb=(ProgressBar) convertView.findViewById(R.id.pb_good);
				holder.gwc=(ImageView) convertView.findViewById(R.id.iv_gwc);
				holder.layout=(LinearLayout) convertView.findViewById(R.id.LL_todetail);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			String scode = totalList.get(position).getScode();
			// This value controls both whether the cart icon is visible and whether the row's
			// click listeners are set below.
			boolean ifGone=JsonUtil.ifContain(scode,appContext);
			// The cart icon is hidden when JsonUtil.ifContain is false, and shown again otherwise.
			if(!ifGone){
				holder.gwc.setVisibility(View.GONE);
			}else{
				holder.gwc.setVisibility(View.VISIBLE);
			}
			holder.title.setText("(第"+totalList.get(position).getGooddata()+"期)"+totalList.get(position).getGoodname());
			int tcount=Integer.parseInt(totalList.get(position).getTcount());
			// The row shows the remaining count, while the progress bar uses getPcount itself.
			// With a total of "100" and a pcount of "30", the row reads "剩余70" and the progress is
			// 30. Both counts must be numeric strings for parseInt.
			int pcount=tcount-Integer.parseInt(totalList.get(position).getPcount());
			holder.tcount.setText("总需"+totalList.get(position).getTcount());
			
			holder.pcount.setText("剩余"+pcount);
			holder.pb.setProgress(getStep(tcount, Integer.parseInt(totalList.get(position).getPcount())));
			String imgURL = totalList.get(position).getGoodPicUrl();
			// The URL rule matches the lottery rows, but the image goes through LoadBitmap instead
			// of the ImageLoader, and the default drawable is umeng_socialize_share_pic1.
			if (!StringUtils.isEmpty(imgURL) && !imgURL.endsWith("portrait.gif")) {
				if(!imgURL.contains("http")){
					imgURL="http://www.shop-server.example"+imgURL;
				}
				manager.loadBitmapnoround(imgURL, holder.img);
			} else {
				holder.img.setImageResource(R.drawable.umeng_socialize_share_pic1);
			}
			// Click listeners are set only when ifGone is true; otherwise a recycled row drops them.
			if (ifGone) {
				holder.layout.setOnClickListener(new ToDetialListener(totalList.get(position)));
				holder.img.setOnClickListener(new ToDetialListener(totalList.get(position)));
				holder.title.setOnClickListener(new ToDetialListener(totalList.get(position)));
				holder.gwc.setOnClickListener(new addToshopcar(totalList.get(position)));
			} else {
				holder.layout.setOnClickListener(null);
				holder.img.setOnClickListener(null);
				holder.title.setOnClickListener(null);
			}
			return convertView;
		}
	}
	
	/**
	 * Sends the row's News to ActivDetialActivity under the key "news", the same key the banner
	 * click uses.
	 */
	class ToDetialListener implements View.OnClickListener{
		private News news;
		public ToDetialListener(News news){
			this.news=news;
		}
		
		@Override
		public void onClick(View view) {
			Intent intent1 = new Intent(getActivity(), ActivDetialActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("news", news);
			intent1.putExtras(bundle);
			startActivity(intent1);
		}
	}
	/**
	 * Sends the Lottery to LotteryDetialActivity under the key "lottery".
	 */
	class ToLotteryDetialListener implements View.OnClickListener {
		private Lottery lottery;

		public ToLotteryDetialListener(Lottery lottery) {
			this.lottery = lottery;
		}

		@Override
		public void onClick(View view) {
			Intent intent1 = new Intent(getActivity(),LotteryDetialActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("lottery", lottery);
			intent1.putExtras(bundle);
			startActivity(intent1);
		}
	}
	class addToshopcar implements View.OnClickListener{
		private News news;
		public addToshopcar(News news){
			this.news=news;
		}
		@Override
		public void onClick(View view) {
			// Writes a cart row whose id is parsed from getGoodid and whose title uses the same
			// "(第N期)name" text as the grid row, then closes the database. The two broadcasts that
			// follow let listeners update the cart count and the cart contents.
			db.insert(Integer.parseInt(news.getGoodid()),"(第"+news.getGooddata()+"期)"+news.getGoodname(), news.getGoodPicUrl(), news.getTcount(), news.getPcount(),10,1);
			db.close();
			Intent intent3=new Intent("com.talvozo.fxiang.showshopcount");
			getActivity().sendBroadcast(intent3);
			Intent intent2=new Intent("com.talvozo.fxiang.updateshop");
			getActivity().sendBroadcast(intent2);
			Toast.makeText(getActivity(), "成功加入购物车",Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Caches one lottery row's views so getView can find them through the convertView tag.
	 */
	class ViewHolder1{
		TextView title;
		HomeMyLinearlayout layout1;
		ImageView img;
		LinearLayout layout;
	}
	/**
	 * Caches one goods row's views, including the cart icon gwc whose visibility depends on
	 * ifGone.
	 */
	class ViewHolder{
		TextView title,tcount,pcount;
		ImageView img,gwc;
		ProgressBar pb;
		LinearLayout layout;//去详情页面
	}
	/**
	 * Handles "com.talvozo.fxiang.updatehome" the same way as a pull refresh, except that
	 * lcurrentcount is not reset and the header is not touched.
	 */
	class updateDataReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// Unlike refresh, this deletes only the lottery cache key; "newslist_" stays.
			appContext.delObject("lotterylist_");
			totalList=new ArrayList<News>();
			currentcount=1;
			initData();
			initNews();
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Unregisters the receiver that init() registered when this view was created.
		getActivity().unregisterReceiver(receiver);
	}
	private void init(){
		// The receiver registered here is paired with the unregisterReceiver call in
		// onDestroyView. Each view creation therefore registers one receiver, and destroying that
		// view removes it.
		receiver=new updateDataReceiver();
		IntentFilter filter=new IntentFilter("com.talvozo.fxiang.updatehome");
		getActivity().registerReceiver(receiver, filter);
		
	}
}
