/*
 * Shows the delivery settings kept in the shared session and writes changes back to it: three
 * sound switches and a language choice. onCreate calls bindViews, which sets each switch from the
 * session, before setupListeners registers onCheckedChanged, so the initial setChecked calls never
 * write back to the session. The language row opens a LanguageDialog. Picking a different code
 * saves it, closes every activity in the task and opens the splash screen. showSavedLanguage finds
 * the stored code in two parallel resource arrays to show its name.
 */
package com.veldedor;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

import com.veldedor.component.CustomFontTextView;
import com.veldedor.component.LanguageDialog;
import com.faras.deliveryman.R;

public class SettingActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

	SwitchCompat newOrderSoundSwitch;
	SwitchCompat pickUpPointSoundSwitch;
	SwitchCompat pushNotificationSoundSwitch;
	CustomFontTextView languageView;
	LanguageDialog languageDialog;

	/**
	 * Only one language dialog exists at a time; a tap while it is already showing does nothing.
	 */
	private void showLanguageDialog() {
		if(languageDialog!=null && languageDialog.isShowing()){
			return;
		}

		languageDialog = new LanguageDialog(SettingActivity.this) {

			@Override
			protected void onCancelClicked() {
				dismiss();
			}

			@Override
			public void onLanguageSelected(String languageName, String languageCode) {
				languageView.setText(languageName);
				// Only a changed code restarts the app; choosing the current language just updates
				// the label and closes the dialog.
				if(!TextUtils.equals(session.getLanguageCode(),languageCode)){
					session.setLanguageCode(languageCode);
					finishAffinity();
					openSplashScreen();
				}

				dismiss();
			}
		};

		languageDialog.show();

	}

	/**
	 * language_code and language_name are read as parallel arrays, so the name at the index where
	 * the code equals the session's code is shown. If no code matches, the label keeps its layout
	 * text. Both arrays are recycled after the search.
	 */
	private void showSavedLanguage(){
		TypedArray lanCode=getResources().obtainTypedArray(R.array.language_code);
		TypedArray lanName=getResources().obtainTypedArray(R.array.language_name);
		int size = lanCode.length();
		for(int index=0;index<size;index++){
			if(TextUtils.equals(session.getLanguageCode(),lanCode.getString(index))){
				languageView.setText(lanName.getString(index));
				break;
			}
		}
		lanCode.recycle();
		lanName.recycle();
	}

	@Override
	protected boolean validateInput() {
		return false;
	}

	@Override
	protected void bindViews() {
		languageView=findViewById(R.id.tvLanguage);
		newOrderSoundSwitch = findViewById(R.id.switchNewOrderSound);
		pickUpPointSoundSwitch = findViewById(R.id.switchOrderPickUpPointSound);
		pushNotificationSoundSwitch = findViewById(R.id.switchPushNotificationSound);

		newOrderSoundSwitch.setChecked(session.isNewOrderSoundOn());
		pickUpPointSoundSwitch.setChecked(session.isPickUpPointSoundOn());
		pushNotificationSoundSwitch.setChecked(session.isPushNotificationSoundOn());
		// The language row's click is routed to this activity's onClick.
		findViewById(R.id.llLanguage).setOnClickListener(this);
	}

	@Override
	protected void setupListeners() {

		newOrderSoundSwitch.setOnCheckedChangeListener(this);
		pickUpPointSoundSwitch.setOnCheckedChangeListener(this);
		pushNotificationSoundSwitch.setOnCheckedChangeListener(this);
	}

	@Override
	protected void onToolbarBack() {
		onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_setting);

		initToolbar();

		setTitleText(getResources().getString(R.string.text_settings));

		bindViews();

		setupListeners();

		showSavedLanguage();


	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	/**
	 * Each switch writes only its own session flag, picked by view id; other ids change nothing.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
			case R.id.switchNewOrderSound:
				session.setNewOrderSoundOn(isChecked);
				break;
			case R.id.switchOrderPickUpPointSound:
				session.setPickUpPointSoundOn(isChecked);
				break;
			case R.id.switchPushNotificationSound:
				session.setPushNotificationSoundOn(isChecked);
				break;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.llLanguage:
				showLanguageDialog();
				break;
		}
	}
}
