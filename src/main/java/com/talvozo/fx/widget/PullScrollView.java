/*
 * The scroll content is a vertical LinearLayout that holds the header, the body inserted by
 * addBodyView, and the footer. Touch handling records the finger's starting Y; a move that pulls
 * down at the top or up at the end is taken from child views and updates the header or footer
 * text, and a release past PULL_DISTANCE calls the listener. The refreshing and loading flags
 * block a second callback until the matching reset clears them.
 */
package com.talvozo.fx.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talvozo.fx.R;

/**
 * A ScrollView around a body view with a pull header and footer: pulling down past the top calls
 * OnPullListener.refresh(), pulling up past the end calls loadMore(). The header and footer stay
 * shown until setheaderViewReset/setfooterViewReset put them back.
 */
public class PullScrollView extends ScrollView {

	public interface OnPullListener {
		void refresh();

		void loadMore();
	}

	/** How far, in dp, a pull must go before it counts. */
	private static final int PULL_DISTANCE = 60;

	private LinearLayout container;
	private View headerView, footerView;
	private TextView headerText, footerText;
	private OnPullListener listener;
	private float startY;
	private boolean refreshing, loading;

	public PullScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		container = new LinearLayout(context);
		container.setOrientation(LinearLayout.VERTICAL);
		LayoutInflater inflater = LayoutInflater.from(context);
		headerView = inflater.inflate(R.layout.pull_header, container, false);
		footerView = inflater.inflate(R.layout.pull_footer, container, false);
		headerText = (TextView) headerView.findViewById(R.id.pull_to_refresh_text);
		footerText = (TextView) footerView.findViewById(R.id.pull_to_load_text);
		container.addView(headerView);
		container.addView(footerView);
		addView(container);
		// Both start hidden, with idle text and cleared flags.
		setheaderViewReset();
		setfooterViewReset();
	}

	public void addBodyView(View body) {
		// Index 1 places the body between the header at 0 and the footer, so the container height
		// that atBottom uses covers all content.
		container.addView(body, 1);
	}

	public void setOnPullListener(OnPullListener listener) {
		this.listener = listener;
	}

	public void setheaderViewReset() {
		refreshing = false;
		headerView.setVisibility(View.GONE);
		headerText.setText("下拉刷新");
	}

	public void setfooterViewReset() {
		loading = false;
		footerView.setVisibility(View.GONE);
		footerText.setText("上拉加载更多");
	}

	private boolean atBottom() {
		// True once the visible bottom edge reaches the container's bottom; e.g. with a container
		// height of 2000 and a view height of 800, from scrollY 1200 on.
		return getScrollY() + getHeight() >= container.getHeight();
	}

	/** Takes the gesture from the body's lists once it pulls past the top or the end. */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			startY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			float pulled = ev.getY() - startY;
			// && binds tighter than ||, so this means down at the very top or up at the end;
			// returning true sends the rest of the gesture to this view's onTouchEvent.
			if (pulled > 0 && getScrollY() == 0 || pulled < 0 && atBottom()) {
				return true;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float pulled = ev.getY() - startY;
		// PULL_DISTANCE is in dp; at density 2.0 the pull must exceed 120 px to count.
		boolean far = Math.abs(pulled) > PULL_DISTANCE * getResources().getDisplayMetrics().density;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (pulled > 0 && getScrollY() == 0 && !refreshing) {
				headerView.setVisibility(View.VISIBLE);
				headerText.setText(far ? "松开刷新" : "下拉刷新");
			} else if (pulled < 0 && atBottom() && !loading) {
				footerView.setVisibility(View.VISIBLE);
				footerText.setText(far ? "松开加载更多" : "上拉加载更多");
			}
			break;
		case MotionEvent.ACTION_UP:
			// The header shows only after a downward pull that began at the top; releasing short
			// of the distance, or with no listener, hides it again.
			if (headerView.getVisibility() == View.VISIBLE && !refreshing) {
				if (pulled > 0 && far && listener != null) {
					refreshing = true;
					headerText.setText("正在刷新...");
					// refreshing stays true, keeping the header and its busy text, until
					// setheaderViewReset is called.
					listener.refresh();
				} else {
					setheaderViewReset();
				}
			} else if (footerView.getVisibility() == View.VISIBLE && !loading) {
				if (pulled < 0 && far && listener != null) {
					loading = true;
					footerText.setText("正在加载...");
					listener.loadMore();
				} else {
					setfooterViewReset();
				}
			}
			break;
		}
		// The ScrollView still receives every event, so ordinary scrolling and flinging keep
		// working alongside the pull handling.
		return super.onTouchEvent(ev);
	}
}
