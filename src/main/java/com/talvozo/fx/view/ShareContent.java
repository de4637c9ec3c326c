/*
 * Lets the user write a comment for an order share and upload it with a photo. The OrderShare
 * arrives in the intent extra "share". Its picurl is shown as a compressed preview. On save, a
 * background task sends the share id, the comment and the local file share.jpg as a multipart
 * post. A success reply sets ShareOrder.stu to "6" and goes back to ShareOrder.
 */
package com.talvozo.fx.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talvozo.fx.R;
import com.talvozo.fx.app.AppContext;
import com.talvozo.fx.bean.OrderShare;
import com.talvozo.fx.bean.URLs;
import com.talvozo.fx.common.FileHttpUtils;
import com.talvozo.fx.common.ImageUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareContent extends Activity {
	
	private ImageView iv_photo;
	private EditText et_content;
	private TextView tv_cancel,tv_save;
	/**
	 * Read from the intent before initContent, which calls getPicurl on it, so onCreate has to
	 * keep this order.
	 */
	private OrderShare orderShare;
	private AppContext context;
	private ProgressDialog dialog;
	/**
	 * Set on the UI thread in onClick and read by sharePhone's doInBackground.
	 */
	private String content;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_content);
		context=(AppContext) getApplication();
		orderShare=(OrderShare) getIntent().getSerializableExtra("share");
		initView();
		initContent();
	}

	private void initView() {
		dialog=new ProgressDialog(this);
		iv_photo=(ImageView) findViewById(R.id.iv_share_photo);
		et_content=(EditText) findViewById(R.id.et_share_content);
		tv_cancel=(TextView) findViewById(R.id.tv_share_cancle);
		tv_save=(TextView) findViewById(R.id.tv_share_save);
		tv_cancel.setOnClickListener(listener);
		tv_save.setOnClickListener(listener);
	}
	
	private void initContent(){
		// The preview comes from the path in picurl, while the upload reads share.jpg under
		// URLs.FOLDERPATH; the two paths are separate.
		Bitmap bitmap=ImageUtils.compressImageFromFile(orderShare.getPicurl());
		iv_photo.setImageBitmap(bitmap);
	}
	
	View.OnClickListener listener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Cancel starts ShareOrder explicitly and finishes this screen rather than just
			// closing it.
			case R.id.tv_share_cancle:
				Intent intent=new Intent(ShareContent.this,ShareOrder.class);
				startActivity(intent);
				finish();
				break;
			case R.id.tv_share_save:
				content=et_content.getText().toString();
				if(context.isNetworkConnected()){
					new sharePhone().execute("http://www.shop.example/m_tuser_v3/sunshop");
				}else{
					Toast.makeText(ShareContent.this, "无网络，请稍后执行", Toast.LENGTH_SHORT).show();
				}
				
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * The task shows the dialog, posts the form and the file, then handles the JSON reply.
	 */
	class sharePhone extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.setMessage("正在提交...");
			dialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			Map<String, String> param = new HashMap<String, String>();
			Map<String, File> files=new HashMap<String, File>();
			File tempFile = new File(URLs.FOLDERPATH + "share.jpg");
			param.put("id", String.valueOf(orderShare.getId()));
			param.put("comment", content);
			files.put("file", tempFile);
			// Stays empty when FileHttpUtils.post throws an IOException, which is why
			// onPostExecute checks for "" as well as "err".
			String result = "";
			try {
				result = FileHttpUtils.post(params[0], param, files);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dialog.dismiss();
			// After the toast, parsing still runs; "" or "err" throws a JSONException that is
			// caught, so the screen stays open.
			if (result.equals("err") || result.equals("")) {
				Toast.makeText(ShareContent.this, "提交数据失败", Toast.LENGTH_SHORT)
						.show();
			}
			try {
				JSONObject object = new JSONObject(result);
				boolean value = object.getBoolean("success");
				// A false flag shows no message and leaves the screen open.
				if (value) {
					ShareOrder.stu = "6";
					Toast.makeText(ShareContent.this, "晒单成功",
							Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(ShareContent.this,
							ShareOrder.class);
					startActivity(intent);
					finish();
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

}
