/*
 * Draws a row of dot indicators below a RecyclerView's items, one dot per adapter item, with one
 * dot highlighted for the current item. getItemOffsets reserves a strip of decorationHeight at the
 * bottom of each item. onDrawOver centers the dot row horizontally in that strip, paints every dot
 * in the inactive color, then repaints one dot in the active color. The highlighted position comes
 * from the first and last visible positions of the layout manager, which must be a
 * GalleryLayoutManager. The shared Paint is recolored by each drawing step, so the inactive dots
 * are drawn before the highlight.
 */
package com.dradavex.mcpclub.libraries;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GalleryIndicatorDecoration extends RecyclerView.ItemDecoration {
    private int colorActive, colorInactive;
    private int decorationHeight;
    private int indicatorRadius, indicatorSpacing;
    /**
     * Reused across every draw pass; each helper sets its own color before drawing.
     */
    private final Paint paint = new Paint();

    public GalleryIndicatorDecoration(final int decorationHeight, final int indicatorRadius, final int indicatorSpacing,
                                      final int colorInactive, final int colorActive) {
        this.decorationHeight = decorationHeight;
        this.indicatorRadius = indicatorRadius;
        this.indicatorSpacing = indicatorSpacing;
        this.colorInactive = colorInactive;
        this.colorActive = colorActive;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Only the bottom offset is set, so the reserved strip sits below each item's content.
        outRect.bottom = decorationHeight;
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(canvas, parent, state);
        paint.setAntiAlias(true);
        // With no adapter there is no item count, so nothing is drawn.
        if (null == parent.getAdapter()) {
            return;
        }

        int itemCount = parent.getAdapter().getItemCount();

        // Row width is all diameters plus the gaps between neighbours; for example, radius 4,
        // spacing 10 and 3 items give 24 + 20 = 44.
        float totalLength = (float) indicatorRadius * 2 * itemCount;
        float paddingBetweenItems = indicatorSpacing;
        float totalPadding = (paddingBetweenItems * Math.max(0, itemCount - 1));
        float indicatorTotalWidth = totalLength + totalPadding;

        // Halving the leftover width centers the row; a 400-wide parent and a 44-wide row start at
        // 178.
        float indicatorStartX = (parent.getWidth() - indicatorTotalWidth) / 2F;
        float indicatorPosY = parent.getHeight() - decorationHeight / 2.0F;

        drawInactiveIndicators(canvas, indicatorStartX, indicatorPosY, itemCount);

        // The cast throws ClassCastException if any other layout manager is attached.
        GalleryLayoutManager layoutManager = (GalleryLayoutManager) parent.getLayoutManager();
        int activePosition = layoutManager.getFirstVisiblePosition();
        int lastPosition = layoutManager.getLastVisiblePosition();
        int highlightPosition;

        // With exactly two views visible, the dot follows whichever is nearer the screen center;
        // with one, that one; otherwise the one after the first visible, e.g. the middle of three.
        if (lastPosition - activePosition == 1) {
            highlightPosition = findWhoIsNearerToCenter(layoutManager, activePosition, lastPosition);
        } else if (lastPosition == activePosition) {
            highlightPosition = activePosition;
        } else {
            highlightPosition = activePosition + 1;
        }
        drawHighlights(canvas, indicatorStartX, indicatorPosY, highlightPosition);
    }

    private void drawInactiveIndicators(Canvas canvas, float indicatorStartX, float indicatorPosY, int itemCount) {
        paint.setColor(colorInactive);

        // This is the step from one dot's left edge to the next, and each circle's center is one
        // radius past that edge.
        final float itemWidthSpacing = indicatorRadius * 2 + indicatorSpacing;
        for (int i = 0; i < itemCount; i++) {
            canvas.drawCircle(indicatorStartX + indicatorRadius, indicatorPosY, indicatorRadius, paint);
            indicatorStartX += itemWidthSpacing;
        }
    }

    private void drawHighlights(Canvas canvas, float indicatorStartX, float indicatorPosY, int highlightPosition) {
        paint.setColor(colorActive);
        // The same step as the inactive row places the highlight exactly over dot number
        // highlightPosition.
        float highlightStart = indicatorStartX + (float) (indicatorRadius * 2 + indicatorSpacing) * highlightPosition;
        canvas.drawCircle(
                highlightStart + indicatorRadius,
                indicatorPosY, indicatorRadius, paint);
    }

    private int findWhoIsNearerToCenter(RecyclerView.LayoutManager layoutManager, int firstVisible, int lastVisible) {
        View firstView = layoutManager.findViewByPosition(firstVisible);
        View lastView = layoutManager.findViewByPosition(lastVisible);
        int firstRight = firstView.getRight();
        int lastLeft = lastView.getLeft();
        // This is the full display width, so it matches the list's center only when the list spans
        // the display.
        int screenCenter = Resources.getSystem().getDisplayMetrics().widthPixels / 2;

        // The smaller gap wins, and ties go to lastVisible; for example, center 540, first right
        // edge 500 and last left edge 560 give gaps 40 and 20, so lastVisible is returned.
        int firstViewGap = screenCenter - firstRight;
        int lastViewGap = lastLeft - screenCenter;
        if (firstViewGap >= lastViewGap) {
            return lastVisible;
        } else {
            return firstVisible;
        }
    }
}
