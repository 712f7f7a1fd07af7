/*
 * Lays out text labels as wrapping rows of cells and starts a search when one is clicked.
 * setGuessULikeData creates or reuses a TextView for each label title. onMeasure sums the label
 * widths and sizes the height from the line count that getLineNum computes, capped at maxLine.
 * onLayout places the labels left to right and starts a new line when one would cross
 * layoutTotalWidth; measureChildWidth supplies each cell's width to all three passes. After each
 * search, clicks are ignored until a handler message reopens them 500 ms later.
 */
package com.qihoo.gaia.view.sugess;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gaia.QihooApplication;
import com.qihoo.gaia.R;
import com.qihoo.gaia._interface.GaiaActionHandler;
import com.qihoo.gaia.json.GuessULikeJson;
import com.qihoo.haosou.core.util.ActivityUtil;
import com.qihoo.haosou.msearchpublic.util.LogUtil2;

import java.util.ArrayList;

public class SuggestLabelView extends LinearLayout implements View.OnClickListener {

    private int maxLine = 3;
    private int lineSpacing = 0;
    private int cellWidth = 0;
    private int cellHeight = 0;
    /**
     * Starts as the screen width in pixels and serves as the wrap limit, instead of the view's own
     * measured width.
     */
    int layoutTotalWidth = 0;//整个布局的锻长
    /**
     * Gap in pixels around every cell, both between cells and at the edges.
     */
    int margin = 0;

    private int activeColor = Color.parseColor("#14b428");
    private int inactiveColor = Color.parseColor("#7777cc");

    private final int minLength = 1;

    private GaiaActionHandler controller;

    private int labelTextColor;
    private int labelBackgroundRes;

    public SuggestLabelView(Context context) {
        super(context);
        // The container is a click target as well, but onClick ignores it because it is not a
        // TextView.
        setOnClickListener(this);
        initDimensions();
    }

    public SuggestLabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
        initDimensions();
    }

    private void initDimensions() {
        Resources res = QihooApplication.getInstance().getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        layoutTotalWidth = dm.widthPixels;
        margin = res.getDimensionPixelSize(R.dimen.float_fragment_label_margin);
        cellHeight = res.getDimensionPixelSize(R.dimen.float_fragment_label_height);

        // Created here, so the handler uses the looper of the thread that constructs the view.
        handler = new LabelHandler();
    }




    public int getLayoutTotalWidth() {
        return layoutTotalWidth;
    }

    public void setLayoutTotalWidth(int layoutTotalWidth) {
        this.layoutTotalWidth = layoutTotalWidth;
    }

    public int getCellWidth() {
        return cellWidth;
    }

    public void setCellWidth(int cellWidth) {
        this.cellWidth = cellWidth;
    }

    public int getCellHeight() {
        return cellHeight;
    }

    public void setCellHeight(int cellHeight) {
        this.cellHeight = cellHeight;
    }


    /**
     * Only stored; it is applied to every label on the next setGuessULikeData call.
     */
    public void setLabelTextColor(int color) {
        labelTextColor = color;
    }

    /**
     * Only stored; labels created after this call use it, while reused labels keep their old
     * background.
     */
    public void setLabelBackgroundResource(int resource) {
        labelBackgroundRes = resource;
    }


    public void setMaxLine(int maxLine) {
        this.maxLine = maxLine;
    }

    /**
     * Places each label after the previous one, with a margin between them. The wrap test runs
     * after placing, on the x where the next label would start, so a label ending within one
     * margin of the edge also moves. Example: with width 300, margin 10 and widths 120, 120, 120,
     * the first two sit at 10 and 140. The third pushes x to 400, so it moves to x 10 on the next
     * row and x becomes 140.
     */
    public void layoutChildren() {
        //构造自己的布局方式
        int x = margin;// 设置开始点左边的位置
        int y = margin;


        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            LogUtil2.debug("label", "---------------------");
            // 获取子控件
            View child = getChildAt(i);
            int w = measureChildWidth(child);
            int h = cellHeight;

            LogUtil2.debug("label", "autoLayout w="+w+", h="+h);
            child.layout(x, y, x+w, y+h);
            LogUtil2.debug("label", "x before="+x);
            x += (w + margin);
            LogUtil2.debug("label", "x after="+x);
            LogUtil2.debug("label", "autoLayout totalWidth="+x+", getLayoutTotalWidth="+getLayoutTotalWidth());
            if (x > getLayoutTotalWidth()) {
                x = margin;
                y += margin + h;
                child.layout(x, y, x+w, y+h);
                x += (w + margin);
            }
        }
    }

    /**
     * Repeats the wrapping arithmetic of layoutChildren without placing views, so the two must
     * change together; the count starts at 1 even with no children.
     */
    private int getLineNum() {
        int y = 0;
        int row = 1;

        int x = margin;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            int w = measureChildWidth(child);
            int h = cellHeight;

            x += (w + margin);
            if (x > getLayoutTotalWidth()) {
                x = margin;
                y += margin + h;
                row++;

                x += (w + margin);
            }
        }

        return row;
    }

    /**
     * Width is the plain sum of label widths without margins, resolved against the spec. Height
     * covers the line count, capped at maxLine, plus a margin above, between and below the lines.
     * Example: 2 lines, cellHeight 40 and margin 10 give 40*2 + 3*10 = 110. With no children the
     * height is 0.
     */
    public void measureLayout(int widthMeasureSpec, int heightMeasureSpec) {
        // 获取子控间数目
        int count = getChildCount();
        // 自定义布局的宽,高
        int h = 0;
        int layoutw = 0;


        LogUtil2.debug("label", "onMeasure count="+count);
        //测量计算
        int c = 0;
        while (c < count) {
            c++;
            View child = getChildAt(c - 1);
            int width = measureChildWidth(child);
            layoutw += width;
            h = cellHeight;

            LogUtil2.debug("label", "onMeasure layoutw="+layoutw+", h="+h);
        }

        int lineNum = getLineNum();
        if (lineNum>maxLine) {
            lineNum = maxLine;
        }

        int layouth = 0;
        if (count != 0) {
            layouth = h * lineNum + (lineNum+1)*margin;
        }

        setMeasuredDimension(resolveSize(layoutw, widthMeasureSpec),
                resolveSize(layouth, heightMeasureSpec));


        LogUtil2.debug("label", "............onMeasure lineNum="+lineNum);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        LogUtil2.debug("label", "........onLayout");

        layoutChildren();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        LogUtil2.debug("label", "........onMeasure");

        measureLayout(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Width is the text's bounding box plus horizontal padding plus 10, clamped so the cell still
     * fits with a margin on each side. Example: layoutTotalWidth 1080, margin 8, text bounds 1100
     * and padding 12 + 12 give 1134 + 16, which exceeds 1080, so the width becomes 1080 - 26 =
     * 1054. Every child must be a TextView, or the cast throws.
     */
    private int measureChildWidth(View child) {
        TextView view = (TextView) child;
        Paint paint = view.getPaint();
        String str = view.getText().toString();

        int w = 0;

        Rect rect = new Rect();
        paint.getTextBounds(str, 0, str.length(), rect);
        w = rect.width();
        w += child.getPaddingLeft();
        w += child.getPaddingRight();
        w += 10;//适当放大

        if (w + 2 * margin > layoutTotalWidth) {
            w = layoutTotalWidth - (2 * margin + 10);
        }

        return w;
    }

    /**
     * Reuses existing TextViews by index and creates new ones only past the current count. Views
     * beyond the labels shown (single letters are skipped) are removed afterwards.
     */
    public void setGuessULikeData(ArrayList<GuessULikeJson.LikeItemData> items) {
        // 获取子控间数目
        int count = getChildCount();

        int size = items.size();
        int index = 0;
        for (int i = 0; i < size; i++) {
            GuessULikeJson.LikeItemData item = items.get(i);

            //单个英文字母不显示
            if (item.getTitle().length() ==1 && TextUtils.isEmpty(item.getTitle().replaceAll("[A-Za-z]",""))){
                // A title is skipped only when it is one character long and that character is an
                // ASCII letter; digits, symbols and other scripts still show. Skipped items do not
                // advance index.
                continue;
            }



            TextView child = null;
            // index counts the labels shown so far, so reused children are filled in order and new
            // TextViews are appended after the existing ones.
            if (index < count) {
                child = (TextView) getChildAt(index);
            } else {
                child = new TextView(getContext());
                // Only newly created views get the size, padding and background set here; reused
                // views keep the settings they already have.
                setTextViewParams(child);
            }


            child.setText(item.getTitle());
            child.setTextColor(labelTextColor);
            ActivityUtil.highlight(child, "", activeColor);
            child.setOnClickListener(this);

            // Example: with one existing child and titles a, foo, bar, a is skipped, foo reuses
            // child 0, bar gets a new TextView, and nothing is removed.
            if (index>=count) {
                addView(child);
            }
            index++;
        }

        // Example: with three existing children and one label shown, the two children from index 1
        // on are removed.
        if (count > index) {
            removeViews(index, count - index);
        }
    }

    private void setTextViewParams(TextView view) {
        Resources res = QihooApplication.getInstance().getResources();

        // The float overload takes scaled pixels.
        view.setTextSize(15);
        view.setHeight(res.getDimensionPixelSize(R.dimen.float_fragment_label_height));
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setPadding(res.getDimensionPixelSize(R.dimen.float_fragment_label_padding_left),
                res.getDimensionPixelSize(R.dimen.float_fragment_label_padding_top),
                res.getDimensionPixelSize(R.dimen.float_fragment_label_padding_right),
                res.getDimensionPixelSize(R.dimen.float_fragment_label_padding_bottom));

        view.setBackgroundResource(labelBackgroundRes);
        view.setTextColor(labelTextColor);
        view.setSingleLine(true);
    }

    public void setSearchFloatFragmentController(GaiaActionHandler controller) {
        this.controller = controller;
    }

    private LabelHandler handler;
    private boolean clickable = true;

    @Override
    public void onClick(View v) {
        // Only TextView labels react, and only when a controller is set and clicks are not
        // currently blocked.
        if (v != null && controller != null && v instanceof TextView && clickable) {
            String keyword = ((TextView)v).getText().toString().trim();


            String src = "";
            try {

                src = controller.getQueryText();
                boolean empty = TextUtils.isEmpty(src);
            } catch (Exception e) {
            }



            // Starts the search with the trimmed label text and a fixed source tag.
            controller.startSearch(keyword, "gaia_app_result_sug", "");

            // block repeated clicks for 500ms
            if (handler != null) {
                // Cleared here; LabelHandler sets it true again when message 1 arrives 500 ms
                // later.
                clickable = false;
                handler.sendEmptyMessageDelayed(1, 500);
            }
        }
    }


    /**
     * Handles only message 1, which reopens clicks.
     */
    private class LabelHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    clickable = true;
                    break;
            }
        }
    }
}
