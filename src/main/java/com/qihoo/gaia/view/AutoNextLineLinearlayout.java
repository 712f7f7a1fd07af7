/*
 * Lays children out left to right in rows, starting a new row when the next child would pass the
 * available width less the right padding. onMeasure measures each child at its natural size, works
 * out its rectangle and stores it in childBounds keyed by the child view, then takes the last
 * child's bottom as its own height. onLayout only places each child at its stored rectangle, so a
 * child is positioned only once a measure pass has recorded bounds for it; children without an
 * entry are left unplaced.
 */
package com.qihoo.gaia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.Hashtable;

public class AutoNextLineLinearlayout extends LinearLayout {
	int currentLeft = 0;
	int currentTop = 0;
	int currentRight = 0;
	int currentBottom = 0;
	/**
	 * Maps each child View to its ChildBounds; it is written in onMeasure and read in onLayout,
	 * and entries are replaced rather than cleared on each pass.
	 */
	Hashtable childBounds = new Hashtable();
	public AutoNextLineLinearlayout(Context context,AttributeSet attributeSet) {
		super(context, attributeSet);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		int max_Width = MeasureSpec.getSize(widthMeasureSpec);
		int count = getChildCount();
		int childrenWidth=0;
		currentLeft = 0;
		currentRight = 0;
		// The first row starts 5 px below the top; each later row gets its top from the wrap
		// branch below.
		currentTop = 5;
		currentBottom = 0;
		int lineStart = 0;
		int lineTop = 0;
		
		for(int i=0;i<count;i++){
			
		    View child = getChildAt(i);
			// A spec of 0 is UNSPECIFIED, so each child reports its natural size whatever the
			// parent width.
			child.measure(0, 0);
			int childWidth=child.getMeasuredWidth();
			int childHeight=child.getMeasuredHeight();
			childrenWidth+=childWidth;
			ChildBounds bounds = new ChildBounds();
			// i - lineStart is the number of children already on this row, which is how many
			// widths and gaps computeLeft adds.
			currentLeft = computeLeft(i-lineStart,i);
			currentRight = currentLeft + child.getMeasuredWidth();
			// Once this child's right edge would pass the available width less the right padding, this
			// child opens a new line at x 0 and the running width restarts from its own width.
			if (currentRight>max_Width-getPaddingRight()){
				lineStart=i;
				currentLeft = 0;
				// The new row's top is the previous child's top plus this child's height plus 10
				// px, e.g. lineTop 5 and height 40 give 55.
				currentTop = lineTop + childHeight+10;
				currentRight = currentLeft + child.getMeasuredWidth();
				childrenWidth = childWidth;
			}
										
			currentBottom=currentTop + child.getMeasuredHeight();
			
			lineTop = currentTop;
			bounds.left=currentLeft;
			bounds.top=currentTop;
			bounds.right=currentRight;
			bounds.bottom=currentBottom;
		    childBounds.put(child, bounds);			
		}
		// With no children currentBottom stays 0, so the height is 0.
		setMeasuredDimension(max_Width, currentBottom);
	}
	
	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		// Children added without their own params get a 0 x 0 size here.
		return new LayoutParams(0,0);
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int count = getChildCount();
		for (int i = 0; i < count; ++i) {
			View child = getChildAt(i);
			ChildBounds bounds = (ChildBounds) childBounds.get(child);
			if (bounds != null) {
				child.layout(bounds.left, bounds.top, bounds.right, bounds.bottom);
			}
		}
	}

	/**
	 * Recurses back over the pos preceding children: left padding plus each of their measured
	 * widths plus a 6 px gap. With padding 4 and preceding widths 50 and 30, the result is 4 + 50
	 * + 6 + 30 + 6 = 96.
	 */
	public int computeLeft(int pos, int childIndex) {
		if (pos > 0 ) {
			return computeLeft(pos-1, childIndex - 1) + getChildAt(childIndex-1).getMeasuredWidth()+6;
		} else {
			return getPaddingLeft();
		}
	}

	/**
	 * A plain rectangle in this layout's coordinates, handed straight to child.layout.
	 */
	private class ChildBounds{
		int left, top, right, bottom;
	}
}
