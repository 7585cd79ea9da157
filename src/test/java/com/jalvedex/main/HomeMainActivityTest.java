/*
 * Drives MainActivity, the home page, against the test server. It covers the feed built from
 * server messages, stickers and filters, and the screens that header buttons, feed rows and
 * notification extras start. It also covers the page reading a kept feed while the server is
 * stopped, how a feed card redraws, and that a destroyed page leaves none of its own tasks on the
 * main looper. Helpers start the page with permissions granted, read the feed back through the
 * adapter, and pop the next started intent from the activity's shadow.
 */
package com.jalvedex.main;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.jalvedex.AppTestBase;
import com.jalvedex.R;
import com.jalvedex.camera.CameraActivity;
import com.jalvedex.dialog.AdFragment;
import com.jalvedex.base.CameraConfig;
import com.jalvedex.manager.NetWorkManager;
import com.jalvedex.manager.StickerManager;
import com.jalvedex.manager.VIPAdManager;
import com.jalvedex.model.MainNewsMessage;
import com.jalvedex.photopicker.PhotoPickerActivity;
import com.jalvedex.setting.SettingActivity;
import com.jalvedex.setting.WebActivity;
import com.jalvedex.store.FiltersDetailActivity;
import com.jalvedex.store.StikersDetailActivity;
import com.jalvedex.store.StoreMainActivity;
import com.jalvedex.utils.UIUtils;
import com.jalvedex.view.MainMessageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeMainActivityTest extends AppTestBase {

    /**
     * Grants camera and storage permissions before setup so the page starts as a user who has
     * them; setup takes the activity through create, start and resume.
     */
    private static MainActivity startHome(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        return controller.get();
    }

    /**
     * Reads items from index 0 until getItem returns null, so the array holds every data item in
     * adapter order; an empty feed gives an empty array.
     */
    private static MainNewsMessage[] feed(MainActivity home) {
        MainRecyclerViewAdapter adapter = adapter(home);
        List<MainNewsMessage> items = new ArrayList<>();
        for (int i = 0; adapter.getItem(i) != null; i++) {
            items.add(adapter.getItem(i));
        }
        return items.toArray(new MainNewsMessage[0]);
    }

    private static MainRecyclerViewAdapter adapter(MainActivity home) {
        RecyclerView list = home.findViewById(R.id.main_recycler_view);
        return (MainRecyclerViewAdapter) list.getAdapter();
    }

    /**
     * Pops the next started intent and loads its target class so tests can compare classes; a
     * class that cannot be found fails the test.
     */
    private static Class<?> started(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", next);
        try {
            return Class.forName(next.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Scrolls the feed to the row holding data item index and taps it. */
    private static void tapFeedItem(MainActivity home, int index) {
        final RecyclerView list = home.findViewById(R.id.main_recycler_view);
        final int row = index + 1; // the header is row 0, and no ad rows show while no ad fills
        // Scrolling first makes the list lay out that row, so the holder lookup can succeed once
        // waitFor sees it bound.
        list.scrollToPosition(row);
        waitFor("feed row " + row, () -> list.findViewHolderForAdapterPosition(row) != null);
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
    }

    @Test
    public void feedFromServerAndHeaderButtons() {
        MainActivity home = startHome(new Intent());
        waitFor("the feed", () -> feed(home).length > 0);

        // stream messages 1-3, sticker_show_homepage [203, 201], filter_show_homepage [102, 104],
        // round-robin: message, sticker, filter
        MainNewsMessage[] items = feed(home);
        String[] titles = new String[items.length];
        int[] types = new int[items.length];
        for (int i = 0; i < items.length; i++) {
            titles[i] = items[i].getTitle();
            types[i] = items[i].getType();
        }
        assertEquals("[Welcome to the camera, Balloons, Warm, Party stickers are here, Hearts, Sketch, Edit your album]",
                java.util.Arrays.toString(titles));
        // Types pair with the titles above: 0 for messages, 2 for stickers, 1 for filters, in the
        // same round-robin order.
        assertEquals("[0, 2, 1, 0, 2, 1, 0]", java.util.Arrays.toString(types));
        assertEquals("http://docs.example/news/1.html", items[0].getClickUrl());

        // Each tap is followed by started(), which pops that intent, so each assertion sees only
        // the intent from the tap just before it.
        View header = adapter(home).getHeaderView();
        header.findViewById(R.id.main_camera_button).performClick();
        assertEquals(CameraActivity.class, started(home));
        header.findViewById(R.id.main_beauty_button).performClick();
        assertEquals(PhotoPickerActivity.class, started(home));
        header.findViewById(R.id.main_more_button).performClick();
        assertEquals(StoreMainActivity.class, started(home));
        header.findViewById(R.id.main_setting_noti_view).performClick();
        assertEquals(SettingActivity.class, started(home));

        // the gift icon opens the ad dialog; its remove-ads purchase answers unpaid
        header.findViewById(R.id.main_ad_noti_view).performClick();
        // The fragment is added before its dialog exists, so both the fragment and its dialog are
        // polled for.
        waitFor("the ad dialog", () -> adFragment(home) != null && adFragment(home).getDialog() != null);
        AdFragment dialog = adFragment(home);
        assertTrue(dialog.getDialog().isShowing());
        dialog.getDialog().findViewById(R.id.tv_pay).performClick();
        String failed = home.getString(R.string.pay_failed);
        // The unpaid answer shows as a toast, and after it the remove-ads state must still be off.
        waitFor("the purchase answer", () -> failed.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(VIPAdManager.getVipAdManager().isNoAd());

        // back sends the task back and keeps the page
        home.onBackPressed();
        assertTrue(shadowOf(home).isTaskMovedToBack());
        assertFalse(home.isFinishing());
    }

    /**
     * Returns the first AdFragment the support fragment manager holds, or null before it is added.
     */
    private static AdFragment adFragment(MainActivity home) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof AdFragment) {
                return (AdFragment) f;
            }
        }
        return null;
    }

    @Test
    public void feedItemsOpenTheirScreens() {
        MainActivity home = startHome(new Intent());
        // Waiting for all seven items makes the indices below point at known rows, and the clear
        // drops any intents started while loading.
        waitFor("the feed", () -> feed(home).length == 7);
        shadowOf(home).clearNextStartedActivities();

        // a message opens its page
        tapFeedItem(home, 0);
        Intent web = shadowOf(home).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // A message row opens WebActivity with its click URL passed as the url extra.
        assertEquals("http://docs.example/news/1.html", web.getStringExtra("url"));

        // a sticker not downloaded opens its detail screen
        tapFeedItem(home, 1);
        assertEquals(StikersDetailActivity.class, started(home));
        // a filter not downloaded opens its detail screen ...
        tapFeedItem(home, 2);
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(FiltersDetailActivity.class.getName(), detail.getComponent().getClassName());

        // the Default sticker 201 is downloaded, so it opens the camera with it
        waitFor("default stickers", () -> StickerManager.getManager().isDownloaded(201));
        // In the feed order, index 4 is Hearts, sticker 201 (message, 203, 102, message, 201, 104,
        // message); checking its id guards the index before the tap.
        assertEquals(201, feed(home)[4].getId());
        tapFeedItem(home, 4);
        Intent camera = shadowOf(home).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        // The camera gets the effect kind and its id through the effect and effectId extras.
        assertEquals("sticker", camera.getStringExtra("effect"));
        assertEquals(201, camera.getLongExtra("effectId", 0));
    }

    @Test
    public void feedFromItsCacheWhileTheServerIsDown() throws Exception {
        // The server is stopped only once the config check is no longer due, so the second page
        // takes the path that reads the kept feed.
        MainActivity first = startHome(new Intent());
        waitFor("the feed", () -> feed(first).length == 7);
        // the day's config check is done, so the next page reads the feed it kept
        waitFor("the day's update check", () -> !CameraConfig.needUpdateConfig());
        server.stop();
        try {
            MainActivity again = startHome(new Intent());
            waitFor("the kept feed", () -> feed(again).length == 7);
            assertEquals("Welcome to the camera", feed(again)[0].getTitle());
            // Index 2 is Warm, filter 102, as in the live feed, which shows the kept order
            // matches.
            assertEquals(102, feed(again)[2].getId());
        } finally {
            // Restarts the server and sets online mode again even when an assertion above fails.
            server.start();
            NetWorkManager.setNetWorkMode(NetWorkManager.NetWorkMode.NET_WORK_MODE_ONLINE);
        }
    }

    @Test
    public void notificationExtrasRoute() {
        // type 2: sticker store, 3: filter store, 4: the web page of its data, 1: nothing opens
        int[][] cases = {{2, 1}, {3, 0}};
        for (int[] c : cases) {
            MainActivity home = startHome(new Intent().putExtra("notification_type", c[0]).putExtra("notification_id", 11L));
            Intent store = shadowOf(home).getNextStartedActivity();
            assertEquals(StoreMainActivity.class.getName(), store.getComponent().getClassName());
            assertEquals(c[1], store.getIntExtra("storeType", -1));
        }
        // Type 1 must start nothing; this page is then reused to check onNewIntent.
        MainActivity home = startHome(new Intent().putExtra("notification_type", 1));
        assertNull(shadowOf(home).getNextStartedActivity());

        // a later notification reaches the page through onNewIntent
        home.onNewIntent(new Intent().putExtra("notification_type", 4)
                .putExtra("notification_data", "http://docs.example/news/3.html"));
        Intent web = shadowOf(home).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://docs.example/news/3.html", web.getStringExtra("url"));
    }

    /**
     * Renders the view at its laid-out size; the view needs a width and height above zero, as
     * createBitmap requires.
     */
    private static Bitmap draw(View view) {
        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        return shot;
    }

    /** A card asks for a new draw once its image is downloaded, and draws only its current description. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void messageCardRedrawsForItsImageAndItsNewDescription() {
        // A plain Activity hosts the two cards, so nothing of the home page loads or draws around
        // them.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MainMessageView card = new MainMessageView(activity);
        MainMessageView fresh = new MainMessageView(activity);
        LinearLayout cards = new LinearLayout(activity);
        cards.setOrientation(LinearLayout.VERTICAL);
        cards.addView(card, -1, UIUtils.rp(250));
        cards.addView(fresh, -1, UIUtils.rp(250));
        activity.setContentView(cards);
        // Waiting on the lower card's width means both cards have a size to draw into.
        waitFor("the cards laid out", () -> fresh.getWidth() > 0);

        String image = "http://cdn.example/img/filter/103_preview.png";
        // The long description is drawn first, and the invalidated flag is then cleared, so only a
        // redraw asked for after the image download counts.
        card.setData(0, "Warm", "A new filter set for your photos, with soft light, warm tones and sharper detail in every shot", "Use", image);
        draw(card);
        shadowOf(card).clearWasInvalidated();
        waitFor("a new draw for the image", () -> shadowOf(card).wasInvalidated());

        // The card now has a short description after the long one, and a new card gets the same
        // data once; equal drawings show nothing of the old text is left.
        card.setData(0, "Warm", "Try it now", "Use", image);
        fresh.setData(0, "Warm", "Try it now", "Use", image);
        assertTrue(draw(fresh).sameAs(draw(card)));
    }

    /** The home page's own tasks waiting on the main looper. */
    private static int homeTasksQueued() {
        int count = 0;
        // Walks the MessageQueue's private list from mMessages through next, counting messages
        // whose callback class name starts with MainActivity$, that is, MainActivity's inner and
        // anonymous classes.
        Message m = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages");
        for (; m != null; m = ReflectionHelpers.getField(m, "next")) {
            if (m.getCallback() != null && m.getCallback().getClass().getName().startsWith(MainActivity.class.getName() + "$")) {
                count++;
            }
        }
        return count;
    }

    /** The gift animation and the carousel stop rescheduling once the page is destroyed. */
    @Test
    public void destroyedHomeLeavesNoLoopsRunning() {
        // Ten seconds of looper time let the repeating tasks start and reschedule before pause,
        // stop and destroy; ten more seconds give any loop that still reschedules a chance to show
        // in the queue.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(0, homeTasksQueued());
    }
}
