/*
 * Shows a left-hand list of goods categories and, inside a pull-to-refresh scroll view, a paged
 * list of goods rows. Background threads fetch the categories and each page of goods from
 * AppContext and post the result to one of two main-thread handlers, which store the data and bind
 * or refresh the adapters. The fields type and currentcount choose what the next goods fetch
 * requests. Pull-down refresh, tapping a category and load-more all reset or advance those fields,
 * drop the cached "newslist_" object, and call initGoodData again.
 */
package com.talvozo.fx.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.talvozo.fx.R;
import com.talvozo.fx.app.AppContext;
import com.talvozo.fx.app.AppException;
import com.talvozo.fx.bean.GoodType;
import com.talvozo.fx.bean.GoodTypeList;
import com.talvozo.fx.bean.News;
import com.talvozo.fx.bean.NewsList;
import com.talvozo.fx.common.BitmapManager;
import com.talvozo.fx.common.JsonUtil;
import com.talvozo.fx.common.LoadBitmap;
import com.talvozo.fx.common.MyDatabase;
import com.talvozo.fx.common.StringUtils;
import com.talvozo.fx.common.UIHelper;
import com.talvozo.fx.widget.PullScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * Also acts as its PullScrollView's pull listener, so the scroll view calls refresh and loadMore
 * on this fragment.
 */
public class AllFragment extends Fragment implements PullScrollView.OnPullListener{
	private ListView lv_type,lv_goods;
	private List<GoodType> typeList;
	private TypeAdapter adapter1;
	private LotteryAdapter adapter;
	private PullScrollView pullScrollView;
	private RelativeLayout contentLayout;
	private List<News> totalList = new ArrayList<News>();
	private List<News> newsList = new ArrayList<News>();
	private GridView gView;
	private AppContext appContext;
	/**
	 * Type 6 sends the goods fetch to getNewsList; any other value is passed as a category id to
	 * getGoodType.
	 */
	private int type = 6;//默认为获取最新所有商品
	/**
	 * The page this fragment has reached; a new fragment starts on page 1.
	 */
	private int currentcount = 1;//当前页数
	private BitmapManager bmpManager;
	private MyDatabase db;
	private updateDataReceiver receiver;
	/**
	 * Holds -1 until a category is tapped, so no category row is highlighted at first.
	 */
	private int selectedPosition = -1;
	private LoadBitmap manager;
	private boolean isPrepared; 
	private ImageLoader mImageLoader;
	private DisplayImageOptions options1;

	/**
	 * Runs on the main thread and handles only the category fetch: 1 carries the category list, -1
	 * means an empty result, and -2 a failed fetch.
	 */
	Handler mHandler1 = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (msg.what == 1) {
				typeList = (List<GoodType>) msg.obj;
				initTpeAdapter();
			} else if (msg.what == -1) {

				UIHelper.ToastMessage(AllFragment.this.getActivity(), "没有更多数据");

			} else if (msg.what == -2) {
				UIHelper.ToastMessage(AllFragment.this.getActivity(),
						R.string.xml_parser_failed);
			}
		}
	};
	/**
	 * Handles goods results: on 1 the page is appended to totalList, so pages accumulate until
	 * something replaces totalList with a fresh list.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (msg.what == 1) {
				newsList = (List<News>) msg.obj;
				totalList.addAll(newsList);
				initadapter();
			} else if (msg.what == -1) {	
				initadapter();
				UIHelper.ToastMessage(AllFragment.this.getActivity(), "没有更多数据");

			} else if (msg.what == -2) {
				// A failed reload still rebinds the list that a refresh or category switch emptied.
				initadapter();
				UIHelper.ToastMessage(AllFragment.this.getActivity(),
						R.string.xml_parser_failed);
			}
		}
	};

	/**
	 * The adapter must exist before either fetch thread starts, because the goods handler may call
	 * initadapter as soon as a page arrives. The two fetches run independently and can finish in
	 * either order.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.activity_main_all,container, false);
		adapter = new LotteryAdapter();

		initView(view);//初始化控件
		initData();//初始化
		initGoodData();
		return view;
	}


	/**
	 * Runs before onCreateView, so appContext, db and the bitmap loaders are ready before initView
	 * and the fetch threads use them.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		db = new MyDatabase(this.getActivity());
		appContext = (AppContext) getActivity().getApplication();	
		bmpManager = new BitmapManager(BitmapFactory.decodeResource(this.getActivity().getResources(), R.drawable.umeng_socialize_share_pic));
		manager = new LoadBitmap(R.drawable.umeng_socialize_share_pic);
		
	}

	

	private void initView(View view) {
		pullScrollView = (PullScrollView)view.findViewById(R.id.all_type_scroll);
		contentLayout = (RelativeLayout)(this.getActivity().getLayoutInflater().inflate(R.layout.type_content, null));
		lv_type = (ListView)view.findViewById(R.id.lv_type);
		lv_goods = (ListView)contentLayout.findViewById(R.id.lv_goods);
		pullScrollView.addBodyView(contentLayout);
		pullScrollView.setOnPullListener(this);
		
        mImageLoader = ImageLoader.getInstance();
    
        // These options are built here, but the goods rows in getView load their pictures through
        // the LoadBitmap manager instead.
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

	/**
	 * The network call runs off the main thread. Views are touched only after mHandler1 receives
	 * the message.
	 */
	private void initData() {

		// 获取商品分类数据
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					GoodTypeList newslist = appContext
							.getType();

					if (newslist.getTypeCount() > 0) {
						msg.what = 1;
						msg.obj = newslist.getTypelist();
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
	 * The thread reads type and currentcount when it runs, so callers set both fields before
	 * calling this. Every request asks for 12 items per page.
	 */
	private void initGoodData() {

		// 获取新闻数据
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					NewsList newslist ;
					if (type == 6) {
						newslist = appContext
								.getNewsList(currentcount, 12);
					} else {
						newslist = appContext
								.getGoodType(currentcount, 12, type);
					}

					// An empty page becomes what = -1. The handler still rebinds the list and then
					// shows the no-more-data toast.
					if (newslist.getNewsCount() > 0) {
						msg.what = 1;
						msg.obj = newslist.getNewslist();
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
	 * Called only after a non-empty category list arrives, because TypeAdapter.getCount reads
	 * typeList directly.
	 */
	private void initTpeAdapter() {
		adapter1 = new TypeAdapter();
		lv_type.setAdapter(adapter1);
		lv_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				adapter1.setSelectedPosition(position);
				// The selected row changes background colour, so every visible category row is
				// redrawn.
				adapter1.notifyDataSetInvalidated();
				currentcount = 1;
				// Clears the cached goods list before the next fetch, along with resetting to page
				// 1 and starting a new totalList for the new category.
				appContext.delObject("newslist_");
				totalList = new ArrayList<News>();
				type = typeList.get(position).getId();
				initGoodData();
			}
		});

	}

	/**
	 * On page 1, calling setAdapter again rebinds the list from its top. Later pages only notify,
	 * so rows appended to totalList appear without rebinding.
	 */
	private void initadapter() {

		if (currentcount == 1) {
			lv_goods.setAdapter(adapter);
		}

		adapter.notifyDataSetChanged();

	}
	
	/**
	 * Runs its work two seconds after the pull, on the main thread. It resets the header and then
	 * reloads page 1 of the current type into an empty list.
	 */
	@Override
	public void refresh() {
		Handler mHandler = new Handler();
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// 更新完后调用该方法结束刷新
				pullScrollView.setheaderViewReset();
				appContext.delObject("newslist_");
				totalList = new ArrayList<News>();
				currentcount = 1;
				initGoodData();
			}
		}, 2000);
	}
	/**
	 * Reads the totalList field on every call, so replacing that field with a new list shows up at
	 * the next notify or setAdapter.
	 */
	class LotteryAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return totalList.size();
		}
		/**
		 * Returns the position, not the News object; rows fetch their data from totalList
		 * themselves.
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
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = AllFragment.this.getActivity().getLayoutInflater()
						.inflate(R.layout.all_item, null);
				holder.title = (TextView) convertView.findViewById(R.id.tv_good_title);
				holder.tcount = (TextView) convertView.findViewById(R.id.tv_good_total);
				holder.pcount = (TextView) convertView.findViewById(R.id.tv_good_surplus);
				holder.img = (ImageView) convertView
						.findViewById(R.id.iv_good_photo);
				holder.pb = (ProgressBar)convertView.findViewById(R.id.pb_good);
				holder.gwc = (ImageView) convertView.findViewById(R.id.iv_gwc);
				holder.layout = (LinearLayout)convertView.findViewById(R.id.LL_todetail);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String scode = totalList.get(position).getScode();
			// When the scode check is false, the cart icon is hidden and the row takes no clicks.
			boolean ifGone = JsonUtil.ifContain(scode, appContext);
			if (!ifGone ) {
				holder.gwc.setVisibility(View.GONE);
			} else {
				holder.gwc.setVisibility(View.VISIBLE);
			}
			holder.title.setText("(第"+totalList.get(position).getGooddata()+"期)"+totalList.get(position).getGoodname());
			// tcount and pcount come from strings and are parsed with Integer.parseInt. The text
			// shows the total and tcount minus pcount as the remaining count. For example, tcount
			// 100 and pcount 30 shows a total of 100 and 70 remaining.
			int tcount = Integer.parseInt(totalList.get(position).getTcount());
			int pcount = tcount-Integer.parseInt(totalList.get(position).getPcount());
			holder.tcount.setText("总需"+totalList.get(position).getTcount());
			holder.pcount.setText("剩余"+pcount);
			// The bar uses pcount's share of tcount, not the remaining count. In the example above
			// it is set to 30.
			holder.pb.setProgress(getStep(tcount, Integer.parseInt(totalList.get(position).getPcount())));
			String imgURL = totalList.get(position).getGoodPicUrl();
			// An empty URL, or one ending in portrait.gif, gets the bundled placeholder image
			// instead of a download.
			if (StringUtils.isEmpty(imgURL)||imgURL.endsWith("portrait.gif")) {
				holder.img.setImageResource(R.drawable.umeng_socialize_share_pic1);
			} else {
				// A URL without "http" is treated as relative and prefixed with the site root.
				if (!imgURL.contains("http")) {
					imgURL = "http://www.mall.example"+imgURL;
				}
				manager.loadBitmapnoround(imgURL, holder.img);
			}
			if (ifGone ) {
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
	 * Opens ActivDetialActivity and passes the whole News row as the serializable extra "news".
	 */
	class ToDetialListener implements View.OnClickListener{
		private News news;
		public ToDetialListener(News news) {
			this.news = news;
		}
		@Override
		public void onClick(View view) {
			Intent intent = new Intent(AllFragment.this.getActivity(),ActivDetialActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("news", news);
			intent.putExtras(bundle);
			AllFragment.this.startActivity(intent);
			
		}
		
	}
	/**
	 * Keeps the selected row in the fragment's selectedPosition field, which getView compares
	 * against each position.
	 */
	class TypeAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return typeList.size();
		}
		@Override
		public Object getItem(int position) {
			return position;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder1 holder;
			if (convertView == null) {
				holder = new ViewHolder1();
				convertView = AllFragment.this.getActivity().getLayoutInflater()
						.inflate(R.layout.type_item, null);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_type_name);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder1) convertView.getTag();
			}
			// The selected row gets the tab_bg colour, and every other row is reset to white.
			// Because convertViews are recycled, both branches are needed.
			if (selectedPosition ==position) {
				holder.tv_name.setBackgroundColor(getResources().getColor(R.color.tab_bg));
			} else holder.tv_name.setBackgroundColor(Color.WHITE);
			holder.tv_name.setText(typeList.get(position).getName());
			
			return convertView;
		}

	}
	/**
	 * Stores the tapped good in the local database, then sends two broadcasts so other screens
	 * update their cart count and contents.
	 */
	class addToshopcar implements View.OnClickListener{

		private News news;
		public addToshopcar(News news) {
			this.news = news;
		}
		@Override
		public void onClick(View view) {
			// Integer.parseInt on getGoodid throws if the id is not numeric. The stored title uses
			// the same period-and-name format as the row title.
			db.insert(Integer.parseInt(news.getGoodid()), "(第"+news.getGooddata()+"期)"+news.getGoodname(), news.getGoodPicUrl(), news.getTcount(), news.getPcount(), 10, 1);
			db.close();
			Intent intent9 = new Intent("com.talvozo.fxiang.showshopcount");
			AllFragment.this.getActivity().sendBroadcast(intent9);
			Intent intent10 = new Intent("com.talvozo.fxiang.updateshop");
			AllFragment.this.getActivity().sendBroadcast(intent10);
			Toast.makeText(AllFragment.this.getActivity(), "成功加入购物车", Toast.LENGTH_SHORT).show();
			
		}
		
	}

	
	/**
	 * Caches the row's child views so recycled rows skip findViewById.
	 */
	private class ViewHolder {
		ImageView gwc ,img;
		TextView title,tcount,pcount;
		LinearLayout layout;
		ProgressBar pb;
	}
	private class ViewHolder1 {
		public TextView tv_name;

	}
	/**
	 * When a broadcast arrives, clears the goods list and reruns the category fetch.
	 */
	class updateDataReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			totalList = new ArrayList<News>();
			initData();
		}

	}

	@Override
	public void loadMore() {
		Handler mHandler = new Handler();
		// After two seconds, moves to the next page and fetches it. The goods handler appends that
		// page to totalList rather than replacing it.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// 更新完后调用该方法结束刷新
				currentcount++;
				pullScrollView.setfooterViewReset();
				appContext.delObject("newslist_");
				initGoodData();
			}
		}, 2000);
		
	}
	


	/**
	 * Returns a whole percentage of total. Zero progress gives 0 and a full count gives 100. Any
	 * nonzero share below one percent is raised to 1, so a started item always shows some
	 * progress: total 1000 and progress 5 gives 0.5, which returns 1. Other shares are truncated,
	 * so 250 of 1000 gives 25.
	 */
	private int getStep(int total, int progress) {
		if (progress == 0) {
			return 0;
		} else if (total == progress) {
			return 100;
		} else {
			if (((float) progress) / total * 100 < 1) {
				return 1;
			} else
				return (int) (((float) progress) / total * 100);
		}
	}
	/**
	 * Unregisters only when receiver is non-null.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// the receiver is never registered here, so only unregister it if it exists
		if (receiver != null) {
			this.getActivity().unregisterReceiver(receiver);
		}
	}

}
