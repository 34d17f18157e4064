/*
 * A feedback screen that rejects text shorter than six characters with a hint, and otherwise shows
 * a thank-you toast and closes.
 */
package rz.hotel.system.activity

import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import rz.hotel.system.R
import rz.hotel.system.ext.toast

class FeedbackActivity : BaseActivity() {
  override fun getLayoutResId(): Int = R.layout.activity_feedback

  override fun initData() {

  }

  override fun initView() {
    findViewById<ImageButton>(R.id.ibBack).setOnClickListener { finish() }
    findViewById<TextView>(R.id.tvSubmit).setOnClickListener {
      val etFeedback = findViewById<EditText>(R.id.etFeedback)
      val desc = etFeedback.text.toString()
      // Length counts characters, so six Chinese characters pass.
      if (desc.length < 6) {
        toast(mContext, "请填写不少于6个字的描述")
        return@setOnClickListener
      }
      toast(mContext, "提交成功！感谢反馈与建议")
      finish()
    }
  }
}
