/*
 * Hosts a nested stack of child fragments inside one container. newInstance stores the first
 * child, and onCreate places it into the container without a back stack entry. pushFragment later
 * swaps in other children with fade animations, optionally recording the swap. Back presses go
 * through the static handleBackPressed, which asks visible hosts, and each host asks its own
 * nested hosts before popping its own stack.
 */
package com.dradavex.mcpclub.libraries

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.view.View
import android.widget.FrameLayout

import com.dradavex.mcpclub.R
import com.dradavex.mcpclub.base.BaseFragment

class HostFragment : BaseFragment() {

    /**
     * Set by newInstance before the fragment is attached; when it is null, onCreate leaves the
     * container empty.
     */
    private var initialFragment: Fragment? = null
    lateinit var flContainer: FrameLayout

    companion object {
        fun newInstance(initialFragment: Fragment): HostFragment {
            val hostFragment = HostFragment()
            hostFragment.initialFragment = initialFragment
            return hostFragment
        }

        fun handleBackPressed(fm: FragmentManager): Boolean {
            if (fm.fragments != null) {
                for (fragment in fm.fragments) {
                    // Only visible HostFragment children are asked, and the first that consumes
                    // the press ends the loop.
                    if (fragment != null && fragment.isVisible && fragment is HostFragment) {
                        if (fragment.onBackPressed()) return true
                    }
                }
            }
            return false
        }
    }

    override fun duringCreateView(rootView: View, savedInstanceState: Bundle?) {

    }

    override val layoutRes: Int = R.layout.fragment_host

    override fun bindViews(rootView: View) {
        flContainer = rootView.findViewById(R.id.fl_fragment_host)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The initial child is added without a back stack entry, so a back press never pops it
        // away.
        initialFragment?.let {
            childFragmentManager.beginTransaction().replace(R.id.fl_fragment_host, it).commit()
        }
    }

    fun pushFragment(fragment: Fragment, addToBackStack: Boolean) {
        val transaction = childFragmentManager.beginTransaction()
        transaction.setCustomAnimations(
                R.anim.fade_in,
                R.anim.fade_out,
                R.anim.fade_in,
                R.anim.fade_out)
        if (addToBackStack) {
            // Without this entry, back cannot undo the swap, because onBackPressed pops only
            // recorded entries.
            transaction.addToBackStack(null)
        }
        transaction.replace(R.id.fl_fragment_host, fragment)
        transaction.commit()
    }

    protected fun onBackPressed(): Boolean {
        // Nested hosts are tried first, so the deepest stack pops before this one.
        if (HostFragment.handleBackPressed(childFragmentManager)) {
            return true
        }
        // userVisibleHint keeps a host the user isn't looking at from popping its stack.
        if (userVisibleHint && childFragmentManager.backStackEntryCount > 0) {
            childFragmentManager.popBackStack()
            return true
        }
        return false
    }

}
