/*
 * Forwards tag requests to JPush through one lazily created instance. Only a non-alias request
 * whose action is ACTION_SET reaches JPushInterface.setTags, with the caller's sequence passed on;
 * every other request is only logged.
 */
package rz.hotel.system.push.jpush

import android.content.Context
import cn.jpush.android.api.JPushInterface
import rz.hotel.system.ext.logd

/**
 * Hands JPush tag requests to the SDK.
 */
class TagAliasOperatorHelper private constructor() {

    companion object {
        /** Replaces the device's tags with the bean's tags. */
        const val ACTION_SET = 2

        private const val TAG = "推送JPush"

        private val helper by lazy { TagAliasOperatorHelper() }

        fun getInstance(): TagAliasOperatorHelper = helper
    }

    /**
     * Mutable holder filled in by the caller; tags may be left null.
     */
    class TagAliasBean {
        var action = 0
        var tags: Set<String>? = null
        var isAliasAction = false
    }

    fun handleAction(context: Context, sequence: Int, tagAliasBean: TagAliasBean) {
        when {
            !tagAliasBean.isAliasAction && tagAliasBean.action == ACTION_SET ->
                JPushInterface.setTags(context, sequence, tagAliasBean.tags)
            else -> logd("unsupported action ${tagAliasBean.action}", TAG)
        }
    }
}
