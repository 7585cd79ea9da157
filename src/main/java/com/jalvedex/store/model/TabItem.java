package com.jalvedex.store.model;

/**
 * One store tab: title string, icon drawable and the fragment class it shows.
 */
public class TabItem {
    private int title;
    private int icon;
    private Class<?> fragment;

    public TabItem(int title, int icon, Class<?> fragment) {
        this.title = title;
        this.icon = icon;
        this.fragment = fragment;
    }

    public int getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }

    public Class<?> getFragment() {
        return fragment;
    }
}
