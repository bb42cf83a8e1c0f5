/*
 * Builds a five-icon bottom tab bar from a layout, tracks which tab is selected and reports
 * selection changes to callers. One shared touch listener handles every icon: it shrinks the icon
 * on press, restores it on release or when the finger slides out, and calls performClick only for
 * a gesture that never left the icon. Each icon's click handler calls setTab with its index from 0
 * to 4. setTab swaps the old and new icons between their _0 and _1 drawables and calls the change
 * listener, or calls the reset listener when the selected tab is tapped again.
 */
package com.dradavex.mcpclub.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.LinearLayout

import com.dradavex.mcpclub.R
import com.dradavex.mcpclub.extensions.assignTo
import com.dradavex.mcpclub.extensions.isOutSideBound
import com.dradavex.mcpclub.libraries.StoppableOnTouchListener

class BottomTabView : LinearLayout {

    /**
     * Icons for positions 0 to 4 in order; they are assigned in init, so reading one before
     * construction finishes throws.
     */
    lateinit var ivTab1 : ImageView
    lateinit var ivTab2 : ImageView
    lateinit var ivTab3 : ImageView
    lateinit var ivTab4 : ImageView
    lateinit var ivTab5 : ImageView

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    private fun init(context: Context) {
        View.inflate(context, R.layout.widget_bottom_bar, this)
        setBackgroundColor(ContextCompat.getColor(context, R.color.white))

        ivTab1 = findViewById(R.id.bottom_bar_button_1)
        ivTab2 = findViewById(R.id.bottom_bar_button_2)
        ivTab3 = findViewById(R.id.bottom_bar_button_3)
        ivTab4 = findViewById(R.id.bottom_bar_button_4)
        ivTab5 = findViewById(R.id.bottom_bar_button_5)

        // One listener object serves all five icons, and resume() is called at the start of every
        // press before that press's gesture is tracked.
        val scaleOnTouchListener = object : StoppableOnTouchListener() {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                when(event.actionMasked) {
                    MotionEvent.ACTION_DOWN -> {
                        resume()
                        animatePressDown(v)
                    }
                    MotionEvent.ACTION_UP -> {
                        animateRelease(v)
                        // A gesture that was marked with ignore() during MOVE still animates back
                        // on UP but produces no click.
                        if(!ignored) {
                            v.performClick()
                        }
                    }
                    MotionEvent.ACTION_MOVE -> {
                        // When the finger slides off the icon, the shrink is undone at once and
                        // the gesture is marked ignored, so lifting the finger later does not
                        // select the tab.
                        if (event.isOutSideBound(v)) {
                            animateRelease(v)
                            ignore()
                        }
                    }
                }
                // Every event is consumed, so the click handlers below run only through the
                // explicit performClick call above.
                return true
            }
        }
        scaleOnTouchListener.assignTo(
                ivTab1, ivTab2, ivTab3, ivTab4, ivTab5
        )

        ivTab1.setOnClickListener {
            setTab(0)
        }
        ivTab2.setOnClickListener {
            setTab(1)
        }
        ivTab3.setOnClickListener {
            setTab(2)
        }
        ivTab4.setOnClickListener {
            setTab(3)
        }
        ivTab5.setOnClickListener {
            setTab(4)
        }
    }

    /**
     * Index of the selected tab, from 0 to 4; it starts at 0 without touching any icon, so the
     * first icons shown come from the layout.
     */
    private var currentTabPosition: Int = 0

    /**
     * Both callbacks default to no-ops, so setTab can call them before any caller registers one.
     */
    private var onTabChangedListener: (last:Int, new:Int) -> Unit = { _, _ -> }
    private var onTabResetListener: (tab:Int)->Unit = {}

    fun setOnTabChangedListener(listener: (last:Int, new:Int) -> Unit) {
        onTabChangedListener = listener
    }

    fun setOnTabResetListener(onTabResetListener: (tab:Int)->Unit) {
        this.onTabResetListener = onTabResetListener
    }

    /**
     * Example: with tab 1 selected, setTab(3) sets icon 2 to its _0 drawable and icon 4 to its _1
     * drawable, then calls the change listener with (1, 3); a second setTab(3) only calls the
     * reset listener with 3.
     */
    fun setTab(position : Int) {
        if(currentTabPosition == position) {
            onTabResetListener.invoke(position)
            return
        }
        val lastTabPosition = currentTabPosition
        currentTabPosition = position
        toggleTabState(false, lastTabPosition)
        toggleTabState(true, currentTabPosition)
        onTabChangedListener.invoke(lastTabPosition, currentTabPosition)
    }

    /**
     * isOn picks the _1 drawable set and off picks the _0 set; any position outside 0..4 throws
     * IllegalArgumentException.
     */
    private fun toggleTabState(isOn: Boolean, position: Int) {
        if(isOn) {
            when (position) {
                0 -> {
                    ivTab1.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.footer_icn_main_1))
                }
                1 -> {
                    ivTab2.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.footer_icn_club_1))
                }
                2 -> {
                    ivTab3.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.footer_icn_shop_1))
                }
                3 -> {
                    ivTab4.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.footer_icn_parking_1))
                }
                4 -> {
                    ivTab5.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.footer_icn_menu_1))
                }
                else -> {
                    throw IllegalArgumentException("Unexpected Tab Position")
                }
            }
        } else {
            when (position) {
                0 -> {
                    ivTab1.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.footer_icn_main_0))
                }
                1 -> {
                    ivTab2.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.footer_icn_club_0))
                }
                2 -> {
                    ivTab3.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.footer_icn_shop_0))
                }
                3 -> {
                    ivTab4.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.footer_icn_parking_0))
                }
                4 -> {
                    ivTab5.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.footer_icn_menu_0))
                }
                else -> {
                    throw IllegalArgumentException("Unexpected Tab Position")
                }
            }
        }
    }

    /**
     * The scale is first set back to 1 so that every press shrinks from full size to 0.8 over 100
     * ms on a decelerating curve. If the animation is cancelled, the cancel handler puts the icon
     * back at full size.
     */
    private fun animatePressDown(view: View) {
        view.scaleX = 1f
        view.scaleY = 1f
        view.animate()
                .scaleX(0.8f).scaleY(0.8f)
                .setInterpolator(DecelerateInterpolator())
                .setDuration(100)
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationCancel(animation: Animator?) {
                        view.scaleX = 1f
                        view.scaleY = 1f
                    }
                })
                .start()
    }

    /**
     * Scales the view back to 1 over 100 ms. A cancel also snaps the scale to 1, so the icon never
     * stays shrunk.
     */
    private fun animateRelease(view: View) {
        view.animate()
                .scaleX(1f).scaleY(1f)
                .setInterpolator(DecelerateInterpolator())
                .setDuration(100)
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationCancel(animation: Animator?) {
                        view.scaleX = 1f
                        view.scaleY = 1f
                    }
                })
                .start()
    }
}
