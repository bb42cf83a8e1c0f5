/*
 * Builds a menu tile with a label and an icon, both taken from the menu_text and menu_image XML
 * attributes and changeable later through menuText and menuImageResId. The private underscore
 * fields hold the values so that init can read the attributes before the child views exist. The
 * public setters update those fields and then the views.
 */
package com.dradavex.mcpclub.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView
import com.dradavex.mcpclub.R
import com.dradavex.mcpclub.extensions.getColorCompat

class ClubHomeMenuView : FitHeightConstraintLayout {
    private lateinit var tvName: TextView
    private lateinit var ivIcon: ImageView

    private var _menuText: String = ""
    private var _menuImageResId: Int = 0
    /**
     * The setter writes to tvName, so calling it before init has inflated the layout throws on the
     * uninitialized lateinit field.
     */
    var menuText: String = ""
        get() = _menuText
        set(value) {
            field = value
            _menuText = value
            tvName.text = value
        }
    var menuImageResId: Int = 0
        get() = _menuImageResId
        set(value) {
            field = value
            _menuImageResId = value
            ivIcon.setImageResource(value)
        }

    constructor(context: Context): super(context){
        init(context, null, 0)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context, attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context, attrs, defStyleAttr)
    }

    private fun init(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        // Attributes go into the backing fields instead of the setters because tvName and ivIcon
        // are not assigned yet. A missing text becomes "" and a missing image becomes 0.
        context.theme.obtainStyledAttributes(attrs, R.styleable.ClubHomeMenuView, defStyleAttr, 0).apply {
            try {
                _menuText = getString(R.styleable.ClubHomeMenuView_menu_text) ?: ""
                _menuImageResId = getResourceId(R.styleable.ClubHomeMenuView_menu_image, 0)
            }finally {
                recycle()
            }
        }

        aspectRatio = 1.0f
        setBackgroundColor(context.getColorCompat(R.color.clubHomeMenuBackground))

        inflate(context, R.layout.item_home_club_menu, this)
        tvName = findViewById(R.id.tv_home_club_menu)
        ivIcon = findViewById(R.id.iv_home_club_menu)

        tvName.text = menuText
        ivIcon.setImageResource(_menuImageResId)
    }
}
