// Stand-in for MagicFilter's image view: shows the bitmap it is given and saves that bitmap.
package com.seu.magicfilter.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.seu.magicfilter.helper.SavePictureThread;
import com.seu.magicfilter.widget.base.MagicBaseView;

import java.io.File;

public class MagicImageView extends MagicBaseView {

    private Bitmap bitmap;

    public MagicImageView(Context context) {
        super(context);
    }

    public MagicImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScaleType(ScaleType scaleType) {
        setScaleType(ImageView.ScaleType.valueOf(scaleType.name()));
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        bitmap = bm;
        super.setImageBitmap(bm);
    }

    public void requestRender() {
        invalidate();
    }

    @Override
    public void savePicture(File file, SavePictureThread.OnPictureSaveListener listener) {
        // Saves the bitmap as it was given, with no filter applied, unlike MagicFilter, which
        // saves the filtered image.
        new SavePictureThread(file, bitmap, listener).start();
    }
}
