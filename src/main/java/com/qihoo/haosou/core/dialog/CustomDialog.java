/*
 * Alert-style dialog with an optional title, a message or custom view, and up to three buttons,
 * built by the nested Builder. The Builder stores settings in fields, and createView turns them
 * into a new CustomDialog inflated from dialog_alert, hiding each part left unset; show calls it
 * and displays the result. While started, each dialog is registered with QEventBus, and a
 * DismissEvent it receives closes it.
 */
package com.qihoo.haosou.core.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.haosou._public.eventbus.QEventBus;
import com.qihoo.haosou.core.R;

public class CustomDialog extends Dialog {
	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Registered only between onStart and onStop, so a stopped dialog is unregistered and does not
	 * handle DismissEvent.
	 */
	@Override protected void onStart() {
		super.onStart();
		QEventBus.getEventBus().register(this);
	}

	@Override protected void onStop() {
		super.onStop();
		QEventBus.getEventBus().unregister(this);
	}

	public void onEventMainThread(DismissEvent event) {
		// Any Throwable from dismiss is caught and printed rather than passed back to the event
		// bus.
		try {
			if(isShowing())this.dismiss();
		} catch (Throwable throwable) {
			throwable.printStackTrace();
		}
	}

	/**
	 * Carries no data; its type alone asks a started CustomDialog to close.
	 */
	public static class DismissEvent {

	}
	
	public static class Builder {
		private Context context;
		private boolean systemAlert;
		private String title;
		private String message;
		private View customView;
		
		private String positiveText;
		private String negativeText;
		private String neutralText;

		private boolean cancelable;
		private OnClickListener positiveListener;
		private OnClickListener negativeListener;
		private OnClickListener neutralListener;
		private OnKeyListener keyListener;
		
		private int messageGravity;
		private int gravity;
		
		private View contentView;

		private DialogInterface.OnDismissListener dismissListener;
		
		/**
		 * Replaced on each createView call, so dismiss acts only on the latest dialog.
		 */
		public CustomDialog dialog;

		/**
		 * Defaults: cancelable, with centred message area and content.
		 */
		public Builder(Context context) {
			this.cancelable = true;
			this.messageGravity = Gravity.CENTER;
			this.gravity = Gravity.CENTER;
			this.systemAlert = false;
			this.context = context;
		}

		/**
		 * Returns nothing, unlike the other setters, so it cannot be chained.
		 */
		public void setOnKeyListener(OnKeyListener l){
			this.keyListener = l;
		}
		
		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setMessage(int messageId) {
			// The text is fetched at once; a null context leaves message unchanged.
			if (this.context != null)
				this.message = (String) this.context.getText(messageId);
			return this;
		}
		
		public Builder setCancelable(boolean cancelable){
			this.cancelable = cancelable;
			return this;
		}

		public Builder setTitle(int titleId) {
			if (this.context != null)
				this.title = (String) this.context.getText(titleId);
			return this;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setCustomView(View customView) {
			this.customView = customView;
			return this;
		}

		public Builder setPositiveButton(int textId,
				OnClickListener listener) {
			// Needs a non-null context, unlike setTitle(int) and setMessage(int), which skip the
			// lookup when context is null.
			this.positiveText = (String) this.context.getText(textId);
			this.positiveListener = listener;
			return this;
		}

		public Builder setPositiveButton(String textId,
				OnClickListener listener) {
			this.positiveText = textId;
			this.positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(int textId,
				OnClickListener listener) {
			this.negativeText = (String) this.context.getText(textId);
			this.negativeListener = listener;
			return this;
		}

		public Builder setNegativeButton(String textId,
				OnClickListener listener) {
			this.negativeText = textId;
			this.negativeListener = listener;
			return this;
		}

		public Builder setNeutralButton(int textId,
				OnClickListener listener) {
			this.neutralText = (String) this.context.getText(textId);
			this.neutralListener = listener;
			return this;
		}
		
		public Builder setOnDismissListener(
				DialogInterface.OnDismissListener dismissListener) {
			this.dismissListener = dismissListener;
			return this;
		}


		/** Gravity of the message or custom view, e.g. Gravity.LEFT. */
		public Builder setMessageGravity(int messageGravity) {
			this.messageGravity = messageGravity;
			return this;
		}

		public Builder setGravity(int gravity) {
			this.gravity = gravity;
			return this;
		}
		
		public void dismiss(){
			if(this.dialog != null)
				this.dialog.dismiss();
		}
		
		/**
		 * Each call builds a fresh dialog, so settings changed after show take effect only on the
		 * next call.
		 */
		public View createView() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// instantiate the dialog with the custom Theme
			dialog = new CustomDialog(context, R.style.QihooDialog);
			dialog.setCancelable(cancelable);
			contentView = inflater.inflate(R.layout.dialog_alert, null);
			Resources.Theme theme = context.getTheme();
			TypedValue typedValue = new TypedValue();
			// The current theme's shareDialogBg drawable becomes the background when the theme
			// defines it; otherwise the layout's own background stays.
			if (theme.resolveAttribute(R.attr.shareDialogBg, typedValue, true)) {
				int resId = typedValue.resourceId;
				contentView.setBackgroundResource(resId);
			}
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.MATCH_PARENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			// gravity places the inflated content in the dialog, while messageGravity, through lp2
			// below, places the message area.
			lp.gravity = this.gravity;
			dialog.addContentView(contentView, lp);
			if(systemAlert){
				dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			}
			// set the dialog title
			if (TextUtils.isEmpty(title)) {
				// An empty or null title hides the whole title bar.
				contentView.findViewById(R.id.title_bar).setVisibility(View.GONE);
			} else {
				((TextView) contentView.findViewById(R.id.textView_title))
						.setText(title);
			}
			
			if(this.dismissListener != null)
				dialog.setOnDismissListener(this.dismissListener);
			// set the confirm button
			if (this.positiveText != null) {
				((Button) contentView.findViewById(R.id.button_ensure))
						.setText(this.positiveText);
				// All three buttons follow the same rule: a click calls the listener, if set, with
				// the dialog and the matching DialogInterface.BUTTON_ constant, then always
				// dismisses the dialog.
				if (this.positiveListener != null) {
					((Button) contentView.findViewById(R.id.button_ensure))
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									positiveListener.onClick(dialog,
											DialogInterface.BUTTON_POSITIVE);
									dialog.dismiss();
								}
							});
				} else {
					((Button) contentView.findViewById(R.id.button_ensure))
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									dialog.dismiss();
								}
							});
				}
			} else {
				// Without positive text, both the button and its divider are hidden.
				contentView.findViewById(R.id.button_ensure).setVisibility(View.GONE);
				contentView.findViewById(R.id.button_ensure_divider).setVisibility(View.GONE);
			}
			// set the cancel button
			if (this.negativeText != null) {
				((Button) contentView.findViewById(R.id.button_cancel))
						.setText(this.negativeText);
				if (this.negativeListener != null) {
					((Button) contentView.findViewById(R.id.button_cancel))
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									negativeListener.onClick(dialog,
											DialogInterface.BUTTON_NEGATIVE);
									dialog.dismiss();
								}
							});
				} else {
					((Button) contentView.findViewById(R.id.button_cancel))
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									dialog.dismiss();
								}
							});
				}
			} else {
				// Only the button is hidden here; no divider is touched for the cancel button.
				contentView.findViewById(R.id.button_cancel).setVisibility(
						View.GONE);
			}
			// set the neutral button
			if (this.neutralText != null) {
				((Button) contentView.findViewById(R.id.button_neutral))
						.setText(this.neutralText);
				// Made visible together with its divider, which the else branch hides when no
				// neutral text is set.
				contentView.findViewById(R.id.button_neutral).setVisibility(View.VISIBLE);
				contentView.findViewById(R.id.button_neutral_divider).setVisibility(View.VISIBLE);
				if (this.neutralListener != null) {
					((Button) contentView.findViewById(R.id.button_neutral))
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									neutralListener.onClick(dialog,
											DialogInterface.BUTTON_NEUTRAL);
									dialog.dismiss();
								}
							});
				} else {
					((Button) contentView.findViewById(R.id.button_neutral))
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									dialog.dismiss();
								}
							});
				}
			} else {
				contentView.findViewById(R.id.button_neutral).setVisibility(
						View.GONE);
				contentView.findViewById(R.id.button_neutral_divider).setVisibility(View.GONE);
			}
			LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.MATCH_PARENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			lp2.gravity = this.messageGravity;
			// set the content message
			if (this.message != null) {
				((TextView) contentView.findViewById(R.id.textView_message))
						.setText(this.message);
			} else if (this.customView != null) {
				((LinearLayout) contentView.findViewById(R.id.content))
						.removeAllViews();
				((LinearLayout) contentView.findViewById(R.id.content))
						.addView(this.customView, lp2);
				
			}
			// lp2 is applied to the content container in every case, even when neither a message
			// nor a custom view was set.
			contentView.findViewById(R.id.content).setLayoutParams(lp2);
			// A null key listener is passed through as it is.
			dialog.setOnKeyListener(keyListener);
			dialog.setContentView(contentView);
			return contentView;
		}
		
		public void show() {
			if (this.context != null) {
				// A finishing Activity gets no dialog; any other context, including a non-Activity
				// one, goes ahead.
				if (!(this.context instanceof Activity)
						|| !((Activity) this.context).isFinishing()) {
					createView();
					// show the dialog
					dialog.show();
					
				}
			}
		}
	}
}
