package com.syrelio.smart_field;

import android.os.AsyncTask;

import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * Each test's app starts as a new process would (Robolectric runs them one after another in one
 * JVM): the background work that an earlier test's app left running ends first, and the content
 * providers that this work opened after that test (for its application, with its database) go.
 * Robolectric then drops what the work posted to the main looper, as it sets the looper up.
 */
public class FreshProcess implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        ThreadPoolExecutor background = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (long end = System.currentTimeMillis() + 60000;
                (background.getActiveCount() > 0 || !background.getQueue().isEmpty()) && System.currentTimeMillis() < end; ) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        ShadowContentResolver.reset();
    }
}
