// Stand-in for the maker's analytics client (no analytics service here): writes events to the Android log.
package analytics;

import android.app.Application;
import android.content.Context;
import android.util.Log;

public class AnalyticsClient {
    private static final AnalyticsClient INSTANCE = new AnalyticsClient();
    private boolean trackingEnabled;

    public static AnalyticsClient getInstance() {
        return INSTANCE;
    }

    public AnalyticsClient initialize(Context context, String apiKey) {
        return this;
    }

    // Sessions are the service's to follow; there is none here
    public void attachApplication(Application application) {
    }

    public void setTrackingEnabled(boolean enabled) {
        trackingEnabled = enabled;
    }

    public void logEvent(String event) {
        if (trackingEnabled) {
            Log.d("Analytics", event);
        }
    }
}
