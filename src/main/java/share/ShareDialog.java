/*
 * Builds a dialog without a window title whose grid lists the activities the package manager
 * reports for a plain-text ACTION_SEND, then shares the app's store page with the one tapped. The
 * Builder gathers corner radius, column count, a title color resource and an optional listener.
 * build() inflates the layout and queries the package manager once. It hands that same result list
 * to both the grid adapter and the click handler, so a clicked position indexes the list directly.
 * After sharing, the listener receives the chosen app's label and the dialog closes; ShareDialog
 * itself only exposes show().
 */
package share;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.drarenor.transitworld.netherlands.R;

import java.util.List;

/**
 * A grid of the apps that can share text. A tap shares the app's store link with that app.
 */
public class ShareDialog {

    public interface OnOptionSelectedListener {
        void onOptionSelected(String text);
    }

    /**
     * The finished dialog from Builder.build(); show() only displays it, so all setup happens
     * before construction.
     */
    private final Dialog dialog;

    private ShareDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    public void show() {
        dialog.show();
    }

    public static class Builder {
        private final Activity activity;
        /**
         * In dp: build() multiplies it by screen density, so 8 on a density-2.0 screen gives a 16
         * px radius; left unset it is 0, which gives square corners.
         */
        private float cornerRadius;
        private int columnCount = 3;
        /**
         * A color resource id, not a color value; build() resolves it with ContextCompat.getColor
         * for the title text.
         */
        private int accentColor = R.color.primary;
        private OnOptionSelectedListener listener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setCornerRadius(float cornerRadius) {
            this.cornerRadius = cornerRadius;
            return this;
        }

        public Builder setColumnCount(int columnCount) {
            this.columnCount = columnCount;
            return this;
        }

        public Builder setAccentColor(int colorRes) {
            this.accentColor = colorRes;
            return this;
        }

        public Builder setOnOptionSelected(OnOptionSelectedListener listener) {
            this.listener = listener;
            return this;
        }

        public ShareDialog build() {
            Dialog dialog = new Dialog(activity);
            // Android requires window features to be requested before content is set, so this call
            // must come before setContentView.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.share_dialog);
            float density = activity.getResources().getDisplayMetrics().density;
            GradientDrawable background = new GradientDrawable();
            background.setColor(Color.WHITE);
            background.setCornerRadius(cornerRadius * density);
            // Replacing the window background with the white rounded shape is what makes the
            // corner radius visible.
            dialog.getWindow().setBackgroundDrawable(background);
            ((TextView) dialog.findViewById(R.id.share_title))
                    .setTextColor(ContextCompat.getColor(activity, accentColor));

            PackageManager pm = activity.getPackageManager();
            // Queried once per build with no flags; this list backs both the adapter and the click
            // handler below, so their positions agree.
            List<ResolveInfo> apps = pm.queryIntentActivities(
                    new Intent(Intent.ACTION_SEND).setType("text/plain"), 0);
            // 48 dp in pixels, for example 144 px at density 3.0; the int cast drops any fraction.
            int iconSize = (int) (48 * density);
            GridView grid = dialog.findViewById(R.id.share_grid);
            grid.setNumColumns(columnCount);
            // The GridView shows this view instead of the grid when the query returned no apps.
            grid.setEmptyView(dialog.findViewById(R.id.share_empty));
            // Resource 0 is never inflated by ArrayAdapter because getView is overridden and
            // inflates share_item itself.
            grid.setAdapter(new ArrayAdapter<ResolveInfo>(activity, 0, apps) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // Reuses a recycled cell when the grid offers one; the root of share_item must
                    // be a TextView for this cast.
                    TextView item = (TextView) (convertView != null ? convertView
                            : LayoutInflater.from(activity).inflate(R.layout.share_item, parent, false));
                    ResolveInfo app = getItem(position);
                    Drawable icon = app.loadIcon(pm);
                    // setCompoundDrawables draws with the drawable's own bounds, so they must be
                    // set first; this gives every icon the same square size.
                    icon.setBounds(0, 0, iconSize, iconSize);
                    item.setCompoundDrawables(null, icon, null, null);
                    item.setText(app.loadLabel(pm));
                    return item;
                }
            });
            grid.setOnItemClickListener((parent, view, position, id) -> {
                ResolveInfo app = apps.get(position);
                // The explicit class name sends the intent straight to the tapped activity,
                // without a system chooser.
                Intent share = new Intent(Intent.ACTION_SEND)
                        .setType("text/plain")
                        .putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id="
                                + activity.getPackageName())
                        .setClassName(app.activityInfo.packageName, app.activityInfo.name);
                activity.startActivity(share);
                if (listener != null) {
                    // The listener hears the label only after the share activity has been started.
                    listener.onOptionSelected(app.loadLabel(pm).toString());
                }
                dialog.dismiss();
            });
            return new ShareDialog(dialog);
        }
    }
}
