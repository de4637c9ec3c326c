/*
 * Shows the signed-in user's nickname, phone, id and head picture from SPUtil and lets the user
 * change them. The nickname and phone rows open separate editors, while the head row opens a
 * dialog to take or pick a picture. The picture is saved to currenthead.jpg and uploaded with the
 * user id; on success the returned icon path and the local-head flag are stored. An updatemy
 * broadcast, sent after the upload and received here too, makes initShow redraw from the stored
 * values.
 */
package com.talvozo.fx.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvozo.fx.R;
import com.talvozo.fx.bean.URLs;
import com.talvozo.fx.common.FileHttpUtils;
import com.talvozo.fx.common.ImageUtils;
import com.talvozo.fx.common.LoadBitmap;
import com.talvozo.fx.common.SPUtil;
import com.talvozo.fx.common.StaticVariable;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人资料: the stored user (head, nickname, phone as the account, id); the rows change them.
 */
public class PersonaldataActivity extends Activity {
	private ImageView iv_head, iv_back;
	private TextView tv_nickname, tv_account, tv_id;
	private RelativeLayout rl_head, rl_nickname, rl_account;
	private LoadBitmap manager;
	private Dialog menu;
	private updateDataReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_data);
		manager = new LoadBitmap(R.drawable.unlogin_user);
		iv_head = (ImageView) findViewById(R.id.iv_personal_head);
		iv_back = (ImageView) findViewById(R.id.iv_personal_back);
		tv_nickname = (TextView) findViewById(R.id.tv_personal_nickname);
		tv_account = (TextView) findViewById(R.id.tv_personal_account);
		tv_id = (TextView) findViewById(R.id.tv_personal_id);
		rl_head = (RelativeLayout) findViewById(R.id.rl_head);
		rl_nickname = (RelativeLayout) findViewById(R.id.rl_nickname);
		rl_account = (RelativeLayout) findViewById(R.id.rl_account);
		iv_back.setOnClickListener(listener);
		rl_head.setOnClickListener(listener);
		rl_nickname.setOnClickListener(listener);
		rl_account.setOnClickListener(listener);
		receiver = new updateDataReceiver();
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the activity and is not left registered after it.
		registerReceiver(receiver, new IntentFilter("com.talvozo.fxiang.updatemy"));
		initShow();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	private void initShow() {
		String phone = SPUtil.instance.getUserPhone(this);
		String nickname = SPUtil.instance.getUserNickname(this);
		String icon = SPUtil.instance.getUserHeadIcon(this);
		// SPUtil gives "0" for an unset value, which maps to the placeholder text; the nickname
		// also checks "null", the text a JSON null can turn into when stored.
		tv_account.setText(phone.equals("0") ? "未认证" : phone);
		tv_nickname.setText(nickname.equals("0") || nickname.equals("null") ? "未设置" : nickname);
		tv_id.setText(SPUtil.instance.getUserId(this));
		// A head saved on this device takes priority over the stored icon path; a radius of
		// width/2 turns a square picture into a circle, e.g. 200 px wide gives radius 100.
		if (SPUtil.instance.getIfSetHead(this)) {
			Bitmap bitmap = BitmapFactory.decodeFile(StaticVariable.FOLDERPATH + "currenthead.jpg");
			iv_head.setImageBitmap(ImageUtils.toRoundCorner(bitmap, bitmap.getWidth() / 2));
		} else if (!icon.equals("0") && !icon.equals("null")) {
			// A path without http is taken as relative and prefixed with the shop host.
			manager.loadBitmap(icon.contains("http") ? icon : "http://www.shop.example" + icon, iv_head);
		}
	}

	/**
	 * One listener serves both the page rows and the dialog buttons, told apart by view id; the
	 * bt_ cases can fire only after showMenu has set menu.
	 */
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_personal_back:
				finish();
				break;
			case R.id.rl_nickname:
				startActivity(new Intent(PersonaldataActivity.this, UpdateNickname.class));
				break;
			case R.id.rl_account:
				startActivity(new Intent(PersonaldataActivity.this, UpdatePhone.class));
				break;
			case R.id.rl_head:
				showMenu();
				break;
			case R.id.bt_camera:
				menu.dismiss();
				// Request code 1 is the camera; with no output file given, the result carries a
				// small bitmap in the "data" extra.
				startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 1);
				break;
			case R.id.bt_select:
				menu.dismiss();
				Intent pick = new Intent(Intent.ACTION_PICK);
				pick.setType("image/*");
				// Request code 2 is the gallery pick; its result carries a content Uri that
				// onActivityResult opens as a stream.
				startActivityForResult(pick, 2);
				break;
			case R.id.bt_exitp:
				menu.dismiss();
				break;
			}
		}
	};

	private void showMenu() {
		menu = new Dialog(this);
		menu.requestWindowFeature(Window.FEATURE_NO_TITLE);
		menu.setContentView(R.layout.popmenu);
		menu.findViewById(R.id.bt_camera).setOnClickListener(listener);
		menu.findViewById(R.id.bt_select).setOnClickListener(listener);
		menu.findViewById(R.id.bt_exitp).setOnClickListener(listener);
		menu.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled capture or pick, or one with no data, changes nothing.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		Bitmap bitmap = null;
		if (requestCode == 1 && data.getExtras() != null) {
			bitmap = (Bitmap) data.getExtras().getParcelable("data");
		} else if (requestCode == 2 && data.getData() != null) {
			try {
				InputStream in = getContentResolver().openInputStream(data.getData());
				bitmap = BitmapFactory.decodeStream(in);
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (bitmap != null) {
			// The file must be written before the upload starts, because uploadHead reads
			// currenthead.jpg from disk rather than this bitmap.
			ImageUtils.loadHead(bitmap, "currenthead.jpg");
			new uploadHead().execute(URLs.HEAD);
		}
	}

	class uploadHead extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			Map<String, String> param = new HashMap<String, String>();
			Map<String, File> files = new HashMap<String, File>();
			// Runs off the main thread; the form sends the user id as a field and the saved JPEG
			// as the "file" part.
			param.put("id", SPUtil.instance.getUserId(PersonaldataActivity.this));
			files.put("file", new File(StaticVariable.FOLDERPATH + "currenthead.jpg"));
			try {
				return FileHttpUtils.post(params[0], param, files);
			} catch (IOException e) {
				e.printStackTrace();
				// "err" is not JSON, so parsing it in onPostExecute throws and the upload-failed
				// toast shows.
				return "err";
			}
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				JSONObject object = new JSONObject(result);
				// Expects "success" and, on success, the icon path in "obj", otherwise a "msg"; a
				// missing key throws JSONException and ends in the failure toast.
				if (object.getBoolean("success")) {
					SPUtil.instance.setUserHeadIcon(PersonaldataActivity.this, object.getString("obj"));
					// Setting the flag makes initShow prefer the local currenthead.jpg over obj;
					// the broadcast then redraws this screen through updateDataReceiver.
					SPUtil.instance.setIfSetHead(PersonaldataActivity.this, true);
					sendBroadcast(new Intent("com.talvozo.fxiang.updatemy"));
					Toast.makeText(PersonaldataActivity.this, "头像修改成功", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(PersonaldataActivity.this, object.getString("msg"), Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				Toast.makeText(PersonaldataActivity.this, "头像上传失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

	class updateDataReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Re-reads every field from SPUtil, so edits saved on the nickname, phone or head
			// screens appear here.
			initShow();
		}
	}
}
