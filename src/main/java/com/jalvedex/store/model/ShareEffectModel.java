package com.jalvedex.store.model;

import java.io.Serializable;

/**
 * An effect image to share: its URL and the title shown with it.
 */
public class ShareEffectModel implements Serializable {
    public String url;
    public String name;
}
