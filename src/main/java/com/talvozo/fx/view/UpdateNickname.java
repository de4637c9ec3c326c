/*
 * Edits the user's nickname and saves it to the server. init pre-fills the field from the stored
 * nickname. Save rejects empty input, then checks the network and starts the updatePhone task.
 * That task posts the stored user id and the new name. On a success reply it stores the name
 * locally, sends the update broadcast, opens PersonaldataActivity and finishes. The nickname field
 * is written on the main thread before the task starts and is read by the task on both threads.
 */
package com.talvozo.fx.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改昵称
 */
public class UpdateNickname extends Activity {
	
	private TextView tv_cancle,tv_save;
	private AppContext context;
	private ProgressDialog dialog;
	private EditText et_phone;
	/**
	 * Set only when save is clicked; updatePhone sends it in the background and stores it locally
	 * after a success reply.
	 */
	private String nickname;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_phone);
		context=(AppContext)getApplication();
		init();
	}
	
	private void init(){
		dialog=new ProgressDialog(this);
		// This local variable shadows the field, so the field stays null until the first save
		// click.
		String  nickname=SPUtil.instance.getUserNickname(this);
		et_phone=(EditText)findViewById(R.id.et_updatehead_phone);
		tv_cancle=(TextView)findViewById(R.id.tv_updatehead_cancle);
		tv_save=(TextView)findViewById(R.id.tv_updatehead_save);
		
		tv_cancle.setOnClickListener(listener);
		tv_save.setOnClickListener(listener);
		// The stored values "0" and "null" are treated as no nickname, and the field is left
		// empty.
		if(!nickname.equals("0")&&!nickname.equals("null")){
			et_phone.setText(nickname);
		}
		
	}
	
	View.OnClickListener listener=new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.tv_updatehead_cancle:
				finish();
				break;
			case R.id.tv_updatehead_save:
				// Captured on the main thread before the task starts, so doInBackground sends the
				// text as it was at the click.
				nickname=et_phone.getText().toString();
				if(StringUtils.isEmpty(nickname)){
					Toast.makeText(UpdateNickname.this, "昵称不能为空", Toast.LENGTH_SHORT).show();
				}else{
			
				if(context.isNetworkConnected()){
					new updatePhone().execute("http://www.appserver.example/m_tuser_v3/userinfo");
				}else{
					Toast.makeText(UpdateNickname.this, "无网络，请稍后执行", Toast.LENGTH_SHORT).show();
				}
				}
				break;
			default:break;
			}
		}
		
	};
	
	/**
	 * onPreExecute shows the progress dialog, doInBackground posts the form, and onPostExecute
	 * dismisses the dialog and reads the reply.
	 */
	class updatePhone extends AsyncTask<String,Void,String>{
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.setMessage("正在修改...");
			dialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			Map<String,String> param=new HashMap<String,String>();
			// The user id comes from preferences, ename carries the new nickname, and params[0] is
			// the target URL.
			param.put("id", SPUtil.instance.getUserId(UpdateNickname.this));
			param.put("ename", nickname);
			String result=HttpUtils.submitPostData(param, "utf-8", params[0]);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dialog.dismiss();
			// HttpUtils reports a failed request as the string "err", which shows the failure
			// toast.
			if(result.equals("err")){
				Toast.makeText(UpdateNickname.this, "提交数据失败", Toast.LENGTH_SHORT).show();
			}
			try {
				JSONObject object=new JSONObject(result);
				boolean value=object.getBoolean("success");
				// A false success leaves the activity open with no message.
				if(value){
					// The name is stored before the broadcast so that receivers reading
					// preferences see the new value.
					SPUtil.instance.setUserNickname(UpdateNickname.this, nickname);
					Toast.makeText(UpdateNickname.this, "修改成功", Toast.LENGTH_SHORT).show();
					Intent in=new Intent("com.talvozo.fxiang.updatemy");
					sendBroadcast(in);
					Intent intent=new Intent(UpdateNickname.this,PersonaldataActivity.class);
					startActivity(intent);
					finish();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	}
}
