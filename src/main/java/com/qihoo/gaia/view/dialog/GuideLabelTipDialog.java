/*
 * Shows a guide tip through BaseDialog. onDialogCreated inflates the tip layout, keeps its confirm
 * button and title, dims the area behind and sets the layout as the dialog content.
 * setSureClickListener always stores the listener but attaches it only when the button already
 * exists, so calling it before the content is built stores it without wiring it up here.
 */
package com.qihoo.gaia.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.qihoo.gaia.R;
import com.qihoo.haosou.core.dialog.BaseDialog;

public class GuideLabelTipDialog extends BaseDialog {
	public View.OnClickListener sureClickListener;
	
	public void setSureClickListener(View.OnClickListener sureClickListener){
		this.sureClickListener = sureClickListener;
		if(this.sureButton != null)
			this.sureButton.setOnClickListener(sureClickListener);
	}
	
	public void showTip() {
		// Shows the base class's dialog field directly rather than going through a method on this
		// class.
		dialog.show();
	}

	public void dismissTip() {
		dismiss();
	}
	
	private Button sureButton;
	private TextView titleView;

	public GuideLabelTipDialog(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	protected void onDialogCreated(Dialog dialog) {
		
		LayoutInflater factory = LayoutInflater.from(context);
		final View view = factory.inflate(R.layout.dialog_guide_label_tip, null);
		this.sureButton = (Button)view.findViewById(R.id.sure);
		this.titleView = (TextView)view.findViewById(R.id.dialog_alert_title);
		// dims the window of the dialog held by the base class
		this.dialog.getWindow().getAttributes().dimAmount = 0.5f; 
		dialog.setContentView(view);
	}
}
