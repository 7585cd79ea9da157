// Stand-in for MagicFilter's picture saver: writes a bitmap as a JPEG to a file and calls back with its path ("" on failure).
package com.seu.magicfilter.helper;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SavePictureThread extends Thread {

    private final File file;
    private final Bitmap bitmap;
    private final OnPictureSaveListener listener;

    public SavePictureThread(File file, Bitmap bitmap, OnPictureSaveListener listener) {
        this.file = file;
        this.bitmap = bitmap;
        this.listener = listener;
    }

    @Override
    public void run() {
        String path = "";
        if (bitmap != null) {
            try (FileOutputStream out = new FileOutputStream(file)) {
                if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                    path = file.getAbsolutePath();
                }
            } catch (IOException e) {
                path = "";
            }
        }
        if (path.isEmpty()) {
            file.delete();
        }
        if (listener != null) {
            listener.onSaved(path);
        }
    }

    public interface OnPictureSaveListener {
        void onSaved(String path);
    }
}
