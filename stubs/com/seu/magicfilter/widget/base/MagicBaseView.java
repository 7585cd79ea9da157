// Stand-in for MagicFilter's base view (a GL surface in the real library): a plain ImageView that saves what it holds.
package com.seu.magicfilter.widget.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.seu.magicfilter.helper.SavePictureThread;

import java.io.File;

public abstract class MagicBaseView extends ImageView {

    public enum ScaleType {
        CENTER_INSIDE
    }

    public MagicBaseView(Context context) {
        super(context);
    }

    public MagicBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract void savePicture(File file, SavePictureThread.OnPictureSaveListener listener);
}
