/*
 * Tab screen that lists VR items in a vertically spaced RecyclerView and fetches them from
 * APIManager each time its view is built. The first result creates the VRAdapter and its click
 * handler, and later results only replace the adapter's list. Tapping an item opens
 * VRBrowserActivity with the item's link and logs a Flurry event with its tracking name.
 */
package com.dradavex.mcpclub.vr

import android.content.Intent
import android.os.Bundle
import android.view.View

import com.dradavex.mcpclub.Constants
import com.dradavex.mcpclub.R
import com.dradavex.mcpclub.api.APIManager
import com.dradavex.mcpclub.api.APIResponseObserver
import com.dradavex.mcpclub.base.BaseTabFragment
import com.dradavex.mcpclub.flurry.Flurry
import com.dradavex.mcpclub.libraries.VerticalSpacingItemDecoration
import com.dradavex.mcpclub.widget.RecyclerViewSuite

class VRFragment : BaseTabFragment() {
  override val layoutRes: Int = R.layout.layout_recyclerview_only

  private var adapter: VRAdapter? = null

  lateinit var recyclerViewSuite: RecyclerViewSuite

  override fun bindViews(rootView: View) {
    recyclerViewSuite = rootView.findViewById(R.id.rv_the_only_recyclerview)
  }

  override fun duringCreateView(rootView: View, savedInstanceState: Bundle?) {
    recyclerViewSuite.recyclerView.run {
      addItemDecoration(VerticalSpacingItemDecoration(Constants.SIXTEEN_DP))
      // The adapter is a fragment field, so it outlives a rebuilt view and is reattached here. On
      // the first build it is still null, and setupVRList attaches it once data arrives.
      this@VRFragment.adapter?.let { recyclerViewSuite.setupLinearVertically(requireContext(), it) }
    }

    APIManager.getVRList(requireContext())
        .subscribe(APIResponseObserver(this, onNext = { setupVRList(it) }))
  }

  override fun toolBarTitleRes(): Int = R.string.toolbar_vr

  override fun hasToolbarShadow(): Boolean = true

  private fun setupVRList(itemList: List<VR>) {
    if (adapter == null) {
      adapter = VRAdapter(requireContext(), itemList)
      recyclerViewSuite.setupLinearVertically(requireContext(), adapter!!)
      adapter!!.onItemClickListener = View.OnClickListener {
        // Clicks on views whose tag is not a VR are ignored.
        if (it.tag == null || it.tag !is VR) return@OnClickListener
        startActivity(Intent(context, VRBrowserActivity::class.java).apply {
          putExtra(Constants.INTENT_URL, (it.tag as VR).link)
        })
        Flurry.logEvent(Flurry.EVENT_VR_CLICK, (it.tag as VR).trackingName)
      }
    } else {
      adapter!!.setItemList(itemList)
    }
  }
}
