/*
 * Static helpers that package extras into an Intent or Bundle and then start an activity or show a
 * dialog fragment, so the extra key names here form the contract with each receiving screen. Most
 * activity launches go through openActivity, which skips a null bundle and adds task flags only
 * for the home screen. The dialog helpers show the fragment with an empty tag and return it,
 * letting callers attach listeners afterwards. The two helpers that take a plain Context add
 * FLAG_ACTIVITY_NEW_TASK themselves.
 */
package com.jalvedex.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.jalvedex.camera.CameraActivity;
import com.jalvedex.dialog.AdFragment;
import com.jalvedex.dialog.AdLoadFragment;
import com.jalvedex.main.ChargingLockActivity;
import com.jalvedex.main.MainActivity;
import com.jalvedex.manager.VIPAdManager;
import com.jalvedex.model.BaseEffect;
import com.jalvedex.model.FilterEffect;
import com.jalvedex.model.StickerEffect;
import com.jalvedex.photo.PhotoEditorActivity;
import com.jalvedex.photo.PhotoEffectEditorActivity;
import com.jalvedex.photo.PhotoSaveActivity;
import com.jalvedex.photopicker.PhotoPickerActivity;
import com.jalvedex.setting.MessagesListActivity;
import com.jalvedex.setting.WebActivity;
import com.jalvedex.store.FiltersDetailActivity;
import com.jalvedex.store.StikersDetailActivity;
import com.jalvedex.store.StoreMainActivity;
import com.jalvedex.store.fragment.DownDeleteFragment;
import com.jalvedex.store.fragment.ShareCoinsFragment;

public class JumpUtils {
    //相册选择
    public static void jumpToPhotoPicker(Activity from, Bundle bundle) {

        // A null bundle is allowed; openActivity then starts the picker without extras.
        openActivity(from, PhotoPickerActivity.class, bundle);
    }

    //滤镜详情页
    public static void jumpToFilterDetail(Activity activity, FilterEffect filterEffect, int type) {
        // This overload passes the whole effect and the caller's from_type, while the id-only
        // overload below sends just "effect_id", so the detail screen must handle either form.
        Intent intent = new Intent(activity, FiltersDetailActivity.class);
        intent.putExtra("filter", filterEffect);
        intent.putExtra("from_type", type);
        activity.startActivity(intent);
    }

    public static void jumpToFilterDetail(Activity activity, long effectId) {
        Intent intent = new Intent(activity, FiltersDetailActivity.class);
        intent.putExtra("effect_id", effectId);
        activity.startActivity(intent);
    }

    public static void jumpToStickerDetail(Activity activity, StickerEffect effect, int type) {
        // Same pairing as the filter detail: the object plus from_type here, the id alone in the
        // overload below.
        Intent intent = new Intent(activity, StikersDetailActivity.class);
        intent.putExtra("sticker", effect);
        intent.putExtra("from_type", type);
        activity.startActivity(intent);
    }

    public static void jumpToStickerDetail(Activity activity, long effectId) {
        Intent intent = new Intent(activity, StikersDetailActivity.class);
        intent.putExtra("effect_id", effectId);
        activity.startActivity(intent);
    }

    //商店页面
    public static void jumpToStoreEffect(Activity activity, int type, int fromType) {
        Bundle bundle = new Bundle();
        bundle.putInt("storeType", type);
        bundle.putInt("from_type", fromType);
        openActivity(activity, StoreMainActivity.class, bundle);
    }

    /**
     * @param baseEffect 接受类型
     * @param from_type  调用类型 ：等于2为来自商店页面(滤镜，贴纸）
     */
    public static ShareCoinsFragment jumpToShareCoinsFragment(FragmentManager fm, BaseEffect baseEffect, int from_type) {
        // show commits its transaction asynchronously, so listeners the caller sets on the
        // returned dialog are in place before the dialog is created.
        ShareCoinsFragment shareCoinsFragment = new ShareCoinsFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("from_type", from_type);
        bundle.putSerializable("effect", baseEffect);
        shareCoinsFragment.setArguments(bundle);
        shareCoinsFragment.show(fm, "");
        return shareCoinsFragment;
    }

    public static AdFragment jumpToAdFragment(FragmentManager fm, int type) {
        return jumpToAdFragment(fm, null, type);
    }

    /**
     * @param baseEffect 可为空，为空时不传入
     */
    public static AdFragment jumpToAdFragment(FragmentManager fm, BaseEffect baseEffect, int type) {
        AdFragment adFragment = new AdFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        // When no effect is given, the "effect" key is simply absent, so the dialog must cope with
        // a missing value.
        if (baseEffect != null) {
            bundle.putSerializable("effect", baseEffect);
        }
        adFragment.setArguments(bundle);
        adFragment.show(fm, "");
        return adFragment;
    }


    ///跳转广告加载提示弹窗页面
    public static AdLoadFragment jumpToAdLoadFragment(FragmentManager fm) {
        // Shown with no arguments; the caller keeps the returned instance.
        AdLoadFragment adLoadFragment = new AdLoadFragment();
        adLoadFragment.show(fm, "");
        return adLoadFragment;
    }

    //去信息列表页
    public static void jumpToMessageList(Activity activity, String key) {
        Bundle bundle = new Bundle();
        bundle.putString("key", key);
        openActivity(activity, MessagesListActivity.class, bundle);
    }

    //去信息页
    public static void jumpToMessage(Activity activity, String title, String url) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("url", url);
        openActivity(activity, WebActivity.class, bundle);
    }

    /**
     * 点击删除时，弹出窗口
     * @param listener  删除回调
     */
    public static void jumpToConCanDialog(FragmentManager fragmentManager, int delete_type,
                                          DownDeleteFragment.OnClickResouceDeleteListener listener) {
        DownDeleteFragment downDeleteFragment = new DownDeleteFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("delete_type", delete_type);
        downDeleteFragment.setArguments(bundle);
        // The delete listener is attached before show, so the dialog has it once it runs.
        downDeleteFragment.setDeleteListener(listener);
        downDeleteFragment.show(fragmentManager,"");
    }

    public static void jumpToHome(Activity from, Bundle bundle) {
        // Because the target is MainActivity, openActivity adds NEW_TASK and CLEAR_TOP, clearing
        // activities above an existing home instance.
        openActivity(from, MainActivity.class, bundle);
    }


    //相机界面
    public static void jumpToCameraActivity(Activity from, Bundle bundle) {
        openActivity(from, CameraActivity.class, bundle);
    }

    //特效下载完成直接跳转相机界面
    public static void jumpToCameraActivity(Activity from, String effect, long effectId) {
        Bundle bundle = new Bundle();
        // Both extras are added only for a non-empty effect name: ("sticker", 42) passes both,
        // while ("", 42) opens the camera with an empty bundle and drops the id.
        if (Utils.isNotEmpty(effect)) {
            bundle.putString("effect", effect);
            bundle.putLong("effectId", effectId);
        }
        openActivity(from, CameraActivity.class, bundle);
    }

    //截取图片
    public static void jumpToPhotoEditor(Activity from, String filePath) {
        Bundle bundle = new Bundle();
        bundle.putString("image_path", filePath);
        openActivity(from, PhotoEditorActivity.class, bundle);
    }

    //保存图片
    public static void jumpToPhotoSave(Activity from, String filePath) {
        // Defaults is_camera to false.
        jumpToPhotoSave(from, filePath, false);
    }

    public static void jumpToPhotoSave(Activity from, String filePath, boolean isCamera) {
        Bundle bundle = new Bundle();
        bundle.putString("image_path", filePath);
        bundle.putBoolean("is_camera", isCamera);
        openActivity(from, PhotoSaveActivity.class, bundle);
    }

    //编辑图片
    public static void jumpToEffectEditor(Activity from, int effect, String filePath, int requestCode) {
        Bundle bundle = new Bundle();
        bundle.putString("image_path", filePath);
        bundle.putInt("effect", effect);
        Intent intent = new Intent(from, PhotoEffectEditorActivity.class);
        intent.putExtras(bundle);
        // Started for a result, so the editor's result returns to the caller's onActivityResult
        // under requestCode.
        from.startActivityForResult(intent, requestCode);
    }


    //把特效加到选中位置
    public static void jumpToSpecificEffect(Activity from, int effect, long effectId) {
        Bundle bundle = new Bundle();
        bundle.putInt("effect", effect);
        // The id goes under "effect_id", unlike the camera helper's "effectId", and no result is
        // requested.
        bundle.putLong("effect_id", effectId);
        Intent intent = new Intent(from, PhotoEffectEditorActivity.class);
        intent.putExtras(bundle);
        from.startActivity(intent);
    }


    public static void openActivity(Activity from, Class<? extends Activity> to, Bundle extra) {
        Intent i = new Intent(from, to);
        // The comparison is exact class identity, so a subclass of MainActivity gets no flags.
        if (to == MainActivity.class) {
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        if (extra != null) {
            i.putExtras(extra);
        }
        from.startActivity(i);
    }


    /**
     * 跳转到应用市场
     * appPkg     应用包名
     * marketPkg 要跳转的市场包名
     */
    public static void launchAppMarket(Context context, String appPkg, String marketPkg) {
        try {
            // An empty app package does nothing, and a market package restricts the view intent to
            // that app. A failure, such as no app able to handle the intent, is caught and only
            // printed.
            if (!TextUtils.isEmpty(appPkg)) {
                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + appPkg);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                if (!TextUtils.isEmpty(marketPkg)) {
                    intent.setPackage(marketPkg);
                }
                // NEW_TASK is needed because the context may not be an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 智能充电界面
     *
     * @param chargingTime 充电剩余时间
     * @param battery      电池电量
     */
    public static void jumpToChargeActivity(Context context, String chargingTime, int battery) {

        boolean isSwitch = SharedPreferencesUtils.getBoolean("smart_charge_switch_key", true);
        // The lock screen opens only when the preference switch, which defaults to true, is on and
        // VIPAdManager does not report the no-ad state.
        if (isSwitch && !VIPAdManager.getVipAdManager().isNoAd()) {
            Intent intent = new Intent(context, ChargingLockActivity.class);
            intent.putExtra("battery", battery);
            intent.putExtra("time", chargingTime);
            // Required when the context is not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
