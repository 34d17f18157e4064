/*
 * Receives callbacks from the Meizu push SDK. Only the registration status and the
 * tag-subscription status are written to the log through loge with this receiver's TAG. Clicks,
 * arrivals, switch status, unregistration and alias results are overridden with empty bodies, so
 * those events are accepted and then dropped.
 */
package rz.hotel.system.push

import android.content.Context
import com.meizu.cloud.pushsdk.MzPushMessageReceiver
import com.meizu.cloud.pushsdk.handler.MzPushMessage
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus
import rz.hotel.system.ext.loge

class MeizuPushMsgReceiver : MzPushMessageReceiver() {

    companion object {
        /**
         * Passed as the second argument to loge so these entries can be told apart from the other
         * push receivers' logs.
         */
        private const val TAG = "推送Meizu"
    }

    /**
     * Left empty, so tapping a Meizu notification opens nothing here, unlike the Xiaomi receiver,
     * which starts MainActivity.
     */
    override fun onNotificationClicked(context: Context, mzPushMessage: MzPushMessage) {
    }

    override fun onNotificationArrived(context: Context, mzPushMessage: MzPushMessage) {
    }

    /**
     * 注册状态回调，仅记录日志
     *
     * @param context         应用的上下文
     * @param registerStatus 注册状态
     */
    override fun onRegisterStatus(context: Context, registerStatus: RegisterStatus) {
        loge(registerStatus.toString(), TAG)
    }

    /**
     * 订阅标签状态回调，仅记录日志
     *
     * @param context          应用的上下文
     * @param subTagsStatus 订阅标签状态
     */
    override fun onSubTagsStatus(context: Context, subTagsStatus: SubTagsStatus) {
        loge(subTagsStatus.toString(), TAG)
    }

    /**
     * Push switch, unregister and alias results are ignored as well; only the two logging
     * callbacks react.
     */
    override fun onPushStatus(context: Context, pushSwitchStatus: PushSwitchStatus) {
    }

    override fun onUnRegisterStatus(context: Context, unRegisterStatus: UnRegisterStatus) {
    }

    override fun onSubAliasStatus(context: Context, subAliasStatus: SubAliasStatus) {
    }
}
