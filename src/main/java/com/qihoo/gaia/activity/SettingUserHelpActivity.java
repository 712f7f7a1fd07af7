/*
 * Shows one of two help pages, chosen by the intent's "mode" extra. Mode 6, which is also used
 * when the extra is absent, shows the user-experience title and hides the protocol section. Any
 * other value shows the usage-protocol title plus an underlined link that opens the bundled
 * service-agreement page in SettingWebInfoActivity. Both pages share the experience check box,
 * which is backed by AppSettings, and an underlined link to the bundled improvement-plan page.
 */
package com.qihoo.gaia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.qihoo.gaia.R;
import com.qihoo.gaia.config.AppSettings;
import com.qihoo.gaia.intent.IntentBuilder;

public class SettingUserHelpActivity extends BaseActivity
{
	private CheckBox	experienceCheck;
	private TextView	titleView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_user_help);
		titleView = (TextView) findViewById(R.id.back);
		experienceCheck = (CheckBox) findViewById(R.id.user_experence_checkbox);
		findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		
		// If reading the intent throws, mode stays 0, so the protocol variant is shown rather than
		// the experience one.
		int mode = 0;
		try
		{
			Intent intent = getIntent();
			mode = intent.getIntExtra("mode", 6);
		}
		catch(Exception e)
		{
			
		}
		
		if(mode == 6)
		{
			titleView.setText(R.string.experience);
			findViewById(R.id.setting_guide_protocol_layout).setVisibility(View.GONE);
		}
		else
		{
			titleView.setText(R.string.app_use_protocol);
			findViewById(R.id.setting_guide_protocol_layout).setVisibility(View.VISIBLE);
			
			TextView jumpButton = (TextView) findViewById(R.id.setting_guide_protocol_jump_text);
			// The link's existing text is wrapped in <u> and parsed by Html.fromHtml to draw it
			// underlined.
			jumpButton.setText(Html.fromHtml("<u>" + jumpButton.getText() + "</u>"));
			jumpButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					new IntentBuilder(SettingUserHelpActivity.this).setTargetClass(SettingWebInfoActivity.class)
							.putExtra("title", getResources().getString(R.string.service_agreement))
							.putExtra("url", "file:///android_asset/html/software_statement.html").start();
				}
			});
		}
		
		// The stored value is set before the listener is attached, so loading the screen does not
		// write it back.
		experienceCheck.setChecked(AppSettings.isUserExperience());
		experienceCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				AppSettings.setUserExperience(isChecked);
			}
		});
		
		TextView jumpAllButton = (TextView) findViewById(R.id.user_help_jump_all_text);
		jumpAllButton.setText(Html.fromHtml("<u>" + jumpAllButton.getText() + "</u>"));
		jumpAllButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				new IntentBuilder(SettingUserHelpActivity.this).setTargetClass(SettingWebInfoActivity.class)
						.putExtra("title", getResources().getString(R.string.experience))
						.putExtra("url", "file:///android_asset/html/user_improvement_plan.html").start();
			}
		});
	}
	
}
