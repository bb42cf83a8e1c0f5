/*
 * Plays a timed splash sequence on views inflated from a layout. Two lines grow outward, two name
 * images fade in, and the name group shrinks while its images collapse to zero height. A logo then
 * fades and slides in, and the images come back with other drawables and regrow. init caches the
 * child views, hides the images and logo, and uses one-shot layout listeners to set sizes and
 * pivots once real widths exist. startSplashAnimation then schedules every stage with postDelayed
 * on this view and fires onSplashCompleted at the end.
 */
package com.dradavex.mcpclub.widget

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import com.dradavex.mcpclub.R
import com.dradavex.mcpclub.extensions.dp
import kotlin.math.roundToInt

class SplashAnimationView : FrameLayout {

    /**
     * Called once by startSplashAnimation, 1600 ms after it starts. The default does nothing, so
     * assign it before starting.
     */
    var onSplashCompleted : () -> Unit = {}

    private lateinit var plazaNameContainer : ViewGroup
    private lateinit var centralLine : View
    private lateinit var discoveryLine : View
    private lateinit var ivCentral : ImageView
    /**
     * Set in the first layout pass that reports a size. The regrow stage uses it as its target,
     * and it is 0 until that pass has run.
     */
    private var ivCentralHeight = 0
    private lateinit var ivDiscovery : ImageView
    private var ivDiscoveryHeight = 0
    private lateinit var and : ImageView
    private lateinit var ivLogo : ImageView

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) :
            super(context, attrs, defStyleAttr) {
        init(context, attrs, defStyleAttr)
    }

    private fun init(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int? = 0) {
        // Attaches the layout's children to this FrameLayout, which the findViewById calls below
        // depend on.
        inflate(context, R.layout.splash_animation, this)

        plazaNameContainer = findViewById(R.id.splash_plaza_name_container)
        centralLine = findViewById(R.id.splash_line_central)
        discoveryLine = findViewById(R.id.splash_line_discovery)
        ivCentral = findViewById(R.id.splash_image_central)
        ivDiscovery = findViewById(R.id.splash_image_discovery)
        and = findViewById(R.id.splash_and)
        ivLogo = findViewById(R.id.splash_logo)


        ivCentral.apply {
            (viewTreeObserver).addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener{
                override fun onGlobalLayout() {
                    // The listener removes itself on the first pass where the image has a nonzero
                    // size, because earlier passes can still report zero. The height becomes width
                    // / 8.072 rounded, plus 8.dp(). For example, a width of 1000 px gives 124 plus
                    // 8.dp().
                    if (measuredWidth > 0 && measuredHeight > 0) {
                        viewTreeObserver.removeOnGlobalLayoutListener(this)
                        ivCentralHeight = (width / 8.072f).roundToInt() + 8.dp()
                        ivCentral.layoutParams.height = ivCentralHeight
                        ivCentral.requestLayout()
                    }
                }
            })
        }


        ivDiscovery.apply {
            (viewTreeObserver).addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener{
                override fun onGlobalLayout() {
                    // Same one-shot sizing for ivDiscovery, based on its own width.
                    if (measuredWidth > 0 && measuredHeight > 0) {
                        viewTreeObserver.removeOnGlobalLayoutListener(this)
                        ivDiscoveryHeight = (width / 8.072f).roundToInt() + 8.dp()
                        ivDiscovery.layoutParams.height = ivDiscoveryHeight
                        ivDiscovery.requestLayout()
                    }
                }
            })
        }

        // Set centralLine's pivotX to be its right edge
        centralLine.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val view = centralLine
                if (view.measuredWidth > 0 && view.measuredHeight > 0) {
                    view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    // With the pivot on its right edge, the line grows leftward from that edge
                    // when startLineAnimation scales it to 1.
                    view.pivotX = view.width.toFloat()
                    view.scaleX = 0f
                }
            }
        })

        // Set discoveryLine's pivotX
        discoveryLine.apply {
            // A pivot of 0 makes this line grow rightward, the opposite direction to centralLine.
            pivotX = 0f
            scaleX = 0f
        }

        // Hide main view
        ivCentral.alpha = 0f
        ivDiscovery.alpha = 0f
        ivLogo.alpha = 0f


        ivLogo.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val view = ivLogo
                if (view.measuredWidth > 0 && view.measuredHeight > 0) {
                    view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    // Shift the logo right by 5% of its own width before it animates in
                    ivLogo.apply {
                        // startLogoAnimation animates from this offset, so it sets where the slide
                        // begins.
                        translationX = (view.width * 0.05).toFloat()
                    }
                }
            }
        })
    }

    fun startSplashAnimation() {
        // Stages start at 0, 240, 820, 820, 1000 and 1060 ms, and completion fires at 1600 ms.
        startLineAnimation(240)
        postDelayed({
            startPlazaNameFirstAnimation(180)
        }, 60 * 4L)

        // Starts at the same 820 ms as the next post, so the shrink and the height collapse run
        // together.
        postDelayed({
            startShrinkAnimation(480)
        }, 60 * 13L + 40)

        postDelayed({
            startPlazaNameSecondAnimation(240)
        }, 60 * 13L + 40)

        postDelayed({
            startLogoAnimation(480)
        }, 60 * 16L + 40)

        postDelayed({
            // Starts at 1060 ms, while the 480 ms logo animation begun at 1000 ms is still
            // running.
            startPlazaNameThirdAnimation(240)
        }, 60 * 17L + 40)

        postDelayed({
            // Fires at 1600 ms, after the 240 ms regrow started at 1060 ms has ended.
            onSplashCompleted()
        }, 60 * 26L + 40)
    }

    private fun startLineAnimation(duration: Long) {
        centralLine.animate()
            .scaleX(1f)
            .setDuration(duration)
            .setInterpolator(DecelerateInterpolator())
            .start()
        discoveryLine.animate()
            .scaleX(1f)
            .setDuration(duration)
            .setInterpolator(DecelerateInterpolator())
            .start()
    }

    private fun startPlazaNameFirstAnimation(duration: Long) {
        ivCentral.animate()
            .alpha(1f)
            .setDuration(duration)
            .start()
        ivDiscovery.animate()
            .alpha(1f)
            .setDuration(duration)
            .start()
    }

    private fun startShrinkAnimation(duration: Long) {
        // The container scales around a point 85% across and 78% down. A 400 by 200 px container
        // gets the pivot (340, 156).
        plazaNameContainer.pivotX = (plazaNameContainer.width * 0.85).toFloat()
        plazaNameContainer.pivotY = (plazaNameContainer.height * 0.78).toFloat()

        // These children scale toward their top-right corner inside a container that also scales,
        // so their net scale is 0.8 × 0.565, about 0.452.
        ivCentral.pivotX = ivCentral.width.toFloat()
        ivCentral.pivotY = 0f
        centralLine.pivotX = centralLine.width.toFloat()
        centralLine.pivotY = 0f

        ivCentral.animate()
            .scaleX(0.8f)
            .scaleY(0.8f)
            .setInterpolator(AccelerateInterpolator())
            .setDuration(duration)
            .start()
        centralLine.animate()
            .scaleX(0.8f)
            .scaleY(0.8f)
            .setInterpolator(AccelerateInterpolator())
            .setDuration(duration)
            .start()
        plazaNameContainer.animate()
            .scaleX(0.565f)
            .scaleY(0.565f)
            .setInterpolator(AccelerateInterpolator())
            .setDuration(duration)
            .start()


    }

    private fun startPlazaNameSecondAnimation(duration: Long) {
        // Starts from the image's current laid-out height, not from ivCentralHeight. Each frame
        // copies ivCentral's value to both images, and requestLayout makes the new layoutParams
        // height take effect.
        ValueAnimator.ofInt(ivCentral.height, 0).apply {
            this.setDuration(duration)
            addUpdateListener {
                val currVal = it.animatedValue as Int
                Log.i("splash 1st", currVal.toString())
                ivCentral.layoutParams.height = currVal
                ivDiscovery.layoutParams.height = currVal
                ivCentral.requestLayout()
                ivDiscovery.requestLayout()
            }
            start()
        }
    }

    private fun startLogoAnimation(duration: Long) {
        ivLogo.apply {
            // Jumps from 0 to 0.2 so the linear fade to 1 over 480 ms starts partly visible.
            alpha = 0.2f
            animate()
                .alpha(1f)
                .translationX(-(this@SplashAnimationView.width * 0.05).toFloat())
                .setInterpolator(LinearInterpolator())
                .setDuration(duration)
                .start()
        }

    }

    private fun startPlazaNameThirdAnimation(duration: Long) {
        // Swaps the drawables at 1060 ms, when the 240 ms collapse begun at 820 ms has just run
        // its course.
        ivCentral.setImageResource(R.drawable.splash_central_en)
        ivDiscovery.setImageResource(R.drawable.splash_discovery_en)

        // Regrows to 2.dp() below ivCentralHeight. If ivCentralHeight is 140 px and 2.dp() is 4
        // px, both images grow from 0 to 136 px.
        ValueAnimator.ofInt(0, ivCentralHeight - 2.dp()).apply {
            this.setDuration(duration)
            addUpdateListener {
                val currVal = it.animatedValue as Int
                Log.i("splash 2nd", currVal.toString())
                ivCentral.layoutParams.height = currVal
                ivDiscovery.layoutParams.height = currVal
                ivCentral.requestLayout()
                ivDiscovery.requestLayout()
            }
            start()
        }
    }

}
