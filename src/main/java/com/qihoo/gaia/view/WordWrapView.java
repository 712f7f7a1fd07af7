/*
 * Flows children into rows as tag-like chips. onMeasure overwrites each child's padding, measures
 * it at natural size, counts how many rows the children need and sets the height from that count.
 * onLayout repeats the row breaking using the laid-out width and places each child by its right
 * edge. Row pitch in both passes comes from the current child's height plus itemGap, so rows line
 * up only when children share a height.
 */
package com.qihoo.gaia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.qihoo.gaia.QihooApplication;
import com.qihoo.haosou.core.util.DensityUtil;

public class WordWrapView extends ViewGroup {
	
	/**
	 * These dp values are converted once, when the class loads, through the application instance,
	 * which must already exist by then.
	 */
	private static final int horizontalPadding = DensityUtil.dpToPx(QihooApplication.getInstance(), 15.0f);
	private static final int verticalPadding = DensityUtil.dpToPx(QihooApplication.getInstance(), 5.0f);

	private static final int edgeMargin = DensityUtil.dpToPx(QihooApplication.getInstance(), 2.0f);
	private static final int itemGap = DensityUtil.dpToPx(QihooApplication.getInstance(), 10.0f); 
	
	
	public WordWrapView(Context context) {
		super(context);
		
	}

	public WordWrapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}

	public WordWrapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int count = getChildCount();
		int maxWidth = r - l; // 父容器内部可用宽度
		int currentLine = 1; // 当前行
		
		int currentLineWidth = edgeMargin;

		
		for(int i=0; i<count; ++i){
			View v = getChildAt(i);
			int childViewWidth = v.getMeasuredWidth();
			int childViewHeight = v.getMeasuredHeight();
			
			// Running right edge of the row: edgeMargin plus width and itemGap for each child
			// placed so far.
			currentLineWidth += (childViewWidth + itemGap); // 当前行总宽度累积
			
			if(currentLineWidth  > maxWidth){
				// The new row restarts from edgeMargin plus this child's width, with no gap before
				// it.
				currentLineWidth = childViewWidth+edgeMargin; // 新的一行从子View自身的宽度开始
				currentLine ++; 
			}
			
			int right = currentLineWidth;
			// Bottom is (height + itemGap) times the row number: height 30 and a 20 px gap on row
			// 2 give a bottom of 100 and a top of 70.
			int bottom = (childViewHeight+itemGap) * currentLine;
			// On the first row the running total counts a gap after each child, so subtracting
			// itemGap puts the first child at edgeMargin; on later rows the total counts the gap
			// before each child, so the right edge is used as is.
			if(currentLine == 1){
				v.layout(right - childViewWidth-itemGap, bottom - childViewHeight, right-itemGap, bottom);
			}else{
				v.layout(right - childViewWidth, bottom - childViewHeight, right, bottom);
				
			}
			
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		// The reported width is the spec size less edgeMargin on each side.
		int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - edgeMargin*2;
		
		final int margin = itemGap; // 横向间隔
		int count = getChildCount();

		int currentLine = 1; // 当前行
		int currentMeasureHeight = 0;
		int currentLineWidth = 0;
		
		for(int i=0; i<count; ++i){
			View v = getChildAt(i);
			// Any padding the child had is replaced on every measure pass.
			v.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
			v.measure(0, 0);
			int childViewWidth = v.getMeasuredWidth();
			int childViewHeight = v.getMeasuredHeight();
			
			
			currentLineWidth += (childViewWidth + margin); // 当前行总宽度累积
			if(currentLineWidth + edgeMargin > maxWidth){ // 超出自动换行,按照规则同高度计算
				currentLine ++; // 行数增加
				currentLineWidth = childViewWidth;
			}
			// Height uses the last child measured; with no children it stays 0.
			currentMeasureHeight = (childViewHeight+margin) * (currentLine);
		}

		setMeasuredDimension(maxWidth, currentMeasureHeight);
	}
}
