/*
 * Provides the filter variant of the effect manager as a lazily created singleton. Its combined
 * list always starts with a newly built "Original" filter in "NONE" mode that counts as
 * downloaded, so the untouched image can be selected like any other filter.
 */
package com.jalvedex.manager;

import com.jalvedex.model.FilterEffect;

import java.util.ArrayList;
import java.util.List;

public class FilterManager extends EffectBaseManager<FilterEffect> {

    private static FilterManager mEffectManager;

    private FilterManager() {
        super();
    }

    /**
     * Synchronized so that concurrent first calls create one instance; creating it starts the base
     * class's loading thread.
     */
    public static synchronized FilterManager getManager() {
        if (mEffectManager == null) {
            mEffectManager = new FilterManager();
        }
        return mEffectManager;
    }

    @Override
    public List getAllEffects() {
        // The base class returns a fresh list, so inserting at index 0 does not change any stored
        // list.
        List<FilterEffect> list = (List<FilterEffect>) super.getAllEffects();
        if (list == null) {
            list = new ArrayList<FilterEffect>();
        }
        list.add(0, generateNoneFilter());
        return list;
    }

    private FilterEffect generateNoneFilter() {
        FilterEffect noneFilter = new FilterEffect();
        noneFilter.category = "Original";
        noneFilter.filterMode = "NONE";
        noneFilter.isDownloaded = true;
        return noneFilter;
    }
}
