package rz.hotel.system

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.io.File
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager2.widget.ViewPager2
import rz.hotel.system.activity.MainActivity
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.tools.DoubleUtils
import com.lzy.okgo.OkGo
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

    /** The page of a home tab (the manager's: 空闲 已入住 需查房 需清理 需维修), as the pager tags it. */
    fun homeTab(main: FragmentActivity, tab: Int): Fragment {
        val home = main.supportFragmentManager.fragments.first()
        val pager = home.requireView().findViewById<ViewPager2>(R.id.viewpager)
        return home.childFragmentManager.findFragmentByTag("f${pager.adapter!!.getItemId(tab)}")!!
    }

    fun homeList(main: FragmentActivity, tab: Int): RecyclerView =
        homeTab(main, tab).requireView().findViewById(R.id.rvRoomList)

    /** Opens the home and taps a room of a tab, as the user does; returns the screen it opens. */
    fun <T : Activity> openRoom(type: Class<T>, tab: Int, row: Int): T {
        val main = open(MainActivity::class.java, Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java))
        nextStarted()
        tapRow(homeList(main, tab), row)
        return open(type, nextStarted()!!)
    }

    fun nextStarted(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    /** Builds and shows the activity the intent names, as the system would, and lets it load. */
    fun <T : Activity> open(type: Class<T>, intent: Intent): T {
        val activity = Robolectric.buildActivity(type, intent).setup().get()
        Backend.settle()
        return activity
    }

    /**
     * Taps a picture of a grid. PictureSelector ignores a second open within 800 ms of its clock,
     * which Robolectric holds still, so its last-open time is cleared first.
     */
    fun tapPicture(grid: RecyclerView, position: Int) {
        DoubleUtils::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, 0)
        tapRow(grid, position)
    }

    /**
     * Plays the picture picker: taps the add placeholder (the grid's last picture), then delivers
     * small real files as PictureSelector's result of compressed pictures, in that order.
     */
    fun pickPhotos(activity: Activity, grid: RecyclerView, vararg names: String): List<File> {
        tapPicture(grid, grid.adapter!!.itemCount - 1)
        val request = shadowOf(activity).nextStartedActivityForResult
        check(request.requestCode == 188) { "the picker was not opened" }
        val files = names.map { name ->
            File(activity.cacheDir, name).apply { writeBytes("photo $name".toByteArray()) }
        }
        val media = files.map {
            LocalMedia().apply { path = it.path; compressPath = it.path; isCompressed = true }
        }
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, PictureSelector.putIntentResult(media))
        Backend.settle()
        return files
    }

    /** Taps the delete mark of the picture at that adapter position. */
    fun deletePicture(grid: RecyclerView, position: Int) {
        grid.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(R.id.ivDelete).performClick()
        Backend.settle()
    }

    /**
     * A pull to refresh: calls the listener that the app gave the layout, as the layout does when
     * its spinner settles (Robolectric does not run that view animation).
     */
    fun pull(swipe: SwipeRefreshLayout) {
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        Backend.settle()
    }

    /**
     * Scrolls to the end of a list, so that it asks for its next page, and waits until the answer
     * is queued for the main thread but not yet applied (the server holds it until then).
     */
    fun loadMoreUnapplied(list: RecyclerView) {
        synchronized(Backend.server) {
            list.scrollToPosition(list.adapter!!.itemCount - 1)
            shadowOf(Looper.getMainLooper()).idle()
        }
        val dispatcher = OkGo.getInstance().okHttpClient.dispatcher
        while (dispatcher.runningCallsCount() > 0) Thread.sleep(5)
    }
}
