/*
 * Sticker variant of the effect manager, created lazily as a singleton; the first getManager call
 * starts loading stickers.
 */
package com.jalvedex.manager;

import com.jalvedex.model.StickerEffect;

public class StickerManager extends EffectBaseManager<StickerEffect> {

    private static StickerManager mEffectManager;

    private StickerManager() {
        super();
    }

    public static synchronized StickerManager getManager() {
        if (mEffectManager == null) {
            mEffectManager = new StickerManager();
        }
        return mEffectManager;
    }

}
