/*
 * Shows the detail page for one lottery period passed in through the launching Intent, either as a
 * live countdown or, once the draw time has passed, as the winner's details. onCreate builds
 * everything on the UI thread in a fixed order: view lookup, image loader setup, a three-slide
 * banner pager, a background fetch of the next period, and finally the text. A worker thread hands
 * the next period back through mHandler. A click on btn_shop then writes that period to the local
 * cart database and broadcasts cart updates. The bet-code view posts to the server from an
 * AsyncTask and lists the returned codes in a grid dialog.
 */
package com.talvozo.fx.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.talvozo.fx.bean.Lottery;
import com.talvozo.fx.bean.UserInfo;
import com.talvozo.fx.common.CodeDialog;
import com.talvozo.fx.common.FileUtils;
import com.talvozo.fx.common.HttpUtils;
import com.talvozo.fx.common.JsonUtil;
import com.talvozo.fx.common.LoadBitmap;
import com.talvozo.fx.common.MyDatabase;
import com.talvozo.fx.common.StringUtils;
import com.talvozo.fx.entity.Banner;
import com.talvozo.fx.widget.DetailMyLinearlayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LotteryDetialActivity extends Activity {
	/**
	 * Static so that the static getBannerAd can read it; it holds whatever the most recently
	 * created instance received, and getBannerAd depends on onCreate having set it.
	 */
	private static Lottery lottery;
	private TextView tv_title;
	private TextView tv_user;
	private TextView tv_cy;
	private TextView tv_gmsj;
	private TextView tv_jxsj;
	private TextView tv_code;
	private TextView tv_nextcount;  //下一期状态
	private TextView tv_select;    //查看投注号码
	private ImageView iv_back;     //返回
	private ProgressBar pb;
	private RelativeLayout rl1,rl2,rl3;      //参与记录     往期奖项        商品晒单
	private DetailMyLinearlayout layout;		//动画效果View
	private Button btn_shop,btn_select;
	private List<Banner> adList;//广告数据
	private ViewPager adViewPager;
	private List<ImageView> imageViews;// 滑动的图片集合
	private List<View> dots;
	private LinearLayout ll_info;
	private RelativeLayout rl_info;
	private List<View> dotList;
	private ProgressDialog dialog;
	private View dot0, dot1, dot2;
	private ImageView iv_winer;   //用户头像
	/**
	 * Updated by the page listener to the selected banner index; it starts at 0, the pager's first
	 * page.
	 */
	private int currentItem = 0; // 当前图片的索引号
	private ScheduledExecutorService scheduledExecutorService;
	private ImageLoader mImageLoader;//从网络加载图片
	private DisplayImageOptions options;//从网络加载图片
	private AppContext context;
	private AppContext appContext;
	private LoadBitmap manager;
	private MyDatabase db;
	private Lottery nextLottery;   //下一期商品
	/**
	 * Reassigned by initText from the draw time, so its value is only meaningful after onCreate
	 * finishes.
	 */
	private String WQJX_TYPE="2";    //已开奖为2，未开奖为1
	public static String IMAGE_CACHE_PATH = "imageloader/Cache";
	private UserInfo user; //获奖者信息
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The database is opened once here; addshopcar closes it after its insert.
		db=new MyDatabase(this);
		this.setContentView(R.layout.activity_lottery_detial);
		context = (AppContext) getApplication();
		 // The extra must carry a Lottery; initUser, the banner and the text setup below all
		 // dereference it.
		 lottery=(Lottery) getIntent().getSerializableExtra("lottery");
		// Call order matters: init must run before initbanner, initData and initText, which use
		// mImageLoader, options, appContext and manager; initview must run before anything that
		// touches views.
		initUser();
		initview();
		FileUtils.initImageLoader(this, IMAGE_CACHE_PATH);
		init();
		initbanner();
		initData();
		initText();
	}
	/**
	 * 初始化
	 */
	public void init() {
		// Same Application object as context; initData's worker thread reads this field.
		appContext = (AppContext) getApplication();
		FileUtils.initImageLoader(this, IMAGE_CACHE_PATH);
		mImageLoader = ImageLoader.getInstance();
		// RGB_565 uses two bytes per pixel instead of four for ARGB_8888, which halves banner
		// bitmap memory; EXACTLY scales the decoded image to the target view size.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.loading_bg_2) // 在ImageView加载过程中显示图片
				.showImageForEmptyUri(R.drawable.loading_bg_2) // image连接地址为空时
				.showImageOnFail(R.drawable.loading_bg_2) // image加载失败
				.cacheInMemory(true) // 加载图片时会在内存中加载缓存
				.cacheOnDisc(true) // 加载图片时会在磁盘中加载缓存
				.bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY).build();
		// 设置图片下载期间显示的图片
		manager = new LoadBitmap(R.drawable.unlogin_user);
	}
	
	private void initview() {
		tv_title=(TextView) findViewById(R.id.tv_title);
		tv_user=(TextView) findViewById(R.id.tv_user);
		tv_cy=(TextView) findViewById(R.id.tv_cy);
		tv_gmsj=(TextView) findViewById(R.id.tv_gmsj);
		tv_jxsj=(TextView) findViewById(R.id.tv_jxsj);
		tv_code=(TextView) findViewById(R.id.tv_code);
		tv_nextcount=(TextView) findViewById(R.id.tv_nextcount);
		tv_select=(TextView) findViewById(R.id.tv_selectcode);
		iv_back=(ImageView) findViewById(R.id.iv_home_back);
		pb=(ProgressBar) findViewById(R.id.progressBar1);
		rl1=(RelativeLayout) findViewById(R.id.ll_cyjl);
		rl2=(RelativeLayout) findViewById(R.id.ll_wqjx);
		rl3=(RelativeLayout) findViewById(R.id.ll_spsd);
		btn_shop=(Button) findViewById(R.id.btn_shop);  //加入到购物车
		btn_select=(Button) findViewById(R.id.btn_select);  //查看投注记录
		iv_winer=(ImageView) findViewById(R.id.iv_winer);   //中奖者头像
		layout=(DetailMyLinearlayout) findViewById(R.id.relativeLayout3);
		ll_info=(LinearLayout) findViewById(R.id.ll_winner_info);
		rl_info=(RelativeLayout) findViewById(R.id.rl_info);
		// btn_shop is not registered here; initNext attaches the listener only once a running next
		// period is known.
		iv_back.setOnClickListener(listener);
		rl1.setOnClickListener(listener);
		rl2.setOnClickListener(listener);
		rl3.setOnClickListener(listener);
		tv_select.setOnClickListener(listener);
		btn_select.setOnClickListener(listener);
		iv_winer.setOnClickListener(listener);
	}
	/**
	 * 初始化文字
	 * 
	 */
	private void initText() {
		// The period number from getData is wrapped in brackets before the product name.
		tv_title.setText("(第"+lottery.getData()+"期)"+lottery.getName());
		layout.setAttr(lottery.getCode());
		//已过揭晓时间则显示获奖信息
		if(System.currentTimeMillis()> lottery.getFtime()){
			// getFtime is compared with System.currentTimeMillis, so it is treated as an epoch
			// time in milliseconds; equal to now still counts as not yet drawn.
			WQJX_TYPE="2";
			rl_info.setVisibility(View.GONE);
			ll_info.setVisibility(View.VISIBLE);
			initWiner();
		}else{
			// Before the draw, the winner fields show placeholder text and the layout gets the
			// draw time to count toward.
			rl_info.setVisibility(View.VISIBLE);
			ll_info.setVisibility(View.GONE);
			WQJX_TYPE="1";
			tv_user.setText("获奖用户: ???");
			tv_cy.setText("本期参与: ???");
			tv_gmsj.setText("购买时间: ???");
			tv_jxsj.setText("揭晓时间: ???");
			//未开奖之前隐藏查看投注号码
			tv_select.setVisibility(View.GONE);
			layout.setAttr(lottery.getCode());
			layout.setTime(lottery.getFtime());
			layout.start();
		}
	}
	/**
	 * 刷新下一期页面
	 * 
	 */
	private void initNext() {
		//判断下一期是否开始
		if(nextLottery.getPid()!=null){
			// The running period as the server names it.
			tv_nextcount.setText("["+"第"+nextLottery.getData()+"期"+"]"+"火热进行中");
			// Registering the cart listener only in this branch means a tap on btn_shop does
			// nothing until a next period with a pid has arrived.
			btn_shop.setOnClickListener(listener);
		}else{
			// With a null pid the button keeps no listener, so nothing can be added to the cart.
			tv_nextcount.setText("下期还未开始");
		}
	}
	/**
	 * 显示获奖人信息
	 * 
	 */
	private void initWiner() {
		// The drawn branch calls setRun(false) before start and never calls setTime, unlike the
		// countdown branch.
		layout.setAttr(lottery.getCode());
		layout.setRun(false);
		layout.start();
		//获取上期奖项
		tv_user.setText("获奖用户:"+lottery.getWinname());
		tv_cy.setText("本期参与:"+lottery.getCount());
		tv_gmsj.setText("购买时间:"+JsonUtil.getCurrentTime(lottery.getCreatetime()));
		tv_jxsj.setText("揭晓时间:"+JsonUtil.getCurrentTime(lottery.getFtime()));
		tv_code.setText("幸运号码:"+lottery.getCode());
		// The literal text "null" is handled like an empty URL, so no load is started for it.
		if(!StringUtils.isEmpty(lottery.getWinpic())&&!lottery.getWinpic().equals("null")){
			manager.loadBitmapnoround(lottery.getWinpic(),iv_winer);
		}
	}
	/**
	 * 添加商品到购物车里去
	 * 
	 */
	private void addshopcar(){
		// The pid must parse as an int or parseInt throws; the title is built in the same
		// bracketed format as tv_title, and counts are stored as strings.
		db.insert(Integer.parseInt(nextLottery.getPid()), "(第"+nextLottery.getData()+"期)"+nextLottery.getName(),nextLottery.getPicurl(), String.valueOf(nextLottery.getTcount()), String.valueOf(nextLottery.getPcount()),10,1);
		// Closing here means the handle opened in onCreate cannot be reused; the btn_shop path
		// finishes the activity right after.
		db.close();
		Toast.makeText(LotteryDetialActivity.this, "成功加入购物车", Toast.LENGTH_SHORT).show();
	}
	/**
	 * Needs adList, mImageLoader and options ready; the adapter reads imageViews, which
	 * addDynamicView fills after setAdapter returns.
	 */
	public void initbanner() {
		adList = getBannerAd();
		imageViews = new ArrayList<ImageView>();
		dots = new ArrayList<View>();
		dotList = new ArrayList<View>();
		dot0 = findViewById(R.id.v_dot0);
		dot1 = findViewById(R.id.v_dot1);
		dot2 = findViewById(R.id.v_dot2);
		dots.add(dot0);
		dots.add(dot1);
		dots.add(dot2);
		adViewPager = (ViewPager) findViewById(R.id.vp);
		adViewPager.setAdapter(new MyAdapter());// 设置填充ViewPager页面的适配器
		// 设置一个监听器，当ViewPager中的页面改变时调用
		adViewPager.setOnPageChangeListener(new MyPageChangeListener());
		addDynamicView();
	}

	/**
	 * Always returns exactly three entries, one per banner URL, even when a URL is empty; the
	 * loader's empty-URI image covers that case.
	 */
	public static List<Banner> getBannerAd() {
		List<Banner> adList = new ArrayList<Banner>();
		Banner adDomain = new Banner();
		adDomain.setImgUrl(lottery.getBannerurl1());
		adList.add(adDomain);
		adDomain = new Banner();
		adDomain.setImgUrl(lottery.getBannerurl2());
		adList.add(adDomain);
		adDomain = new Banner();
		adDomain.setImgUrl(lottery.getBannerurl3());
		adList.add(adDomain);
		return adList;
	}

	/**
	 * Builds one ImageView per entry up front and reveals the matching dot; dots holds three
	 * views, so an adList longer than three would throw IndexOutOfBoundsException.
	 */
	private void addDynamicView() {
		for (int i = 0; i < adList.size(); i++) {
			ImageView imageView = new ImageView(this);
			mImageLoader.displayImage(adList.get(i).getImgUrl(), imageView, options);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageViews.add(imageView);
			dots.get(i).setVisibility(View.VISIBLE);
			dotList.add(dots.get(i));
		}
	}

	/**
	 * Serves the prebuilt ImageViews instead of inflating pages, so each position always maps to
	 * the same view object.
	 */
	private class MyAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return adList.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the view itself as the key, so an identity check is enough.
			return arg0 == arg1;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {

		}

		@Override
		public Parcelable saveState() {
			// Returning null means the pager stores no adapter state across configuration changes.
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The view is reused from the list, so destroyItem must remove it from the container
			// before it can be added again.
			ImageView iv = imageViews.get(position);
			container.addView(iv);
			final Banner adDomain = adList.get(position);
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			return iv;
		}
		/**
		 * Detaches the page view so that a later instantiateItem for the same position can re-add
		 * it without a parent conflict.
		 */
		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView((View) arg2);
		}
		@Override
		public void finishUpdate(View arg0) {
		}	}
	/**
	 * Moves the selected-dot drawable from the previous page's dot to the new one.
	 */
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * Starts at 0 to match the page the pager shows first.
		 */
		private int oldPosition = 0;
		public void onPageScrollStateChanged(int arg0) {
		}
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
		@Override
		public void onPageSelected(int position) {
			currentItem = position;
			Banner adDomain = adList.get(position);
			// For example, swiping from page 0 to page 2 resets dot0 to normal, marks dot2
			// selected and stores 2 as the old position.
			dots.get(oldPosition).setBackgroundResource(R.drawable.point_normal);
			dots.get(position).setBackgroundResource(R.drawable.point_select);
			oldPosition = position;
		}
	}
	/**
	 * Runs the network lookup off the UI thread; the outcome reaches the UI only through mHandler.
	 */
	private void initData() {
			new Thread() {
				public void run() {
					// Codes: 1 carries the next Lottery in obj, -1 means no next period, -2
					// carries the AppException.
					Message msg = new Message();
					try {
						// This local hides the nextLottery field. The field is only assigned in
						// mHandler, so the click handlers see it as null until the message has
						// been handled.
						Lottery nextLottery = appContext.getNewsNext(lottery.getId());
						if (nextLottery != null) {
							msg.what = 1;
							msg.obj = nextLottery;
						} else {
							msg.what = -1;
						}
					} catch (AppException e) {
						e.printStackTrace();
						msg.what = -2;
						msg.obj = e;
					}
					// Sent in every case, so the handler always hears back once per call.
					mHandler.sendMessage(msg);
				}
			}.start();
	}
	/**
	 * 点击事件
	 */
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// Dispatch is by view id; every view registered with this listener has its own case.
			switch (arg0.getId()) {
			case R.id.iv_home_back:
				LotteryDetialActivity.this.finish();
				break;
			case R.id.iv_winer:
				//启动中奖用户页面
				Intent intent5=new Intent(LotteryDetialActivity.this,OtherCenter.class);
				if(lottery==null){
					Toast.makeText(LotteryDetialActivity.this, "没有上期获奖者", Toast.LENGTH_SHORT).show();
				}else{
					// initUser already sets user in onCreate; the empty UserInfo is only a
					// fallback.
					if (user==null) {
						user=new UserInfo();
					}
					intent5.putExtra("user", user);
					startActivity(intent5);
					
				}
				break;
			case R.id.tv_selectcode:
				// The check runs only when the tap happens; the request itself can still fail
				// later and return the error text.
				if(context.isNetworkConnected()){
					//查看本期投注号码
					new GetCode().execute(new String[] { "http://lottery.example/m_activity_v2/getBuyinfo" });
					
				}else{
					Toast.makeText(LotteryDetialActivity.this, "无网络，请稍后执行", Toast.LENGTH_SHORT).show();
				}
				break;
				//点击参与纪录事件
			case R.id.ll_cyjl:
				//启动参与记录页面
				Intent intent=new Intent(LotteryDetialActivity.this,JoinRecoder.class);
				// The "type" extra is passed as the string "1".
				intent.putExtra("id", lottery.getId());
				intent.putExtra("type", "1");
				startActivity(intent);
				break;
				//点击查看往期奖项
			case R.id.ll_wqjx:
				//启动往期奖项页面
				Intent intent1=new Intent(LotteryDetialActivity.this,PastRecoder.class);
				intent1.putExtra("id", lottery.getId());
				startActivity(intent1);
				break;
				//点击商品晒单事件
			case R.id.ll_spsd:
				//启动商品晒单页面
				Intent	intent2=new Intent(LotteryDetialActivity.this,SunRecoder.class);
                intent2.putExtra("id", lottery.getId());
				startActivity(intent2);
				break;
			case R.id.btn_shop:
				//添加到购物车里
				addshopcar();
				//通知badge 刷新
				Intent intent6 = new Intent("com.talvozo.fxiang.showshopcount");    //添加   更新购物车广播
				// The two cart broadcasts go before the tab switch and before finish, so any
				// registered receivers are notified while this activity is still running.
				sendBroadcast(intent6);
				Intent intent7 = new Intent("com.talvozo.fxiang.updateshop");    //更新购物车广播
				sendBroadcast(intent7);
				//启动购物车页面
				Intent intent3 = new Intent("com.talvozo.fxiang.showfragment");
				// Asks the main screen to switch to the cart tab, identified by
				// MainActivity.TAB_SHOP.
				intent3.putExtra("id", MainActivity.TAB_SHOP);
				sendBroadcast(intent3);
				LotteryDetialActivity.this.finish();
				break;
			case R.id.btn_select:
				//查看计算详情
				if(lottery==null){
					Toast.makeText(LotteryDetialActivity.this, "没有上期获奖者", Toast.LENGTH_SHORT).show();
				}else{
				Intent intent4=new Intent(LotteryDetialActivity.this,CountDetail.class);
				if (user==null) {
					user=new UserInfo();
				}
				// tcount is sent as a string, unlike the other extras, which go as the getters
				// return them.
				intent4.putExtra("tcount", String.valueOf(lottery.getTcount()));
				intent4.putExtra("user", user);
				startActivity(intent4);	
				}
				break;
				
			default:
				break;
			}
		}
	};
	/**
	 * Created as a field with no Looper argument, so it binds to the thread that builds the
	 * activity, and handleMessage runs where the views may be touched.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Only code 1 changes state; -1 and -2 leave the next-period text as laid out and the
			// cart button without a listener.
			if (msg.what == 1) {
				nextLottery = (Lottery) msg.obj;
				initNext();
			} else if (msg.what == -1) {
			} else if (msg.what == -2) {
			}
		}
	};
	/**
	 * 获取投注号码
	 * 
	 */
	class GetCode extends AsyncTask<String, Void, String> {
		/**
		 * The progress dialog is kept in the activity field so that onPostExecute can dismiss it.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(LotteryDetialActivity.this);
			dialog.setMessage("正在加载数据");
			dialog.show();
		}
		@Override
		protected String doInBackground(String... params) {
			// The form fields are the lottery's uid and id, page 1, and a rows value of 50000 so
			// that a single page returns every code.
			Map<String, String> param = new HashMap<String, String>();
			param.put("uid", lottery.getUid());
			param.put("id", lottery.getId());
			param.put("page", "1");
			param.put("rows", "50000");
			String result = HttpUtils.submitPostData(param,"utf-8", params[0]);
			return result;
		}
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The dialog is dismissed before any parsing, so it closes whatever the response is.
			dialog.dismiss();
			// 判断连接是否失败
			if (result.equals("err")) {
				Toast.makeText(LotteryDetialActivity.this, "数据连接失败", Toast.LENGTH_SHORT).show();
			}
			try {
				// Parsing follows for any response, including the "err" text; non-JSON input ends
				// in the JSONException catch below.
				JSONObject object = new JSONObject(result);
				boolean value = object.getBoolean("success");
				List<String> list = new ArrayList<String>();
				if (value) {
					// A false "success" skips this block and shows nothing; "obj" is an array of
					// objects, each with a "code" string.
					JSONArray codes = object.getJSONArray("obj");
					if(codes.length()!=0){
						for (int i = 0; i < codes.length(); i++) {
							JSONObject b = (JSONObject) codes.opt(i);
							list.add(b.getString("code"));
						}
						CodeDialog.Builder dialog=new CodeDialog.Builder(LotteryDetialActivity.this);
						LayoutInflater from=LayoutInflater.from(LotteryDetialActivity.this);
						View add=from.inflate(R.layout.buycode, null);
						GridView gvGridView=(GridView) add.findViewById(R.id.buycode_gridView);
						BuyCode adapter=new BuyCode(list);
						gvGridView.setAdapter(adapter);
						// The dialog is titled the same way as tv_title, with the count shown
						// followed by the unit text.
						dialog.setTitle("(第"+lottery.getData()+"期)"+lottery.getName()).setCount(lottery.getCount()+"人次").setContentView(add).setNegativeButton("确定", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								
							}
						});
						dialog.create().show();
						
					}else{
						// A successful reply with an empty array shows a toast instead of an empty
						// dialog.
						Toast.makeText(LotteryDetialActivity.this, "没有数据", Toast.LENGTH_SHORT).show();
					}
			   }
		    }catch(JSONException e) {
			// Parse errors are only logged; the user gets no message.
			e.printStackTrace();
		}
		}
	}
	/**
	 * 初始化User 对象
	 * 
	 */
	private void initUser() {
		// Built from the passed lottery so that the winner screens have data without another
		// request; the pid is parsed from the string id and throws NumberFormatException if it is
		// not numeric.
		user=new UserInfo();
	    user.setUid(lottery.getUid());
	    user.setUpic(lottery.getWinpic());
	    user.setUname(lottery.getWinname());
	    user.setPid(Integer.parseInt(lottery.getId()));
	}
	/**
	 * Grid adapter over the returned code strings, reusing rows through a tag-held holder.
	 */
	class BuyCode extends BaseAdapter{
		 private List<String> list;
		
		 public BuyCode(List<String> list) {
			 this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}
		@Override
		public Object getItem(int position) {
			// Returns the position rather than the code string, so callers must read list
			// directly.
			return position;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder1 holder=null;
			
			// A fresh row is inflated only when the grid offers no recycled view; the holder
			// caches the TextView lookup.
			if(convertView==null){
				holder=new ViewHolder1();
				convertView=((LayoutInflater)LotteryDetialActivity.this.getSystemService(LotteryDetialActivity.this.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.buycode_item, null);
				holder.code=(TextView) convertView.findViewById(R.id.tv_code);
				convertView.setTag(holder);
			}else{
				// Recycled rows already carry a holder from the branch above, so the cast holds.
				holder=(ViewHolder1) convertView.getTag();
			}
			holder.code.setText(list.get(position));
			
			return convertView;
		}
		
	}
	/**
	 * Holds the single TextView of a buycode_item row.
	 */
	class ViewHolder1 {
		TextView code;

	}
	
}
