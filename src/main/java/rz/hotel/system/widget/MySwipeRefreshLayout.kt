/*
 * SwipeRefreshLayout with no added behaviour; JvmOverloads gives the constructors that XML
 * inflation calls.
 */
package rz.hotel.system.widget

import android.content.Context
import android.util.AttributeSet
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

class MySwipeRefreshLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : SwipeRefreshLayout(context, attrs)
