/*
 * Settings screen that shows how many new messages the server has and links to the other settings
 * screens. onCreate asks the messages URL for anything newer than the highest stored max id and
 * shows the count of returned messages as a badge, without storing them. It also hides the
 * purchase row when no-ads is already set. papayaPay exists only after the purchase row is
 * clicked, and activity results and onDestroy are forwarded to it.
 */
package com.jalvedex.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvedex.R;
import com.jalvedex.annotations.BindView;
import com.jalvedex.annotations.OnClick;
import com.jalvedex.base.BaseActivity;
import com.jalvedex.base.OnResultListener;
import com.jalvedex.dialog.CustomDialog;
import com.jalvedex.manager.DataManager;
import com.jalvedex.manager.VIPAdManager;
import com.jalvedex.pay.PapayaPay;
import com.jalvedex.pay.PayGoods;
import com.jalvedex.setting.model.MessagesResponse;
import com.jalvedex.share.ShareFragment;
import com.jalvedex.share.ShareUtils;
import com.jalvedex.utils.JsonParseUtil;
import com.jalvedex.utils.JumpUtils;
import com.jalvedex.utils.UIUtils;
import com.jalvedex.utils.Utils;
import com.jalvedex.web.ApiUrl;
import com.jalvedex.web.URLRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SettingActivity extends BaseActivity {

	@BindView(R.id.tv_message_number)
	private TextView tvMessageNumber;

	@BindView(R.id.linear_pay)
	private LinearLayout linearPay;

	private PapayaPay papayaPay;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		requestInitMaxId();

		// The purchase row is shown only while no-ads has not been bought.
		boolean isBuyAdsConfig = VIPAdManager.getVipAdManager().isNoAd();
		if(isBuyAdsConfig){
			linearPay.setVisibility(View.GONE);
		}else {
			linearPay.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected boolean isNoTitle() {
		return true;
	}

	/** 左视图点击 **/
	@OnClick(R.id.left_view)
	private void onClickTitleLeft(View view){
		onBackPressed();
	}

	/** 右视图点击 **/
	@OnClick(R.id.right_view)
	private void onClickTitleRight(View view){
		// Opens the message list with the same "setting" key used for the badge request; the badge
		// is hidden 300 ms later.
		JumpUtils.jumpToMessageList(this, "setting");
		UIUtils.postInHandlerThread(new Runnable() {
			@Override
			public void run() {
				tvMessageNumber.setVisibility(View.GONE);
			}
		}, 300);
	}

	/** Feed Back **/
	@OnClick(R.id.setting_feedback_view)
	private void onClickFeedBack(View view){
		Intent intent = new Intent(this, FeedBackActivity.class);
		startActivity(intent);
	}

	/** About **/
	@OnClick(R.id.setting_about_view)
	private void onClickAbout(View view){
		Intent intent = new Intent(this, AboutActivity.class);
		startActivity(intent);
	}

	/** Smart Charge **/
	@OnClick(R.id.setting_smart_view)
	private void onClickSmart(View view){
		startActivity(new Intent(this, SmartChargeActivity.class));
	}
	/** Pay **/
	@OnClick(R.id.setting_pay_view)
	private void onClickPay(View view){
		goodsPay();
	}
	/** Share **/
	@OnClick(R.id.setting_share_view)
	private void onClickShare(View view){
		FragmentManager fragmentManager = getSupportFragmentManager();
		final ShareFragment shareFragment = new ShareFragment();
		Bundle bundle = new Bundle();
		bundle.putCharSequence("share_title", getResources().getString(R.string.share_app_title));
		// The share sheet reads its title and type 0 from these arguments.
		bundle.putInt("share_type",0);
		shareFragment.setArguments(bundle);
		shareFragment.show(fragmentManager, "");
	}

	/**
	 * Works out the max id like the message list does, but passes it straight to the request
	 * instead of keeping it in a field.
	 */
	private void requestInitMaxId(){
		List<MessagesResponse> data_list = DataManager.getDatabaseManager().getQueryAll(MessagesResponse.class);
		if(!Utils.isEmpty(data_list)) {
			List<Integer> list = new ArrayList<Integer>(data_list.size());
			for (MessagesResponse response : data_list){
				list.add(response.getMax_id());
			}
			Collections.sort(list, Collections.reverseOrder());
			String maxId = list.get(0).toString();
			// E.g. stored ids 4 and 7 send "7"; with no stored messages "1" is sent.
			requestNetWork(maxId);
		} else {
			requestNetWork("1");
		}
	}

	private void requestNetWork(String maxId) {
		URLRequest urlRequest = new URLRequest(ApiUrl.requestMessagesListUrl());
		urlRequest.addPostParam("key", "setting");
		urlRequest.addPostParam("max_message_id", maxId);
		(urlRequest.setDelegate(new URLRequest.RequestDelegate() {
			@Override
			public void requestFailed(URLRequest request, int statusCode) {
				// Passing null on failure hides the badge.
				setRequestData(null);
			}

			@Override
			public void requestFinished(URLRequest request) {
				final List<MessagesResponse> data_list = JsonParseUtil.newJsonUtil().parseArrayJsonObject(request.getString());
				setRequestData(data_list);
			}
		})).start();
	}

	private void setRequestData(final List<MessagesResponse> data_list){
		UIUtils.runInHandlerThread(new Runnable() {
			@Override
			public void run() {
				// The badge shows the number of returned messages, e.g. a list of 3 shows "3"; an
				// empty or null list hides it.
				if(Utils.isEmpty(data_list)){
					tvMessageNumber.setVisibility(View.GONE);
				}else {
					tvMessageNumber.setVisibility(View.VISIBLE);
					tvMessageNumber.setText(String.valueOf(data_list.size()));
				}
			}
		});
	}

	private void goodsPay(){
		// Only a successful result with non-null args records no-ads, hides the purchase row and
		// shows a confirmation dialog.
		papayaPay = new PapayaPay(SettingActivity.this, PayGoods.ADS_ID, new OnResultListener() {
			@Override
			public void onFinish(boolean succ, Object... args) {
				if (succ && args != null) {
					VIPAdManager.getVipAdManager().setNoAd(true, false);
					linearPay.setVisibility(View.GONE);
					showHintDialog(getResources().getString(R.string.pay_hint));
				}
			}
		});
	}

	protected void showHintDialog(final String message){
		// Returns without a dialog once the activity is finishing.
		if (SettingActivity.this == null || isFinishing()) {
			return;
		}

		CustomDialog dialog = new CustomDialog(SettingActivity.this);
		dialog.setTitle(R.string.app_title);
		dialog.setMessage(message);
		dialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {

			}
		});
		dialog.show();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results go to sharing always and to payment only once a purchase has been started.
		ShareUtils.onActivityResult(requestCode, resultCode, data);
		if(papayaPay != null){
			papayaPay.handleActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// papayaPay is null unless the purchase row was clicked.
		if(papayaPay != null){
			papayaPay.onDestroy();
		}
	}
}
