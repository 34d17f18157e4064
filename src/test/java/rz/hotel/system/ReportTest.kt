/*
 * Drives the clean and repair flows that start from the first free room's detail screen, through
 * the real activities and the test Backend. Each test reaches its screen through fromDetail, fills
 * in photos and goods with the Ui helpers, and confirms the dialog. It then checks the toast, the
 * return to MainActivity and what the server stored for room 101. The Ui helpers that tap also
 * settle the Backend, so an assertion right after a tap sees the finished requests. The lists and
 * grids here carry a header at adapter position 0, so adapter positions run one ahead of data
 * indices.
 */
package rz.hotel.system

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.luck.picture.lib.config.PictureSelectionConfig
import com.lzy.okgo.OkGo
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import rz.hotel.server.HotelServer
import rz.hotel.system.activity.ClearAddPictureActivity
import rz.hotel.system.activity.MainActivity
import rz.hotel.system.activity.RoomDetailActivity
import rz.hotel.system.activity.SelectMaintainTypeActivity
import rz.hotel.system.adapter.MaintainTypeAdapter

/** 清理 and 维修 from a free room's detail: photos, goods, and the requests they end in. */
@RunWith(RobolectricTestRunner::class)
class ReportTest {

    /**
     * Runs before every test, because fromDetail taps a row of the home list, and that list is
     * loaded under this manager session.
     */
    @Before
    fun setUp() {
        Backend.connect()
        Backend.loginAs(HotelServer.MANAGER_PHONE)
    }

    /**
     * Opens row 0 of tab 0, which these tests treat as room 101. It taps the given button on the
     * detail screen and builds whatever activity that tap started. The !! fails the test if the
     * tap started nothing.
     */
    private fun <T : android.app.Activity> fromDetail(button: Int, type: Class<T>): T {
        val detail = Ui.openRoom(RoomDetailActivity::class.java, 0, 0)
        detail.findViewById<View>(button).performClick()
        return Ui.open(type, Ui.nextStarted()!!)
    }

    /**
     * Reads the adapter's data rather than its views: photo paths in grid order, with the add
     * placeholder R.mipmap.picture_add kept last.
     */
    private fun pictures(grid: RecyclerView) = (grid.adapter as BaseQuickAdapter<*, *>).data

    /**
     * Consumes the next started intent, so it must come after the confirm that sends the user
     * home.
     */
    private fun assertHome() = assertEquals(MainActivity::class.java.name, Ui.nextStarted()!!.component!!.className)

    @Test
    fun cleanSendsTheRoomToCleaningWithThePhotos() {
        val screen = fromDetail(R.id.tvClear, ClearAddPictureActivity::class.java)
        val grid = screen.findViewById<RecyclerView>(R.id.rvImg)
        // New photos go to the front, so the data now reads c, b, a, placeholder.
        val (a, b, c) = Ui.pickPhotos(screen, grid, "a.png", "b.png", "c.png")
        // Adapter position 2 is data index 1, which is b because of the header. Deleting it leaves
        // c, a.
        Ui.deletePicture(grid, 2)
        assertEquals(listOf(c.path, a.path, R.mipmap.picture_add), pictures(grid))
        // Position 3 is the placeholder. With two photos left, the picker opens with maxSelectNum
        // 7.
        Ui.tapPicture(grid, 3)
        assertEquals(7, PictureSelectionConfig.getInstance().maxSelectNum)
        // Drops the picker's intent, so the next read sees what the following tap starts.
        Ui.nextStarted()
        Ui.tapPicture(grid, 2)
        // Position 2 now holds photo a, and tapping a photo opens the full-screen preview instead
        // of the picker.
        assertEquals("com.luck.picture.lib.PictureExternalPreviewActivity", Ui.nextStarted()!!.component!!.className)

        screen.findViewById<View>(R.id.tvAck).performClick()
        assertNotNull(Ui.find(Ui.dialog().window!!.decorView, "确定清理101房间？"))
        Ui.tapInDialog("确定")
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast())
        assertHome()
        val room = Backend.server.room("101")
        assertEquals(4, room.room_status)
        // Upload keys are numbered in the order the photos are sent, which follows the grid: c
        // first, then a. The placeholder is not sent.
        assertEquals(listOf("upload/1_c.png", "upload/2_a.png"), room.ql_pic)
    }

    @Test
    fun repairReportsTheSelectedGoodsDamagedFirst() {
        val screen = fromDetail(R.id.tvMaintain, SelectMaintainTypeActivity::class.java)
        val damaged = screen.findViewById<RecyclerView>(R.id.rvDamage)
        val lost = screen.findViewById<RecyclerView>(R.id.rvLost)
        assertEquals(listOf("空调", "电视", "热水器"), (damaged.adapter as MaintainTypeAdapter).data.map { it.name })
        // Each list opens with a header row at position 0, so the goods sit at positions 1 to 3.
        val header = { list: RecyclerView -> list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.tvHeadTitle).text }
        assertEquals(listOf("损坏物品", "遗失物品"), listOf(header(damaged), header(lost)))

        screen.findViewById<View>(R.id.tvAck).performClick()
        // Confirming with nothing selected gives only this toast.
        assertEquals("请选择物品", ShadowToast.getTextOfLatestToast())
        Ui.tapRow(damaged, 2)
        val check = damaged.findViewHolderForAdapterPosition(2)!!.itemView.findViewById<ImageView>(R.id.ivSelect)
        assertNotNull(check.background)
        // Row 1 is tapped twice, so 空调 ends up unselected. Only 电视 and 热水器 stay checked, and a
        // check shows as a background on ivSelect.
        Ui.tapRow(damaged, 3)
        Ui.tapRow(damaged, 1)
        Ui.tapRow(damaged, 1)
        assertNull(damaged.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<ImageView>(R.id.ivSelect).background)
        Ui.tapRow(lost, 2)
        Ui.pickPhotos(screen, screen.findViewById(R.id.rvImg), "broken.png")

        screen.findViewById<View>(R.id.tvAck).performClick()
        Ui.tapInDialog("确定")
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast())
        assertHome()
        val room = Backend.server.room("101")
        // The list is the room status 5 followed by the reported ids, with the two damaged goods
        // before the lost one from row 2 of rvLost.
        assertEquals(listOf(5, 2, 3, 5), listOf(room.room_status) + room.reported)
        assertEquals(listOf("upload/1_broken.png"), room.wx_pic)
    }

    @Test
    fun repairOfLostGoodsOnlyWithoutPhotos() {
        val screen = fromDetail(R.id.tvMaintain, SelectMaintainTypeActivity::class.java)
        Ui.tapRow(screen.findViewById(R.id.rvLost), 1)
        screen.findViewById<View>(R.id.tvAck).performClick()
        Ui.tapInDialog("确定")
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast())
        val room = Backend.server.room("101")
        // Lost goods alone are enough, and the stored picture list stays empty when no photo was
        // picked.
        assertEquals(listOf(5, 4), listOf(room.room_status) + room.reported)
        assertEquals(listOf<String>(), room.wx_pic)
    }

    @Test
    fun anUnreadableUploadAnswerShowsTheFailure() {
        val client = OkGo.getInstance().okHttpClient
        // Answers only the upload path, with an HTML page and status 200. The failure therefore
        // comes from an answer that cannot be read, not from the HTTP status; every other request
        // goes through.
        OkGo.getInstance().setOkHttpClient(client.newBuilder().addInterceptor { chain ->
            if (!chain.request().url.encodedPath.endsWith("wor_upload")) chain.proceed(chain.request())
            else Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200)
                .message("OK").body("<html>busy</html>".toResponseBody()).build()
        }.build())
        val screen = fromDetail(R.id.tvClear, ClearAddPictureActivity::class.java)
        Ui.pickPhotos(screen, screen.findViewById(R.id.rvImg), "a.png")
        screen.findViewById<View>(R.id.tvAck).performClick()
        Ui.tapInDialog("确定")
        assertEquals("图片上传失败", ShadowToast.getTextOfLatestToast())
        // The wait dialog is closed, and the room keeps status 0 because no status change reached
        // the server.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertEquals(0, Backend.server.room("101").room_status)
    }

    @Test
    fun anEndedSessionDuringThePhotoUploadClosesTheWaitDialog() {
        val clean = fromDetail(R.id.tvClear, ClearAddPictureActivity::class.java)
        Ui.pickPhotos(clean, clean.findViewById(R.id.rvImg), "a.png")
        // A second home and detail screen opens while the clean screen still holds its picked
        // photo, so both screens confirm under the same ended session.
        val repair = fromDetail(R.id.tvMaintain, SelectMaintainTypeActivity::class.java)
        Ui.tapRow(repair.findViewById(R.id.rvLost), 1)
        Ui.pickPhotos(repair, repair.findViewById(R.id.rvImg), "b.png")
        // Ends the session on the server only. The client still sends its stored token, and the
        // server refuses it.
        Backend.server.tokens.clear()
        for (screen in listOf(clean, repair)) {
            screen.findViewById<View>(R.id.tvAck).performClick()
            Ui.tapInDialog("确定")
            assertEquals("请重新登录", ShadowToast.getTextOfLatestToast())
            assertFalse(ShadowDialog.getLatestDialog().isShowing)
        }
    }
}
