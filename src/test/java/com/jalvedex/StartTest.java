package com.jalvedex;

import android.app.Activity;
import android.content.Intent;

import com.jalvedex.main.LauchActivity;
import com.jalvedex.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTestBase {
    @Test
    public void splashOpensHomePage() {
        ActivityController<LauchActivity> splash = Robolectric.buildActivity(LauchActivity.class).setup();
        waitFor("main page", () -> shadowOf(splash.get()).getNextStartedActivity() != null || splash.get().isFinishing());
        assertTrue(splash.get().isFinishing());
    }
}
