// Stand-in for MagicFilter's MagicEngine (the GL filter renderer): the chosen filter is kept, not drawn.
package com.seu.magicfilter;

import com.seu.magicfilter.camera.CameraEngine;
import com.seu.magicfilter.filter.helper.MagicFilterType;
import com.seu.magicfilter.helper.SavePictureThread;
import com.seu.magicfilter.widget.base.MagicBaseView;

import java.io.File;

public class MagicEngine {

    private final MagicBaseView magicBaseView;
    private MagicFilterType filterType = MagicFilterType.NONE;
    private float filterRate = 1f;

    private MagicEngine(MagicBaseView magicBaseView) {
        this.magicBaseView = magicBaseView;
    }

    public void setFilter(MagicFilterType type) {
        filterType = type;
    }

    public void setFilterRate(float rate) {
        filterRate = rate;
    }

    public void switchCamera() {
        CameraEngine.switchCamera();
    }

    public void savePicture(File file, SavePictureThread.OnPictureSaveListener listener) {
        magicBaseView.savePicture(file, listener);
    }

    public static class Builder {

        public MagicEngine build(MagicBaseView magicBaseView) {
            return new MagicEngine(magicBaseView);
        }
    }
}
