/*
 * Runs the maintainer's repair list and MaintainDetailActivity against the seeded server, logged
 * in through Backend.loginAs. setUp gives room 501 two reported goods and one repair photo, and
 * room 502 one good, so the two detail screens differ. The tests cover paging and refresh, the
 * detail lists, opening the door, finishing a repair with and without photos, a session that ends
 * during the upload, and leaving while the list loads.
 */
package rz.hotel.system

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import rz.hotel.server.HotelServer
import rz.hotel.system.activity.MainActivity
import rz.hotel.system.activity.MaintainDetailActivity
import rz.hotel.system.adapter.RoomAdapter

/** The maintainer's home: the repair list, and repair work on a room of it. */
@RunWith(RobolectricTestRunner::class)
class MaintainTest {
    private lateinit var main: MainActivity
    private lateinit var list: RecyclerView

    @Before
    fun setUp() {
        Backend.connect()
        Backend.loginAs(HotelServer.MAINTAINER_PHONE)
        Backend.server.room("501").apply { reported = listOf(1, 4); wx_pic = listOf("upload/w1.png") }
        Backend.server.room("502").reported = listOf(2)
        main = Ui.open(MainActivity::class.java, Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java))
        list = main.findViewById(R.id.rvRoomList)
    }

    private fun rooms() = (list.adapter as RoomAdapter).data.map { it.room_sn }

    /**
     * The first nextStarted clears any earlier intent, so the second one returns the intent the
     * row tap started.
     */
    private fun open(row: Int): MaintainDetailActivity {
        Ui.nextStarted()
        Ui.tapRow(list, row)
        return Ui.open(MaintainDetailActivity::class.java, Ui.nextStarted()!!)
    }

    /**
     * Reads the items of a BaseQuickAdapter-backed list on the detail screen, found by view id.
     */
    private fun MaintainDetailActivity.data(id: Int) = (findViewById<RecyclerView>(id).adapter as BaseQuickAdapter<*, *>).data

    @Test
    fun repairListRefreshesAndPagesByTen() {
        assertEquals(listOf("501", "502", "503"), rooms())
        (101..112).forEach { Backend.server.room("$it").room_status = 5 }
        // Rooms 101 to 112 now also qualify, and after the pull the first page holds ten of the
        // fifteen rows: 101 to 110.
        Ui.pull(main.findViewById(R.id.swipeLayout))
        assertEquals((101..110).map { "$it" }, rooms())
        Ui.loadMoreUnapplied(list)
        Ui.pull(main.findViewById(R.id.swipeLayout)) // the late next page must not land on the new first one
        // Scrolling to the last row loads the next page, which appends 111, 112 and 501 to 503
        // exactly once, giving fifteen rows.
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        Backend.settle()
        assertEquals((101..112).map { "$it" } + listOf("501", "502", "503"), rooms())
    }

    @Test
    fun detailShowsReportedGoodsAndPictures() {
        val screen = open(0)
        assertEquals("501", screen.findViewById<TextView>(R.id.tvTitle).text.toString())
        assertEquals(listOf("空调"), screen.data(R.id.rvDamage).map { (it as rz.hotel.system.data.Good).name })
        assertEquals(listOf("毛巾"), screen.data(R.id.rvLost).map { (it as rz.hotel.system.data.Good).name })
        // Stored picture paths are shown as full addresses on the server; the pick list holds only
        // the add-picture placeholder.
        assertEquals(listOf(Backend.server.address("upload/w1.png")), screen.data(R.id.rvImg1))
        assertEquals(listOf(R.mipmap.picture_add), screen.data(R.id.rvImg2))

        val other = open(1)
        // Room 502 has one reported good and no photo, so only the damage list is shown.
        assertEquals(View.VISIBLE, other.findViewById<View>(R.id.rvDamage).visibility)
        assertEquals(View.GONE, other.findViewById<View>(R.id.rvLost).visibility)
        assertEquals(View.GONE, other.findViewById<View>(R.id.rvImg1).visibility)
    }

    @Test
    fun doorOpensFromTheRepairDetail() {
        open(2).findViewById<View>(R.id.tvRemoteOpenDoor).performClick()
        Ui.tapInDialog("确定")
        assertEquals("开门成功", ShadowToast.getTextOfLatestToast())
        // Confirming the dialog opens the door, and the server counts exactly one opening for 503.
        assertEquals(1, Backend.server.room("503").doorOpenings)
    }

    @Test
    fun repairFinishedWithAndWithoutPhotosGoesToInspection() {
        val screen = open(0)
        Ui.pickPhotos(screen, screen.findViewById(R.id.rvImg2), "fixed.png")
        screen.findViewById<View>(R.id.btnMaintainFinish).performClick()
        Ui.tapInDialog("确定")
        assertEquals("维修完成", ShadowToast.getTextOfLatestToast())
        assertTrue(screen.isFinishing)
        val room = Backend.server.room("501")
        // Finishing sets room 501 to status 3 and empties its reported goods; the uploaded photo
        // is stored as upload/1_fixed.png.
        assertEquals(listOf(3, 0), listOf(room.room_status, room.reported.size))
        assertEquals(listOf("upload/1_fixed.png"), room.ywx_pic)

        val plain = open(1)
        plain.findViewById<View>(R.id.btnMaintainFinish).performClick()
        Ui.tapInDialog("确定")
        assertEquals(3, Backend.server.room("502").room_status)
        // Once both rooms are finished, a refresh leaves only 503 in the list.
        Ui.pull(main.findViewById(R.id.swipeLayout))
        assertEquals(listOf("503"), rooms())
    }

    @Test
    fun anEndedSessionDuringThePhotoUploadClosesTheWaitDialog() {
        val screen = open(0)
        Ui.pickPhotos(screen, screen.findViewById(R.id.rvImg2), "fixed.png")
        // Emptying the server's tokens makes the server refuse the upload's request as an ended
        // session.
        Backend.server.tokens.clear()
        screen.findViewById<View>(R.id.btnMaintainFinish).performClick()
        Ui.tapInDialog("确定")
        assertEquals("请重新登录", ShadowToast.getTextOfLatestToast())
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun leavingWhileTheListLoadsDoesNotCrash() {
        // The activity goes through its whole lifecycle inside a block synchronized on the server.
        // settle then runs whatever request and callback remain, and the test passes if none of
        // them throws.
        synchronized(Backend.server) { Robolectric.buildActivity(MainActivity::class.java).setup().pause().stop().destroy() }
        Backend.settle()
    }
}
