package com.dradavex.mcpclub.base

import android.content.Context
import android.support.annotation.ColorRes
import android.view.View
import android.view.ViewGroup
import com.dradavex.mcpclub.MainActivity
import com.dradavex.mcpclub.R

/**
 * Base for fragments shown inside tabs: subclasses describe their toolbar by overriding the open
 * getters below. Every navigation helper forwards to the host through a safe cast to MainActivity,
 * so each call silently does nothing when the fragment is detached or hosted by another activity.
 */
abstract class BaseTabFragment : BaseFragment() {

    open fun hasToolbarShadow(): Boolean = false

    abstract fun toolBarTitleRes(): Int

    open fun toolbarTitleString(): String? = null

    /**
     * Must return a color resource id; the default is the platform transparent color.
     */
    @ColorRes
    open fun toolbarBackgroundColor(): Int = android.R.color.transparent

    open fun leftButtonRes(): Int = R.drawable.btn_back

    open fun onReselect() { }

    open fun onDeselect() { }

    open fun onCameraPermissionResult(granted: Boolean) { }

    open fun onStoragePermissionResult(granted: Boolean) { }

    open fun onLocationPermissionResult(granted: Boolean) { }

    open fun rightButtonRes(): Int = 0

    open fun rightButtonText(context: Context): String? = null

    open fun toolbarCenterView(context: Context, container: ViewGroup): View? = null

    open fun onBackPressed(): Boolean = false

    /**
     * The default matches the btn_back icon from leftButtonRes by popping fragments through
     * MainActivity.
     */
    open fun onLeftButtonClick() {
        popThisFragment()
    }

    open fun onRightButtonClick() {}

    fun popThisFragment() {
        (activity as? MainActivity)?.popFragments()
    }

    /**
     * Pushes onto the tab currently shown, passing every flag unchanged; allowStateLoss defaults
     * to false.
     */
    fun pushFragment(fragment: BaseTabFragment,
                     popBackStack: Boolean,
                     shouldAdd: Boolean,
                     allowStateLoss: Boolean = false) {
        (activity as? MainActivity)?.pushFragmentOnThisTab(fragment, popBackStack, shouldAdd, allowStateLoss)
    }

    /**
     * Works like pushFragment but targets the tab at position instead of the current one.
     */
    fun pushFragmentOnTab(position: Int,
                          fragment: BaseTabFragment,
                          popBackStack: Boolean,
                          shouldAdd: Boolean,
                          allowStateLoss: Boolean = false) {
        (activity as? MainActivity)?.pushFragment(position, fragment, popBackStack, shouldAdd, allowStateLoss)
    }

    fun selectTab(tabPosition: Int) {
        (activity as? MainActivity)?.setTab(tabPosition)
    }

    fun popAllFragmentOnThisTab() {
        (activity as? MainActivity)?.popAllFragmentsOnThisTab()
    }

    /**
     * remaining defaults to 0 and is forwarded unchanged.
     */
    fun popAllFragmentsOnTab(position: Int, remaining: Int = 0) {
        (activity as? MainActivity)?.popAllFragmentsOnTab(position, remaining)
    }

    /**
     * A change in the getters' results alone redraws nothing; this asks MainActivity to update the
     * toolbar.
     */
    fun refreshToolBar() {
        (activity as? MainActivity)?.updateToolbar()
    }
}
