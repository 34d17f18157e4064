/*
 * Stand-in for Kongzue DialogV3's CustomDialog (not served by any registry): an Android Dialog
 * showing the given layout, handed to OnBindView before it shows.
 */
package com.kongzue.dialog.v3;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

import com.kongzue.dialog.util.BaseDialog;

public final class CustomDialog extends BaseDialog {
    public interface OnBindView {
        void onBind(CustomDialog dialog, View v);
    }

    private final AppCompatActivity activity;
    private final int layoutId;
    private final OnBindView onBindView;
    private ALIGN align = ALIGN.DEFAULT;
    private Dialog dialog;

    private CustomDialog(AppCompatActivity activity, int layoutId, OnBindView onBindView) {
        this.activity = activity;
        this.layoutId = layoutId;
        this.onBindView = onBindView;
    }

    public static CustomDialog build(AppCompatActivity activity, int layoutId, OnBindView onBindView) {
        return new CustomDialog(activity, layoutId, onBindView);
    }

    public CustomDialog setAlign(ALIGN align) {
        this.align = align;
        return this;
    }

    public CustomDialog show() {
        View view = LayoutInflater.from(activity).inflate(layoutId, null);
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(0));
            window.setGravity(align.gravity);
        }
        if (onBindView != null) {
            onBindView.onBind(this, view);
        }
        dialog.show();
        return this;
    }

    public void doDismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
