/*
 * Draws the TextView's text itself instead of calling the default text drawing: it takes line
 * breaks from the view's Layout and draws each line at its own baseline. Lines that wrapped are
 * stretched to the full view width by adding equal space after each character, while the last line
 * and lines ending in a newline are drawn plainly from x 0. viewWidth and lineBaselineY are fields
 * set in onDraw and read by drawJustifiedLine, so that helper only gives correct output when
 * called during onDraw.
 */
package com.qihoo.gaia.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 定制 textview：逐行两端对齐绘制文字
 */
public class StartCustomTextView extends TextView {

	/**
	 * Measured view width; the width each justified line is stretched to.
	 */
	private int viewWidth;
	/**
	 * Baseline y of the line being drawn, advanced by one line height after each line.
	 */
	private int lineBaselineY;

	public StartCustomTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onDraw(Canvas canvas) {

		TextPaint textPaint = getPaint();
		textPaint.setColor(getCurrentTextColor());
		textPaint.drawableState = getDrawableState();

		viewWidth = getMeasuredWidth();
		String text = getText().toString();

		// 绘制的初始高度
		lineBaselineY = 0;
		// The first baseline sits one text size below the view top; padding isn't added.
		lineBaselineY += getTextSize();

		Layout textlayout = getLayout();
		if (null != textlayout) {

			Paint.FontMetrics fm = textPaint.getFontMetrics();
			// Line height is ceil(descent - ascent), times the spacing multiplier, plus the extra
			// spacing, truncated to int: ascent -28.2 and descent 7.4 give 36, and with multiplier
			// 1.2 and add 0 that is 43.
			int lineHeight = (int) ((int) Math.ceil(fm.descent - fm.ascent)
					* textlayout.getSpacingMultiplier() + textlayout
					.getSpacingAdd());
			for (int i = 0; i < textlayout.getLineCount(); i++) {

				// 这一行开始的位置
				int lineStart = textlayout.getLineStart(i);

				// 这一行结束的位置，包括空格和换行符
				int lineEnd = textlayout.getLineEnd(i);

				// 这一行的宽度
				float lineWidth = StaticLayout.getDesiredWidth(text, lineStart, lineEnd, getPaint());
				String line = text.substring(lineStart, lineEnd);
				// The final line is never justified, whether or not it ends in a newline.
				if (i < textlayout.getLineCount() - 1) {
					if (isWrappedLine(line)) {
						drawJustifiedLine(canvas, lineStart, line, lineWidth);

					} else {
						canvas.drawText(line, 0, lineBaselineY, textPaint);
					}
				} else {
					canvas.drawText(line, 0, lineBaselineY, textPaint);
				}

				lineBaselineY += lineHeight;
			}
		}
	}

	/** 两端对齐绘制一行，字符间平均分配剩余宽度 */
	private void drawJustifiedLine(Canvas canvas, int lineStart, String line,
			float lineWidth) {

		float xPosition = 0;
		// Two leading ASCII spaces are drawn at their natural width and removed, so the indent
		// isn't stretched.
		if (hasLeadingIndent(lineStart, line)) {
			String tab = "  ";
			canvas.drawText(tab, xPosition, lineBaselineY, getPaint());
			xPosition += StaticLayout.getDesiredWidth(tab, getPaint());
			line = line.substring(2);
		}

		int lastCharIndex = line.length() - 1;
		int lineArrIndex = 0;
		// Two leading ideographic spaces (U+3000) are likewise drawn unstretched and skipped by
		// starting the loop at index 2.
		if (line.length() > 2 && line.charAt(0) == 0x3000
				&& line.charAt(1) == 0x3000) {
			String first2Char = line.substring(0, 2);
			float first2CharWidth = StaticLayout.getDesiredWidth(first2Char, getPaint());
			canvas.drawText(first2Char, xPosition, lineBaselineY, getPaint());
			xPosition += first2CharWidth;
			lineArrIndex = 2;
		}

		// The spare width is split into lastCharIndex gaps: with viewWidth 300, lineWidth 280 and
		// 11 characters, each character is followed by 20 / 10 = 2 px. lineWidth was measured on
		// the whole line, indent included.
		float spaceWidth = (viewWidth - lineWidth) / lastCharIndex;
		while (lineArrIndex < line.length()) {
			String ch = String.valueOf(line.charAt(lineArrIndex));
			// Each character is measured on its own, so the pen advances by that character's width
			// plus the shared gap.
			float widthForArrIndex = StaticLayout.getDesiredWidth(ch, getPaint());
			canvas.drawText(ch, xPosition, lineBaselineY, getPaint());
			xPosition += widthForArrIndex + spaceWidth;
			lineArrIndex++;
		}
	}

	/**
	 * 行首是否有两个空格的缩进
	 */
	private boolean hasLeadingIndent(int lineStart, String line) {
		// Needs more than three characters as well as the two leading spaces; lineStart is not
		// consulted.
		return line.length() > 3 && line.charAt(0) == ' '
				&& line.charAt(1) == ' ';
	}

	/**
	 * Whether the line is non-empty and does not end with a line break,
	 * i.e. it was wrapped and gets drawn justified.
	 */
	private boolean isWrappedLine(String line) {
		return line != null && line.length() != 0
				&& line.charAt(line.length() - 1) != '\n';
	}

}
