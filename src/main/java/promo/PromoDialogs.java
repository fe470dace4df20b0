/*
 * Helpers for promoting another app. One builds a title-less dialog from promo_dialog that shows
 * the developer name; the other launches an installed app or sends the user to its store listing
 * through AppHelper.openStore. The dialog is returned without being shown, so the caller must call
 * show.
 */
package promo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.Window;
import android.widget.TextView;

import com.drarenor.transitworld.netherlands.R;

import helper.AppHelper;

public class PromoDialogs {

    /**
     * The promoted app's card. Its button calls the activity's openWordGame(View), bound in the
     * layout.
     */
    public static Dialog createPromoDialog(Activity activity, String packageName, String developer,
                                           String promotedPackage) {
        Dialog dialog = new Dialog(activity);
        // Must be requested before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.promo_dialog);
        ((TextView) dialog.findViewById(R.id.promo_developer)).setText(developer);
        return dialog;
    }

    // Starts the app when installed, else opens its store page.
    public static void openApp(Activity activity, String packageName) {
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launcher activity.
        Intent launch = activity.getPackageManager().getLaunchIntentForPackage(packageName);
        if (launch != null) {
            activity.startActivity(launch);
        } else {
            AppHelper.openStore(activity, "market://details?id=" + packageName,
                    "https://play.google.com/store/apps/details?id=" + packageName);
        }
    }
}
