/*
 * Builds a one-button dialog. The Builder only stores the title, message, button text and
 * listener, and create passes them to layout. layout inflates the given layout, fills its title,
 * message and negative button, and sets it as the dialog's content. CodeDialog reuses layout with
 * its own layout id.
 */
package com.talvozo.fx.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.talvozo.fx.R;

/**
 * A plain dialog: a title, a message and one button.
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		super(context);
	}

	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private String negativeButtonText;
		private DialogInterface.OnClickListener negativeButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		public CustomDialog create() {
			CustomDialog dialog = new CustomDialog(context);
			layout(dialog, R.layout.dialog_normal_layout, title, message, negativeButtonText, negativeButtonClickListener);
			return dialog;
		}
	}

	/** Lays out dialog from layoutId: the title, the message and the negative button. */
	static View layout(final Dialog dialog, int layoutId, String title, String message, String negativeButtonText,
			final DialogInterface.OnClickListener negativeButtonClickListener) {
		// Must run before setContentView below; Android refuses a window feature request once
		// content is set.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View layout = LayoutInflater.from(dialog.getContext()).inflate(layoutId, null);
		((TextView) layout.findViewById(R.id.title)).setText(title);
		((TextView) layout.findViewById(R.id.message)).setText(message);
		Button negative = (Button) layout.findViewById(R.id.negativeButton);
		negative.setText(negativeButtonText);
		// The click only forwards to the listener with BUTTON_NEGATIVE and does not dismiss the
		// dialog, so the listener must do that, and it must be set before the button is pressed.
		negative.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
			}
		});
		dialog.setContentView(layout);
		// Returned so a caller such as CodeDialog can add views to it after layout.
		return layout;
	}
}
