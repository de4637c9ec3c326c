/*
 * Collects a phone number, posts it together with the stored user id to a server endpoint on a
 * background task, and on a success reply opens PersonaldataActivity. The click listener checks
 * the input and the network before it starts the task. The activity and the task share the phone
 * field and the progress dialog. The back icon leads to RecommendList instead of simply closing.
 */
package com.talvozo.fx.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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

public class RecommendActivity extends Activity {
	
	private EditText et_name,et_phone;
	private ImageView iv_back;
	private Button btn_submit,btn_record;
	/**
	 * Written on the UI thread in onClick just before the task starts and read in doInBackground,
	 * so it must be set before execute is called.
	 */
	private String phone;
	private AppContext context;
	/**
	 * Created once in initView, shown in onPreExecute and dismissed in onPostExecute.
	 */
	private ProgressDialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommend);
		context=(AppContext) getApplication();
		initView();
	}

	private void initView() {
		et_name=(EditText) findViewById(R.id.et_recommend_name);
		et_phone=(EditText) findViewById(R.id.et_recommend_phone);
		
		iv_back=(ImageView) findViewById(R.id.iv_my_back);
		
		btn_submit=(Button) findViewById(R.id.btn_submit);
		
		iv_back.setOnClickListener(listener);
		btn_submit.setOnClickListener(listener);
		
		dialog=new ProgressDialog(this);
	}
	
	View.OnClickListener listener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Opens the list screen explicitly and finishes this one, so the two screens replace
			// each other rather than stacking.
			case R.id.iv_my_back:
				Intent intent = new Intent(RecommendActivity.this,
						RecommendList.class);
				startActivity(intent);
				finish();
				break;
			case R.id.btn_submit:
				phone=et_phone.getText().toString();
				// When StringUtils.isEmpty reports the text as empty, only a toast is shown and no
				// request starts.
				if(StringUtils.isEmpty(phone)){
					Toast.makeText(RecommendActivity.this, "手机号不能为空", Toast.LENGTH_SHORT).show();
				}else{
					if(context.isNetworkConnected()){
						new save().execute("http://www.shop.example/m_tuser_v3/getSmsTJ");
					}else{
						Toast.makeText(RecommendActivity.this, "无网络，请稍后执行", Toast.LENGTH_SHORT).show();
					}
				}
				
				
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Runs one submission: it shows the dialog, posts the form off the UI thread, then reads a
	 * JSON reply carrying a success flag and a msg string.
	 */
	class save extends AsyncTask<String, Void, String>{

		@Override
		protected void onPreExecute() {
					super.onPreExecute();
					dialog.setMessage("正在提交...");
					dialog.show();
				}

		@Override
		protected String doInBackground(String... params) {
			Map<String, String> param=new HashMap<String, String>();
			param.put("phone", phone);
			// The id comes from SPUtil for this activity's context, so it reflects whatever user
			// id is stored there.
			param.put("id", SPUtil.instance.getUserId(RecommendActivity.this));
			String result=HttpUtils.submitPostData(param, "utf-8",params[0]);
			return result;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dialog.dismiss();
			// After this toast, parsing still runs; a body that is not JSON throws a JSONException
			// that is caught below, so nothing further happens.
			if(result.equals("err")){
				Toast.makeText(RecommendActivity.this, "数据连接失败", Toast.LENGTH_SHORT).show();
			}
			JSONObject object;
			try {
				object = new JSONObject(result);
				// getBoolean throws a JSONException when the key is missing or not a boolean,
				// which skips both branches.
				boolean value=object.getBoolean("success");
				if(value){
					Toast.makeText(RecommendActivity.this, "推荐成功", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(RecommendActivity.this,
							PersonaldataActivity.class);
					startActivity(intent);
					finish();
				}else{
					// On a false flag the server's msg text is shown and the screen stays open for
					// another try.
					Toast.makeText(RecommendActivity.this, object.getString("msg"), Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
				
		}
		
	}

}
