/*
 * Starts the launcher activity as a user would, drives the main looper until the splash finishes,
 * then builds MainActivity from the intent the splash started. It waits until the feed holds all
 * three item types, prints each item, and renders the decor view at 720×1280 into a PNG under
 * target.
 */
package com.jalvedex;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalvedex.main.LauchActivity;
import com.jalvedex.main.MainActivity;
import com.jalvedex.main.MainRecyclerViewAdapter;
import com.jalvedex.model.MainNewsMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: the app starts from its launcher as a user starts it, runs the
 * 3 s splash and shows the home page with its feed from the server; it prints what it shows and writes a
 * screenshot to target/home.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest extends AppTestBase {
    @Test
    public void splashOpensHomePageWithFeed() throws Exception {
        // setup drives the activity through create, start and resume, which starts the splash
        // timer.
        ActivityController<LauchActivity> splash = Robolectric.buildActivity(LauchActivity.class).setup();
        // waitFor runs the main looper, including its delayed tasks, so the splash's delayed task
        // can finish the activity.
        waitFor("the splash to finish", () -> splash.get().isFinishing());
        // Robolectric only records the started activity, so the recorded intent is used to build
        // the home page.
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity home = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        RecyclerView feed = home.findViewById(R.id.main_recycler_view);
        MainRecyclerViewAdapter adapter = (MainRecyclerViewAdapter) feed.getAdapter();
        Set<Integer> types = new HashSet<>();
        waitFor("the feed", () -> {
            types.clear();
            // The loop stops at the first null item, so it relies on getItem returning null past
            // the end rather than throwing.
            for (int i = 0; adapter.getItem(i) != null; i++) {
                types.add(adapter.getItem(i).getType());
            }
            // Three distinct types means message, filter and sticker items have all arrived.
            return types.size() == 3;
        });

        System.out.println("Shown: " + home.getClass().getSimpleName());
        for (int i = 0; adapter.getItem(i) != null; i++) {
            MainNewsMessage item = adapter.getItem(i);
            // Types 0, 1 and 2 index the names message, filter and sticker.
            System.out.println("  feed " + i + ": " + new String[]{"message", "filter", "sticker"}[item.getType()]
                    + " " + item.getId() + (item.getTitle() != null ? " " + item.getTitle() : ""));
        }
        View screen = home.getWindow().getDecorView();
        // 720×1280 px is 360×640 dp at xhdpi's density of 2, the size set in the Config
        // qualifiers.
        screen.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 720, 1280);
        Bitmap shot = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        // With native graphics mode, the draw produces real pixels for the screenshot.
        screen.draw(new Canvas(shot));
        File png = new File("target/home.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // compress must return true, otherwise the PNG was not written.
            assertTrue(shot.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
