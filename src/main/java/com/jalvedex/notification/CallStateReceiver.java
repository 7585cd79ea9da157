/*
 * Reacts to outgoing-call and phone-state broadcasts, and once a call ends it opens
 * CallPromptActivity after a one-second delay. State carries across broadcasts in
 * CallPromptActivity's static fields. Ringing and off-hook set flags, and the idle broadcast turns
 * the flags into a prompt state through callPromptState and then clears them. Outgoing and ringing
 * broadcasts also call MainAdManager.initSpecialAds.
 */
package com.jalvedex.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.jalvedex.ad.MainAdManager;
import com.jalvedex.main.CallPromptActivity;
import com.jalvedex.manager.VIPAdManager;
import com.jalvedex.utils.LogUtils;
import com.jalvedex.utils.UIUtils;

public class CallStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        String action = intent.getAction();
        LogUtils.d("CallStateReceiver %s", action);
        if (action.equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
            // For an outgoing call, the dialed number comes from the ordered broadcast's result
            // data.
            String number = this.getResultData();
            if(!TextUtils.isEmpty(number)){
                CallPromptActivity.phoneNumber = number;
            }
            MainAdManager.initSpecialAds(context.getApplicationContext(), true);

        } else {
            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            LogUtils.d("CallStateReceiver %s", telephonyManager.getCallState());
            switch (telephonyManager.getCallState()) {
                case TelephonyManager.CALL_STATE_RINGING:
                    CallPromptActivity.isRinging = true;
                    MainAdManager.initSpecialAds(context.getApplicationContext(), true);
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    CallPromptActivity.isOffhook = true;
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    // The incoming number is copied only when present, so a number stored earlier
                    // in the call is kept.
                    String phoneNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
                    if(!TextUtils.isEmpty(phoneNumber)){
                        CallPromptActivity.phoneNumber = phoneNumber;
                    }
                    final String country = telephonyManager.getSimCountryIso();
                    final int state = callPromptState();
                    // State 0 means neither ringing nor off-hook was recorded, so nothing is shown
                    // and the flags are left as they are.
                    if (state != 0) {
                        CallPromptActivity.isRinging = false;
                        CallPromptActivity.isOffhook = false;
                        jumpToCallPrompt(context, state,country);
                    }
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Combines the two flags into a code. Ringing and off-hook together, as when an incoming call
     * is answered, give 1. Ringing alone gives 2, off-hook alone, as with an outgoing call, gives
     * 3, and neither gives 0.
     */
    private int callPromptState() {

        int state;
        if (CallPromptActivity.isRinging && CallPromptActivity.isOffhook) {
            state = 1;
        } else if (CallPromptActivity.isRinging) {
            state = 2;
        } else if (CallPromptActivity.isOffhook) {
            state = 3;
        } else {
            state = 0;
        }
        return state;
    }

    private void jumpToCallPrompt(final Context context, final int state,final String country) {
        // No prompt is posted when isNoAd() is true. Otherwise the activity starts one second
        // after the idle broadcast, with NEW_TASK because the context is not an activity.
        if (!VIPAdManager.getVipAdManager().isNoAd()) {
            UIUtils.postInHandlerThread(new Runnable(){

                @Override
                public void run() {
                    Intent intent = new Intent(context, CallPromptActivity.class);
                    intent.putExtra(CallPromptActivity.CALL_PROMPT, state);
                    intent.putExtra(CallPromptActivity.PHONE_COUNTRY, country);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }, 1000);

        }
    }
}
