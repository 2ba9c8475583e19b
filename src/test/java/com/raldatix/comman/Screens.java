/*
 * Static helpers the account tests share: fields are filled with setText, clicks go through
 * performClick, and waits poll TestBackend.await until an activity is started or the expected
 * toast appears. A failed wait is rethrown with the latest toast text, so a test reports what the
 * screen showed instead of only timing out.
 */
package com.raldatix.comman;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.raldatix.TestBackend;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Small steps shared by the account tests: type, click, wait for the next screen or a toast. */
final class Screens {

    private Screens() {
    }

    static String email(String prefix) {
        // nanoTime differs from call to call, so each prefix yields a new address, e.g. reg
        // followed by the digits and @example.com.
        return prefix + System.nanoTime() + "@example.com";
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** Waits for the next started activity, checks its class and returns its intent. */
    static Intent next(Activity activity, Class<?> expected) throws InterruptedException {
        try {
            // Only peeks, leaving the intent queued; getNextStartedActivity below removes it, so a
            // later next waits for the following start.
            TestBackend.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        } catch (AssertionError e) {
            throw new AssertionError("no " + expected.getSimpleName() + " started; toast: " + ShadowToast.getTextOfLatestToast());
        }
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static void awaitToast(String text) throws InterruptedException {
        try {
            TestBackend.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        } catch (AssertionError e) {
            // On timeout this equality assertion fails with both the expected and the actual toast
            // text in its message.
            assertEquals(text, ShadowToast.getTextOfLatestToast());
        }
    }
}
