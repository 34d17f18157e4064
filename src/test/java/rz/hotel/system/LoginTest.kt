/*
 * Drives LoginActivity against Backend's server. Each test types a seed user's phone and password,
 * taps log-in and waits with Backend.settle. It then builds the MainActivity that the log-in
 * started and checks what that role sees: managers get five room-state tabs, cleaners two, and
 * maintainers a single repair list with no tab bar. A wrong password and an unknown stored token
 * are checked too.
 */
package rz.hotel.system

import android.app.Activity
import android.content.Intent
import android.widget.Button
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import rz.hotel.server.HotelServer
import rz.hotel.system.activity.LoginActivity
import rz.hotel.system.activity.MainActivity
import rz.hotel.system.adapter.RoomAdapter
import rz.hotel.system.util.Preference

@RunWith(RobolectricTestRunner::class)
class LoginTest {

    @Before
    fun setUp() = Backend.connect()

    /**
     * Returns the login activity itself; Robolectric only records started intents, so the home has
     * to be built separately with home.
     */
    private fun logIn(phone: String, password: String = HotelServer.PASSWORD): LoginActivity {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.etPhone).setText(phone)
        login.findViewById<EditText>(R.id.etPassword).setText(password)
        login.findViewById<Button>(R.id.btnLogin).performClick()
        Backend.settle()
        return login
    }

    /**
     * Fails unless the next intent started by from targets MainActivity, then builds the activity
     * from that intent and settles its first requests.
     */
    private fun home(from: Activity): MainActivity {
        val next = shadowOf(from).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        Backend.settle()
        return main
    }

    private fun tabs(main: MainActivity): List<String> {
        // R.id.tabLayout is the room-state tab bar inside the home page, not the bottom
        // mainTabLayout.
        val tabLayout = main.findViewById<TabLayout>(R.id.tabLayout)
        return (0 until tabLayout.tabCount).map { tabLayout.getTabAt(it)!!.text.toString() }
    }

    @Test
    fun managerSeesFiveStatesWithTheHotelsRooms() {
        val login = logIn(HotelServer.MANAGER_PHONE)
        assertTrue(login.isFinishing)
        // A default of -1 makes a missing value fail the comparison; the manager's type is stored
        // as 0.
        val stored = listOf(Preference.getValue(Preference.TYPE, -1), Preference.getValue(Preference.HOTEL_ID, -1))
        assertEquals(listOf(0, HotelServer.HOTEL_ID), stored)
        val main = home(login)
        assertEquals(listOf("空闲", "已入住", "需查房", "需清理", "需维修"), tabs(main))
        val mainTabs = main.findViewById<TabLayout>(R.id.mainTabLayout)
        assertEquals(2, mainTabs.tabCount)
        // The first fragment is the home page; its child fragments are the room-state pages, in
        // tab order.
        val rooms = main.supportFragmentManager.fragments.first().childFragmentManager.fragments
            .map { (it.requireView().findViewById<RecyclerView>(R.id.rvRoomList).adapter as RoomAdapter).data }
        // Each page holds the seeded rooms of its state; 101 heads the first list, and the 已入住
        // page holds only rooms with status 1.
        assertEquals(listOf(10, 4, 3, 3, 3), rooms.map { it.size })
        assertEquals("101", rooms[0][0].room_sn)
        assertEquals(listOf(1), rooms[1].map { it.room_status }.distinct())
    }

    @Test
    fun cleanerSeesInspectionAndCleaning() {
        assertEquals(listOf("需查房", "需清理"), tabs(home(logIn(HotelServer.CLEANER_PHONE))))
    }

    @Test
    fun maintainerSeesTheRepairList() {
        val main = home(logIn(HotelServer.MAINTAINER_PHONE))
        assertNull(main.findViewById(R.id.tabLayout))
        val list = main.findViewById<RecyclerView>(R.id.rvRoomList).adapter as RoomAdapter
        assertEquals(listOf("501", "502", "503"), list.data.map { it.room_sn })
    }

    @Test
    fun wrongPasswordShowsTheServersMessage() {
        val login = logIn(HotelServer.MANAGER_PHONE, "wrong")
        assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast())
        // When the server rejects the password, the form stays open and nothing is stored.
        assertTrue(!login.isFinishing)
        assertEquals("", Preference.getValue(Preference.TOKEN, ""))
    }

    @Test
    fun storedTokenOpensTheHomeAndAnUnknownOneLeadsBackToLogIn() {
        Backend.loginAs(HotelServer.MANAGER_PHONE)
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        assertTrue(login.isFinishing)
        val main = home(login)
        assertEquals(5, tabs(main).size)

        // Any non-empty token passes LoginActivity's check, so the home opens and its first
        // request is the one that rejects the token.
        Preference.putValue(Preference.TOKEN, "unknown")
        val again = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        home(again)
        assertEquals("请重新登录", ShadowToast.getTextOfLatestToast())
        assertEquals("", Preference.getValue(Preference.TOKEN, ""))
        // The return to log-in is started from the application context, so its intent is read from
        // the application's shadow.
        val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, next.component!!.className)
    }
}
