// Stand-in for Amazon APS ads (not served): there is no bidder here, so every bid fails.
package com.amazon.device.ads;

import android.os.Handler;
import android.os.Looper;

public class DTBAdRequest {
    private DTBAdSize[] sizes = {};

    public void setSizes(DTBAdSize... sizes) {
        this.sizes = sizes;
    }

    public void loadAd(DTBAdCallback callback) {
        String slot = sizes.length > 0 ? sizes[0].slotUUID : "";
        new Handler(Looper.getMainLooper()).post(() -> callback.onFailure(new AdError("No bid for slot " + slot)));
    }
}
