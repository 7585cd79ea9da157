/*
 * Plain serializable pair of an effect id and its use count.
 */
package com.jalvedex.model;

import java.io.Serializable;

public class EffectUseCount implements Serializable {
    public long effectId;

    public int useCount;
}
