/*
 * Binds each picture item, which may be an image source or a drawable resource id, to a thumbnail
 * and a delete icon. The thumbnail is loaded through GlideImageLoader, and the delete icon is
 * hidden only for the add placeholder resource.
 */
package rz.hotel.system.adapter

import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import rz.hotel.system.R
import rz.hotel.system.util.GlideImageLoader

/**
 *@describe 添加图片适配器
 */
class AddPictureAdapter(layoutResId: Int = R.layout.item_add_picture) :
    BaseQuickAdapter<Any, BaseViewHolder>(layoutResId), LoadMoreModule {

    override fun convert(helper: BaseViewHolder, item: Any) {
        GlideImageLoader.loadImage(this.context, item, helper.getView<ImageView>(R.id.ivImg))
        val ivDelete = helper.getView<ImageView>(R.id.ivDelete)
        // The "add picture" placeholder has no delete button
        if (item is Int) {
            // Any other Int resource id still shows the delete button, as does every non-Int item.
            if (item == R.mipmap.picture_add) {
                ivDelete.visibility = View.GONE
            } else {
                ivDelete.visibility = View.VISIBLE
            }
        } else {
            ivDelete.visibility = View.VISIBLE
        }
    }
}
