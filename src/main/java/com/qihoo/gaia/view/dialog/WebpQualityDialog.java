/*
 * Dialog for picking "high", "normal" or "low" WebP quality. Each row has a frame view marking the
 * selection; selectQuality hides the previous row's frame, shows the new one and records the row
 * id in selectedId. OK maps that id back to its string, stores it through SettingsStore, asks the
 * owning activity to refresh and dismisses; cancel dismisses without saving. The OK path casts the
 * context to SettingWebpQualityActivity, so the dialog must be created with that activity.
 */
package com.qihoo.gaia.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import com.qihoo.gaia.R;
import com.qihoo.gaia.activity.SettingWebpQualityActivity;
import com.qihoo.gaia.shrpx_api.SettingsStore;

public class WebpQualityDialog extends Dialog implements
		View.OnClickListener {

	private LinearLayout container;
	
	private Context context;
	private View highFrame;
	private View normalFrame;
	private View lowFrame;
	
	/**
	 * 0 means no row selected yet; after construction it always holds one of the three row ids.
	 */
	private int selectedId = 0;
	
	public WebpQualityDialog(Context context, String quality) {
		super(context, R.style.DIALOG_TRANSPARENCY);
		setContentView(R.layout.dialog_setting_webp_quality);
		
		container = (LinearLayout)findViewById(R.id.layout_setting_webp_quality);
		applyTheme(context);
		
		highFrame = findViewById(R.id.high_quality_webp_frame);
		normalFrame = findViewById(R.id.normal_quality_webp_frame);
		lowFrame = findViewById(R.id.low_quality_webp_frame);
		
		int id = qualityToId(quality);
		
		selectQuality(id);
		
		findViewById(R.id.layout_high_quality_webp).setOnClickListener(this);
		findViewById(R.id.layout_normal_quality_webp).setOnClickListener(this);
		findViewById(R.id.layout_low_quality_webp).setOnClickListener(this);
		
		
		findViewById(R.id.set_webp_quality_ok).setOnClickListener(this);
		findViewById(R.id.set_webp_quality_cancle).setOnClickListener(this);
		
		this.context = context;
	}
	
	/**
	 * Sets the container background from the theme's shareDialogBg attribute; if the theme doesn't
	 * define it, the layout's own background stays.
	 */
	private void applyTheme(Context context){
		Resources.Theme theme = context.getTheme();
		TypedValue resId = new TypedValue(); 
		if (theme.resolveAttribute(R.attr.shareDialogBg, resId, true)){
			int dialogBgResId = resId.resourceId; 
			container.setBackgroundResource(dialogBgResId);
		}		
	}

	/**
	 * Any string other than "high" or "low" selects the normal row, e.g. "medium" gives normal; a
	 * null quality throws here.
	 */
	private int qualityToId(String quality){
		return quality.equals("high") ? R.id.layout_high_quality_webp : 
				quality.equals("low") ? R.id.layout_low_quality_webp : R.id.layout_normal_quality_webp;
	}
	
	private String idToQuality(int id){
		// Any id other than the high or low row maps to "normal".
		return id == R.id.layout_high_quality_webp ? "high" : 
				id == R.id.layout_low_quality_webp ? "low" : "normal";
	}
	
	private View frameFor(int id){
		return id == R.id.layout_high_quality_webp ? highFrame : 
				id == R.id.layout_low_quality_webp ? lowFrame : normalFrame;
	}
	
	private void selectQuality(int id){
		// Skipped on the first call from the constructor, when no frame is shown yet.
		if(selectedId != 0 ){
			frameFor(selectedId).setVisibility(View.GONE);
		}
		// The chosen frame is shown even if it is already the selected one.
		frameFor(id).setVisibility(View.VISIBLE);
		
		selectedId = id;
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.layout_high_quality_webp
				|| id == R.id.layout_normal_quality_webp
				|| id == R.id.layout_low_quality_webp) {
			selectQuality(id);
		} else if (id == R.id.set_webp_quality_ok) {
			// Converts back to the string form that SettingsStore stores.
			String quality = idToQuality(selectedId);
			SettingsStore.getInstance(context).setWebpQuality(quality);
			((SettingWebpQualityActivity)context).refreshQuality();
			this.dismiss();
		} else if (id == R.id.set_webp_quality_cancle) {
			// Cancel leaves the stored setting untouched.
			this.dismiss();
		}
	}

}
