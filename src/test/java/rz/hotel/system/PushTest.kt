/*
 * Exercises the app's receivers for the Xiaomi, Meizu, vivo, Huawei and OPPO push SDKs by calling
 * their callbacks directly. It checks the effects: activities started from notification taps or
 * data messages, log lines for status callbacks, and the Huawei push id reaching the server,
 * either at once when logged in or later through LoginActivity. setUp connects Backend and clears
 * pending started intents.
 */
package rz.hotel.system

import android.content.Intent
import android.widget.Button
import android.widget.EditText
import cn.jpush.android.api.JPushInterface
import com.heytap.msp.push.mode.DataMessage
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus
import com.vivo.push.model.UPSNotificationMessage
import com.xiaomi.mipush.sdk.MiPushCommandMessage
import com.xiaomi.mipush.sdk.MiPushMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import rz.hotel.server.HotelServer
import rz.hotel.system.activity.LoginActivity
import rz.hotel.system.activity.MainActivity
import rz.hotel.system.push.MeizuPushMsgReceiver
import rz.hotel.system.push.MiPushReceiver
import rz.hotel.system.push.MyHmsMessageService
import rz.hotel.system.push.VivoPushMessageReceiverImpl
import rz.hotel.system.push.oppo.AppPushMessageService
import rz.hotel.system.push.oppo.PushMessageService
import rz.hotel.system.util.ApiConfig

/** Each test plays a push SDK's part by calling the callbacks the SDK calls. */
@RunWith(RobolectricTestRunner::class)
class PushTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        Backend.connect()
        Ui.nextStarted()
    }

    /**
     * Returns the messages logged under the tag, in order, from Robolectric's log capture.
     */
    private fun logs(tag: String) = ShadowLog.getLogsForTag(tag).map { it.msg }

    /**
     * Builds a Xiaomi command reply. Here resultCode 0 stands for success and any other value for
     * failure, and the fixed reason should appear in the failure log.
     */
    private fun command(name: String, result: Long, vararg args: String) = MiPushCommandMessage().apply {
        command = name
        resultCode = result
        commandArguments = args.toList()
        reason = "网络错误"
    }

    @Test
    fun xiaomiClickOpensTheHomeWithTheExtrasAndCommandsAreLogged() {
        val receiver = MiPushReceiver()
        receiver.onNotificationMessageClicked(app, MiPushMessage().apply {
            topic = "hotel-1"
            extra = mapOf("room" to "301")
        })
        val opened = Ui.nextStarted()!!
        assertEquals(MainActivity::class.java.name, opened.component!!.className)
        assertEquals("301", opened.getStringExtra("room"))
        // Starting an activity from the application context needs NEW_TASK.
        assertTrue(opened.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)

        receiver.onReceivePassThroughMessage(app, MiPushMessage().apply { alias = "staff" })
        receiver.onNotificationMessageArrived(app, MiPushMessage().apply { topic = "t2"; alias = "other" })
        // Reads the receiver's private fields by reflection.
        val field = { name: String -> MiPushReceiver::class.java.getDeclaredField(name).apply { isAccessible = true }.get(receiver) }
        // The topic comes from the arrived message and the alias from the pass-through one, so the
        // arrived message's alias "other" is not kept.
        assertEquals(listOf("t2", "staff"), listOf(field("mTopic"), field("mAlias")))

        receiver.onCommandResult(app, command("register", 0, "reg-1"))
        receiver.onCommandResult(app, command("set-alias", 0, "staff"))
        receiver.onCommandResult(app, command("accept-time", 0, "08:00", "22:00"))
        receiver.onCommandResult(app, command("subscribe-topic", 1, "t3"))
        receiver.onReceiveRegisterResult(app, command("register", 1))
        val logged = logs(MiPushReceiver.TAG)
        // Each expected line only has to appear somewhere in the tag's log.
        listOf("注册推送成功", "设置别名 staff 成功", "设置接收时段 08:00 - 22:00 成功", "订阅主题失败：网络错误", "注册推送失败")
            .forEach { assertTrue(it, it in logged) }
    }

    @Test
    fun meizuAndVivoLogWhatTheyReceive() {
        MeizuPushMsgReceiver().apply {
            onRegisterStatus(app, RegisterStatus("200", "registered"))
            onSubTagsStatus(app, SubTagsStatus("200", "tags"))
        }
        // Meizu logs each status object's toString under its own tag.
        assertEquals(listOf("RegisterStatus{code=200, message=registered}", "SubTagsStatus{code=200, message=tags}"), logs("推送Meizu"))
        VivoPushMessageReceiverImpl().apply {
            onNotificationMessageClicked(app, UPSNotificationMessage(7, "room=301"))
            onReceiveRegId(app, "vivo-1")
        }
        // vivo logs the click's message id and custom content, then the registration id.
        assertEquals(listOf("通知点击 msgId 7 ;customContent=room=301", "onReceiveRegId regId = vivo-1"), logs(VivoPushMessageReceiverImpl.TAG))
    }

    @Test
    fun huaweiTokenIsReportedWhenLoggedInAndElseAfterLogIn() {
        val service = Robolectric.buildService(MyHmsMessageService::class.java).create().get()
        // Before log-in the token is only held in App, and nothing reaches the server.
        service.onNewToken("hms-before")
        Backend.settle()
        assertEquals("hms-before", App.getPushToken())
        // The manager's server record still has no push id.
        assertNull(Backend.server.staff.first { it.phone == HotelServer.MANAGER_PHONE }.pushId)

        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.etPhone).setText(HotelServer.MANAGER_PHONE)
        login.findViewById<EditText>(R.id.etPassword).setText(HotelServer.PASSWORD)
        login.findViewById<Button>(R.id.btnLogin).performClick()
        Backend.settle()
        val manager = Backend.server.staff.first { it.phone == HotelServer.MANAGER_PHONE }
        assertEquals("hms-before", manager.pushId)
        // Logging in also set the JPush tags to the hotel id alone.
        assertEquals(setOf("${HotelServer.HOTEL_ID}"), JPushInterface.getTags(ApiConfig.JPUSH_SET_TAG))

        // Once logged in, a new token goes to the server at once and replaces the earlier id.
        service.onNewToken("hms-after")
        Backend.settle()
        assertEquals("hms-after", manager.pushId)
    }

    @Test
    fun oppoDataMessagesOpenWhatTheirIntentNames() {
        // An intent URI that names MainActivity and carries the string extra room = 401.
        val content = "intent:#Intent;component=rz.hotel.system/.activity.MainActivity;S.room=401;end"
        Robolectric.buildService(AppPushMessageService::class.java).create().get()
            .processMessage(app, DataMessage(content))
        val opened = Ui.nextStarted()!!
        assertEquals(MainActivity::class.java.name, opened.component!!.className)
        assertEquals("401", opened.getStringExtra("room"))
        assertTrue(opened.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)

        val compatible = Robolectric.buildService(PushMessageService::class.java).create().get()
        // A message with no component and an extra without a value starts nothing.
        compatible.processMessage(app, DataMessage("intent:#Intent;S.room;end"))
        assertNull(Ui.nextStarted())
        compatible.processMessage(app, DataMessage(content))
        assertEquals(MainActivity::class.java.name, Ui.nextStarted()!!.component!!.className)
    }
}
