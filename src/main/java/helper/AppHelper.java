/*
 * Reads the billing_enabled flag and opens Play Store pages, with openStore falling back from the
 * market: URI to the https page.
 */
package helper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.drarenor.transitworld.netherlands.R;

public class AppHelper {

    public static boolean isBillingEnabled(Context context) {
        return context.getResources().getBoolean(R.bool.billing_enabled);
    }

    /**
     * Opens the developer's page of apps by id through openStore.
     */
    public static void openAppsPage(Activity activity, String packageName, String developerId, String referrer) {
        openStore(activity, "market://dev?id=" + developerId,
                "https://play.google.com/store/apps/developer?id=" + developerId);
    }

    // Opens the store app, or the store's web page when no store app is installed.
    public static void openStore(Activity activity, String marketUri, String webUri) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(marketUri)));
        } catch (ActivityNotFoundException e) {
            // If no app handles the web intent either, that exception is not caught and reaches
            // the caller.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webUri)));
        }
    }
}
