/*
 * Builds a menu tile from a vertical LinearLayout holding a label and an image inflated from
 * item_menu. All three constructors funnel into init, which reads the XML attributes, inflates the
 * layout, sets the background and then applies the label, the club styling and the image. After
 * construction, setMenuName, setMenuImage and setImageUrl replace the label or image. setMenuName
 * also switches the image padding depending on whether a label is shown.
 */
package com.dradavex.mcpclub.widget

import android.content.Context
import android.support.annotation.DrawableRes
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.dradavex.mcpclub.Constants
import com.dradavex.mcpclub.R
import com.dradavex.mcpclub.extensions.dp
import com.dradavex.mcpclub.extensions.getColorCompat

class MenuItemView : LinearLayout {
    /**
     * These fields hold the values read in init; the defaults apply when an attribute is absent.
     */
    private var menuText = ""
    private var menuImageResId = 0
    private var menuIsSquare = true
    private var isClubStyle = false
    private lateinit var tvMenuName: TextView
    private lateinit var ivMenuImage: ImageView

    /**
     * Without attrs, init gets null attrs and style 0, so every attribute falls back to its
     * default: empty text, no image, square, not club style.
     */
    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context, attrs, defStyleAttr)
    }

    private fun init(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) {
        val typedArray = context.theme
                .obtainStyledAttributes(attrs, R.styleable.MenuItemView, defStyleAttr, 0)

        try {
            menuText = typedArray.getString(R.styleable.MenuItemView_menu_text) ?: ""
            menuImageResId = typedArray.getResourceId(R.styleable.MenuItemView_menu_image, 0)
            menuIsSquare = typedArray.getBoolean(R.styleable.MenuItemView_menu_is_square, true)
            isClubStyle = typedArray.getBoolean(R.styleable.MenuItemView_menu_club_style, false)
        } finally {
            // Recycled in finally so the TypedArray is released even if reading an attribute
            // throws.
            typedArray.recycle()
        }

        orientation = VERTICAL
        isBaselineAligned = false

        // Inflation must come before setMenuName and the club styling, because they touch the
        // lateinit views assigned here.
        inflate(context, R.layout.item_menu, this)
        tvMenuName = findViewById(R.id.tv_menu_item_name)
        ivMenuImage = findViewById(R.id.iv_menu_item_image)

        background = ContextCompat.getDrawable(context, R.drawable.translucent_white_background_with_border)

        setMenuName(menuText)

        if (isClubStyle) {
            tvMenuName.setPadding(8.dp(), 4.dp(), 8.dp(), 4.dp())
            tvMenuName.setTextColor(context.getColorCompat(R.color.clubPrimaryDark))
            tvMenuName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f)
        }

        // Zero means no menu_image attribute, so the layout's own image is left in place.
        if (menuImageResId != 0) {
            ivMenuImage.setImageResource(menuImageResId)
        }
    }

    fun setMenuName(menuName: String?) {
        // A null name is ignored and the previous text and padding stay. An empty name hides the
        // label and gives the image 16dp on every side; otherwise the label is shown and the image
        // gets 8dp with 4dp at the bottom.
        if (menuName != null) {
            this.menuText = menuName
            if (this.menuText.isEmpty()) {
                tvMenuName.visibility = View.GONE
                ivMenuImage.setPadding(Constants.SIXTEEN_DP, Constants.SIXTEEN_DP, Constants.SIXTEEN_DP, Constants.SIXTEEN_DP)
            } else {
                tvMenuName.visibility = View.VISIBLE
                ivMenuImage.setPadding(Constants.EIGHT_DP, Constants.EIGHT_DP, Constants.EIGHT_DP, Constants.FOUR_DP)
                tvMenuName.text = this.menuText
            }
            // Visibility and padding changes can alter the tile's size, so a new layout pass is
            // requested.
            requestLayout()
        }
    }

    fun setMenuImage(@DrawableRes resId: Int) {
        this.menuImageResId = resId
        ivMenuImage.setImageResource(menuImageResId)
        invalidate()
    }

    fun setImageUrl(url: String?) {
        Glide.with(this)
                .load(url)
                .into(ivMenuImage)
    }

    // A square item measures its height from the width spec
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Passing the width spec as the height spec makes both follow one constraint, e.g. an
        // EXACTLY 120px width spec also fixes the height at 120px.
        if (menuIsSquare) super.onMeasure(widthMeasureSpec, widthMeasureSpec)
        else super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }
}
