package com.hp.gatewaysjs;

import org.junit.platform.launcher.LauncherSession;
import org.junit.platform.launcher.LauncherSessionListener;

import stubs.mixin.StandInMixinService;

/**
 * Starts the stand-in mixin service when the JUnit Platform opens its session, before any test
 * class (and so any mixin target) loads.
 */
public class MixinSessionListener implements LauncherSessionListener {
    @Override
    public void launcherSessionOpened(LauncherSession session) {
        // Bootstrapping at session open comes before any test class loads, so every mixin target
        // is woven.
        StandInMixinService.bootstrap();
    }

    @Override
    public void launcherSessionClosed(LauncherSession session) {
        // Failures are only printed here. MixinsTest is what fails on them.
        if (!StandInMixinService.failures().isEmpty()) {
            System.err.println("[mixin] failures: " + StandInMixinService.failures());
        }
    }
}
