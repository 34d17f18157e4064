/*
 * Handles vivo push callbacks by logging them through logd. A notification click logs its msgId
 * and skip content; a new registration id is logged but not stored or sent anywhere.
 */
package rz.hotel.system.push

import android.content.Context
import com.vivo.push.model.UPSNotificationMessage
import com.vivo.push.sdk.OpenClientPushMessageReceiver
import rz.hotel.system.ext.logd

class VivoPushMessageReceiverImpl : OpenClientPushMessageReceiver() {
    override fun onNotificationMessageClicked(context: Context, msg: UPSNotificationMessage) {
        val customContent = msg.skipContent
        logd("通知点击 msgId " + msg.msgId + " ;customContent=" + customContent,TAG)
    }

    override fun onReceiveRegId(context: Context, regId: String) {
        logd("onReceiveRegId regId = $regId",TAG)
    }

    companion object{
        const val TAG: String = "推送vivoPush"
    }

}
