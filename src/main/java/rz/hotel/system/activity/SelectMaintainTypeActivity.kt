/*
 * Lets a user mark a room's damaged and lost goods, attach photos, and put the room into the
 * repair state. initView reads the room from the intent and wires the two selectable goods lists,
 * and initData loads the room's goods into them and sets up the photo grid. save requires a
 * selection and asks for confirmation. It then uploads any photos, stores the returned addresses
 * in picList, and calls enterMaintainState, which sends the goods ids and addresses to the repair
 * endpoint. The grid, the picker result and the upload all share mImgList, where photo paths come
 * before an add-button placeholder kept as the last element.
 */
package rz.hotel.system.activity

import android.content.Intent
import android.util.Log
import android.view.LayoutInflater
import android.widget.TextView
import com.blankj.utilcode.util.ActivityUtils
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
import kotlinx.android.synthetic.main.activity_select_maintain_type.*
import rz.hotel.system.R
import rz.hotel.system.adapter.AddPictureAdapter
import rz.hotel.system.adapter.MaintainTypeAdapter
import rz.hotel.system.data.Goods
import rz.hotel.system.data.HttpResponse
import rz.hotel.system.data.Room
import rz.hotel.system.ext.toast
import rz.hotel.system.util.HotelUtil
import java.io.File

class SelectMaintainTypeActivity : BaseActivity() {

    companion object {
        const val ARG_ROOM = "room"
    }

    /**
     * Assigned in initView from the intent extra; every request in this screen reads room_id from
     * it.
     */
    private lateinit var mRoom: Room

    /**
     * Each adapter keeps a selectSet of goods ids that item clicks toggle; save and
     * enterMaintainState read both sets.
     */
    private val mDamageAdapter by lazy { MaintainTypeAdapter() }
    private val mLostAdapter by lazy { MaintainTypeAdapter() }

    /**
     * Holds compressed photo paths followed by the drawable id of the add button, so the real
     * photo count is size - 1.
     */
    private val mImgList = ArrayList<Any>(11)
    private val mImgAdapter by lazy { AddPictureAdapter() }

    /**
     * Image addresses returned by the upload endpoint; enterMaintainState sends them as the pic
     * parameter when the list is not empty.
     */
    val picList = mutableListOf<String>()

    override fun getLayoutResId() = R.layout.activity_select_maintain_type

    override fun initView() {
        // The !! throws if the activity was started without a Room under ARG_ROOM.
        mRoom = intent.getParcelableExtra(ARG_ROOM)!!

        ibBack.setOnClickListener { this.finish() }

        tvAck.setOnClickListener { save() }

        // The damage header keeps the layout's own title, while the lost list gets its own
        // inflated header with the title replaced.
        mDamageAdapter.setHeaderView(LayoutInflater.from(mContext).inflate(R.layout.head_maintain, null))
        LayoutInflater.from(mContext).inflate(R.layout.head_maintain, null).run {
            findViewById<TextView>(R.id.tvHeadTitle).text = "遗失物品"
            mLostAdapter.setHeaderView(this)
        }

        rvDamage.adapter = mDamageAdapter
        rvLost.adapter = mLostAdapter

        // A tap adds the item's id if absent and removes it if present, then every row is rebound
        // after the set changes.
        mDamageAdapter.setOnItemClickListener { _, _, position ->
            val data = mDamageAdapter.getItem(position)
            mDamageAdapter.selectSet.run {
                val id = data.id
                if (contains(id)){
                    remove(id)
                } else {
                    add(id)
                }
            }
            mDamageAdapter.notifyDataSetChanged()
        }

        // Same toggle for the lost list; ids from both sets are merged into one string in
        // enterMaintainState.
        mLostAdapter.setOnItemClickListener { _, _, position ->
            val data = mLostAdapter.getItem(position)
            mLostAdapter.selectSet.run {
                val id = data.id
                if (contains(id)){
                    remove(id)
                } else {
                    add(id)
                }
            }
            mLostAdapter.notifyDataSetChanged()
        }

    }

    override fun initData() {
        // Runs asynchronously and fills both goods lists when the response arrives.
        getRoomGoods()

        LayoutInflater.from(mContext).inflate(R.layout.head_add_picture, null).run {
            findViewById<TextView>(R.id.tvHeadTitle).text = "上传需要维修物品的照片"
            mImgAdapter.setHeaderView(this)
        }
        mImgAdapter.addChildClickViewIds(R.id.ivDelete)
        // The delete handler receives a data index, while the adapter's own positions include the
        // header, hence position + 1 in the notify call.
        mImgAdapter.setOnItemChildClickListener { _, _, position ->
            mImgList.removeAt(position)
            mImgAdapter.notifyItemRemoved(position + 1)
        }
        // The placeholder is the last element, so size - position == 1 means the add button was
        // tapped. For example, with three photos, size is 4 and the add button is position 3. The
        // limit 10 - size counts the placeholder, so with three photos the picker allows six more.
        mImgAdapter.setOnItemClickListener { _, _, position ->
            if (mImgList.size - position == 1) {
                //点击添加图片按钮
                HotelUtil.addPicture(this, 10 - mImgList.size, PictureConfig.CHOOSE_REQUEST)
            } else {
                //查看大图
                val picList = mutableListOf<String>()
                // This local list shadows the picList field and skips the trailing placeholder, so
                // preview indices match the tapped positions.
                mImgList.forEachIndexed { index: Int, any: Any ->
                    if (index < mImgList.size - 1){
                        picList.add(any.toString())
                    }
                }
                HotelUtil.picPreview(this, position, picList)
            }
        }
        rvImg.adapter = mImgAdapter
        // The placeholder goes in before the list is handed to the adapter, so the grid starts
        // with only the add button; later handlers mutate mImgList and only notify.
        mImgList.add(R.mipmap.picture_add)
        mImgAdapter.setNewInstance(mImgList)
    }

    private fun getRoomGoods() {
        WaitDialog.show(this, "加载中")
        // On code "000000" sh_list fills the damage list and ys_list the lost list; any other code
        // goes to requestErrorDeal.
        OkGo.get<String>("https://hotel.example/wor_roomgoods")
            .params("room_id", mRoom.room_id)
            .execute(object : StringCallback() {
                override fun onSuccess(response: Response<String>?) {
                    val body = response?.body() ?: ""
                    Log.e("HotelApp", body)
                    // The body is logged first, then a null body ends the callback without
                    // touching the lists.
                    val json = response?.body() ?: return

                    val bean = Gson().fromJson<HttpResponse<Goods>>(json)
                    if (bean.code == "000000") {
                        // A null data field leaves both lists unchanged.
                        bean.data?.run {
                            mDamageAdapter.setList(sh_list)
                            mLostAdapter.setList(ys_list)
                        }
                    } else {
                        HotelUtil.requestErrorDeal(mContext, bean)
                    }
                }

                // The wait dialog is dismissed here for both success and failure.
                override fun onFinish() {
                    super.onFinish()
                    WaitDialog.dismiss()
                }
            })
    }

    private fun save() {
        // At least one goods id must be selected in either list before the dialog opens.
        if (mDamageAdapter.selectSet.isEmpty() && mLostAdapter.selectSet.isEmpty()) {
            mContext.toast("请选择物品")
            return
        }

        CustomDialog.build(this,
            R.layout.dialog_message
        ) { dialog, view ->
            view.findViewById<TextView>(R.id.txt_dialog_tip).text = "房态将会变更为“需维修”"
            val btnSelectNegative: TextView = view.findViewById(R.id.btn_selectNegative)
            val btnSelectPositive: TextView = view.findViewById(R.id.btn_selectPositive)
            btnSelectNegative.setOnClickListener {
                dialog.doDismiss()
            }
            // The wait dialog shown here stays up through the upload and is dismissed either by
            // the upload's failure paths or by enterMaintainState's request.
            btnSelectPositive.setOnClickListener {
                dialog.doDismiss()

                WaitDialog.show(this, "保存中")

                val filePicList = mutableListOf<File>()
                // Stops before the last element so the placeholder is never sent as a file.
                for (i in 0 until mImgList.size - 1) {
                    filePicList.add(File(mImgList[i].toString()))
                }

                if (filePicList.isNotEmpty()){
                    // All photos go in one multipart request under "image[]", and the reply is
                    // expected to be a list of address strings.
                    OkGo.post<String>("https://hotel.example/wor_upload")
                        .addFileParams("image[]", filePicList)
                        .execute(object : StringCallback() {
                            override fun onSuccess(response: Response<String>?) {
                                val body = response?.body() ?: ""
                                Log.e("HotelApp", body)
                                val json = response?.body() ?: return

                                // Any parse exception is routed to onError, which shows the
                                // failure toast and closes the wait dialog.
                                runCatching {
                                    val bean = Gson().fromJson<HttpResponse<List<String>>>(json)
                                    // On success the wait dialog is left open for
                                    // enterMaintainState to dismiss.
                                    if (bean.code == "000000") {
                                        //图片上传成功
                                        bean.data?.run {
                                            //获取图片地址
                                            picList.clear()
                                            // Replaces earlier addresses so a repeated save does
                                            // not send stale ones.
                                            picList.addAll(this)
                                            //进入维修流程
                                            enterMaintainState()
                                        } ?: onError(response)
                                    } else {
                                        HotelUtil.requestErrorDeal(mContext, bean)
                                        WaitDialog.dismiss()
                                    }
                                }.onFailure {
                                    onError(response)
                                }
                            }

                            // Also called directly from onSuccess when data is null or parsing
                            // fails.
                            override fun onError(response: Response<String>?) {
                                super.onError(response)
                                mContext.toast("图片上传失败")
                                WaitDialog.dismiss()
                            }
                        })
                } else{//无图片
                    // Addresses from an earlier upload are not sent again once its photos are deleted.
                    picList.clear()
                    // The wait dialog opened above is closed by the repair request's onFinish.
                    enterMaintainState()
                }
            }
        }
            .setAlign(BaseDialog.ALIGN.DEFAULT)
            .show()
    }

    /**
     * Joins the selected ids with commas, with the damage ids first and then the lost ids. For
     * example, damage {3, 5} and lost {8} give "3,5,8". An id present in both sets appears twice.
     */
    fun enterMaintainState() {
        val stringBuilder = StringBuilder()
        for (( index, value ) in mDamageAdapter.selectSet.withIndex()) {
            if (index == 0) {
                stringBuilder.append(value)
            } else {
                stringBuilder.append(",${value}")
            }
        }

        for (value in mLostAdapter.selectSet) {
            // The isEmpty check keeps a leading comma off when no damage id was selected.
            stringBuilder.append(if (stringBuilder.isEmpty()) "$value" else ",${value}")
        }

        // The two branches differ only in whether the pic parameter is sent.
        if (picList.isEmpty()) {
            OkGo.get<String>("https://hotel.example/wor_repair")   // 请求方式和请求url
                .params("room_id", mRoom.room_id)
                .params("goods_ids", stringBuilder.toString())
                .execute(object : StringCallback() {
                    override fun onSuccess(response: Response<String>?) {
                        val body = response?.body() ?: ""
                        Log.e("HotelApp", body)
                        val json = response?.body() ?: return
                        val bean = Gson().fromJson<HttpResponse<Any>>(json)
                        if (bean.code == "000000") {
                            //维修状态进入成功
                            mContext.toast("保存成功")
                            // Opens MainActivity on success; this activity is not finished here.
                            ActivityUtils.startActivity(MainActivity::class.java)
                        } else {
                            HotelUtil.requestErrorDeal(mContext, bean)
                        }
                    }

                    override fun onFinish() {
                        super.onFinish()
                        WaitDialog.dismiss()
                    }
                })
        } else {
            // Serializes to a JSON array and strips quotes and brackets. For example,
            // ["a.jpg","b.jpg"] becomes a.jpg,b.jpg, a plain comma-separated string.
            val picListJson = picList.toJsonArray().toString()
                .replace("\"","").replace("[","").replace("]","")
            OkGo.get<String>("https://hotel.example/wor_repair")   // 请求方式和请求url
                .params("room_id", mRoom.room_id)
                .params("goods_ids", stringBuilder.toString())
                .params("pic", picListJson)
                .execute(object : StringCallback() {
                    override fun onSuccess(response: Response<String>?) {
                        val body = response?.body() ?: ""
                        Log.e("HotelApp", body)
                        val json = response?.body() ?: return
                        val bean = Gson().fromJson<HttpResponse<Any>>(json)
                        if (bean.code == "000000") {
                            //维修状态进入成功
                            mContext.toast("保存成功")
                            ActivityUtils.startActivity(MainActivity::class.java)
                        } else {
                            HotelUtil.requestErrorDeal(mContext, bean)
                        }
                    }

                    override fun onFinish() {
                        super.onFinish()
                        WaitDialog.dismiss()
                    }
                })
        }


    }

    /**
     * Only successful picker results are handled; a cancelled pick leaves the grid unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                // CHOOSE_REQUEST is the request code passed to HotelUtil.addPicture.
                PictureConfig.CHOOSE_REQUEST -> {
                    val selectList = PictureSelector.obtainMultipleResult(data)
                    selectList.forEach {
                        if (it.isCompressed) {
                            // Inserting at index 0 keeps the placeholder last, and each photo in a
                            // batch goes in front of the previous one, so a batch appears in
                            // reverse order.
                            mImgList.add(0, it.compressPath)
                        } else {
                            // A photo without a compressed file is skipped with a toast rather
                            // than added.
                            mContext.toast("图片压缩失败")
                        }
                    }
                    mImgAdapter.notifyDataSetChanged()
                }
            }
        }
    }
}
