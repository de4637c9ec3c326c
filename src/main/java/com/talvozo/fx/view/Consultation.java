/*
 * Shows the customer-service page from its layout; the back icon only finishes the activity,
 * returning to whichever screen started it.
 */
package com.talvozo.fx.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.talvozo.fx.R;

/**
 * 客服中心: the customer-service page with the service's contact text.
 */
public class Consultation extends Activity {
	private ImageView iv_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.consultation);
		iv_back = (ImageView) findViewById(R.id.iv_simname_back);
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
