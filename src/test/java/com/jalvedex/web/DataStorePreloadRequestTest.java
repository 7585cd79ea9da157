package com.jalvedex.web;

import com.jalvedex.AppTestBase;
import com.jalvedex.model.BaseEffect;
import com.jalvedex.model.FilterEffectResponse;
import com.jalvedex.model.StickerEffectResponse;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class DataStorePreloadRequestTest extends AppTestBase {

    @Test
    public void requestResourcesFillsTheStoreLists() {
        StorePreloadRequest.effectFilterPageList = null;
        StorePreloadRequest.effectFilterList = null;
        StorePreloadRequest.effectStickerPageList = null;
        StorePreloadRequest.effectStickerList = null;
        StorePreloadRequest.requestResources();
        waitFor("the store lists", () -> StorePreloadRequest.effectFilterPageList != null
                && StorePreloadRequest.effectFilterList != null
                && StorePreloadRequest.effectStickerPageList != null
                && StorePreloadRequest.effectStickerList != null);

        assertEquals(Arrays.asList(103L, 105L), ids(StorePreloadRequest.effectFilterPageList));
        assertEquals(Arrays.asList(202L, 204L), ids(StorePreloadRequest.effectStickerPageList));
        List<FilterEffectResponse> filters = StorePreloadRequest.effectFilterList;
        assertEquals(2, filters.size());
        assertEquals("Popular", filters.get(0).catelog);
        assertEquals(Arrays.asList(101L, 102L, 103L), ids(filters.get(0).effects));
        assertEquals("COOL", filters.get(0).effects.get(2).filterMode);
        List<StickerEffectResponse> stickers = StorePreloadRequest.effectStickerList;
        assertEquals("Party", stickers.get(1).catelog);
        assertEquals(Arrays.asList(203L, 204L), ids(stickers.get(1).effects));
        assertEquals(4, stickers.get(1).effects.get(0).resource.size());
        assertTrue(StorePreloadRequest.isRequestSuccess("requestStickerResources"));
    }

    private static List<Long> ids(List<? extends BaseEffect> effects) {
        List<Long> ids = new ArrayList<>();
        for (BaseEffect effect : effects) {
            ids.add(effect.effectId);
        }
        return ids;
    }
}
