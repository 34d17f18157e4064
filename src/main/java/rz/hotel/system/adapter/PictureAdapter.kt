/*
 * Shows picture items read-only. Each item is handed to GlideImageLoader for its thumbnail. The
 * delete icon from the item_add_picture layout is hidden whatever the item is.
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
 *@describe 图片适配器
 */
class PictureAdapter(layoutResId: Int = R.layout.item_add_picture) :
    BaseQuickAdapter<Any, BaseViewHolder>(layoutResId), LoadMoreModule {

    override fun convert(helper: BaseViewHolder, item: Any) {
        GlideImageLoader.loadImage(this.context, item, helper.getView<ImageView>(R.id.ivImg))
        val ivDelete = helper.getView<ImageView>(R.id.ivDelete)
        ivDelete.visibility = View.GONE
    }

}
