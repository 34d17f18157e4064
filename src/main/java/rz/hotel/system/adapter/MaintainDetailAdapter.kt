/*
 * Shows each Good in a read-only list as its icon, loaded through GlideImageLoader, and its name.
 * It tracks no selection.
 */
package rz.hotel.system.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import rz.hotel.system.R
import rz.hotel.system.data.Good
import rz.hotel.system.util.GlideImageLoader

/**
 *@describe 物品详情
 */
class MaintainDetailAdapter(layoutResId: Int = R.layout.item_maintain_detail) :
    BaseQuickAdapter<Good, BaseViewHolder>(layoutResId) {

    override fun convert(helper: BaseViewHolder, item: Good) {
        GlideImageLoader.loadImage(context, item.icon, helper.getView<ImageView>(R.id.ivIcon))
        helper.setText(R.id.tvType, item.name)
    }
}
