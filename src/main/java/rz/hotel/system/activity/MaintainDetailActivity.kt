/*
 * Shows one room's repair details and lets staff finish the repair with photos. A Room arrives as
 * a Parcelable intent extra; initView wires the views and the two damage/lost lists, and initData
 * starts two GET requests whose callbacks fill those lists and build the photo grids. mImgList is
 * shared state: picked photo paths sit in front of a trailing add-icon entry, and
 * onActivityResult, the grid listeners and the finish dialog all rely on that layout. Finishing
 * uploads the photos first when there are any, then sends the reset request with the returned
 * names; a remote-door dialog sends its own request.
 */
package rz.hotel.system.activity

import android.app.Activity
import android.content.Intent
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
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
import kotlinx.android.synthetic.main.activity_maintain_detail.*
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import rz.hotel.system.R
import rz.hotel.system.adapter.AddPictureAdapter
import rz.hotel.system.adapter.MaintainDetailAdapter
import rz.hotel.system.adapter.PictureAdapter
import rz.hotel.system.data.Goods
import rz.hotel.system.data.HttpResponse
import rz.hotel.system.data.Room
import rz.hotel.system.data.RoomDetail
import rz.hotel.system.ext.gone
import rz.hotel.system.ext.toast
import rz.hotel.system.ext.visible
import rz.hotel.system.util.HotelUtil

/**
 * 维修详情
 */
class MaintainDetailActivity : BaseActivity() {

    /**
     * Set once in initView from the ARG_ROOM extra; every request reads room_id from it, so
     * nothing may touch it before initView runs.
     */
    private lateinit var mRoom: Room
    /**
     * The damaged and lost lists use separate instances of the same adapter type, each with its
     * own copy of the header layout.
     */
    private val mDamageAdapter by lazy { MaintainDetailAdapter() }
    private val mLostAdapter by lazy { MaintainDetailAdapter() }
    private val mImgAdapter1 by lazy { PictureAdapter() }
    /**
     * Holds the chosen photo paths as Strings, followed by one Int drawable id for the add tile,
     * hence the element type Any. Code that reads paths stops at size - 1 so it skips that last
     * tile.
     */
    private val mImgList = ArrayList<Any>(11)
    private val mImgAddAdapter by lazy { AddPictureAdapter() }
    /**
     * Filled from the upload response in the finish dialog and cleared before each refill.
     */
    val picList = mutableListOf<String>()

    companion object {
        // Intent extra key under which callers pass the Room read in initView.
        const val ARG_ROOM = "room"
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_maintain_detail
    }

    override fun initView() {
        // The !! throws at once if the extra is missing, so the screen cannot open without a room.
        mRoom = intent.getParcelableExtra(ARG_ROOM)!!
        ibBack.setOnClickListener { finish() }
        tvTitle.text = mRoom.room_sn
        //远程开门
        tvRemoteOpenDoor.setOnClickListener {
            showRemoteDialog()
        }
        // A view can have only one parent, so each adapter inflates its own header instead of
        // sharing one.
        LayoutInflater.from(mContext).inflate(R.layout.head_maintain_detail, null).apply {
            mDamageAdapter.setHeaderView(this)
        }
        LayoutInflater.from(mContext).inflate(R.layout.head_maintain_detail, null).apply {
            // Only the lost-items header gets a new title; the damage header keeps the layout's
            // default text.
            findViewById<TextView>(R.id.tvHeadTitle).text = "遗失物品"
            mLostAdapter.setHeaderView(this)
        }
        rvDamage.adapter = mDamageAdapter
        rvLost.adapter = mLostAdapter
        //维修完成
        btnMaintainFinish.setOnClickListener {
            showMaintainFinishDialog()
        }
    }

    override fun initData() {
        //请求
        launch {
            // Both helpers only enqueue OkGo requests and return at once, so the two requests run
            // side by side and their callbacks arrive in no fixed order.
            async { getMaintainGoods() }
            async { getDetail() }
        }
    }

    //维修设施
    private fun getMaintainGoods() {
        // Only this request shows the wait dialog, and its onFinish closes it, so it can close
        // while the room-detail request is still running.
        WaitDialog.show(this, "加载中")
        OkGo.get<String>("https://api.example/wor_abnormal_goods")
            .params("room_id", mRoom.room_id)
            .execute(object : StringCallback() {
                override fun onSuccess(response: Response<String>?) {
                    val body = response?.body() ?: ""
                    Log.e("HttpLog", body)
                    response?.body()?.let {
                        Gson().fromJson<HttpResponse<Goods>>(it).apply {
                            // "000000" is the success code checked by every request here; any
                            // other code is passed to HotelUtil.requestErrorDeal with the parsed
                            // response.
                            if (code == "000000") {
                                if (data != null) {
                                    mDamageAdapter.setList(data.sh_list)
                                    mLostAdapter.setList(data.ys_list)
                                    // Each list is hidden when empty and is never shown again on
                                    // this screen.
                                    if (data.sh_list.isEmpty()) rvDamage.gone()
                                    if (data.ys_list.isEmpty()) rvLost.gone()
                                }
                            } else {
                                HotelUtil.requestErrorDeal(mContext, this)
                            }
                        }
                    }
                }

                override fun onFinish() {
                    super.onFinish()
                    WaitDialog.dismiss()
                }
            })
    }

    //房间详情
    private fun getDetail() {
        OkGo.get<String>("https://api.example/wor_roominfo")
            .params("room_id", mRoom.room_id)
            .execute(object : StringCallback() {
                override fun onSuccess(response: Response<String>?) {
                    val body = response?.body() ?: ""
                    Log.e("HttpLog", body)
                    // runCatching catches any exception, from parsing or from the view setup
                    // below, and nothing reads the result, so such a failure leaves the photo area
                    // partly built with no message.
                    response?.body()?.runCatching {
                        Gson().fromJson<HttpResponse<RoomDetail>>(this).apply {
                            if (code == "000000") {
                                data?.apply {
                                    llPic.visible()
                                    // The "to repair" grid appears only when the server sent
                                    // photos; tapping one previews the full wx_pic list from the
                                    // tapped position.
                                    if (wx_pic.isNotEmpty()) {
                                        rvImg1.visible()
                                        LayoutInflater.from(mContext)
                                            .inflate(R.layout.head_add_picture, null).apply {
                                                findViewById<TextView>(R.id.tvHeadTitle).text = "需维修"
                                                mImgAdapter1.setHeaderView(this)
                                            }
                                        mImgAdapter1.setOnItemClickListener { adapter, view, position ->
                                            HotelUtil.picPreview(
                                                this@MaintainDetailActivity,
                                                position,
                                                wx_pic
                                            )
                                        }
                                        mImgAdapter1.setList(wx_pic)
                                        rvImg1.adapter = mImgAdapter1
                                    }
                                    // The upload grid is always shown once data arrives, whether
                                    // or not there are repair photos.
                                    rvImg2.visible()
                                    LayoutInflater.from(mContext)
                                        .inflate(R.layout.head_add_picture, null).apply {
                                            findViewById<TextView>(R.id.tvHeadTitle).text = "上传已维修的图片"
                                            mImgAddAdapter.setHeaderView(this)
                                        }
                                    // The add tile is appended last; onActivityResult inserts
                                    // photos at index 0, so the tile stays at the end.
                                    mImgList.add(R.mipmap.picture_add)
                                    mImgAddAdapter.setNewInstance(mImgList)
                                    mImgAddAdapter.addChildClickViewIds(R.id.ivDelete)
                                    mImgAddAdapter.setOnItemChildClickListener { adapter, _, position ->
                                        mImgList.removeAt(position)
                                        // The adapter has a header, so the adapter position is one
                                        // past the list index; without the +1 the wrong row would
                                        // animate out.
                                        mImgAddAdapter.notifyItemRemoved(position + 1)
                                    }
                                    // A tap on the last entry, where mImgList.size - position ==
                                    // 1, is a tap on the add tile; any other tap previews a photo.
                                    mImgAddAdapter.setOnItemClickListener { adapter, _, position ->
                                        if (mImgList.size - position == 1) {
                                            // 添加图片
                                            HotelUtil.addPicture(
                                                this@MaintainDetailActivity,
                                                10 - mImgList.size,
                                                PictureConfig.CHOOSE_REQUEST
                                            )
                                        } else {
                                            //预览照片
                                            val stringList = arrayListOf<String>()
                                            // Copies every path but the trailing tile; e.g. with
                                            // two photos and the tile (size 3), indices 0 and 1
                                            // are sent to the preview.
                                            for (i in 0 until mImgList.size - 1) {
                                                stringList.add(mImgList[i].toString())
                                            }
                                            HotelUtil.picPreview(
                                                this@MaintainDetailActivity,
                                                position,
                                                stringList
                                            )
                                        }
                                    }
                                    rvImg2.adapter = mImgAddAdapter
                                }
                            } else {
                                HotelUtil.requestErrorDeal(mContext, this)
                            }
                        }
                    }
                }
            })
    }

    //远程开门提示
    private fun showRemoteDialog() {
        // The confirm dialog and the repair-finished dialog share the dialog_message layout and
        // only change the tip text and the positive action.
        CustomDialog.build(
            this,
            R.layout.dialog_message,
            object : CustomDialog.OnBindView {
                override fun onBind(dialog: CustomDialog?, v: View?) {
                    val txtTip = v!!.findViewById<TextView>(R.id.txt_dialog_tip)
                    txtTip.text = "确定远程开启${mRoom.room_sn}的门？"
                    val btnNegative = v.findViewById<TextView>(R.id.btn_selectNegative)
                    val btnPositive = v.findViewById<TextView>(R.id.btn_selectPositive)
                    btnNegative.setOnClickListener {
                        dialog?.doDismiss()
                    }
                    btnPositive.setOnClickListener {
                        // The confirm dialog closes before the wait dialog opens, so the two are
                        // never shown together.
                        dialog?.doDismiss()
                        WaitDialog.show(this@MaintainDetailActivity, "操作中")
                        OkGo.get<String>("https://api.example/wor_opendoor")
                            .params("room_id", mRoom.room_id)
                            .execute(object : StringCallback() {
                                override fun onSuccess(response: Response<String>?) {
                                    val body = response?.body() ?: ""
                                    Log.e("HttpLog", body)
                                    response?.body()?.let {
                                        Gson().fromJson<HttpResponse<Any>>(it).apply {
                                            if (code == "000000") {
                                                mContext.toast("开门成功")
                                            } else {
                                                HotelUtil.requestErrorDeal(mContext, this)
                                            }
                                        }
                                    }
                                }

                                // onFinish runs after both success and error, so the wait dialog
                                // closes whatever the outcome.
                                override fun onFinish() {
                                    super.onFinish()
                                    WaitDialog.dismiss()
                                }
                            })
                    }
                }
            }).setAlign(BaseDialog.ALIGN.DEFAULT).show()
    }

    //维修完成dialog
    private fun showMaintainFinishDialog() {
        CustomDialog.build(
            this,
            R.layout.dialog_message,
            object : CustomDialog.OnBindView {
                override fun onBind(dialog: CustomDialog?, v: View?) {
                    val txtTip = v!!.findViewById<TextView>(R.id.txt_dialog_tip)
                    txtTip.text = "确认维修完成？"
                    val btnNegative = v.findViewById<TextView>(R.id.btn_selectNegative)
                    val btnPositive = v.findViewById<TextView>(R.id.btn_selectPositive)
                    btnNegative.setOnClickListener {
                        dialog?.doDismiss()
                    }
                    btnPositive.setOnClickListener {
                        dialog?.doDismiss()
                        WaitDialog.show(this@MaintainDetailActivity, "操作中")
                        // Turns each chosen path into a File, leaving out the trailing add tile;
                        // with only the tile in the list, imgList is empty and the reset request
                        // is sent without a pic parameter.
                        val imgList = arrayListOf<File>()
                        for (i in 0 until mImgList.size - 1) {
                            imgList.add(File(mImgList[i].toString()))
                        }
                        //上传照片
                        if (imgList.isNotEmpty()) {
                            // The upload callback does not close the wait dialog in onFinish. The
                            // dialog stays up through the chained reset request, and that
                            // request's onFinish closes it. A failed upload, an error code or an
                            // answer with no names closes it here instead.
                            OkGo.post<String>("https://api.example/wor_upload")
                                .addFileParams("image[]", imgList)
                                .execute(object : StringCallback() {
                                    // The parse and everything after it run inside runCatching, so
                                    // a malformed body goes to onFailure below and is handled like
                                    // a failed upload.
                                    override fun onSuccess(response: Response<String>?) {
                                        val body = response?.body() ?: ""
                                        Log.e("HttpLog", body)
                                        response?.body()?.runCatching {
                                            Gson().fromJson<HttpResponse<List<String>>>(this).apply {
                                                if (code == "000000") {
                                                    if (data != null) {
                                                        picList.clear()
                                                        picList.addAll(data)
                                                        if (picList.isNotEmpty()) {
                                                            // Gives a comma-separated name list:
                                                            // ["a.jpg","b.jpg"] becomes the JSON text
                                                            // ["a.jpg","b.jpg"], and stripping quotes and
                                                            // brackets leaves a.jpg,b.jpg. A name holding a
                                                            // quote or bracket would lose that character too.
                                                            val img = picList.toJsonArray().toString()
                                                                .replace("\"", "")
                                                                .replace("[", "")
                                                                .replace("]", "")
                                                            // type 2 and the pic list go with the room id; this
                                                            // reset request only runs after the upload has
                                                            // returned at least one name.
                                                            OkGo.get<String>("https://api.example/wor_reset")
                                                                .params("room_id", mRoom.room_id)
                                                                .params("type", 2)
                                                                .params("pic", img)
                                                                .execute(object : StringCallback() {
                                                                    override fun onSuccess(response: Response<String>?) {
                                                                        val body = response?.body() ?: ""
                                                                        Log.e("HttpLog", body)
                                                                        response?.body()?.let {
                                                                            Gson().fromJson<HttpResponse<Any>>(it).apply {
                                                                                if (code == "000000") {
                                                                                    mContext.toast("维修完成")
                                                                                    // Closes the screen only when the reset succeeds; on
                                                                                    // an error code the user stays here and can try
                                                                                    // again.
                                                                                    finish()
                                                                                } else {
                                                                                    HotelUtil.requestErrorDeal(mContext, this)
                                                                                }
                                                                            }
                                                                        }
                                                                    }

                                                                    // This onFinish closes the wait dialog that was
                                                                    // opened before the upload.
                                                                    override fun onFinish() {
                                                                        super.onFinish()
                                                                        WaitDialog.dismiss()
                                                                    }
                                                                })
                                                        } else onError(response)
                                                    } else onError(response)
                                                } else {
                                                    // The upload callback has no onFinish, so an error
                                                    // code must close the wait dialog here.
                                                    HotelUtil.requestErrorDeal(mContext, this)
                                                    WaitDialog.dismiss()
                                                }
                                            }
                                        }?.onFailure {
                                            // Passes the failure to onError so the user gets the
                                            // same upload-failed message and the dialog closes.
                                            onError(response)
                                        }
                                    }

                                    // Called by OkGo on network failure and also by hand above for
                                    // empty or unreadable answers; it always closes the wait
                                    // dialog.
                                    override fun onError(response: Response<String>?) {
                                        super.onError(response)
                                        mContext.toast("图片上传失败")
                                        WaitDialog.dismiss()
                                    }
                                })
                        } else {
                            // With no photos chosen the reset request goes out at once, without
                            // the pic parameter.
                            OkGo.get<String>("https://api.example/wor_reset")
                                .params("room_id", mRoom.room_id)
                                .params("type", 2)
                                .execute(object : StringCallback() {
                                    override fun onSuccess(response: Response<String>?) {
                                        val body = response?.body() ?: ""
                                        Log.e("HttpLog", body)
                                        response?.body()?.let {
                                            Gson().fromJson<HttpResponse<Any>>(it).apply {
                                                if (code == "000000") {
                                                    mContext.toast("维修完成")
                                                    finish()
                                                } else {
                                                    HotelUtil.requestErrorDeal(mContext, this)
                                                }
                                            }
                                        }
                                    }

                                    // Closes the wait dialog opened before this request, on
                                    // success and on error.
                                    override fun onFinish() {
                                        super.onFinish()
                                        WaitDialog.dismiss()
                                    }
                                })
                        }
                    }
                }
            }).setAlign(BaseDialog.ALIGN.DEFAULT).show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // CHOOSE_REQUEST is the code given to HotelUtil.addPicture above. Results from other
        // requests are ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == PictureConfig.CHOOSE_REQUEST) {
            //图片选择结果回调
            val selectList = PictureSelector.obtainMultipleResult(data)
            // Each compressed photo is inserted at index 0, so a batch shows in reverse pick order
            // ahead of the earlier photos; a photo whose compression failed is left out with a
            // message and the rest are still added.
            selectList.forEach {
                if (it.isCompressed) {
                    mImgList.add(0, it.compressPath)
                } else {
                    mContext.toast("图片压缩失败")
                }
            }
            // Many inserts at varying places, so the whole grid is refreshed instead of notifying
            // each one.
            mImgAddAdapter.notifyDataSetChanged()
        }
    }

}
