/*
 * Transparent-styled dialog showing the progress layout, cancelable as the caller chooses. Its key
 * listener returns true for every key, consuming them, so the back key never dismisses it even
 * when cancelable; back instead posts a PageLoadEvent on the event bus.
 */
package com.qihoo.gaia.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.qihoo.gaia.R;
import com.qihoo.gaia._eventdefs.ViewEvents;
import com.qihoo.haosou._public.eventbus.QEventBus;

public class ProgressDialog extends Dialog {

	public ProgressDialog(Context context, boolean cancel) {
		super(context, R.style.QihooTransparentDialog);
		setContentView(R.layout.progress_layout);
		setCancelable(cancel);
		
		setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					QEventBus.getEventBus().post(new ViewEvents.PageLoadEvent());
				}
				// Returning true for all keys stops Dialog's own back handling and swallows other
				// keys as well.
				return true;
			}
		});
	}
}
