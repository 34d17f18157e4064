package rz.hotel.system

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** What a user sees and taps: views by their text, the dialog on top, the screen opened next. */
object Ui {
    fun find(root: View, text: String): View? {
        if (root is TextView && root.text.toString() == text) return root
        if (root is ViewGroup) {
            for (i in 0 until root.childCount) find(root.getChildAt(i), text)?.let { return it }
        }
        return null
    }

    fun dialog(): Dialog = ShadowDialog.getLatestDialog().also { check(it.isShowing) { "no dialog up" } }

    /** Taps the view showing that text in the dialog on top, then lets the requests finish. */
    fun tapInDialog(text: String) {
        find(dialog().window!!.decorView, text)!!.performClick()
        Backend.settle()
    }

    fun tapRow(list: RecyclerView, position: Int) {
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        Backend.settle()
    }

    fun nextStarted(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    /** Builds and shows the activity the intent names, as the system would, and lets it load. */
    fun <T : Activity> open(type: Class<T>, intent: Intent): T {
        val activity = Robolectric.buildActivity(type, intent).setup().get()
        Backend.settle()
        return activity
    }
}
