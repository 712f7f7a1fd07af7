/*
 * An EditText that notifies an optional listener when the user picks Paste from the text context
 * menu, and still lets the normal paste happen.
 */
package com.qihoo.haosou.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class EditViewWithPasteAction extends EditText {
    public EditViewWithPasteAction(Context context) {
        super(context);
    }

    public EditViewWithPasteAction(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditViewWithPasteAction(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTextContextMenuItem(int id) {

        switch (id) {
            case android.R.id.paste:
                // The listener runs before super performs the paste, so it sees the field's
                // content from before the pasted text is inserted.
                if(pasteListener != null){
                    pasteListener.onPaste();
                }
                break;
        }

        // Return true to override the paste/replace menu items OR
        // Return super.onTextContextMenuItem(id) to leave the menu items unchanged
        return super.onTextContextMenuItem(id);
    }


    /**
     * Null means pastes go through with no notification; setPasteAction replaces any earlier
     * listener.
     */
    private OnPasteListener pasteListener;

    public void setPasteAction(OnPasteListener listener){
        pasteListener = listener;
    }

    public interface OnPasteListener{
        public void onPaste();
    }
}
