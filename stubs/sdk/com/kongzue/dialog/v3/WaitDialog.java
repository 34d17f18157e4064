/*
 * Stand-in for Kongzue DialogV3's WaitDialog (not served by any registry): one non-cancelable
 * Android Dialog with a spinner and a message; show replaces the one that is up.
 */
package com.kongzue.dialog.v3;

import android.app.Dialog;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.kongzue.dialog.util.BaseDialog;

public final class WaitDialog extends BaseDialog {
    private static Dialog current;

    private WaitDialog() {
    }

    /**
     * The library's WaitDialog.show returns the dialog it shows, while this stub's show returns
     * nothing.
     */
    public static void show(AppCompatActivity activity, String text) {
        dismiss();
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        int padding = (int) (24 * activity.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(activity));
        TextView message = new TextView(activity);
        message.setText(text);
        layout.addView(message);
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        dialog.setCancelable(false);
        dialog.show();
        current = dialog;
    }

    public static void dismiss() {
        if (current != null) {
            if (current.isShowing()) {
                current.dismiss();
            }
            current = null;
        }
    }
}
