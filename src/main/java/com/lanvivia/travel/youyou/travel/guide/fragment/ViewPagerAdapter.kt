/*
 * Serves a fixed list of fragments to a state-saving fragment pager, with tab titles read at the
 * same index, and keeps whichever fragment the pager last made primary in currentFragment.
 */
package com.lanvivia.travel.youyou.travel.guide.fragment

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.view.ViewGroup

class ViewPagerAdapter(
        val mTabTltle: List<String>,
        val mPagerItem: List<Fragment>,
        fm: FragmentManager?) :
        FragmentStatePagerAdapter(fm) {

    var currentFragment: Fragment? = null

    override fun getItem(position: Int): Fragment {
        return mPagerItem[position]
    }

    override fun getCount(): Int {
        return mPagerItem.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        // Indexed like the fragments, so mTabTltle must hold at least as many entries as
        // mPagerItem.
        return mTabTltle[position]
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, obj: Any) {
        currentFragment = obj as Fragment
        super.setPrimaryItem(container, position, obj)
    }
}
