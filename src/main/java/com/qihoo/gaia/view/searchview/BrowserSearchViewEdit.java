/*
 * Builds the editable search bar. It inflates a fixed layout, finds the field, the clean, cancel,
 * search and voice buttons and a split line, and routes their clicks to listeners that callers
 * install later through setters. Each text change passes through SearchTextWatcher, which picks
 * the visible buttons from whether the field is empty and from the searchButtonVisible and
 * cleanButtonMode flags, then forwards the event to an optional outer TextWatcher. A search tap
 * disables the search button until SearchDelayHandler turns it back on 500 ms later. The click
 * handlers read the listener fields at click time, so those setters may be called at any point
 * after construction.
 */
package com.qihoo.gaia.view.searchview;

import android.content.Context;
import android.content.res.Resources.Theme;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gaia.R;
import com.qihoo.gaia._eventdefs.ApplicationEvents;
import com.qihoo.gaia.config.UrlConfig;
import com.qihoo.haosou._public.eventbus.QEventBus;
import com.qihoo.haosou._public.funccount.UrlCount;
import com.qihoo.haosou.core.view.EditViewWithPasteAction;
import com.qihoo.haosou.msearchpublic.util.LogUtil2;

/**
 * Subclasses can override onInitialize. It runs after the child views are looked up but before the
 * focus rules and click handlers are set.
 */
public class BrowserSearchViewEdit extends RelativeLayout {
    private EnterKeyListener enterKeyListener;
    private View splitLine;
    private RelativeLayout searchBgLayout;
    private EditViewWithPasteAction editText;
    private ImageView cleanButton;
    private TextView searchButton;
    private TextView cancelButton;
    private ImageView voiceButton;
    /**
     * Created with the no-argument Handler constructor inside initView, so its messages run on the
     * looper of the thread that builds the view.
     */
    private SearchDelayHandler searchDelayHandler;

    private OnClickListener cancelClickListener;
    private OnClickListener cleanClickListener;
    private OnClickListener searchClickListener;
    private OnClickListener voiceClickListener;
    private OnClickListener menuClickListener;

    private TextWatcher editTextWatcher;

    /**
     * Read on every edit by SearchTextWatcher.onTextChanged, so a value set through
     * setSearchButtonVisiable also governs later edits.
     */
    private boolean searchButtonVisible = false;
    /**
     * While false, non-empty text shows the clean button. While true, non-empty text hides the
     * clean button, the voice button and the split line alike.
     */
    private boolean cleanButtonMode = false;
    private boolean hintEmpty = true;
    /**
     * Remembers the last input type that was not TYPE_NULL, so setEditable(true) can restore it.
     * It starts as plain text.
     */
    private int editableInputType = InputType.TYPE_CLASS_TEXT;

    private final int initialFlag = 1;

    public BrowserSearchViewEdit(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initView(context);
    }

    public BrowserSearchViewEdit(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(context);
    }

    public BrowserSearchViewEdit(Context context) {
        super(context);

        initView(context);
    }

    /**
     * When isInEditMode() is true, for example in the layout editor, only the inflation runs, and
     * every child-view field stays null.
     */
    private void initView(Context context) {
        inflate(context, R.layout.browser_search_view_edit, this);

        if (!isInEditMode()) {
            searchBgLayout = (RelativeLayout) findViewById(R.id.search_view_edit_bg);
            editText = (EditViewWithPasteAction) findViewById(R.id.search_view_edit);
            cleanButton = (ImageView) findViewById(R.id.search_view_clean);
            cancelButton = (TextView) findViewById(R.id.cancel_btn);
            searchButton = (TextView) findViewById(R.id.search_btn);
            voiceButton = (ImageView) findViewById(R.id.search_voice_btn);
            splitLine = findViewById(R.id.button_split1);

            // A subclass override called here sees the child views already found, but no click or
            // key handlers are attached yet.
            onInitialize();

            editText.setFocusable(false); //请求获取焦点前 禁止自动获取焦点

            // In Android, turning on touch-mode focus also makes the view focusable again. The
            // field can therefore take focus from a touch or from requestFocus, but not on its own
            // before then.
            editText.setFocusableInTouchMode(true);

            searchDelayHandler = new SearchDelayHandler();
            // Every tap is counted first. A custom clean listener replaces the default behaviour
            // entirely. The default clears the text, which sends SearchTextWatcher into its
            // empty-text branch, then resets the hint colour from the theme and puts focus back in
            // the field.
            cleanButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    UrlCount.functionCount(UrlCount.FunctionCount.ClickDeleteQuery);
                    if (cleanClickListener != null) {
                        cleanClickListener.onClick(v);
                    } else {
                        editText.setText("");

                        Theme nftheme = getContext().getTheme();
                        // The attribute is resolved against the current context theme. If the
                        // theme lacks it, getColor returns the default 0, which is fully
                        // transparent black.
                        TypedArray sb = nftheme.obtainStyledAttributes(R.styleable.nightTheme);
                        // index of the hint color attribute
                        int color = sb.getColor(8, 0);
                        LogUtil2.logMessage("BrowserSearchViewEdit hint color red:" + Color.red(color) + ",green:" + Color.green(color) + ":blue:" + Color.blue(color));
                        //恢复HintColor
                        editText.setHintTextColor(color);
                        editText.requestFocus();
                    }
                }
            });

            cancelButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cancelClickListener != null) {
                        cancelClickListener.onClick(v);
                    }
                }
            });

            // The button is disabled only when a search listener exists, and SEARCH_DELAY
            // re-enables it. Example: a tap at 0 ms searches, a tap at 300 ms hits a disabled
            // button, and a tap at 600 ms searches again.
            searchButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (searchClickListener != null) {
                        searchClickListener.onClick(v);
                        if (searchDelayHandler != null) {
                            searchButton.setEnabled(false);
                            searchDelayHandler.sendEmptyMessageDelayed(SEARCH_DELAY, 500);
                        }
                    }
                }
            });
            // With no custom voice listener, a tap posts a DownloadEvent carrying a fixed key on
            // the event bus.
            voiceButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (voiceClickListener != null) {
                        voiceClickListener.onClick(v);
                    } else {
                        QEventBus.getEventBus().post(new ApplicationEvents.DownloadEvent("gaia_app_result_voice"));
                    }
                }
            });
            editText.addTextChangedListener(new SearchTextWatcher());
            editText.setOnKeyListener(new OnKeyListener() {

                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Every ENTER key event, down or up, is consumed, which keeps the field from
                    // taking the key itself; only the key-up is forwarded. setEnterKeyListener must
                    // have been called before the field receives key input.
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        if (event.getAction() == KeyEvent.ACTION_UP) {
                            enterKeyListener.onEnterPressed();
                        }
                        return true;
                    }
                    return false;
                }

            });
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Not registered on the bus: the bar has no onEvent methods, and EventBus refuses such
        // subscribers.
    }

    @Override
    protected void onDetachedFromWindow() {
        QEventBus.getEventBus().unregister(this);
        super.onDetachedFromWindow();
    }

    public void setCancelButtonOnClickListener(OnClickListener l) {
        cancelClickListener = l;
    }

    public void setCleanButtonOnClickListener(OnClickListener l) {
        cleanClickListener = l;
    }

    public void setSearchButtonOnClickListener(OnClickListener l) {
        searchClickListener = l;
    }

    public void setVoickButtonOnClickListener(OnClickListener l) {
        voiceClickListener = l;
    }

    public void setMenuButtonOnClickListener(OnClickListener l) {
        menuClickListener = l;
    }

    public void setEditTextWatcher(TextWatcher l) {
        editTextWatcher = l;
    }

    /**
     * In visible mode, exactly one of search or cancel shows: cancel for an empty field, search
     * otherwise. This matches SearchTextWatcher, so the result is the same whether the flag or the
     * text changes first.
     */
    public void setSearchButtonVisiable(boolean visiable) {
        searchButtonVisible = visiable;

        if (!visiable) {
            searchButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
        } else {
            if (TextUtils.isEmpty(getText())) { // edit textview 为空
                cancelButton.setVisibility(View.VISIBLE);
                searchButton.setVisibility(View.GONE);
            } else {
                searchButton.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.GONE);
            }
        }
    }

    public void requestEditFocus() {
        //edittext获得焦点
        editText.requestFocus();
    }

    /**
     * setText fires SearchTextWatcher, so the buttons update. The cursor then moves to the end:
     * for "abc", the selection is at 3.
     */
    public void setText(String text) {
        editText.setText(text);
        Editable ea = editText.getText();
        editText.setSelection(ea.length());
    }

    /**
     * Returns "" instead of null for an empty or missing Editable. Callers can then compare or
     * test with TextUtils.isEmpty without a null check.
     */
    public String getText() {
        Editable editable = editText.getText();
        if (editable != null && editable.length() > 0) {
            return editText.getText().toString();
        }

        return "";
    }

    public EditText getEditText() {
        return editText;
    }

    public Editable getEditable() {
        return editText.getText();
    }

    public View getVoiceImageView() {
        return voiceButton;
    }

    /**
     * Only the field is enabled or disabled. super.setEnabled is not called, so this layout and
     * its buttons keep their own state.
     */
    @Override
    public void setEnabled(boolean enabled) {
        editText.setEnabled(enabled);
    }

    /**
     * The current type is saved only when it is not TYPE_NULL, so calling this twice with false
     * keeps the real type. Example: with a text field, false saves TYPE_CLASS_TEXT and sets
     * TYPE_NULL; a second false saves nothing; true restores TYPE_CLASS_TEXT.
     */
    public void setEditable(boolean boolValue) {
        if (editText.getInputType() != InputType.TYPE_NULL) {
            editableInputType = editText.getInputType();
        }
        editText.setInputType(boolValue ? editableInputType : InputType.TYPE_NULL);
    }

    public void setHint(int hintid) {
        editText.setHint(hintid);
    }

    /**
     * Only this String overload updates hintEmpty. setHint(int) leaves the flag as it was.
     */
    public void setHint(String hint) {
        editText.setHint(hint);

        if (TextUtils.isEmpty(hint)) {
            hintEmpty = true;
        } else {
            hintEmpty = false;
        }
    }

    public void onInitialize() {
    }

    /**
     * Passing true shows the voice button, and hides the split line, only while the field is
     * empty. With text present, true changes nothing.
     */
    public void setEditStateVoiceVisible(boolean isvisible) {
        if (!isvisible) {
            voiceButton.setVisibility(View.GONE);
        } else {
            if (TextUtils.isEmpty(getText())) {
                voiceButton.setVisibility(View.VISIBLE);
                splitLine.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The outer watcher is called before this class's own work in beforeTextChanged and
     * afterTextChanged, and after it in onTextChanged.
     */
    public class SearchTextWatcher implements TextWatcher {

        @Override
        public void afterTextChanged(Editable s) {
            if (editTextWatcher != null) {
                editTextWatcher.afterTextChanged(s);
            }
            // Runs after every change. If UrlConfig.extractUrl finds a URL in the text, the button
            // reads as the visit caption; otherwise it reads as the search caption.
            String mUrl = UrlConfig.extractUrl(s.toString());
            if(TextUtils.isEmpty(mUrl)){
                searchButton.setText("搜索");
            }else {
                searchButton.setText("访问");
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            if (editTextWatcher != null) {
                editTextWatcher.beforeTextChanged(s, start, count, after);
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Non-empty text: the search button follows searchButtonVisible, the cancel button is
            // always hidden, and cleanButtonMode decides whether the clean button replaces the
            // voice button.
            if (s.toString().length() != 0) {
                if (searchButtonVisible) {
                    searchButton.setVisibility(View.VISIBLE);
                    cancelButton.setVisibility(View.GONE);
                } else {
                    searchButton.setVisibility(View.GONE);
                    cancelButton.setVisibility(View.GONE);
                }
                if (!cleanButtonMode) {
                    voiceButton.setVisibility(View.GONE);
                    cleanButton.setVisibility(View.VISIBLE);
                    splitLine.setVisibility(View.GONE);
                } else {
                    voiceButton.setVisibility(View.GONE);
                    cleanButton.setVisibility(View.GONE);
                    splitLine.setVisibility(View.GONE);
                }
            } else {
                // Empty text: the clean button always hides. In search-button mode, the cancel
                // button takes over and the voice button hides. Otherwise the split line shows,
                // and the voice button keeps its current visibility.
                cleanButton.setVisibility(View.GONE);
                if (searchButtonVisible) {
                    cancelButton.setVisibility(View.VISIBLE);
                    voiceButton.setVisibility(View.GONE);//语音按钮隐藏
                    splitLine.setVisibility(View.GONE);
                    searchButton.setVisibility(View.GONE);
                } else {
                    cancelButton.setVisibility(View.GONE);
                    splitLine.setVisibility(View.VISIBLE);//竖线分隔符出现
                    searchButton.setVisibility(View.GONE);
                }
            }
            if (editTextWatcher != null) {
                editTextWatcher.onTextChanged(s, start, before, count);
            }
        }

    }

    /**
     * Called from the field's key listener on the key-up of ENTER.
     */
    public interface EnterKeyListener {
        public void onEnterPressed();
    }

    public void setEnterKeyListener(EnterKeyListener enterKeyListener) {
        this.enterKeyListener = enterKeyListener;
    }

    /**
     * Message code shared by the search-button click, which sends it delayed, and
     * SearchDelayHandler, which handles it.
     */
    static final int SEARCH_DELAY = 1;

    /**
     * Any other message code is ignored.
     */
    private class SearchDelayHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SEARCH_DELAY:
                    if (searchButton != null)
                        searchButton.setEnabled(true);
                    break;
                default:
                    break;
            }
        }
    }
}
