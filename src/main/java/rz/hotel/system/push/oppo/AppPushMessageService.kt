/*
 * Receives OPPO data messages from the push SDK, logs their content and passes that content to
 * MessageDispatcher, which opens it as an intent URI.
 */
package rz.hotel.system.push.oppo

import android.content.Context
import com.heytap.msp.push.mode.DataMessage
import com.heytap.msp.push.service.DataMessageCallbackService
import rz.hotel.system.ext.logd

class AppPushMessageService : DataMessageCallbackService() {

    // 客户端收到通知消息的回调
    override fun processMessage(context: Context, message: DataMessage) {
        super.processMessage(context, message)
        val content = message.content
        logd("Receive SptDataMessage:$content", "推送OPPO")
        MessageDispatcher.dispatch(context, content)
    }

}
