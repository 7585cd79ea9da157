package com.jalvedex.camera;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.jalvedex.AppTestBase;
import com.jalvedex.ad.MainAdManager;
import com.jalvedex.bitmap.BitmapCacheManager;
import com.jalvedex.camera.adapter.EffectAdapter;
import com.jalvedex.manager.CameraManager;
import com.jalvedex.manager.DataManager;
import com.jalvedex.manager.EffectBaseManager;
import com.jalvedex.manager.FilterManager;
import com.jalvedex.manager.StickerManager;
import com.jalvedex.model.EffectLog;
import com.jalvedex.photopicker.LocalPhotoManager;
import com.jalvedex.sticker.EffectUtil;
import com.seu.magicfilter.camera.CameraEngine;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A new user (storage and camera permissions granted) on a device with a back and a
 * front camera, the app started. Its singletons start afresh for each test, as in a new process.
 */
public abstract class CameraTestBase extends AppTestBase {

    @Before
    public void newUser() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(1, front);

        ReflectionHelpers.setStaticField(FilterManager.class, "mEffectManager", null);
        ReflectionHelpers.setStaticField(StickerManager.class, "mEffectManager", null);
        ReflectionHelpers.setStaticField(LocalPhotoManager.class, "manager", null);
        ReflectionHelpers.setStaticField(BitmapCacheManager.class, "mBitmapCacheManager", null);
        ReflectionHelpers.setStaticField(CameraEngine.class, "camera", null);
        ReflectionHelpers.setStaticField(CameraEngine.class, "cameraID", 0);
        ReflectionHelpers.setStaticField(CameraEngine.class, "selectSize", 0);
        ReflectionHelpers.setStaticField(MainAdManager.class, "mainAdViewMap", new HashMap<>());
        ReflectionHelpers.setStaticField(MainAdManager.class, "bannerAdViewMap", new HashMap<>());
        ReflectionHelpers.setStaticField(CameraManager.class, "mainPageInitialized", false);
        EffectUtil.clear();
        // Robolectric's native runtime sets itself up on first use, which aborted the JVM when that
        // first use was on the app's threads: it is done here on the main thread.
        DataManager.getDatabaseManager().getQueryAll(EffectLog.class);
        app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null).close();
        // What the app sets up as it starts (LauchActivity): ads, the effect managers, the photo index.
        CameraManager.initInMainPage(app);
        boolean[] indexed = {false};
        LocalPhotoManager.getManager().addQueryListener(new LocalPhotoManager.OnQueryListener() {
            @Override
            public void onQueryFinished() {
                indexed[0] = true;
            }

            @Override
            public void onQueryUpdate() {
            }
        });
        waitFor("the photo index", () -> indexed[0]);
    }

    /** Starts the screen as the system does and lets its first frame pass (frames wait for the clock). */
    protected static <A extends Activity> ActivityController<A> start(Class<A> type, Intent intent) {
        ActivityController<A> controller = Robolectric.buildActivity(type, intent).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return controller;
    }

    /** The effect catalogue as the app loads it: the managers fetch it from the server into the database. */
    protected static void loadEffects() {
        waitFor("the filters from the server", () -> FilterManager.getManager().isDownloaded(101));
        waitFor("the stickers from the server", () -> StickerManager.getManager().isDownloaded(201)
                && StickerManager.getManager().getRecommendEffectList() != null);
    }

    /** Taps the strip's item at the adapter position once the strip has laid it out. */
    protected static void clickItem(RecyclerView list, int position) {
        waitFor("item " + position + " of the list", () -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** Taps the effect with the id in an effect strip (EffectAdapter, which may put an ad first). */
    protected static void clickEffect(RecyclerView strip, long effectId) {
        EffectAdapter adapter = (EffectAdapter) strip.getAdapter();
        int index = EffectBaseManager.getIndexById(effectId, adapter.getDataList());
        assertTrue("effect " + effectId + " in the strip", index >= 0);
        clickItem(strip, index + adapter.getItemCount() - adapter.getDataList().size());
    }

    /** The use counts kept for an effect (type 0 sticker, 1 filter). */
    protected static EffectLog effectLog(int type, long id) {
        List<EffectLog> logs = DataManager.getDatabaseManager().getQueryByWhereFeilds(EffectLog.class,
                "effectType = ? AND effectId = ?", new String[]{String.valueOf(type), String.valueOf(id)});
        assertEquals(1, logs.size());
        return logs.get(0);
    }

    /** Closes the saving dialog (AdLoadFragment) with its close button once that shows. */
    protected static void closeSavingDialog(FragmentActivity activity) {
        waitFor("the saving dialog's close button", () -> {
            View close = savingDialogView(activity, com.jalvedex.R.id.img_close);
            return close != null && close.getVisibility() == View.VISIBLE;
        });
        savingDialogView(activity, com.jalvedex.R.id.img_close).performClick();
    }

    private static View savingDialogView(FragmentActivity activity, int id) {
        for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof com.jalvedex.dialog.AdLoadFragment && f.getView() != null) {
                return f.getView().findViewById(id);
            }
        }
        return null;
    }

    /** The views of the type in the tree, in drawing order. */
    protected static <V extends View> List<V> find(View root, Class<V> type) {
        List<V> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    protected static Intent nextStarted(Activity activity, Class<?> expected) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull("no activity started", next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * A JPEG the user has on storage and in MediaStore (Robolectric's media provider), at
     * relativePath under external storage. MediaStore is told of the change by the caller.
     */
    protected static String addPhoto(String relativePath, String name, long dateModified) throws IOException {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.RELATIVE_PATH, relativePath);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.DATE_MODIFIED, dateModified);
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        String path;
        try (Cursor cursor = resolver.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            path = cursor.getString(0);
        }
        File file = new File(path);
        assertTrue(file.getParentFile().isDirectory() || file.getParentFile().mkdirs());
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        return path;
    }

    /** Tells MediaStore's observers that the images changed. */
    protected static void notifyImagesChanged() {
        RuntimeEnvironment.getApplication().getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
    }

    /**
     * Makes the album folder's path a link into a plain file, so that no folder can be made there;
     * returns that file.
     */
    protected static File blockAlbumFolder() throws IOException {
        File album = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), LocalPhotoManager.PAPAYA_ALBUM_NAME);
        File file = new File(album.getParentFile(), "file");
        album.delete();
        assertTrue(file.createNewFile());
        Files.createSymbolicLink(album.toPath(), new File(file, "album").toPath());
        return file;
    }

    /** The file is a JPEG (its SOI marker) in Pictures/PapayaCamera that decodes. */
    protected static void assertSavedJpeg(String path) throws IOException {
        assertNotNull(path);
        File file = new File(path);
        assertTrue(path, file.isFile());
        assertEquals(LocalPhotoManager.PAPAYA_ALBUM_NAME, file.getParentFile().getName());
        assertEquals("Pictures", file.getParentFile().getParentFile().getName());
        try (FileInputStream in = new FileInputStream(file)) {
            assertEquals(0xFF, in.read());
            assertEquals(0xD8, in.read());
        }
        assertNotNull(BitmapFactory.decodeFile(path));
    }
}
