/*
 * Compound view that counts down to a target time and, once that time passes, replaces the
 * countdown with the stored lucky number and a button. Callers set the target with setTime and the
 * number with setAttr, then call start. run reposts itself every 10 ms until showtime or stop
 * clears isRun, and the next tick shows the result.
 */
package com.talvozo.fx.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvozo.fx.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DetailMyLinearlayout extends LinearLayout implements Runnable {
	private TextView viewtimer,tvcode;
	private Button btn_select;
	private long time;
	private String code;
	private boolean isRun = false;

	public DetailMyLinearlayout(Context context) {
		super(context);
	}

	public void setRun(boolean isRun) {
		this.isRun = isRun;
	}

	public DetailMyLinearlayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 加载布局
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.detail_mylinearlayout, this);
		viewtimer = (TextView) findViewById(R.id.tv_timer);
		tvcode=(TextView)findViewById(R.id.tv_code);
		btn_select=(Button)findViewById(R.id.btn_select);
	}

	@Override
	public void run() {

		// The else branch runs once. It hides the timer and shows the number and button;
		// removeCallbacks drops any tick still queued.
		if (isRun) {
			viewtimer.setTextColor(getResources().getColor(R.color.white));
			viewtimer.setText("揭晓倒计时  " + showtime());
			postDelayed(this, 10);
			
		}else{
			viewtimer.setVisibility(View.GONE);
			tvcode.setVisibility(View.VISIBLE);
			btn_select.setVisibility(View.VISIBLE);
			tvcode.setText("幸运号码:"+code);
			removeCallbacks(this);

		}
	}
	public void setAttr(String code) {
		this.code=code;
	}


    public void setTime(long time) {
    	this.time=time;
    }

	/**
	 * Formats the remaining milliseconds in GMT, so an epoch offset reads as a plain duration. For
	 * example, 83456 ms left gives "01:23:456", trimmed to "01:23:45". Hours are not in the
	 * pattern, so a gap of an hour or more wraps. Reaching the target also clears isRun.
	 */
	public String showtime() {
		long curtime = System.currentTimeMillis();
		long ptime = this.time - curtime;
		SimpleDateFormat format = new SimpleDateFormat("mm:ss:SSS");
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		String time = format.format(new Date(ptime));
		if (this.time <= curtime) {
			this.isRun = false;
		}
		// 只显示毫秒的前两位
		return time.substring(0, time.length() - 1);
	}

	/**
	 * Uses the device's default time zone, unlike showtime.
	 */
	public String getTime(Long time) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String ttime = format.format(new Date(time));
		return ttime;
	}

	public boolean isRun() {
		return isRun;
	}

	/**
	 * The first tick runs synchronously on the caller's thread, so call it from the UI thread.
	 */
	public void start() {
		this.isRun = true;
		run();
	}

	public void stop() {
		this.isRun = false;
	}

}
