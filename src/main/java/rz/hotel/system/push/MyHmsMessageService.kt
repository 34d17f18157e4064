/*
 * Receives Huawei push token refreshes and forwards each non-empty token. The token is stored
 * through App.setPushToken and, if a user token is saved in Preference, posted to the server with
 * OkGo as pushId along with phoneType 1. Incoming messages are passed straight to the superclass.
 */
package rz.hotel.system.push

import android.text.TextUtils
import android.util.Log
import com.huawei.hms.push.HmsMessageService
import com.huawei.hms.push.RemoteMessage
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import rz.hotel.system.App
import rz.hotel.system.util.Preference

class MyHmsMessageService : HmsMessageService() {

    companion object {
        private const val TAG = "推送MyHmsMessageService"
    }

    override fun onMessageReceived(message: RemoteMessage?) {
        super.onMessageReceived(message)
    }

    override fun onNewToken(token: String) {
        Log.i(TAG, "received refresh token:$token")
        // send the token to your app server.
        if (!TextUtils.isEmpty(token)) {

            refreshedTokenToServer(token)
        }
    }

    private fun refreshedTokenToServer(token: String) {
        Log.i(TAG, "sending token to server. token:$token")
        // Stored before the login check, so the push token is kept even when nothing is uploaded.
        App.setPushToken(token)
        // 仅在已登录（本地存有用户 token）时上报推送 id
        val userToken = Preference.getValue("token", "")
        if (userToken.isNotEmpty()) {
            // The request runs asynchronously and only its success is handled: the body is logged,
            // or an empty string if the response or body is null.
            OkGo.post<String>("https://hotel.example/wor_push_reg")
                .params("pushId", token)
                .params("phoneType", 1)
                .execute(object : StringCallback() {
                    override fun onSuccess(response: Response<String>?) {
                        val msg: String = response?.body() ?: ""
                        Log.e("PushReg", msg)
                    }
                })
        }
    }

}
