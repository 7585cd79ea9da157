/*
 * Robolectric tests of filters and stickers on the live camera, with native graphics so that drawn
 * bitmaps and decoded JPEGs have real pixels. They use helpers from CameraTestBase to load the
 * effect catalogue, start screens, follow started Intents and check saved JPEGs. A filter is
 * picked in the effect strip and checked on the magic engine's filterType, read by reflection. A
 * sticker is tapped on a pack page, drawn by the overlay, and found again by colour in both the
 * overlay drawing and the saved picture with boxOf. Use counts come from EffectLog rows, where
 * these tests use type 1 for filters and 0 for stickers.
 */
package com.jalvedex.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.jalvedex.camera.adapter.StickerPagerAdapter;
import com.jalvedex.manager.DataManager;
import com.jalvedex.model.EffectLog;
import com.jalvedex.model.FilterEffect;
import com.jalvedex.photo.PhotoSaveActivity;
import com.jalvedex.sticker.MyImageViewDrawableOverlay;
import com.jalvedex.store.FiltersDetailActivity;
import com.jalvedex.utils.JumpUtils;
import com.jalvedex.web.CacheManager;
import com.seu.magicfilter.filter.helper.MagicFilterType;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Filters and stickers of the live camera, from the catalogue the managers download.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraEffectsTest extends CameraTestBase {

    @Test
    public void downloadedFilterChosenInStripIsAppliedAndItsUseCounted() throws Exception {
        // The catalogue must be in place before the camera starts, since the strip and packs are
        // built from it.
        loadEffects();
        CameraActivity camera = start(CameraActivity.class, null).get();
        // The filter button opens the effect strip.
        camera.findViewById(R.id.camera_filter_image).performClick();
        assertEquals(View.VISIBLE, camera.findViewById(R.id.camera_effect_layout).getVisibility());
        // The strip applies its current filter ("Original") 500 ms after it opens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // Filters are chosen by effect id in this strip.
        RecyclerView strip = camera.findViewById(R.id.camera_recyclerview);
        // Filter 101 is already downloaded, so tapping it applies it at once as SUNRISE.
        clickEffect(strip, 101);
        assertEquals(MagicFilterType.SUNRISE, engineFilter(camera));
        // A filter not downloaded opens its detail page and leaves the applied one.
        clickEffect(strip, 102);
        // nextStarted returns the Intent the camera started for a filter not yet downloaded.
        Intent detail = nextStarted(camera, FiltersDetailActivity.class);
        assertEquals(102, ((FilterEffect) detail.getSerializableExtra("filter")).effectId);
        // Opening the detail page must not replace the filter already applied.
        assertEquals(MagicFilterType.SUNRISE, engineFilter(camera));

        // One shot with filter 101 applied; the dialog is closed so the saved-photo screen starts.
        camera.findViewById(R.id.camera_shutter_image).performClick();
        closeSavingDialog(camera);
        assertSavedJpeg(nextStarted(camera, PhotoSaveActivity.class).getStringExtra("image_path"));
        // The count for type 1, id 101 is 1: the shot counts, while tapping filter 102 added
        // nothing.
        assertEquals(1, effectLog(1, 101).getApplyCount());
    }

    @Test
    public void cameraOpenedWithAnEffectChosenSelectsIt() {
        loadEffects();
        // useNow builds the same Intent another screen sends to open the camera on filter 101.
        ActivityController<CameraActivity> controller = start(CameraActivity.class, useNow("filter", 101));
        CameraActivity camera = controller.get();
        // The effect layout's tag is TRUE when a filter was passed in, and FALSE for a sticker as
        // checked below.
        assertEquals(Boolean.TRUE, camera.findViewById(R.id.camera_effect_layout).getTag());
        // The chosen filter reaches the engine after start, so it is polled for.
        waitFor("the chosen filter", () -> engineFilter(camera) == MagicFilterType.SUNRISE);
        // The first camera is torn down before a second one starts.
        controller.pause().stop().destroy();

        // Opening with sticker 201 shows the sticker panel on that pack.
        CameraActivity stickers = start(CameraActivity.class, useNow("sticker", 201)).get();
        assertEquals(Boolean.FALSE, stickers.findViewById(R.id.camera_effect_layout).getTag());
        assertEquals(View.VISIBLE, stickers.findViewById(R.id.camera_sticker_layout).getVisibility());
        ViewPager pager = stickers.findViewById(R.id.camera_sticker_view_pager);
        assertEquals(201, ((StickerPagerAdapter) pager.getAdapter()).getEffect().effectId);
    }

    @Test
    public void stickerTappedInPackShowsOnOverlayAndIsComposedIntoSavedJpeg() throws Exception {
        loadEffects();
        CameraActivity camera = start(CameraActivity.class, null).get();
        // The face button opens the sticker panel.
        camera.findViewById(R.id.camera_face_image).performClick();
        assertEquals(View.VISIBLE, camera.findViewById(R.id.camera_sticker_layout).getVisibility());
        ViewPager pager = camera.findViewById(R.id.camera_sticker_view_pager);
        StickerPagerAdapter pack = (StickerPagerAdapter) pager.getAdapter();
        assertEquals(201, pack.getEffect().effectId);

        // Pager pages are added after layout, so wait for the first one.
        waitFor("the pack's first page", () -> pager.getChildCount() > 0);
        // Tapping item 0 of the first page adds that sticker to the overlay.
        clickItem((RecyclerView) pager.getChildAt(0), 0);
        // The overlay is found by type in the window's view tree.
        MyImageViewDrawableOverlay overlay = find(camera.getWindow().getDecorView(),
                MyImageViewDrawableOverlay.class).get(0);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        waitFor("the sticker on the overlay", () -> overlay.overlaySize() == 1);
        // Runs main-thread tasks due within the next 100 ms so the overlay has settled before it
        // is drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        // The sticker is found by the colour at the centre of its downloaded image.
        int red = stickerColour(pack);
        // Draws the overlay into a bitmap of its own size to see where the sticker appears.
        Bitmap shown = Bitmap.createBitmap(overlay.getWidth(), overlay.getHeight(), Bitmap.Config.ARGB_8888);
        overlay.draw(new Canvas(shown));
        RectF onOverlay = boxOf(shown, red);
        camera.findViewById(R.id.camera_shutter_image).performClick();
        closeSavingDialog(camera);
        String path = nextStarted(camera, PhotoSaveActivity.class).getStringExtra("image_path");
        assertSavedJpeg(path);
        // No file ending in "temp" is left beside the saved photo.
        assertEquals(0, new File(path).getParentFile().list((dir, name) -> name.endsWith("temp")).length);
        // The sticker is where the overlay showed it, the overlay centred on the picture.
        Bitmap picture = BitmapFactory.decodeFile(path);
        // The same colour is then found in the saved picture.
        RectF inPicture = boxOf(picture, red);
        // The horizontal centres agree within 1.5 px.
        assertEquals(onOverlay.centerX(), inPicture.centerX(), 1.5);
        // The picture is taller than the overlay by the difference in heights, half above, so the
        // overlay's y is shifted down by half the difference; for example 1000 and 800 give 100.
        assertEquals(onOverlay.centerY() + (picture.getHeight() - shown.getHeight()) / 2, inPicture.centerY(), 1.5);
        // The sticker counts once, under type 0, id 201.
        assertEquals(1, effectLog(0, 201).getApplyCount());
        // After the shot the overlay holds no sticker.
        assertEquals(0, overlay.overlaySize());
    }

    @Test
    public void stickerDeletedFromOverlayHidesItAndIsNotCounted() throws Exception {
        loadEffects();
        CameraActivity camera = start(CameraActivity.class, null).get();
        camera.findViewById(R.id.camera_face_image).performClick();
        ViewPager pager = camera.findViewById(R.id.camera_sticker_view_pager);
        waitFor("the pack's first page", () -> pager.getChildCount() > 0);
        clickItem((RecyclerView) pager.getChildAt(0), 0);
        MyImageViewDrawableOverlay overlay = find(camera.getWindow().getDecorView(), MyImageViewDrawableOverlay.class).get(0);
        waitFor("the sticker on the overlay", () -> overlay.overlaySize() == 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        // Its delete handle is its top-left corner.
        Bitmap shown = Bitmap.createBitmap(overlay.getWidth(), overlay.getHeight(), Bitmap.Config.ARGB_8888);
        overlay.draw(new Canvas(shown));
        RectF sticker = boxOf(shown, stickerColour((StickerPagerAdapter) pager.getAdapter()));
        // Down and then up, 50 ms apart, at the box's top-left corner, which is where the delete
        // handle is.
        overlay.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, sticker.left, sticker.top, 0));
        overlay.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, sticker.left, sticker.top, 0));
        // The delete empties the overlay and hides it.
        assertEquals(0, overlay.overlaySize());
        assertEquals(View.INVISIBLE, overlay.getVisibility());

        camera.findViewById(R.id.camera_shutter_image).performClick();
        closeSavingDialog(camera);
        assertSavedJpeg(nextStarted(camera, PhotoSaveActivity.class).getStringExtra("image_path"));
        // A deleted sticker leaves no EffectLog row for type 0, id 201, even after a shot.
        assertTrue(DataManager.getDatabaseManager().getQueryByWhereFeilds(EffectLog.class,
                "effectType = ? AND effectId = ?", new String[]{"0", "201"}).isEmpty());
    }

    /**
     * A bare activity stands in as the screen that jumps to the camera; the Intent JumpUtils sends
     * is returned unstarted.
     */
    private static Intent useNow(String effect, long effectId) {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        JumpUtils.jumpToCameraActivity(from, effect, effectId);
        return nextStarted(from, CameraActivity.class);
    }

    private static MagicFilterType engineFilter(CameraActivity camera) {
        // Reads the engine held in magicEngine, then its filterType field.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(camera, "magicEngine"), "filterType");
    }

    /** The colour in the middle of the pack's first sticker, as downloaded. */
    private static int stickerColour(StickerPagerAdapter pack) {
        // The pack's first item is the key CacheManager maps to the downloaded sticker file.
        Bitmap sticker = BitmapFactory.decodeFile(CacheManager.getCacheManager().getCacheFile(pack.getItemByPostion(0)).getPath());
        // The centre pixel is taken as the sticker's colour.
        return sticker.getPixel(sticker.getWidth() / 2, sticker.getHeight() / 2);
    }

    /** The bounds of the pixels of about the colour. */
    static RectF boxOf(Bitmap bitmap, int colour) {
        // The max values start at -1 so an unmatched search can be told apart below.
        int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, maxX = -1, maxY = -1;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int pixel = bitmap.getPixel(x, y);
                // Each of red, green and blue must differ by less than 40 and alpha is ignored;
                // for example colour (200,30,30) matches pixel (230,10,60) with differences 30, 20
                // and 30.
                if (Math.abs(Color.red(pixel) - Color.red(colour)) < 40 && Math.abs(Color.green(pixel) - Color.green(colour)) < 40
                        && Math.abs(Color.blue(pixel) - Color.blue(colour)) < 40) {
                    minX = Math.min(minX, x);
                    minY = Math.min(minY, y);
                    maxX = Math.max(maxX, x);
                    maxY = Math.max(maxY, y);
                }
            }
        }
        // Fails with the colour in hex when no pixel matched.
        assertTrue(String.format("no #%08x", colour), maxX >= 0);
        // The max edges are inclusive pixel positions, so the centre is the middle of the matched
        // span.
        return new RectF(minX, minY, maxX, maxY);
    }
}
