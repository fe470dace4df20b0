/*
 * Builds a custom Dialog from the material_dialog layout. The constructor inflates the layout,
 * colours the header by type and wires both buttons; the chained setters then fill in the title,
 * message, icon and buttons on the same instance before show. Listeners are read at click time, so
 * they can be set in any order, even after show. The setTitleText, setContentText, setConfirmText
 * and setConfirmClickListener methods simply forward to the shorter setters.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.drarenor.transitworld.netherlands.R;

/**
 * A dialog with a coloured header (title, optional icon), a message, a confirm button and an
 * optional cancel button. The setters chain.
 */
public class MaterialDialogBuilder extends Dialog {

    /**
     * Receives the dialog itself; once a callback is set, the dialog stays open unless the
     * callback dismisses it.
     */
    public interface DialogCallback {
        void onClick(@NonNull MaterialDialogBuilder dialog);
    }

    private final ImageView icon;
    private final TextView title;
    private final TextView message;
    private final Button confirm;
    private final Button cancel;
    private DialogCallback confirmListener;
    private DialogCallback cancelListener;

    public MaterialDialogBuilder(Context context, int type) {
        super(context);
        // Window features must be requested before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.material_dialog);
        // The type only picks the header colour: 2 success, 3 warning, 4 custom image.
        int color = type == 2 ? R.color.green_dark : type == 3 ? R.color.dialog_warning : R.color.primary;
        findViewById(R.id.md_header).setBackgroundColor(ContextCompat.getColor(context, color));
        icon = findViewById(R.id.md_icon);
        title = findViewById(R.id.md_title);
        message = findViewById(R.id.md_message);
        confirm = findViewById(R.id.md_confirm);
        cancel = findViewById(R.id.md_cancel);
        // Without a listener a button just closes the dialog.
        confirm.setOnClickListener(v -> {
            if (confirmListener != null) {
                confirmListener.onClick(this);
            } else {
                dismiss();
            }
        });
        cancel.setOnClickListener(v -> {
            if (cancelListener != null) {
                cancelListener.onClick(this);
            } else {
                dismiss();
            }
        });
    }

    public MaterialDialogBuilder setTitle(String text) {
        title.setText(text);
        return this;
    }

    public MaterialDialogBuilder setMessage(String text) {
        message.setText(text);
        // The message view is made visible here, once text is set.
        message.setVisibility(View.VISIBLE);
        return this;
    }

    public MaterialDialogBuilder setIcon(int drawableRes) {
        icon.setImageResource(drawableRes);
        // Likewise, the icon is made visible only when an image is given.
        icon.setVisibility(View.VISIBLE);
        return this;
    }

    public MaterialDialogBuilder setPositiveButton(String text) {
        confirm.setText(text);
        return this;
    }

    /**
     * Sets only the confirm callback; the cancel button uses setCancelClickListener.
     */
    public MaterialDialogBuilder setCallback(DialogCallback callback) {
        confirmListener = callback;
        return this;
    }

    public MaterialDialogBuilder setTitleText(String text) {
        return setTitle(text);
    }

    public MaterialDialogBuilder setContentText(String text) {
        return setMessage(text);
    }

    public MaterialDialogBuilder setConfirmText(String text) {
        return setPositiveButton(text);
    }

    public MaterialDialogBuilder setConfirmClickListener(DialogCallback callback) {
        return setCallback(callback);
    }

    // The cancel button shows only once it has a text.
    public MaterialDialogBuilder setCancelText(String text) {
        cancel.setText(text);
        cancel.setVisibility(View.VISIBLE);
        return this;
    }

    public MaterialDialogBuilder setCancelClickListener(DialogCallback callback) {
        cancelListener = callback;
        return this;
    }

    /**
     * Both close and dismissWithAnimation just call dismiss; no animation is run here.
     */
    public void close() {
        dismiss();
    }

    public void dismissWithAnimation() {
        dismiss();
    }
}
