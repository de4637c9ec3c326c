/*
 * Order confirmation screen for the cart rows passed in by ShopFragment: it lists each row's title
 * and image, the user's stored balance and the total, which is the sum of quantities. Paying first
 * requires a stored phone other than "0", else the user goes to PersonaldataActivity; then the
 * total must not exceed the balance, else the user goes to Recharge. shop() submits the rows on a
 * worker thread while a progress dialog shows. On success mHandler deducts the total from the
 * stored balance, marks every row's status in the database, broadcasts refresh actions to other
 * screens and finishes.
 */
package com.talvozo.fx.view;

import android.app.Activity;
import android.app.ProgressDialog;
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talvozo.fx.R;
import com.talvozo.fx.app.AppContext;
import com.talvozo.fx.app.AppException;
import com.talvozo.fx.bean.Shopcar;
import com.talvozo.fx.common.BitmapManager;
import com.talvozo.fx.common.JsonUtil;
import com.talvozo.fx.common.MyDatabase;
import com.talvozo.fx.common.SPUtil;
import com.talvozo.fx.common.StringUtils;
import com.talvozo.fx.common.UIHelper;

import java.util.ArrayList;

public class ShopListActivity extends Activity {

	private TextView tv_balance,tv_count,tv_money;
	private Button btn_pay;
	private ListView lv;
	private ArrayList<Shopcar> list;
	private BitmapManager bmpManager;
	private ShopAdapter adapter;
	private ProgressDialog dialog;
	private ImageView iv_back;
	private AppContext context;
	private MyDatabase db;
	private String money;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shoplist);
		dialog = new ProgressDialog(this);
		bmpManager = new BitmapManager(BitmapFactory.decodeResource(
        		getResources(), R.drawable.umeng_socialize_share_pic));
		context = (AppContext)getApplication();
		db = new MyDatabase(this);
		// Requires the "shoplist" extra; without it list is null and initData fails at
		// list.size().
		list = (ArrayList<Shopcar>) getIntent().getSerializableExtra("shoplist");
		initData();
	}

	private void initData() {
		lv = (ListView)findViewById(R.id.lv_shoplist);
		tv_count = (TextView)findViewById(R.id.tv_shoplistcount);
		tv_money = (TextView)findViewById(R.id.tv_money);
		btn_pay = (Button)findViewById(R.id.btn_pay);
		iv_back = (ImageView)findViewById(R.id.iv_shopcar_back);
		tv_balance = (TextView)findViewById(R.id.tv_balance);
		// getUserMoney must return a decimal integer string, since ifZoMoney and mHandler parse it
		// with Integer.parseInt.
		tv_balance.setText(SPUtil.instance.getUserMoney(this)+"金币");
		adapter = new ShopAdapter();
		lv.setAdapter(adapter);
		btn_pay.setOnClickListener(listener);
		iv_back.setOnClickListener(listener);
		tv_count.setText("共参与"+list.size()+"件物品"+",总计：￥");
		tv_money.setText(""+getMoney());
	}
	
	private int getMoney(){
		int count=0;
		for(int i=0;i<list.size();i++){
			count+=list.get(i).getCount();
		}
		return count;
	}

	/**
	 * Example: a total of 12 against a stored balance of "10" gives false, and a total of 10 gives
	 * true.
	 */
	private boolean ifZoMoney(){
		int shopmoney = getMoney(),usermoney = Integer.parseInt(SPUtil.instance.getUserMoney(this));
		return shopmoney<=usermoney?true:false;
	}
	   
    /**
     * The dialog shown here is dismissed by mHandler whichever outcome arrives.
     */
    public void shop(){
    	dialog.setMessage("正在提交...");
    	dialog.show();
    	new Thread(){
			public void run() {
				Message msg=new Message();
				try {
					String result = context.shop(getJson());
					msg.what = 1;
					msg.obj = result;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -2;
					msg.obj = e;
				}
				mHandler.sendMessage(msg);
			};
    	}.start();
    }
	
	private String getJson(){
    	return JsonUtil.changeArrayDateToJson(list,SPUtil.instance.getUserId(this));
    }
	
	/**
	 * Each row is marked by its database id, with a single close after the loop.
	 */
	public void setStatus(){
    	for(int i=0;i<list.size();i++){
    		db.setShopstatus(list.get(i).getId());
    	}
    	db.close();
	}
    
    class ShopAdapter extends BaseAdapter{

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
			final ViewHolder holder;
			if(convertView == null){
				holder = new ViewHolder();
				LayoutInflater lif = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = lif.inflate(R.layout.shoplist_item, null);
				holder.title = (TextView)convertView.findViewById(R.id.tv_shoplistname);
				holder.img = (ImageView)convertView.findViewById(R.id.iv_shoplistpic);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			
			holder.title.setText(list.get(position).getTitle());
            String imgURL = list.get(position).getPicurl();
            if (StringUtils.isEmpty(imgURL) || imgURL.endsWith("portrait.gif")) {
            	holder.img.setImageResource(R.drawable.umeng_socialize_share_pic);
            } else {
                if(!imgURL.contains("http")){
                	imgURL = "http://www.shop.example"+imgURL;
                }
                bmpManager.loadBitmap(imgURL, holder.img);
            }
			return convertView;
		}
    	
    }
    
    class ViewHolder{
    	ImageView img;
    	TextView title;
    }
    
    View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_pay:
				ifZoMoney();
				if(SPUtil.instance.getUserPhone(ShopListActivity.this).equals("0")){
					Toast.makeText(ShopListActivity.this, "请先认证用户", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(ShopListActivity.this, PersonaldataActivity.class);
					startActivity(intent);
					ShopListActivity.this.finish();
				}else{
					// Only this branch submits; the other branches leave this screen with
					// finish().
					if(ifZoMoney()){
						shop();
					}else{
						Toast.makeText(ShopListActivity.this, "余额不足，请充值", Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(ShopListActivity.this, Recharge.class);
						startActivity(intent);
						ShopListActivity.this.finish();
					}	
				}	
				break;
				
			case R.id.iv_shopcar_back:
				finish();
				break;

			default:
				break;
			}
		}
	};
	
	Handler mHandler = new Handler(){
		  
		   public void handleMessage(android.os.Message msg) {

			   // The balance is recomputed locally from the stored value, not taken from the
			   // server's reply.
			   if(msg.what==1){
				  adapter.notifyDataSetChanged();
				  context.delObject("newslist_");
				  context.delObject("lotterylist_");
				  // 重置余额
				  int money = Integer.parseInt(SPUtil.instance.getUserMoney(ShopListActivity.this));
				  // Example: a stored balance of 50 and a total of 12 leave 38, which is both
				  // shown and saved.
				  int m = money-getMoney();
				  tv_balance.setText(m+"金币");
				  // 重置用户余额
				  SPUtil.instance.setUserMoney(ShopListActivity.this, String.valueOf(m));
				  // 提交成功清空购物车
				  setStatus();
				  String result = (String) msg.obj;
				  Toast.makeText(ShopListActivity.this, result, Toast.LENGTH_SHORT).show();
				  Intent intent = new Intent("com.talvozo.fxiang.showfragment");
				  // Asks the host screen to show the home tab.
				  intent.putExtra("id", MainActivity.TAB_HOME);
				  sendBroadcast(intent);
				  // 刷新首页
				  Intent hintent = new Intent("com.talvozo.fxiang.updatehome");
				  sendBroadcast(hintent);
				  // 刷新最新中数据
				  Intent sintent = new Intent("com.talvozo.fxiang.updatenew");
				  sendBroadcast(sintent);
				  // 刷新购物车
				  Intent shopcar = new Intent("com.talvozo.fxiang.updateshop");
				  sendBroadcast(shopcar);
					// The same action ShopFragment sends when a row is deleted.
					Intent shopIntent = new Intent("com.talvozo.fxiang.showshopcount");
					sendBroadcast(shopIntent);
				  // 刷新我的
				  Intent myintent = new Intent("com.talvozo.fxiang.updatemy");
				  sendBroadcast(myintent);
				  finish();
			   }else if(msg.what==-2) {	
					UIHelper.ToastMessage(ShopListActivity.this, R.string.xml_parser_failed);
			   }
			   // Runs for both outcomes, closing the dialog opened in shop().
			   dialog.dismiss();
		   }
	   };
}
