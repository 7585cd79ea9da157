/*
 * Maps each ad slot in the app to three placement identifiers: a fill-rate ID and an eCPM ID, read
 * through getFbFillRateKey and getFbECPMKey, and an AdMob ad unit ID read through getAdmobKey.
 * Each constant passes its three strings to the constructor, which stores them in private fields.
 * No method here reassigns those fields, so each constant keeps the values it was declared with
 * for the life of the process.
 */
package com.jalvedex.model;

public enum NativeAdKey
{
	// 首页幻灯片广告
	AD_HOME_CAROUSEL_KEY("YOUR_FB_FILL_RATE_PLACEMENT_ID_01","YOUR_FB_ECPM_PLACEMENT_ID_01","YOUR_ADMOB_AD_UNIT_ID_01"),
	// 首页幻灯片广告（第二个）
	AD_HOME_CAROUSEL_TWO_KEY("YOUR_FB_FILL_RATE_PLACEMENT_ID_02","YOUR_FB_ECPM_PLACEMENT_ID_02","YOUR_ADMOB_AD_UNIT_ID_02"),
	// 首页弹出广告
	AD_HOME_HOME_PAGE_POP_UP_KEY("YOUR_FB_FILL_RATE_PLACEMENT_ID_03","YOUR_FB_ECPM_PLACEMENT_ID_03","YOUR_ADMOB_AD_UNIT_ID_03"),
	// 首页新闻栏广告
	AD_HOME_NEWS_FEED_KEY("YOUR_FB_FILL_RATE_PLACEMENT_ID_04","YOUR_FB_ECPM_PLACEMENT_ID_04","YOUR_ADMOB_AD_UNIT_ID_04"),
	// 首页新闻栏广告（第二个）
	AD_HOME_NEWS_FEED_TWO_KEY("YOUR_FB_FILL_RATE_PLACEMENT_ID_05","YOUR_FB_ECPM_PLACEMENT_ID_05",null),
	// 首页菜单广告
	AD_HOME_MENU_KEY("YOUR_FB_FILL_RATE_PLACEMENT_ID_06","YOUR_FB_ECPM_PLACEMENT_ID_06",""),
	// 首页插屏广告
	AD_HOME_INSERT_KEY("YOUR_FB_FILL_RATE_PLACEMENT_ID_07","YOUR_FB_ECPM_PLACEMENT_ID_07","YOUR_ADMOB_AD_UNIT_ID_07"),
	// 滤镜幻灯片广告
	AD_FILTER_CAROUSEL_KEY("YOUR_FB_FILL_RATE_PLACEMENT_ID_08","YOUR_FB_ECPM_PLACEMENT_ID_08","YOUR_ADMOB_AD_UNIT_ID_08"),
	// 贴纸幻灯片广告
	AD_STICKER_CAROUSEL_KEY("YOUR_FB_FILL_RATE_PLACEMENT_ID_09","YOUR_FB_ECPM_PLACEMENT_ID_09","YOUR_ADMOB_AD_UNIT_ID_09"),
	// 滤镜列表广告
	AD_FILTER_STORE_KEY("YOUR_FB_FILL_RATE_PLACEMENT_ID_10","YOUR_FB_ECPM_PLACEMENT_ID_10","YOUR_ADMOB_AD_UNIT_ID_10"),
	// 贴纸列表广告
	AD_STICKER_STORE_KEY("YOUR_FB_FILL_RATE_PLACEMENT_ID_11","YOUR_FB_ECPM_PLACEMENT_ID_11","YOUR_ADMOB_AD_UNIT_ID_11"),
	// 效果详情页面底部横幅广告
	AD_EFFECT_DETAILS_BANNER_KEY("YOUR_FB_FILL_RATE_PLACEMENT_ID_12","YOUR_FB_ECPM_PLACEMENT_ID_12","YOUR_ADMOB_AD_UNIT_ID_12"),
	// 下载时弹出广告
	AD_DOWNLOADING_POP_UP_KEY("YOUR_FB_FILL_RATE_PLACEMENT_ID_13","YOUR_FB_ECPM_PLACEMENT_ID_13","YOUR_ADMOB_AD_UNIT_ID_13"),
	// 视频广告
	AD_VIDEO_KEY("YOUR_FB_FILL_RATE_PLACEMENT_ID_14","YOUR_FB_ECPM_PLACEMENT_ID_14","YOUR_ADMOB_AD_UNIT_ID_14"),
	// 拍照后界面广告
	AD_PHOTO_FRIST_KEY("YOUR_FB_FILL_RATE_PLACEMENT_ID_15","YOUR_FB_ECPM_PLACEMENT_ID_15",""),
	// 选择效果后的广告
	AD_SELECT_EFFECT_KEY("YOUR_FB_FILL_RATE_PLACEMENT_ID_16","YOUR_FB_ECPM_PLACEMENT_ID_16",""),
	// 保存拍照图片Loading页广告
	AD_PHOTO_SAVE_LOADING_KEY("YOUR_FB_FILL_RATE_PLACEMENT_ID_17","YOUR_FB_ECPM_PLACEMENT_ID_17","YOUR_ADMOB_AD_UNIT_ID_17"),
	// 拍照过程广告
	AD_PHOTO_TAKE_KEY("YOUR_FB_FILL_RATE_PLACEMENT_ID_18","YOUR_FB_ECPM_PLACEMENT_ID_18","YOUR_ADMOB_AD_UNIT_ID_18"),
	// 来电显示广告
	AD_SHOW_CALLER_KEY("YOUR_FB_FILL_RATE_PLACEMENT_ID_19","YOUR_FB_ECPM_PLACEMENT_ID_19"," YOUR_ADMOB_AD_UNIT_ID_19"),
	// 充电广告
	AD_SMART_CHARGE_KEY("YOUR_FB_FILL_RATE_PLACEMENT_ID_20","YOUR_FB_ECPM_PLACEMENT_ID_20","YOUR_ADMOB_AD_UNIT_ID_20"),
	// 商店底部横幅广告
	AD_STORE_BANNER_KEY("YOUR_FB_FILL_RATE_PLACEMENT_ID_21","YOUR_FB_ECPM_PLACEMENT_ID_21","YOUR_ADMOB_AD_UNIT_ID_21");


	/**
	 * Fill-rate placement ID, assigned only in the constructor.
	 */
	private String fbFillRateKey;
	/**
	 * eCPM placement ID, assigned only in the constructor.
	 */
	private String fbECPMKey;
	/**
	 * Can be null (AD_HOME_NEWS_FEED_TWO_KEY) or an empty string (AD_HOME_MENU_KEY,
	 * AD_PHOTO_FRIST_KEY, AD_SELECT_EFFECT_KEY), so any caller of getAdmobKey has to test for both
	 * before using the value.
	 */
	private String admobKey;

	/**
	 * Stores the arguments exactly as given, with no null or empty check; enum constructors can
	 * only be called by the constants above.
	 */
	private NativeAdKey(String fbFillRateKey,String fbECPMKey, String admobKey)
	{
		this.fbFillRateKey = fbFillRateKey;
		this.fbECPMKey = fbECPMKey;
		this.admobKey = admobKey;
	}


	/**
	 * Each accessor returns the stored string unchanged, null included.
	 */
	public String getFbFillRateKey() {return fbFillRateKey;}
	public String getFbECPMKey() {return fbECPMKey;}
	public String getAdmobKey() {return admobKey;}
}
