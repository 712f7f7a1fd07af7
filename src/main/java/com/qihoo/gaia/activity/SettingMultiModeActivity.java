/*
 * Builds a settings screen whose rows depend on an integer "mode" taken from the launching intent,
 * with an optional title resource replacing the header text. onCreate loads the theme first,
 * because generateItemLayout reads nightMode when it builds a row. It then reads the intent, lets
 * applyMode add rows to the about layout, and lets refreshMode copy stored PushSettings values
 * into whichever check boxes exist. In mode 3 a single push row is added, and changing its box
 * starts PushService with a set-push action and an on/off extra.
 */
package com.qihoo.gaia.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gaia.R;
import com.qihoo.gaia.config.AppSettings;
import com.qihoo.haosou._public._interface.Interface_define;
import com.qihoo.haosou.core.PushSettings;
import com.qihoo.haosou.core.util.ActivityUtil;
import com.qihoo.haosou.core.util.PreferenceUtil;
import com.qihoo.haosou.msearchpublic.util.LogUtil2;
import com.qihoo.haosou.service.PushService;

public class SettingMultiModeActivity extends BaseActivity
{
	/**
	 * Builds one row with the label vertically centred on the left and an unlabelled check box on
	 * the right, both coloured for the current theme. The box is tagged with tagKey so that the
	 * caller can fetch it back from the returned layout.
	 */
	private RelativeLayout generateItemLayout(int textRes)
	{
		Resources resources = getResources();
		RelativeLayout itemLayout = new RelativeLayout(this);
		itemLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		if(nightMode == 0)
		{
			itemLayout.setBackgroundDrawable(resources.getDrawable(R.drawable.setting_item_selector));
		}
		else
		{
			itemLayout.setBackgroundDrawable(resources.getDrawable(R.drawable.setting_item_night_selector));
		}
		
		itemLayout.setMinimumHeight(resources.getDimensionPixelSize(R.dimen.setting_item_height));
		itemLayout.setPadding(0, 0, resources.getDimensionPixelSize(R.dimen.setting_item_padding_right), 0);
		{
			TextView textView = new TextView(this);
			textView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) textView.getLayoutParams();
			layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			layoutParams.leftMargin = resources.getDimensionPixelSize(R.dimen.setting_item_margin_left);
			if(nightMode == 0)
			{
				textView.setTextColor(resources.getColor(R.color.card_text3));
			}
			else
			{
				textView.setTextColor(resources.getColor(R.color.text3_night));
			}
			
			textView.setTextSize(17);
			textView.setText(textRes);
			itemLayout.addView(textView);
		}
		
		{
			CheckBox checkBox = new CheckBox(this);
			checkBox.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) checkBox.getLayoutParams();
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			// addPushItem finds the box through this tag; changing one tag without the other
			// leaves pushCheck null and the row is never added.
			checkBox.setTag(tagKey);
			itemLayout.addView(checkBox);
		}
		
		return itemLayout;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		loadNightMode();
		setContentView(R.layout.activity_setting_multi_mode);
		
		// Any failure reading the intent is swallowed, leaving mode at its field default of 0 and
		// the header text as inflated; a title extra of 0 also keeps the inflated text.
		try
		{
			Intent intent = getIntent();
			mode = intent.getIntExtra("mode", 0);
			settings = PushSettings.getInstance();
			int title = intent.getIntExtra("title", 0);
			if(title != 0)
			{
				((TextView)findViewById(R.id.back)).setText(title);
			}
		}
		catch(Exception e)
		{
			
		}
		
		aboutLayout = (LinearLayout) findViewById(R.id.setting_about_layout);
		// applyMode must run before refreshMode, so that the push check box exists when the stored
		// states are copied in.
		applyMode(mode);
		refreshMode();
		
		findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	}
	
	/**
	 * Only mode 3 adds a row (the push switch); every other value leaves the inflated layout
	 * unchanged.
	 */
	public void applyMode(int mode)
	{
		switch(mode)
		{
		case 3:
			{
				addPushItem();
			}
			break;
		default:
			{
			}
			break;
		}
	}
	
	@Override
	protected void onStart()
	{
		// When the intent carries a "quick_search" extra equal to "quick_search", the quick-search
		// handling runs before the base class starts; exceptions are logged, not rethrown.
		Intent intent = getIntent();
		if(intent != null)
		{
			try
			{
				String params = intent.getStringExtra("quick_search");
				if(!TextUtils.isEmpty(params) && params.equals("quick_search"))
				{
					ActivityUtil.handleQuickSearch(this);
				}
			}
			catch(Exception e)
			{
				LogUtil2.logException(e);
			}
		}
		
		super.onStart();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
	
	private void refreshMode()
	{
		// Mode 1 skips state loading; loadCheckStates itself acts only on modes 3 and 9.
		if(mode != 1)
		{
			loadCheckStates();
		}
	}
	
	private void loadCheckStates()
	{
		// Each box is null-checked because only rows built by applyMode exist. Mode 9 reads the
		// SMS-express preference with a default of true when it was never stored.
		switch(mode)
		{
		case 3:
			{
				if(contactCheck != null)
				{
					contactCheck.setChecked(settings.isContactEnabled());
				}
				
				if(messageCheck != null)
				{
					messageCheck.setChecked(settings.isMessageEnabled());
				}
				
				if(pushCheck != null)
				{
					pushCheck.setChecked(settings.isPushEnabled());
				}
			}
			break;
		case 9:
			{
				if(smsExpressCheck != null)
				{
					// Default of true means a fresh install shows this box ticked.
					smsExpressCheck.setChecked(PreferenceUtil.getBoolean(this, "interest_allow_read_sms_express_info", true));
				}
				
				if(appCheck != null)
				{
					appCheck.setChecked(settings.isAppEnabled());
				}
			}
			break;
		}
	}
	
	/**
	 * A null action sends nothing. The "switch" extra carries the name of the BOOL_VALUE matching
	 * requestChange, so PushService learns the requested on/off state.
	 */
	private void sendPushCommand(final Interface_define.Cmd_Action action, boolean requestChange)
	{
		if(action != null)
		{
			Intent intent = new Intent(SettingMultiModeActivity.this, PushService.class);
			intent.setAction(action.getName());
			intent.putExtra("switch", Interface_define.BOOL_VALUE.GetAction(requestChange).getName());
			startService(intent);
		}
	}
	
	private void addPushItem()
	{
		RelativeLayout layout = generateItemLayout(R.string.notify_push_title);
		if(layout != null)
		{
			pushCheck = (CheckBox) layout.findViewWithTag(tagKey);
			if(pushCheck != null)
			{
				// This listener fires on any state change, including the programmatic setChecked
				// in loadCheckStates. A new box starts unchecked, so restoring a stored true value
				// also starts PushService with an "on" request.
				pushCheck.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener()
				{
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
					{
						sendPushCommand(Interface_define.Cmd_Action.ACT_CMD_SETPUSH, isChecked);
					}
				});
				pushCheck.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						boolean checked = pushCheck.isChecked();
					}
				});
				
				// Tapping the whole row toggles the check box
				layout.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// setChecked fires the change listener above, so a tap on the row sends
						// the same push command as a tap on the box.
						pushCheck.setChecked(!pushCheck.isChecked());
					}
				});
				// The row is attached only when its check box was found, so a row never appears
				// without its switch.
				aboutLayout.addView(layout);
			}
		}
	}
	
	private void loadNightMode()
	{
		nightMode = AppSettings.getThemeId();
	}
	
	private CheckBox		contactCheck;
	private CheckBox		smsExpressCheck;
	private CheckBox		pushCheck;
	private CheckBox		messageCheck;
	private CheckBox		appCheck;
	private int				mode;
	private LinearLayout	aboutLayout;
	private PushSettings	settings;
	// 0 means the day theme, anything else the night theme
	private int				nightMode;
	private final String	tagKey	= "tag";
}
