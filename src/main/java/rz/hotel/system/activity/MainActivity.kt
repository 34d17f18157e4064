/*
 * Hosts the two bottom tabs in a ViewPager2 whose pages come from MainTabAdapter;
 * TabLayoutMediator makes one tab per page and lets the adapter draw each tab's view.
 */
package rz.hotel.system.activity

import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import rz.hotel.system.R
import rz.hotel.system.adapter.MainTabAdapter
import rz.hotel.system.util.DialogSettingsInit

/**
 * 首页 and 我的, switched by the tabs at the bottom.
 */
class MainActivity : BaseActivity() {

    override fun getLayoutResId(): Int = R.layout.activity_main

    override fun initView() {
        lifecycle.addObserver(DialogSettingsInit())
        val adapter = MainTabAdapter(this)
        val viewPager = findViewById<ViewPager2>(R.id.mainViewPager)
        val tabLayout = findViewById<TabLayout>(R.id.mainTabLayout)
        // Swiping is off, so pages change only when a tab is tapped.
        viewPager.isUserInputEnabled = false
        viewPager.adapter = adapter
        TabLayoutMediator(tabLayout, viewPager) { tab, position ->
            tab.customView = adapter.getTabView(position, tabLayout, this)
        }.attach()
    }

    override fun initData() {
    }
}
