/* Stand-in for Kongzue DialogV3's base dialog (see DialogSettings): where a dialog sits. */
package com.kongzue.dialog.util;

import android.view.Gravity;

public abstract class BaseDialog {
    public enum ALIGN {
        DEFAULT(Gravity.CENTER), TOP(Gravity.TOP), BOTTOM(Gravity.BOTTOM);

        public final int gravity;

        ALIGN(int gravity) {
            this.gravity = gravity;
        }
    }
}
