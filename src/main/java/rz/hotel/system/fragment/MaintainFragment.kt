/*
 * Shows a paged list of rooms for the stored hotel and mStatus, loaded from a remote endpoint.
 * Pull-to-refresh resets PageInfo to page 1 and requests again, while the adapter's auto load-more
 * asks for the current page. Each successful reply replaces the list on page 1 or appends to it
 * otherwise, then advances the page. Tapping a room opens MaintainDetailActivity with that room as
 * an extra. Load-more is switched off during a refresh and switched back on when any request
 * finishes.
 */
package rz.hotel.system.fragment

import android.content.Intent
import android.graphics.Color
import android.util.Log
import androidx.recyclerview.widget.RecyclerView
import com.github.salomonbrys.kotson.typeToken
import com.google.gson.Gson
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import rz.hotel.system.R
import rz.hotel.system.activity.MaintainDetailActivity
import rz.hotel.system.adapter.RoomAdapter
import rz.hotel.system.data.HttpResponse
import rz.hotel.system.data.RoomList
import rz.hotel.system.util.HotelUtil
import rz.hotel.system.util.Preference
import rz.hotel.system.widget.MySwipeRefreshLayout

/**
 * Number of rows asked for per request; a reply with fewer rows marks the end of the list.
 */
private const val PAGE_SIZE = 10

class MaintainFragment : BaseFragment() {
    private var mStatus = 5
    private val mAdapter: RoomAdapter by lazy { RoomAdapter() }
    private val pageInfo: PageInfo = PageInfo()
    /**
     * Holds the next page number to request, starting at 1. It advances only after a page with
     * data arrives, so after a failed request the next load-more asks for the same page again.
     */
    class PageInfo {

        private var page = 1

        fun nextPage() {
            page++
        }

        fun reset() {
            page = 1
        }

        fun isFirstPage(): Boolean {
            return page == 1
        }
        fun getPage(): Int {
            return page
        }

        fun setPage(page: Int) {
            this.page = page
        }
    }
    override fun getLayoutResId(): Int = R.layout.fragment_room_list

    override fun initView() {
        requireView().findViewById<RecyclerView>(R.id.rvRoomList).adapter = mAdapter
        mAdapter.setOnItemClickListener { _, _, position ->
            val room = mAdapter.getItem(position)
            // The clicked room is passed whole under the "room" key, so its type must match one of
            // the putExtra overloads.
            startActivity(Intent(mContext, MaintainDetailActivity::class.java).putExtra("room", room))
        }
        initRefreshLayout()
        initLoadMore()
    }

    override fun initData() {
        refresh()
    }

    private fun initRefreshLayout() {
        requireView().findViewById<MySwipeRefreshLayout>(R.id.swipeLayout)
            .setColorSchemeColors(Color.rgb(47, 223, 189))
        requireView().findViewById<MySwipeRefreshLayout>(R.id.swipeLayout).setOnRefreshListener {
            refresh()
        }
    }

    private fun initLoadMore() {
        mAdapter.loadMoreModule.setOnLoadMoreListener {
            loadMore()
        }
        mAdapter.loadMoreModule.isAutoLoadMore = true
    }

    private fun loadMore() {
        request()
    }

    private fun refresh() {
        // Turned off so the list does not trigger a load-more while page 1 is loading; onFinish
        // turns it back on.
        mAdapter.loadMoreModule.isEnableLoadMore = false
        pageInfo.reset()
        request()
    }

    private fun request() {
        // A reply is dropped if a refresh has reset the page since it was asked for.
        val page = pageInfo.getPage()
        OkGo.get<String>("https://hotel.example/wor_roomlist").params(
            "hotel_id",
            Preference.getValue<Int>("hotelId", 0)
        ).params("status", mStatus)
            .params("pageNo", page)
            .params("pageSize", PAGE_SIZE).execute(object : StringCallback() {
                override fun onSuccess(response: Response<String>?) {
                    val jsonStr = response?.body() ?: ""
                    Log.e("Hotel", jsonStr)
                    if (page != pageInfo.getPage()) return
                    response?.body()?.let {
                        val gson = Gson()
                        // Gson cannot deserialize wildcard types; kotson's typeToken strips them
                        val fixedType = typeToken<HttpResponse<RoomList>>()
                        val httpResponse =
                            gson.fromJson<HttpResponse<RoomList>>(it, fixedType)
                        // Only this code counts as success; any other code is passed to HotelUtil
                        // and marks the load-more as failed.
                        if (httpResponse.code == "000000") {
                            // isFirstPage is checked before nextPage, so the page-1 reply replaces
                            // the list and later pages are appended.
                            httpResponse.data?.let { roomList ->
                                if (pageInfo.isFirstPage()) {
                                    mAdapter.setList(roomList.list)
                                } else {
                                    mAdapter.addData(roomList.list)
                                }
                                // For example, 10 rooms on page 1 means more may follow, and the
                                // page moves to 2. If page 2 then returns 4 rooms, loading ends
                                // and the page still moves to 3.
                                if (roomList.list.size < PAGE_SIZE) {
                                    mAdapter.loadMoreModule.loadMoreEnd()
                                } else {
                                    mAdapter.loadMoreModule.loadMoreComplete()
                                }
                                pageInfo.nextPage()
                            }

                        } else {
                            HotelUtil.requestErrorDeal(mContext, httpResponse)
                            mAdapter.loadMoreModule.loadMoreFail()
                        }

                    }

                }

                override fun onError(response: Response<String>?) {
                    super.onError(response)
                    // The page number is left unchanged here, so the next load-more asks for the
                    // same page.
                    mAdapter.loadMoreModule.loadMoreFail()
                }

                // Runs after both success and error, so the refresh spinner always stops and
                // load-more is re-enabled. The view is gone if the fragment was left meanwhile.
                override fun onFinish() {
                    super.onFinish()
                    view?.findViewById<MySwipeRefreshLayout>(R.id.swipeLayout)
                        ?.isRefreshing = false
                    mAdapter.loadMoreModule.isEnableLoadMore = true
                }

            })
    }
}
