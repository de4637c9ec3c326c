/*
 * Shows one shared-order entry whose int id comes from the intent extra "id". If the device is
 * online, initView starts a task that posts the id and parses a reply whose obj field is itself a
 * JSON string. That inner object fills the text views, and its icon and image paths are loaded
 * through LoadBitmap. A false success flag, a failed request or a parse error leaves the views
 * unfilled.
 */
package com.talvozo.fx.view;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talvozo.fx.R;
import com.talvozo.fx.app.AppContext;
import com.talvozo.fx.common.HttpUtils;
import com.talvozo.fx.common.JsonUtil;
import com.talvozo.fx.common.LoadBitmap;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareDetial extends Activity {
	
	private ImageView iv_back,iv_user,iv_share;
	private TextView tv_pname,tv_code,tv_time,tv_share_title,tv_share_time,tv_share_content,tv_username;
	private int id;
	private AppContext appContext;
	private LoadBitmap manager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shared_detail);
		appContext=(AppContext) getApplication();
		// Built with a drawable resource id; it loads the icon and the share image into their
		// ImageViews.
		manager=new LoadBitmap(R.drawable.umeng_socialize_share_pic);
		// Defaults to 0 when the extra is absent, and then "0" is posted as the id.
		id=getIntent().getIntExtra("id", 0);
		initView();
	}

	private void initView() {
		iv_user=(ImageView) findViewById(R.id.iv_user);
		iv_share=(ImageView) findViewById(R.id.iv_share_pic);
		
		tv_pname=(TextView) findViewById(R.id.tv_pname);
		tv_code=(TextView) findViewById(R.id.tv_luckycode);
		tv_time=(TextView) findViewById(R.id.tv_time);
		tv_share_title=(TextView) findViewById(R.id.tv_sharedetail_title);
		tv_share_time=(TextView) findViewById(R.id.tv_sharedetail_time);
		tv_share_content=(TextView) findViewById(R.id.tv_sharedetail_content);
		tv_username=(TextView) findViewById(R.id.tv_username);
		
		iv_back=(ImageView) findViewById(R.id.iv_sun_back);
		iv_back.setOnClickListener(listener);
		// The request starts only after every view is looked up, because onPostExecute writes into
		// all of them.
		if(appContext.isNetworkConnected()){
			new getDetail().execute("http://www.shop.example/m_activity_v2/getActivitySunSingleInfo");
		}else{
			Toast.makeText(ShareDetial.this, "无网络，请刷新", Toast.LENGTH_SHORT).show();
		}
		
	}
	
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_sun_back:
				finish();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Posts the id form off the UI thread with no progress dialog, then fills the screen in
	 * onPostExecute.
	 */
	class getDetail extends AsyncTask<String, Void, String>{

		@Override
		protected String doInBackground(String... params) {
						Map<String, String> param = new HashMap<String, String>();
						param.put("id", String.valueOf(id));
						String result = HttpUtils.submitPostData(param, "utf-8",
								params[0]);
						return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// After this toast the JSON parse still runs and throws a JSONException, which is
			// caught, so the views stay empty.
			if(result.equals("err")){
				Toast.makeText(ShareDetial.this, "获取数据失败", Toast.LENGTH_SHORT).show();
			}
			
			JSONObject object;
			try {
				object = new JSONObject(result);
				boolean value=object.getBoolean("success");
				// The value is discarded, but getString throws when msg is missing, which stops
				// the whole fill.
				object.getString("msg");
				String info;
				if(value){
					// "obj" holds the detail as a JSON string
					info=object.getString("obj");
					JSONObject detail=new JSONObject(info);
					
					// org.json's getString returns the text "null" for a JSON null, which is why
					// the checks below compare against "null".
					String userpic=detail.getString("icon");
					String ename=detail.getString("ename");
					String name=detail.getString("name");
					String spic=detail.getString("imgpath");
					// only relative image paths are loaded, prefixed with the server host
					if(!userpic.equals("null")&&!userpic.contains("http")){
						manager.loadBitmap("http://www.shop.example"+userpic, iv_user);
					}
					// A JSON null ename shows the anonymous label; any other value is shown as it
					// is.
					if(ename.equals("null")){
						tv_username.setText("匿名用户");
					}else{
						tv_username.setText(ename+"");
					}
					// The issue number goes inside the bracketed label, then the name follows; for
					// newdata 12 the text begins "(第12期)".
					tv_pname.setText("(第"+detail.getString("newdata")+"期)"+name);
					tv_code.setText(detail.getString("code")+"");
					// getLong throws when ftime is missing or not numeric; otherwise
					// JsonUtil.getCurrentTime formats the number into the text shown.
					tv_time.setText(JsonUtil.getCurrentTime(detail.getLong("ftime"))+"");
					tv_share_title.setText(name+"  来晒单了");
					tv_share_time.setText(JsonUtil.getCurrentTime(detail.getLong("createtime"))+"");
					tv_share_content.setText(detail.getString("comment")+"");
					
					// The share image uses loadBitmapnoround while the icon uses loadBitmap; both
					// take the same host prefix and the same null and http checks.
					if(!spic.equals("null")&&!spic.contains("http")){
						manager.loadBitmapnoround("http://www.shop.example"+spic, iv_share);
					}
					
					
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		
	}

}
