/*
 * Shows the account screen and wires its three rows: feedback and about each open their own
 * screen, and logout ends the session before returning to the login screen.
 */
package rz.hotel.system.fragment

import com.blankj.utilcode.util.ActivityUtils
import kotlinx.android.synthetic.main.fragment_my.*
import rz.hotel.system.R
import rz.hotel.system.activity.AboutActivity
import rz.hotel.system.activity.FeedbackActivity
import rz.hotel.system.activity.LoginActivity
import rz.hotel.system.util.Preference

/**
 * 我的
 *
 */
class MyFragment : BaseFragment() {
    override fun getLayoutResId(): Int {
        return R.layout.fragment_my
    }

    override fun initData() {

    }


    override fun initView() {
        tvFeedback.setOnClickListener {
            ActivityUtils.startActivity(FeedbackActivity::class.java)
        }
        tvAbout.setOnClickListener {
            ActivityUtils.startActivity(AboutActivity::class.java)
        }
        btnLogout.setOnClickListener {
            // The token is cleared first, then this activity is finished and LoginActivity
            // started, so pressing back from login cannot return to the logged-in screen.
            Preference.clearPreference("token")
            requireActivity().finish()
            ActivityUtils.startActivity(LoginActivity::class.java)
        }
    }
}
