/*
 * Compound view with one text line: a red countdown to a target time, then a gray congratulation
 * naming the winner. Set the target with setTime and the name with setAttr, then call start. run
 * reposts itself every 10 ms while isRun is true, and showtime turns isRun off when the target is
 * reached. setText shows the final message directly without counting down.
 */
package com.talvozo.fx.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvozo.fx.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class HomeMyLinearlayout extends LinearLayout implements Runnable {
	private TextView view1;
	private long time;
	private String winame;
	private boolean isRun = false;

	public HomeMyLinearlayout(Context context) {
		super(context);
	}

	public void setRun(boolean isRun) {
		this.isRun = isRun;
	}

	public HomeMyLinearlayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 加载布局
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.home_mylinearlayout, this);
		view1 = (TextView) findViewById(R.id.textView1);
	}

	@Override
	public void run() {

		// Each tick redraws the remaining time and queues the next tick. Once isRun is false, the
		// next call writes the winner text and removes any pending ticks.
		if (isRun) {
			view1.setTextColor(getResources().getColor(R.color.red));
			view1.setText(showtime());
			postDelayed(this, 10);
			
		}else{
			view1.setTextColor(getResources().getColor(R.color.l_gray));
			view1.setText("恭喜"+winame+"获得");
			removeCallbacks(this);

		}
	}
	/**
	 * Gives the same result as the final run tick without needing a countdown, for items that have
	 * already finished.
	 */
	public void setText() {
		view1.setTextColor(getResources().getColor(R.color.l_gray));
		view1.setText("恭喜"+winame+"获得");
	}
	public void setAttr(String winame) {
		this.winame=winame;
	}


    public void setTime(long time) {
    	this.time=time;
    }

	/**
	 * Remaining time is target minus now, shown as minutes:seconds:hundredths in GMT. For example,
	 * 5005 ms left gives "00:05:005", then "00:05:00". Hours are not shown.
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

	public String getTime(Long time) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String ttime = format.format(new Date(time));
		return ttime;
	}

	public boolean isRun() {
		return isRun;
	}

	/**
	 * Sets the flag before calling run so that the first call takes the counting branch.
	 */
	public void start() {
		this.isRun = true;
		run();
	}

	public void stop() {
		this.isRun = false;
	}

}
