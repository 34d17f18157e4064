/*
 * Checks the Preference and HotelUtil rules that the screens rely on, without opening a screen.
 * The default passed to Preference decides how a value is stored and read. A missing key gives
 * back an equal copy of a serializable default. Clearing one key leaves the others. An error
 * answer with code -1, unlike code 1, removes the token and starts LoginActivity.
 */
package rz.hotel.system

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import rz.hotel.system.activity.LoginActivity
import rz.hotel.system.data.HttpResponse
import rz.hotel.system.util.HotelUtil
import rz.hotel.system.util.Preference

/** The rules the screens rest on: how Preference stores values, and what an error answer does. */
@RunWith(RobolectricTestRunner::class)
class RulesTest {

    @Before
    fun setUp() = Backend.connect()

    @Test
    fun theDefaultsTypePicksHowAValueIsStoredAndRead() {
        // The delegate's default 0 makes the stored value an Int. A later read with a Long default
        // therefore fails with ClassCastException.
        var type by Preference(Preference.TYPE, 0)
        type = 2
        assertEquals(2 as Any, Preference.getValue(Preference.TYPE, 0))
        assertThrows(ClassCastException::class.java) { Preference.getValue(Preference.TYPE, 0L) }
        Preference.putValue(Preference.TOKEN, "abc")
        assertEquals("abc", Preference.getValue(Preference.TOKEN, ""))
    }

    @Test
    fun serializableValuesRoundTripAndAMissingOneIsACopyOfTheDefault() {
        val rooms = arrayListOf("301 需查房", "401 需清理")
        Preference.putValue(Preference.ACCOUNT, rooms)
        // An ArrayList default makes the list go through serialization and come back equal.
        assertEquals(rooms, Preference.getValue(Preference.ACCOUNT, arrayListOf<String>()))
        val default = arrayListOf("空")
        val missing = Preference.getValue("missing", default)
        assertEquals(default, missing)
        // The copy is equal but a separate object, so changing the result cannot change the
        // caller's default.
        assertNotSame(default, missing)
    }

    @Test
    fun clearingOneKeyKeepsTheOthers() {
        Preference.putValue(Preference.TOKEN, "abc")
        Preference.putValue(Preference.PHONE, "13800000000")
        Preference.clearPreference(Preference.TOKEN)
        assertFalse(Preference.contains(Preference.TOKEN))
        assertTrue(Preference.contains(Preference.PHONE))
    }

    @Test
    fun onlyCodeMinusOneDropsTheTokenAndOpensLogIn() {
        val app = RuntimeEnvironment.getApplication()
        Preference.putValue(Preference.TOKEN, "abc")
        // Drains earlier intents, so the null check below means this call started no screen.
        Ui.nextStarted()
        HotelUtil.requestErrorDeal(app, HttpResponse("1", "", "房间不存在"))
        assertEquals("房间不存在", ShadowToast.getTextOfLatestToast())
        // Code 1 only shows the message: the token is kept and no screen opens.
        assertEquals("abc", Preference.getValue(Preference.TOKEN, ""))
        assertNull(Ui.nextStarted())

        HotelUtil.requestErrorDeal(app, HttpResponse("-1", "", "请重新登录"))
        assertEquals("请重新登录", ShadowToast.getTextOfLatestToast())
        assertFalse(Preference.contains(Preference.TOKEN))
        assertEquals(LoginActivity::class.java.name, Ui.nextStarted()!!.component!!.className)
    }
}
