/*
 * Handles OPPO data messages on the compatible callback base: the content is logged, then
 * dispatched as an intent URI.
 */
package rz.hotel.system.push.oppo

import android.content.Context
import com.heytap.msp.push.mode.DataMessage
import com.heytap.msp.push.service.CompatibleDataMessageCallbackService
import rz.hotel.system.ext.logd

class PushMessageService : CompatibleDataMessageCallbackService() {

    // 客户端收到通知消息的回调
    override fun processMessage(context: Context, dataMessage: DataMessage) {
        // The superclass gets the application context, while dispatch still starts the activity
        // from the context passed in.
        super.processMessage(context.applicationContext, dataMessage)
        val content = dataMessage.content
        logd("Receive SptDataMessage:$content", "推送OPPO")
        MessageDispatcher.dispatch(context, content)
    }
}
