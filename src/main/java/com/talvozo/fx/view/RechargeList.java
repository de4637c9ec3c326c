/*
 * Shows the user's avatar, nickname and balance from locally stored values and loads the recharge
 * log from the server into a list. onCreate builds the views, then starts getData only if the
 * network is up. getData posts the user id for one large page and turns each log entry into a map
 * holding a formatted time and an amount label. It hands the maps to initData, which binds them to
 * recharge_item rows. The ProgressDialog created in initView is shown before the request and
 * dismissed once the reply is handled.
 */
package com.talvozo.fx.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.talvozo.fx.R;
import com.talvozo.fx.app.AppContext;
import com.talvozo.fx.common.HttpUtils;
import com.talvozo.fx.common.ImageUtils;
import com.talvozo.fx.common.JsonUtil;
import com.talvozo.fx.common.SPUtil;
import com.talvozo.fx.common.StaticVariable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RechargeList extends Activity{

	private ImageView iv_head,iv_back;
	private TextView tv_money,tv_nickname;
	private LinearLayout ll_money;
	private Button btn_recharge;
	private ProgressDialog dialog;
	private ListView lv_recharge;
	private List<Map<String, Object>> list;
	private AppContext context;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recharge_list);
		initView();
		context = (AppContext) getApplication();
		if(context.isNetworkConnected()) {
			new getData().execute("http://www.mall.example/m_tuser_v3/getMoney1log");
		} else {
			Toast.makeText(this, "无网络，请稍后执行", Toast.LENGTH_SHORT).show();
		}
	}
	
	private void initView() {
		dialog = new ProgressDialog(this);
		lv_recharge = (ListView)findViewById(R.id.lv_recharge_order);
		iv_back = (ImageView)findViewById(R.id.iv_recharge_back);
		iv_head = (ImageView)findViewById(R.id.iv_my_head);
		tv_money = (TextView)findViewById(R.id.tv_usermoney);
		tv_nickname = (TextView)findViewById(R.id.tv_nickname);
		ll_money = (LinearLayout)findViewById(R.id.ll_money);
		iv_back.setOnClickListener(listener);
		initShow();
	}
	
	private void initShow() {
		// The avatar is read from currenthead.jpg under StaticVariable.FOLDERPATH only when SPUtil
		// records that a head image was set.
		boolean value = SPUtil.instance.getIfSetHead(this);
		String phone = SPUtil.instance.getUserPhone(this);
		if(value) {
			Bitmap bitmap = BitmapFactory.decodeFile(StaticVariable.FOLDERPATH + "currenthead.jpg");
	         iv_head.setImageBitmap(ImageUtils.toRoundCorner(bitmap,100));
		}
		// A stored phone of "0" marks an unverified user: the balance row is hidden and the
		// nickname shows a placeholder.
		if(phone.equals("0")) {
			ll_money.setVisibility(View.GONE);
			tv_nickname.setText("未认证");
		} else {
			ll_money.setVisibility(View.VISIBLE);
			tv_money.setText(SPUtil.instance.getUserMoney(this));
			String nickname = SPUtil.instance.getUserNickname(this);
			// Both "0" and "null" count as no nickname set.
			if(nickname.equals("0") || nickname.equals("null")) {
				tv_nickname.setText("未设置");
			} else {
				tv_nickname.setText(nickname);
			}
		}
	}
	
	View.OnClickListener listener = new View.OnClickListener() {
		public void onClick(View v) {
			switch(v.getId()) {
			case R.id.iv_recharge_back:
				finish();
				break;
			}
		}
	};
	
	/**
	 * Maps the "money" and "time" keys of each row map to tv_recharge_money and tv_time in
	 * recharge_item.
	 */
	private void initData(List<Map<String, Object>> list) {
		SimpleAdapter adapter = new SimpleAdapter(this, list, R.layout.recharge_item,
				new String[] {"money","time"}, new int[]{R.id.tv_recharge_money,R.id.tv_time});
		lv_recharge.setAdapter(adapter);
	}
	
	class getData extends AsyncTask<String, Void, String>{
		
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.setMessage("正在加载数据...");
			dialog.show();
		}
		
		protected String doInBackground(String... arg0) {
			Map<String, String> param = new HashMap<String, String>();
			// Requests page 1 with up to 1000 rows, so the whole log is expected in a single call
			// with no further paging.
			param.put("page", "1");
			param.put("rows", "1000");
			param.put("uid", SPUtil.instance.getUserId(RechargeList.this));
			String result = HttpUtils.submitPostData(param, "utf-8", arg0[0]);
			return result;
		}
		
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A null reply shows a failure toast; otherwise the entries are read from obj.list.
			if(result != null) {
				try {
					JSONObject json = new JSONObject(result);
					JSONArray jsonArray = json.getJSONObject("obj").getJSONArray("list");
					int newsCount = jsonArray.length();
					// An empty list leaves the ListView without an adapter and shows a toast
					// saying there are no records.
					if(newsCount != 0) {
						List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
						for(int i=0;i<jsonArray.length();i++) {
							JSONObject newsJson = (JSONObject) jsonArray.opt(i);
							Map<String, Object> map = new HashMap<String, Object>();
							// createtime is read as a long and formatted by
							// JsonUtil.getCurrentTime; opmoney is shown after a fixed label as
							// returned, with no unit conversion.
							map.put("time", JsonUtil.getCurrentTime(newsJson.getLong("createtime")));
							map.put("money", "充值金额:"+newsJson.get("opmoney"));
							list.add(map);
						}
						initData(list);
					} else {
						Toast.makeText(RechargeList.this, "没有充值记录", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(RechargeList.this, "获取失败", Toast.LENGTH_SHORT).show();
			}
			// Dismissed on every handled path, including JSON errors, which are only printed.
			dialog.dismiss();
		}
		
	}
	
}
