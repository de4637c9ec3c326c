/*
 * Changes the user's phone number in up to three server calls. The get-code button runs getCode,
 * which asks for an SMS code and, on success, starts a 180-second countdown that disables the
 * button. Save validates the inputs, then runs codeIsTrue to check the code. On success it stores
 * the returned user record in preferences, broadcasts the update and chains the save task. save
 * posts the phone number with the stored id and finishes the activity when the server reports
 * success. The fields number, code and tcode are refreshed from the inputs on every click, and
 * each task reads them in the background.
 */
package com.talvozo.fx.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.talvozo.fx.R;
import com.talvozo.fx.app.AppContext;
import com.talvozo.fx.common.HttpUtils;
import com.talvozo.fx.common.SPUtil;
import com.talvozo.fx.common.StringUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改手机号界面
 */
public class UpdatePhone extends Activity {
	
	private TextView tv_cenele,tv_save;
	private Button btn_getcode;
	private EditText et_number,et_code,et_tgcode;
	/**
	 * Both are overwritten from the input fields at every click and read later by the background
	 * tasks.
	 */
	private String number,code;
	/**
	 * Holds the third input, and is sent as "excode" by both getCode and codeIsTrue.
	 */
	private String tcode="";
	private AppContext context;
	private Timer timer;
	/**
	 * Seconds left in the countdown; it is decremented on the timer thread and delivered to the
	 * handler as msg.what.
	 */
	private int count;
	private ProgressDialog dialog;
	private boolean flag=true;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context=(AppContext)getApplication();
		setContentView(R.layout.activity_update_account);
		initView();
		
	}
	
	private void initView(){
		tv_cenele=(TextView)findViewById(R.id.tv_updatephone_cancle);
		tv_save=(TextView)findViewById(R.id.tv_updatephone_save);
		et_number=(EditText)findViewById(R.id.et_update_phone);
		et_code=(EditText)findViewById(R.id.et_update_code);
		et_tgcode=(EditText)findViewById(R.id.et_tg_code);
		btn_getcode=(Button)findViewById(R.id.btn_updatephone_getcode);
		
		tv_cenele.setOnClickListener(listener);
		tv_save.setOnClickListener(listener);
		btn_getcode.setOnClickListener(listener);
		
		dialog=new ProgressDialog(this);
		
	}
	
	View.OnClickListener listener=new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			// All three inputs are read before the switch, so any click, including cancel,
			// refreshes the shared fields.
			number=et_number.getText().toString();
			code=et_code.getText().toString();
			tcode=et_tgcode.getText().toString();
			switch(v.getId()){
			case R.id.tv_updatephone_cancle:
				finish();
				break;
			case R.id.tv_updatephone_save:
				
				// The code is checked before the number, so when both are empty only the code
				// message appears.
				if(StringUtils.isEmpty(code)){
					flag=true;
					Toast.makeText(UpdatePhone.this, "验证码不能为空", Toast.LENGTH_SHORT).show();
				}else{
					if(StringUtils.isEmpty(number)){
						flag=true;
						Toast.makeText(UpdatePhone.this, "手机号不能为空", Toast.LENGTH_SHORT).show();
						
					}else{
						if(context.isNetworkConnected()){
							new codeIsTrue().execute("http://www.appserver.example/m_tuser_v3/iscode");
						}else{
							Toast.makeText(UpdatePhone.this, "无网络，请稍后执行", Toast.LENGTH_SHORT).show();
						}
					}
				}
				break;
			case R.id.btn_updatephone_getcode:
				flag=false;
				if(StringUtils.isEmpty(number)){
					flag=true;
					Toast.makeText(UpdatePhone.this, "手机号不能为空", Toast.LENGTH_SHORT).show();
				}else{
					if(context.isNetworkConnected()){
						new getCode().execute("http://www.appserver.example/m_tuser_v3/getSms");
					}else{
						Toast.makeText(UpdatePhone.this, "无网络，请稍后执行", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			default:break;
			}
		}
		
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the timer so that no countdown messages reach views after the activity is
		// destroyed.
		if(timer!=null){
			timer.cancel();
		}
	}

	private void startTimer(){
		
		// A fresh Timer is made for each countdown, and the button stays disabled until the
		// handler sees zero.
		timer=new Timer();
		btn_getcode.setEnabled(false);
		// With no delay and a one-second period, 180 is delivered at once and 0 arrives about 180
		// seconds later.
		count=180;
		timer.schedule(new TimerTask(){
			
			@Override
			public void run() {
				// The post-decrement sends the current value and then lowers it, giving 180, 179
				// and so on down to 0.
				handler.sendEmptyMessage(count--);
			}
			
		}, 0, 1000);
		
	}
	Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			// At zero the button is re-enabled, turned green and relabelled "重新获取", and the timer
			// is cancelled.
			if (msg.what==0){
				btn_getcode.setEnabled(true);
				btn_getcode.setBackgroundDrawable(getResources().getDrawable(R.drawable.green));  
				btn_getcode.setText("重新获取");
				timer.cancel();
			}else{
				btn_getcode.setBackgroundDrawable(getResources().getDrawable(R.drawable.gray));
				// Otherwise the button is turned gray and its label shows the seconds left, for
				// example "(42秒)".
				btn_getcode.setText("获取验证码短信  ("+msg.what+"秒)");
			}
		};
	};
	
	/**
	 * Posts the phone, excode and stored user id to request an SMS code, with a progress dialog
	 * shown while the request runs.
	 */
	class getCode extends AsyncTask<String,Void,String>{
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.setMessage("正在获取验证码...");
			dialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			Map<String,String> param=new HashMap<String,String>();
			param.put("phone", number);
			param.put("excode", tcode);
			param.put("id", SPUtil.instance.getUserId(UpdatePhone.this));
			String result=HttpUtils.submitPostData(param, "utf-8", params[0]);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dialog.dismiss();
			if(result.equals("err")){
				Toast.makeText(UpdatePhone.this, "发送失败", Toast.LENGTH_SHORT).show();
			}
			try {
				JSONObject object=new JSONObject(result);
				boolean value=object.getBoolean("success");
				String msg=object.getString("msg");
				// The countdown starts only after the server confirms it sent the code. A reply
				// without "msg" throws before this point, so neither toast is shown.
				if(value){
					//验证码已发送;
					startTimer();
					Toast.makeText(UpdatePhone.this, "验证码已发送到手机", Toast.LENGTH_SHORT).show();
				}else{
					//显示错误信息
					Toast.makeText(UpdatePhone.this, ""+msg, Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * Posts the phone, code and excode to check the code; a success reply carries the user record
	 * in "obj".
	 */
	class codeIsTrue extends AsyncTask<String,Void,String>{
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.setMessage("正在提交...");
			dialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			Map<String,String> param=new HashMap<String,String>();
			param.put("phone", number);
			param.put("code", code);
			param.put("excode", tcode);
			String result=HttpUtils.submitPostData(param, "utf-8", params[0]);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dialog.dismiss();
			if(result.equals("err")){
				Toast.makeText(UpdatePhone.this, "数据连接失败", Toast.LENGTH_SHORT).show();
			}
			try {
				JSONObject object=new JSONObject(result);
				boolean value=object.getBoolean("success");
				String msg=object.getString("msg");
				if(value){
					// "obj" is read as a string and parsed again as a nested JSON object.
					String info=object.getString("obj");
					JSONObject infoObj=new JSONObject(info);
					String phone=infoObj.getString("phone");
					String userid=infoObj.getString("code");
					String ip=infoObj.getString("ip");
					String money=infoObj.getString("money1");
					String id=infoObj.getString("id");
					String icon=infoObj.getString("icon");
					String ename=infoObj.getString("ename");
						SPUtil.instance.setUserPhone(UpdatePhone.this, phone);
						SPUtil.instance.setUserCode(UpdatePhone.this, userid);
						// The id is overwritten here, and save later reads it back through
						// getUserId, so save sends the id from this reply.
						SPUtil.instance.setUserId(UpdatePhone.this, id);
						SPUtil.instance.setUserMoney(UpdatePhone.this, money);
						SPUtil.instance.setUserHeadIcon(UpdatePhone.this, icon);
						SPUtil.instance.setUserNickname(UpdatePhone.this, ename);
						SPUtil.instance.setUserIP(UpdatePhone.this, ip);
						System.out.println("updatephone======uid======="+SPUtil.instance.getUserId(UpdatePhone.this));
						// The broadcast is sent only after every preference is written, so
						// receivers reload the complete record.
						Intent intent=new Intent("com.talvozo.fxiang.updatemy");
						sendBroadcast(intent);
						
						// Runs only after the code has been accepted; the progress dialog is
						// already dismissed, and save shows none.
						new save().execute("http://www.appserver.example/m_tuser_v3/userinfo");
						 	
				}else{
					Toast.makeText(UpdatePhone.this, ""+msg, Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * Posts the new phone with the stored id. On success it shows a toast and finishes; a false
	 * success leaves the screen open with no message.
	 */
	class save extends AsyncTask<String,Void,String>{
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
		}

		@Override
		protected String doInBackground(String... params) {
			Map<String,String> param=new HashMap<String,String>();
			param.put("phone", number);
			param.put("id", SPUtil.instance.getUserId(UpdatePhone.this));
			String result=HttpUtils.submitPostData(param, "utf-8", params[0]);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(result.equals("err")){
				Toast.makeText(UpdatePhone.this, "数据连接失败", Toast.LENGTH_SHORT).show();
			}
			try {
				JSONObject object=new JSONObject(result);
				boolean value=object.getBoolean("success");
				
				if(value){
					Toast.makeText(UpdatePhone.this, "修改成功", Toast.LENGTH_SHORT).show();
					finish();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	}
}
