/*
 * Builds and shows a title-less about dialog from the given texts and icon, filling the version
 * from the package manager. The privacy link opens its URL as a view intent, and the three
 * optional buttons each get the listener given for them.
 */
package about;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarenor.transitworld.netherlands.R;

public class AboutDialog {

    /**
     * Shows the app's icon, name, version and developer with a privacy policy link. The purchase,
     * privacy options and more apps buttons show only when their listener is given.
     */
    public static void show(Activity activity, String appName, String developer, String packageName,
                            String privacyUrl, int icon, boolean billingEnabled, boolean premium,
                            View.OnClickListener purchaseListener, View.OnClickListener privacyListener,
                            View.OnClickListener moreAppsListener) {
        Dialog dialog = new Dialog(activity);
        // Window features must be requested before setContentView, or the platform rejects the
        // request.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.about_dialog);
        ((ImageView) dialog.findViewById(R.id.about_app_icon)).setImageResource(icon);
        ((TextView) dialog.findViewById(R.id.about_app_name)).setText(appName);
        ((TextView) dialog.findViewById(R.id.about_developer)).setText(developer);
        try {
            // If the package is not found, the version field keeps whatever the layout gives it.
            String version = activity.getPackageManager().getPackageInfo(packageName, 0).versionName;
            ((TextView) dialog.findViewById(R.id.about_version))
                    .setText(activity.getString(R.string.about_version, version));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        dialog.findViewById(R.id.about_privacy_link).setOnClickListener(
                v -> activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(privacyUrl))));
        showButton(dialog.findViewById(R.id.about_purchase), purchaseListener);
        showButton(dialog.findViewById(R.id.about_privacy_options), privacyListener);
        showButton(dialog.findViewById(R.id.about_more_apps), moreAppsListener);
        dialog.show();
    }

    private static void showButton(View button, View.OnClickListener listener) {
        // A null listener leaves the button's visibility and click handling as the layout sets
        // them.
        if (listener != null) {
            button.setOnClickListener(listener);
            button.setVisibility(View.VISIBLE);
        }
    }
}
