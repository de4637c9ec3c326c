/*
 * Builds a dialog from parts gathered by its Builder: create lays out the title, count and button
 * with CustomDialog.layout, then adds the stored content view to the layout's content area.
 */
package com.talvozo.fx.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;

import com.talvozo.fx.R;

/**
 * The lucky-codes dialog: the goods as title, the buyer's count, the codes view and one button.
 */
public class CodeDialog extends Dialog {

	public CodeDialog(Context context) {
		super(context);
	}

	public static class Builder {
		private Context context;
		private String title;
		private String count;
		private View contentView;
		private String negativeButtonText;
		private DialogInterface.OnClickListener negativeButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setCount(String count) {
			this.count = count;
			return this;
		}

		public Builder setContentView(View v) {
			this.contentView = v;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		public CodeDialog create() {
			// setContentView must be called before create, because Android's addView rejects a
			// null view and also one that already has a parent.
			CodeDialog dialog = new CodeDialog(context);
			// The count goes into the message slot, so dialog_code_layout must hold the title,
			// message and negativeButton ids that CustomDialog.layout looks up.
			View layout = CustomDialog.layout(dialog, R.layout.dialog_code_layout, title, count, negativeButtonText,
					negativeButtonClickListener);
			((LinearLayout) layout.findViewById(R.id.content)).addView(contentView);
			return dialog;
		}
	}
}
