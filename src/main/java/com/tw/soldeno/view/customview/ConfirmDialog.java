package com.tw.soldeno.view.customview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tw.soldeno.R;

/**
 * Two-button confirm dialog. Each button is hidden when its text is unset, and it does not record
 * the dialog statically.
 */
public class ConfirmDialog extends Dialog {
	public ConfirmDialog(Context context) {
		super(context);
	}

	public ConfirmDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class ConfirmBuilder {
		private Context context;
		private String title;
		private String message;
		private View contentView;
		private String positiveText;
		private String negativeText;

		private OnClickListener positiveListener;
		private OnClickListener negativeListener;

		public ConfirmBuilder(Context context) {
			this.context = context;
		}

		/**
		 * Cancel-on-touch-outside is left to the Dialog and theme defaults, unlike the no-cancel
		 * variant.
		 */
		public ConfirmDialog create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final ConfirmDialog dialog = new ConfirmDialog(
					context, R.style.translucent_dialog);
			View layout = inflater.inflate(
					R.layout.confirm_dialog, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			// setTitle
			((TextView) layout.findViewById(R.id.title)).setText(title);

			// set the positive button
			if (positiveText != null) {
				((Button) layout.findViewById(R.id.positiveButton))
						.setText(positiveText);
				// A listener only applies when text is also set; otherwise the button is GONE and
				// the listener is dropped.
				if (positiveListener != null) {
					((Button) layout.findViewById(R.id.positiveButton))
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									positiveListener.onClick(dialog,
											DialogInterface.BUTTON_POSITIVE);
								}
							});
				}
			} else {
				// if no confirm button just set the visibility to GONE
				layout.findViewById(R.id.positiveButton)
						.setVisibility(View.GONE);
			}

			// set the negative button
			if (negativeText != null) {
				((Button) layout.findViewById(R.id.negativeButton))
						.setText(negativeText);
				if (negativeListener != null) {
					((Button) layout.findViewById(R.id.negativeButton))
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									negativeListener.onClick(dialog,
											DialogInterface.BUTTON_NEGATIVE);
								}
							});
				}
			} else {
				// if no negative button just set the visibility to GONE
				layout.findViewById(R.id.negativeButton).setVisibility(
						View.GONE);
			}

			// set the content message
			if (message != null) {
				((TextView) layout.findViewById(R.id.message)).setText(message);
			} else if (contentView != null) {
				// if no message set add the content view to the dialog body
				((LinearLayout) layout.findViewById(R.id.content))
						.removeAllViews();
				((LinearLayout) layout.findViewById(R.id.content)).addView(
						contentView, new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.MATCH_PARENT));
			}

			// message wins over contentView. The custom view is added only when message is null,
			// and with neither the layout's own message text stays. This call re-sets the same
			// layout, so the WRAP_CONTENT params from addContentView no longer apply.
			dialog.setContentView(layout);
			return dialog;
		}

		/**
		 * Set the Dialog title from resource
		 */
		public ConfirmBuilder setTitle(int title) {
			// The resource must be plain text, since a styled string is not a String and the cast
			// throws.
			this.title = (String) context.getText(title);
			return this;
		}

		/**
		 * Set the Dialog title from String
		 */

		public ConfirmBuilder setTitle(String title) {
			this.title = title;
			return this;
		}

		/**
		 * Set a custom content view for the Dialog. If a message is set, the
		 * contentView is not added to the Dialog...
		 */
		public ConfirmBuilder setContentView(View v) {
			// Ignored by create() whenever a message is also set.
			this.contentView = v;
			return this;
		}

		/**
		 * Set the Dialog message from resource
		 */
		public ConfirmBuilder setMessage(int message) {
			this.message = (String) context.getText(message);
			return this;
		}

		public ConfirmBuilder setMessage(String message) {
			this.message = message;
			return this;
		}



		/**
		 * Set the positive button resource and it's listener
		 */
		public ConfirmBuilder setPositiveButton(int positiveButtonText,
				 OnClickListener listener) {
			this.positiveText = (String) context
					.getText(positiveButtonText);
			this.positiveListener = listener;
			return this;
		}

		public ConfirmBuilder setPositiveButton(String positiveButtonText,
												 OnClickListener listener) {
			this.positiveText = positiveButtonText;
			this.positiveListener = listener;
			return this;
		}



		/**
		 * Set the negative button resource and it's listener
		 */
		public ConfirmBuilder setNegativeButton(int negativeButtonText,
				 OnClickListener listener) {
			this.negativeText = (String) context
					.getText(negativeButtonText);
			this.negativeListener = listener;
			return this;
		}

		public ConfirmBuilder setNegativeButton(String negativeButtonText,
				 OnClickListener listener) {
			this.negativeText = negativeButtonText;
			this.negativeListener = listener;
			return this;
		}
	}
}
