package com.qihoo.haosou.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

/**
 * 金额输入框
 * */
public class MoneyInputEditText extends EditText {

    public MoneyInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The connection is wrapped only when the base returns one. A null connection is returned
     * unchanged.
     */
    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection conn = super.onCreateInputConnection(outAttrs);
        if (conn != null) {
            // Add support for soft keyboard input
            conn = new MoneyInputConnection(super.onCreateInputConnection(outAttrs), false);
        }
        return conn;
    }

    /**
     * 对键入的值进行过滤，屏蔽一些合法性之外的值
     * **/
    public class MoneyInputConnection extends InputConnectionWrapper {
        public MoneyInputConnection(InputConnection target, boolean mutable) {
            super(target, mutable);
        }

        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            int keyCode = event.getKeyCode();
            // Only hardware digit keys 0 to 9 are checked. Other keys, including the point and
            // delete, pass through unchecked.
            int i = keyCode - KeyEvent.KEYCODE_0;
            if (i >= 0 && i <= 9) {
                if (!acceptsInput("" + i)) {
                    // Returning true consumes the key, so it never reaches the field.
                    return true;
                }
            }
            return super.sendKeyEvent(event);
        }

        /**
         * Helper method to check if the editText accepts the new input.
         *
         * @param input the new input string
         * @return true if the editText will accept the string
         */
        public boolean acceptsInput(String input) {
            // get the string in editText
            String origin = getEditableText().toString();
            // The candidate text is built by inserting the input at the cursor: "12" with the
            // cursor at 1 and input "5" gives "152". If it does not parse (for example ".") the
            // value stays 0.0, so only the decimal rule can reject it.
            double newValue = 0.0;

            // get location of new input character
            int pos = getSelectionStart();

            // build the new value
            String newStr = origin.substring(0, pos) + input;
            newStr += origin.substring(pos, origin.length());
            try {
                newValue = Double.parseDouble(newStr);

            } catch (Exception e) {

            }
            int index = newStr.indexOf(".");

            // At most two decimals are allowed. "1.234" has the point at 1 and length 5, so 5 - 1
            // = 4 is rejected, while "1.23" gives 3 and passes.
            if (index > -1 && newStr.length() - index >= 4) {
                return false;
            } else if (newValue >= 1000000) {
                return false;
            } else if (origin.equals("0")) {
                if (input.equals("0")) {
                    return false;
                }
                if (!input.equals(".")) {
                    // replace the leading zero with the new digit
                    setText(input);
                    MoneyInputEditText.this.setSelection(input.length());
                    return false;
                }
            }
            return true;
        }

        /**
         * Soft keyboards may commit whole strings instead of sending key events,
         * so the same check is applied to committed text.
         *
         * @param input the input string, could be one or more character
         * @return false if the input is rejected
         */
        @Override
        public boolean commitText(CharSequence input, int newCursorPosition) {
            // Returning false tells the input method the commit did not happen.
            if (!acceptsInput(input.toString())) {
                // the new input would make the value illegal, reject it
                return false;
            } else {
                return super.commitText(input, newCursorPosition);
            }

        }
    }

}
