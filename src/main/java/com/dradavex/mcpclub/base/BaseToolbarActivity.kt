package com.dradavex.mcpclub.base

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.support.annotation.ColorRes
import android.support.annotation.DrawableRes
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.dradavex.mcpclub.R
import com.dradavex.mcpclub.extensions.getColorCompat
import com.dradavex.mcpclub.extensions.setGone

/**
 * An activity with the app's own toolbar above [contentRes]. The toolbar is drawn from the hooks
 * below each time [updateToolbar] runs.
 */
abstract class BaseToolbarActivity : BaseActivity() {

    /**
     * Final: subclasses give their content through contentRes instead.
     */
    final override val layoutRes = R.layout.activity_base_toolbar

    abstract val contentRes: Int

    private var delayToolbarSetup: Boolean = false

    private lateinit var llRoot: View
    private lateinit var flToolbar: View
    private lateinit var tvTitle: TextView
    private lateinit var ivLeft: ImageView
    private lateinit var flCenter: FrameLayout
    private lateinit var ivRight: ImageView
    private lateinit var tvRight: TextView
    private lateinit var vShadow: View

    @DrawableRes
    abstract fun leftButtonRes(): Int

    @DrawableRes
    abstract fun rightButtonRes(): Int

    abstract fun rightButtonText(): String?

    abstract fun leftButtonClick()

    abstract fun rightButtonClick()

    abstract fun hasToolbarShadow(): Boolean

    @ColorRes
    abstract fun toolBarBackgroundColor(): Int

    abstract fun toolbarTitle(): String?

    abstract fun getToolbarCenterView(context: Context, container: ViewGroup): View?

    /**
     * With true, set before super.onCreate, the hooks are not read in onCreate; the subclass calls
     * [updateToolbar] once they can answer.
     */
    fun setDelayToolbarSetup(delay: Boolean) {
        delayToolbarSetup = delay
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        llRoot = findViewById(R.id.ll_base_toolbar_root)
        flToolbar = findViewById(R.id.fl_base_toolbar)
        tvTitle = findViewById(R.id.tv_base_toolbar_title)
        ivLeft = findViewById(R.id.iv_base_toolbar_left)
        flCenter = findViewById(R.id.fl_base_toolbar_center)
        ivRight = findViewById(R.id.iv_base_toolbar_right)
        tvRight = findViewById(R.id.tv_base_toolbar_right)
        vShadow = findViewById(R.id.v_base_toolbar_shadow)
        // Fades from black at alpha 0x33 (about 20%) to fully transparent.
        vShadow.background = GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, intArrayOf(0x33000000, 0))

        // Attached straight into the content frame below the toolbar.
        layoutInflater.inflate(contentRes, findViewById<ViewGroup>(R.id.fl_base_toolbar_content), true)

        ivLeft.setOnClickListener { leftButtonClick() }
        ivRight.setOnClickListener { rightButtonClick() }
        tvRight.setOnClickListener { rightButtonClick() }

        // With the delay set, the toolbar keeps its layout defaults until updateToolbar is called.
        if (!delayToolbarSetup) {
            updateToolbar()
        }
    }

    /**
     * Reads every hook again; a zero drawable or a null text hides its view.
     */
    fun updateToolbar() {
        flToolbar.setBackgroundColor(getColorCompat(toolBarBackgroundColor()))

        val title = toolbarTitle()
        tvTitle.text = title
        tvTitle.setGone(title == null)

        val leftRes = leftButtonRes()
        // The image is set only for a non-zero res, so a hidden button keeps its last image.
        if (leftRes != 0) ivLeft.setImageResource(leftRes)
        ivLeft.setGone(leftRes == 0)

        val rightRes = rightButtonRes()
        if (rightRes != 0) ivRight.setImageResource(rightRes)
        ivRight.setGone(rightRes == 0)

        val rightText = rightButtonText()
        tvRight.text = rightText
        tvRight.setGone(rightText == null)

        // Fragments keep their centre view and hand the same one back, so it may still sit in this
        // container or in another.
        flCenter.removeAllViews()
        // The container is passed only for layout params; the hook must return the view unattached
        // or attached anywhere, not add it here.
        getToolbarCenterView(this, flCenter)?.let { centerView ->
            (centerView.parent as? ViewGroup)?.removeView(centerView)
            flCenter.addView(centerView)
        }

        // A false answer hides the shadow.
        vShadow.setGone(!hasToolbarShadow())
    }

    /**
     * Club screens get a dark page behind a light title.
     */
    fun toggleClubStyle(isClub: Boolean) {
        // The root background shows around the toolbar content, so the dark page follows the
        // style.
        llRoot.setBackgroundColor(getColorCompat(if (isClub) R.color.clubDark else R.color.white))
        val textColor = getColorCompat(if (isClub) R.color.white else R.color.primaryText)
        tvTitle.setTextColor(textColor)
        tvRight.setTextColor(textColor)
    }
}
