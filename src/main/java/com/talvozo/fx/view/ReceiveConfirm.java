/*
 * Shows a shipping form for one Logistics record taken from the intent extra "logistic", lets the
 * user edit the recipient name, phone, code and address, and posts them to the setSend endpoint.
 * initView binds the views and fills the form in two passes: first from values saved through
 * SPUtil, then from the record, so record values replace saved ones. The click handler copies the
 * fields into the name/phone/code/address members before starting the send task. That task reads
 * those members on its worker thread; on a success reply it opens Logistic and closes this screen.
 */
package com.talvozo.fx.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talvozo.fx.R;
import com.talvozo.fx.bean.Logistics;
import com.talvozo.fx.common.BitmapManager;
import com.talvozo.fx.common.HttpUtils;
import com.talvozo.fx.common.SPUtil;
import com.talvozo.fx.common.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ReceiveConfirm extends Activity {

	private EditText et_name,et_phone,et_code,et_address;
	private ImageView iv_back,iv_pic;
	private TextView tv_pname;
	private Button btn_send;
	private Logistics logistics;
	/**
	 * These members are shared by initData, the click handler and the send task; the click handler
	 * refreshes them from the edit texts just before send starts, so the task posts what was on
	 * screen at the moment of the tap.
	 */
	private String name,phone,code,address;
	private BitmapManager bmpManager;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.receiveconfirm);
		// Default bitmap handed to BitmapManager for the remote picture load in initData.
		Bitmap def = BitmapFactory.decodeResource(getResources(),R.drawable.umeng_socialize_share_pic);
		bmpManager = new BitmapManager(def);
		// May be null if the extra is absent; initData then skips the record and the form keeps
		// the saved values.
		logistics = (Logistics) getIntent().getSerializableExtra("logistic");
		initView();
	}
	
	private void initView() {
		et_name = (EditText)findViewById(R.id.et_rc_name);
		et_phone = (EditText)findViewById(R.id.et_rc_phone);
		et_code = (EditText)findViewById(R.id.et_rc_code);
		et_address = (EditText)findViewById(R.id.et_rc_address);
		iv_back = (ImageView)findViewById(R.id.iv_logistic_back);
		iv_pic = (ImageView)findViewById(R.id.iv_logisticpic);
		tv_pname = (TextView)findViewById(R.id.tv_logistic_pname);
		btn_send = (Button)findViewById(R.id.btn_receive);
		// setInfo must run before initData so that the record's address values, when present,
		// overwrite the saved defaults rather than the other way round.
		setInfo();
		iv_back.setOnClickListener(listener);
		btn_send.setOnClickListener(listener);
		initData();
	}

	/**
	 * Prefills each field from SPUtil-stored values, skipping any that StringUtils.ifNull flags,
	 * so those fields keep the layout's initial text.
	 */
	private void setInfo() {
		String addname = SPUtil.instance.getAddname(this);
		String addphone = SPUtil.instance.getAddphone(this);
		String addcode = SPUtil.instance.getAddcode(this);
		String addinfo = SPUtil.instance.getAddinfo(this);
		
		if(!StringUtils.ifNull(addname))
			et_name.setText(addname);
		if(!StringUtils.ifNull(addphone))
			et_phone.setText(addphone);
		if(!StringUtils.ifNull(addcode))
			et_code.setText(addcode);
		if(!StringUtils.ifNull(addinfo))
			et_address.setText(addinfo);
	}

	private void initData() {
		if(logistics != null) {
			String picurl = logistics.getPicurl();
			if(!StringUtils.isEmpty(picurl))
				bmpManager.loadBitmap("http://www.mall.example"+picurl, iv_pic);
			tv_pname.setText("第"+logistics.getPdata()+"期"+logistics.getPname());
			name = logistics.getAddname();
			phone = logistics.getAddphone();
			address = logistics.getAddinfo();
			code = logistics.getAddcode();
			// The text "null" marks an absent value in the record; if any one of name, phone or
			// address differs from it, all four fields, code included, are overwritten from the
			// record.
			if(!name.equals("null") || !phone.equals("null") || !address.equals("null")) {
				et_name.setText(name);
				et_phone.setText(phone);
				et_code.setText(code);
				et_address.setText(address);
			}
		}
	}
	
	View.OnClickListener listener = new View.OnClickListener() {
		public void onClick(View v) {
			switch(v.getId()) {
			case R.id.iv_logistic_back:
				finish();
				break;
			case R.id.btn_receive:
				name = et_name.getText().toString();
				phone = et_phone.getText().toString();
				code = et_code.getText().toString();
				address = et_address.getText().toString();
				// All four fields must be non-empty; otherwise a toast asks for complete input and
				// no request is made.
				if(!StringUtils.isEmpty(name) && !StringUtils.isEmpty(phone) 
						&& !StringUtils.isEmpty(address) && !StringUtils.isEmpty(code)) {
					new send().execute("http://www.mall.example/m_tuser_v3/setSend");
				} else {
					Toast.makeText(ReceiveConfirm.this, "请把发货信息填写完整", Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};
	
	/**
	 * Posts the record id plus the four address fields; depends on the members the click handler
	 * set right before execute.
	 */
	class send extends AsyncTask<String, Void, String>{
		protected String doInBackground(String... arg0) {
			Map<String, String> param = new HashMap<String, String>();
			param.put("id", String.valueOf(logistics.getId()));
			param.put("addname", name);
			param.put("addphone", phone);
			param.put("addinfo", address);
			param.put("addcode", code);
			String result = HttpUtils.submitPostData(param, "utf-8", arg0[0]);
			return result;
		}
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A literal "err" reply is treated as a connection error; anything else is parsed as
			// JSON.
			if(result.equals("err")) {
				Toast.makeText(ReceiveConfirm.this, "数据连接错误", Toast.LENGTH_SHORT).show();
			} else {
				try {
					JSONObject value = new JSONObject(result);
					boolean ifsuccess = value.getBoolean("success");
					// Only a true success flag shows the server's msg and moves to Logistic; a
					// false flag or unparseable JSON leaves the user on this screen with no
					// message.
					if(ifsuccess) {
						Toast.makeText(ReceiveConfirm.this, value.getString("msg"), Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(ReceiveConfirm.this,Logistic.class);
						startActivity(intent);
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
