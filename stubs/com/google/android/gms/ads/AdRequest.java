/*
 * Stand-in for the ad service's request: the test devices it names.
 */
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

/**
 * Carries only test devices; the ad service's request also holds keywords and targeting.
 */
public final class AdRequest {
    final List<String> testDevices;

    private AdRequest(List<String> testDevices) {
        this.testDevices = testDevices;
    }

    public static final class Builder {
        private final List<String> testDevices = new ArrayList<>();

        public Builder addTestDevice(String device) {
            testDevices.add(device);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(testDevices);
        }
    }
}
