// Stand-in for Amazon APS ads (not served): the settings are taken, but no bid can be made here.
package com.amazon.device.ads;

import android.content.Context;

public class AdRegistration {
    private static AdRegistration instance;

    private AdRegistration() {
    }

    public static AdRegistration getInstance(String appKey, Context context) {
        if (instance == null) {
            instance = new AdRegistration();
        }
        return instance;
    }

    public static void setAdNetworkInfo(DTBAdNetworkInfo info) {
    }

    public static void setMRAIDSupportedVersions(String[] versions) {
    }

    public static void setMRAIDPolicy(MRAIDPolicy policy) {
    }

    public static void useGeoLocation(boolean enabled) {
    }

    public static void enableLogging(boolean enabled) {
    }

    public static void enableTesting(boolean enabled) {
    }
}
