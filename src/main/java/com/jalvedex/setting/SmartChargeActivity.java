/*
 * Shows a switch for smart charge whose state is stored in preferences under
 * "smart_charge_switch_key", defaulting to on.
 */
package com.jalvedex.setting;

import android.os.Bundle;

import com.jalvedex.R;
import com.jalvedex.annotations.BindView;
import com.jalvedex.base.BaseActivity;
import com.jalvedex.utils.SharedPreferencesUtils;
import com.jalvedex.view.SwitchButton;

public class SmartChargeActivity extends BaseActivity {

	@BindView(R.id.switch_btn)
	private SwitchButton btnSwitch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_smart_charge);
		setTitle(getResources().getString(R.string.smart_charge));
		setDefaultLeftImageRes();

		// The stored state is applied before the listener is attached, so loading it does not
		// trigger the save below.
		btnSwitch.setChecked(SharedPreferencesUtils.getBoolean("smart_charge_switch_key", true));
		btnSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(SwitchButton view, boolean isChecked) {
				SharedPreferencesUtils.saveBoolean("smart_charge_switch_key", isChecked);
			}
		});
	}
}
