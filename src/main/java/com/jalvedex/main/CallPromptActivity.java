/*
 * Shows a caller card for one phone number on top of the lock screen, with call, add-contact and
 * marking buttons and an optional ad. onCreate reads a call state from the CALL_PROMPT extra and a
 * country label from PHONE_COUNTRY, logs the showcaller event, looks the number up in contacts and
 * shows either the full card or the unknown-caller card. The number comes from the static
 * phoneNumber, which this class never assigns except to clear it in onDestroy, so it must be set
 * before the activity starts.
 */
package com.jalvedex.main;

import android.app.KeyguardManager;
import android.app.WallpaperManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvedex.R;
import com.jalvedex.ad.MainAdManager;
import com.jalvedex.annotations.OnClick;
import com.jalvedex.annotations.ViewInjectorImpl;
import com.jalvedex.base.CameraConfig;
import com.jalvedex.log.LogEventConstants;
import com.jalvedex.log.LogEventUtils;
import com.jalvedex.model.AdSetting;
import com.jalvedex.utils.ToastUtil;
import com.jalvedex.utils.UIUtils;
import com.jalvedex.utils.Utils;
import com.jalvedex.view.MainAdView;

public class CallPromptActivity  extends AppCompatActivity {

    /**
     * These static flags are shared across the process; this class only resets them to false in
     * onDestroy.
     */
    public static boolean isRinging = false;
    public static boolean isOffhook = false;
    public static String phoneNumber;
    public static final String PHONE_COUNTRY = "phone_country";
    public static final String CALL_PROMPT = "call_prompt";

    private int callState = TelephonyManager.CALL_STATE_IDLE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so the lock-screen flags are on the window before any content
        // is shown.
        updateWindowFlags();

        setContentView(R.layout.activity_call_prompt);
        ViewInjectorImpl.registerInstance().inject(this);
        Intent intent = getIntent();
        // A missing extra counts as RINGING, which selects the unknown-caller card when the number
        // has no contact name.
        callState = intent.getIntExtra(CALL_PROMPT, TelephonyManager.CALL_STATE_RINGING);
        String country = intent.getStringExtra(PHONE_COUNTRY);
        LogEventUtils.logFirebase(LogEventConstants.EVENT_SHOW_CALLER);
        initCallState(callState, country);
        setMainAdView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        phoneNumber = null;
        isRinging = false;
        isOffhook = false;
    }

    /**
     * Only a ringing call from a number with no contact name gets the unknown-caller card; a
     * ringing contact, or any other state, gets the full card. For example, an OFFHOOK call from
     * an unsaved number shows the full card with the missed-call text and a Call button.
     */
    private void initCallState(int callState, String country) {
        String contact = "";
        // A null or empty number skips the contacts query and leaves contact as an empty string.
        if (!TextUtils.isEmpty(phoneNumber)){
            contact = getContactName(phoneNumber);
        }
        if (callState == TelephonyManager.CALL_STATE_RINGING && Utils.isEmpty(contact)) {
            setVisibility(false, callState, contact, country);
        } else {
            setVisibility(true, callState, contact, country);
        }
    }

    private void setMainAdView() {
        if (CameraConfig.getAdSettingShow(AdSetting.AdPlaceType.AD_PLACE_TYPE_SHOW_CALLER)) {
            MainAdView mainAdView = MainAdManager.getMainAd(AdSetting.AdPlaceType.AD_PLACE_TYPE_SHOW_CALLER);
            if (mainAdView != null) {
                // The ad is 270 rp tall, spans the width less 12 rp on each side, and is pinned to
                // the bottom of relative_root.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UIUtils.rp(270));
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams.leftMargin = layoutParams.rightMargin = UIUtils.rp(12);

                RelativeLayout relativeRoot = findViewById(R.id.relative_root);
                relativeRoot.addView(mainAdView, layoutParams);
                mainAdView.updateAdUI();
            }
        }
    }

    private void setVisibility(boolean isContact, int callState, String contact, String country) {
        RelativeLayout relativeCall = findViewById(R.id.relative_call);
        RelativeLayout relativeUnknown = findViewById(R.id.relative_unknown);
        TextView tvNoAnswer = findViewById(R.id.tv_no_answer);
        TextView tvPersonName = findViewById(R.id.tv_person_name);
        TextView tvPhoneNumber = findViewById(R.id.tv_phone_number);
        TextView tvCountry = findViewById(R.id.tv_country);
        TextView btnCall = findViewById(R.id.btn_call);
        TextView tvUnknownPhone = findViewById(R.id.tv_unknown_phone);
        TextView tvUnknownMobile = findViewById(R.id.tv_unknown_mobile);

        // hasContact is not the same as isContact: the full card is also used for an unsaved
        // number whose state is not RINGING, and then the number fills the name line.
        boolean hasContact = Utils.isNotEmpty(contact);
        if (isContact) {
            //联系人或未接来电
            relativeCall.setVisibility(View.VISIBLE);
            relativeUnknown.setVisibility(View.GONE);

            //bg
            UIUtils.setBgGradualColor(relativeCall, getResources().getColor(R.color.call_prompt_start_color),
                    getResources().getColor(R.color.call_prompt_end_color), UIUtils.rp(6));

            //未接电话
            tvNoAnswer.setText(callState == TelephonyManager.CALL_STATE_OFFHOOK ? getResources().getString(R.string.prompt_missed_call) : "");

            //联系人名字
            tvPersonName.setText(hasContact ? contact : phoneNumber);

            //电话号码
            tvPhoneNumber.setText(phoneNumber);

            //国家 + 手机
            tvCountry.setText(country + " " + getResources().getString(R.string.prompt_mobile));

            //拨号
            btnCall.setText((hasContact || callState == TelephonyManager.CALL_STATE_OFFHOOK) ? getResources().getString(R.string.prompt_call) : getResources().getString(R.string.prompt_add_contact));
            // The tag uses the same test as the label, and onClickCall reads it back to choose
            // between dialing and adding a contact. It is false only for an unsaved number whose
            // state is neither RINGING nor OFFHOOK, such as IDLE, which shows Add contact.
            btnCall.setTag(hasContact || callState == TelephonyManager.CALL_STATE_OFFHOOK);
            UIUtils.setBackgroundRoundCornerColor(btnCall, getResources().getColor(R.color.white), UIUtils.rp(6));

        } else {
            //未知电话
            relativeCall.setVisibility(View.GONE);
            // The unknown-caller card shows only the number and the country line.
            relativeUnknown.setVisibility(View.VISIBLE);

            //bg
            UIUtils.setBgGradualColor(relativeUnknown, getResources().getColor(R.color.call_prompt_start_color),
                    getResources().getColor(R.color.call_prompt_end_color),UIUtils.rp(6));

            tvUnknownPhone.setText(phoneNumber);
            tvUnknownMobile.setText(country + " " + getResources().getString(R.string.prompt_mobile));
        }
    }

    private void updateWindowFlags() {
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        // While the keyguard restricts input, the window is shown over it, turns the screen on and
        // asks to dismiss it; otherwise the same three flags are cleared.
        if (keyguardManager.inKeyguardRestrictedInputMode()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        }
    }

    public String getContactName(String phoneNumber) {
        String contactName = "";
        ContentResolver cr = getContentResolver();
        // Matches the stored NUMBER column by exact string equality, so the same number saved in
        // another format is not found.
        Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
            ContactsContract.CommonDataKinds.Phone.NUMBER + " = ?",
            new String[]{phoneNumber}, null);
        if (pCur != null) {
            if (pCur.moveToFirst()) {
                contactName = pCur.getString(pCur.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
            }
            pCur.close();
        }
        // Returns the display name of the first matching row, or an empty string when no row
        // matches or the query returns null; any returned cursor is closed.
        return contactName;
    }

    @OnClick(R.id.btn_call)
    private void onClickCall(View v) {
        // The tag is the Boolean set in setVisibility: false opens the contact editor and true
        // dials the number.
        boolean isContacts = (boolean)v.getTag();
        if (!isContacts) {
            //go to contacts
            addContacts();
        } else {
            //call phone
            onCallPhone();
        }
    }

    /**
     * Each of the four marking buttons only shows the same prompt_marking toast.
     */
    @OnClick(R.id.tv_spam)
    private void onClickSpam(View v) {
        ToastUtil.showShort(getResources().getString(R.string.prompt_marking));
    }

    @OnClick(R.id.tv_services)
    private void onClickServices(View v) {
        ToastUtil.showShort(getResources().getString(R.string.prompt_marking));
    }

    @OnClick(R.id.tv_scam)
    private void onClickScam(View v) {
        ToastUtil.showShort(getResources().getString(R.string.prompt_marking));
    }

    @OnClick(R.id.tv_others)
    private void onClickOthers(View v) {
        ToastUtil.showShort(getResources().getString(R.string.prompt_marking));
    }

    @OnClick(R.id.iv_finish)
    private void onClickFinish(View view) {
        onBackPressed();
    }

    private void onCallPhone() {
        // ACTION_CALL places the call directly instead of opening the dialer, which Android
        // permits only with the CALL_PHONE permission.
        Uri uri = Uri.parse("tel:" + phoneNumber);
        Intent it = new Intent(Intent.ACTION_CALL, uri);
        startActivity(it);
    }

    private void addContacts(){
        // Opens the system contact insert screen with the number prefilled as a mobile phone
        // entry.
        Intent intent = new Intent(Intent.ACTION_INSERT,
                Uri.withAppendedPath(Uri.parse("content://com.android.contacts"),
                        "contacts"));
        intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE,
                ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, phoneNumber);
        startActivity(intent);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        View view = getWindow().getDecorView();
        WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) view.getLayoutParams();
        // Centers the window and paints it with the cropped wallpaper; View.setBackground does not
        // exist before API 16, so older devices get plain white.
        layoutParams.gravity = Gravity.CENTER;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(new BitmapDrawable(getWallPaper()));
        } else {
            view.setBackgroundColor(Color.WHITE);
        }
        // Reapplies the decor view's layout so the changed gravity takes effect.
        getWindowManager().updateViewLayout(view, layoutParams);
    }

    public Bitmap getWallPaper() {
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
        Drawable wallpaperDrawable = wallpaperManager.getDrawable();
        Bitmap bm = ((BitmapDrawable) wallpaperDrawable).getBitmap();
        int height = getResources().getDisplayMetrics().heightPixels;
        int width = getResources().getDisplayMetrics().widthPixels;

        // Keeps the full height and a left-aligned width that matches the screen's aspect ratio,
        // capped at the wallpaper width. For a 2000x1920 wallpaper on a 1080x1920 screen,
        // 1920*1080/1920 = 1080, so the slice is 1080 wide; an 800-wide wallpaper is used whole.
        return Bitmap.createBitmap(bm, 0, 0, bm.getHeight() * width / height > bm.getWidth() ? bm.getWidth() : bm.getHeight() * width / height, bm.getHeight());
    }
}
