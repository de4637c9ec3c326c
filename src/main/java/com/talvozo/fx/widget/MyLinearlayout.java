/*
 * Compound view that shows a countdown, then a winner panel. Callers supply the target time with
 * setTime and the winner, number, count and draw timestamp with setAttr, then call start. run
 * updates the timer every 10 ms while isRun holds. When showtime finds the target reached, or stop
 * is called, the next tick hides the timer and image, shows the four rows and fills them from the
 * setAttr values. setView shows the same panel at once.
 */
package com.talvozo.fx.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvozo.fx.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class MyLinearlayout extends LinearLayout implements Runnable {
	/**
	 * view1 is the countdown text; the other four show the winner fields set through setAttr.
	 */
	private TextView view1,tv_winame,tv_code,tv_count,tv_time;
	private ImageView view2;
	private long time;
	/**
	 * A boxed Long holding the draw time in epoch milliseconds, formatted by getTime. It is
	 * separate from time, the countdown target.
	 */
	private Long times;
	private String winame;
	private String code;
	private String count;
	private boolean isRun = false;
	private LinearLayout l1,l2,l3,l4;
	public MyLinearlayout(Context context) {
		super(context);
	}

	public void setRun(boolean isRun) {
		this.isRun = isRun;
	}

	public MyLinearlayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 加载布局
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.mylinearlayout, this);
		view1 = (TextView) findViewById(R.id.tv_timer);
		view2 = (ImageView) findViewById(R.id.imageView1);
		l1=(LinearLayout)findViewById(R.id.ll1);
		l2=(LinearLayout)findViewById(R.id.ll2);
		l3=(LinearLayout)findViewById(R.id.ll3);
		l4=(LinearLayout)findViewById(R.id.ll4);
		
		tv_winame=(TextView)findViewById(R.id.tv_owner);
		tv_code=(TextView)findViewById(R.id.tv_number);
		tv_count=(TextView)findViewById(R.id.tv_count);
		tv_time=(TextView)findViewById(R.id.tv_time);
	}

	@Override
	public void run() {

		// Unlike the other timer widgets, this one does not change the text color.
		if (isRun) {
			view1.setText(showtime());
			postDelayed(this, 10);
			
		}else{
			// The final panel reads winame, code, count and times, so setAttr must be called
			// before the countdown ends.
			view1.setVisibility(View.GONE);
			view2.setVisibility(View.GONE);
			l1.setVisibility(View.VISIBLE);
			l2.setVisibility(View.VISIBLE);
			l3.setVisibility(View.VISIBLE);
			l4.setVisibility(View.VISIBLE);
			
			tv_winame.setText(winame);
			tv_code.setText(code);
			tv_count.setText(count);
			tv_time.setText(getTime(times));
			removeCallbacks(this);

		}
	}
	/**
	 * Shows the result panel without a countdown, with the same steps as run's final branch but
	 * without removing callbacks.
	 */
	public void setView() {
		view1.setVisibility(View.GONE);
		view2.setVisibility(View.GONE);
		l1.setVisibility(View.VISIBLE);
		l2.setVisibility(View.VISIBLE);
		l3.setVisibility(View.VISIBLE);
		l4.setVisibility(View.VISIBLE);
		
		tv_winame.setText(winame);
		tv_code.setText(code);
		tv_count.setText(count);
		tv_time.setText(getTime(times));
	}
	public void setAttr(String winame,String code,String count,Long times) {
		this.winame=winame;
		this.code=code;
		this.count=count;
		this.times=times;
	}


    public void setTime(long time) {
    	this.time=time;
    }

	/**
	 * Gives minutes:seconds:hundredths of the time left, in GMT. For example, 61250 ms gives
	 * "01:01:250", trimmed to "01:01:25". Once now reaches the target, isRun is set to false and
	 * run shows the panel on its next tick.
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
	 * Formats an epoch millisecond value as a full date and time in the device's default time
	 * zone.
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
	 * Sets isRun and runs the first tick directly; later ticks come from postDelayed on this view.
	 */
	public void start() {
		this.isRun = true;
		run();
	}

	/**
	 * Only clears the flag. The final panel appears on the next scheduled tick, not at once.
	 */
	public void stop() {
		this.isRun = false;
	}

}
