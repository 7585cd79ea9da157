/*
 * Robolectric tests of the title bar that screens built on BaseActivity share. The feedback
 * screen's test checks the title text, the back button, the content laid out directly under the
 * bar, and that the bound clicks work. The camera's test checks that the dots reveal the tagged
 * middle menus. A local subclass with four menus checks that the icons are spaced alike on either
 * side of the middle. The tests that compare positions first call waitFor from AppTestBase and
 * poll until a layout pass has given the views a size.
 */
package com.jalvedex.base;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvedex.AppTestBase;
import com.jalvedex.R;
import com.jalvedex.camera.CameraActivity;
import com.jalvedex.setting.FeedBackActivity;
import com.jalvedex.view.TitleDotsView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class DataBaseActivityTest extends AppTestBase {

    /** The title bar above the content, bound fields and wired clicks of a screen. */
    @Test
    public void screenShowsTitleBarAboveItsBoundContent() {
        // setup() takes the activity through create, start and resume, so the title bar, the bound
        // views and the click handlers all exist before any lookup.
        FeedBackActivity screen = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        View titleBar = screen.findViewById(R.id.title_base_layout);
        TextView title = screen.findViewById(R.id.tv_title);
        ImageView back = screen.findViewById(R.id.title_left_image);
        assertEquals(screen.getString(R.string.feed_back), title.getText().toString());
        assertEquals(View.VISIBLE, back.getVisibility());
        // The content container is taken as the parent of the recycler view; the next assertion
        // needs it and the title bar to share one parent.
        View content = (View) screen.findViewById(R.id.recycler_view).getParent();
        assertSame(titleBar.getParent(), content.getParent());
        // Before a layout pass every position is 0, so without this wait the check below would
        // pass as 0 == 0 even if the content overlapped the bar.
        waitFor("a laid-out frame", () -> titleBar.getHeight() > 0);
        // The content starts exactly at the bar's bottom edge: no gap and no overlap.
        assertEquals(titleBar.getBottom(), content.getTop());

        // tv_send_feed's @OnClick method checks the bound text fields; its toast comes at once
        // on the main thread.
        screen.findViewById(R.id.tv_send_feed).performClick();
        assertEquals(screen.getString(R.string.feed_back_hint), ShadowToast.getTextOfLatestToast());

        // The back image is wired to finish the screen, which isFinishing reports at once.
        back.performClick();
        assertTrue(screen.isFinishing());
    }

    /** The camera's title: its right button, and the middle menus that the dots open. */
    @Test
    public void dotsOpenTheMiddleMenus() {
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
        assertEquals(View.VISIBLE, camera.findViewById(R.id.title_right_image).getVisibility());
        ViewGroup titleBar = camera.findViewById(R.id.title_base_layout);
        // The dots are found by type; the middle menus are the image views tagged with an Integer,
        // their index, which findViewWithTag looks up below.
        TitleDotsView dots = null;
        List<ImageView> menus = new ArrayList<>();
        for (int i = 0; i < titleBar.getChildCount(); i++) {
            View child = titleBar.getChildAt(i);
            if (child instanceof TitleDotsView) {
                dots = (TitleDotsView) child;
            } else if (child instanceof ImageView && child.getTag() instanceof Integer) {
                menus.add((ImageView) child);
            }
        }
        // The camera's title has three middle menus, hidden until the dots are tapped.
        assertEquals(3, menus.size());
        for (ImageView menu : menus) {
            assertEquals(View.INVISIBLE, menu.getVisibility());
        }

        // One tap swaps them: the dots hide and every menu shows.
        dots.performClick();
        assertEquals(View.INVISIBLE, dots.getVisibility());
        for (ImageView menu : menus) {
            assertEquals(View.VISIBLE, menu.getVisibility());
        }
        // findViewWithTag matches by equals, so the autoboxed 2 finds the menu tagged with index
        // 2.
        ImageView timer = titleBar.findViewWithTag(2);
        timer.performClick();
        // Drawables loaded from one resource share a constant state, so this checks that a single
        // tap on the timer shows title_clock_3.
        assertSame(camera.getResources().getDrawable(R.mipmap.title_clock_3).getConstantState(),
                timer.getDrawable().getConstantState());
    }

    /**
     * Four identical icons give an even count of middle menus, tagged 0 to 3.
     */
    public static class FourMenusActivity extends BaseActivity {
        @Override
        protected int[] titleMiddleMenus() {
            return new int[]{R.mipmap.title_clock_3, R.mipmap.title_clock_3, R.mipmap.title_clock_3, R.mipmap.title_clock_3};
        }
    }

    /** Four middle menus: the outer left icon sits left of the inner one, as on the right side. */
    @Test
    public void evenMiddleMenusLineUp() {
        FourMenusActivity screen = Robolectric.buildActivity(FourMenusActivity.class).setup().get();
        ViewGroup titleBar = screen.findViewById(R.id.title_base_layout);
        // Wait for a layout pass; until then every left and right edge would be 0.
        waitFor("a laid-out frame", () -> titleBar.getWidth() > 0);
        int[] left = new int[4];
        int[] right = new int[4];
        // Tags 0 and 1 are the first pair and 2 and 3 the second; for example icons at 10–40 and
        // 50–80 have a gap of 10, so the second pair must also be 10 apart.
        for (int tag = 0; tag < 4; tag++) {
            left[tag] = titleBar.findViewWithTag(tag).getLeft();
            right[tag] = titleBar.findViewWithTag(tag).getRight();
        }
        // the same gap between the icons on either side
        assertEquals(left[3] - right[2], left[1] - right[0]);
    }
}
