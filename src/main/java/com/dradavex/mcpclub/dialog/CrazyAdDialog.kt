/*
 * Full-screen dialog that pages through a list of MCPCrazyAd items in a ViewPager. newInstance
 * puts the list into the fragment arguments, onCreate reads it back, and duringCreateView builds a
 * CrazyAdAdapter from it, so any page only shows when the dialog is created through newInstance.
 * The close button appears after Configuration.CRAZY_AD_CLOSE_BUTTON_DELAY and fades in over 300
 * ms.
 */
package com.dradavex.mcpclub.dialog

import android.os.Bundle
import android.os.Handler
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.ImageView
import com.dradavex.mcpclub.Configuration
import com.dradavex.mcpclub.R
import com.dradavex.mcpclub.base.BaseFullScreenDialogFragment
import com.dradavex.mcpclub.home.CrazyAdAdapter
import com.dradavex.mcpclub.home.MCPCrazyAd

/**
 * 疯狂广告
 */
class CrazyAdDialog : BaseFullScreenDialogFragment() {

    private var crazyAdList: ArrayList<MCPCrazyAd>? = null
    lateinit var viewPager: ViewPager

    private var adapter: CrazyAdAdapter? = null

    override fun dialogResId(): Int = R.layout.dialog_crazy_ad

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reading the list from the arguments, not from a constructor parameter, lets it survive
        // when the system re-creates the fragment.
        crazyAdList = arguments?.getParcelableArrayList(EXTRA_CRAZY_AD_LIST)
    }

    override fun duringCreateView(rootView: View, savedInstanceState: Bundle?) {
        super.duringCreateView(rootView, savedInstanceState)
        val ivCancel = rootView.findViewById<ImageView>(R.id.iv_crazy_ad_cancel)
        ivCancel.setOnClickListener { dismiss() }
        Handler().postDelayed({
            // The delayed task can run after the fragment is detached, and a null context means it
            // is gone, so the fade-in is skipped.
            if (context == null) return@postDelayed
            // Setting alpha to 0 before making the button visible lets the 300 ms animation start
            // from fully transparent.
            ivCancel.alpha = 0f
            ivCancel.visibility = View.VISIBLE
            ivCancel.animate().alpha(1f).setDuration(300L).start()
        }, Configuration.CRAZY_AD_CLOSE_BUTTON_DELAY)

        viewPager = rootView.findViewById(R.id.vp_crazy_ad)
        // If the arguments held no list, the pager gets no adapter and shows no pages.
        crazyAdList?.let {
            adapter = CrazyAdAdapter(it, context!!)
            viewPager.adapter = adapter
        }
    }

    companion object {

        private const val EXTRA_CRAZY_AD_LIST: String = "crazyAdList"

        fun newInstance(crazyAdList: ArrayList<MCPCrazyAd>): CrazyAdDialog {
            val args = Bundle().apply {
                putParcelableArrayList(EXTRA_CRAZY_AD_LIST, crazyAdList)
            }
            return CrazyAdDialog().apply {
                arguments = args
            }
        }
    }
}
