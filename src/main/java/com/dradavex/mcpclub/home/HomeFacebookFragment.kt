/*
 * Shows one Facebook post as text plus a thumbnail and opens the post link in InAppBrowserActivity
 * when tapped. The lateinit views are assigned in bindViews, so that must run before
 * duringCreateView or setFBPost. setFBPost fills the URL that the click listener reads, so taps
 * before a post arrives do nothing.
 */
package com.dradavex.mcpclub.home

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.dradavex.mcpclub.Constants
import com.dradavex.mcpclub.InAppBrowserActivity
import com.dradavex.mcpclub.R
import com.dradavex.mcpclub.base.BaseFragment
import com.dradavex.mcpclub.flurry.Flurry
import android.content.Intent

class HomeFacebookFragment : BaseFragment() {
    override val layoutRes: Int
        get() = R.layout.fragment_home_facebook

    private lateinit var clRoot: ViewGroup
    private lateinit var tvContent: TextView
    private lateinit var ivThumbnail: ImageView

    private var imageUrl: String? = null
    private var facebookUrl: String? = null
    private var facebookMessage: String? = null

    override fun bindViews(rootView: View) {
        clRoot = rootView.findViewById(R.id.cl_home_facebook_root)
        tvContent = rootView.findViewById(R.id.tv_home_facebook_content)
        ivThumbnail = rootView.findViewById(R.id.iv_home_facebook_thumbnail)
    }

    override fun duringCreateView(rootView: View, savedInstanceState: Bundle?) {
        clRoot.setOnClickListener {
            // facebookUrl is read at tap time rather than when the listener is attached, so the
            // latest post set wins.
            facebookUrl?.let { url ->
                context!!.let {
                    Intent(it, InAppBrowserActivity::class.java).apply {
                        this.putExtra(Constants.INTENT_URL, url)
                    }.let { intent ->
                        startActivity(intent)
                        facebookMessage?.let { message ->
                            Flurry.logEvent(
                                Flurry.EVENT_HOME_FACEBOOK,
                                message
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Requires bound views and an attached fragment, since context!! throws otherwise. The URL is
     * stored only after the image load has started.
     */
    fun setFBPost(post: FacebookPost) {
        tvContent.text = post.content
        context!!.let {
            Glide
                .with(it)
                .load(post.image)
                .into(ivThumbnail)
            facebookUrl = post.url
            imageUrl = post.image
        }
    }
}
