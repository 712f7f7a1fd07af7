/*
 * Builds a search bar out of an inflated layout: an edit field, clean, search, voice, cancel and
 * left buttons, wired so that taps on search or left send the current text and a fixed source tag
 * to an _ISearchListener. A TextWatcher swaps button visibility on every edit, and relabels the
 * search button depending on whether checkUrl sees the text as a web address. checkUrl looks up
 * the host's last label in a DomainTrie that a DomainTrieLoader fills when the view is built. The
 * day or night look is read from shared preferences at build time and then follows IntCounter
 * events from the "theme_event" bus, which the view only listens to while attached to a window.
 */
package com.qihoo.gaia.view.searchview;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gaia.R;
import com.qihoo.gaia.bean.DomainTrie;
import com.qihoo.gaia.view.loader.DomainTrieLoader;
import com.qihoo.haosou._public._interface._ISearchListener;
import com.qihoo.haosou._public.e.EventModels.IntCounter;
import com.qihoo.haosou._public.eventbus.QEventBus;
import com.qihoo.haosou.core.view.EditViewWithPasteAction;
import com.qihoo.haosou.msearchpublic.util.LogUtil2;

import java.net.MalformedURLException;
import java.net.URL;

public class QuickSearchViewEdit extends RelativeLayout {

    /**
     * Remembered so that onTextChanged, when the text becomes empty, only brings the voice and
     * cancel buttons back if the caller asked for the voice button.
     */
    private boolean voiceButtonVisible = false;
    private _ISearchListener searchListener;

    /**
     * Receives every call SearchTextWatcher gets. afterTextChanged forwards before the button
     * label changes, and onTextChanged forwards after the visibility changes.
     */
    private TextWatcher delegateTextWatcher = null;
    private EditViewWithPasteAction searchEdit;
    private ImageView cleanButton;
    private TextView searchButton;
    private ImageView voiceButton;
    private TextView cancelButton;
    private View.OnClickListener closeClickListener;
    private boolean searchEnabled = true;

    private RelativeLayout editLayout;
    private LinearLayout rightLayout;
    private ImageView leftButton;

    /**
     * Queried by checkUrl with the top-level label of a typed host. It is replaced by a fresh
     * instance in initViews, which is the one the loader fills.
     */
    private DomainTrie domainTrie = new DomainTrie();
    /**
     * Sent with every onSearch call from both the search and left buttons.
     */
    private String searchSource = "gaia_app_window_input";
    /**
     * Captured from the inflated layout so that setEditable(true) can restore it after TYPE_NULL
     * was set.
     */
    private int editableInputType = InputType.TYPE_CLASS_TEXT;

    public QuickSearchViewEdit(Context context) {
        super(context);
        initViews(context);
    }

    public QuickSearchViewEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public QuickSearchViewEdit(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private void initViews(Context context) {
        inflate(context, R.layout.quick_search_view_edit, this);
        // In a layout editor preview, only the inflated layout is shown: no view lookups,
        // preference reads or trie loading happen, and the fields stay null.
        if (isInEditMode()) {
            return;
        }

        searchEdit = (EditViewWithPasteAction) findViewById(R.id.quick_search_view_edit);
        cleanButton = (ImageView) findViewById(R.id.quick_search_view_clean);
        searchButton = (TextView) findViewById(R.id.quick_search_view_btn);
        voiceButton = (ImageView) findViewById(R.id.quick_search_voice_btn);
        cancelButton = (TextView) findViewById(R.id.quick_search_cancel_btn);
        rightLayout = (LinearLayout) findViewById(R.id.quick_search_view_right_layout);
        editLayout = (RelativeLayout) findViewById(R.id.quick_search_view_edit_layout);
        leftButton = (ImageView) findViewById(R.id.quick_search_left_btn);
        editableInputType = searchEdit.getInputType();

        searchEdit.setFocusable(true);
        searchEdit.setFocusableInTouchMode(true);

        // Both the search button and the left button send the same call, which may carry "" when
        // the field is empty. Nothing happens if no search listener is set.
        searchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (searchListener != null) {
                    searchListener.onSearch(getText(), searchSource);
                }
            }
        });

        leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (searchListener != null) {
                    searchListener.onSearch(getText(), searchSource);
                }
            }
        });
        // Registered once here. Outside watchers are chained through setDelegateTextWatcher rather
        // than added to the field directly.
        searchEdit.addTextChangedListener(new SearchTextWatcher());

        // A close listener, if set, fully replaces the default of clearing the text and refocusing
        // the field.
        cleanButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (closeClickListener != null) {
                    closeClickListener.onClick(view);
                } else {
                    searchEdit.setText("");
                    searchEdit.requestFocus();
                }
            }
        });

        // Chooses the start theme: themeId 0, which is also the value when the key is missing,
        // gives the day drawables, and any other stored value gives night.
        SharedPreferences sp = context.getSharedPreferences("urlconfig_name", Context.MODE_MULTI_PROCESS);
        int themeId = sp.getInt("themeId", 0);
        Resources resources = getResources();

        if (themeId == 0) {
            this.setBackgroundResource(R.drawable.quick_msearch_corner);
            rightLayout.setBackgroundResource(R.drawable.quick_msearch_corner);
            searchEdit.setBackgroundResource(R.drawable.quick_msearch_corner);
            searchEdit.setTextColor(Color.parseColor("#000000"));
            cleanButton.setBackgroundResource(R.drawable.float_item_selector);
            voiceButton.setBackgroundResource(R.drawable.setting_item_opposite_selector);
            searchButton.setBackgroundResource(R.drawable.setting_item_opposite_selector);
            cancelButton.setBackgroundResource(R.drawable.setting_item_opposite_selector);
            leftButton.setBackgroundResource(R.drawable.setting_item_opposite_selector);
        } else {
            this.setBackgroundResource(R.drawable.quick_msearch_corner_night);
            rightLayout.setBackgroundResource(R.drawable.quick_msearch_corner_night);
            searchEdit.setBackgroundResource(R.drawable.quick_msearch_corner_night);
            searchEdit.setTextColor(resources.getColor(R.color.text2_night));
            cleanButton.setBackgroundResource(R.drawable.setting_item_night_selector);
            voiceButton.setBackgroundResource(R.drawable.setting_item_night_selector);
            searchButton.setBackgroundResource(R.drawable.setting_item_night_selector);
            cancelButton.setBackgroundResource(R.drawable.setting_item_night_selector);
            leftButton.setBackgroundResource(R.drawable.setting_item_night_selector);
        }
        domainTrie = new DomainTrie();
        // The loader is handed the same trie instance that checkUrl later searches.
        new DomainTrieLoader(getContext(), domainTrie).startLoading(new Void[0]);

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with the unregister in onDetachedFromWindow, so theme events only reach this view
        // while it is attached.
        QEventBus.getEventBus("theme_event").register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        QEventBus.getEventBus("theme_event").unregister(this);
        super.onDetachedFromWindow();
    }

    /**
     * Applies a theme change from the bus: value 0 gives day and value 1 gives night. A null event
     * or any other value leaves the look unchanged.
     */
    public void onEventMainThread(IntCounter counter) {
        if (counter == null) {
            return;
        }
        if (counter.value == 0) {
            this.setBackgroundResource(R.drawable.quick_msearch_corner);
            rightLayout.setBackgroundResource(R.drawable.quick_msearch_corner);
            searchEdit.setBackgroundResource(R.drawable.quick_msearch_corner);
            searchEdit.setTextColor(Color.parseColor("#000000"));
            cleanButton.setBackgroundResource(R.drawable.float_item_selector);
            voiceButton.setBackgroundResource(R.drawable.setting_item_opposite_selector);
            searchButton.setBackgroundResource(R.drawable.setting_item_opposite_selector);
            cancelButton.setBackgroundResource(R.drawable.setting_item_opposite_selector);
            leftButton.setBackgroundResource(R.drawable.setting_item_opposite_selector);
        } else if (counter.value == 1) {
            this.setBackgroundResource(R.drawable.quick_msearch_corner_night);
            rightLayout.setBackgroundResource(R.drawable.quick_msearch_corner_night);
            searchEdit.setBackgroundResource(R.drawable.quick_msearch_corner_night);
            searchEdit.setTextColor(getResources().getColor(R.color.text2_night));
            cleanButton.setBackgroundResource(R.drawable.setting_item_night_selector);
            voiceButton.setBackgroundResource(R.drawable.setting_item_night_selector);
            searchButton.setBackgroundResource(R.drawable.setting_item_night_selector);
            cancelButton.setBackgroundResource(R.drawable.setting_item_night_selector);
            leftButton.setBackgroundResource(R.drawable.setting_item_night_selector);

        }
    }

    public void setPasteAction(EditViewWithPasteAction.OnPasteListener listener) {
        this.searchEdit.setPasteAction(listener);
    }

    /**
     * Hiding takes effect at once. Showing only takes effect now if the field is empty; otherwise
     * the stored flag lets onTextChanged show the button once the text is cleared.
     */
    public void setButtonVoiceVisiable(boolean visiable) {
        voiceButtonVisible = visiable;
        if (visiable == false) {
            voiceButton.setVisibility(View.GONE);
        } else if (TextUtils.isEmpty(getText())) {
            voiceButton.setVisibility(View.VISIBLE);
        }
    }

    public void setDelegateTextWatcher(TextWatcher watcher) {
        this.delegateTextWatcher = watcher;
    }

    /**
     * Unlike the voice setting, this is not stored. onTextChanged shows the search button again
     * for any non-empty text and hides it for empty text, whatever was passed here.
     */
    public void setSearchButtonVisiable(boolean visiable) {
        if (visiable == false) {
            searchButton.setVisibility(View.GONE);
        } else if (TextUtils.isEmpty(getText())) {
            searchButton.setVisibility(View.VISIBLE);
        }
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener listener) {
        this.searchEdit.setOnEditorActionListener(listener);
    }

    public void setCancelButtonClickListener(View.OnClickListener listener) {
        cancelButton.setOnClickListener(listener);
    }

    /**
     * Moves the cursor to the end of the new text. The change also runs through SearchTextWatcher,
     * so the buttons and label update.
     */
    public void setText(String newText) {
        this.searchEdit.setText(newText);
        Editable ea = this.searchEdit.getText();
        this.searchEdit.setSelection(ea.length());
    }

    /**
     * Never returns null: a null or empty Editable both give "".
     */
    public String getText() {
        Editable ea = this.searchEdit.getText();
        if (ea != null && ea.length() > 0) {
            return ea.toString();
        } else {
            return "";
        }
    }

    public EditText getEditText() {
        return this.searchEdit;
    }

    public Editable getEditable() {
        return this.searchEdit.getText();
    }

    public void setOnSearchListener(_ISearchListener listener) {
        this.searchListener = listener;
    }

    public void setOnEdittextTouchListener(OnTouchListener listener) {
        this.searchEdit.setOnTouchListener(listener);
    }

    public void setOnEdittextClickListener(View.OnClickListener listener) {
        this.searchEdit.setOnClickListener(listener);
    }

    public void setOnCloseClickListener(View.OnClickListener listener) {
        this.closeClickListener = listener;
    }

    public void setOnVoiceButtonClickListener(View.OnClickListener listener) {
        voiceButton.setOnClickListener(listener);
    }

    public View getVoiceImageView() {
        return voiceButton;
    }

    /**
     * Only enables or disables the edit field. super is not called, so the layout and its buttons
     * keep their own enabled state.
     */
    @Override
    public void setEnabled(boolean enabled) {
        this.searchEdit.setEnabled(enabled);
    }

    public void setEditable(boolean editable) {
        // TYPE_NULL stops keyboard text input, and true restores the type read from the layout in
        // initViews.
        this.searchEdit.setInputType(editable ? editableInputType : InputType.TYPE_NULL);
    }

    public void setHint(int resId) {
        this.searchEdit.setHint(resId);
    }

    public void setHint(String text) {
        this.searchEdit.setHint(text);
    }

    /**
     * Sees the back key before the input method can consume it, for example to close the keyboard.
     * The action is not checked, so onBack runs for both the down and the up event. The event is
     * then still passed on to super.
     */
    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        LogUtil2.debug("dispatchKeyEventPreIme...................");
        if (event != null) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                if (searchListener != null) {
                    searchListener.onBack();
                } else {
                    LogUtil2.error("error! mOnBackListener is null!");
                }
            }
        }

        return super.dispatchKeyEventPreIme(event);
    }

    public class SearchTextWatcher implements TextWatcher {

        @Override
        public void afterTextChanged(android.text.Editable editable) {
            if (delegateTextWatcher != null) {
                delegateTextWatcher.afterTextChanged(editable);
            }
            // checkUrl runs on every edit, so the label shows one text while the input is not a
            // recognised address and the other as soon as it is.
            String checkUrl = checkUrl(editable.toString());
            if (TextUtils.isEmpty(checkUrl)) {
                searchButton.setText("搜索");
            } else {
                searchButton.setText("访问");
            }

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (delegateTextWatcher != null) {
                delegateTextWatcher.beforeTextChanged(s, start, count, after);
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Non-empty text shows clean and search and hides cancel and voice. Empty text hides
            // clean and search; voice and cancel only come back when voiceButtonVisible is set,
            // and otherwise cancel keeps whatever visibility it had.
            if (s.toString().length() != 0) {
                cleanButton.setVisibility(VISIBLE);
                cancelButton.setVisibility(GONE);
                searchButton.setVisibility(VISIBLE);
                voiceButton.setVisibility(GONE);
            } else {
                cleanButton.setVisibility(GONE);
                searchButton.setVisibility(GONE);
                if (voiceButtonVisible) {
                    voiceButton.setVisibility(VISIBLE);
                    cancelButton.setVisibility(VISIBLE);
                }
            }
            if (delegateTextWatcher != null) {
                delegateTextWatcher.onTextChanged(s, start, before, count);
            }
        }
    }

    /*
     * Returns the input as an http(s) URL when it looks like a web address
     * with a known top-level domain, otherwise null.
     */
    private String checkUrl(String s) {
        LogUtil2.Timer timer = LogUtil2.Timer.create();

        // Surrounding whitespace is dropped, but an inner space rejects the input below, so "a
        // b.com" returns null.
        String ret = s.trim();

        if (!ret.startsWith("https://")
                && !ret.startsWith("http://")) {
            ret = "http://" + ret;
        }

        boolean ok = true;
        if (ret.contains(" ")) {
            ok = false;
        } else {
            try {
                URL url = new URL(ret);
                String host = url.getHost();
                if (TextUtils.isEmpty(host))
                    ok = false;
                int len = host.length();
                char c;
                for (int i = 0; ok && i < len; i++) {
                    c = host.charAt(i);
                    if (i == len - 1) {
                        if (!((c >= 'a' && c <= 'z')
                                || (c >= 'A' && c <= 'Z'))) {
                            ok = false;
                        }
                    } else if (!((c >= 'a' && c <= 'z')
                            || (c >= 'A' && c <= 'Z')
                            || (c >= '0' && c <= '9') || c == '-' || c == '_' || c == '.')) {
                        ok = false;
                    }
                }
                if (ok) {
                    // At least two dot-separated labels are needed and none may be empty, so
                    // "localhost" and "a..com" both return null.
                    String[] sarry = host.split("\\.");
                    if (sarry.length < 2)
                        ok = false;
                    for (String string : sarry) {
                        if (TextUtils.isEmpty(string)) {
                            ok = false;
                        }
                    }
                    if (ok) {
                        String texp = sarry[sarry.length - 1];
                        timer.start();
                        if (!this.domainTrie.search(texp)) {
                            ok = false;
                        } else
                            timer.stop();
                    }
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
                ok = false;
            }
        }
        if (!ok) {
            ret = null;
        }
        return ret;
    }

}
