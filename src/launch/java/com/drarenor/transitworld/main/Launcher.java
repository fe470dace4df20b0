package com.drarenor.transitworld.main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command: HomeActivity under Robolectric, launched as the device's launcher would. It
 * prints what the screen shows, then carries out the steps given in -Dsteps="step; step; ..."
 * (see AppHost.step) and prints the screen after each.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() {
        AppHost host = AppHost.launch();
        System.out.println(host.screen());
        for (String step : System.getProperty("steps", "").split(";")) {
            if (!step.trim().isEmpty()) {
                System.out.println("> " + step.trim());
                host.step(step);
                System.out.println(host.screen());
            }
        }
    }
}
