/*
 * Lists VR entries as cards, each with a description that expands and collapses under its title.
 * Each holder binds an entry's image, name and description. It first resets the expandable section
 * and its arrow, so a recycled row does not keep another row's open state. Image clicks go to the
 * base adapter's shared item listener. The title and the arrow toggle the section, and the share
 * icon sends the entry's name and link as plain text.
 */
package com.dradavex.mcpclub.vr

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.dradavex.mcpclub.R
import com.dradavex.mcpclub.base.BaseRecyclerViewAdapter

import net.cachapa.expandablelayout.ExpandableLayout

class VRAdapter(context: Context, itemList: List<VR>) : BaseRecyclerViewAdapter<VR>(context, itemList) {

    override fun getRealItemCount(): Int = itemCount

    override fun getItemCount(): Int {
        return itemList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyclerViewAdapter<VR>.BaseViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_vr, parent, false)
        return VRViewHolder(view)
    }

    inner class VRViewHolder(itemView: View) : BaseViewHolder(itemView) {
        private var ivVRImage: ImageView = itemView.findViewById(R.id.iv_vr_img)
        private var tvTitle: TextView = itemView.findViewById(R.id.tv_vr_title)
        private var tvContent: TextView = itemView.findViewById(R.id.tv_vr_content)
        var ivExpand: ImageView = itemView.findViewById(R.id.iv_vr_expand)
        private var ivShare: ImageView = itemView.findViewById(R.id.iv_vr_share)
        var elContentSection: ExpandableLayout = itemView.findViewById(R.id.el_vr_content_section)

        /**
         * Two rows, the title and the arrow, share this listener, so either one toggles the
         * section.
         */
        private val expandListener = View.OnClickListener {
            // Snap the arrow to its end angle if an animation is still running
            if (elContentSection.state == ExpandableLayout.State.EXPANDING) {
                ivExpand.rotation = -180f
            }
            if (elContentSection.state == ExpandableLayout.State.COLLAPSING) {
                ivExpand.rotation = 0f
            }
            // Each click turns the arrow a further -180 degrees, and -180 means expanded. Because
            // the snap above runs first, a click during an animation still ends at the right
            // angle. For example, a click while collapsing snaps the arrow to 0, then it turns to
            // -180 as the section expands again.
            ivExpand.animate().rotationBy(-180f)
                    .setInterpolator(DecelerateInterpolator()).start()
            elContentSection.toggle()
        }

        init {
            // Consumes clicks on the row itself without doing anything
            itemView.setOnClickListener { }
            // bindViewHolder stores the bound VR as this view's tag.
            ivVRImage.setOnClickListener(onItemClickListener)
            ivExpand.setOnClickListener(expandListener)
            tvTitle.setOnClickListener(expandListener)
            ivShare.setOnClickListener(object: View.OnClickListener {
                override fun onClick(view: View?) {
                    val intent = Intent(Intent.ACTION_SEND).apply {
                        type = "text/plain"
                    }
                    // The position is read at click time, so the shared entry is the one bound to
                    // the row now, not the one bound when the holder was created.
                    val vr = itemList[adapterPosition]
                    // The text is the name, a blank line, then the link. A null field appears in
                    // the text as the word null.
                    intent.putExtra(Intent.EXTRA_TEXT, "${vr.name}\n\n${vr.link}")

                    context.startActivity(intent)
                }
            })
        }

        override fun bindViewHolder(position: Int) {
            // The second false applies the collapse instantly, without animation, so a recycled
            // holder that was expanded shows closed right away.
            elContentSection.setExpanded(false, false)
            // Matches the collapsed state, so the next click turns the arrow from 0 to -180.
            ivExpand.rotation = 0f

            val vr = itemList[position]
            ivVRImage.tag = vr
            Glide.with(ivVRImage).load(vr.image).apply(RequestOptions().placeholder(R.drawable.ph_1_5_large)).into(ivVRImage)
            tvTitle.text = vr.name
            tvContent.text = vr.description
        }
    }
}
