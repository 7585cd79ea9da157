// Stand-in for MagicFilter's camera preview (a GL surface in the real library): a plain view that holds the camera open while attached and saves its own drawing.
package com.seu.magicfilter.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.seu.magicfilter.camera.CameraEngine;
import com.seu.magicfilter.helper.SavePictureThread;
import com.seu.magicfilter.widget.base.MagicBaseView;

import java.io.File;

public class MagicCameraView extends MagicBaseView {

    public MagicCameraView(Context context) {
        super(context);
    }

    public MagicCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        CameraEngine.openCamera();
        CameraEngine.startSelectPreview();
    }

    @Override
    protected void onDetachedFromWindow() {
        CameraEngine.releaseCamera();
        super.onDetachedFromWindow();
    }

    @Override
    public void savePicture(File file, SavePictureThread.OnPictureSaveListener listener) {
        int width = getWidth();
        int height = getHeight();
        ViewGroup.LayoutParams lp = getLayoutParams();
        if ((width <= 0 || height <= 0) && lp != null) {
            width = lp.width;
            height = lp.height;
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
        // Nothing draws camera frames into this plain view, so the saved JPEG holds only the
        // view's own drawing, unlike MagicFilter, which saves the filtered camera picture.
        draw(new Canvas(bitmap));
        new SavePictureThread(file, bitmap, listener).start();
    }
}
