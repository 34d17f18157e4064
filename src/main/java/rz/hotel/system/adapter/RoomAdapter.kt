/*
 * Draws each Room with an icon, a status badge and name text chosen by room_status. Only status 1
 * swaps the plain name for the second name view and shows the end date. Statuses 0, 3, 4 and 5
 * show the plain name and hide the date, differing only in icon and badge. The same status codes
 * are the ones TabAdapter passes to RoomListFragment, so a page lists rooms that this adapter
 * draws with one matching style.
 */
package rz.hotel.system.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import rz.hotel.system.R
import rz.hotel.system.data.Room
import rz.hotel.system.ext.gone
import rz.hotel.system.ext.visible

/**
 *@describe 房间适配器
 */
class RoomAdapter(layoutResId: Int = R.layout.item_room) :
    BaseQuickAdapter<Room, BaseViewHolder>(layoutResId), LoadMoreModule {

    override fun convert(helper: BaseViewHolder, item: Room) {
        val tvRoomName = helper.getView<TextView>(R.id.tvRoomName)
        val tvRoomName1 = helper.getView<TextView>(R.id.tvRoomName1)
        val tvEndTime = helper.getView<TextView>(R.id.tvEndTime)
        tvRoomName.text = item.room_sn
        // The end time is written only when it is present, else cleared. It is shown only for
        // status 1.
        if (item.end_date != null && item.end_date.isNotEmpty()) {
            tvEndTime.text = "入住时间截止至：${item.end_date}"
        } else {
            // Clearing the text here keeps a recycled row from showing the previous room's date.
            tvEndTime.text = ""
        }
        // Every branch sets all three text visibilities because rows are recycled. There is no
        // branch for 2 or any other value, so such a room keeps whatever icon, badge and
        // visibility its reused view last had.
        when (item.room_status) {
            0 -> {
                helper.setImageResource(R.id.ivIcon, R.mipmap.home_icon_free)
                helper.setBackgroundResource(R.id.ivState, R.drawable.shape_state_free)
                tvRoomName.visible()
                tvRoomName1.gone()
                tvEndTime.gone()
            }
            1 -> {
                helper.setImageResource(R.id.ivIcon, R.mipmap.home_icon_check_in)
                helper.setBackgroundResource(R.id.ivState, R.drawable.shape_state_check_in)
                tvRoomName.gone()
                tvRoomName1.visible()
                tvEndTime.visible()
                // tvRoomName1 receives room_sn only in this branch, the one where it is visible.
                // tvRoomName also holds room_sn but is hidden here.
                tvRoomName1.text = item.room_sn
            }
            3 -> {
                helper.setImageResource(R.id.ivIcon, R.mipmap.home_icon_inspect)
                helper.setBackgroundResource(R.id.ivState, R.drawable.shape_state_inspect)
                tvRoomName.visible()
                tvRoomName1.gone()
                tvEndTime.gone()
            }
            4 -> {
                helper.setImageResource(R.id.ivIcon, R.mipmap.home_icon_clean)
                helper.setBackgroundResource(R.id.ivState, R.drawable.shape_state_clean)
                tvRoomName.visible()
                tvRoomName1.gone()
                tvEndTime.gone()
            }
            5 -> {
                helper.setImageResource(R.id.ivIcon, R.mipmap.home_icon_main)
                helper.setBackgroundResource(R.id.ivState, R.drawable.shape_state_maintain)
                tvRoomName.visible()
                tvRoomName1.gone()
                tvEndTime.gone()
            }
        }
    }

}
