/*
 * Tests the settings screen and the screens it opens: the message list, feedback, about and the
 * web page. Server answers come from the base class's server, and local state is read through
 * DataManager's database. Message tests compare adapter contents with the stored MessagesResponse
 * rows, which use a _form flag for read. Feedback tests post through the activity and then check
 * both server.getFeedback() and the stored FeedBackBean history. Gestures are replayed as raw
 * MotionEvents with the main looper idled between steps, so that scrolling and swipe handlers run
 * as they would on a device.
 */
package com.jalvedex.setting;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvedex.AppTestBase;
import com.jalvedex.R;
import com.jalvedex.manager.DataManager;
import com.jalvedex.setting.adapter.MessagesListRecyclerAdapter;
import com.jalvedex.setting.model.FeedBackBean;
import com.jalvedex.setting.model.MessagesResponse;
import com.jalvedex.utils.JsonParseUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTestBase {

    /**
     * Clicks the view and pops the intent it started; the result is null if nothing was started.
     */
    private static Intent clickAndGetStarted(SettingActivity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void settingsShowsBadgeAndOpensScreens() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        TextView badge = activity.findViewById(R.id.tv_message_number);
        // The badge is filled in after a server fetch, so the test waits for it to become visible
        // before reading it.
        waitFor("message badge", () -> badge.getVisibility() == View.VISIBLE);
        // Three is the number of unread messages the server returns when nothing is stored yet.
        assertEquals("3", badge.getText().toString());

        assertEquals(FeedBackActivity.class.getName(),
                clickAndGetStarted(activity, R.id.setting_feedback_view).getComponent().getClassName());
        assertEquals(AboutActivity.class.getName(),
                clickAndGetStarted(activity, R.id.setting_about_view).getComponent().getClassName());
        assertEquals(SmartChargeActivity.class.getName(),
                clickAndGetStarted(activity, R.id.setting_smart_view).getComponent().getClassName());
        // Opening the message list tags the intent with key "setting" and hides the badge.
        Intent list = clickAndGetStarted(activity, R.id.right_view);
        assertEquals(MessagesListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("setting", list.getStringExtra("key"));
        waitFor("badge hidden", () -> badge.getVisibility() == View.GONE);

        activity.findViewById(R.id.setting_share_view).performClick();
        // The share dialog is added with an empty tag, so findFragmentByTag("") is how the test
        // finds it.
        waitFor("share dialog", () -> activity.getSupportFragmentManager().findFragmentByTag("") != null);
        DialogFragment share = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("");
        RecyclerView platforms = share.getDialog().findViewById(R.id.recycler_view);
        waitFor("share platforms", () -> platforms.getLayoutManager().findViewByPosition(0) != null);
        // Exactly one share platform is offered here.
        assertEquals(1, platforms.getAdapter().getItemCount());
        platforms.getLayoutManager().findViewByPosition(0).performClick();
        // The tap answers with the fb_update_toast toast, after which the dialog removes itself.
        waitFor("share answer", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.fb_update_toast), ShadowToast.getTextOfLatestToast());
        waitFor("share dialog closed", () -> activity.getSupportFragmentManager().findFragmentByTag("") == null);
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time and event time are the same, so each call sends a single-pointer event with no
        // history.
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // obtain takes the event from a pool, so it is recycled once dispatched.
        event.recycle();
    }

    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        touch(view, MotionEvent.ACTION_DOWN, fromX, fromY);
        // Ten evenly spaced moves. For a drag from y=5 to y=800, step 1 is at 84.5 and step 10
        // lands on 800.
        for (int i = 1; i <= 10; i++) {
            touch(view, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 10, fromY + (toY - fromY) * i / 10);
            // The 16 ms idle between moves lets handlers that run per frame see each step.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        touch(view, MotionEvent.ACTION_UP, toX, toY);
        // After the finger is lifted, 500 ms lets settling scrolls and animations finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static void endViewAnimation(View view) {
        try {
            // getMethod finds only public methods; onAnimationEnd on View is public.
            Method onAnimationEnd = view.getClass().getMethod("onAnimationEnd");
            onAnimationEnd.setAccessible(true);
            onAnimationEnd.invoke(view);
        } catch (ReflectiveOperationException e) {
            // A failed lookup or call is turned into a test failure instead of a checked
            // exception.
            throw new AssertionError(e);
        }
    }

    private static List<MessagesResponse> stored() {
        // Returns every stored message row, in the order the database gives them.
        return DataManager.getDatabaseManager().getQueryAll(MessagesResponse.class);
    }

    @Test
    public void messageListFetchesKeepsReadsDeletesAndReadsAll() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessagesListActivity.class).putExtra("key", "setting");
        MessagesListActivity activity = Robolectric.buildActivity(MessagesListActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        SwipeRefreshLayout refresh = activity.findViewById(R.id.swipe_refresh);
        // The test waits for three items, the refresh spinner to stop, and row 2 to be laid out,
        // so that later findViewByPosition calls do not return null.
        waitFor("server messages", () -> list.getAdapter().getItemCount() == 3 && !refresh.isRefreshing()
                && list.getLayoutManager().findViewByPosition(2) != null);
        // Messages fetched from the server are also written to the database.
        assertEquals(3, stored().size());
        MessagesListRecyclerAdapter adapter = (MessagesListRecyclerAdapter) list.getAdapter();
        assertEquals("Thanks for using the camera", adapter.getItem(0).getTitle());

        // pull to refresh: asks again after the newest stored id, keeps the list. Robolectric runs
        // the spinner's view animation without View.onAnimationEnd, where SwipeRefreshLayout
        // calls its listener, so the test makes that call.
        drag(refresh, refresh.getWidth() / 2f, 5, refresh.getWidth() / 2f, 800);
        // A 795 px pull down from near the top is far enough to start a refresh.
        assertTrue(refresh.isRefreshing());
        // The view at child index 1 is the one whose animation end is invoked.
        endViewAnimation(refresh.getChildAt(1));
        waitFor("refresh done", () -> !refresh.isRefreshing() && list.getLayoutManager().findViewByPosition(2) != null);
        // The refresh fetch adds nothing new: both the stored count and the adapter count stay at
        // three.
        assertEquals(3, stored().size());
        assertEquals(3, adapter.getItemCount());

        // a tap opens the message page and marks it read
        list.getLayoutManager().findViewByPosition(0).performClick();
        // Tapping row 0 starts WebActivity with that message's url extra.
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://docs.example/news/1.html", web.getStringExtra("url"));
        // The read dot on row 0 disappears once the tap has marked the message read.
        waitFor("read mark", () -> list.getLayoutManager().findViewByPosition(0) != null
                && list.getLayoutManager().findViewByPosition(0).findViewById(R.id.img_is_read).getVisibility() == View.GONE);
        // Only the first stored row has its _form flag set; the second stays unread.
        assertTrue(stored().get(0).get_form());
        assertFalse(stored().get(1).get_form());
        // Building WebActivity from the same intent shows that the web view loads the url extra.
        WebActivity page = Robolectric.buildActivity(WebActivity.class, web).setup().get();
        assertEquals("http://docs.example/news/1.html",
                shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());

        // swipe the second row open and delete it
        View row = list.getLayoutManager().findViewByPosition(1);
        // A drag from 10 px inside the right edge, 390 px to the left, swipes the row open.
        drag(row, row.getWidth() - 10, row.getHeight() / 2f, row.getWidth() - 400, row.getHeight() / 2f);
        View delete = row.findViewById(R.id.item_swipe_delete);
        // A scrollX at least as wide as the delete view means that view is fully revealed.
        assertTrue(row.getScrollX() >= delete.getWidth());
        delete.performClick();
        // Removing the row is shown by two list children and a laid-out position 1.
        waitFor("row deleted", () -> list.getChildCount() == 2 && list.getLayoutManager().findViewByPosition(1) != null);
        assertEquals(2, adapter.getItemCount());
        // The middle message is the one removed from the database; the first and third keep their
        // order.
        assertEquals(Arrays.asList("Thanks for using the camera", "Terms of use"),
                Arrays.asList(stored().get(0).getTitle(), stored().get(1).getTitle()));
        assertEquals(2, stored().size());

        // Read all updates the database before returning, since the loop below checks it with no
        // wait; the row views update afterwards.
        activity.findViewById(R.id.read_all_view).performClick();
        for (MessagesResponse message : stored()) {
            assertTrue(message.get_form());
        }
        waitFor("all read", () -> list.getLayoutManager().findViewByPosition(1) != null
                && list.getLayoutManager().findViewByPosition(1).findViewById(R.id.img_is_read).getVisibility() == View.GONE);
    }

    /** A fresh list given to the message adapter replaces the messages it holds. */
    @Test
    public void messageAdapterTakesAFreshList() {
        MessagesListRecyclerAdapter adapter = new MessagesListRecyclerAdapter(RuntimeEnvironment.getApplication());
        // Two calls with one-element lists: the second list replaces the first instead of being
        // appended to it.
        adapter.setDataList(JsonParseUtil.newJsonUtil().parseArrayJsonObject("[{\"max_id\": 1, \"title\": \"Old\"}]"));
        adapter.setDataList(JsonParseUtil.newJsonUtil().parseArrayJsonObject("[{\"max_id\": 2, \"title\": \"New\"}]"));
        assertEquals(1, adapter.getItemCount());
        assertEquals("New", adapter.getItem(0).getTitle());
    }

    private static Uri picture(String name, int color) throws Exception {
        // The bitmap is a solid 60x40 PNG in the external cache dir, so a pixel read back from it
        // later shows which picture it was.
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    @Test
    public void feedbackSendsTextAndPicturesAndKeepsHistory() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A registered account is what fills the email field, as the next assert shows.
        shadowOf(AccountManager.get(app)).addAccount(new Account("user@example.com", "com.google"));
        FeedBackActivity activity = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        RecyclerView history = activity.findViewById(R.id.recycler_view);
        EditText feed = activity.findViewById(R.id.et_feed);
        assertEquals("user@example.com", ((EditText) activity.findViewById(R.id.et_email)).getText().toString());
        // History starts with one entry before anything is sent.
        waitFor("help entry", () -> history.getLayoutManager().findViewByPosition(0) != null);
        assertEquals(1, history.getAdapter().getItemCount());
        // The server keeps feedback from earlier tests, so counts are taken relative to this
        // starting size.
        int sent = server.getFeedback().size();

        // an empty text is refused before anything is sent
        activity.findViewById(R.id.tv_send_feed).performClick();
        // An empty text gives the feed_back_hint toast.
        assertEquals(activity.getString(R.string.feed_back_hint), ShadowToast.getTextOfLatestToast());

        feed.setText("The filters are great");
        // pick replays a gallery result for each picture, so two are attached.
        pick(activity, picture("a.png", Color.RED));
        pick(activity, picture("b.png", Color.BLUE));
        activity.findViewById(R.id.tv_send_feed).performClick();
        // Waiting for both the server entry and the cleared text field means the send has fully
        // completed.
        waitFor("feedback stored", () -> server.getFeedback().size() == sent + 1 && feed.getText().length() == 0);
        // The new post is at index sent, just past the entries that were already there.
        Map<String, Object> posted = server.getFeedback().get(sent);
        assertEquals("The filters are great", posted.get("content"));
        assertEquals("user@example.com", posted.get("contact_email"));
        assertEquals(2, ((List<?>) posted.get("pictures")).size());
        // History grows to three: the initial entry, the sent feedback and a thanks reply.
        waitFor("thanks", () -> history.getAdapter().getItemCount() == 3);

        List<FeedBackBean> kept = DataManager.getDatabaseManager().getQueryAll(FeedBackBean.class);
        assertEquals(3, kept.size());
        assertEquals("The filters are great", kept.get(1).getFeedBack());
        // The sent entry is stored with is_form true and the paths of the first two pictures.
        assertTrue(kept.get(1).is_form());
        assertTrue(kept.get(1).getStrPath().endsWith("a.png"));
        assertTrue(kept.get(1).getStrPath1().endsWith("b.png"));
        // The third stored row is the thanks reply, stored as its string resource text.
        assertEquals(activity.getString(R.string.feed_back_thanks), kept.get(2).getFeedBack());

        // A new activity rebuilds the history from the database alone.
        FeedBackActivity again = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        RecyclerView kept2 = again.findViewById(R.id.recycler_view);
        waitFor("history", () -> kept2.getLayoutManager().findViewByPosition(1) != null);
        assertEquals(3, kept2.getAdapter().getItemCount());
        View sentRow = kept2.getLayoutManager().findViewByPosition(1);
        assertEquals("The filters are great", ((TextView) sentRow.findViewById(R.id.tv_item_feedback_right)).getText().toString());
        // Two picture slots are visible for the two attached pictures; the third slot is hidden.
        assertEquals(View.VISIBLE, sentRow.findViewById(R.id.img_path).getVisibility());
        assertEquals(View.VISIBLE, sentRow.findViewById(R.id.img_path1).getVisibility());
        assertEquals(View.GONE, sentRow.findViewById(R.id.img_path2).getVisibility());
    }

    @Test
    public void aboutShowsVersionAndOpensTermsAndPrivacy() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The version text is formed from the app's version name.
        assertEquals("Version 1.0", ((TextView) activity.findViewById(R.id.tv_version)).getText().toString());

        activity.findViewById(R.id.tv_term_policy).performClick();
        Intent terms = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), terms.getComponent().getClassName());
        assertEquals("Terms of Service", terms.getStringExtra("title"));
        // The terms page is sent as a url extra together with its title.
        assertEquals("http://docs.example/conditions.html", terms.getStringExtra("url"));

        activity.findViewById(R.id.tv_privacy_policy).performClick();
        Intent privacy = shadowOf(activity).getNextStartedActivity();
        assertEquals("Privacy Policy", privacy.getStringExtra("title"));
        // Starting WebActivity from the privacy intent confirms the page actually loads that url.
        WebActivity page = Robolectric.buildActivity(WebActivity.class, privacy).setup().get();
        assertEquals("http://docs.example/PrivacyPolicy.html",
                shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    private static void pick(FeedBackActivity activity, Uri uri) {
        activity.findViewById(R.id.bt_img_load).performClick();
        // The attach button starts ACTION_PICK for a result; the shadow's queue hands back the
        // intent it started.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // receiveResult delivers RESULT_OK and the picked URI to the activity, as the gallery
        // would.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
    }

    @Test
    public void feedbackNeedsEmailAndSendsTheLastThreePictures() throws Exception {
        // No account is registered in this test, so the email field starts empty.
        FeedBackActivity activity = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        int sent = server.getFeedback().size();
        EditText feed = activity.findViewById(R.id.et_feed);
        feed.setText("Four pictures");
        activity.findViewById(R.id.tv_send_feed).performClick();
        // The missing email is caught before sending, with the email_hint toast.
        assertEquals(activity.getString(R.string.email_hint), ShadowToast.getTextOfLatestToast());
        // Idling for 500 ms before comparing counts shows that nothing was posted, and not only
        // that nothing was posted yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(sent, server.getFeedback().size());

        ((EditText) activity.findViewById(R.id.et_email)).setText("user@example.com");
        // Four pictures are picked; only the last three are sent.
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE, Color.WHITE};
        for (int i = 0; i < colors.length; i++) {
            pick(activity, picture("p" + i + ".png", colors[i]));
        }
        activity.findViewById(R.id.tv_send_feed).performClick();
        waitFor("feedback stored", () -> server.getFeedback().size() == sent + 1 && feed.getText().length() == 0);
        List<?> pictures = (List<?>) server.getFeedback().get(sent).get("pictures");
        // Picture i matches colors[i + 1]: picture 0 is green and picture 2 is white, so the red
        // one was dropped.
        assertEquals(3, pictures.size());
        for (int i = 0; i < 3; i++) {
            // Each sent path is decoded and sampled at (5, 5).
            int pixel = BitmapFactory.decodeFile((String) pictures.get(i)).getPixel(5, 5);
            int expected = colors[i + 1];
            // Each channel may differ by less than 8, which leaves room for small colour shifts
            // from re-encoding.
            assertTrue("picture " + i, Math.abs(Color.red(pixel) - Color.red(expected)) < 8
                    && Math.abs(Color.green(pixel) - Color.green(expected)) < 8
                    && Math.abs(Color.blue(pixel) - Color.blue(expected)) < 8);
        }
    }

    @Test
    public void storedMessagesLimitTheBadgeAndListToNewerOnes() {
        // A stored read message with max_id 22 comes first, so the fetch asks only for messages
        // after it.
        DataManager.getDatabaseManager().insertAll(JsonParseUtil.newJsonUtil().parseArrayJsonObject(
                "[{\"max_id\": 22, \"title\": \"Sticker store update\", \"_form\": true}]"));
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        TextView badge = settings.findViewById(R.id.tv_message_number);
        waitFor("message badge", () -> badge.getVisibility() == View.VISIBLE);
        // Only one newer message is unread, so the badge shows 1.
        assertEquals("1", badge.getText().toString());
        // The settings screen does not store the newer message; there is still one row.
        assertEquals(1, stored().size());

        settings.findViewById(R.id.right_view).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        MessagesListActivity activity = Robolectric.buildActivity(MessagesListActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // The list then shows the stored message followed by the newer one, and both are now
        // stored.
        waitFor("newer message", () -> list.getAdapter().getItemCount() == 2 && list.getLayoutManager().findViewByPosition(1) != null);
        assertEquals(Arrays.asList("Sticker store update", "Terms of use"),
                Arrays.asList(stored().get(0).getTitle(), stored().get(1).getTitle()));
        // The stored read message hides its dot; the new one shows it.
        assertEquals(View.GONE, list.getLayoutManager().findViewByPosition(0).findViewById(R.id.img_is_read).getVisibility());
        assertEquals(View.VISIBLE, list.getLayoutManager().findViewByPosition(1).findViewById(R.id.img_is_read).getVisibility());
    }
}
