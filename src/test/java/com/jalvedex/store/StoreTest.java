/*
 * Robolectric tests of the effects store. They cover the tabbed StoreMainActivity, the filter and
 * sticker catalogues, the detail screens, downloads, purchase and ad unlocks, deletion and the
 * offline state. Before each test, the manager singletons are cleared and the test waits until the
 * default effects of the sync count as downloaded. After each test, TestBilling goes back to
 * unpaid. The static helpers read the screen only through views that are visible and laid out.
 * texts gathers visible TextView strings, row and button find list rows by text, and dialog finds
 * an added fragment at any nesting depth. open and frame advance the main looper so that layout
 * and pending posts run.
 */
package com.jalvedex.store;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvedex.AppTestBase;
import com.jalvedex.R;
import com.jalvedex.ad.MainAdManager;
import com.jalvedex.base.CameraConfig;
import com.jalvedex.camera.CameraActivity;
import com.jalvedex.dialog.AdFragment;
import com.jalvedex.manager.DataManager;
import com.jalvedex.manager.EffectActiveDownloadManager;
import com.jalvedex.manager.FilterManager;
import com.jalvedex.manager.StickerManager;
import com.jalvedex.manager.VIPAdManager;
import com.jalvedex.manager.VideoAdManager;
import com.jalvedex.model.AdSetting;
import com.jalvedex.model.BaseEffect;
import com.jalvedex.model.CarouselSetting;
import com.jalvedex.model.FilterEffect;
import com.jalvedex.model.StickerEffect;
import com.jalvedex.pay.PayGoods;
import com.jalvedex.pay.TestBilling;
import com.jalvedex.photo.PhotoEffectEditorActivity;
import com.jalvedex.store.adapter.StickerAdapter;
import com.jalvedex.store.adapter.StickerViewPagerAdapter;
import com.jalvedex.store.fragment.DownDeleteFragment;
import com.jalvedex.store.fragment.ShareCoinsFragment;
import com.jalvedex.store.fragment.ShareDownFragment;
import com.jalvedex.store.fragment.StickerShowFragment;
import com.jalvedex.utils.SharedPreferencesUtils;
import com.jalvedex.view.MainAdView;
import com.jalvedex.view.PageControlView;
import com.jalvedex.web.CacheManager;
import com.jalvedex.web.StorePreloadRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * A tall screen lets each RecyclerView lay out all of its catalogue rows, and texts and row can
 * see only rows that are laid out.
 */
@Config(qualifiers = "w360dp-h1600dp")
public class StoreTest extends AppTestBase {

    /** The managers are process singletons; each test's new application starts them afresh. */
    @Before
    public void freshManagers() throws Exception {
        // Only a static field whose type is the class itself is cleared, so the next getManager
        // builds a fresh instance.
        for (Class<?> c : new Class<?>[]{FilterManager.class, StickerManager.class,
                EffectActiveDownloadManager.class, VIPAdManager.class}) {
            for (Field f : c.getDeclaredFields()) {
                // Other static fields of these classes are left as they are.
                if (Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        // The server's Default effects (Sunrise 101, Hearts 201) count as downloaded once the sync ran.
        waitFor("filter sync", () -> FilterManager.getManager().isDownloaded(101));
        // Default effects count as downloaded only after the new managers have finished their
        // sync.
        waitFor("sticker sync", () -> StickerManager.getManager().isDownloaded(201));
    }

    @After
    public void unpaid() {
        // Clears any paid answer set by a test, so the next test starts unpaid.
        TestBilling.unpaid();
    }

    @Test
    public void filtersTabListsCatalogue() {
        ActivityController<StoreMainActivity> controller = Robolectric.buildActivity(StoreMainActivity.class).setup();
        StoreMainActivity store = controller.get();
        // One frame lets the tab fragment attach and its list lay out.
        frame();
        RecyclerView list = store.findViewById(R.id.recycler_view);
        waitFor("filter categories", () -> texts(list).contains("Antique"));
        assertEquals("Filters", store.getTitle().toString());
        // The carousel holds the catalogue's carousel list (Cool, Romance).
        PageControlView dots = list.findViewById(R.id.pcv_page_control);
        // The carousel dots count the two carousel entries.
        assertEquals(2, dots.getMaxCount());
        // Each category with its effects, each effect's button telling its state.
        assertEquals(List.of("Popular", "Sunrise", "Apply", "Warm", "Free", "Cool", "Get now",
                "Classic", "Sketch", "Free", "Romance", "Get now", "Antique", "Free"), texts(list));

        // The tabs, in order; each puts its title in the title bar.
        FragmentTabHost tabs = store.findViewById(android.R.id.tabhost);
        // The loop goes from the last tab to the first and inserts each tag at the front. For
        // example, i=2 adds Downloads, and then i=1 puts Stickers before it, so the list ends up
        // in tab order.
        List<String> titles = new ArrayList<>();
        for (int i = 2; i >= 0; i--) {
            tabs.setCurrentTab(i);
            titles.add(0, tabs.getCurrentTabTag());
            // Each tab switch must also change the activity title.
            assertEquals(tabs.getCurrentTabTag(), store.getTitle().toString());
        }
        assertEquals(List.of("Filters", "Stickers", "Downloads"), titles);
        // Finishing and then driving the lifecycle to destroy closes down this controller's
        // activity completely.
        store.finish();
        controller.pause().stop().destroy();
    }

    @Test
    public void stickersTabListsCatalogueAndCarouselOpensDetail() {
        // The sticker carousel settings must be in place before the store opens, or its carousel
        // would have no pages.
        waitFor("carousel config", () -> CameraConfig.getCarouselSetting(CarouselSetting.CarouselPlaceType.CAROUSEL_PLACE_TYPE_STICKER) != null);
        // storeType 1 opens on the stickers tab.
        StoreMainActivity store = open(StoreMainActivity.class, new Intent().putExtra("storeType", 1));
        RecyclerView list = store.findViewById(R.id.recycler_view);
        waitFor("sticker categories", () -> texts(list).contains("Hats"));
        assertEquals("Stickers", store.getTitle().toString());
        assertEquals(List.of("Cute", "Hearts", "Apply", "Stars", "Get now",
                "Party", "Balloons", "Free", "Hats", "Free"), texts(list));

        // The carousel (Stars, Hats) opens the sticker shown in a detail screen.
        ViewPager pager = list.findViewById(R.id.view_pager);
        assertEquals(2, ((PageControlView) list.findViewById(R.id.pcv_page_control)).getMaxCount());
        // A swipe restarts the wait; the page turns after the sticker carousel's rate (5 s).
        pager.setCurrentItem(1);
        // The swipe restarts the timer, so 4.5 s later the page has not turned yet.
        ShadowLooper.idleMainLooper(4500, TimeUnit.MILLISECONDS);
        assertEquals(1, pager.getCurrentItem());
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        // One more second, 5.5 s after the swipe, is past the rate, and the page moves on to 2.
        assertEquals(2, pager.getCurrentItem());
        // Swiped (without animation) to page 3, which shows the second sticker, Hats.
        pager.setCurrentItem(3, false);
        // A frame is needed so that the page at position 3 is laid out before shownPage looks for
        // it.
        frame();
        String shown = "Hats";
        // shownPage picks the child aligned with the pager's scroll, which is the one actually
        // visible.
        shownPage(pager).performClick();
        Intent detail = shadowOf(store).getNextStartedActivity();
        assertEquals(StikersDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail intent carries the tapped sticker as a serializable extra.
        assertEquals(shown, ((StickerEffect) detail.getSerializableExtra("sticker")).category);

        // The detail screen: the pack's stickers and the recommended packs from the server.
        StikersDetailActivity screen = open(StikersDetailActivity.class, detail);
        RecyclerView grid = screen.findViewById(R.id.recycler_view);
        assertEquals(shown, screen.getTitle().toString());
        // The recommendations arrive from the server after the screen opens, hence the wait.
        waitFor("stickers and recommendations", () -> texts(grid).contains("Balloons"));
        // The count adds the pack's four stickers to two other rows.
        assertEquals(1 + 4 + 1, grid.getAdapter().getItemCount());

        // A sticker of the pack opens large, its image from the server.
        grid.getChildAt(2).findViewById(R.id.net_img_icon).performClick();
        // A tapped sticker opens a StickerShowFragment whose image is loaded afterwards, so its
        // drawable is polled.
        StickerShowFragment show = dialog(screen, StickerShowFragment.class);
        waitFor("sticker image", () -> ((ImageView) show.getView().findViewById(R.id.net_img_icon)).getDrawable() != null);
    }

    @Test
    public void catalogueAndDetailOpenFromFiltersTab() {
        StoreMainActivity store = open(StoreMainActivity.class, new Intent());
        RecyclerView list = store.findViewById(R.id.recycler_view);
        waitFor("filter categories", () -> texts(list).contains("Antique"));

        // Tapping a category row opens its catalogue, and the store stays open.
        row(list, "Classic").performClick();
        Intent catalogue = shadowOf(store).getNextStartedActivity();
        assertEquals(FilterCatelogActivity.class.getName(), catalogue.getComponent().getClassName());
        assertFalse(store.isFinishing());

        FilterCatelogActivity catelog = open(FilterCatelogActivity.class, catalogue);
        RecyclerView grid = catelog.findViewById(R.id.recycler_view);
        waitFor("catalogue", () -> texts(grid).contains("Antique"));
        assertEquals("Classic", catelog.getTitle().toString());
        // The catalogue shows only its own category's effects, each with its button text.
        assertEquals(List.of("Sketch", "Free", "Romance", "Get now", "Antique", "Free"), texts(grid));

        row(grid, "Sketch").performClick();
        Intent detail = shadowOf(catelog).getNextStartedActivity();
        assertEquals(FiltersDetailActivity.class.getName(), detail.getComponent().getClassName());
        FiltersDetailActivity screen = open(FiltersDetailActivity.class, detail);
        // The detail screen is titled after the tapped effect.
        assertEquals("Sketch", screen.getTitle().toString());
        RecyclerView recommended = screen.findViewById(R.id.recycler_view);
        waitFor("recommended filters", () -> texts(recommended).containsAll(List.of("Cool", "Romance", "Antique")));

        // Downloaded from the detail screen, the filter can be applied from there.
        TextView apply = screen.findViewById(R.id.tv_apply);
        // Sketch is not downloaded yet, so the button reads Free; a tap downloads it, and then it
        // reads Apply.
        assertEquals("Free", apply.getText().toString());
        apply.performClick();
        waitFor("apply", () -> apply.getText().toString().equals("Apply"));
        assertTrue(FilterManager.getManager().isDownloaded(104));
        apply.performClick();
        Intent camera = shadowOf(screen).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        // A second tap opens the camera with the effect's id 104.
        assertEquals(104, camera.getLongExtra("effectId", 0));
    }

    @Test
    public void freeFilterDownloadsThenAppliesAndIsListedInDownloads() {
        StoreMainActivity store = open(StoreMainActivity.class, new Intent());
        RecyclerView list = store.findViewById(R.id.recycler_view);
        waitFor("filter categories", () -> texts(list).contains("Warm"));

        button(list, "Warm").performClick();
        ShareDownFragment down = dialog(store, ShareDownFragment.class);
        // The download dialog reports completion in its own text.
        waitFor("download", () -> texts(down.getView()).contains("Download completed"));
        FilterEffect warm = FilterManager.getManager().getEffect(102);
        // The resource file lands in CacheManager's cache, and exactly one database row records
        // the effect.
        assertTrue(CacheManager.getCacheManager().getCacheFile(warm.resource).exists());
        waitFor("apply", () -> button(list, "Warm").getText().toString().equals("Apply"));
        assertEquals(1, DataManager.getDatabaseManager().getQueryByWhereFeilds(FilterEffect.class, "effectId=?", new String[]{"102"}).size());

        FragmentTabHost tabs = store.findViewById(android.R.id.tabhost);
        tabs.setCurrentTab(2);
        // The downloads tab lists both the default Sunrise and the newly downloaded Warm.
        waitFor("downloads", () -> texts(store.findViewById(R.id.down_content)).containsAll(List.of("Sunrise", "Warm")));
    }

    @Test
    public void stickerPackDownloadsEveryFile() {
        StoreMainActivity store = open(StoreMainActivity.class, new Intent().putExtra("storeType", 1));
        RecyclerView list = store.findViewById(R.id.recycler_view);
        waitFor("sticker categories", () -> texts(list).contains("Balloons"));

        button(list, "Balloons").performClick();
        waitFor("apply", () -> button(list, "Balloons").getText().toString().equals("Apply"));
        StickerEffect balloons = StickerManager.getManager().getEffect(203);
        // This pack has four resource files, and each of them must be cached.
        assertEquals(4, balloons.resource.size());
        for (String file : balloons.resource) {
            assertTrue(file, CacheManager.getCacheManager().getCacheFile(file).exists());
        }
    }

    @Test
    public void paidFilterAsksToBuyAndStaysLockedWhenUnpaid() {
        StoreMainActivity store = open(StoreMainActivity.class, new Intent());
        RecyclerView list = store.findViewById(R.id.recycler_view);
        waitFor("filter categories", () -> texts(list).contains("Cool"));

        button(list, "Cool").performClick();
        // A paid effect opens ShareCoinsFragment, titled with the effect's name.
        ShareCoinsFragment coins = dialog(store, ShareCoinsFragment.class);
        assertEquals("Cool", ((TextView) coins.getView().findViewById(R.id.tv_coins_title)).getText().toString());
        coins.getView().findViewById(R.id.tv_coins_buy).performClick();
        // When billing answers unpaid, the pay_failed toast shows and the effect stays locked with
        // Get now.
        waitFor("billing answer", () -> store.getString(R.string.pay_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(EffectActiveDownloadManager.getManager().isPurchasedFilter(103));
        assertEquals("Get now", button(list, "Cool").getText().toString());
    }

    @Test
    public void paidFilterUnlocksWhenBillingAnswersPaid() {
        // The paid answer is set before the store opens, so the purchase flow will see it.
        TestBilling.paid(PayGoods.FILTER_ID);
        StoreMainActivity store = open(StoreMainActivity.class, new Intent());
        RecyclerView list = store.findViewById(R.id.recycler_view);
        waitFor("filter categories", () -> texts(list).contains("Cool"));

        button(list, "Cool").performClick();
        dialog(store, ShareCoinsFragment.class).getView().findViewById(R.id.tv_coins_buy).performClick();
        // After a successful purchase the button reads Download; the second tap downloads the
        // effect and it reads Apply.
        waitFor("unlocked", () -> button(list, "Cool").getText().toString().equals("Download"));
        assertTrue(EffectActiveDownloadManager.getManager().isPurchasedFilter(103));
        button(list, "Cool").performClick();
        waitFor("downloaded", () -> button(list, "Cool").getText().toString().equals("Apply"));
    }

    @Test
    public void oneTimeUseAdThatNeverFillsLeavesEffectLocked() throws Exception {
        // The home page sets up the ad views before the store can open.
        MainAdManager.initAds(RuntimeEnvironment.getApplication());
        // The test body is kept in oneTimeUseAd and runs after the ad views have been set up.
        oneTimeUseAd();
    }

    private void oneTimeUseAd() {
        // Opening the store has to wait until the video ad view exists.
        waitFor("ad views", () -> MainAdManager.getMainAd(AdSetting.AdPlaceType.AD_PLACE_TYPE_VIDEO, false) != null);
        StoreMainActivity store = open(StoreMainActivity.class, new Intent());
        RecyclerView list = store.findViewById(R.id.recycler_view);
        waitFor("filter categories", () -> texts(list).contains("Cool"));

        button(list, "Cool").performClick();
        dialog(store, ShareCoinsFragment.class).getView().findViewById(R.id.tv_coins_ad).performClick();
        AdFragment ad = dialog(store, AdFragment.class);
        // The ad dialog title joins two string resources with a space.
        assertEquals(store.getString(R.string.click_time_free_use) + " " + store.getString(R.string.lower_case_filter),
                ((TextView) ad.getView().findViewById(R.id.tv_ad_title)).getText().toString());
        // The native ad slot is shown; the ad stand-in never fills it, so there is no ad to click
        // and no free use, however long the dialog stays.
        assertTrue(((ViewGroup) ad.getView().findViewById(R.id.relative_canter)).findViewById(22034) instanceof MainAdView);
        // Ten seconds of idling shows that no free use is granted without an ad click.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertFalse(FilterManager.getManager().isUseEffect(103));
        ad.getView().findViewById(R.id.ad_dialog_close).performClick();
        waitFor("closed", () -> ad.getDialog() == null || !ad.getDialog().isShowing());
        // Closing the dialog leaves the effect locked.
        assertEquals("Get now", button(list, "Cool").getText().toString());
    }

    /** The rewarded video counts as loaded only once both video networks have answered. */
    @Test
    public void videoAdLoadFinishesOnlyWithBothNetworks() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network is needed, or the manager would not load at all.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        frame();
        VideoAdManager videos = VideoAdManager.getManager();
        videos.initByActivity(activity);
        // runOneTask runs only the first queued main-thread task, so only one network has answered
        // at this point.
        shadowOf(Looper.getMainLooper()).runOneTask(); // AdColony's answer only
        assertFalse(videos.isLoadFinished());
        // Draining the rest of the queue delivers the other answer, and only then is loading
        // finished.
        ShadowLooper.idleMainLooper();
        assertTrue(videos.isLoadFinished());
    }

    /** With two carousel stickers both neighbours of a sticker page wrap to the ad slot: each gets a view of its own. */
    @Test
    public void twoStickerCarouselGivesEachPageItsOwnView() {
        MainAdManager.initAds(RuntimeEnvironment.getApplication());
        waitFor("ad views", () -> MainAdManager.getMainAd(AdSetting.AdPlaceType.AD_PLACE_TYPE_STICKER_CAROUSEL, false) != null);
        StickerViewPagerAdapter pages = new StickerViewPagerAdapter(RuntimeEnvironment.getApplication());
        // Two carousel stickers are taken from the recommended list.
        pages.setImageUrls(StickerManager.getManager().getRecommendEffectList().subList(0, 2));
        FrameLayout pager = new FrameLayout(RuntimeEnvironment.getApplication());
        // Positions 0 and 2, and likewise 1 and 3, must get distinct view objects.
        assertNotSame(pages.instantiateItem(pager, 0), pages.instantiateItem(pager, 2));
        assertNotSame(pages.instantiateItem(pager, 1), pages.instantiateItem(pager, 3));
    }

    /** A carousel header shown before its pictures arrive starts turning once they do. */
    @Test
    public void carouselShownBeforeItsPicturesTurnsOnceTheyArrive() {
        StoreMainActivity store = open(StoreMainActivity.class, new Intent().putExtra("storeType", 1));
        RecyclerView list = store.findViewById(R.id.recycler_view);
        waitFor("sticker categories", () -> texts(list).contains("Hats"));
        StickerAdapter adapter = (StickerAdapter) list.getAdapter();
        // With its first data cleared and the adapter set again, the header binds with an empty
        // pager.
        adapter.setFristData(null);
        list.setAdapter(null);
        list.setAdapter(adapter);
        frame();
        ViewPager pager = list.findViewById(R.id.view_pager);
        // Zero pages before the data arrives.
        assertEquals(0, pager.getAdapter().getCount());
        // Six seconds with no pages must not turn anything.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        adapter.setFristData(StorePreloadRequest.effectStickerPageList);
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        // Once the data is set, another six seconds turns the pager past page 0.
        assertTrue(pager.getCurrentItem() > 0);
    }

    /** A filter or sticker pack whose file fails to download is not reported downloaded. */
    @Test
    public void failedDownloadsAreNotReportedDone() {
        StoreMainActivity store = open(StoreMainActivity.class, new Intent());
        FilterEffect filter = FilterManager.getManager().getEffect(104);
        // Appending to the resource path makes the download fail; for the sticker pack only the
        // second of its files is broken.
        filter.resource += ".missing";
        assertFalse(download(store, "filter", filter));
        StickerEffect sticker = StickerManager.getManager().getEffect(203);
        sticker.resource.set(1, sticker.resource.get(1) + ".missing");
        assertFalse(download(store, "sticker", sticker));
    }

    /** Shows the download dialog for effect; true when it reported the effect downloaded within 3 s. */
    private static boolean download(FragmentActivity host, String from, BaseEffect effect) {
        // done records whether the download listener fired.
        AtomicBoolean done = new AtomicBoolean();
        ShareDownFragment down = new ShareDownFragment();
        Bundle args = new Bundle();
        args.putString("from", from);
        args.putSerializable("down", effect);
        down.setArguments(args);
        down.setOnDownListener(e -> done.set(true));
        down.show(host.getSupportFragmentManager(), "");
        long end = System.currentTimeMillis() + 3000;
        // waitFor here polls by wall-clock time for 3 s, so background work and main-thread posts
        // both get a chance to finish.
        waitFor("3 s", () -> System.currentTimeMillis() > end);
        // Returns false if the listener never fired within that time.
        return done.get();
    }

    @Test
    public void applyOpensCameraOrTheEditorTheStoreCameFrom() {
        StoreMainActivity store = open(StoreMainActivity.class, new Intent());
        RecyclerView list = store.findViewById(R.id.recycler_view);
        waitFor("filter categories", () -> texts(list).contains("Sunrise"));
        // Sunrise is downloaded by default, so its button applies it directly and opens the camera
        // with effect "filter" and id 101.
        button(list, "Sunrise").performClick();
        Intent camera = shadowOf(store).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        assertEquals("filter", camera.getStringExtra("effect"));
        assertEquals(101, camera.getLongExtra("effectId", 0));

        // Opened from the photo editor (from_type 2): back to the editor with the effect, the store closes.
        StoreMainActivity fromEditor = open(StoreMainActivity.class, new Intent().putExtra("storeType", 1).putExtra("from_type", 2));
        RecyclerView stickers = fromEditor.findViewById(R.id.recycler_view);
        waitFor("sticker categories", () -> texts(stickers).contains("Hearts"));
        // With from_type 2, applying goes back to PhotoEffectEditorActivity, with effect 1 and the
        // effect id, and the store finishes.
        button(stickers, "Hearts").performClick();
        Intent editor = shadowOf(fromEditor).getNextStartedActivity();
        assertEquals(PhotoEffectEditorActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(1, editor.getIntExtra("effect", 0));
        assertEquals(201, editor.getLongExtra("effect_id", 0));
        assertTrue(fromEditor.isFinishing());

        // The same through a catalogue: the store hands over and closes, the catalogue applies and closes.
        StoreMainActivity again = open(StoreMainActivity.class, new Intent().putExtra("storeType", 1).putExtra("from_type", 2));
        RecyclerView list2 = again.findViewById(R.id.recycler_view);
        waitFor("sticker categories", () -> texts(list2).contains("Hearts"));
        // Opening a catalogue from an editor-launched store finishes the store at once.
        row(list2, "Cute").performClick();
        assertTrue(again.isFinishing());
        StickerCatelogActivity catelog = open(StickerCatelogActivity.class, shadowOf(again).getNextStartedActivity());
        RecyclerView grid = catelog.findViewById(R.id.recycler_view);
        waitFor("catalogue", () -> texts(grid).contains("Hearts"));
        // Applying from the catalogue also goes to the editor and finishes the catalogue.
        button(grid, "Hearts").performClick();
        Intent editor2 = shadowOf(catelog).getNextStartedActivity();
        assertEquals(PhotoEffectEditorActivity.class.getName(), editor2.getComponent().getClassName());
        assertEquals(1, editor2.getIntExtra("effect", 0));
        assertEquals(201, editor2.getLongExtra("effect_id", 0));
        assertTrue(catelog.isFinishing());
    }

    @Test
    public void deletingADownloadAfterConfirmationRemovesIt() {
        StoreMainActivity store = open(StoreMainActivity.class, new Intent());
        ((FragmentTabHost) store.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        // The downloads tab lists the default filter Sunrise first.
        waitFor("downloads", () -> texts(store.findViewById(R.id.down_content)).contains("Sunrise"));
        RecyclerView list = store.findViewById(R.id.down_content).findViewById(R.id.recycler_view);

        row(list, "Sunrise").findViewById(R.id.img_down_dele).performClick();
        DownDeleteFragment confirm = dialog(store, DownDeleteFragment.class);
        // Cancelling the confirmation leaves the row in place.
        confirm.getView().findViewById(R.id.tv_cancel).performClick();
        waitFor("cancelled", () -> !confirm.isAdded());
        assertTrue(texts(list).contains("Sunrise"));

        row(list, "Sunrise").findViewById(R.id.img_down_dele).performClick();
        DownDeleteFragment confirm2 = dialog(store, DownDeleteFragment.class);
        // The confirm title joins the hint, a space, the effect kind and "?".
        assertEquals(store.getString(R.string.downloads_dele_hint) + " " + store.getString(R.string.lower_case_filter) + "?",
                ((TextView) confirm2.getView().findViewById(R.id.tv_del_title)).getText().toString());
        confirm2.getView().findViewById(R.id.tv_delete).performClick();
        // Confirming removes the row, the downloaded state and the database row.
        waitFor("row removed", () -> !texts(list).contains("Sunrise"));
        assertFalse(FilterManager.getManager().isDownloaded(101));
        assertTrue(DataManager.getDatabaseManager().getQueryByWhereFeilds(FilterEffect.class, "effectId=?", new String[]{"101"}).isEmpty());
        // The deleted id is recorded in preferences as the list string "[101]".
        assertEquals("[101]", SharedPreferencesUtils.getString("deleted_filters_key", ""));

        // The same for a sticker pack, under the downloads' stickers heading.
        store.findViewById(R.id.tv_down_stickers).performClick();
        // The stickers heading switches the same downloads area to sticker packs.
        waitFor("downloaded stickers", () -> texts(store.findViewById(R.id.down_content)).contains("Hearts"));
        RecyclerView stickers = store.findViewById(R.id.down_content).findViewById(R.id.recycler_view);
        row(stickers, "Hearts").findViewById(R.id.img_down_dele).performClick();
        DownDeleteFragment confirm3 = dialog(store, DownDeleteFragment.class);
        // The confirm title uses the sticker wording here instead of the filter wording.
        assertEquals(store.getString(R.string.downloads_dele_hint) + " " + store.getString(R.string.lower_case_sticker) + "?",
                ((TextView) confirm3.getView().findViewById(R.id.tv_del_title)).getText().toString());
        confirm3.getView().findViewById(R.id.tv_delete).performClick();
        waitFor("sticker row removed", () -> !texts(stickers).contains("Hearts"));
        assertFalse(StickerManager.getManager().isDownloaded(201));
        assertTrue(DataManager.getDatabaseManager().getQueryByWhereFeilds(StickerEffect.class, "effectId=?", new String[]{"201"}).isEmpty());
    }

    @Test
    public void offlineStoreShowsNetworkError() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the store show its error layout and hide the list.
        shadowOf(cm).setActiveNetworkInfo(null);
        StoreMainActivity store = open(StoreMainActivity.class, new Intent());
        assertEquals(View.GONE, store.findViewById(R.id.recycler_view).getVisibility());
        assertEquals(View.VISIBLE, store.findViewById(R.id.re_network_error).getVisibility());
    }

    // ---- helpers ----

    /** Starts the activity and lets a frame pass: its window attaches and lays out (tabs add their fragment then). */
    static <T extends android.app.Activity> T open(Class<T> c, Intent intent) {
        // setup runs create, start and resume, and then one frame lets the window lay out.
        T activity = Robolectric.buildActivity(c, intent).setup().get();
        frame();
        return activity;
    }

    static void frame() {
        // Runs main-thread tasks due within the next 100 ms of looper time.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    /** The visible texts under view, in layout order. */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // Depth-first order, so the strings come out in the order the views are nested.
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A view that is not VISIBLE is skipped together with all of its children, so hidden text
        // never counts; a null view is ignored.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The row of list that shows text. */
    static View row(RecyclerView list, String text) {
        // Returns the first laid-out child whose visible texts include the text.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        // fail throws, so the return below is never reached.
        fail("no row " + text + " in " + texts(list));
        return null;
    }

    /** The button of the store item titled title. */
    static TextView button(RecyclerView list, String title) {
        // Every store item's action button has the id tv_item_apply within its row.
        return row(list, title).findViewById(R.id.tv_item_apply);
    }

    static View shownPage(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The page whose left edge equals the pager's scrollX is the one filling the view.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        fail("no page shown");
        return null;
    }

    /** The shown dialog of type c, in the activity or any fragment under it. */
    static <T extends Fragment> T dialog(FragmentActivity activity, Class<T> c) {
        // Polls until the fragment is attached with a view, then looks it up once more to return
        // it.
        waitFor(c.getSimpleName(), () -> find(activity.getSupportFragmentManager(), c) != null);
        return find(activity.getSupportFragmentManager(), c);
    }

    private static <T extends Fragment> T find(FragmentManager fm, Class<T> c) {
        for (Fragment f : fm.getFragments()) {
            // Null entries in the list are skipped.
            if (f == null) {
                continue;
            }
            // Only an added fragment with a created view counts, so callers can click inside it at
            // once.
            if (c.isInstance(f) && f.getView() != null && f.isAdded()) {
                return c.cast(f);
            }
            // The search goes down into each fragment's child manager, which is how dialogs shown
            // by tab fragments are found.
            T child = find(f.getChildFragmentManager(), c);
            if (child != null) {
                return child;
            }
        }
        return null;
    }
}
