// Stand-in for the maker's ad manager (plain: it keeps its listener; no ads of its own here).
package admanager;

import android.app.Activity;

import adlistener.AdEventListener;

public class AdManager {
    private AdEventListener eventListener;

    public AdManager(Activity activity) {
    }

    public void configure(boolean bannerEnabled, boolean interstitialEnabled) {
    }

    public void setEventListener(AdEventListener listener) {
        eventListener = listener;
    }
}
