/*
 * Stand-in for Kongzue DialogV3's BottomMenu (not served by any registry): an Android Dialog at the
 * bottom with one row per item; a tap closes it and reports the item's text and index.
 */
package com.kongzue.dialog.v3;

import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.kongzue.dialog.interfaces.OnMenuItemClickListener;
import com.kongzue.dialog.util.BaseDialog;

public final class BottomMenu extends BaseDialog {
    private BottomMenu() {
    }

    /**
     * Unlike the library's BottomMenu, whose show returns the menu and adds a cancel button below
     * the items by default, this stub returns nothing and draws only the item rows.
     */
    public static void show(AppCompatActivity activity, String[] items,
                            final OnMenuItemClickListener listener) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        for (int i = 0; i < items.length; i++) {
            final String text = items[i];
            final int index = i;
            TextView row = new TextView(activity);
            row.setText(text);
            row.setGravity(Gravity.CENTER);
            row.setPadding(padding, padding, padding, padding);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    listener.onClick(text, index);
                }
            });
            layout.addView(row, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        dialog.setContentView(layout);
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
