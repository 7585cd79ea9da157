/*
 * Saves edited photos as JPEG files in a PapayaCamera folder under the shared Pictures directory,
 * and keeps an index of the device's images grouped by folder name. The static save methods either
 * let MagicEngine write the filtered picture or render a sticker composition onto a new bitmap and
 * hand it to SavePictureThread, which writes it on its own thread and reports back through
 * OnPhotoSaveListener via UIUtils.runInHandlerThread. The single instance from getManager scans
 * MediaStore on a background thread, publishes mFolderMap when a scan ends and tells its
 * OnQueryListeners. A ContentObserver on external images asks for rescans, and queryStatus, read
 * and written under the instance lock, decides whether a scan starts now or after the running one.
 */
package com.jalvedex.photopicker;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.jalvedex.manager.CameraManager;
import com.jalvedex.sticker.EffectUtil;
import com.jalvedex.sticker.MyImageViewDrawableOverlay;
import com.jalvedex.utils.SharedPreferencesUtils;
import com.jalvedex.utils.UIUtils;
import com.jalvedex.utils.Utils;
import com.seu.magicfilter.MagicEngine;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class LocalPhotoManager {
    public static final String PAPAYA_ALBUM_NAME = "PapayaCamera";

    public interface OnPhotoSaveListener {
        void onSaveFinished(boolean isSuccess, String path);
    }

    public interface OnQueryListener {
        void onQueryFinished();

        void onQueryUpdate();
    }

    /**
     * Holds one bitmap and writes it once; startWithBitmap may be called only once per instance,
     * since Thread.start cannot be repeated. temp selects the temporary file name and skips the
     * media scan.
     */
    private static class SavePictureThread extends Thread {
        OnPhotoSaveListener onPhotoSaveListener;
        boolean temp;
        Bitmap bitmap;

        public SavePictureThread(OnPhotoSaveListener onPhotoSaveListener, boolean isTmp) {
            this.onPhotoSaveListener = onPhotoSaveListener;
            this.temp = isTmp;
        }

        public void startWithBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            start();
        }

        @Override
        public void run() {
            String path = null;
            try {
                // The album folder is created here as well, and failing to create it throws, so it
                // ends as a failed save.
                File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), LocalPhotoManager.PAPAYA_ALBUM_NAME);
                if (!mediaStorageDir.exists()) {
                    if (!mediaStorageDir.mkdirs()) {
                        throw new IOException("cannot create " + mediaStorageDir);
                    }
                }
                String filePath = LocalPhotoManager.getLocalPhotoPath(temp);
                path = filePath;
                File pictureFile = new File(filePath);
                FileOutputStream fos = new FileOutputStream(pictureFile);
                // JPEG at quality 80; compress returning false is turned into an exception so that
                // the catch reports the failure.
                boolean written = bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
                fos.close();
                if (!written) {
                    throw new IOException("cannot write " + filePath);
                }

                if (!temp) {
                    // Only kept files are announced to the media scanner, so temporary files stay
                    // out of the gallery.
                    Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + filePath));
                    CameraManager.getApplicationContext().sendBroadcast(scanIntent);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure, including a null path from getLocalPhotoPath (new File(null)
                // throws), clears path so the listener sees false with a null path.
                path = null;
                UIUtils.showToast(CameraManager.getApplicationContext(), "图片处理错误，请退出相机并重试");
            }
            final String savedPath = path;
            // The listener call and the last_saved_pic preference both run through
            // UIUtils.runInHandlerThread; the preference is written only after a successful save
            // and after the listener has returned.
            UIUtils.runInHandlerThread(new Runnable() {
                @Override
                public void run() {
                    if (onPhotoSaveListener != null) {
                        onPhotoSaveListener.onSaveFinished(Utils.isNotEmpty(savedPath), savedPath);
                    }
                    if (!Utils.isEmpty(savedPath)) {
                        SharedPreferencesUtils.saveString("last_saved_pic", savedPath);
                    }
                }
            });
        }
    }

    /**
     * Builds Pictures/PapayaCamera/IMG_<yyyyMMdd_HHmmss>.jpg for kept photos, or
     * <yyyyMMdd_HHmmss>temp with no extension for temporary ones, creating the folder when it is
     * missing and returning null if it cannot. The stamp has one-second resolution, so two calls
     * in the same second return the same path.
     */
    public static String getLocalPhotoPath(boolean isTmp) {
        File mediaStorageDir = new File(Environment
                .getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES),
                LocalPhotoManager.PAPAYA_ALBUM_NAME);
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return null;
            }
        }

        String imgName = new SimpleDateFormat("yyyyMMdd_HHmmss",
                Locale.CHINESE).format(new Date());
        if (!isTmp) {
            return mediaStorageDir.getPath() + File.separator + "IMG_"
                    + imgName + ".jpg";
        } else {
            return mediaStorageDir.getPath() + File.separator + imgName + "temp";
        }
    }

    /**
     * Success is reported as a non-empty path coming back from the engine's save callback.
     */
    public static void saveFilterPhoto(MagicEngine engine, String fileName,
                                       final OnPhotoSaveListener onPhotoSaveListener) {
        // A null file name (no album folder) is a failed save.
        if (fileName == null) {
            if (onPhotoSaveListener != null) {
                onPhotoSaveListener.onSaveFinished(false, null);
            }
            return;
        }
        engine.savePicture(new File(fileName),
                new com.seu.magicfilter.helper.SavePictureThread.OnPictureSaveListener() {

                    @Override
                    public void onSaved(String path) {
                        if (onPhotoSaveListener != null) {
                            onPhotoSaveListener.onSaveFinished(Utils.isNotEmpty(path), path);
                        }
                    }
                });
    }

    /**
     * Loads the photo sized to the overlay's width, copies it onto a new ARGB_8888 bitmap of the
     * same size, passes that canvas to EffectUtil.applyOnSave with the overlay's offset and scale,
     * then saves the result through SavePictureThread.
     */
    public static void saveStickerPhoto(String photoPath, MyImageViewDrawableOverlay myImageViewDrawableOverlay, boolean needCrop, boolean temp, final OnPhotoSaveListener onPhotoSaveListener) {
        Bitmap bitmap = UIUtils.getBitmapFromInputStream(photoPath, myImageViewDrawableOverlay.getWidth(), 100000);
        int bw = bitmap.getWidth();
        int bh = bitmap.getHeight();
        Bitmap newBitmap = Bitmap.createBitmap(bw, bh, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBitmap);

        float fuzzyRatio;
        Rect offset = new Rect();
        RectF dst = new RectF(0, 0, bw, bh);

        // editRatio is the overlay's width/height and bitmapRatio the photo's; comparing them
        // decides whether the photo overflows the editor frame vertically (offset.top) or
        // horizontally (offset.left).
        float editRatio = ((float) myImageViewDrawableOverlay.getWidth()) / myImageViewDrawableOverlay.getHeight();
        float bitmapRatio = ((float) bw) / bh;

        if (needCrop) {
            // With cropping the photo is scaled to cover the frame. Example: overlay 1000x1000 and
            // photo 800x1200 give editRatio 1 > 0.667, so nBW = max(800, 1000) = 1000, nBH = 1000,
            // fuzzyRatio = 1.25 and offset.top = (1.25 * 1200 - 1000) / 2 = 250, half the
            // overflow.
            if (editRatio > bitmapRatio) {
                int nBW = Math.max(bw, myImageViewDrawableOverlay.getWidth());
                int nBH = (int) (nBW / editRatio);
                fuzzyRatio = ((float) nBW / bw);
                offset.left = 0;
                offset.right = 0;
                offset.top = (int) ((fuzzyRatio * bitmap.getHeight() - nBH) / 2);
                offset.bottom = 0;

            } else {
                // The mirror case for a relatively wider photo: overlay 1000x1000 and photo
                // 1200x800 give nBH = 1000, nBW = 1000, fuzzyRatio = 1.25 and offset.left = (1500
                // - 1000) / 2 = 250.
                int nBH = Math.max(bh, myImageViewDrawableOverlay.getHeight());
                int nBW = (int) (nBH * editRatio);
                fuzzyRatio = ((float) nBH / bh);
                offset.left = (int) ((fuzzyRatio * bitmap.getWidth() - nBW) / 2);
                offset.top = 0;
                offset.right = 0;
                offset.bottom = 0;
            }
        } else {
            // Without cropping the photo is fitted inside the frame, so the offset comes out
            // negative, the size of the empty margin: overlay 1000x1000 and photo 2000x1000 give
            // fuzzyRatio = 0.5 and offset.top = (0.5 * 1000 - 1000) / 2 = -250.
            if (editRatio < bitmapRatio) {
                int nBW = myImageViewDrawableOverlay.getWidth();
                int nBH = (int) (nBW / editRatio);
                fuzzyRatio = ((float) nBW / bw);
                offset.left = 0;
                offset.right = 0;
                offset.top = (int) ((fuzzyRatio * bitmap.getHeight() - nBH) / 2);
                offset.bottom = 0;

            } else {
                // A relatively taller photo fits to the overlay's height: overlay 1000x1000 and
                // photo 1000x2000 give fuzzyRatio = 0.5 and offset.left = (500 - 1000) / 2 = -250.
                int nBH = myImageViewDrawableOverlay.getHeight();
                int nBW = (int) (nBH * editRatio);
                fuzzyRatio = ((float) nBH / bh);
                offset.left = (int) ((fuzzyRatio * bitmap.getWidth() - nBW) / 2);
                offset.top = 0;
                offset.right = 0;
                offset.bottom = 0;
            }
        }
        try {
            // A drawing failure is only logged, so the save still goes ahead with whatever the
            // canvas holds.
            canvas.drawBitmap(bitmap, null, dst, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // offset and fuzzyRatio, the scale between the bitmap and the editor, are both computed
        // above.
        EffectUtil.applyOnSave(canvas, myImageViewDrawableOverlay, offset, fuzzyRatio);
        // The thread takes newBitmap from here, and the listener hears the outcome only after the
        // file has been written or has failed.
        new SavePictureThread(onPhotoSaveListener, temp).startWithBitmap(newBitmap);
    }

    /**
     * Private so the only instance comes from getManager; the observer is registered before the
     * first scan starts, so a change during that scan is seen.
     */
    private LocalPhotoManager() {
        registerObserver();
        query();
    }

    public Map<String, List<Photo>> getFolderMap() {
        return mFolderMap;
    }

    /**
     * Photos from any folder named PapayaCamera, or null before the first published scan or when
     * no such folder was found.
     */
    public List<Photo> getPapayaList() {
        return mFolderMap != null ? mFolderMap.get(PAPAYA_ALBUM_NAME) : null;
    }

    /**
     * Lists keep the cursor's DATE_MODIFIED-descending order, so index 0 is the album's most
     * recently modified photo.
     */
    public String getPapayaLastPhoto() {
        List<Photo> photos = getPapayaList();
        return Utils.isNotEmpty(photos) ? photos.get(0).getPath() : null;
    }

    /**
     * A listener added after a scan has finished gets onQueryFinished at once and stays registered
     * for later scans; one added before the scan ends is told by finishQuery. Duplicates are not
     * added twice.
     */
    public synchronized void addQueryListener(OnQueryListener onQueryListener) {
        if (onQueryListener != null) {
            if (queryStatus == 2 && onQueryListener != null) {
                onQueryListener.onQueryFinished();
            }
            if (!mQueryListeners.contains(onQueryListener)) {
                mQueryListeners.add(onQueryListener);
            }
        }
    }

    public synchronized void removeQueryListener(OnQueryListener onQueryListener) {
        if (mQueryListeners.contains(onQueryListener)) {
            mQueryListeners.remove(onQueryListener);
        }
    }

    /**
     * Created lazily by getManager and not reset anywhere in this class.
     */
    private static LocalPhotoManager manager;
    /**
     * Every read and write of this list happens inside a synchronized method of the instance.
     */
    private List<OnQueryListener> mQueryListeners = new ArrayList<>();
    /**
     * Maps a parent directory's name, not its full path, to its photos, so folders with the same
     * name in different places share one list. finishQuery replaces it as a whole, and the
     * published map is not changed in place here.
     */
    private Map<String, List<Photo>> mFolderMap;
    private int queryStatus = 0; // 0 not start, 1 running, 2 finished, 3 running and changed since

    /**
     * The first call creates the instance, which registers the observer and starts the first scan.
     */
    public static LocalPhotoManager getManager() {
        if (manager == null) {
            manager = new LocalPhotoManager();
        }
        return manager;
    }

    /**
     * With a null handler, onChange arrives on a binder thread. Resetting queryStatus to 0 lets
     * query() start a fresh scan after a finished one; during a running scan, status 3 makes
     * finishQuery start it.
     */
    private ContentObserver contentObserver = new ContentObserver(null) {
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            synchronized (LocalPhotoManager.this) {
                queryStatus = queryStatus == 1 ? 3 : 0;
                query();
            }
        }
    };

    /**
     * Watches the external images collection for inserts, updates and deletions.
     */
    private void registerObserver() {
        CameraManager.getApplicationContext().getContentResolver()
                .registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, contentObserver);
    }

    /**
     * Starts a scan only from status 0; while one is running (1 or 3) or after one has finished
     * (2), calling this does nothing. The scan fills its own map and publishes it only through
     * finishQuery.
     */
    private synchronized void query() {
        if (queryStatus <= 0) {
            queryStatus = 1;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Uri imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

                    ContentResolver contentResolver = CameraManager.getApplicationContext()
                            .getContentResolver();

                    // Sorted newest-modified first; every column is fetched, but only DATA and
                    // DATE_MODIFIED are read.
                    Cursor cursor = contentResolver.query(imageUri, null, null,
                            null, MediaStore.Images.Media.DATE_MODIFIED + " " + " desc");

                    if (cursor != null && cursor.getCount() > 0) {
                        int count = 0;
                        Map<String, List<Photo>> folderMap = new HashMap<>(cursor.getCount());
                        while (cursor.moveToNext()) {
                            String path = null;
                            try {
                                // A failure to read the path is ignored and the row skipped, as
                                // are rows whose file no longer exists on disk.
                                path = cursor.getString(cursor
                                        .getColumnIndex(MediaStore.Images.Media.DATA));
                            } catch (Exception e) {
                            }

                            if (!Utils.isEmpty(path)) {
                                File file = new File(path);
                                if (file.exists()) {
                                    Photo item = new Photo();
                                    item.setPath(path);
                                    long date = cursor.getLong(cursor
                                            .getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED));
                                    item.setDate(date);

                                    // Grouping uses only the name of the parent directory, so a
                                    // photo in any folder called Camera goes under the key Camera.
                                    String folderName = new File(path)
                                            .getParentFile().getName();

                                    List<Photo> itemList = folderMap.get(folderName);

                                    if (itemList == null) {
                                        itemList = new ArrayList<>(8);
                                        folderMap.put(folderName, itemList);
                                    }

                                    itemList.add(item);
                                    count++;
                                    // Every 100 photos added, listeners get onQueryUpdate;
                                    // mFolderMap still holds the previous result at that point,
                                    // because the new map is published only by finishQuery.
                                    if (count % 100 == 0) {
                                        /**
                                         * in case that the user query too large
                                         * photos
                                         */
                                        fireListener(false);
                                    }
                                }
                            }
                        }
                        // Runs on the scan thread before the cursor is closed, so listeners'
                        // onQueryFinished also runs on this thread.
                        finishQuery(folderMap);
                    } else {
                        // A null or empty cursor still reports the scan as finished; an empty one
                        // clears the previous result.
                        finishQuery(cursor != null ? new HashMap<String, List<Photo>>() : null);
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }).start();
        }
    }

    /**
     * Ends a scan under the manager's lock, so that addQueryListener either finds it finished or
     * has its listener in the list before it is told. A null map keeps the previous result. A
     * change seen during the scan (status 3) starts a fresh one.
     */
    private synchronized void finishQuery(Map<String, List<Photo>> folderMap) {
        if (folderMap != null) {
            mFolderMap = folderMap;
        }
        fireListener(true);
        // Example: a scan that ends in status 1 leaves 2 and the following query() returns at
        // once; one that ends in status 3 leaves 0, so query() starts the rescan the observer
        // asked for.
        queryStatus = queryStatus == 3 ? 0 : 2;
        query();
    }

    /**
     * Listeners are called on the scanning thread, not the UI thread, under the manager's lock.
     */
    private synchronized void fireListener(boolean isQueryFinished) {
        // The lock is reentrant and the loop reads the live list by index, so a listener may add a
        // listener from inside its callback.
        for (int i = 0; i < mQueryListeners.size(); i++) {
            OnQueryListener queryListener = mQueryListeners.get(i);

            if (isQueryFinished) {
                queryListener.onQueryFinished();
            } else {
                queryListener.onQueryUpdate();
            }
        }
    }
}
