/*
 * Text-size picker with four radio buttons numbered 1 (small) to 4 (largest). Every radio button
 * and the row around it call checkRadio with their number and then notify the listener with the
 * same number. checkRadio sets all four checked states itself, so one radio shows checked after
 * any valid value. The textSize field holds only the constructor value and is not updated by later
 * clicks; selections reach callers only through the listener.
 */
package com.qihoo.gaia.view.dialog;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.qihoo.gaia.R;

public class TextSizeView extends LinearLayout {
	/**
	 * Receives the chosen size number, 1 to 4, on each click, including a click on the size
	 * already chosen.
	 */
	public static interface OnTextSizeChangeListener {
		void onTextSizeSelected(int which);
	}

	/**
	 * Initial size, applied once at the end of initViews.
	 */
	public int textSize = 1; // value : 1 - 4

	/**
	 * May be null; each click handler checks before calling it.
	 */
	private OnTextSizeChangeListener listener;

	private RadioButton smallRadio;
	private RadioButton normalRadio;
	private RadioButton largeRadio;
	private RadioButton largestRadio;

	public TextSizeView(Context context, int textSize, OnTextSizeChangeListener listener) {
		super(context);
		this.textSize = textSize;
		this.listener = listener;
		initViews();
	}

	private void initViews() {
		inflate(getContext(), R.layout.dialog_set_textsize, this);

		smallRadio = (RadioButton) findViewById(R.id.setting_textsize_small);
		normalRadio = (RadioButton) findViewById(R.id.setting_textsize_normal);
		largeRadio = (RadioButton) findViewById(R.id.setting_textsize_large);
		largestRadio = (RadioButton) findViewById(R.id.setting_textsize_largest);

		// Clicking the radio itself marks it and reports 1, just like clicking its row.
		smallRadio.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				checkRadio(1);
				if (listener != null) {
					listener.onTextSizeSelected(1);
				}
			}
		});
		// The surrounding row gives a larger tap target with the same effect as the small radio.
		findViewById(R.id.layout_textsize_small).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				checkRadio(1);
				if (listener != null) {
					listener.onTextSizeSelected(1);
				}
			}
		});

		// Same pattern for size 2: radio and row both check it and report 2.
		normalRadio.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				checkRadio(2);
				if (listener != null) {
					listener.onTextSizeSelected(2);
				}
			}
		});
		findViewById(R.id.layout_textsize_normal).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				checkRadio(2);
				if (listener != null) {
					listener.onTextSizeSelected(2);
				}
			}
		});


		// Same pattern for size 3.
		largeRadio.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				checkRadio(3);
				if (listener != null) {
					listener.onTextSizeSelected(3);
				}
			}
		});
		findViewById(R.id.layout_textsize_large).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				checkRadio(3);
				if (listener != null) {
					listener.onTextSizeSelected(3);
				}
			}
		});

		// Same pattern for size 4.
		largestRadio.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				checkRadio(4);
				if (listener != null) {
					listener.onTextSizeSelected(4);
				}
			}
		});
		findViewById(R.id.layout_textsize_largest).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				checkRadio(4);
				if (listener != null) {
					listener.onTextSizeSelected(4);
				}
			}
		});

		// Runs after all views are found, since checkRadio touches all four radios.
		checkRadio(textSize);
	}

	private void checkRadio(int value) {
		// A value outside 1 to 4 matches no case and leaves every radio unchanged.
		switch (value) {
		case 1:
			smallRadio.setChecked(true);
			normalRadio.setChecked(false);
			largeRadio.setChecked(false);
			largestRadio.setChecked(false);
			break;
			
		case 2:
			smallRadio.setChecked(false);
			normalRadio.setChecked(true);
			largeRadio.setChecked(false);
			largestRadio.setChecked(false);
			break;
			
		case 3:
			smallRadio.setChecked(false);
			normalRadio.setChecked(false);
			largeRadio.setChecked(true);
			largestRadio.setChecked(false);
			break;

		case 4:
			smallRadio.setChecked(false);
			normalRadio.setChecked(false);
			largeRadio.setChecked(false);
			largestRadio.setChecked(true);
			break;
		}
	}
}
