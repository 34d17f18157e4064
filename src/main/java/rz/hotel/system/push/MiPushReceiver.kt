/*
 * Handles Xiaomi push callbacks. Arriving, pass-through and clicked messages each update the
 * remembered topic or alias, and a click also launches MainActivity with the message extras.
 * Command results are matched by command name. A resultCode of 0 stores the first argument in the
 * matching field (for accept-time, the first two) and picks a success string; any other code picks
 * a failure string that carries message.reason. Every callback writes a log line, and all state
 * lives only in this receiver instance's fields.
 */
package rz.hotel.system.push

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import com.xiaomi.mipush.sdk.MiPushCommandMessage
import com.xiaomi.mipush.sdk.MiPushMessage
import com.xiaomi.mipush.sdk.PushMessageReceiver
import rz.hotel.system.R
import rz.hotel.system.activity.MainActivity

/**
 * 接收小米推送的消息与命令结果，并记录最近一次的 regId、别名、账号、主题和接收时段。
 */
class MiPushReceiver : PushMessageReceiver() {
    /**
     * Set only by a successful register command, from either onCommandResult or
     * onReceiveRegisterResult; it stays null until then.
     */
    private var mRegId: String? = null
    /**
     * Start of the accept-time window, taken from the first command argument; mEndTime takes the
     * second.
     */
    private  var mStartTime: String? = null
    private var mEndTime: String? = null
    private  var mAlias:String? = null
    private  var mAccount: String? = null
    private  var mTopic: String? = null


    override fun onReceivePassThroughMessage(context: Context, message: MiPushMessage) {
        Log.v(TAG, "onReceivePassThroughMessage is called. " + message.toString())
        // Topic takes precedence: if a message has both a topic and an alias, only mTopic changes.
        // If it has neither, both fields keep their old values.
        if(!TextUtils.isEmpty(message.topic)) {
            mTopic = message.topic
        } else if(!TextUtils.isEmpty(message.alias)) {
            mAlias = message.alias
        }
    }

    override fun onNotificationMessageClicked(context: Context, message: MiPushMessage) {
        Log.v(TAG, "onNotificationMessageClicked is called. " + message.toString())
        if(!TextUtils.isEmpty(message.topic)) {
            mTopic = message.topic
        } else if(!TextUtils.isEmpty(message.alias)) {
            mAlias = message.alias
        }
        // 打开Activity
        val intent = Intent(context, MainActivity::class.java)
        val extras = Bundle()
        // Copies every extra entry into the Bundle as a String, so MainActivity receives the push
        // payload through its intent.
        for (entry in message.extra!!.entries) {
            extras.putString(entry.key,entry.value)
        }
        /**
         * 用intent启动拉起activity
         */
        intent.putExtras(extras)
        // Starting an Activity from a receiver context requires NEW_TASK. CLEAR_TOP finishes any
        // activities above an existing MainActivity in that task instead of stacking a second
        // copy.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        context.startActivity(intent)
    }

    override fun onNotificationMessageArrived(context: Context, message: MiPushMessage) {
        Log.v(TAG, "onNotificationMessageArrived is called. " + message.toString())
        if(!TextUtils.isEmpty(message.topic)) {
            mTopic = message.topic
        } else if(!TextUtils.isEmpty(message.alias)) {
            mAlias = message.alias
        }
    }

    override fun onCommandResult(context: Context, message: MiPushCommandMessage) {
        Log.v(TAG, "onCommandResult is called. " + message.toString())
        val command = message.command
        val arguments = message.commandArguments
        // The size checks guard the index. For a null or empty argument list, both values stay
        // null; with a single argument [a], cmdArg1 is a and cmdArg2 is null.
        val cmdArg1 = if(arguments != null &&arguments.size > 0) arguments[0] else null
        val cmdArg2 = if(arguments != null &&arguments.size > 1) arguments[1] else null
        val log: String
        if("register" == command) {
            // A resultCode of 0 means success; on any failure the stored field is left unchanged
            // and only the failure text is logged.
            if(message.resultCode == 0L) {
                mRegId = cmdArg1
                log = context.getString(R.string.register_success)
            } else {
                log = context.getString(R.string.register_fail)
            }
        } else if("set-alias" == command) {
            if(message.resultCode == 0L) {
                mAlias = cmdArg1
                log = context.getString(R.string.set_alias_success, cmdArg1)
            } else {
                log = context.getString(R.string.set_alias_fail, message.reason)
            }
        } else if("unset-alias" == command) {
            if(message.resultCode == 0L) {
                mAlias = cmdArg1
                log = context.getString(R.string.unset_alias_success, cmdArg1)
            } else {
                log = context.getString(R.string.unset_alias_fail, message.reason)
            }
        } else if("set-account" == command) {
            if(message.resultCode == 0L) {
                mAccount = cmdArg1
                log = context.getString(R.string.set_account_success, cmdArg1)
            } else {
                log = context.getString(R.string.set_account_fail, message.reason)
            }
        } else if("unset-account" == command) {
            if(message.resultCode == 0L) {
                mAccount = cmdArg1
                log = context.getString(R.string.unset_account_success, cmdArg1)
            } else {
                log = context.getString(R.string.unset_account_fail, message.reason)
            }
        } else if("subscribe-topic" == command) {
            if(message.resultCode == 0L) {
                mTopic = cmdArg1
                log = context.getString(R.string.subscribe_topic_success, cmdArg1)
            } else {
                log = context.getString(R.string.subscribe_topic_fail, message.reason)
            }
        } else if("unsubscibe-topic" == command) {
            if(message.resultCode == 0L) {
                mTopic = cmdArg1
                log = context.getString(R.string.unsubscribe_topic_success, cmdArg1)
            } else {
                log = context.getString(R.string.unsubscribe_topic_fail, message.reason)
            }
        } else if("accept-time" == command) {
            // Both bounds are taken from the arguments in order, so arguments [08:00, 22:00] store
            // start 08:00 and end 22:00 and format both into the success message.
            if(message.resultCode == 0L) {
                mStartTime = cmdArg1
                mEndTime = cmdArg2
                log = context
                    .getString(R.string.set_accept_time_success, cmdArg1, cmdArg2)
            } else {
                log = context.getString(R.string.set_accept_time_fail, message.reason)
            }
        } else {
            // A command not matched above logs the SDK's reason text instead of a resource string.
            log = message.reason
        }
        Log.v(TAG, log)
    }

    /**
     * Repeats the register branch of onCommandResult, so a successful registration sets mRegId the
     * same way whichever callback delivers it; other commands only log the reason.
     */
    override fun onReceiveRegisterResult(context: Context, message: MiPushCommandMessage) {
        Log.v(TAG, "onReceiveRegisterResult is called. " + message.toString())
        val command = message.command
        val arguments = message.commandArguments
        val cmdArg1 = if(arguments != null &&arguments.size > 0) arguments[0] else null
        val log: String
        if("register" == command) {
            if(message.resultCode == 0L) {
                mRegId = cmdArg1
                log = context.getString(R.string.register_success)
            } else {
                log = context.getString(R.string.register_fail)
            }
        } else {
            log = message.reason
        }
        Log.v(TAG, log)
    }

    override fun onRequirePermissions(context: Context, permissions: Array<String>) {
        // The superclass runs first; the requested permissions are then logged at error level.
        super.onRequirePermissions(context, permissions)
        Log.e(TAG, "onRequirePermissions is called. need permission" + arrayToString(permissions))
    }

    /**
     * Adds a space after each name, starting from a single space; for example, [A, B] becomes " A
     * B ", and an empty array gives " ".
     */
    private fun arrayToString(strings: Array<String>): String {
        var result = " "
        for (str in strings) {
            result += str + " "
        }
        return result
    }

    companion object {
        const val TAG = "推送MiPushReceiver"
    }

}
