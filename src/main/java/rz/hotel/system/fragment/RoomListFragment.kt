/*
 * Shows a paged list of rooms filtered by a status code from the fragment arguments, loaded from a
 * remote endpoint with pull-to-refresh and automatic load-more. Both refresh and loadMore go
 * through request, which reads the shared PageInfo and advances it on each accepted reply; refresh
 * first resets it to page 1 and turns load-more off until the reply finishes. Tapping a row opens
 * a detail screen or, for status 1, a bottom menu. A choice in that menu leads to a confirm dialog
 * and then a check-out or change-room call, which refreshes the list on success.
 */
package rz.hotel.system.fragment

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.github.salomonbrys.kotson.fromJson
import com.google.gson.Gson
import com.kongzue.dialog.interfaces.OnMenuItemClickListener
import com.kongzue.dialog.util.BaseDialog
import com.kongzue.dialog.v3.BottomMenu
import com.kongzue.dialog.v3.CustomDialog
import com.kongzue.dialog.v3.WaitDialog
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import kotlinx.android.synthetic.main.dialog_message.view.*
import kotlinx.android.synthetic.main.fragment_room_list.*
import rz.hotel.system.R
import rz.hotel.system.activity.MaintainDetailActivity
import rz.hotel.system.activity.RoomDetailActivity
import rz.hotel.system.adapter.RoomAdapter
import rz.hotel.system.data.HttpResponse
import rz.hotel.system.data.RoomList
import rz.hotel.system.ext.toast
import rz.hotel.system.util.HotelUtil
import rz.hotel.system.util.Preference

/**
 * Key of the status integer in the arguments bundle, written by newInstance and read by initData.
 */
private const val ARG_STATUS = "status"

/**
 * Rows asked for per request; a reply with fewer rows than this marks the end of the list.
 */
private const val PAGE_SIZE =
    10

/**
 * 房间列表
 *
 * @property mStatus Int
 * @property mAdapter RoomAdapter
 * @property pageInfo PageInfo
 */
class RoomListFragment : BaseFragment() {
    /**
     * Status filter sent with every list request and used to choose the tap action; it stays 0
     * when no arguments were set.
     */
    private var mStatus: Int = 0
    private val mAdapter: RoomAdapter by lazy {
        RoomAdapter()
    }
    /**
     * Holds the page number the next request will ask for; refresh, loadMore and the reply handler
     * all share it.
     */
    private val pageInfo: PageInfo =
        PageInfo()

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param status Parameter 1.
         * @return A new instance of fragment RoomListFragment.
         */
        @JvmStatic
        fun newInstance(status: Int) =
            RoomListFragment().apply {
                // The status goes in the arguments bundle rather than a field set from outside, so
                // it survives when the system recreates the fragment.
                arguments = Bundle().apply {
                    putInt(ARG_STATUS, status)
                }
            }
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_room_list
    }

    override fun initView() {
        rvRoomList.adapter = mAdapter
        mAdapter.setOnItemClickListener { _, _, position ->
            mAdapter.getItem(position).also { itemData ->
                when (mStatus) {
                    0 -> {
                        val intent =
                            Intent(
                                mContext,
                                RoomDetailActivity::class.java
                            )
                        // The row item is handed over through the "room" extra.
                        intent.putExtra("room", itemData)
                        startActivity(
                            intent
                        )
                    }
                    1 -> {
                        // Only the row's live_id is passed on; it becomes the live_id parameter of
                        // the follow-up request.
                        showOperateDialog(itemData.live_id)
                    }
                    3 -> {
                        val intent = Intent(
                            mContext,
                            RoomDetailActivity::class.java
                        )
                        intent.putExtra("room", itemData)
                        startActivity(
                            intent
                        )
                    }
                    4 -> {
                        val intent = Intent(
                            mContext,
                            RoomDetailActivity::class.java
                        )
                        intent.putExtra("room", itemData)
                        startActivity(
                            intent
                        )
                    }
                    5 -> {
                        val intent =
                            Intent(
                                mContext,
                                MaintainDetailActivity::class.java
                            )
                        intent.putExtra("room", itemData)
                        startActivity(
                            intent
                        )
                    }
                }
            }
        }
        initRefreshLayout()
        initLoadMore()
    }

    /**
     * 弹出操作对话框
     *
     */
    private fun showOperateDialog(liveId: Int) {
        // Menu items are matched by their label text, not by index, so these labels must stay
        // identical to the strings tested in the when below.
        BottomMenu.show(
            requireActivity() as AppCompatActivity,
            arrayOf("退房", "换房"),
            object : OnMenuItemClickListener {
                override fun onClick(
                    text: String?,
                    index: Int
                ) {
                    when (text) {
                        "退房" -> {
                            // Type 1 selects check-out and type 2 a change of room in
                            // showAckDialog, which turns the type into an endpoint and a prompt.
                            showAckDialog(
                                1,
                                liveId
                            )
                        }
                        "换房" -> {
                            showAckDialog(
                                2,
                                liveId
                            )
                        }
                    }
                }
            })
    }

    /**
     * 显示确认对话框
     *
     * @param liveId Int
     */
    private fun showAckDialog(
        type: Int,
        liveId: Int
    ) {
        CustomDialog.build(requireActivity() as AppCompatActivity,
            R.layout.dialog_message,
            object : CustomDialog.OnBindView {
                override fun onBind(
                    dialog: CustomDialog,
                    rootView: View
                ) {
                    // Both are filled from type: 1 gives the leave-room endpoint and prompt, 2 the
                    // change-room ones.
                    var url = ""
                    var tip = ""
                    when (type) {
                        1 -> {
                            url = "wor_leaveroom"
                            tip = "确定退房？"
                        }
                        2 -> {
                            url = "wor_changeroom"
                            tip = "确定换房？"
                        }
                    }
                    rootView.txt_dialog_tip.text = tip
                    val btnCancel =
                        rootView.findViewById<TextView>(R.id.btn_selectNegative)
                    val btnSure =
                        rootView.findViewById<TextView>(R.id.btn_selectPositive)
                    btnCancel.setOnClickListener { // 隐藏对话框
                        dialog.doDismiss()
                    }
                    // The confirm dialog is dismissed before the wait indicator appears, so only
                    // one dialog is on screen while the call runs.
                    btnSure.setOnClickListener {
                        // 隐藏对话框
                        dialog.doDismiss()

                        // The wait indicator stays up until onFinish dismisses it, whether the
                        // call succeeds or fails.
                        WaitDialog.show(requireActivity() as AppCompatActivity, "操作中")
                        OkGo.get<String>("https://api.example/" + url)
                            .params("live_id", liveId)
                            .execute(object : StringCallback() {
                                override fun onSuccess(response: Response<String>?) {
                                    val result =
                                        response?.body() ?: ""
                                    Log.e(
                                        "Jory",
                                        result
                                    )

                                    // A null body is ignored; a body is parsed with a generic
                                    // payload type because only its code is read here.
                                    response?.body()?.let { ret ->
                                        val gson =
                                            Gson()
                                        val baseResult =
                                            gson.fromJson<HttpResponse<Any>>(ret)
                                        // Only the code "000000" counts as success; any other code
                                        // is handed to HotelUtil.requestErrorDeal with the parsed
                                        // reply.
                                        if (baseResult.code == "000000") {
                                            when (type) {
                                                1 -> {
                                                    mContext.toast("退房成功")
                                                }
                                                2 -> {
                                                    mContext.toast("换房成功")
                                                }
                                            }
                                            // Reloads the list from page 1 after the change,
                                            // replacing the rows already shown.
                                            refresh()
                                        } else {
                                            HotelUtil.requestErrorDeal(
                                                mContext,
                                                baseResult
                                            )
                                        }
                                    }
                                }

                                // Runs after success or error alike, so the wait indicator always
                                // closes.
                                override fun onFinish() {
                                    super.onFinish()
                                    WaitDialog.dismiss()
                                }
                            })
                    }
                }
            })
            .setAlign(
                BaseDialog.ALIGN.DEFAULT
            )
            .show()
    }

    override fun initData() {
        // Without arguments mStatus keeps its default 0, so taps open room details and requests
        // filter on status 0.
        arguments?.let {
            mStatus = it.getInt(ARG_STATUS)
        }
    }

    override fun onStart() {
        super.onStart()
        // Runs each time the fragment starts again, so coming back from a detail screen reloads
        // the list from page 1.
        refresh()
    }

    private fun initRefreshLayout() {
        swipeLayout.setColorSchemeColors(
            Color.rgb(
                47,
                223,
                189
            )
        )
        // A pull-to-refresh goes through the same refresh path as onStart, resetting the page and
        // disabling load-more.
        swipeLayout.setOnRefreshListener { //刷新事件
            refresh()
        }
    }

    private fun initLoadMore() {
        mAdapter.loadMoreModule.setOnLoadMoreListener {
            loadMore()
        }
        // With auto load-more the adapter calls loadMore by itself once the list is scrolled to
        // its end.
        mAdapter.loadMoreModule.isAutoLoadMore = true
    }

    private fun loadMore() {
        // Asks for the current page, which the previous accepted reply has already advanced.
        request()
    }

    fun refresh() {
        // 关闭加载更多功能
        mAdapter.loadMoreModule.isEnableLoadMore = false
        pageInfo.reset()
        request()
    }

    private fun request() {
        // A reply is dropped if a refresh has reset the page since it was asked for.
        val page = pageInfo.page
        OkGo.get<String>("https://api.example/wor_roomlist")
            .params(
                "hotel_id",
                Preference.getValue(
                    "hotelId",
                    0
                )
            )
            .params("status", mStatus)
            .params("pageNo", page)
            .params("pageSize", PAGE_SIZE)
            .execute(object : StringCallback() {
                override fun onSuccess(response: Response<String>?) {
                    val result =
                        response?.body() ?: ""
                    Log.e(
                        "Jory",
                        result
                    )
                    // Example: a load-more for page 3 is in flight when refresh resets the page to
                    // 1; the page 3 reply sees 3 != 1 and returns before touching the adapter.
                    if (page != pageInfo.page) return

                    response?.body()?.let { ret ->
                        val gson =
                            Gson()
                        val listResult =
                            gson.fromJson<HttpResponse<RoomList>>(ret)
                        if (listResult.code == "000000") {
                            listResult.data?.let { roomList ->
                                if (pageInfo.isFirstPage()) {
                                    mAdapter.setList(
                                        roomList.list
                                    )
                                } else {
                                    mAdapter.addData(
                                        roomList.list
                                    )
                                }
                                // Example with PAGE_SIZE 10: a reply with 7 rows ends load-more
                                // for good, while one with 10 rows marks this load complete and
                                // allows another.
                                if (roomList.list.size < PAGE_SIZE) {
                                    mAdapter.loadMoreModule.loadMoreEnd()
                                } else {
                                    mAdapter.loadMoreModule.loadMoreComplete()
                                }
                                // Advanced only after an accepted reply with data, so a page whose
                                // request failed is asked for again on the next load-more.
                                pageInfo.nextPage()
                            }
                        } else {
                            HotelUtil.requestErrorDeal(
                                mContext,
                                listResult
                            )
                            // Marks the current load as failed in the adapter after the error has
                            // been reported.
                            mAdapter.loadMoreModule.loadMoreFail()
                        }
                    }
                }

                override fun onError(response: Response<String>) {
                    super.onError(response)
                    // Covers transport errors, where no body reaches onSuccess.
                    mAdapter.loadMoreModule.loadMoreFail() // 加载失败
                }

                // This runs after both success and error, so the refresh spinner always stops and
                // load-more is always re-enabled. The view is gone if the fragment was left meanwhile.
                override fun onFinish() {
                    super.onFinish()
                    swipeLayout?.isRefreshing = false
                    // 开启加载更多功能
                    mAdapter.loadMoreModule.isEnableLoadMore = true
                }
            })
    }

    /**
     * Page counter starting at 1. nextPage runs after each accepted reply, reset runs on refresh,
     * and isFirstPage decides whether rows replace or extend the list.
     */
    class PageInfo {
        var page = 1

        fun nextPage() {
            page++
        }

        fun reset() {
            page = 1
        }

        fun isFirstPage(): Boolean {
            return page == 1
        }
    }
}
