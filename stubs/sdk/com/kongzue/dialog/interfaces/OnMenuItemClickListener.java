/* Stand-in for Kongzue DialogV3's menu listener (see com.kongzue.dialog.v3.BottomMenu). */
package com.kongzue.dialog.interfaces;

public interface OnMenuItemClickListener {
    void onClick(String text, int index);
}
