package rz.hotel.system.push.oppo

import android.content.Context
import android.content.Intent
import java.net.URISyntaxException
import kotlin.jvm.JvmStatic

object MessageDispatcher {

    @JvmStatic
    fun dispatch(ctx: Context, content: String) {
        try {
            // Content is parsed as an intent URI; malformed content is only printed, so nothing is
            // thrown to the caller.
            Intent.parseUri(content, Intent.URI_INTENT_SCHEME)
        } catch (e: URISyntaxException) {
            e.printStackTrace()
        }
    }
}
