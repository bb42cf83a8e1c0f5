// Stand-in for chrisbanes PhotoView: an ImageView that fits its image to the view and zooms it about
// the view's centre with setScale, up to getMaximumScale.
package com.github.chrisbanes.photoview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that fits its image centred and zooms it about the view's centre; unlike PhotoView,
 * setScale ignores its animate flag and always animates, and no touch gestures zoom or pan.
 */
public class PhotoView extends ImageView {
    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 3f;

    private float scale = MIN_SCALE;

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setScaleType(ScaleType.MATRIX);
    }

    public float getMaximumScale() {
        return MAX_SCALE;
    }

    public void setScale(float scale, boolean animate) {
        ValueAnimator animator = ValueAnimator.ofFloat(this.scale, scale).setDuration(200);
        animator.addUpdateListener(a -> applyScale((float) a.getAnimatedValue()));
        animator.start();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        scale = MIN_SCALE;
        updateMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    private void applyScale(float scale) {
        this.scale = scale;
        updateMatrix();
    }

    /** Fits the image centred in the view, then zooms it about the view's centre. */
    private void updateMatrix() {
        Drawable drawable = getDrawable();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (drawable == null || width <= 0 || height <= 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) return;
        Matrix matrix = new Matrix();
        matrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                new RectF(0, 0, width, height), Matrix.ScaleToFit.CENTER);
        matrix.postScale(scale, scale, width / 2f, height / 2f);
        setImageMatrix(matrix);
    }
}
