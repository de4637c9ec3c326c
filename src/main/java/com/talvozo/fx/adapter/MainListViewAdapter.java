/*
 * Feeds a list of News items into a list view, one home_item row per entry. getView reuses rows
 * through a ViewHolder kept in each row's tag, fills the row's text from the shared list, and
 * passes picture loading to a BitmapManager that is built once with a placeholder bitmap.
 */
package com.talvozo.fx.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talvozo.fx.R;
import com.talvozo.fx.bean.News;
import com.talvozo.fx.common.BitmapManager;
import com.talvozo.fx.common.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class MainListViewAdapter extends BaseAdapter {
	private int clickTemp = -1;
	List<News> list = new ArrayList<News>();
	LayoutInflater inflater;
	private BitmapManager bmpManager;
	private ViewHolder holder;
	private Context mContext;

	/**
	 * Keeps the caller's list object itself, so later changes to that list show up in getCount and
	 * getView. The share-picture drawable is decoded once here and given to BitmapManager as its
	 * default image.
	 */
	public MainListViewAdapter(Activity activity, List<News> listViewList) {
		inflater = activity.getLayoutInflater();// 获取的activity的layoutinflater
		list = listViewList;
		bmpManager = new BitmapManager(BitmapFactory.decodeResource(activity.getResources(), R.drawable.umeng_socialize_share_pic));
		mContext = activity;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	/**
	 * Returns the position boxed as an Integer, not the News at that position.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setSeclection(int position) {
		clickTemp = position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// A null convertView means there is no row to reuse, so the layout is inflated and its
		// views are looked up once. A reused row already carries its holder in the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.home_item, null);
			holder.title = (TextView) convertView.findViewById(R.id.tv_good_title);
			holder.tcount = (TextView) convertView.findViewById(R.id.tv_good_total);
			holder.pcount = (TextView) convertView.findViewById(R.id.tv_good_surplus);
			holder.img = (ImageView) convertView.findViewById(R.id.iv_good_photo);
			holder.pb = (ProgressBar) convertView.findViewById(R.id.pb_good);
			holder.layout = (LinearLayout) convertView.findViewById(R.id.LL_todetail);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// For example, gooddata "12" and goodname "Phone" give the title "(第12期)Phone".
		holder.title.setText("(第" + list.get(position).getGooddata() + "期)" + list.get(position).getGoodname());
		holder.tcount.setText("总需" + list.get(position).getTcount());
		holder.pcount.setText("剩余" + list.get(position).getPcount());
		holder.pb.setProgress(30);

		String imgURL = list.get(position).getGoodPicUrl();
		// An empty URL, or one that ends in portrait.gif, shows the placeholder instead of loading
		// a picture.
		if (StringUtils.isEmpty(imgURL) || imgURL.endsWith("portrait.gif")) {
			holder.img.setImageResource(R.drawable.umeng_socialize_share_pic);
		} else {
			// A path with no "http" anywhere in it is treated as relative and gets the shop host
			// in front, so "/up/a.jpg" becomes the host followed by "/up/a.jpg".
			if (!imgURL.contains("http")) {
				imgURL = "http://www.shop.example" + imgURL;
			}
			
			bmpManager.loadBitmap(imgURL, holder.img);
		}

		holder.layout.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
			}
		});
		return convertView;
	}

	/**
	 * Holds the row's child views, so findViewById runs only when a row is inflated and not on
	 * every bind.
	 */
	private class ViewHolder {
		// 设置缓存
		TextView title;
		TextView tcount;
		TextView pcount;
		ImageView img;
		ImageView gwc;
		LinearLayout layout;
		ProgressBar pb;
	}

}
