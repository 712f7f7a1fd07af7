/*
 * Base for bottom-anchored, full-width dialogs: the constructor builds and styles a Dialog through
 * createDialog, then hands it to the subclass's onDialogCreated to add content. The Dialog is kept
 * in the dialog field, which toggle, dismiss and setDimBackground act on, and this object is its
 * dismiss listener.
 */
package com.qihoo.haosou.core.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.qihoo.haosou.core.R;

public abstract class BaseDialog implements DialogInterface.OnDismissListener {
	protected Context context;
	protected Dialog dialog;
	
	
	abstract protected void onDialogCreated(Dialog dlg);
	
	
	public BaseDialog(Context context) {
		this.context = context;
		
        // Called from the constructor, so subclass field initialisers have not run yet when
        // createDialog and onDialogCreated execute.
        Dialog dlg = createDialog(this.context);
        onDialogCreated(dlg);
	}
	
	
	public void toggle(){
		if (dialog.isShowing()) {
			dialog.dismiss();
		} else {
			dialog.show();
		}
	}
	
	public Dialog createDialog(Context context){
        // create dialog
		dialog = new Dialog(context,R.style.QihooDialog);
	    WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
	    lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
	    
	    DisplayMetrics outMetrics = new DisplayMetrics();
	    // With an Activity context the width becomes the display width in pixels instead of
	    // MATCH_PARENT.
	    if(context instanceof Activity){
	    	Activity activity = (Activity)context;
		    activity.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		    
		
		    Rect rect = new Rect();  
		    dialog.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		    lp.width = outMetrics.widthPixels;
	    }
	
	    // Applies the gravity and size changes to the window.
	    dialog.onWindowAttributesChanged(lp);
	    // The window resizes when the keyboard appears, and the keyboard starts hidden.
	    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE |
	    			WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	    
	    dialog.setCancelable(true);
	    dialog.setCanceledOnTouchOutside(true);
	    dialog.setOnDismissListener(this);
	    setDimBackground(true);
	    
		return dialog;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		
	}
	
	public void dismiss(){
		dialog.dismiss();
	}
	
	public void setDimBackground(boolean dim){
        // Writes dimAmount into the window's attribute object: 0 gives no dimming and 0.2 a light
        // shade.
        if (dim == false) {
            dialog.getWindow().getAttributes().dimAmount = 0f;
        } else {
            dialog.getWindow().getAttributes().dimAmount = 0.2f;
        }

	}
	
}
