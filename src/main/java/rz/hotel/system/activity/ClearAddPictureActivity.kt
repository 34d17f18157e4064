/*
 * Lets staff attach up to nine photos to a room and then mark that room as cleaned on the server.
 * Photo paths share one list with a trailing "add" icon, and the adapter reads that list directly.
 * Confirming the dialog first uploads every photo. The returned names are stored in picList, and
 * interClearState then sends the clean request with or without them. A wait dialog stays up from
 * confirmation until the last request ends or fails.
 */
package rz.hotel.system.activity

import android.content.Intent
import android.util.Log
import android.view.LayoutInflater
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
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
import java.io.File
import rz.hotel.system.R
import rz.hotel.system.adapter.AddPictureAdapter
import rz.hotel.system.data.HttpResponse
import rz.hotel.system.data.Room
import rz.hotel.system.ext.toast
import rz.hotel.system.util.HotelUtil

class ClearAddPictureActivity : BaseActivity() {

  override fun getLayoutResId(): Int = R.layout.activity_clear_add_picture

  companion object {
    const val ARG_ROOM = "room"
  }

  /**
   * Read from the intent extra in initData and used in the dialog text and as room_id in the clean
   * request.
   */
  private lateinit var mRoom: Room
  // The last entry is always the "add picture" placeholder icon
  private val mImgList = ArrayList<Any>(11)
  private val mAdapter: AddPictureAdapter by lazy { AddPictureAdapter() }
  /**
   * Names returned by the upload. They replace any earlier ones on each successful upload and are
   * read by interClearState to build the pic parameter.
   */
  val picList = mutableListOf<String>()

  override fun initView() {
    findViewById<ImageButton>(R.id.ibBack).setOnClickListener { finish() }
    val recyclerView = findViewById<RecyclerView>(R.id.rvImg)
    val headView = LayoutInflater.from(mContext).inflate(R.layout.head_add_picture, null)
    // With a header at adapter index 0, list positions and adapter indexes differ by one.
    mAdapter.setHeaderView(headView)
    mAdapter.addChildClickViewIds(R.id.ivDelete)
    with(mAdapter) {
      setOnItemChildClickListener { adapter, view, position ->
        mImgList.removeAt(position)
        // The list position is shifted by one here to reach the row below the header.
        mAdapter.notifyItemRemoved(position + 1)
      }
      setOnItemClickListener { adapter, view, position ->
        if (mImgList.size - position == 1) {
          // The size includes the placeholder, so the total is capped at nine photos: with three
          // photos (size 4), six more may be picked; onActivityResult matches the request code.
          HotelUtil.addPicture(this@ClearAddPictureActivity, 10 - mImgList.size, PictureConfig.CHOOSE_REQUEST)
        } else {
          // Photos occupy indexes 0 to size-2, so the tapped position also indexes this preview
          // list.
          val previewList = mutableListOf<String>()
          for (i in 0 until mImgList.size - 1) {
            previewList.add(mImgList[i].toString())
          }
          HotelUtil.picPreview(this@ClearAddPictureActivity, position, previewList)
        }
      }
    }
    recyclerView.adapter = mAdapter
    findViewById<TextView>(R.id.tvAck).setOnClickListener {
      showClearDialog()
    }
  }

  override fun initData() {
    // The non-null assertion throws if the extra is absent.
    mRoom = intent.getParcelableExtra(ARG_ROOM)!!
    // The adapter holds this same list instance, so later edits only need a notify call.
    mImgList.add(R.mipmap.picture_add)
    mAdapter.setNewInstance(mImgList)
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    if (resultCode == RESULT_OK) {
      when (requestCode) {
        PictureConfig.CHOOSE_REQUEST -> {
          // Only compressed images are kept, and each failed one raises its own toast.
          PictureSelector.obtainMultipleResult(data).forEach {
            if (it.isCompressed) {
              // Inserting at index 0 keeps the placeholder last and shows the newest pick first.
              mImgList.add(0, it.compressPath)
            } else {
              toast(mContext, "图片压缩失败")
            }
          }
          mAdapter.notifyDataSetChanged()
        }
      }
    }
  }

  private fun showClearDialog() {
      CustomDialog.build(this, R.layout.dialog_message,
        CustomDialog.OnBindView { dialog, v ->
          v.findViewById<TextView>(R.id.txt_dialog_tip).text = "确定清理${mRoom.room_sn}房间？"
          val btnNegative = v.findViewById<TextView>(R.id.btn_selectNegative)
          val btnPositive = v.findViewById<TextView>(R.id.btn_selectPositive)
          btnNegative.setOnClickListener {
            dialog.doDismiss()
          }
          btnPositive.setOnClickListener {
            dialog.doDismiss()
            WaitDialog.show(this, "操作中")
            val files = mutableListOf<File>()
            // Every entry except the trailing placeholder is a file path.
            for (i in 0 until mImgList.size - 1) files.add(File(mImgList[i].toString()))
            // With no photos, the upload is skipped and cleaning is requested directly.
            if (files.isNotEmpty()) {
              OkGo.post<String>("https://api.example/wor_upload")
                .addFileParams("image[]", files)
                .execute(object : StringCallback() {
                  override fun onSuccess(response: Response<String>?) {
                    Log.e("AppLog", response?.body() ?: "")
                    try {
                      response?.body()?.let {
                        val result =
                          Gson().fromJson<HttpResponse<List<String>>>(response.body())
                        if (result.code == "000000") {
                          // A success code with null data is routed to onError, so the user sees
                          // the upload-failure toast.
                          result.data?.let {
                            picList.clear()
                            picList.addAll(it)
                            interClearState()
                          } ?: onError(response)
                        } else {
                          // Dismissed here because this branch ends the flow without calling
                          // interClearState.
                          HotelUtil.requestErrorDeal(mContext, result)
                          WaitDialog.dismiss()
                        }
                      }
                    } catch (e: Throwable) {
                      // A body that fails to parse is handled like a failed upload.
                      onError(response)
                    }
                  }

                  // This is also called directly from onSuccess, which is why it dismisses the
                  // wait dialog itself.
                  override fun onError(response: Response<String>?) {
                    super.onError(response)
                    toast(mContext, "图片上传失败")
                    WaitDialog.dismiss()
                  }

                })
            } else {
              // Names from an earlier upload are not sent again once its photos are deleted.
              picList.clear()
              interClearState()
            }

          }
        }).setAlign(BaseDialog.ALIGN.DEFAULT).show()
  }

  fun interClearState() {
    // Empty both when there were no photos and when the upload returned an empty list. In either
    // case no pic parameter is sent.
    if (picList.isEmpty()) {
      OkGo.get<String>("https://api.example/wor_clean")
        .apply { params("room_id", mRoom.room_id) }
        .execute(object : StringCallback() {
          override fun onSuccess(resp: Response<String>?) {
            Log.e("AppLog", resp?.body() ?: "")
            resp?.body()?.let { body ->
              val result = Gson().fromJson<HttpResponse<Any>>(body)
              if (result.code == "000000") {
                toast(mContext, "操作成功")
                ActivityUtils.startActivity(MainActivity::class.java)
              } else {
                HotelUtil.requestErrorDeal(mContext, result)
              }
            }
          }

          // onFinish runs after both success and error, so the wait dialog closes either way.
          override fun onFinish() {
            super.onFinish()
            WaitDialog.dismiss()
          }
        })
    } else {
      // Uploaded picture paths are sent as a plain comma-separated list
      val jsonArr = picList.toJsonArray().toString()
      // Removes the quotes and brackets from the JSON text. For example, ["a.jpg","b.jpg"] becomes
      // a.jpg,b.jpg. Any quote or bracket inside a name is removed too.
      val str = jsonArr.replace("\"", "").replace("[", "").replace("]", "")
      OkGo.get<String>("https://api.example/wor_clean")
        .params("room_id", mRoom.room_id)
        .params("pic", str)
        .execute(object : StringCallback() {
          override fun onSuccess(resp: Response<String>?) {
            Log.e("AppLog", resp?.body() ?: "")
            resp?.body()?.let { body ->
              val result = Gson().fromJson<HttpResponse<Any>>(body)
              if (result.code == "000000") {
                toast(mContext, "操作成功")
                ActivityUtils.startActivity(MainActivity::class.java)
              } else {
                HotelUtil.requestErrorDeal(mContext, result)
              }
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
