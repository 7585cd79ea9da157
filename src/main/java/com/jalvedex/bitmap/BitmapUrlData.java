/*
 * Cache key combining an image URL with a target width and height. Two keys are equal only when
 * the URL is non-null and all three values match.
 */
package com.jalvedex.bitmap;

public class BitmapUrlData {

    private String bitmapUrl;

    private int width = 0;
    private int height = 0;
    /**
     * Memoized hash, where 0 means not yet computed.
     */
    int hash = 0;

    public BitmapUrlData() {

    }

    public BitmapUrlData(String url, int width, int height) {
        this.bitmapUrl = url;
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getBitmapUrl() {
        return bitmapUrl;
    }

    public void setBitmapUrl(String bitmapUrl) {
        this.bitmapUrl = bitmapUrl;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof BitmapUrlData) {
            return bitmapUrl != null && bitmapUrl.equals(((BitmapUrlData) o).getBitmapUrl()) && width == ((BitmapUrlData) o).getWidth() && height == ((BitmapUrlData) o).getHeight();
        }
        // Any other type falls back to Object.equals, i.e. reference identity.
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        // Keys with a null or empty URL all hash to 0 and never fill the memo.
        if (bitmapUrl != null && bitmapUrl.length() > 0) {
            if (hash == 0) {
                hash = bitmapUrl.hashCode();
                // Folds width and height in with the multiplier 31, e.g. URL hash h, width 2 and
                // height 3 give 961h + 65.
                hash = 31 * hash + width;
                hash = 31 * hash + height;
            }
            return hash;
        }
        return 0;
    }

}
