package com.jalvedex;

import android.os.Looper;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import server.AppServer;

import static org.junit.Assert.assertTrue;

/**
 * Runs a test in Robolectric with the server replacement up (stubs/hosts points the app's hosts at it).
 */
@RunWith(AppTestBase.Runner.class)
public abstract class AppTestBase {
    protected static AppServer server;

    /** One server for the whole run: each Robolectric sandbox has its own statics, so it is kept in the JVM's properties. */
    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            server = (AppServer) System.getProperties().get(AppServer.class.getName());
        }
        if (server == null) {
            server = new AppServer();
            server.start();
            System.getProperties().put(AppServer.class.getName(), server);
        }
    }

    /** Loads the server replacement outside the sandboxes, so that every sandbox sees the same AppServer class. */
    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
            return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                    .doNotAcquirePackage("server.").build();
        }
    }

    /** Frames wait for the clock, so the home page's endless arrow animation lets the looper idle. */
    @Before
    public void pauseFrames() {
        ShadowChoreographer.setPaused(true);
    }

    /** Runs the main looper (and its delayed tasks) until the condition holds, for at most 20 s. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        ShadowLooper main = org.robolectric.Shadows.shadowOf(Looper.getMainLooper());
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            main.idleFor(java.time.Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
