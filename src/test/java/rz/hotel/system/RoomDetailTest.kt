/*
 * Checks the room detail screen for each state it is opened from. The home tab index passed to
 * Ui.openRoom picks a room in that state: tab 0 gives 101, tab 2 gives 301 and tab 3 gives 401.
 * Tests seed the server's room records and uploads first, then read the title, state, buttons and
 * the two picture grids rvImg1 and rvImg2. Shown pictures become full server addresses through
 * Backend.server.address. Finishing flows are confirmed through the dialog and checked on the
 * server record, down to a photo's upload key and bytes.
 */
package rz.hotel.system

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import rz.hotel.server.HotelServer
import rz.hotel.system.activity.RoomDetailActivity
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class RoomDetailTest {

    @Before
    fun setUp() {
        Backend.connect()
        // Must come before detail(), because opening a room goes through the home lists, which
        // load under this login.
        Backend.loginAs(HotelServer.MANAGER_PHONE)
    }

    /**
     * Always takes row 0 of the tab, which is the room each test seeds.
     */
    private fun detail(tab: Int) = Ui.openRoom(RoomDetailActivity::class.java, tab, 0)

    private fun RoomDetailActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * The grid's data: server addresses for pictures already stored, or the add placeholder in a
     * grid that takes new photos.
     */
    private fun RoomDetailActivity.pictures(id: Int) =
        (findViewById<RecyclerView>(id).adapter as BaseQuickAdapter<*, *>).data

    @Test
    fun inspectionShowsRepairPicturesAndPreviewsThem() {
        // Seeded before the screen opens, so that the detail shows these lists.
        Backend.server.room("301").apply {
            wx_pic = listOf("upload/w1.png", "upload/w2.png")
            ywx_pic = listOf("upload/y1.png")
        }
        // Only w1 gets content, for the URL read below.
        Backend.server.uploads["upload/w1.png"] = byteArrayOf(1, 2, 3)
        val screen = detail(2)
        assertEquals(listOf("301", "需查房", "查房完成"), listOf(screen.text(R.id.tvTitle), screen.text(R.id.tvState), screen.text(R.id.btnFinish)))
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.llPic).visibility)
        // rvImg1 shows wx_pic and rvImg2 shows ywx_pic, each turned into a full address.
        assertEquals(listOf("upload/w1.png", "upload/w2.png").map(Backend.server::address), screen.pictures(R.id.rvImg1))
        assertEquals(listOf(Backend.server.address("upload/y1.png")), screen.pictures(R.id.rvImg2))
        // Fetches the grid's first entry from the test server, which proves it is a URL that
        // serves the uploaded bytes.
        assertArrayEquals(byteArrayOf(1, 2, 3), URL(screen.pictures(R.id.rvImg1)[0] as String).readBytes())
        // Adapter position 2 is the second picture because of the header. Tapping it opens the
        // preview.
        Ui.tapPicture(screen.findViewById(R.id.rvImg1), 2)
        assertEquals("com.luck.picture.lib.PictureExternalPreviewActivity", Ui.nextStarted()!!.component!!.className)
    }

    @Test
    fun cleaningShowsItsFinishButtonAndTheUploadGrid() {
        Backend.server.room("401").ql_pic = listOf("upload/q1.png")
        val screen = detail(3)
        assertEquals(listOf("需清理", "清理完成"), listOf(screen.text(R.id.tvState), screen.text(R.id.btnFinish)))
        assertEquals(View.VISIBLE, screen.findViewById<AppCompatButton>(R.id.btnFinish).visibility)
        // A room that already needs cleaning hides the tvClear entry.
        assertEquals(View.GONE, screen.findViewById<View>(R.id.tvClear).visibility)
        assertEquals(listOf(Backend.server.address("upload/q1.png")), screen.pictures(R.id.rvImg1))
        // rvImg2 starts with only the placeholder; it collects the photos that go up with 清理完成.
        assertEquals(listOf(R.mipmap.picture_add), screen.pictures(R.id.rvImg2))
    }

    @Test
    fun doorOpensOnlyAfterConfirming() {
        val screen = detail(0)
        screen.findViewById<View>(R.id.tvRemoteOpenDoor).performClick()
        assertTrue(Ui.find(Ui.dialog().window!!.decorView, "确定远程开启101的门？") != null)
        Ui.tapInDialog("取消")
        // Cancel must leave the counter at 0; only 确定 opens the door.
        assertEquals(0, Backend.server.room("101").doorOpenings)
        screen.findViewById<View>(R.id.tvRemoteOpenDoor).performClick()
        Ui.tapInDialog("确定")
        assertEquals("开门成功", ShadowToast.getTextOfLatestToast())
        assertEquals(1, Backend.server.room("101").doorOpenings)
    }

    @Test
    fun inspectionFinishedWithoutPhotosFreesTheRoom() {
        val screen = detail(2)
        screen.findViewById<View>(R.id.btnFinish).performClick()
        Ui.tapInDialog("确定")
        assertEquals("查房完成", ShadowToast.getTextOfLatestToast())
        assertTrue(screen.isFinishing)
        // Finishing the inspection with no photos picked still frees room 301, and the screen
        // finishes itself.
        assertEquals(0, Backend.server.room("301").room_status)
    }

    @Test
    fun cleaningFinishedUploadsThePhotosLeftAfterADelete() {
        val screen = detail(3)
        val grid = screen.findViewById<RecyclerView>(R.id.rvImg2)
        val (a, b) = Ui.pickPhotos(screen, grid, "a.png", "b.png")
        // Newest photo first, placeholder last.
        assertEquals(listOf(b.path, a.path, R.mipmap.picture_add), screen.pictures(R.id.rvImg2))
        // Position 1 is data index 0, which is b, so a remains.
        Ui.deletePicture(grid, 1)
        assertEquals(listOf(a.path, R.mipmap.picture_add), screen.pictures(R.id.rvImg2))
        screen.findViewById<View>(R.id.btnFinish).performClick()
        Ui.tapInDialog("确定")
        assertEquals("清理完成", ShadowToast.getTextOfLatestToast())
        val room = Backend.server.room("401")
        assertEquals(0, room.room_status)
        // Only the remaining photo is sent. Its key is numbered 1, and the server holds the file's
        // exact bytes.
        assertEquals(listOf("upload/1_a.png"), room.yql_pic)
        assertArrayEquals(a.readBytes(), Backend.server.uploads["upload/1_a.png"])
    }

    @Test
    fun anEndedSessionDuringThePhotoUploadClosesTheWaitDialog() {
        val screen = detail(3)
        Ui.pickPhotos(screen, screen.findViewById(R.id.rvImg2), "a.png")
        // The tokens are cleared on the server only, so the upload is refused while the wait
        // dialog is up.
        Backend.server.tokens.clear()
        screen.findViewById<View>(R.id.btnFinish).performClick()
        Ui.tapInDialog("确定")
        assertEquals("请重新登录", ShadowToast.getTextOfLatestToast())
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }
}
