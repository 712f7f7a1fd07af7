/*
 * Shows the local-search settings: three check boxes (contacts, applications, messages) are
 * initialised from AppSettings, and each change is written straight back through the matching
 * setter. Three clickable views toggle a box each; because they go through setChecked, the
 * listeners also store the toggled value. The view with the clean-cookies id toggles the contact
 * box, and the one with the clean-history id toggles the application box.
 */
package com.qihoo.gaia.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.qihoo.gaia.R;
import com.qihoo.gaia.config.AppSettings;

public class SettingSearchActivity extends BaseActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_setting_search);
		
		titleView = (TextView) findViewById(R.id.back);
		findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		titleView.setText(R.string.localsearch_setting);
		
		contactCheck = (CheckBox) findViewById(R.id.setting_local_check_contact);
		// The stored value is applied before the listener is attached, so restoring it does not
		// write it back to AppSettings.
		contactCheck.setChecked(AppSettings.isSearchLocalContact());
		contactCheck.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				AppSettings.setSearchLocalContact(isChecked);
			}
		});
		
		applicationCheck = (CheckBox) findViewById(R.id.setting_local_check_application);
		applicationCheck.setChecked(AppSettings.isSearchLocalApp());
		applicationCheck.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				AppSettings.setSearchLocalApp(isChecked);
			}
		});
		
		messageCheck = (CheckBox) findViewById(R.id.setting_local_check_message);
		messageCheck.setChecked(AppSettings.isSearchLocalSms());
		messageCheck.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				AppSettings.setSearchLocalSms(isChecked);
			}
		});
		
		messageSearchLayout = findViewById(R.id.setting_local_message_search_layout);
		messageSearchLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Flipping the box here triggers its change listener, which persists the new
				// message-search value.
				messageCheck.setChecked(!messageCheck.isChecked());
			}
		});
		
		cleanCookiesView = findViewById(R.id.setting_privacy_clean_cookies);
		cleanCookiesView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// This view toggles the contact box, and so the contact-search setting, not
				// anything related to cookies.
				contactCheck.setChecked(!contactCheck.isChecked());
			}
		});
		
		cleanHistoryView = findViewById(R.id.setting_privacy_clean_history);
		cleanHistoryView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// This view toggles the application box, and so the application-search setting.
				applicationCheck.setChecked(!applicationCheck.isChecked());
			}
		});
		
	}
	
	private TextView	titleView;
	private View		cleanHistoryView;
	private View		cleanCookiesView;
	private CheckBox	contactCheck;
	private CheckBox	applicationCheck;
	private View		messageSearchLayout;
	private CheckBox	messageCheck;
	
}
