/*
 * Lists Goods as an icon and a name, with a check mark on rows whose id is in selectSet. selectSet
 * is public and is read only during binding, so after it changes the rows must be rebound, for
 * example with notifyDataSetChanged, before the marks update.
 */
package rz.hotel.system.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import rz.hotel.system.R
import rz.hotel.system.data.Good
import rz.hotel.system.util.GlideImageLoader

/**
 *@describe 物品类型
 */
class MaintainTypeAdapter(layoutResId: Int = R.layout.item_maintain) :
    BaseQuickAdapter<Good, BaseViewHolder>(layoutResId) {

    /**
     * Ids of the selected goods; being a HashSet, adding the same id twice has no effect.
     */
    val selectSet = HashSet<Int>()

    override fun convert(helper: BaseViewHolder, item: Good) {
        GlideImageLoader.loadImage(context, item.icon, helper.getView<ImageView>(R.id.ivIcon))
        helper.setText(R.id.tvType, item.name)
        val ivSelect = helper.getView<ImageView>(R.id.ivSelect)
        if (selectSet.contains(item.id)) {
            ivSelect.setBackgroundResource(R.mipmap.inspetc_icon_check)
        } else {
            // Resource 0 clears the background, so a recycled row does not keep the check mark
            // from an earlier item.
            ivSelect.setBackgroundResource(0)
        }
    }
}
