package com.dradavex.mcpclub.base

import android.content.Context
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.util.SparseArray
import android.view.ViewGroup

/**
 * Pager of fragments that remembers the fragment shown at each position, so a caller can reach a
 * page already made.
 */
abstract class BaseFragmentPagerAdapter(protected val context: Context, fm: FragmentManager) : FragmentPagerAdapter(fm) {

    /**
     * Keyed by position; holds only pages that exist right now.
     */
    private val instantiatedFragments = SparseArray<Fragment>()

    abstract fun getInitialCount(): Int

    /**
     * The pager asks for every page through here, including pages the fragment manager restores,
     * so the map holds the fragments really shown.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // super may hand back a fragment the manager already holds instead of a new one.
        val fragment = super.instantiateItem(container, position) as Fragment
        instantiatedFragments.put(position, fragment)
        return fragment
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        // The entry goes first, so a destroyed page is never returned.
        instantiatedFragments.remove(position)
        super.destroyItem(container, position, `object`)
    }

    /**
     * Null for a position that has no page now.
     */
    fun getInstantiatedFragment(position: Int): Fragment? = instantiatedFragments.get(position)
}
