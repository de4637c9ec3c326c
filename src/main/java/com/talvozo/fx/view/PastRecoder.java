/*
 * Lists past records for the id passed in the launching Intent. onCreate reads that id and builds
 * the views; initData fetches AppContext.getPastList(id) once on a worker thread and posts a
 * result code to mHandler1. On success the handler stores the list in pastList and attaches a new
 * PastAdapter, which renders each record's title, name, count, code and picture. There is no
 * paging or refresh.
 */
package com.talvozo.fx.view;

import android.app.Activity;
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
import android.widget.TextView;

import com.talvozo.fx.R;
import com.talvozo.fx.app.AppContext;
import com.talvozo.fx.app.AppException;
import com.talvozo.fx.bean.PastList;
import com.talvozo.fx.bean.PastRecord;
import com.talvozo.fx.common.BitmapManager;
import com.talvozo.fx.common.JsonUtil;
import com.talvozo.fx.common.StringUtils;
import com.talvozo.fx.common.UIHelper;

import java.util.List;

public class PastRecoder extends Activity {

	private ImageView iv_back;
	private ListView lv_recoder;
	private List<PastRecord> pastList;
	private AppContext appContext;
	private BitmapManager bmpManager;
	private PastAdapter adapter;
	private ListView lv;
	private String id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.past_record);
		appContext=(AppContext) getApplication();
		bmpManager = new BitmapManager(BitmapFactory.decodeResource(getResources(),
				R.drawable.umeng_socialize_share_pic));
		// The "id" extra is passed unchanged to getPastList, so a launch without that extra
		// requests with null.
		id=getIntent().getStringExtra("id");
		initView();
	}
	
	private void initView(){
		lv_recoder=(ListView)findViewById(R.id.lv_past);
		iv_back=(ImageView)findViewById(R.id.iv_activite_back);
		// lv and lv_recoder are found by the same id, so they refer to the same ListView; lv is
		// the one given the adapter.
		lv=(ListView)findViewById(R.id.lv_past);
		iv_back.setOnClickListener(listener);
		initData();
	}
	
	private void initData(){
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					// A count of 0 maps to -1 and an AppException to -2; only code 1 carries a
					// list in msg.obj.
					PastList list = appContext.getPastList(id);
					if (list.getPastCount() > 0) {
						msg.what = 1; // 成功
						msg.obj = list.getPastlist();
					} else {
						msg.what = -1; // 没有数据
					}
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -2; // 失败
					msg.obj = e;
				}
				mHandler1.sendMessage(msg);
			}
		}.start();
	}
	
	
	View.OnClickListener listener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_activite_back:
				finish();
				break;
				
			default:
				break;

			}
		}
	};
	
	
	/**
	 * Created on the main thread with the activity, so handleMessage may touch the list view.
	 */
	Handler mHandler1=new Handler(){
		public void handleMessage(Message msg){
			if(msg.what==1){
				pastList=(List<PastRecord>) msg.obj;
				// A fresh adapter is made only after pastList is set, so getCount never reads a
				// null list.
				adapter = new PastAdapter();
				lv.setAdapter(adapter);
			}else if(msg.what==-1){
				UIHelper.ToastMessage(PastRecoder.this, "无数据");
			}else if(msg.what==-2){
				UIHelper.ToastMessage(PastRecoder.this, R.string.xml_parser_failed);
			}
		}
	};
	
class PastAdapter extends BaseAdapter{
		
		public int getCount(){
			return pastList.size();
		}
		
		public Object getItem(int position){
			return position;
		}
		
		public long getItemId(int position){
			return position;
		}
		
		public View getView(int position,View convertView,ViewGroup parent){
			ViewHolder holder;
			if(convertView==null){
				holder=new ViewHolder();
				convertView=((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.past_record_item, null);
				holder.title=(TextView)convertView.findViewById(R.id.textView1);
				holder.img=(ImageView)convertView.findViewById(R.id.imageView1);
				holder.name=(TextView)convertView.findViewById(R.id.textView3);
				holder.count=(TextView)convertView.findViewById(R.id.textView5);
				holder.code=(TextView)convertView.findViewById(R.id.textView7);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder)convertView.getTag();
			}
			// The title is 第N期 followed by the reveal time, formatted by JsonUtil.getCurrentTime,
			// in parentheses.
			holder.title.setText("第"+pastList.get(position).getData()+"期(揭晓时间:"+JsonUtil.getCurrentTime(pastList.get(position).getTime())+")");
			holder.name.setText(pastList.get(position).getName());
			// Concatenating with "" turns the value into a String, so setText shows it as text
			// whatever type getCount returns.
			holder.count.setText(""+pastList.get(position).getCount());
			holder.code.setText(pastList.get(position).getCode());
			String imgURL = pastList.get(position).getPicurl();
			if (StringUtils.isEmpty(imgURL)||imgURL.endsWith("portrait.gif")) {
				holder.img.setImageResource(R.drawable.umeng_socialize_share_pic);
			} else{
				if(!imgURL.contains("http")){
					imgURL="http://www.img-server.example"+imgURL;
				}
				bmpManager.loadBitmap(imgURL, holder.img);
			}
			return convertView;
		}
		
	}
	
	class ViewHolder{
		ImageView img;
		TextView title;
		TextView name;
		TextView count;
		TextView code;
	}
}
