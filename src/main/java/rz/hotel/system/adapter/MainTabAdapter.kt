/*
 * Supplies the two main pages, HomeFragment and MyFragment, to a ViewPager2 and builds the
 * matching custom tab views for a TabLayout. Both fragments are created once, when the adapter is
 * constructed. They are kept in a list whose order matches tabTitles and img, so one position
 * indexes all three lists in step.
 */
package rz.hotel.system.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.google.android.material.tabs.TabLayout
import rz.hotel.system.R
import rz.hotel.system.fragment.HomeFragment
import rz.hotel.system.fragment.MyFragment

/**
 *@describe 主页 tab
 */
class MainTabAdapter(private val fragmentActivity: FragmentActivity) :
    FragmentStateAdapter(fragmentActivity) {
    private val tabTitles = listOf("首页", "我的")
    private val img = listOf(R.drawable.sel_home, R.drawable.sel_my)

    private val fragmentList = ArrayList<Fragment>()

    private val homeFragment by lazy {
        HomeFragment()
    }

    private val myFragment by lazy {
        MyFragment()
    }

    /**
     * Adding them here forces both lazy delegates at construction, so createFragment hands back
     * these same two instances rather than creating new ones.
     */
    init {
        fragmentList.add(homeFragment)
        fragmentList.add(myFragment)
    }


    override fun getItemCount(): Int {
        return fragmentList.size
    }

    override fun createFragment(position: Int): Fragment {
        return fragmentList[position]
    }

    /**
     * Position must be 0 or 1, or the list lookups throw. The title takes the TabLayout's
     * tabTextColors state list, so its color follows whether the tab is selected.
     */
    fun getTabView(position: Int, tab: TabLayout, mContext: Context): View {
        val tabView =
            LayoutInflater.from(mContext).inflate(R.layout.tab_main, null)
        val tvTitle = tabView.findViewById<TextView>(R.id.tv_title)
        val ivIcon = tabView.findViewById<ImageView>(R.id.iv_icon)
        tvTitle.text = tabTitles[position]
        tvTitle.setTextColor(tab.tabTextColors)
        ivIcon.setImageResource(img[position])
        return tabView
    }
}
