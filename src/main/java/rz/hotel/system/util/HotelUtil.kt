/*
 * Collects shared screen helpers: showing request errors and sending the user back to login,
 * setting a JPush tag, opening the image picker, and previewing images by path.
 */
package rz.hotel.system.util

import android.app.Activity
import android.content.Context
import com.blankj.utilcode.util.ActivityUtils
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.tools.SdkVersionUtils
import rz.hotel.system.App
import rz.hotel.system.R
import rz.hotel.system.activity.LoginActivity
import rz.hotel.system.data.HttpResponse
import rz.hotel.system.ext.toast
import rz.hotel.system.push.jpush.TagAliasOperatorHelper
import rz.hotel.system.widget.GlideEngine

object HotelUtil {


    fun requestErrorDeal(
        context: Context,
        response: HttpResponse<out Any>
    ) {
        context.toast(response.message)
        // Every error shows its message; a code of "-1" also removes the stored token and opens
        // LoginActivity.
        if (response.code == "-1") {
            Preference.clearPreference(Preference.TOKEN)
            ActivityUtils.startActivity(LoginActivity::class.java)
        }
    }

    /**
     * Sends a set action carrying a one-element tag set, with ApiConfig.JPUSH_SET_TAG as the
     * request's sequence number.
     */
    fun jpushSetTag(tag: String) {
        //极光推送图集打标
        val jPushData = TagAliasOperatorHelper.TagAliasBean()
        jPushData.action = TagAliasOperatorHelper.ACTION_SET
        val set = mutableSetOf<String>()
        set.add(tag)
        jPushData.tags = set
        jPushData.isAliasAction = false
        TagAliasOperatorHelper.getInstance().handleAction(App.CONTEXT, ApiConfig.JPUSH_SET_TAG, jPushData)
    }

    fun addPicture(mActivity: Activity, max: Int, code: Int) {
        // Both branches open the same gallery: three columns, camera allowed, up to max images,
        // compression at quality 50, and the result returned under code. They differ only in the
        // imageFormat string, "image/png" from Android Q on and ".png" before it.
        if (SdkVersionUtils.checkedAndroid_Q()) {
            PictureSelector.create(mActivity)
                .openGallery(PictureMimeType.ofImage())
                .imageEngine(GlideEngine.createGlideEngine())
                .maxSelectNum(max)
                .imageSpanCount(3)
                .isCamera(true)
                .imageFormat("image/png")
                .isCompress(true)
                .compressQuality(50)
                .minimumCompressSize(100)
                .forResult(code)
        } else {
            PictureSelector.create(mActivity)
                .openGallery(PictureMimeType.ofImage())
                .imageEngine(GlideEngine.createGlideEngine())
                .maxSelectNum(max)
                .imageSpanCount(3)
                .isCamera(true)
                .imageFormat(".png")
                .isCompress(true)
                .compressQuality(50)
                .minimumCompressSize(100)
                .forResult(code)
        }
    }

    fun picPreview(mActivity: Activity, position: Int, imgList: List<String>) {
        // Each path becomes a LocalMedia with only its path set; position is the index in imgList
        // that is shown first.
        val picList = mutableListOf<LocalMedia>()
        for (i in imgList.indices) {
            val localMedia: LocalMedia = LocalMedia()
            localMedia.path = imgList[i]
            picList.add(localMedia)
        }
        PictureSelector.create(mActivity)
            .themeStyle(R.style.picture_default_style)
            .imageEngine(GlideEngine.createGlideEngine())
            .openExternalPreview(position, picList)
    }
}
