/*
 * Draws a sticker bitmap over each detected face, placed in view pixels. Face lists and a device
 * rotation come in through setFacePositions, which drops updates while frozen, tolerates a few
 * empty results, normalises the rotation and invalidates. onDraw then maps each face's fractional
 * position and size into pixels with a formula chosen by rotation. It squares the rectangle,
 * enlarges it with scaleBitmapRect, shifts it with pullTowardsGravity, and draws the matching
 * pre-rotated bitmap tilted by the face's roll. onDraw draws nothing while stickerRotation90 is
 * null; setSticker fills it and the three rotated copies, and setAspectRatio ties the view's
 * height to its width.
 */
package com.dradavex.mcpclub.camera

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.View
import kotlin.math.roundToInt

class StickersView : View {

    companion object {
        private const val SCALE = 1.5f
        /**
         * Number of consecutive empty face lists ignored before the drawn faces are cleared.
         */
        private const val NOT_DETECTED_THRESHOLD = 3
        /**
         * Fraction of the enlarged rectangle's larger side by which pullTowardsGravity shifts it.
         */
        private const val DOWNWARD_OFFSET_SCALE = 0.05f
    }

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * Four orientations of the sticker, filled by setSticker; onDraw uses stickerRotation0 for
     * rotation 0, stickerRotation180 for 180, stickerRotation90 for 270 and stickerRotation270 for
     * any other value.
     */
    var stickerRotation0: Bitmap? = null
    var stickerRotation90: Bitmap? = null
    var stickerRotation180: Bitmap? = null
    var stickerRotation270: Bitmap? = null




    /**
     * Reused for every face on every draw, so onDraw allocates no Rect.
     */
    private val bitmapRect = Rect()

    /**
     * Last accepted face list; it stays in place while updates are frozen or an empty result is
     * being tolerated.
     */
    private var facePositions: List<FaceDimension>? = null
    /**
     * Kept in 0 until 360 by setFacePositions.
     */
    private var rotation: Int = 0
    /**
     * Width-to-height ratio; zero or less leaves measurement to the parent's specs.
     */
    private var aspectRatio: Float = 0f
    /**
     * Consecutive empty results skipped so far; reset to zero whenever a list is accepted.
     */
    var notDetectedCount: Int = 0
    /**
     * While true, setFacePositions ignores every call, so the current stickers stay on screen.
     */
    var isFrozen: Boolean = false

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)


    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // The local copy lets Kotlin smart-cast the mutable property to non-null.
        val facePositions = facePositions

        if (facePositions == null || facePositions.isEmpty())
            return

        paint.color = ContextCompat.getColor(context, android.R.color.holo_orange_light)
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = 4f

        // Do not draw stickers if their rotated bitmaps are null (indicating that bitmap has not been set)
        if (stickerRotation90 == null)
            return

        for (facePosition in facePositions) {
            // Face values act as fractions of the view's size, since each is multiplied by
            // getWidth() or getHeight() below.
            val (positionX, positionY, width, height, rotationDegrees) = facePosition

            // Saves the current canvas state
            canvas.save()

            // Rotation is normalized to 0 until 360, so 360 counts as 0 and 90 falls through to
            // the else branch.
            when (rotation) {
                // Axes are swapped and x is mirrored: the face's height and y scale by view width,
                // its width and x by view height. On a 1000x2000 view with positionX 0.2,
                // positionY 0.3, width 0.1 and height 0.2, this gives scaledWidth 200,
                // scaledHeight 200, left 1000-300-200 = 500 and top 400, so the rect is
                // 500,400,700,600.
                0 -> {
                    var scaledWidth = height * getWidth()
                    var scaledHeight = width * getHeight()

                    val left = getWidth() - (positionY * getWidth()) - scaledWidth
                    var top = positionX * getHeight()

                    // Make the rectangle square, centering it vertically when it is wider than tall
                    if (scaledHeight > scaledWidth)
                        scaledWidth = scaledHeight
                    else {
                        // For a 300 by 200 rect, top moves up 50 so the square keeps its vertical
                        // centre; when taller, the width instead grows rightward from the same
                        // left.
                        top -= (scaledWidth - scaledHeight) / 2
                        scaledHeight = scaledWidth
                    }

                    bitmapRect.left = left.toInt()
                    bitmapRect.top = top.toInt()
                    bitmapRect.right = bitmapRect.left + scaledWidth.toInt()
                    bitmapRect.bottom = bitmapRect.top + scaledHeight.toInt()

                    // In the example, scaling turns 500,400,700,600 into 450,350,750,650, and the
                    // rotation-0 pull then shifts it 15 px left to 435,350,735,650.
                    scaleBitmapRect(bitmapRect)
                    pullTowardsGravity(bitmapRect, rotation)

                    // Rotate bitmap based on roll
                    canvas.rotate(-rotationDegrees, bitmapRect.exactCenterX(), bitmapRect.exactCenterY())
                    // The !! relies on setSticker having filled all four bitmaps, since the check
                    // above only tests stickerRotation90.
                    canvas.drawBitmap(stickerRotation0!!, null, bitmapRect, null)

                }

                // Same swapped axes as rotation 0, but mirrored in y instead of x: left comes
                // straight from positionY and top is measured up from the bottom edge.
                180 -> {
                    var scaledWidth = height * getWidth()
                    var scaledHeight = width * getHeight()

                    val left = positionY * getWidth()
                    var top = getHeight() - (positionX * getHeight()) - scaledHeight

                    if (scaledHeight > scaledWidth)
                        scaledWidth = scaledHeight
                    else {
                        top -= (scaledWidth - scaledHeight) / 2
                        scaledHeight = scaledWidth
                    }

                    bitmapRect.left = left.toInt()
                    bitmapRect.top = top.toInt()
                    bitmapRect.right = bitmapRect.left + scaledWidth.toInt()
                    bitmapRect.bottom = bitmapRect.top + scaledHeight.toInt()

                    scaleBitmapRect(bitmapRect)
                    pullTowardsGravity(bitmapRect, rotation)

                    // Rotate bitmap based on roll
                    canvas.rotate(-rotationDegrees, bitmapRect.exactCenterX(), bitmapRect.exactCenterY())
                    canvas.drawBitmap(stickerRotation180!!, null, bitmapRect, null)

                }
                // Direct mapping: x and width scale by view width, y and height by view height,
                // with no mirroring.
                270 -> {
                    var scaledWidth = width * getWidth()
                    var scaledHeight = height * getHeight()
                    var left = positionX * getWidth()
                    val top = positionY * getHeight()

                    // When taller, the square widens equally on both sides; when wider, the height
                    // grows downward from the unchanged top.
                    if (scaledHeight > scaledWidth) {
                        left -= (scaledHeight - scaledWidth) / 2
                        scaledWidth = scaledHeight
                    } else
                        scaledHeight = scaledWidth

                    bitmapRect.left = left.toInt()
                    bitmapRect.top = top.toInt()
                    bitmapRect.right = bitmapRect.left + scaledWidth.toInt()
                    bitmapRect.bottom = bitmapRect.top + scaledHeight.toInt()

                    scaleBitmapRect(bitmapRect)
                    pullTowardsGravity(bitmapRect, rotation)

                    // Rotate bitmap based on roll
                    canvas.rotate(-rotationDegrees, bitmapRect.exactCenterX(), bitmapRect.exactCenterY())
                    canvas.drawBitmap(stickerRotation90!!, null, bitmapRect, null)

                }
                else -> {
                    // Mirrored in both axes: the rect is measured in from the view's right and
                    // bottom edges.
                    var scaledWidth = width * getWidth()
                    var scaledHeight = height * getHeight()

                    var left = getWidth() - (positionX * getWidth()) - scaledWidth
                    val top = getHeight() - (positionY * getHeight()) - scaledHeight

                    if (scaledHeight > scaledWidth) {
                        left -= (scaledHeight - scaledWidth) / 2
                        scaledWidth = scaledHeight
                    } else
                        scaledHeight = scaledWidth

                    bitmapRect.left = left.toInt()
                    bitmapRect.top = top.toInt()
                    bitmapRect.right = bitmapRect.left + scaledWidth.toInt()
                    bitmapRect.bottom = bitmapRect.top + scaledHeight.toInt()

                    scaleBitmapRect(bitmapRect)
                    pullTowardsGravity(bitmapRect, rotation)

                    // Rotate bitmap based on roll
                    canvas.rotate(-rotationDegrees, bitmapRect.exactCenterX(), bitmapRect.exactCenterY())
                    canvas.drawBitmap(stickerRotation270!!, null, bitmapRect, null)

                }
            }


            // Pops off the canvas saved state which is most recently saved in this case
            canvas.restore()
            paint.reset()
        }
    }

    /**
     * Only the width spec's size is used; the height becomes width divided by aspectRatio,
     * rounded, so 1080 at 0.75 gives 1440, and both are forced EXACTLY.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // scale the view to fit aspect ratio
        if (aspectRatio > 0) {
            val width = View.MeasureSpec.getSize(widthMeasureSpec)
            val height = Math.round(View.MeasureSpec.getSize(widthMeasureSpec) / aspectRatio)
            super.onMeasure(
                View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
            )
        } else
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }


    /**
     * Stores the detected face positions and the current rotation, then redraws.
     *
     * @param facePositions Positions and sizes of the detected faces
     */
    fun setFacePositions(facePositions: List<FaceDimension>, rotation: Int) {
        // Do not mutably alter the structure while frozen
        if (isFrozen)
            return

        // Tolerate up to NOT_DETECTED_THRESHOLD empty results before clearing
        if (facePositions.isEmpty() && notDetectedCount < NOT_DETECTED_THRESHOLD) {
            this.notDetectedCount++
            return
        }

        // With a threshold of 3, the first three consecutive empty lists are ignored and the
        // fourth is stored, after which onDraw returns early and the stickers vanish.
        this.notDetectedCount = 0

        this.facePositions = facePositions

        // Bring the rotation into the range 0 until 360
        var positiveRotation = rotation

        // Examples: 450 becomes 90 here, and -90 becomes 270 in the next loop.
        while (positiveRotation >= 360)
            positiveRotation -= 360

        while (positiveRotation < 0)
            positiveRotation += 360

        this.rotation = positiveRotation

        // Schedules onDraw with the new faces and rotation.
        invalidate()
    }


    /**
     * Sets and prepares rotated bitmap images, cached for each rotation.
     *
     * @param bitmap The baseline image unrotated
     */
    fun setSticker(bitmap: Bitmap) {
        // The passed bitmap itself serves as the 90 orientation, which onDraw uses for rotation
        // 270.
        this.stickerRotation90 = bitmap

        // Rotate the bitmap by appropriate amount for all options to cache them
        run {
            val matrix = Matrix()
            // A clockwise quarter turn, used when rotation is 0.
            matrix.postRotate(90f)
            // With filter true, createBitmap smooths the rotated copy; each setSticker call
            // allocates three new bitmaps and replaces the old references.
            this.stickerRotation0 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
        }

        run {
            val matrix = Matrix()
            // A counter-clockwise quarter turn, used when rotation is 180.
            matrix.postRotate(-90f)
            this.stickerRotation180 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
        }

        run {
            val matrix = Matrix()
            // A half turn, used for rotation 90 and any other value reaching onDraw's else branch.
            matrix.postRotate(180f)
            this.stickerRotation270 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
        }





        // Redraws so the current faces show the new sticker.
        invalidate()
    }


    /**
     * Sets the aspect ratio programmatically.
     */
    fun setAspectRatio(aspectRatio: Float) {
        this.aspectRatio = aspectRatio

        // requestLayout reruns onMeasure so the new ratio sets the height.
        requestLayout()
    }

    /**
     * Grows the rectangle by a quarter of its larger side on every edge, so a 200-px square
     * becomes a 300-px square with the same centre.
     */
    private fun scaleBitmapRect(bitmapRect: Rect) {
        val extraPx = (Math.max(bitmapRect.width(), bitmapRect.height()) * 0.25f).roundToInt()

        bitmapRect.left -= extraPx
        bitmapRect.right += extraPx
        bitmapRect.top -= extraPx
        bitmapRect.bottom += extraPx
    }

    /**
     * Moves the rectangle without resizing it, by DOWNWARD_OFFSET_SCALE of its larger side. It
     * goes left for rotation 0, right for 180, down for 270 and up otherwise, so a 300-px rect
     * moves 15 px.
     */
    private fun pullTowardsGravity(bitmapRect: Rect, rotation: Int) {
        // Negative goes upward on android
        val extraPx = (Math.max(bitmapRect.width(), bitmapRect.height()) * DOWNWARD_OFFSET_SCALE).roundToInt()
        when (rotation) {
            0 -> {
                bitmapRect.left = bitmapRect.left - extraPx
                bitmapRect.right = bitmapRect.right - extraPx
            }
            180 -> {
                bitmapRect.left = bitmapRect.left + extraPx
                bitmapRect.right = bitmapRect.right + extraPx
            }
            270 -> {
                bitmapRect.top = bitmapRect.top + extraPx
                bitmapRect.bottom = bitmapRect.bottom + extraPx
            }
            else -> {
                bitmapRect.top = bitmapRect.top - extraPx
                bitmapRect.bottom = bitmapRect.bottom - extraPx
            }
        }
    }
}
