/*
 * Lays out list items as a waterfall of equal-width columns on top of PLA_ListView, with header
 * and footer items spanning the full width. The column count and edge gaps come from XML
 * attributes at construction, and column widths and lefts from each measure pass. When an item is
 * added it is bound to a column index in positionColumns, and that mapping then drives its
 * measured width, its left edge and its top and bottom queries. A column's extent is found by
 * scanning live children whose left edge equals the column's left, so items must sit at exactly
 * those lefts.
 */
package com.qihoo.haosou.core.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.View;

import com.qihoo.gaia.Waterfall.lib.internal.PLA_ListView;
import com.qihoo.haosou.core.AppResources;

public class WaterfallListView extends PLA_ListView {

	private int columnCount = 2;
	private Column[] columns = null;
	private Column fullWidthColumn = null;

	/**
	 * Maps adapter position to column index. Full-width positions are never stored, and an absent
	 * key reads as -1.
	 */
	private SparseIntArray positionColumns = new SparseIntArray();

	private int columnGapStart = 0;
	private int columnGapEnd = 0;

	private Rect visibleFrame = new Rect();

	/**
	 * Keeps no child list of its own: top and bottom are recomputed from the live children on each
	 * call, and full-width children count as part of every column.
	 */
	private class Column {
		private int index;
		private int columnLeft;
		private int columnWidth;

		private int defaultTop = 0;
		private int defaultBottom = 0;

		public Column(int index) {
			this.index = index;
		}

		public int getLeft() {
			return columnLeft;
		}

		public int getWidth() {
			return columnWidth;
		}

		public int getIndex() {
			return index;
		}

		public int getBottom() {
			int bottom = Integer.MIN_VALUE;
			int N = getChildCount();
			for (int i = 0; i < N; i++) {
				View child = getChildAt(i);
				if ((child.getLeft() == columnLeft || isFullWidthView(child))
						&& bottom < child.getBottom()) {
					bottom = child.getBottom();
				}
			}
			// An empty column reports defaultBottom, which is 0 except between onSyncLayout and
			// onSyncLayoutFinished.
			return bottom == Integer.MIN_VALUE ? defaultBottom : bottom;
		}

		public void offsetColumn(int y) {
			if (y == 0)
				return;

			int N = getChildCount();
			for (int i = 0; i < N; i++) {
				View child = getChildAt(i);
				if (child.getLeft() == columnLeft || isFullWidthView(child)) {
					child.offsetTopAndBottom(y);
				}
			}
		}

		public int getTop() {
			int top = Integer.MAX_VALUE;
			int N = getChildCount();
			for (int i = 0; i < N; i++) {
				View child = getChildAt(i);
				if ((child.getLeft() == columnLeft || isFullWidthView(child)) && top > child.getTop()) {
					top = child.getTop();
				}
			}
			return top == Integer.MAX_VALUE ? defaultTop : top;
		}

		/**
		 * defaultTop is zeroed first because getTop on an empty column returns it. A column with
		 * children stores its smallest child top as defaultBottom, so if it is emptied during a
		 * sync layout, refilling starts where its top was.
		 */
		public void snapshotTop() {
			defaultTop = 0;
			defaultBottom = getTop();
		}

		public void clearSnapshot() {
			defaultTop = 0;
			defaultBottom = 0;
		}
	}

	/**
	 * Its extent is the whole scroll area: top is the smallest column top and bottom is the
	 * largest column bottom. The MAX_VALUE index is never written to positionColumns.
	 */
	private class FullWidthColumn extends Column {

		public FullWidthColumn() {
			super(Integer.MAX_VALUE);
		}

		@Override
		public int getBottom() {
			return getScrollChildBottom();
		}

		@Override
		public int getTop() {
			return getScrollChildTop();
		}

	}

	public WaterfallListView(Context context) {
		super(context);
		initColumns(null);
	}

	public WaterfallListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initColumns(attrs);
	}

	public WaterfallListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initColumns(attrs);
	}

	private void initColumns(AttributeSet attrs) {
		// Orientation is judged from the window's visible frame at construction, and a frame wider
		// than it is tall counts as landscape.
		getWindowVisibleDisplayFrame(visibleFrame);

		if (attrs == null) {
			columnCount = 2;
		}
		else {
			TypedArray a = getContext().obtainStyledAttributes(attrs,
					AppResources.StyleAttrs.WaterfallListView);

			// A missing attribute reads as -1. Landscape uses its own count when that is set,
			// otherwise the portrait count, otherwise 2; for example, landscape unset with
			// portrait 3 gives 3 columns.
			int num_colums_land = a.getInteger(1, -1);
			int num_colums_portrait = a.getInteger(0, -1);
			if (visibleFrame.width() > visibleFrame.height() && num_colums_land != -1) {
				columnCount = num_colums_land;
			} else {
				if (num_colums_portrait != -1) {
					columnCount = num_colums_portrait;
				} else {
					columnCount = 2;
				}
			}
			columnGapStart = a.getDimensionPixelSize(2,0);
			columnGapEnd = a.getDimensionPixelSize(3,0);
			a.recycle();
		}

		columns = new Column[columnCount];
		for (int i = 0; i < columnCount; i++) {
			columns[i] = new Column(i);
		}

		fullWidthColumn = new FullWidthColumn();

	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// Example: width 720, no padding, gaps 10 and 10, two columns gives 700 / 2 = 350 wide,
		// with lefts at 10 and 360. Any remainder of the division is left unused at the end.
		int divWidh = getMeasuredWidth()- listPadding.left-listPadding.right- columnGapStart- columnGapEnd;
		int columnWidth = divWidh / columnCount;
		for (int i = 0; i < columnCount; i++) {
			columns[i].columnWidth = columnWidth;
			columns[i].columnLeft = listPadding.left + columnGapStart + i * columnWidth;
		}
		fullWidthColumn.columnLeft = listPadding.left;
		// Full-width items start at the left padding and take the whole measured width.
		fullWidthColumn.columnWidth = getMeasuredWidth();
	}

	@Override
	protected void onMeasureChild(View child, int position, int childWidthSpec, int childHeightSpec) {
		if (isFullWidthView(child)) {
			child.measure(childWidthSpec, childHeightSpec);
		} else {
			// Column items are forced to exactly their column's width; a position with no column
			// gets width 0.
			child.measure(MeasureSpec.EXACTLY | getColumnWidth(position),
					childHeightSpec);
		}
	}

	@Override
	protected int mapFlowPosition(int position) {
		return position;
	}

	@Override
	protected void onItemAdded(int position, boolean flow) {
		super.onItemAdded(position, flow);
		if (!isFullWidthItem(position)) {// if it is headerView or footerView
											// positionColumns don't handle it
			Column targetColumn = findColumn(flow, position);
			// For a position that already has a column, findColumn returns that same column, so
			// re-adding leaves the mapping unchanged.
			positionColumns.append(position, targetColumn.getIndex());
		}
	}

	@Override
	protected void onSyncLayout(int position) {
		for (Column column : columns) {
			column.snapshotTop();
		}
	}

	@Override
	protected void onSyncLayoutFinished(int position) {
		for (Column column : columns) {
			column.clearSnapshot();
		}
	}

	@Override
	protected void adjustChildViews(boolean flow) {
		int firstPosition = getFirstVisiblePosition();
		// When scrolling back reaches the first item, each column is shifted so its top matches
		// column 0's. For example, tops of 10 and 25 give column 1 an offset of -15.
		if (!flow && firstPosition == 0) {
			int newTopMargin = columns[0].getTop();
			for (Column column : columns) {
				column.offsetColumn(newTopMargin - column.getTop());
			}
		}
		super.adjustChildViews(flow);

	}

	@Override
	protected int getFillChildBottom() {
		// Returns the smallest column bottom, that is, the bottom of the shortest column.
		int bottom = Integer.MAX_VALUE;
		for (Column column : columns) {
			int columnBottom = column.getBottom();
			bottom = bottom > columnBottom ? columnBottom : bottom;
		}
		return bottom;
	}

	@Override
	protected int getFillChildTop() {
		// Returns the largest column top, that is, the top of the column whose first child starts
		// lowest.
		int top = Integer.MIN_VALUE;
		for (Column column : columns) {
			int columnTop = column.getTop();
			top = top < columnTop ? columnTop : top;
		}
		return top;
	}

	@Override
	protected int getScrollChildBottom() {
		// Returns the largest column bottom, the lower edge of all laid-out content; full-width
		// items use it as their bottom.
		int bottom = Integer.MIN_VALUE;
		for (Column column : columns) {
			int columnBottom = column.getBottom();
			bottom = bottom < columnBottom ? columnBottom : bottom;
		}
		return bottom;
	}

	@Override
	protected int getScrollChildTop() {
		// Returns the smallest column top, the upper edge of all laid-out content; full-width
		// items use it as their top.
		int top = Integer.MAX_VALUE;
		for (Column column : columns) {
			int columnTop = column.getTop();
			top = top > columnTop ? columnTop : top;
		}
		return top;
	}

	@Override
	protected int getItemLeft(int position) {
		return isFullWidthItem(position) ? fullWidthColumn.getLeft()
				: getColumnLeft(position);
	}

	@Override
	protected int getItemBottom(int position) {
		int bottom = 0;
		if (isFullWidthItem(position)) {
			bottom = fullWidthColumn.getBottom();
		} else {

			int columnIndex = positionColumns.get(position, -1);
			// A position with no column falls back to the shortest column's bottom.
			bottom = columnIndex == -1 ? getFillChildBottom()
					: columns[columnIndex].getBottom();
		}
		return bottom;
	}

	@Override
	protected int getItemTop(int position) {
		int top = 0;
		if (isFullWidthItem(position)) {
			top = fullWidthColumn.getTop();
		} else {

			int columnIndex = positionColumns.get(position, -1);
			top = columnIndex == -1 ? getFillChildTop()
					: columns[columnIndex].getTop();
		}
		return top;
	}

	private Column findColumn(boolean flow, int position) {
		int columnIndex = positionColumns.get(position, -1);
		Column leastColumn = null;
		if (columnIndex != -1) {
			leastColumn = columns[columnIndex];
		} else {
			// Example with one header and two columns: positions 1 and 2 go to columns 0 and 1.
			// From position 3 on, an item goes to the shortest column when flowing down, or
			// otherwise to the column with the smallest top. Positions already mapped keep their
			// column.
			int pos = Math.max(
					0,
					Math.max(0, position - getHeaderViewsCount()));
			if(pos < columnCount){
				leastColumn = columns[pos];
			}else{
				leastColumn = flow ? gettBottomColumn() : getTopColumn();
			}
		}
		return leastColumn;
	}

	// view type -2 marks header and footer items
	private boolean isFullWidthItem(int position) {
		return adapter.getItemViewType(position) == -2;
	}

	private Column getTopColumn() {
		Column topColumn = columns[0];
		for (Column column : columns) {
			// On a tie the earlier column is kept, since <= keeps the current pick.
			topColumn = topColumn.getTop() <= column.getTop() ? topColumn
					: column;
		}
		return topColumn;
	}

	private Column gettBottomColumn() {
		Column bottomColumn = columns[0];
		for (Column column : columns) {
			bottomColumn = bottomColumn.getBottom() <= column.getBottom() ? bottomColumn
					: column;
		}
		return bottomColumn;
	}

	private int getColumnLeft(int position) {
		int columnIndex = positionColumns.get(position, -1);
		// A position with no column gets a left of 0.
		return columnIndex == -1 ? 0 : columns[columnIndex].getLeft();
	}

	private int getColumnWidth(int position) {
		int columnIndex = positionColumns.get(position, -1);
		return columnIndex == -1 ? 0 : columns[columnIndex].getWidth();
	}
}
