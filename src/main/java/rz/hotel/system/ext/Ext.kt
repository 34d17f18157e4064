/*
 * Small helpers for toasts, visibility, logging and dp conversion.
 */
package rz.hotel.system.ext

import android.content.Context
import android.util.Log
import android.view.View
import android.widget.Toast

fun Context.toast(msg: String) {
    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
}

/**
 * The extension compiles to a static toast(Context, String), the same JVM signature as this
 * function, so this one is renamed.
 */
@JvmName("toastIn")
fun toast(context: Context, msg: String) = context.toast(msg)

fun View.gone() {
    visibility = View.GONE
}

fun View.visible() {
    visibility = View.VISIBLE
}

fun loge(msg: String, tag: String) {
    Log.e(tag, msg)
}

fun logd(msg: String, tag: String) {
    Log.d(tag, msg)
}

/**
 * Adding 0.5 before truncating rounds the result: 3 dp at density 1.5 gives 4.5 + 0.5 = 5 px.
 */
fun Context.dp2px(dp: Int): Int = (dp * resources.displayMetrics.density + 0.5f).toInt()
