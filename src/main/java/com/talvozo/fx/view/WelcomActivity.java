/*
 * Shows a splash screen for two seconds, then opens MainActivity and closes itself. While it
 * waits, initBanner loads banners on a worker thread and hands them through mHandler2 to the
 * shared AppContext. When the network is up and a user id and phone are stored, a setup task also
 * posts that id to the server and writes the returned profile fields into SPUtil preferences. The
 * two-second timer does not wait for either background job, so their results can arrive after
 * MainActivity has started.
 */
package com.talvozo.fx.view;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.talvozo.fx.R;
import com.talvozo.fx.app.AppContext;
import com.talvozo.fx.app.AppException;
import com.talvozo.fx.bean.BannerList;
import com.talvozo.fx.common.HttpUtils;
import com.talvozo.fx.common.LoadBitmap;
import com.talvozo.fx.common.SPUtil;
import com.talvozo.fx.common.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WelcomActivity extends Activity{
	
	private LoadBitmap manager;
	private AppContext context;
	/**
	 * Created as a field, so it is bound to the main thread's looper and handleMessage runs on the
	 * UI thread. Only what == 1 stores the list in AppContext; the -1 (no banners) and -2
	 * (AppException) codes from initBanner leave bannerList unchanged.
	 */
	Handler mHandler2 = new Handler() {

		public void handleMessage(Message msg) {

			if (msg.what == 1) {
				context.bannerList = (BannerList) msg.obj;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_welcom);
		context=((AppContext)getApplication());
		initBanner();
		// The profile refresh runs only when a non-"0", non-empty user id and a non-empty phone
		// are already stored, meaning a user has signed in before.
		if(context.isNetworkConnected()){
			if(!SPUtil.instance.getUserId(WelcomActivity.this).equals("0")&&!StringUtils.ifNull(SPUtil.instance.getUserId(WelcomActivity.this))&&!StringUtils.ifNull(SPUtil.instance.getUserPhone(WelcomActivity.this))){
				setup setup=new setup();
				setup.execute("http://www.app-server.example/m_tuser_v3/getUser");
			}
		}else{
			Toast.makeText(WelcomActivity.this, "无网络，稍后执行", Toast.LENGTH_SHORT).show();
		}
		// Scheduled regardless of the branches above, so the splash always lasts about 2000 ms
		// even offline or while setup is still running.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
			        Intent mainIntent = new Intent(WelcomActivity.this,MainActivity.class);
			        WelcomActivity. this.startActivity(mainIntent);
			        WelcomActivity. this .finish(); // 结束欢迎界面Activity
			}
		}, 2000);
	}
	/**
	 * Runs getBanner on a plain thread rather than the UI thread and always sends exactly one
	 * Message, whose what field is 1, -1 or -2.
	 */
	public void initBanner() {
		new Thread() {

			@Override
			public void run() {
				Message msg = new Message();
				try {
					BannerList list = context.getBanner();
					if (list.getBannerCount() > 0) {
						msg.what = 1;
						msg.obj = list;
					} else {
						msg.what = -1;
					}
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -2;
					msg.obj = e;
				}
				mHandler2.sendMessage(msg);
			}
		}.start();

	}
	
	/**
	 * Posts id "0" and saves id, code, money and head icon from the reply. Unlike setup, it checks
	 * fields with StringUtils.isEmpty.
	 */
	class regist extends AsyncTask<String, Void, String>{


		@Override
		protected String doInBackground(String... params) {
			Map<String, String> param = new HashMap<String, String>();
			param.put("id", "0");
			String result = HttpUtils.submitPostData(param, "utf-8",params[0]);
			return result;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(result.equals("err")){
				Toast.makeText(WelcomActivity.this, "\ufffd\ufffd\ufffd\ufffd\ufffd\ucce3", Toast.LENGTH_SHORT).show();
			}else{
			    JSONObject object;
			    String obj;
			    String money;
				try {
					object = new JSONObject(result);
					obj=object.getString("obj");
				    JSONObject userinfo=new JSONObject(obj);
				    String id=userinfo.getString("id");
					String code=userinfo.getString("code");
					String icon=userinfo.getString("icon");
					money=userinfo.getString("money1");
					if(!id.equals("")&&id!=null){
						SPUtil.instance.setUserId(WelcomActivity.this, id);
					}
					if(!StringUtils.isEmpty(code)){
						SPUtil.instance.setUserCode(WelcomActivity.this, code);
					}
					if(!StringUtils.isEmpty(money)){
						SPUtil.instance.setUserMoney(WelcomActivity.this, money);
					}
					if(!StringUtils.isEmpty(icon)){
						SPUtil.instance.setUserHeadIcon(WelcomActivity.this, icon);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Takes the request URL as params[0]. The POST body carries only the stored user id, and the
	 * reply is applied to preferences on the UI thread in onPostExecute.
	 */
	class setup extends  AsyncTask<String, Void, String>{

		@Override
		protected String doInBackground(String... params) {
			Map<String, String> param = new HashMap<String, String>();
			param.put("id", SPUtil.instance.getUserId(WelcomActivity.this));
			String result = HttpUtils.submitPostData(param, "utf-8", params[0]);
			return result;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A result equal to "err" is treated as a failed request and only shows a toast, so
			// nothing in preferences changes.
			if(result.equals("err")){
				Toast.makeText(WelcomActivity.this, "连接超时", Toast.LENGTH_SHORT).show();
			}else{
				JSONObject object;
				JSONObject userinfo;
				String id;
		    	String code;
				String icon;
				String money;
				String phone;
				String ename;
				String ip;
				String addPhone;
				String addName;
				String addCode;
				String addInfo;
				// The reply must hold an "obj" string that is itself JSON. getString throws if any
				// of the eleven keys is missing, and every key is read before anything is saved,
				// so one missing key means no field is stored.
				try {
					object = new JSONObject(result);
				    String obj=object.getString("obj");
				    userinfo=new JSONObject(obj);
					id=userinfo.getString("id");
					code=userinfo.getString("code");
					icon=userinfo.getString("icon");
					money=userinfo.getString("money1");
					phone=userinfo.getString("phone");
					ename=userinfo.getString("ename");
					ip=userinfo.getString("ip");
					addPhone=userinfo.getString("addphone");
					addName=userinfo.getString("addname");
					addCode=userinfo.getString("addcode");
					addInfo=userinfo.getString("addinfo");
					if(!id.equals("")&&id!=null){
						SPUtil.instance.setUserId(WelcomActivity.this, id);
					}
					if(!StringUtils.ifNull(code)){
						SPUtil.instance.setUserCode(WelcomActivity.this, code);
					}
					if(!StringUtils.ifNull(icon)){
						SPUtil.instance.setUserHeadIcon(WelcomActivity.this, icon);
					}
					// Money is stored only when a phone is present, so a reply with money but an
					// empty phone leaves the old balance.
					if(!StringUtils.ifNull(phone)){
						SPUtil.instance.setUserPhone(WelcomActivity.this, phone);
						SPUtil.instance.setUserMoney(WelcomActivity.this, money);
					}
					if(!StringUtils.ifNull(ename)){
						SPUtil.instance.setUserNickname(WelcomActivity.this, ename);
					}
					if(!StringUtils.ifNull(ip)){
						SPUtil.instance.setUserIP(WelcomActivity.this, ip);
					}
					if(!StringUtils.ifNull(addPhone)){
						SPUtil.instance.setAddphone(WelcomActivity.this, addPhone);
					}
					if(!StringUtils.ifNull(addName)){
						SPUtil.instance.setAddname(WelcomActivity.this, addName);
					}
					if(!StringUtils.ifNull(addCode)){
						SPUtil.instance.setAddcode(WelcomActivity.this, addCode);
					}
					if(!StringUtils.ifNull(addInfo)){
						SPUtil.instance.setAddinfo(WelcomActivity.this, addInfo);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
	}
}
