/*
 * Checks the manager's home room lists inside a real MainActivity: paging, refresh, error
 * recovery, what a tapped row opens, and the check-out and room-change dialogs. setUp logs in,
 * builds the activity and settles the backend, so the tabs' first pages are in place before a test
 * reads them. Tabs are reached through Ui.homeTab and Ui.homeList, and rooms compares adapter data
 * by room_sn. Cases are set up by changing records or tokens directly on Backend.server and are
 * restored when a later step needs the session again.
 */
package rz.hotel.system

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.loadmore.LoadMoreStatus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import rz.hotel.server.HotelServer
import rz.hotel.system.activity.MainActivity
import rz.hotel.system.activity.MaintainDetailActivity
import rz.hotel.system.activity.RoomDetailActivity
import rz.hotel.system.adapter.RoomAdapter
import rz.hotel.system.data.Room
import rz.hotel.system.fragment.RoomListFragment

@RunWith(RobolectricTestRunner::class)
class RoomListTest {
    /**
     * Built fresh in setUp; every helper reads its tabs from it.
     */
    private lateinit var main: MainActivity

    @Before
    fun setUp() {
        Backend.connect()
        Backend.loginAs(HotelServer.MANAGER_PHONE)
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Lets the first page of each tab land before any test reads a list.
        Backend.settle()
    }

    /** The list of the manager's tab at that index: 空闲 已入住 需查房 需清理 需维修. */
    private fun tab(index: Int): RoomListFragment = Ui.homeTab(main, index) as RoomListFragment

    private fun list(index: Int): RecyclerView = Ui.homeList(main, index)

    /**
     * Room numbers in adapter order, which is the order the rows show.
     */
    private fun rooms(index: Int) = (list(index).adapter as RoomAdapter).data.map { it.room_sn }

    private fun scrollToEnd(list: RecyclerView) {
        // Showing the last row makes the load-more module ask for the next page, and settle lets
        // that answer land.
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        Backend.settle()
    }

    @Test
    fun checkedInRowShowsNumberAndEndDate() {
        val row = list(1).findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals(View.GONE, row.findViewById<View>(R.id.tvRoomName).visibility)
        assertEquals("201", row.findViewById<TextView>(R.id.tvRoomName1).text.toString())
        assertEquals("入住时间截止至：2026-12-20", row.findViewById<TextView>(R.id.tvEndTime).text.toString())
    }

    @Test
    fun scrollingLoadsTheNextPageAndRefreshStartsAgain() {
        // A page holds 10 rooms. The first request gives 101 to 110, the second gives 111 and 112,
        // and then the module reports End.
        assertEquals((101..110).map { "$it" }, rooms(0))
        scrollToEnd(list(0))
        assertEquals((101..112).map { "$it" }, rooms(0))
        val adapter = list(0).adapter as RoomAdapter
        assertEquals(LoadMoreStatus.End, adapter.loadMoreModule.loadMoreStatus)

        // Room 101 leaves the free state on the server. The refresh reloads from page one, so the
        // list becomes 102 to 111, and 112 comes with the next page.
        Backend.server.room("101").room_status = 3
        list(0).scrollToPosition(0) // a pull to refresh starts at the top
        Ui.pull(tab(0).requireView().findViewById(R.id.swipeLayout))
        assertEquals((102..111).map { "$it" }, rooms(0))
        scrollToEnd(list(0))
        assertEquals((102..112).map { "$it" }, rooms(0))
    }

    @Test
    fun anErrorShowsItsMessageAndLoadMoreCanBeTriedAgain() {
        // The tokens are saved so the session can be restored after the failure.
        val tokens = Backend.server.tokens.toMap()
        Backend.server.tokens.clear()
        scrollToEnd(list(0))
        assertEquals("请重新登录", ShadowToast.getTextOfLatestToast())
        val module = (list(0).adapter as RoomAdapter).loadMoreModule
        // A failed page leaves the module at Fail, and the last row becomes the one that retries.
        assertEquals(LoadMoreStatus.Fail, module.loadMoreStatus)

        Backend.server.tokens.putAll(tokens)
        // The stored token is written again too, because the 请重新登录 answer removed it on the
        // client.
        rz.hotel.system.util.Preference.putValue("token", tokens.keys.first())
        Ui.tapRow(list(0), list(0).adapter!!.itemCount - 1)
        // 12 rooms: the 10 already shown plus the 2 of the retried page.
        assertEquals(12, rooms(0).size)
    }

    @Test
    fun tappingARoomOpensWhatItsStateNeeds() {
        // Drains any earlier started intent, so the next read belongs to the tap.
        Ui.nextStarted()
        Ui.tapRow(list(0), 0)
        val free = Ui.nextStarted()!!
        assertEquals(RoomDetailActivity::class.java.name, free.component!!.className)
        assertEquals("101", free.getParcelableExtra<Room>("room")!!.room_sn)
        Ui.tapRow(list(4), 0)
        assertEquals(MaintainDetailActivity::class.java.name, Ui.nextStarted()!!.component!!.className)
        Ui.tapRow(list(1), 0)
        // A checked-in room opens no screen, only a dialog offering 换房.
        assertNull(Ui.nextStarted())
        Ui.find(Ui.dialog().window!!.decorView, "换房")!!
    }

    @Test
    fun checkOutMovesTheRoomToInspection() {
        Ui.tapRow(list(1), 0)
        Ui.tapInDialog("退房")
        assertEquals("确定退房？", (Ui.find(Ui.dialog().window!!.decorView, "确定退房？") as TextView).text)
        Ui.tapInDialog("确定")
        assertEquals("退房成功", ShadowToast.getTextOfLatestToast())
        // 201 leaves the checked-in list at once. It shows in the inspection tab only after that
        // tab refreshes, ahead of 301 to 303.
        assertEquals(listOf("202", "203", "204"), rooms(1))
        assertEquals(3, Backend.server.room("201").room_status)
        tab(2).refresh()
        Backend.settle()
        assertEquals(listOf("201", "301", "302", "303"), rooms(2))
    }

    @Test
    fun roomChangeMovesTheStayToAFreeRoomAndCancelChangesNothing() {
        Ui.tapRow(list(1), 1)
        Ui.tapInDialog("换房")
        Ui.tapInDialog("取消")
        assertEquals(1, Backend.server.room("202").room_status)

        Ui.tapRow(list(1), 1)
        Ui.tapInDialog("换房")
        Ui.tapInDialog("确定")
        assertEquals("换房成功", ShadowToast.getTextOfLatestToast())
        val moved = Backend.server.room("101")
        // Free room 101 takes status 1 and live_id 9002. Room 202 gets status 3, the same status a
        // check-out gives 201.
        assertEquals(listOf(1, 9002, 3), listOf(moved.room_status, moved.live_id, Backend.server.room("202").room_status))
        assertEquals(listOf("101", "201", "203", "204"), rooms(1))
    }

    @Test
    fun leavingWhileTheListsLoadDoesNotCrash() {
        // Holding the server's lock keeps its answers back, so the activity is destroyed while its
        // list requests are still pending. The settle then delivers those answers after the screen
        // is gone.
        synchronized(Backend.server) { Robolectric.buildActivity(MainActivity::class.java).setup().pause().stop().destroy() }
        Backend.settle()
    }
}
