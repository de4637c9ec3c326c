/*
 * Shows the list of shared-order records for the id passed in the launching intent, with a back
 * button. onCreate reads the id and binds the views, then initData fetches the records on a worker
 * thread and reports the outcome to mHandler1 as a message code. On the main thread the handler
 * stores the list in sunList and builds PastAdapter, or shows a toast when the list is empty or
 * loading failed. PastAdapter and the row click listener both read sunList by position, so the
 * list must be set before the adapter is attached. Tapping a row opens ShareDetial with that
 * record's id.
 */
package com.talvozo.fx.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talvozo.fx.R;
import com.talvozo.fx.app.AppContext;
import com.talvozo.fx.app.AppException;
import com.talvozo.fx.bean.SunList;
import com.talvozo.fx.bean.SunRecord;
import com.talvozo.fx.common.BitmapManager;
import com.talvozo.fx.common.JsonUtil;
import com.talvozo.fx.common.StringUtils;
import com.talvozo.fx.common.UIHelper;

import java.util.List;

/**
 * 晒单记录界面
 */
public class SunRecoder extends Activity {
	
	/**
	 * Receives PastAdapter only after a non-empty list has arrived, so it stays empty on the empty
	 * and error paths.
	 */
	private ListView lv;
	private PastAdapter adapter;
	private ImageView iv_back;
	private ListView lv_recoder;
	private AppContext appContext;
	private BitmapManager bmpManager;
	/**
	 * Written only by mHandler1 on the main thread, before initAdapter runs; the adapter and the
	 * click listener index into it by row position.
	 */
	private List<SunRecord> sunList;
	/**
	 * Taken from the intent extra "id" and passed to getSunList on the worker thread.
	 */
	private String id;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sun_record);
		appContext=(AppContext)getApplication();
		// Built with the same default share image that getView falls back to when a record has no
		// usable picture URL.
		bmpManager=new BitmapManager(BitmapFactory.decodeResource(getResources(),
				R.drawable.umeng_socialize_share_pic));
		// Must be read before initView, because initView starts the fetch thread that uses it.
		id=getIntent().getStringExtra("id");
		initView();
	}

	private void initView(){
		lv=(ListView)findViewById(R.id.lv_sun);
		iv_back=(ImageView)findViewById(R.id.iv_activite_back);
		iv_back.setOnClickListener(listener);
		initData();
	}
	
	private void initData(){
		// Runs the fetch off the main thread; message codes are 1 for a list in obj, -1 for no
		// records and -2 for an AppException in obj.
		new Thread(){
			public void run() {
				Message msg=new Message();
				try {
					SunList sl=appContext.getSunList(id);
					// A count of zero or less sends -1, so the adapter is only ever built over a
					// non-empty list.
					if(sl.getSunCount()>0){
						msg.what=1;
						msg.obj=sl.getSundlist();
					}else{
						msg.what=-1;
					}
				} catch (AppException e) {
					e.printStackTrace();
					msg.what=-2;
					msg.obj=e;
				}
				// Each outcome caught above ends in exactly one message, so the handler always
				// receives one result per load.
				mHandler1.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * Created as a field while the activity is constructed on the main thread, so handleMessage
	 * runs where the views can be touched.
	 */
	Handler mHandler1=new Handler(){
		public void handleMessage(Message msg) {
			if(msg.what==1){
				// obj was set from getSundlist on the worker thread, which is why it can be cast
				// back to the record list here.
				sunList=(List<SunRecord>) msg.obj;
				initAdapter();
			}else if(msg.what==-1){
				UIHelper.ToastMessage(SunRecoder.this, "还没人来晒单");
			}else if(msg.what==-2){
				UIHelper.ToastMessage(SunRecoder.this, R.string.xml_parser_failed);
			}
		};
	};
	
	private void initAdapter(){
		adapter=new PastAdapter();
		lv.setAdapter(adapter);
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			// The list has no header rows, so the row position is used directly as the sunList
			// index.
			SunRecord s=	 sunList.get(position);
				Intent intent=new Intent(SunRecoder.this,ShareDetial.class);
				intent.putExtra("id", s.getId());
				startActivity(intent);
			}
		});
	}
	
	/**
	 * Reads sunList directly instead of keeping its own copy, so getCount equals the list size.
	 */
	class PastAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return sunList.size();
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
		     ViewHolder holder=null;
				
			// A new row view is inflated only when no recycled one is given; the holder is kept in
			// the view's tag so later binds skip findViewById.
			if(convertView==null){
				holder=new ViewHolder();
				LayoutInflater inflater=(LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.sun_record_item, null);
				holder.title=(TextView)convertView.findViewById(R.id.tv_sunname);
				holder.img=(ImageView)convertView.findViewById(R.id.iv_sunpic);
				holder.time=(TextView)convertView.findViewById(R.id.tv_suntime);
				holder.content=(TextView)convertView.findViewById(R.id.tv_suncontent);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder)convertView.getTag();
			}
			// The title is the poster's name followed by the fixed suffix "来晒单了".
			holder.title.setText(sunList.get(position).getName()+"来晒单了");
			holder.time.setText(JsonUtil.getCurrentTime(sunList.get(position).getSuntime()));
			holder.content.setText(sunList.get(position).getContent());
			String imgURL=sunList.get(position).getSunpic();
			// The default image is set explicitly here because a recycled row could otherwise keep
			// the previous record's picture.
			if(StringUtils.isEmpty(imgURL)||imgURL.endsWith("portrait.gif")){
				//如果没有图片显示默认的
				holder.img.setImageResource(R.drawable.umeng_socialize_share_pic);
			}else{
				// Any URL that contains "http" anywhere is used unchanged; a relative path such as
				// "/upload/a.jpg" gets the server host prefixed.
				if(!imgURL.contains("http")){
					imgURL="http://www.appserver.example"+imgURL;
				}
				bmpManager.loadBitmap(imgURL, holder.img);
			}
			return convertView;
		}
	}

	class ViewHolder {

		// 标题
		TextView title;

		// 内容
		TextView content;

		// 图片
		ImageView img;
		
		//时间
		TextView time;

	}
	
	/**
	 * Only the back image is handled, and it closes this screen.
	 */
	View.OnClickListener listener=new View.OnClickListener(){

		@Override
		public void onClick(View arg0) {
		switch(arg0.getId()){
		case R.id.iv_activite_back:
			finish();
			break;
			default:break;
		}
		}  
		
	};
}
