package com.dradavex.mcpclub.libraries

import android.content.Context
import android.graphics.PointF
import android.support.v7.widget.LinearSmoothScroller
import android.support.v7.widget.LinearSnapHelper
import android.support.v7.widget.OrientationHelper
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup

/**
 * Lays items out in one row (or column) with the selected item in the middle and its neighbours
 * on both sides. After a fling or drag it snaps the item nearest the middle into it and reports
 * that item as selected. Only the items on screen are laid out, so a very large item count (an
 * endless carousel) costs nothing.
 *
 * @param orientation [RecyclerView.HORIZONTAL] (0) or [RecyclerView.VERTICAL] (1)
 */
class GalleryLayoutManager(private val orientation: Int) : RecyclerView.LayoutManager(),
        RecyclerView.SmoothScroller.ScrollVectorProvider {

    /**
     * The helper is fixed to the orientation given at construction; it cannot be changed later.
     */
    private val orientationHelper = OrientationHelper.createOrientationHelper(this, orientation)
    /**
     * Snaps the child whose centre is nearest the middle once a fling or drag ends.
     */
    private val snapHelper = LinearSnapHelper()
    private var recyclerView: RecyclerView? = null
    private var itemTransformer: ItemTransformer? = null
    private var onItemSelectedListener: OnItemSelectedListener? = null
    /**
     * Position to put in the middle at the next layout, set by attach and scrollToPosition.
     */
    private var pendingPosition = RecyclerView.NO_POSITION
    /**
     * Position last reported to the listener.
     */
    private var selectedPosition = RecyclerView.NO_POSITION

    /**
     * Selection is reported only when scrolling stops, not for each item that passes the middle.
     */
    private val onScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) notifySelection()
        }
    }

    init {
        // A list with wrap_content height (or width across a vertical gallery) takes its items' size.
        setAutoMeasureEnabled(true)
    }

    /**
     * Becomes the list's layout manager and puts [selectedPosition] in the middle at the next
     * layout. Calling it again on the same list only moves to the new position.
     */
    @JvmOverloads
    fun attach(recyclerView: RecyclerView, selectedPosition: Int = 0) {
        this.recyclerView = recyclerView
        // Set before the manager is assigned, so the first layout already centres this position.
        pendingPosition = selectedPosition
        recyclerView.layoutManager = this
        snapHelper.attachToRecyclerView(recyclerView)
        // Removed first so that attaching twice never registers the listener twice.
        recyclerView.removeOnScrollListener(onScrollListener)
        recyclerView.addOnScrollListener(onScrollListener)
        requestLayout()
    }

    fun setItemTransformer(itemTransformer: ItemTransformer) {
        this.itemTransformer = itemTransformer
    }

    fun setOnItemSelectedListener(onItemSelectedListener: OnItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener
    }

    /**
     * Views that have left the screen are recycled at once, so the first and last children are the
     * first and last (partly) visible items.
     */
    fun getFirstVisiblePosition(): Int = if (childCount == 0) RecyclerView.NO_POSITION else getPosition(getChildAt(0)!!)

    fun getLastVisiblePosition(): Int = if (childCount == 0) RecyclerView.NO_POSITION else getPosition(getChildAt(childCount - 1)!!)

    override fun canScrollHorizontally(): Boolean = orientation == RecyclerView.HORIZONTAL

    override fun canScrollVertically(): Boolean = orientation == RecyclerView.VERTICAL

    override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams =
            LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

    override fun generateLayoutParams(c: Context, attrs: AttributeSet): RecyclerView.LayoutParams = LayoutParams(c, attrs)

    override fun generateLayoutParams(lp: ViewGroup.LayoutParams): RecyclerView.LayoutParams =
            if (lp is ViewGroup.MarginLayoutParams) LayoutParams(lp) else LayoutParams(lp)

    override fun checkLayoutParams(lp: RecyclerView.LayoutParams?): Boolean = lp is LayoutParams

    /**
     * A new list may hold other items at the same positions, so the next selection is reported
     * again.
     */
    override fun onItemsChanged(recyclerView: RecyclerView) {
        selectedPosition = RecyclerView.NO_POSITION
    }

    override fun onAdapterChanged(oldAdapter: RecyclerView.Adapter<*>?, newAdapter: RecyclerView.Adapter<*>?) {
        selectedPosition = RecyclerView.NO_POSITION
    }

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        // An empty adapter leaves no children, so the later getChildAt(0)!! calls are never
        // reached with none.
        if (state.itemCount == 0) {
            removeAndRecycleAllViews(recycler)
            return
        }
        // Pre-layout is skipped: views keep their places and no predictive animation is laid out.
        if (state.isPreLayout) return

        // The middle item keeps its place across layouts unless a new position is pending.
        var anchorPosition = 0
        var anchorOffset = 0
        if (pendingPosition != RecyclerView.NO_POSITION) {
            anchorPosition = pendingPosition
            pendingPosition = RecyclerView.NO_POSITION
        } else if (childCount > 0) {
            val centerChild = findCenterChild()!!
            anchorPosition = getPosition(centerChild)
            // Keeps how far the middle child sits off centre, e.g. mid-scroll, so a relayout does
            // not jump.
            anchorOffset = childCenter(centerChild) - parentCenter()
        }
        // A pending position past the end goes to the last item, and a negative one goes to 0;
        // itemCount is at least 1 here.
        anchorPosition = anchorPosition.coerceIn(0, state.itemCount - 1)

        // Everything is scrapped and the anchor is added first, because fill grows outwards from
        // existing children.
        detachAndScrapAttachedViews(recycler)
        val anchor = addAndMeasure(recycler, anchorPosition, -1)
        // The anchor's centre lands on the middle plus its offset: middle 540, width 200, offset 0
        // gives start 440.
        layoutAt(anchor, parentCenter() + anchorOffset - orientationHelper.getDecoratedMeasurement(anchor) / 2)
        fill(recycler, state, 0)
        transformChildren()
        // Skipped while dragging or settling; the idle scroll callback reports instead.
        if (recyclerView?.scrollState == RecyclerView.SCROLL_STATE_IDLE) notifySelection()
    }

    override fun scrollHorizontallyBy(dx: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State): Int =
            scrollBy(dx, recycler, state)

    override fun scrollVerticallyBy(dy: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State): Int =
            scrollBy(dy, recycler, state)

    override fun scrollToPosition(position: Int) {
        pendingPosition = position
        requestLayout()
    }

    /**
     * Scrolls until the item at [position] sits in the middle.
     */
    override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State, position: Int) {
        val scroller = object : LinearSmoothScroller(recyclerView.context) {
            override fun calculateDtToFit(viewStart: Int, viewEnd: Int, boxStart: Int, boxEnd: Int, snapPreference: Int): Int =
                    (boxStart + boxEnd) / 2 - (viewStart + viewEnd) / 2
        }
        scroller.targetPosition = position
        startSmoothScroll(scroller)
    }

    override fun computeScrollVectorForPosition(targetPosition: Int): PointF? {
        val centerChild = findCenterChild() ?: return null
        // Only the sign matters to the smooth scroller; null with no children lets it scroll
        // without a direction.
        val direction = if (targetPosition < getPosition(centerChild)) -1f else 1f
        return if (orientation == RecyclerView.HORIZONTAL) PointF(direction, 0f) else PointF(0f, direction)
    }

    /**
     * Moves the items by [delta] px, but never so far that the first item's centre passes the
     * middle towards the end or the last item's centre passes it towards the start.
     */
    private fun scrollBy(delta: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State): Int {
        // Returning 0 with no children also keeps fill's getChildAt(…)!! from running on an empty
        // list.
        if (childCount == 0 || delta == 0) return 0
        // The items the scroll will uncover are laid out first, so the ends can be seen.
        fill(recycler, state, delta)
        val consumed = if (delta > 0) {
            val last = getChildAt(childCount - 1)!!
            // Stops when the last item's centre reaches the middle: delta 300 with that centre 100
            // px past the middle consumes 100; a centre already at or before the middle consumes
            // 0.
            if (getPosition(last) == state.itemCount - 1) Math.min(delta, Math.max(0, childCenter(last) - parentCenter())) else delta
        } else {
            val first = getChildAt(0)!!
            // Mirrors the end case for the first item, with negative deltas.
            if (getPosition(first) == 0) Math.max(delta, Math.min(0, childCenter(first) - parentCenter())) else delta
        }
        // A positive delta moves the content towards the start.
        orientationHelper.offsetChildren(-consumed)
        // The second fill recycles what scrolled off and covers any gap left after clamping.
        fill(recycler, state, 0)
        transformChildren()
        return consumed
    }

    /**
     * Adds items after the last child and before the first until the space, stretched by [extra]
     * px on the side a scroll of that size uncovers, is covered; then recycles the children that
     * lie wholly outside it.
     */
    private fun fill(recycler: RecyclerView.Recycler, state: RecyclerView.State, extra: Int) {
        // A positive extra widens the end side only and a negative one widens the start side, so
        // only the uncovered side is filled ahead.
        val end = orientationHelper.endAfterPadding + Math.max(extra, 0)
        val start = orientationHelper.startAfterPadding + Math.min(extra, 0)
        // Needs at least one child; callers guarantee one.
        var position = getPosition(getChildAt(childCount - 1)!!) + 1
        var edge = orientationHelper.getDecoratedEnd(getChildAt(childCount - 1)!!)
        while (edge < end && position < state.itemCount) {
            val view = addAndMeasure(recycler, position, -1)
            layoutAt(view, edge)
            edge += orientationHelper.getDecoratedMeasurement(view)
            position++
        }
        position = getPosition(getChildAt(0)!!) - 1
        edge = orientationHelper.getDecoratedStart(getChildAt(0)!!)
        while (edge > start && position >= 0) {
            // Index 0 keeps the children in position order, which getFirst/LastVisiblePosition and
            // scrollBy rely on.
            val view = addAndMeasure(recycler, position, 0)
            // Laid out backwards, so the edge moves back before the view is placed.
            edge -= orientationHelper.getDecoratedMeasurement(view)
            layoutAt(view, edge)
            position--
        }
        // Walks from the end because removing a child shifts the indices after it.
        for (i in childCount - 1 downTo 0) {
            val child = getChildAt(i)!!
            // A child that only touches the edge counts as outside.
            if (orientationHelper.getDecoratedEnd(child) <= start || orientationHelper.getDecoratedStart(child) >= end) {
                removeAndRecycleView(child, recycler)
            }
        }
    }

    private fun addAndMeasure(recycler: RecyclerView.Recycler, position: Int, index: Int): View {
        val view = recycler.getViewForPosition(position)
        addView(view, index)
        measureChildWithMargins(view, 0, 0)
        return view
    }

    /**
     * Puts the view's start at [start] along the scrolling axis and centres it across it.
     */
    private fun layoutAt(view: View, start: Int) {
        val main = orientationHelper.getDecoratedMeasurement(view)
        val cross = orientationHelper.getDecoratedMeasurementInOther(view)
        if (orientation == RecyclerView.HORIZONTAL) {
            // Centres across the axis: height 300, no padding, item 200 high gives top 50.
            val top = paddingTop + (height - paddingTop - paddingBottom - cross) / 2
            layoutDecoratedWithMargins(view, start, top, start + main, top + cross)
        } else {
            val left = paddingLeft + (width - paddingLeft - paddingRight - cross) / 2
            layoutDecoratedWithMargins(view, left, start, left + cross, start + main)
        }
    }

    /**
     * Tells the transformer how far each child is from the middle, in item sizes: 0 in the middle,
     * -1 one item towards the start, 1 one item towards the end.
     */
    private fun transformChildren() {
        val transformer = itemTransformer ?: return
        for (i in 0 until childCount) {
            val child = getChildAt(i)!!
            val size = orientationHelper.getDecoratedMeasurement(child)
            // Size 200 with a centre 100 px past the middle gives 0.5; a zero-size item gets 0
            // rather than a division by zero.
            val fraction = if (size == 0) 0f else (childCenter(child) - parentCenter()).toFloat() / size
            transformer.transformItem(this, child, fraction)
        }
    }

    private fun notifySelection() {
        val centerChild = findCenterChild() ?: return
        val position = getPosition(centerChild)
        // Repeated layouts or stops on the same item do not notify again.
        if (position != selectedPosition) {
            selectedPosition = position
            onItemSelectedListener?.onItemSelected(recyclerView, centerChild, position)
        }
    }

    private fun findCenterChild(): View? {
        var nearest: View? = null
        var nearestDistance = Int.MAX_VALUE
        for (i in 0 until childCount) {
            val child = getChildAt(i)!!
            val distance = Math.abs(childCenter(child) - parentCenter())
            // The strict comparison gives a tie to the child nearer the start.
            if (distance < nearestDistance) {
                nearest = child
                nearestDistance = distance
            }
        }
        return nearest
    }

    private fun childCenter(child: View): Int =
            (orientationHelper.getDecoratedStart(child) + orientationHelper.getDecoratedEnd(child)) / 2

    private fun parentCenter(): Int = orientationHelper.startAfterPadding + orientationHelper.totalSpace / 2

    fun interface OnItemSelectedListener {
        fun onItemSelected(recyclerView: RecyclerView?, item: View?, position: Int)
    }

    interface ItemTransformer {
        /**
         * @param fraction the item's distance from the middle in item sizes, negative towards the
         * start
         */
        fun transformItem(layoutManager: GalleryLayoutManager, item: View, fraction: Float)
    }

    class LayoutParams : RecyclerView.LayoutParams {
        constructor(c: Context, attrs: AttributeSet) : super(c, attrs)
        constructor(width: Int, height: Int) : super(width, height)
        constructor(source: ViewGroup.MarginLayoutParams) : super(source)
        constructor(source: ViewGroup.LayoutParams) : super(source)
    }
}
