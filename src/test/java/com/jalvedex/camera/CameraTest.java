/*
 * Robolectric tests, with native graphics, of taking a photo with CameraActivity. They cover the
 * shutter with the timer, a storage permission request, a failure when the album folder is
 * blocked, the title menus for flash, picture size, timer and front/back camera, and the album and
 * store shortcuts. Each test starts the camera through CameraTestBase and drives it by clicks.
 * Shots are followed through the saving dialog to the PhotoSaveActivity Intent, and the JPEG it
 * names is checked. menu reveals a title menu by tapping the dots, and assertIcon compares icons
 * by their bitmaps.
 */
package com.jalvedex.camera;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvedex.photo.PhotoSaveActivity;
import com.jalvedex.photopicker.PhotoPickerActivity;
import com.jalvedex.store.StoreMainActivity;
import com.jalvedex.utils.UIUtils;
import com.jalvedex.view.TitleDotsView;
import com.seu.magicfilter.camera.CameraEngine;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;


import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Take a photo (timer, flash, size, front/back), saved as a JPEG, the saving dialog, then
 * the saved-photo screen.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraTest extends CameraTestBase {

    @Test
    public void shutterWithTimerSavesJpegAndSavingDialogOpensSavedPhoto() throws Exception {
        CameraActivity camera = start(CameraActivity.class, null).get();
        // Menu 2 is the timer; one tap sets the 3 s countdown shown below.
        menu(camera, 2).performClick();
        View shutter = camera.findViewById(R.id.camera_shutter_image);
        shutter.performClick();

        // The shutter stays disabled during the countdown so a second tap cannot start another
        // shot.
        assertFalse(shutter.isEnabled());
        TextView countdown = findCountdown(camera);
        assertEquals("3", countdown.getText().toString());
        // The countdown view is removed from its parent when the shot is taken.
        waitFor("the timer to take the shot", () -> countdown.getParent() == null);
        closeSavingDialog(camera);

        Intent saved = nextStarted(camera, PhotoSaveActivity.class);
        String path = saved.getStringExtra("image_path");
        assertTrue(saved.getBooleanExtra("is_camera", false));
        assertSavedJpeg(path);
        // The file name is IMG_, eight digits, an underscore and six digits, with a .jpg
        // extension.
        assertTrue(path.matches(".*/IMG_\\d{8}_\\d{6}\\.jpg"));
        // The picture is the preview the view holds: its size.
        Bitmap picture = BitmapFactory.decodeFile(path);
        View preview = camera.findViewById(R.id.camera_surface_view);
        // The saved picture has exactly the preview view's width and height.
        assertEquals(preview.getWidth(), picture.getWidth());
        assertEquals(preview.getHeight(), picture.getHeight());
        // The shutter is enabled again once the photo is saved.
        assertTrue(shutter.isEnabled());
        // The media scanner is told of the new file through a broadcast whose data is the saved
        // path.
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())).findFirst().get();
        assertEquals(path, scan.getData().getPath());
    }

    @Test
    public void shutterAsksForStorageAndGrantTakesTheShot() throws Exception {
        // Storage is denied before start, so the shutter has to ask for it.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CameraActivity camera = start(CameraActivity.class, null).get();
        camera.findViewById(R.id.camera_shutter_image).performClick();

        // The activity requested exactly the storage permission.
        ShadowActivity.PermissionsRequest request = shadowOf(camera).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Granted first so the activity's own permission check passes, then the result is
        // delivered as the system would after the dialog.
        camera.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        closeSavingDialog(camera);

        assertSavedJpeg(nextStarted(camera, PhotoSaveActivity.class).getStringExtra("image_path"));
    }

    @Test
    public void shutterWithoutAlbumFolderShowsFailure() throws Exception {
        blockAlbumFolder();
        CameraActivity camera = start(CameraActivity.class, null).get();
        camera.findViewById(R.id.camera_shutter_image).performClick();
        closeSavingDialog(camera);
        // A blocked album folder ends in the save-failed toast, reported after the dialog.
        waitFor("the failure shown", () -> ShadowToast.showedToast(camera.getString(R.string.save_pic_failed)));
        // The shutter is enabled again after a failure too.
        assertTrue(camera.findViewById(R.id.camera_shutter_image).isEnabled());
    }

    @Test
    public void titleControlsChangeFlashSizeTimerAndCamera() {
        CameraActivity camera = start(CameraActivity.class, null).get();
        ImageView flash = menu(camera, 0);
        ImageView size = menu(camera, 1);
        ImageView timer = menu(camera, 2);

        // Each flash tap moves auto to on to off; modes and icons are indexed by tap.
        String[] flashModes = {"auto", "on", "off"};
        int[] flashIcons = {R.mipmap.title_light_auto, R.mipmap.title_light_on, R.mipmap.title_light_off};
        for (int i = 0; i < 3; i++) {
            flash.performClick();
            // The mode is read from the parameters of the camera the engine holds.
            assertEquals(flashModes[i], CameraEngine.getCamera().getParameters().getFlashMode());
            assertIcon(flashIcons[i], flash);
        }

        // First tap: selectSize becomes 1 and the icon is size_scale3_4; the third tap wraps
        // selectSize back to 0.
        int[] sizeIcons = {R.mipmap.size_scale3_4, R.mipmap.sizes_cale1_1, R.mipmap.size_scale9_16};
        for (int i = 0; i < 3; i++) {
            Camera before = CameraEngine.getCamera();
            size.performClick();
            assertEquals((i + 1) % 3, (int) org.robolectric.util.ReflectionHelpers.getStaticField(CameraEngine.class, "selectSize"));
            // A size change opens a new camera object.
            assertNotSame("the camera reopens", before, CameraEngine.getCamera());
            assertIcon(sizeIcons[i], size);
        }

        // Timer taps go 3 s, 5 s, off.
        int[] timerIcons = {R.mipmap.title_clock_3, R.mipmap.title_clock_5, R.mipmap.title_clock_off};
        for (int i = 0; i < 3; i++) {
            timer.performClick();
            assertIcon(timerIcons[i], timer);
        }

        // After three taps flash is off; a fourth wraps to auto.
        flash.performClick();
        assertIcon(R.mipmap.title_light_auto, flash);
        // Switching to the front camera forces flash off, in the parameters and in the icon.
        camera.findViewById(R.id.title_right_image).performClick();
        assertTrue(CameraEngine.getCameraInfo().isFront);
        assertEquals("off", CameraEngine.getCamera().getParameters().getFlashMode());
        assertIcon(R.mipmap.title_light_off, flash);
        // On the front camera a flash tap shows an error toast and leaves flash off.
        flash.performClick();
        assertEquals(camera.getString(R.string.front_camera_error), ShadowToast.getTextOfLatestToast());
        assertIcon(R.mipmap.title_light_off, flash);

        // Switching again returns to the back camera.
        camera.findViewById(R.id.title_right_image).performClick();
        assertFalse(CameraEngine.getCameraInfo().isFront);
    }

    @Test
    public void albumThumbnailAndStoreShortcuts() throws Exception {
        // A photo is put in the album folder and notifyImagesChanged tells the media store, so the
        // camera's query finds it.
        addPhoto("Pictures/PapayaCamera/", "IMG_20240101_100000.jpg", 1000);
        notifyImagesChanged();
        CameraActivity camera = start(CameraActivity.class, null).get();
        ImageView album = camera.findViewById(R.id.camera_last_pic_image);
        // The thumbnail loads asynchronously, so it is polled for.
        waitFor("the last photo on the album button", () -> album.getDrawable() != null);
        album.performClick();
        nextStarted(camera, PhotoPickerActivity.class);

        camera.findViewById(R.id.camera_filter_image).performClick();
        View shutter = camera.findViewById(R.id.camera_shutter_image);
        // While the strip is open the shutter shrinks to 45 rp; it returns to 60 once the strip
        // closes.
        assertEquals(UIUtils.rp(45), shutter.getLayoutParams().width);
        camera.findViewById(R.id.linear_store).performClick();
        Intent store = nextStarted(camera, StoreMainActivity.class);
        // The store opens on storeType 0, with from_type 1.
        assertEquals(0, store.getIntExtra("storeType", -1));
        assertEquals(1, store.getIntExtra("from_type", -1));
        // A tap on the preview closes the strip.
        camera.findViewById(R.id.camera_surface_view).performClick();
        assertEquals(View.GONE, camera.findViewById(R.id.camera_effect_layout).getVisibility());
        assertEquals(UIUtils.rp(60), shutter.getLayoutParams().width);
    }

    /** The title's middle menu with tag index, after tapping the dots that show the menus. */
    static ImageView menu(CameraActivity camera, int index) {
        // The dots hide once tapped, so they are tapped only while visible and the menus are
        // already shown otherwise.
        View dots = find(camera.getWindow().getDecorView(), TitleDotsView.class).get(0);
        if (dots.getVisibility() == View.VISIBLE) {
            dots.performClick();
        }
        for (ImageView view : find(camera.getWindow().getDecorView(), ImageView.class)) {
            // Only an image view tagged with the index and sharing the dots' parent counts,
            // skipping other tagged views in the window.
            if (Integer.valueOf(index).equals(view.getTag()) && view.getParent() == dots.getParent()) {
                assertEquals(View.VISIBLE, view.getVisibility());
                return view;
            }
        }
        throw new AssertionError("no menu " + index);
    }

    private static TextView findCountdown(CameraActivity camera) {
        for (TextView view : find(camera.getWindow().getDecorView(), TextView.class)) {
            // The countdown is told apart as white text with an Integer tag.
            if (view.getCurrentTextColor() == Color.WHITE && view.getTag() instanceof Integer) {
                return view;
            }
        }
        throw new AssertionError("no countdown");
    }

    static void assertIcon(int resId, ImageView view) {
        // Each getDrawable call may give a new drawable object, so the icons are compared by the
        // pixels of their bitmaps with sameAs.
        Bitmap expected = ((android.graphics.drawable.BitmapDrawable) view.getContext().getDrawable(resId)).getBitmap();
        Bitmap shown = ((android.graphics.drawable.BitmapDrawable) view.getDrawable()).getBitmap();
        assertTrue("icon " + view.getResources().getResourceEntryName(resId), expected.sameAs(shown));
    }
}
