/*
 * Lets the user enter and save shipping details. On open, setInfo prefills name, phone, code and
 * address from values saved in SPUtil. Save reads the fields and requires name, phone and address
 * to be non-empty. It then starts a logistInfo task, but only if the network is connected. The
 * task posts the fields with the stored user id as UTF-8 form data. It parses the JSON reply, and
 * on success it writes the submitted values back to SPUtil and closes the screen.
 */
package com.talvozo.fx.view;

import android.app.Activity;
import android.app.ProgressDialog;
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

/**
 * 填写物流信息
 * 
 */
public class LogistInfo extends Activity {
	private ImageView iv_back;
	private EditText et_name;
	private EditText et_phone;
	private EditText et_number;
	private EditText et_code;
	private EditText et_address;
	private Button btn_save;
	/**
	 * These are captured on each save click. The task reads them both while posting and while
	 * persisting, so they always hold the values just submitted.
	 */
	private String name;
	private String phone;
	private String number;
	private String code;
	private String address;
	private ProgressDialog dialog;
	private AppContext context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.logist_info);
		context = (AppContext) getApplication();
		// One dialog is shared by every submission. It is shown in onPreExecute and dismissed in
		// onPostExecute.
		dialog = new ProgressDialog(this);
		initView();
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		iv_back = (ImageView) this.findViewById(R.id.iv_personinfo_back);
		et_name = (EditText) this.findViewById(R.id.et_logist_name);
		et_phone = (EditText) this.findViewById(R.id.et_logist_phone);
		et_number = (EditText) this.findViewById(R.id.et_logist_number);
		et_code = (EditText) this.findViewById(R.id.et_logist_code);
		et_address = (EditText) this.findViewById(R.id.et_logist_address);
		btn_save = (Button) this.findViewById(R.id.btn_info_save);
		// Prefilling happens before the listeners are attached, so the first save sees the
		// restored text.
		setInfo();
		iv_back.setOnClickListener(listener);
		btn_save.setOnClickListener(listener);
	}

	// 点击监听器
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_personinfo_back:
				finish();
				break;
			case R.id.btn_info_save:
				name = et_name.getText().toString();
				phone = et_phone.getText().toString();
				number = et_number.getText().toString();
				code = et_code.getText().toString();
				address = et_address.getText().toString();
				// The checks run in order, and the first empty field shows its toast and stops the
				// save. number and code are not checked.
				if(StringUtils.isEmpty(name)){
					Toast.makeText(LogistInfo.this, "姓名不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				if(StringUtils.isEmpty(phone)){
					Toast.makeText(LogistInfo.this, "手机号不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				if(StringUtils.isEmpty(address)){
					Toast.makeText(LogistInfo.this, "地址不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				if(context.isNetworkConnected()){
					logistInfo info=new logistInfo();
					// A new task is created for each click, because an AsyncTask instance can be
					// executed only once.
					info.execute("http://www.appserver.example/m_tuser_v3/addinfo");
				}else{
					Toast.makeText(LogistInfo.this, "无网络，请稍后执行", Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}
	};

	// 设置物流信息
	private void setInfo() {
		String addname = SPUtil.instance.getAddname(this);
		String addphone = SPUtil.instance.getAddphone(this);
		String addcode = SPUtil.instance.getAddcode(this);
		String addinfo = SPUtil.instance.getAddinfo(this);
		// A field is filled only when its saved value passes ifNull. Otherwise the layout's own
		// text stays.
		if (!StringUtils.ifNull(addname)) {
			et_name.setText(addname);
		}
		if (!StringUtils.ifNull(addphone)) {
			et_phone.setText(addphone);
		}
		if (!StringUtils.ifNull(addcode)) {
			et_code.setText(addcode);
		}

		if (!StringUtils.ifNull(addinfo)) {
			et_address.setText(addinfo);
		}
	}
	class logistInfo extends AsyncTask<String, Void, String>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.setMessage("正在提交，请稍等");
			dialog.show();
		}
		@Override
		protected String doInBackground(String... params) {
			Map<String, String> param=new HashMap<String, String>();
			// The user id comes from SPUtil, not from the form.
			param.put("id", SPUtil.instance.getUserId(LogistInfo.this));
			param.put("cname", name);
			param.put("addphone", phone);
			param.put("addinfo", address);
			param.put("addcode", code);
			// params[0] is the URL passed to execute. The result string is returned to
			// onPostExecute on the main thread.
			String result=HttpUtils.submitPostData(param, "utf-8", params[0]);
			return result;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dialog.dismiss();
			// "err" is the result value treated here as a failed submission.
			if(result.equals("err")){
				Toast.makeText(LogistInfo.this, "提交数据失败", Toast.LENGTH_SHORT).show();
			}
			try {
				JSONObject object=new JSONObject(result);
				// A missing "success" or "msg" key throws JSONException. That is only printed, so
				// no toast appears and the screen stays open.
				boolean value=object.getBoolean("success");
				String info=object.getString("msg");
				if(value){
					Toast.makeText(LogistInfo.this, "保存成功", Toast.LENGTH_SHORT).show();
					// Values are saved only after the server reports success, so the next visit
					// prefills exactly what was accepted.
					SPUtil.instance.setAddphone(LogistInfo.this, phone);
					SPUtil.instance.setAddname(LogistInfo.this, name);
					SPUtil.instance.setAddcode(LogistInfo.this, code);
					SPUtil.instance.setAddinfo(LogistInfo.this, address);
					finish();
				}else{
					Toast.makeText(LogistInfo.this, ""+info, Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}
}
