/*
 * Supplies the four tabs of the main pager, with titles taken from TAB_TITLES by position.
 * Positions 0 and 1 create NalogFragment sections 1 and 2, and positions 2 and 3 create
 * OdlazakFragment sections 1 and 2.
 */
package eu.brarorio.zagi.ui.main

import android.content.Context

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import eu.brarorio.zagi.R

/**
 * The order must match getItem's positions, and the array size sets the page count.
 */
private val TAB_TITLES = arrayOf(
    R.string.tab_izdani,
    R.string.tab_realizirani,
    R.string.tab_odlasci,
    R.string.tab_zavrseni
)

/**
 * The four pages of MainActivity: issued and realised nalozi, then all and finished odlasci.
 */
class SectionsPagerAdapter(private val context: Context, fm: FragmentManager) :
    FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getItem(position: Int): Fragment {
        // Worked example: position 3 gives OdlazakFragment.newInstance(2), the finished list,
        // while position 2 gives section 1, all odlasci.
        return if (position < 2) NalogFragment.newInstance(position + 1) else OdlazakFragment.newInstance(position - 1)
    }

    override fun getPageTitle(position: Int): CharSequence {
        return context.resources.getString(TAB_TITLES[position])
    }

    override fun getCount(): Int {
        return TAB_TITLES.size
    }
}
