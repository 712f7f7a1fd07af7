/*
 * EditText that runs a registered callback when paste is chosen from the text context menu, before
 * the normal paste handling.
 */
package com.qihoo.haosou.sharecore;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class EditViewWithPaste extends EditText {
    public EditViewWithPaste(Context context) {
        super(context);
    }

    public EditViewWithPaste(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditViewWithPaste(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        // The callback runs before super, so the pasted text is not in the field yet. The result
        // still comes from the default handling.
        if(id== android.R.id.paste && pasteAction !=null){
            pasteAction.onPaste();
        }
        return super.onTextContextMenuItem(id);
    }

    private PasteAction pasteAction;
    public void setPasteAction(PasteAction action){
        this.pasteAction = action;
    }

    public interface PasteAction{
        void onPaste();
    }
}
