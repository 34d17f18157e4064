/*
 * Shows one room passed in by intent, with its status and, depending on that status, picture lists
 * fetched from the server. Staff can open the door remotely or mark an inspection or cleaning as
 * done. initData reads the room, sets the status views and calls getDetail, whose callback fills
 * the two RecyclerViews. In status 4 the second list becomes an editable grid backed by mImgList,
 * with a placeholder entry kept last. Picking pictures goes out through HotelUtil.addPicture and
 * comes back in onActivityResult, which inserts the paths before the placeholder. showFinishDialog
 * reads the same mImgList, uploads any pictures, then sends a reset request with the returned
 * names and closes the screen on success.
 */
package rz.hotel.system.activity

import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.github.salomonbrys.kotson.fromJson
import com.github.salomonbrys.kotson.toJsonArray
import com.google.gson.Gson
import com.kongzue.dialog.util.BaseDialog
import com.kongzue.dialog.v3.CustomDialog
import com.kongzue.dialog.v3.WaitDialog
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import java.io.File
import rz.hotel.system.R
import rz.hotel.system.adapter.AddPictureAdapter
import rz.hotel.system.adapter.PictureAdapter
import rz.hotel.system.data.HttpResponse
import rz.hotel.system.data.Room
import rz.hotel.system.data.RoomDetail
import rz.hotel.system.ext.gone
import rz.hotel.system.ext.toast
import rz.hotel.system.ext.visible
import rz.hotel.system.util.HotelUtil

/**
 * Screen for a single Room. All network calls run through OkGo callbacks that update views
 * directly, and mRoom must be set in initData before any handler or request reads it.
 */
class RoomDetailActivity : BaseActivity() {

    companion object {
        /**
         * Extra key for the Parcelable Room. It is used both to read this screen's input and to
         * pass the same room on to the clear and maintain screens.
         */
        const val ARG_ROOM = "room"
    }

    /**
     * Set once in initData. The click listeners registered in initView read it only when tapped,
     * after initData has run.
     */
    private lateinit var mRoom: Room
    /**
     * Shows the first server picture list in rvImg1: wx_pic in status 3, ql_pic in status 4.
     */
    private val mImgAdapter1 by lazy { PictureAdapter() }
    /**
     * Shows ywx_pic in rvImg2, and is used in status 3 only.
     */
    private val mImgAdapter2 by lazy { PictureAdapter() }
    /**
     * Holds local picture paths as strings, followed by one Int drawable id for the add
     * placeholder, hence the Any type. The 11 is only an initial capacity; the pick limit is
     * applied where the picker is opened.
     */
    private val mImgList = ArrayList<Any>(11)
    /**
     * Editable grid over mImgList, shown in rvImg2 when the room is in status 4.
     */
    private val mImgAddAdapter by lazy { AddPictureAdapter() }
    /**
     * Receives the names returned by the upload. It is cleared and refilled on each successful
     * upload, then joined into the reset request.
     */
    val picList = mutableListOf<String>()

    override fun getLayoutResId() = R.layout.activity_room_detail

    /**
     * Only wires click handlers; each handler that needs mRoom reads it at click time.
     */
    override fun initView() {
        findViewById<ImageButton>(R.id.ibBack).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tvRemoteOpenDoor).setOnClickListener {
            showRemoteDialog()
        }
        findViewById<TextView>(R.id.tvClear).setOnClickListener {
            // Passes the room on so the next screen can act on it; nothing is read back here.
            Intent(mContext, ClearAddPictureActivity::class.java).apply {
                putExtra(ARG_ROOM, mRoom)
            }.also {
                startActivity(it)
            }
        }
        findViewById<TextView>(R.id.tvMaintain).setOnClickListener {
            Intent(mContext, SelectMaintainTypeActivity::class.java).apply {
                putExtra(ARG_ROOM, mRoom)
            }.also {
                startActivity(it)
            }
        }
        // The finish button is only made visible in initData for statuses 3 and 4, so
        // showFinishDialog only has to handle those two.
        findViewById<AppCompatButton>(R.id.btnFinish).setOnClickListener {
            showFinishDialog()
        }
    }

    override fun initData() {
        // The !! throws if the screen is started without a Room extra, so every caller must put
        // one under ARG_ROOM.
        mRoom = intent.getParcelableExtra(ARG_ROOM)!!
        findViewById<TextView>(R.id.tvTitle).text = mRoom.room_sn
        // Each status code sets the label. Status 3 turns the button into an inspection-complete
        // button. Status 4 shows the button with its layout text and hides the separate clear
        // entry. Any other code, such as 2, leaves the label and button as the layout defines
        // them.
        when (mRoom.room_status) {
            0 -> findViewById<TextView>(R.id.tvState).text = "空闲"
            1 -> findViewById<TextView>(R.id.tvState).text = "已入住"
            3 -> {
                findViewById<TextView>(R.id.tvState).text = "需查房"
                findViewById<AppCompatButton>(R.id.btnFinish).visible()
                findViewById<AppCompatButton>(R.id.btnFinish).text = "查房完成"
            }
            4 -> {
                findViewById<TextView>(R.id.tvState).text = "需清理"
                findViewById<TextView>(R.id.tvClear).gone()
                findViewById<View>(R.id.vClear).gone()
                findViewById<AppCompatButton>(R.id.btnFinish).visible()
            }
            5 -> findViewById<TextView>(R.id.tvState).text = "需维修"
        }
        // Called once, after the status branch, so the callback sees the same room_status that
        // chose the views.
        getDetail()
    }

    /**
     * Fetches the room's pictures by room_id and, by status, fills rvImg1 and rvImg2. runCatching
     * catches any exception while reading the response, including a null body, and drops it
     * without a message.
     */
    private fun getDetail() {
        OkGo.get<String>("https://api.example/wor_roominfo")
            .params("room_id", mRoom.room_id)
            .execute(object : StringCallback() {
                override fun onSuccess(response: Response<String>?) {
                    Log.e("Lody", response?.body() ?: "")
                    runCatching {
                        val resp = Gson().fromJson<HttpResponse<RoomDetail>>(response!!.body()!!)
                        if (resp.code == "000000") {
                            // A success code with null data changes nothing on screen.
                            resp.data?.also { room ->
                                when (mRoom.room_status) {
                                    3 -> {
                                        // In status 3 the picture section appears only if at least
                                        // one list has entries. Each non-empty list then gets its
                                        // own RecyclerView with a header naming it.
                                        if (room.wx_pic.isNotEmpty() || room.ywx_pic.isNotEmpty()) {
                                            findViewById<LinearLayout>(R.id.llPic).visible()
                                            if (room.wx_pic.isNotEmpty()) {
                                                findViewById<RecyclerView>(R.id.rvImg1).visible()
                                                View.inflate(mContext, R.layout.head_add_picture, null).also {
                                                    it.findViewById<TextView>(R.id.tvHeadTitle).text = "需维修"
                                                    mImgAdapter1.setHeaderView(it)
                                                }
                                                // The listener captures the same list the adapter
                                                // shows, so the tapped position indexes straight
                                                // into it for the preview.
                                                mImgAdapter1.setOnItemClickListener(object : OnItemClickListener {
                                                    override fun onItemClick(
                                                        adapter: BaseQuickAdapter<*, *>,
                                                        view: View,
                                                        position: Int
                                                    ) {
                                                        HotelUtil.picPreview(
                                                            this@RoomDetailActivity,
                                                            position,
                                                            room.wx_pic
                                                        )
                                                    }
                                                })
                                                mImgAdapter1.setList(room.wx_pic)
                                                findViewById<RecyclerView>(R.id.rvImg1).adapter = mImgAdapter1
                                            }
                                            if (room.ywx_pic.isNotEmpty()) {
                                                findViewById<RecyclerView>(R.id.rvImg2).visible()
                                                View.inflate(mContext, R.layout.head_add_picture, null).also {
                                                    it.findViewById<TextView>(R.id.tvHeadTitle).text = "已维修"
                                                    mImgAdapter2.setHeaderView(it)
                                                }
                                                mImgAdapter2.setOnItemClickListener(object : OnItemClickListener {
                                                    override fun onItemClick(
                                                        adapter: BaseQuickAdapter<*, *>,
                                                        view: View,
                                                        position: Int
                                                    ) {
                                                        HotelUtil.picPreview(
                                                            this@RoomDetailActivity,
                                                            position,
                                                            room.ywx_pic
                                                        )
                                                    }
                                                })
                                                mImgAdapter2.setList(room.ywx_pic)
                                                findViewById<RecyclerView>(R.id.rvImg2).adapter = mImgAdapter2
                                            }
                                        }
                                    }
                                    4 -> {
                                        // Unlike status 3, the section is always shown here,
                                        // because the upload grid in rvImg2 is needed even when
                                        // ql_pic is empty.
                                        findViewById<LinearLayout>(R.id.llPic).visible()
                                        if (room.ql_pic.isNotEmpty()) {
                                            findViewById<RecyclerView>(R.id.rvImg1).visible()
                                            View.inflate(mContext, R.layout.head_add_picture, null).also {
                                                it.findViewById<TextView>(R.id.tvHeadTitle).text = "需清理"
                                                mImgAdapter1.setHeaderView(it)
                                            }
                                            mImgAdapter1.setOnItemClickListener(object : OnItemClickListener {
                                                override fun onItemClick(
                                                    adapter: BaseQuickAdapter<*, *>,
                                                    view: View,
                                                    position: Int
                                                ) {
                                                    HotelUtil.picPreview(
                                                        this@RoomDetailActivity,
                                                        position,
                                                        room.ql_pic
                                                    )
                                                }
                                            })
                                            mImgAdapter1.setList(room.ql_pic)
                                            findViewById<RecyclerView>(R.id.rvImg1).adapter = mImgAdapter1
                                        }
                                        findViewById<RecyclerView>(R.id.rvImg2).visible()
                                        View.inflate(mContext, R.layout.head_add_picture, null).also {
                                            it.findViewById<TextView>(R.id.tvHeadTitle).text = "上传已清理的图片"
                                            mImgAddAdapter.setHeaderView(it)
                                        }
                                        // The placeholder goes in last and must stay last: the
                                        // tap, preview, upload and pick-result code all treat the
                                        // final entry as the placeholder. getDetail runs once per
                                        // screen, so the placeholder is added once.
                                        mImgList.add(R.mipmap.picture_add)
                                        mImgAddAdapter.setNewInstance(mImgList)
                                        // ivDelete must be registered as a child click view, or
                                        // the child click listener below never fires.
                                        mImgAddAdapter.addChildClickViewIds(R.id.ivDelete)
                                        mImgAddAdapter.setOnItemChildClickListener(object : OnItemChildClickListener {
                                            override fun onItemChildClick(
                                                adapter: BaseQuickAdapter<*, *>,
                                                view: View,
                                                position: Int
                                            ) {
                                                // position is the data index, but the header view
                                                // takes adapter row 0, so the adapter is told about
                                                // position + 1. For example, deleting the first
                                                // picture removes index 0 and notifies row 1.
                                                mImgList.removeAt(position)
                                                mImgAddAdapter.notifyItemRemoved(position + 1)
                                            }
                                        })
                                        mImgAddAdapter.setOnItemClickListener(object : OnItemClickListener {
                                            override fun onItemClick(
                                                adapter: BaseQuickAdapter<*, *>,
                                                view: View,
                                                position: Int
                                            ) {
                                                // Only a tap on the last entry opens the picker. For
                                                // example, with 2 pictures the size is 3, and
                                                // tapping position 2 gives 3 - 2 = 1.
                                                if (mImgList.size - position == 1) {
                                                    // The limit counts the placeholder, so at most 9
                                                    // pictures can be held. For example, with 3 pictures
                                                    // the size is 4, and 10 - 4 = 6 more may be picked.
                                                    // The request code must match the branch in
                                                    // onActivityResult.
                                                    HotelUtil.addPicture(
                                                        this@RoomDetailActivity,
                                                        10 - mImgList.size,
                                                        PictureConfig.CHOOSE_REQUEST
                                                    )
                                                } else {
                                                    // Builds the preview list from every entry except
                                                    // the placeholder. Because the pictures sit before
                                                    // it, position needs no shift.
                                                    ArrayList<String>().also {
                                                        for (i in 0 until (mImgList.size - 1)) {
                                                            it.add(mImgList[i].toString())
                                                        }
                                                        HotelUtil.picPreview(
                                                            this@RoomDetailActivity,
                                                            position,
                                                            it
                                                        )
                                                    }
                                                }
                                            }
                                        })
                                        findViewById<RecyclerView>(R.id.rvImg2).adapter = mImgAddAdapter
                                    }
                                }
                            }
                        } else {
                            // Non-success codes are passed to the shared error handler.
                            HotelUtil.requestErrorDeal(mContext, resp)
                        }
                    }
                }
            })
    }

    /**
     * Asks for confirmation, then sends the open-door request for this room_id. The wait dialog
     * shown on confirm is closed in onFinish, which OkGo calls once the request ends, on success
     * or failure.
     */
    private fun showRemoteDialog() {
        CustomDialog.build(this, R.layout.dialog_message, object : CustomDialog.OnBindView {
            override fun onBind(dialog: CustomDialog?, v: View?) {
                v?.findViewById<TextView>(R.id.txt_dialog_tip)?.text = "确定远程开启${mRoom.room_sn}的门？"
                val btnNegative = v?.findViewById<TextView>(R.id.btn_selectNegative)
                val btnPositive = v?.findViewById<TextView>(R.id.btn_selectPositive)
                btnNegative?.setOnClickListener {
                    dialog?.doDismiss()
                }
                btnPositive?.setOnClickListener {
                    dialog?.doDismiss()
                    WaitDialog.show(this@RoomDetailActivity, "操作中")
                    OkGo.get<String>("https://api.example/wor_opendoor")
                        .params("room_id", mRoom.room_id)
                        .execute(object : StringCallback() {
                            override fun onSuccess(response: Response<String>?) {
                                Log.e("Lody", response?.body() ?: "")
                                // A null body returns without a message; the wait dialog still
                                // closes in onFinish.
                                val body = response?.body() ?: return
                                val resp = Gson().fromJson<HttpResponse<Any>>(body)
                                if (resp.code == "000000") {
                                    mContext.toast("开门成功")
                                } else {
                                    HotelUtil.requestErrorDeal(mContext, resp)
                                }
                            }

                            override fun onFinish() {
                                super.onFinish()
                                WaitDialog.dismiss()
                            }
                        })
                }
            }
        })
            .setAlign(BaseDialog.ALIGN.DEFAULT)
            .show()
    }

    /**
     * Confirms completion for status 3 or 4. It then either uploads the picked pictures and sends
     * their names with the reset request, or sends the reset request alone when there are none. A
     * success code from the reset closes the screen.
     */
    private fun showFinishDialog() {
        CustomDialog.build(this, R.layout.dialog_message, object : CustomDialog.OnBindView {
            override fun onBind(dialog: CustomDialog?, v: View?) {
                // type 0 marks an inspection and 1 a cleaning, and it is sent as the reset
                // request's type parameter. Other statuses keep 0 and an empty message, but the
                // button is not shown for them.
                var type = 0
                var msg = ""
                when (mRoom.room_status) {
                    3 -> { // 查房完成 需查房
                        type = 0
                        msg = "确认查房完成？"
                    }
                    4 -> { // 清理完成 需清理
                        type = 1
                        msg = "确认清理完成？"
                    }
                }
                v?.findViewById<TextView>(R.id.txt_dialog_tip)?.text = msg
                val btnNegative = v?.findViewById<TextView>(R.id.btn_selectNegative)
                val btnPositive = v?.findViewById<TextView>(R.id.btn_selectPositive)
                btnNegative?.setOnClickListener {
                    dialog?.doDismiss()
                }
                btnPositive?.setOnClickListener {
                    dialog?.doDismiss()
                    WaitDialog.show(this@RoomDetailActivity, "操作中")
                    // In status 3, mImgList is empty because the placeholder is only added in
                    // status 4. The range 0 until -1 is then empty, so the reset goes out without
                    // pictures. The same happens in status 4 when only the placeholder is present.
                    ArrayList<File>().also { files ->
                        // the last entry is the "add picture" placeholder
                        for (i in 0 until (mImgList.size - 1)) {
                            files.add(File(mImgList[i].toString()))
                        }

                        if (files.isNotEmpty()) {
                            // All files go in one multipart request under the same image[] key.
                            OkGo.post<String>("https://api.example/wor_upload")
                                .addFileParams("image[]", files)
                                .execute(object : StringCallback() {
                                    override fun onSuccess(response: Response<String>?) {
                                        Log.e("Lody", response?.body() ?: "")
                                        val body = response?.body() ?: return
                                        // A parse failure in this block goes to onFailure, which
                                        // reports it through onError like a network failure.
                                        runCatching {
                                            val resp = Gson().fromJson<HttpResponse<List<String>>>(body)
                                            if (resp.code == "000000") {
                                                // Null data takes the elvis branch to this
                                                // callback's own onError, just as an empty list
                                                // does. Both show the upload-failed toast and close
                                                // the wait dialog.
                                                resp.data?.also {
                                                    picList.clear()
                                                    picList.addAll(it)
                                                    // The reset request is sent only when the upload
                                                    // returned at least one name; with none, the
                                                    // upload has failed.
                                                    if (picList.isNotEmpty()) {
                                                        // Turns the names into one comma-separated string.
                                                        // ["a.jpg","b.jpg"] becomes the JSON text
                                                        // ["a.jpg","b.jpg"], and removing quotes and
                                                        // brackets leaves a.jpg,b.jpg. Any quotes or
                                                        // brackets inside a name are removed as well.
                                                        picList.toJsonArray().toString().replace("\"", "")
                                                            .replace("[", "").replace("]", "").also {
                                                                // The wait dialog stays up across both requests and
                                                                // is closed in this reset request's onFinish.
                                                                OkGo.get<String>("https://api.example/wor_reset")
                                                                    .params("room_id", mRoom.room_id)
                                                                    .params("type", type)
                                                                    .params("pic", it)
                                                                    .execute(object : StringCallback() {
                                                                        override fun onSuccess(response: Response<String>?) {
                                                                            Log.e("Lody", response?.body() ?: "")
                                                                            val body = response?.body() ?: return
                                                                            val resp = Gson().fromJson<HttpResponse<Any>>(
                                                                                body
                                                                            )
                                                                            // finish is called before the toast. The toast text
                                                                            // again depends on room_status, which is only set in
                                                                            // initData.
                                                                            if (resp.code == "000000") {
                                                                                finish()
                                                                                when (mRoom.room_status) {
                                                                                    3 -> mContext.toast("查房完成")
                                                                                    4 -> mContext.toast("清理完成")
                                                                                }
                                                                            } else {
                                                                                HotelUtil.requestErrorDeal(
                                                                                    mContext,
                                                                                    resp
                                                                                )
                                                                            }
                                                                        }

                                                                        override fun onFinish() {
                                                                            super.onFinish()
                                                                            WaitDialog.dismiss()
                                                                        }
                                                                    })
                                                            }
                                                    } else onError(response)
                                                } ?: onError(response)
                                            } else {
                                                // The upload callback has no onFinish, so each path
                                                // that starts no further request closes the wait
                                                // dialog itself, as here and in onError.
                                                HotelUtil.requestErrorDeal(mContext, resp)
                                                WaitDialog.dismiss()
                                            }
                                        }.onFailure {
                                            onError(response)
                                        }
                                    }

                                    // Runs both for request failures reported by OkGo and for the
                                    // direct calls above. Apart from the error-code branch, it is
                                    // the only place that closes the wait dialog when the upload
                                    // fails.
                                    override fun onError(response: Response<String>?) {
                                        super.onError(response)
                                        mContext.toast("图片上传失败")
                                        WaitDialog.dismiss()
                                    }
                                })
                        } else {
                            // Same reset request as in the upload path, but without the pic
                            // parameter.
                            OkGo.get<String>("https://api.example/wor_reset")
                                .params("room_id", mRoom.room_id)
                                .params("type", type)
                                .execute(object : StringCallback() {
                                    override fun onSuccess(response: Response<String>?) {
                                        Log.e("Lody", response?.body() ?: "")
                                        val body = response?.body() ?: return
                                        val resp = Gson().fromJson<HttpResponse<Any>>(body)
                                        if (resp.code == "000000") {
                                            finish()
                                            when (mRoom.room_status) {
                                                3 -> mContext.toast("查房完成")
                                                4 -> mContext.toast("清理完成")
                                            }
                                        } else {
                                            HotelUtil.requestErrorDeal(mContext, resp)
                                        }
                                    }

                                    override fun onFinish() {
                                        super.onFinish()
                                        WaitDialog.dismiss()
                                    }
                                })
                        }
                    }
                }
            }
        })
            .setAlign(BaseDialog.ALIGN.DEFAULT)
            .show()
    }

    /**
     * Only a successful CHOOSE_REQUEST result from the picture picker is handled. Other
     * results are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The picker was opened with CHOOSE_REQUEST from the grid's tap handler, so only that code
        // is matched below.
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                PictureConfig.CHOOSE_REQUEST -> {
                    PictureSelector
                        .obtainMultipleResult(data)
                        .forEach {
                            if (it.isCompressed) {
                                // Each picture is inserted at index 0 so the placeholder stays
                                // last. As a result, a batch of picked pictures ends up in reverse
                                // order of selection, ahead of earlier ones. Pictures that were
                                // not compressed are left out with a toast.
                                mImgList.add(0, it.compressPath)
                            } else {
                                mContext.toast("图片压缩失败")
                            }
                        }
                    // Refreshes the whole grid, header included, since several rows may have been
                    // inserted at once.
                    mImgAddAdapter.notifyDataSetChanged()
                }
            }
        }
    }
}
