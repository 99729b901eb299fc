/*
 * Checks that the test runtime creates the application as ApplicationDelegate, and that its
 * onCreate has stored that same object as the shared context the model classes read preferences
 * through.
 */
package com.pelnenix.bearing.client;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApplicationDelegateTest {

    @Test
    public void appStartsAsApplicationDelegate() {
        Object app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof ApplicationDelegate);
        assertSame(app, ApplicationDelegate.getContext());
    }
}
