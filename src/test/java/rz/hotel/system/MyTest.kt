/*
 * Checks the 我的 tab as a logged-in cleaner: feedback needs at least six characters, about opens
 * the privacy policy, and log-out drops the token and shows the log-in form. setUp selects the
 * second bottom tab before each test.
 */
package rz.hotel.system

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import rz.hotel.server.HotelServer
import rz.hotel.system.activity.AboutActivity
import rz.hotel.system.activity.FeedbackActivity
import rz.hotel.system.activity.LoginActivity
import rz.hotel.system.activity.MainActivity
import rz.hotel.system.util.ApiConfig
import rz.hotel.system.util.Preference

/** The 我的 tab: feedback, about and log-out. */
@RunWith(RobolectricTestRunner::class)
class MyTest {
    private lateinit var main: MainActivity

    @Before
    fun setUp() {
        Backend.connect()
        Backend.loginAs(HotelServer.CLEANER_PHONE)
        main = Ui.open(MainActivity::class.java, Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java))
        main.findViewById<TabLayout>(R.id.mainTabLayout).getTabAt(1)!!.select()
        Backend.settle()
        // Clears the intent from any earlier start, so each test's nextStarted sees only its own.
        Ui.nextStarted()
    }

    /**
     * Settles after the click so that any request the tap made has been answered.
     */
    private fun tap(id: Int) {
        main.findViewById<View>(id).performClick()
        Backend.settle()
    }

    @Test
    fun feedbackNeedsSixCharacters() {
        tap(R.id.tvFeedback)
        val feedback = Ui.open(FeedbackActivity::class.java, Ui.nextStarted()!!)
        // Four characters are rejected with a toast, and the screen stays open.
        feedback.findViewById<EditText>(R.id.etFeedback).setText("空调坏了")
        feedback.findViewById<View>(R.id.tvSubmit).performClick()
        assertEquals("请填写不少于6个字的描述", ShadowToast.getTextOfLatestToast())
        assertFalse(feedback.isFinishing)
        // Seven characters are accepted with thanks, and the screen closes.
        feedback.findViewById<EditText>(R.id.etFeedback).setText("房间空调不制冷")
        feedback.findViewById<View>(R.id.tvSubmit).performClick()
        assertEquals("提交成功！感谢反馈与建议", ShadowToast.getTextOfLatestToast())
        assertTrue(feedback.isFinishing)
    }

    @Test
    fun aboutOpensThePrivacyPolicy() {
        tap(R.id.tvAbout)
        val about = Ui.open(AboutActivity::class.java, Ui.nextStarted()!!)
        about.findViewById<View>(R.id.tvPrivacy).performClick()
        val browser = Ui.nextStarted()!!
        assertEquals(Intent.ACTION_VIEW, browser.action)
        // The policy opens as an ACTION_VIEW intent on ApiConfig.PRIVACY_URL, left to whatever app
        // handles it.
        assertEquals(Uri.parse(ApiConfig.PRIVACY_URL), browser.data)
        about.findViewById<View>(R.id.ibBack).performClick()
        assertTrue(about.isFinishing)
    }

    @Test
    fun logoutDropsTheTokenAndShowsLogIn() {
        tap(R.id.btnLogout)
        // The token is emptied and the home finishes, so the new LoginActivity shows its form
        // instead of skipping to the home.
        assertEquals("", Preference.getValue(Preference.TOKEN, ""))
        assertTrue(main.isFinishing)
        val login = Ui.open(LoginActivity::class.java, Ui.nextStarted()!!)
        assertEquals(LoginActivity::class.java, login.javaClass)
        assertFalse(login.isFinishing)
        // The phone from the last log-in is still filled in.
        assertEquals(HotelServer.CLEANER_PHONE, login.findViewById<EditText>(R.id.etPhone).text.toString())
    }
}
