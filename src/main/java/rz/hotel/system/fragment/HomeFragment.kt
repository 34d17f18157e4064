/*
 * Shows a tab pager whose layout and tab titles depend on the stored user type. getLayoutResId
 * reads the type into mType, and initView creates the adapter and links the tabs to the pager.
 * initData runs after initView and fills in the titles.
 */
package rz.hotel.system.fragment

import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import androidx.viewpager2.widget.ViewPager2
import rz.hotel.system.R
import rz.hotel.system.adapter.TabAdapter
import rz.hotel.system.util.ApiConfig
import rz.hotel.system.util.Preference

class HomeFragment : BaseFragment() {

    private lateinit var mTabAdapter: TabAdapter
    private var mType = 0

    override fun getLayoutResId(): Int {
        // Runs from onCreateView, before initData, so mType is already set when the titles are
        // chosen; a missing value reads as 0.
        mType = Preference.getValue("type", 0)
        return if (mType == ApiConfig.MAINTAINER) R.layout.fragment_home_maintain else R.layout.fragment_home
    }

    override fun initData() {
        // The maintainer and any other type get no tab titles.
        when (mType) {
            ApiConfig.MANAGER -> {
                val list = mutableListOf("空闲", "已入住", "需查房", "需清理", "需维修")
                mTabAdapter.updateData(list)
            }
            ApiConfig.CLEANER -> {
                val list = mutableListOf("需查房", "需清理")
                mTabAdapter.updateData(list)
            }
        }
    }

    override fun initView() {
        mTabAdapter = TabAdapter(this)
        requireView().findViewById<ViewPager2>(R.id.viewpager)?.also { viewPager ->
            viewPager.isUserInputEnabled = false
            // Swiping is turned off above, so pages change only through the tabs. Up to five pages
            // on each side stay alive.
            viewPager.offscreenPageLimit = 5
            viewPager.adapter = mTabAdapter
            val tabLayout = requireView().findViewById<TabLayout>(R.id.tabLayout)
            TabLayoutMediator(tabLayout, viewPager) { tab, index ->
                tab.text = mTabAdapter.mTabTitles[index]
            }.attach()
        }
    }
}
