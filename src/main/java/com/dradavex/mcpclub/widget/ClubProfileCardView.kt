/*
 * Builds a card that inflates a container layout and draws two line images along its top and
 * bottom edges. Glide loads each image with only its top or only its bottom corners rounded by
 * 8.dp(). That is the same value as the card radius, so the images follow the card's rounded
 * corners.
 */
package com.dradavex.mcpclub.widget

import android.content.Context
import android.content.res.ColorStateList
import android.support.v7.widget.CardView
import android.util.AttributeSet
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.dradavex.mcpclub.R
import com.dradavex.mcpclub.extensions.dp
import com.dradavex.mcpclub.extensions.getColorCompat
import jp.wasabeef.glide.transformations.RoundedCornersTransformation

class ClubProfileCardView : CardView {
    constructor(context: Context) : super(context) {
        init(context, null, 0)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context, attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context, attrs, defStyleAttr)
    }

    private fun init(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        inflate(context, R.layout.layout_club_profile_container, this)
        setCardBackgroundColor(ColorStateList.valueOf(context.getColorCompat(R.color.clubProfileBackground)))
        val ivTop = findViewById<ImageView>(R.id.iv_club_card_container_top)
        val ivBottom = findViewById<ImageView>(R.id.iv_club_card_container_bottom)

        Glide.with(this).load(R.drawable.club_card_top_line).apply(RequestOptions().transform(RoundedCornersTransformation(8.dp(), 0, RoundedCornersTransformation.CornerType.TOP))).into(ivTop)
        Glide.with(this).load(R.drawable.club_card_bottom_line).apply(RequestOptions().transform(RoundedCornersTransformation(8.dp(), 0, RoundedCornersTransformation.CornerType.BOTTOM))).into(ivBottom)

        cardElevation = 8.dp().toFloat()
        // With overlap prevention off, CardView adds no inner padding to keep content clear of its
        // rounded corners. The top and bottom images round their own corners instead.
        preventCornerOverlap = false
        radius = 8.dp().toFloat()
    }
}
