/*
 * Shows one draw round of an item passed in the launching Intent as a serialized News: title,
 * totals, a progress bar, a three-image swipe banner, and buttons that open record screens or add
 * the item to a local cart database. onCreate fixes the order: views and text first (they read the
 * static news), then the image loader, the banner, and finally a background thread that asks
 * AppContext for the previous winner. mHandler receives that result on the main thread, fills the
 * winner rows, builds a UserInfo and only then enables the winner tap and the code lookup. The
 * code lookup runs GetCode, which posts a form and shows the returned codes in a grid inside a
 * CodeDialog.
 */
package com.talvozo.fx.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import com.talvozo.fx.bean.News;
import com.talvozo.fx.bean.UserInfo;
import com.talvozo.fx.common.BitmapManager;
import com.talvozo.fx.common.CodeDialog;
import com.talvozo.fx.common.FileUtils;
import com.talvozo.fx.common.HttpUtils;
import com.talvozo.fx.common.JsonUtil;
import com.talvozo.fx.common.LoadBitmap;
import com.talvozo.fx.common.MyDatabase;
import com.talvozo.fx.common.UIHelper;
import com.talvozo.fx.entity.Banner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivDetialActivity extends Activity{
	/**
	 * Cache subdirectory handed to FileUtils.initImageLoader from both onCreate and init.
	 */
	public static String IMAGE_CACHE_PATH="imageloader/Cache";
	private List<Banner> adList;
	private TextView tv_title,tv_total,tv_count,tv_surplus,tv_user,tv_cy,tv_gmsj;
	private TextView tv_jxsj,tv_code,tv_select;
	private Button btn_add,btn_shop,btn_countdetail;
	private ImageView iv_back,iv_winer;
	private ProgressBar pb;
	private RelativeLayout rl1,rl2,rl3,rl4;
	private LoadBitmap manager;
	/**
	 * Static because the static getBannerAd reads it, so it holds the item of the most recently
	 * created instance.
	 */
	private static News news;
	/**
	 * Stays null until mHandler gets what==1; the click cases that need it test for null first.
	 */
	private News winner;
	private ProgressDialog dialog;
	/**
	 * Both fields get the same Application object cast to AppContext.
	 */
	private AppContext context,appContext;
	private ImageLoader mImageLoader;
	private DisplayImageOptions options;
	private MyDatabase db;
	private UserInfo user;
	private ScheduledExecutorService scheduledExecutorService;
    private List<View> dots;
    private View dot0,dot1,dot2;
    private int currentItem = 0;
    private List<View> dotList;
    private List<ImageView> imageViews;// 滑动的图片集合
    private ViewPager adViewPager;
    private BitmapManager bmpManager;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_active_detial);
		context=(AppContext)getApplication();
		db=new MyDatabase(this);
		// Must run before initview, because initText reads news straight away; if the extra is
		// absent, news is null there.
		news=(News)getIntent().getSerializableExtra("news");
		initview();
		FileUtils.initImageLoader(this, IMAGE_CACHE_PATH);
		init();
		initbanner();
		initData();
	}
	public void init() {
		appContext = (AppContext) getApplication();
		bmpManager = new BitmapManager(BitmapFactory.decodeResource(getResources(), R.drawable.umeng_socialize_share_pic));
		FileUtils.initImageLoader(this, IMAGE_CACHE_PATH);
		mImageLoader = ImageLoader.getInstance();
		// The same placeholder is shown while loading, for an empty URI and on failure; RGB_565
		// stores two bytes per pixel instead of four.
		options = new DisplayImageOptions.Builder()
 		.showStubImage(R.drawable.loading_bg_2) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.loading_bg_2) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.loading_bg_2) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
				.bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
				.imageScaleType(ImageScaleType.EXACTLY)
				.build();
		// Loads the winner avatar into iv_winer, with unlogin_user as its default image.
		manager=new LoadBitmap(R.drawable.unlogin_user);
	}
	private void initview(){
		tv_title=(TextView)findViewById(R.id.tv_title);
		tv_total=(TextView)findViewById(R.id.tv_total);
		tv_count=(TextView)findViewById(R.id.tv_count);
		tv_surplus=(TextView)findViewById(R.id.tv_surplus);
		tv_user=(TextView)findViewById(R.id.tv_user);
		tv_cy=(TextView)findViewById(R.id.tv_cy);
		tv_gmsj=(TextView)findViewById(R.id.tv_gmsj);
		tv_jxsj=(TextView)findViewById(R.id.tv_jxsj);
		tv_code=(TextView)findViewById(R.id.tv_code);
		tv_select=(TextView)findViewById(R.id.tv_selectcode);
		iv_back=(ImageView)findViewById(R.id.iv_home_back);
		pb=(ProgressBar)findViewById(R.id.progressBar1);
		rl1=(RelativeLayout)findViewById(R.id.ll_cyjl);
		rl2=(RelativeLayout)findViewById(R.id.ll_wqjx);
		rl3=(RelativeLayout)findViewById(R.id.ll_spsd);
		btn_add=(Button)findViewById(R.id.btn_addshopcar);
		btn_shop=(Button)findViewById(R.id.btn_shop);
		btn_countdetail=(Button)findViewById(R.id.btn_countdetail);
		iv_winer=(ImageView)findViewById(R.id.iv_winer);
		iv_back.setOnClickListener(listener);
		rl1.setOnClickListener(listener);
		rl2.setOnClickListener(listener);
		rl3.setOnClickListener(listener);
		btn_add.setOnClickListener(listener);
		btn_shop.setOnClickListener(listener);
		btn_countdetail.setOnClickListener(listener);
		// Runs last because it writes into the views found above.
		initText();
	}
	private void initText(){
    	// pcount here is the remaining count: tcount "100" and getPcount "37" give 63 remaining
    	// and a progress of 37. parseInt throws NumberFormatException on text that is not an
    	// integer.
    	int tcount=Integer.parseInt(news.getTcount());
    	int pcount=tcount-Integer.parseInt(news.getPcount());
		tv_title.setText("(第"+news.getGooddata()+"期)"+news.getGoodname());
		tv_total.setText("总共需要:"+tcount);
		tv_surplus.setText("剩余:"+pcount);
		tv_count.setText("已经参与"+news.getPcount());
		// getStep gets the number already taken, not the remaining count.
		pb.setProgress(getStep(tcount, Integer.parseInt(news.getPcount())));
	}
	private void initWiner(){
		// Called only after winner is set from a successful lookup.
		tv_user.setText("获奖用户:"+winner.getEname());
		tv_cy.setText("本期参与:"+winner.getCount());
		tv_gmsj.setText("购买时间:"+JsonUtil.getCurrentTime(winner.getCreatetime()));
		tv_jxsj.setText("揭晓时间:"+JsonUtil.getCurrentTime(winner.getFtime()));
		tv_code.setText("幸运号码:"+winner.getCode());
		if(winner.getWinerpic()!=null){
			manager.loadBitmap(winner.getWinerpic(), iv_winer);
		}
	}
	/**
	 * One listener serves every clickable view; tv_select and iv_winer only get it from mHandler
	 * once a winner exists.
	 */
	View.OnClickListener listener=new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.iv_home_back:
				finish();
				break;
			case R.id.iv_winer:
				// The intent is built before the null test but is only started in the else branch.
				Intent intent=new Intent(ActivDetialActivity.this,OtherCenter.class);
				if(winner==null){
					Toast.makeText(ActivDetialActivity.this, "没有上期获奖者", Toast.LENGTH_SHORT).show();
				}else{
					// Falls back to an empty UserInfo so the extra passed on is never null.
					if(user==null){
						user=new UserInfo();
					}
					intent.putExtra("user", user);
					startActivity(intent);
				}
				break;
			case R.id.tv_selectcode:
				if(context.isNetworkConnected()){
					new GetCode().execute("http://www.shop.example/m_activity_v2/getBuyinfo");
				}else{
					Toast.makeText(ActivDetialActivity.this, "无网络，请稍后执行", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.btn_countdetail:
				if(winner==null){
					Toast.makeText(ActivDetialActivity.this, "没有上期获奖者", Toast.LENGTH_SHORT).show();
				}else{
					Intent intent1=new Intent(ActivDetialActivity.this,CountDetail.class);
					if(user==null){
						user=new UserInfo();
					}
					intent1.putExtra("tcount", news.getTcount());
					intent1.putExtra("user", user);
					startActivity(intent1);
				}
				break;
			case R.id.ll_cyjl:
				Intent intent2=new Intent(ActivDetialActivity.this,JoinRecoder.class);
				intent2.putExtra("id", news.getGoodid());
				// Passes the fixed type "1" along with the goods id.
				intent2.putExtra("type", "1");
				startActivity(intent2);
				break;
			case R.id.ll_wqjx:
				Intent intent3=new Intent(ActivDetialActivity.this,PastRecoder.class);
				intent3.putExtra("id", news.getGoodid());
				startActivity(intent3);
				break;
			case R.id.ll_spsd:
				Intent intent4=new Intent(ActivDetialActivity.this,SunRecoder.class);
				intent4.putExtra("id", news.getGoodid());
				startActivity(intent4);
				break;
			case R.id.btn_addshopcar:
				addshopcar();
				break;
			// Adds to the cart, asks the host to show the cart tab, and closes this screen.
			case R.id.btn_shop:
				addshopcar();
				// addshopcar already sends these two broadcasts, so their receivers get each one
				// twice on this path.
				Intent intent5 = new Intent("com.talvozo.fxiang.showshopcount");// 提示购物车的数量
				sendBroadcast(intent5);
				Intent intent6 = new Intent("com.talvozo.fxiang.updateshop");
				sendBroadcast(intent6);
				Intent intent7=new Intent("com.talvozo.fxiang.showfragment");
				// The "id" extra carries the tab constant that the receiver of showfragment acts
				// on.
				intent7.putExtra("id", MainActivity.TAB_SHOP);
				sendBroadcast(intent7);
				finish();
				break;
			}
		}
		
	};
	private void addshopcar(){
		// Stores the goods id parsed as int, the same round title shown in tv_title, the picture
		// URL, both counts as strings and the fixed values 10 and 1.
		db.insert(Integer.parseInt(news.getGoodid()), "(第"+news.getGooddata()+"期)"+news.getGoodname(), news.getGoodPicUrl(),
				news.getTcount(),news.getPcount(), 10, 1);
		// The database is closed right after this single insert.
		db.close();
		Intent intent5 = new Intent("com.talvozo.fxiang.showshopcount");// 提示购物车的数量
		sendBroadcast(intent5);
		Intent intent6 = new Intent("com.talvozo.fxiang.updateshop");
		sendBroadcast(intent6);
		Toast.makeText(ActivDetialActivity.this, "成功加入购物车", Toast.LENGTH_SHORT).show();
	}
	/**
	 * Returns the percentage of t already taken by p, truncated, but never 0 for a nonzero p:
	 * t=200, p=37 gives 18.5, then 18; t=1000, p=5 gives 0.5, so 1 is returned; p equal to t gives
	 * 100.
	 */
	private int getStep(int t,int p){
		int step=0;
		float a = p;
		float b = t;
		// Tested first, so t=0 with p=0 returns 0 without dividing.
		if(p==0){
			step=0;
		}else if(t==p){
			step=100;
		}else if(a/b*100<1){
			step=1;
		}else{
			step=(int)(a/b*100);
		}
		return step;
	}
	/**
	 * The three dot views from the layout pair with banner pages by index; imageViews is filled by
	 * addDynamicView after the adapter is attached, and the adapter reads it by position.
	 */
	public void initbanner(){
		adList=ActivDetialActivity.this.getBannerAd();
        imageViews = new ArrayList<ImageView>();
        // 点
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
		adViewPager.setOnPageChangeListener(new MyPageChangeListener());
        addDynamicView();
	}
    /**
     * 广告轮播条的数据源
     */
    public static List<Banner> getBannerAd() {
    	// Always three entries, one per image field, even when a URL is null; an empty URI then
    	// shows loading_bg_2 through showImageForEmptyUri.
    	List<Banner> adList = new ArrayList<Banner>();
        Banner adDomain = new Banner();
        adDomain.setImgUrl(news.getImg1());
        adList.add(adDomain);

        Banner adDomain2 = new Banner();
        adDomain2.setImgUrl(news.getImg2());
        adList.add(adDomain2);
       
        Banner adDomain3 = new Banner();
        adDomain3.setImgUrl(news.getImg3());
        adList.add(adDomain3);

        return adList;
    }
    /**
     * 向ViewPager添加ImageView数据
     */
	private void addDynamicView() {
		// dots has exactly three entries, so adList may hold at most three items; getBannerAd
		// supplies exactly three.
		for (int i = 0; i < adList.size(); i++) {
			ImageView imageView = new ImageView(this);
			// 加载图片资源
			mImageLoader.displayImage(adList.get(i).getImgUrl(), imageView,options);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);// 这里为了使广告图片保持图片一致

			imageViews.add(imageView);
			// Each dot that has a page is made visible and copied into dotList.
			dots.get(i).setVisibility(View.VISIBLE);
			dotList.add(dots.get(i));
		}
	}
    /*
	 * 填充ViewPager页面的适配器 
	 */
	private class MyAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return adList.size();
		}

		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView((View) arg2);
		}

		public Object instantiateItem(ViewGroup container, final int position) {
			ImageView iv = imageViews.get(position);
			container.addView(iv);
			final Banner adDomain = adList.get(position);

			// The click listener has an empty body, so tapping a banner does nothing.
			iv.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
				}
			});

			return iv;
		}

		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			// Returning null means no pager state is saved; restoreState likewise ignores what it
			// receives.
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}

		@Override
		public void finishUpdate(View arg0) {
		}
	}
	
    /*
	 * 当ViewPager中页面的状态发生改变时调用 
	 */
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * Starts at 0 to match the first page shown.
		 */
		private int oldPosition = 0;

		/**
		 * This method will be invoked when a new page becomes selected.
		 * position: Position index of the new selected page.
		 */
		public void onPageSelected(int position) {
			currentItem = position;
			Banner adDomain = adList.get(position);


			// Clears the previous dot, then highlights the new one: a swipe from page 0 to 1
			// resets dot0 and selects dot1.
			dots.get(oldPosition).setBackgroundResource(R.drawable.point_normal);
			dots.get(position).setBackgroundResource(R.drawable.point_select);
			
			oldPosition = position;
		}

		public void onPageScrollStateChanged(int arg0) {

		}
		public void onPageScrolled(int arg0, float arg1, int arg2) {		
		}
	}
	
	/**
	 * getNews runs on a plain thread and the outcome goes back as what: 1 with the winner, -1 when
	 * none, -2 with the AppException. The local winner shadows the field, which is only set inside
	 * mHandler on the main thread.
	 */
	private void initData(){
		new Thread(){
			public void run() {
				Message msg=new Message();
				try {
					News winner=appContext.getNews(news.getGoodid());
					if(winner!=null){
						msg.what=1;
						msg.obj=winner;
					}else{
						msg.what=-1;
					}
				} catch (AppException e) {
					e.printStackTrace();
					msg.what=-2;
					msg.obj=e;
				}
				mHandler.sendMessage(msg);
			};
		}.start();
	}
	/**
	 * Created without a Looper argument while the activity is constructed, so it binds to the main
	 * thread's looper and may touch views. Both failure codes show the same toast.
	 */
	Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==1){
				// These listeners are attached only once a winner record has arrived. GetCode and
				// the winner click both read winner, which is still null before this point.
				tv_select.setOnClickListener(listener);
				iv_winer.setOnClickListener(listener);
				tv_select.setVisibility(View.VISIBLE);
				// winner must be assigned before initUser and initWiner, which read its fields.
				winner=(News)msg.obj;
				initUser(winner);
				initWiner();
			}else if(msg.what==-1){
				UIHelper.ToastMessage(ActivDetialActivity.this, "没有获奖者");
			}else if(msg.what==-2){
				UIHelper.ToastMessage(ActivDetialActivity.this, "没有获奖者");
			}
		}
	};
	/**
	 * Copies the winner's id, picture, name and pid into the UserInfo passed to OtherCenter and
	 * CountDetail; a null record leaves user unchanged.
	 */
	private void initUser(News n){
		if(n!=null){
			user=new UserInfo();
			user.setUid(n.getOtherid());
			user.setUpic(n.getWinerpic());
			user.setUname(n.getEname());
			user.setPid(n.getPid());
		}
	}
	 /**
	  * onPreExecute shows a progress dialog on the main thread; doInBackground posts the winner's
	  * ids off it; onPostExecute dismisses the dialog and parses the reply.
	  */
	 class GetCode extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog=new ProgressDialog(ActivDetialActivity.this);
			dialog.setMessage("正在加载数据");
			dialog.show();
		}
		@Override
		protected String doInBackground(String... params) {
			Map<String,String> map=new HashMap<String,String>();
			map.put("uid", winner.getOtherid());
			map.put("id", String.valueOf(winner.getPid()));
			map.put("page", "1");
			// page 1 with 50000 rows asks for all codes in one page.
			map.put("rows", "50000");
			// HttpUtils reports failure as the string "err", which onPostExecute tests for.
			String response=HttpUtils.submitPostData(map, "utf-8", params[0]);
			return response;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dialog.dismiss();
			if(result.equals("err")){
				Toast.makeText(ActivDetialActivity.this, "数据连接失败", Toast.LENGTH_SHORT).show();
			}
			try {
				JSONObject object=new JSONObject(result);
				// getBoolean throws JSONException when "success" is missing or not boolean; the
				// catch below only prints it.
				boolean value=object.getBoolean("success");
				List<String> list=new ArrayList<String>();
				if(value){
					JSONArray codes=object.getJSONArray("obj");
					if(codes.length()==0){
						Toast.makeText(ActivDetialActivity.this, "没有数据", Toast.LENGTH_SHORT).show();
					}else{
						for(int i=0;i<codes.length();i++){
							// Each element of "obj" is cast to JSONObject and its "code" string is
							// kept.
							list.add(((JSONObject)codes.opt(i)).getString("code"));
						}
						// This local builder shadows the ProgressDialog field named dialog.
						CodeDialog.Builder dialog=new CodeDialog.Builder(ActivDetialActivity.this);
						View v=LayoutInflater.from(ActivDetialActivity.this).inflate(R.layout.buycode, null);
						GridView gvGridView=(GridView)v.findViewById(R.id.buycode_gridView);
						BuyCode adapter=new BuyCode(list);
						gvGridView.setAdapter(adapter);
						dialog.setTitle("(第"+news.getGooddata()+"期)"+news.getGoodname())
						.setCount(winner.getCount()+"人次").setContentView(v)
						.setNegativeButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						dialog.create().show();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Lists the code strings in the grid; getItem returns the position itself, not the string.
	 */
	class BuyCode extends BaseAdapter{
		private List<String> list;
		public BuyCode(List<String> list){
			this.list=list;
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
			ViewHolder1 holder=null;
			// Reuses a recycled row and its ViewHolder1 tag, so only the text changes per
			// position.
			if(convertView==null){
				holder=new ViewHolder1();
				convertView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.buycode_item, null);
				holder.code=(TextView)convertView.findViewById(R.id.tv_code);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder1)convertView.getTag();
			}
			holder.code.setText(list.get(position));
			return convertView;
		}
		
	}
	class ViewHolder1{
		TextView code;
	}
}
