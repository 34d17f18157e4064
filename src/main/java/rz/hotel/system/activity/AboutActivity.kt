/*
 * Shows the app name and version string, closes on the back button, and hands the privacy policy
 * address to whatever app views links.
 */
package rz.hotel.system.activity

import android.content.Intent
import android.net.Uri
import android.widget.ImageButton
import android.widget.TextView
import com.blankj.utilcode.util.AppUtils
import rz.hotel.system.R
import rz.hotel.system.util.ApiConfig

class AboutActivity : BaseActivity() {

    override fun getLayoutResId(): Int = R.layout.activity_about

    override fun initView() {
        findViewById<ImageButton>(R.id.ibBack).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tvAppName).text = getString(R.string.app_name)
        // The version name is read from the installed package, so it changes only with a new
        // build.
        findViewById<TextView>(R.id.tvVersion).text = "版本 ${AppUtils.getAppVersionName()}"
        findViewById<TextView>(R.id.tvPrivacy).setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(ApiConfig.PRIVACY_URL)))
        }
    }

    override fun initData() {
    }
}
