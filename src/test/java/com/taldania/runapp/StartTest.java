/*
 * Checks the start wiring: the started activity is the one that both MainActivity and the bridge
 * context report, and the package's module is named CommonModule.
 */
package com.taldania.runapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void packageGivesTheModuleOnTheStartedActivity() {
        Host host = new Host();
        assertSame(host.activity, MainActivity.getActivity());
        assertSame(host.activity, host.context.getCurrentActivity());
        assertEquals("CommonModule", host.module.getName());
    }
}
