/*
 * Drives the photo editor end to end on a generated 240 × 320 blue JPEG, using native graphics so
 * decoding and pixel reads reflect real image data. The main test opens the filter editor, picks
 * effect 101 and confirms. It then opens the sticker editor on the filtered file, adds the first
 * sticker and confirms; after each step the result path is read from the editor's mEffectedPath
 * field. Saving must start PhotoSaveActivity with a JPEG whose reddish pixels show the sticker was
 * kept, and one apply must be logged for each effect. The other tests check that an outside
 * broadcast leaves mEffectedPath null, and that saving into a blocked album folder shows the
 * failure toast and keeps the activity open.
 */
package com.jalvedex.photo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalvedex.R;
import com.jalvedex.camera.CameraTestBase;
import com.jalvedex.photopicker.LocalPhotoManager;
import com.jalvedex.sticker.MyImageViewDrawableOverlay;
import com.seu.magicfilter.filter.helper.MagicFilterType;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The photo editor's filter and sticker effects return an edited file, which is saved to
 * Pictures/PapayaCamera.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraPhotoEditorTest extends CameraTestBase {

    @Test
    public void filterAndStickerEffectsReturnEditedFileThatIsSaved() throws Exception {
        // Loaded first so filter 101 and the sticker pack are available to the two effect editors.
        loadEffects();
        String photo = writePhoto();
        Intent open = new Intent().putExtra("image_path", photo);
        PhotoEditorActivity editor = start(PhotoEditorActivity.class, open).get();
        View compare = editor.findViewById(R.id.photo_editor_view_origin_image);

        // Filters (the third button): a downloaded filter, confirmed.
        editor.findViewById(13092).performClick();
        // The filter editor must be started with mode 2 and the original photo path;
        // openEffectEditor asserts both before starting it.
        ActivityController<PhotoEffectEditorActivity> filterEditor = openEffectEditor(editor, 2, photo);
        PhotoEffectEditorActivity filters = filterEditor.get();
        clickEffect(filters.findViewById(R.id.view_recyclerview), 101);
        // Picking item 101 must set the engine's filterType to SUNRISE.
        assertEquals(MagicFilterType.SUNRISE, ReflectionHelpers.getField(ReflectionHelpers.getField(filters, "mMagicEngine"), "filterType"));
        filters.findViewById(R.id.btnAffirm).performClick();
        // The compare view becoming visible is the sign that the filtered result reached the
        // editor.
        waitFor("the filtered photo back in the editor", () -> compare.getVisibility() == View.VISIBLE);
        assertTrue(filters.isFinishing());
        // The finished filter editor is taken down before the sticker editor starts.
        filterEditor.pause().stop().destroy();
        String filtered = ReflectionHelpers.getField(editor, "mEffectedPath");
        assertNotNull(BitmapFactory.decodeFile(filtered));

        // Stickers (the second button) on the filtered photo: one sticker of the first pack.
        editor.findViewById(13091).performClick();
        // The sticker editor (mode 1) must receive the filtered path, so the sticker lands on top
        // of the filter.
        PhotoEffectEditorActivity stickers = openEffectEditor(editor, 1, filtered).get();
        ViewPager pager = stickers.findViewById(R.id.photo_sticker_view_pager);
        waitFor("the pack's first page", () -> pager.getChildCount() > 0);
        clickItem((RecyclerView) pager.getChildAt(0), 0);
        MyImageViewDrawableOverlay overlay = find(stickers.getWindow().getDecorView(), MyImageViewDrawableOverlay.class).get(0);
        // overlaySize 1 means exactly one sticker drawable sits on the photo.
        waitFor("the sticker on the photo", () -> overlay.overlaySize() == 1);
        stickers.findViewById(R.id.btnAffirm).performClick();
        waitFor("the stickered photo back in the editor", () -> stickers.isFinishing());
        // Runs the queued result delivery so mEffectedPath holds the stickered file before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        String stickered = ReflectionHelpers.getField(editor, "mEffectedPath");
        assertTrue(hasReddish(BitmapFactory.decodeFile(stickered)));

        editor.findViewById(R.id.tv_title_right).performClick();
        closeSavingDialog(editor);
        Intent saved = nextStarted(editor, PhotoSaveActivity.class);
        String path = saved.getStringExtra("image_path");
        assertSavedJpeg(path);
        assertTrue(editor.isFinishing());
        assertTrue("the sticker is in the saved photo", hasReddish(BitmapFactory.decodeFile(path)));
        // Each effect counts exactly one apply: type 1 with id 101, and type 0 with id 201.
        assertEquals(1, effectLog(1, 101).getApplyCount());
        assertEquals(1, effectLog(0, 201).getApplyCount());
    }

    @Test
    public void otherAppsBroadcastDoesNotReachEditor() throws Exception {
        String photo = writePhoto();
        PhotoEditorActivity editor = start(PhotoEditorActivity.class, new Intent().putExtra("image_path", photo)).get();
        // The effected_image_path action sent from outside the editor's own flow must leave
        // mEffectedPath null once the looper has run.
        editor.sendBroadcast(new Intent("effected_image_path").putExtra("image_path", photo));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ReflectionHelpers.getField(editor, "mEffectedPath"));
    }

    @Test
    public void failedSaveKeepsEffectEditorOpen() throws Exception {
        String photo = writePhoto();
        // The album folder cannot be made (it links into a file), then not written to (it is a file).
        File file = blockAlbumFolder();
        assertSaveFails(photo, 1);
        assertSaveFails(photo, 2);
        // album.delete() removes what blocked the folder, then renameTo moves the plain file to
        // the album's name, so the third attempt finds a file where the folder should be.
        File album = new File(file.getParentFile(), LocalPhotoManager.PAPAYA_ALBUM_NAME);
        assertTrue(album.delete() && file.renameTo(album));
        assertSaveFails(photo, 1);

        PhotoEditorActivity editor = start(PhotoEditorActivity.class, new Intent().putExtra("image_path", photo)).get();
        // Set directly so the save has a path to write without running an effect first.
        ReflectionHelpers.setField(editor, "mEffectedPath", photo);
        editor.findViewById(R.id.tv_title_right).performClick();
        // Cleared just before the save so only toasts from this save are checked; assertSaveFails
        // does the same.
        ShadowToast.reset();
        closeSavingDialog(editor);
        waitFor("the failure shown", () -> ShadowToast.showedToast(editor.getString(R.string.save_pic_failed)));
        assertFalse(editor.isFinishing());
    }

    private static void assertSaveFails(String photo, int mode) {
        PhotoEffectEditorActivity effects = start(PhotoEffectEditorActivity.class,
                new Intent().putExtra("effect", mode).putExtra("image_path", photo)).get();
        ShadowToast.reset();
        effects.findViewById(R.id.btnAffirm).performClick();
        waitFor("the failure shown", () -> ShadowToast.showedToast(effects.getString(R.string.save_pic_failed)));
        assertFalse(effects.isFinishing());
    }

    /** The effect editor the editor's button starts, for its result. */
    private static ActivityController<PhotoEffectEditorActivity> openEffectEditor(PhotoEditorActivity editor, int mode, String path) {
        // Takes the editor's latest start-for-result. The asserts check the mode and path the
        // editor passed, and the effect editor is then started from that same intent.
        Intent intent = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(PhotoEffectEditorActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(mode, intent.getIntExtra("effect", -1));
        assertEquals(path, intent.getStringExtra("image_path"));
        ActivityController<PhotoEffectEditorActivity> controller = start(PhotoEffectEditorActivity.class, intent);
        // One second of looper time lets the effect editor's startup work run before the test
        // touches its views.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return controller;
    }

    private static String writePhoto() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Holiday");
        // mkdirs returns true only if the folder did not exist yet, so each test relies on
        // starting with fresh storage.
        assertTrue(dir.mkdirs());
        File file = new File(dir, "beach.jpg");
        Bitmap bitmap = Bitmap.createBitmap(240, 320, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(30, 90, 200));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG at quality 90; compress must report success, or the test stops here.
            assertTrue(bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out));
        }
        return file.getPath();
    }

    private static boolean hasReddish(Bitmap bitmap) {
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int pixel = bitmap.getPixel(x, y);
                // Threshold traced: the source colour (30, 90, 200) fails because red 30 ≤ 180, so
                // a match needs a red-heavy pixel added by an effect; a bitmap with no such pixel
                // returns false.
                if (Color.red(pixel) > 180 && Color.blue(pixel) < 120) {
                    return true;
                }
            }
        }
        return false;
    }
}
