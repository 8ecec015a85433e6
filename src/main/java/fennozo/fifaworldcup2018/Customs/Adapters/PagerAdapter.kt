/*
 * Feeds a ViewPager from two parallel lists, one of fragments and one of tab titles. addFragment
 * appends to both lists together, so getItem and getPageTitle read matching entries at the same
 * index, and getCount follows the fragment list.
 */
package fennozo.fifaworldcup2018.Customs.Adapters

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

import java.util.ArrayList

class PagerAdapter(manager: FragmentManager) : FragmentPagerAdapter(manager) {

    val fragments = ArrayList<Fragment>()
    val titles = ArrayList<String>()

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getCount(): Int {
        return fragments.size
    }

    override fun getPageTitle(position: Int): CharSequence ? = titles[position]

    fun addFragment(fragment: Fragment, title: String) {
        fragments.add(fragment)
        titles.add(title)
    }


}
