package rz.hotel.system.push.oppo

import android.content.Context
import android.content.Intent
import java.net.URISyntaxException
import kotlin.jvm.JvmStatic

object MessageDispatcher {

    @JvmStatic
    fun dispatch(ctx: Context, content: String) {
        try {
            // Content is parsed as an intent URI and what it names is opened in a new task, since a
            // service's context is no activity; malformed content is only printed, so nothing is
            // thrown to the caller.
            val intent = Intent.parseUri(content, Intent.URI_INTENT_SCHEME)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            ctx.startActivity(intent)
        } catch (e: URISyntaxException) {
            e.printStackTrace()
        }
    }
}
