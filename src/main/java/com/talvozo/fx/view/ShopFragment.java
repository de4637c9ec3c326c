/*
 * Shows the cart rows stored in MyDatabase as a list where each row's quantity can be raised,
 * lowered or deleted, and keeps a total label beside it. The rows are loaded into list by
 * db.selectAll(); ShopAdapter draws them and binds per-row click listeners. Each listener changes
 * list or the database, then refreshes the label and calls notifyDataSetChanged. A broadcast
 * receiver, registered when the view is created and unregistered when it is destroyed, reloads
 * everything on the "updateshop" action. The shop button hands list to ShopListActivity, and
 * shop() submits the cart on a worker thread, reporting back through mHandler.
 */
package com.talvozo.fx.view;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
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
import com.talvozo.fx.common.LoadBitmap;
import com.talvozo.fx.common.MyDatabase;
import com.talvozo.fx.common.SPUtil;
import com.talvozo.fx.common.StringUtils;
import com.talvozo.fx.common.UIHelper;

import java.util.ArrayList;

public class ShopFragment extends Fragment {
	private ListView lv;
	private Button btn_goall, btn_shop;
	private CheckBox cBox;
	private BitmapManager bmpManager;
	private ShopAdapter adapter;
	private MyDatabase db;
	/**
	 * Single row store shared by the adapter, the quantity and delete listeners, getJson and the
	 * receiver; it is either mutated in place or replaced by a fresh selectAll() result.
	 */
	private ArrayList<Shopcar> list;
	/**
	 * count keeps the last db.getShopcount() result, which the label shows after a load or delete.
	 */
	private int count,lid;
	private TextView tv_count;
	private AppContext context;
	// 图片加载
	private LoadBitmap manager;
	private boolean isPrepared;
	private updateDataReceiver receiver;
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_main_shop, container,
                false);
        // Order matters: initView must find lv and tv_count before initData writes to them, and
        // initData creates the adapter that onResume, the listeners and the receiver later notify.
        initView(view);
		init();
        initData();
        return view;
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	// Quantities edited in the list are written back once more before the
    	// rows are reloaded here; on the first resume the list is still null and nothing is
    	// written.
    	if(list!=null){
    		db.setShopcounts(list);
    	}
    	// Replacing list is enough for the adapter, since ShopAdapter reads the field on every
    	// call instead of keeping its own copy.
    	list = db.selectAll();
    	db.close();
    	adapter.notifyDataSetChanged();
    }
    
    @Override
    public void onDestroyView() {
    	super.onDestroyView();
    	// 解除广播
    	getActivity().unregisterReceiver(receiver);
    }
    
    private void init(){
    	receiver = new updateDataReceiver();
    	IntentFilter filter = new IntentFilter("com.talvozo.fxiang.updateshop");
		getActivity().registerReceiver(receiver, filter);
    } 
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// Created in onCreate, which runs before onCreateView, so initData already has a database
    	// to read.
    	db = new MyDatabase(getActivity());
    	bmpManager = new BitmapManager(BitmapFactory.decodeResource(
        		getActivity().getResources(), R.drawable.umeng_socialize_share_pic));
        manager = new LoadBitmap(R.drawable.umeng_socialize_share_pic); // 图片加载
    	context = (AppContext)getActivity().getApplication();
    }

    private void initView(final View view) {
    	btn_goall = (Button)view.findViewById(R.id.btn_guang);
    	btn_shop = (Button)view.findViewById(R.id.btn_shop);
    	lv = (ListView)view.findViewById(R.id.lv_shopcar);
    	tv_count = (TextView)view.findViewById(R.id.tv_goodcount);
    	btn_goall.setOnClickListener(listener);
    	btn_shop.setOnClickListener(listener);
    }
    
    private void initData(){
    	list = db.selectAll();
    	count = db.getShopcount();
    	db.close();
    	// On first load the label shows the database count; after a quantity change it shows
    	// getMoney() instead.
    	tv_count.setText("￥"+count);
    	adapter = new ShopAdapter();
        lv.setAdapter(adapter);
    }
    
    /**
     * The network call runs on its own thread; the result returns as a Message, with what=1
     * carrying the server's string or what=-2 carrying the AppException.
     */
    public void shop(){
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
    
    /** The cart's total: one coin a share, the sum of the list's quantities. */
    private int getMoney(){
    	int money=0;
    	for(int i=0;i<list.size();i++){
    		money+=list.get(i).getCount();
    	}
    	return money;
    }
    
    private String getJson(){
    	// Serialises the whole current list together with the stored user id.
    	return JsonUtil.changeArrayDateToJson(list,SPUtil.instance.getUserId(getActivity()));
    }
    
    /**
     * Holds no data of its own: every method reads list, and getItem and getItemId both return the
     * position itself.
     */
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// A recycled row already carries its ViewHolder as its tag, so the lookups run only
			// once per inflated row.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = getActivity().getLayoutInflater().inflate(R.layout.shopcar_item, null);
				holder.title = (TextView)convertView.findViewById(R.id.tv_shoptitle);
				holder.tcount = (TextView)convertView.findViewById(R.id.tv_shoptotal);
				holder.pcount = (TextView)convertView.findViewById(R.id.tv_shopplus);
				holder.count = (EditText)convertView.findViewById(R.id.et_shopcount);
				holder.img = (ImageView)convertView.findViewById(R.id.iv_shoppic);
				holder.del = (ImageView)convertView.findViewById(R.id.iv_shopdel);
				holder.btnadd = (ImageView)convertView.findViewById(R.id.btn_shopadd);
				holder.btnplus = (ImageView)convertView.findViewById(R.id.btn_shopplus);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			// Both fields must hold decimal integers, or parseInt throws NumberFormatException;
			// for example, a total of 100 with 30 taken shows 剩余：70.
			int tcount = Integer.parseInt(list.get(position).getTcount());
			int shoped = Integer.parseInt(list.get(position).getPcount());
			holder.title.setText(list.get(position).getTitle());
			holder.tcount.setText("总需："+tcount);
			holder.pcount.setText("剩余："+(tcount-shoped));
			holder.count.setText(list.get(position).getCount()+"");
            String imgURL = list.get(position).getPicurl();
            // Empty URLs and ones ending in portrait.gif get the bundled placeholder; a URL
            // without "http" is treated as a path and gets the site host prepended.
            if (StringUtils.isEmpty(imgURL) || imgURL.endsWith("portrait.gif")) {
            	holder.img.setImageResource(R.drawable.umeng_socialize_share_pic);
            } else {
                if(!imgURL.contains("http")){
                	imgURL = "http://www.shop.example"+imgURL;
                }
				manager.loadBitmapnoround(imgURL, holder.img);
            }
            // Keyed by the row's database id rather than its position, so the right row is
            // targeted even if list has been reloaded.
            holder.del.setOnClickListener(new delShopListener(list.get(position).getId()));
            // Read back from the EditText just filled, this equals the row's stored count at bind
            // time; each tap starts from that captured value, and the rebind after
            // notifyDataSetChanged captures the new one.
            int countValue = Integer.parseInt(holder.count.getText().toString());
            lid = list.get(position).getId();
            holder.btnadd.setOnClickListener(new addShopListener(position,countValue));
            holder.btnplus.setOnClickListener(new plusShopListener(position,countValue));
			return convertView;
		}
    }
    
    class ViewHolder{
    	ImageView img,del,btnadd,btnplus;
    	TextView title,tcount,pcount;
    	EditText count;
    }
    
    View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Only btn_shop has a case, so clicks on btn_goall fall to default and do nothing;
			// checkout opens only when the re-read count is non-zero.
			case R.id.btn_shop:
				count = db.getShopcount();
				if(count!=0){
					Intent intent = new Intent(getActivity(), ShopListActivity.class);
					// list goes as a Serializable extra under "shoplist", the key ShopListActivity
					// reads it back with.
					intent.putExtra("shoplist", list);
					startActivity(intent);
				}
				break;

			default:
				break;
			}
		}
	};
	
   /**
    * id here is a position in list, not a database id.
    */
   class addShopListener implements View.OnClickListener{
	   private int id;
	   private int count;
	   public addShopListener(int id,int count) {
		   this.id = id;
		   this.count = count;
	   }

	@Override
	public void onClick(View view) {
		// Example: a bound quantity of 3 becomes 4, and the total label shows the cart's new sum.
		list.get(id).setCount(count+1);
		// The whole list is written back, not only the changed row.
		db.setShopcounts(list);
		db.close();
		tv_count.setText("￥"+getMoney());
		adapter.notifyDataSetChanged();
	}
    	
    }
   
   /**
    * Lowers the row's quantity by one from the value captured at bind time: a bound 5 becomes 4.
    */
   class plusShopListener implements View.OnClickListener{
	   private int id;
	   private int count;
	   public plusShopListener(int id,int count) {
		   this.id = id;
		   this.count = count;
	   }

	@Override
	public void onClick(View view) {
		// 数量最少为1
		if(count==1){
			list.get(id).setCount(1);
		}else{
			list.get(id).setCount(count-1);
		}
		db.setShopcounts(list);
		db.close();
		tv_count.setText("￥"+getMoney());
		adapter.notifyDataSetChanged();
	}
    	
    }
   
   class delShopListener implements View.OnClickListener{	   
	   private int id;
	   public delShopListener(int id) {
		   this.id = id;
	   }

	@Override
	public void onClick(View view) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
		dialog.setTitle("提示").setMessage("是否删除")
			.setPositiveButton("删除", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					// This broadcast goes out before the row's status changes and before the
					// reload below.
					Intent intent = new Intent("com.talvozo.fxiang.showshopcount");
					getActivity().sendBroadcast(intent);
					// The count and the rows are then re-read so the label and list match the
					// database after the status change.
					db.setShopstatus(id);
					count = db.getShopcount();
					list = db.selectAll();
					db.close();
					tv_count.setText("￥"+count);
					adapter.notifyDataSetChanged();	
				}
			});
			dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			dialog.create().show();
	}
    	
    }
   
   /**
    * Receives shop()'s messages; on success it drops the cached "newslist_" object and toasts the
    * server's text.
    */
   Handler mHandler = new Handler(){
	   public void handleMessage(Message msg) {
		   if(msg.what==1){
			   context.delObject("newslist_");
			   String result = (String) msg.obj;
			   Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT).show();
		   }
		   else if(msg.what==-2) {	
				UIHelper.ToastMessage(getActivity(), R.string.xml_parser_failed);
		   }	   
	   };
   };
	
	  /**
	   * Reloads rows and count and resets the label to the database count, the same refresh the
	   * delete dialog does.
	   */
	  class updateDataReceiver extends BroadcastReceiver{

		  @Override
		  public void onReceive(Context context, Intent intent) {
			  list = db.selectAll();
			  count = db.getShopcount();
			  db.close();
			  tv_count.setText("￥"+count);
			  adapter.notifyDataSetChanged();
		  }
		
	  }

}
