/*
 * Builds the room status pages for a ViewPager2 from a list of tab titles, turning each known
 * title into a RoomListFragment for one status code. Both lists start empty, so updateData must be
 * called before the pager shows anything; it rebuilds the fragments and notifies the pager. A
 * title it does not recognise gets no page, so mTabTitles can then be longer than the page count
 * and fall out of step with page positions.
 */
package rz.hotel.system.adapter

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import rz.hotel.system.fragment.RoomListFragment

class TabAdapter(fragment: Fragment) : FragmentStateAdapter(fragment)  {
    private val fragmentList = ArrayList<Fragment>()

    var mTabTitles = mutableListOf<String>()


    fun updateData(tabTitles : List<String>){
        mTabTitles.clear()
        mTabTitles.addAll(tabTitles)
        // Fresh fragment instances are created on every call, even when the title list is
        // unchanged.
        fragmentList.clear()
        // Map each tab title to the room status it lists
        mTabTitles.forEach {
            when (it) {
                "空闲" -> {
                    fragmentList.add(RoomListFragment.newInstance(0))
                }
                "已入住" -> {
                    fragmentList.add(RoomListFragment.newInstance(1))
                }
                "需查房" -> {
                    fragmentList.add(RoomListFragment.newInstance(3))
                }
                "需清理" -> {
                    fragmentList.add(RoomListFragment.newInstance(4))
                }
                "需维修" -> {
                    fragmentList.add(RoomListFragment.newInstance(5))
                }
            }
        }
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return fragmentList.size
    }

    override fun createFragment(position: Int): Fragment {
        return fragmentList[position]
    }

    // Ids follow the fragments rather than the positions, so new tabs replace the old pages.
    override fun getItemId(position: Int): Long = fragmentList[position].hashCode().toLong()

    /**
     * Lets ViewPager2 drop a saved page whose fragment is no longer in the list, using the same
     * hash-based ids as getItemId.
     */
    override fun containsItem(itemId: Long): Boolean = fragmentList.any { it.hashCode().toLong() == itemId }
}
