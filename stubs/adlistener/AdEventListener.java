// Stand-in for the maker's ad-event listener.
package adlistener;

public interface AdEventListener {
    void onAdLoaded();

    void onAdOpened();

    void onAdTapped();

    void onAdFailed(String reason);

    void onAdAction(String action);

    void onAdClosed();
}
