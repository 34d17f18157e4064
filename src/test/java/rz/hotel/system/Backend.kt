package rz.hotel.system

import android.os.Looper
import com.lzy.okgo.OkGo
import org.robolectric.Shadows.shadowOf
import rz.hotel.server.HotelServer
import rz.hotel.system.util.Preference

/**
 * Runs the app against the hotel server stand-in: every request the app makes, whatever host its
 * URL names, goes to the stand-in on 127.0.0.1 with path, query and body kept.
 */
object Backend {
    val server by lazy { HotelServer() }

    /**
     * Seeds the server again, empties the preferences (Preference keeps the first test's
     * SharedPreferences for the whole run) and points the client that App.onCreate made at the
     * server.
     */
    fun connect() {
        server.reset()
        Preference.clearPreference()
        val client = OkGo.getInstance().okHttpClient
        OkGo.getInstance().setOkHttpClient(client.newBuilder().addInterceptor { chain ->
            val url = chain.request().url.newBuilder()
                .scheme("http").host("127.0.0.1").port(server.port).build()
            chain.proceed(chain.request().newBuilder().url(url).build())
        }.build())
    }

    /** Runs the main looper until no request is under way and no callback is waiting. */
    fun settle() {
        val dispatcher = OkGo.getInstance().okHttpClient.dispatcher
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (dispatcher.runningCallsCount() == 0 && dispatcher.queuedCallsCount() == 0) {
                shadowOf(Looper.getMainLooper()).idle()
                if (dispatcher.runningCallsCount() == 0) return
            }
            check(System.currentTimeMillis() < end) { "requests did not finish" }
            Thread.sleep(5)
        }
    }

    /** Logs in through the server as the seed user with that phone, as LoginActivity stores it. */
    fun loginAs(phone: String) {
        server.reset()
        val member = server.staff.first { it.phone == phone }
        val token = "token-$phone"
        server.tokens[token] = member
        Preference.putValue(Preference.TOKEN, token)
        Preference.putValue(Preference.PHONE, phone)
        Preference.putValue(Preference.PASSWORD, member.password)
        Preference.putValue(Preference.TYPE, member.type)
        Preference.putValue(Preference.HOTEL_ID, member.hotelId)
    }
}
