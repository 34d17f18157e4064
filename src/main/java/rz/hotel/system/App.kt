package rz.hotel.system

import android.app.Application
import android.content.Context
import com.blankj.utilcode.util.Utils
import com.lzy.okgo.OkGo
import okhttp3.OkHttpClient
import rz.hotel.system.util.Preference

class App : Application() {

    companion object {
        lateinit var CONTEXT: Context

        /**
         * The vendor push id, kept until a logged-in user can report it with wor_push_reg.
         */
        private var mPushToken: String? = null

        fun setPushToken(token: String) {
            mPushToken = token
        }

        fun getPushToken(): String? = mPushToken
    }

    override fun onCreate() {
        super.onCreate()
        CONTEXT = this
        Utils.init(this)
        // Every request carries the stored login token in the "token" header.
        val client = OkHttpClient.Builder()
            .addInterceptor { chain ->
                val token = Preference.getValue(Preference.TOKEN, "")
                chain.proceed(chain.request().newBuilder().header("token", token).build())
            }
            .build()
        OkGo.getInstance().setOkHttpClient(client)
    }
}
