// Stand-in for cachapa ExpandableLayout: a FrameLayout whose content is shown to a fraction of its
// height; collapsed (the start state) it takes no space, and toggle()/setExpanded animate between.
package net.cachapa.expandablelayout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

public class ExpandableLayout extends FrameLayout {

    public static final class State {
        public static final int COLLAPSED = 0;
        public static final int COLLAPSING = 1;
        public static final int EXPANDING = 2;
        public static final int EXPANDED = 3;

        private State() {
        }
    }

    private float expansion;
    private int state = State.COLLAPSED;
    private ValueAnimator animator;

    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Always starts collapsed and GONE, with the attrs unread; the library reads el_expanded,
        // el_duration and its other attributes from them, so an expanded start or a duration set
        // in XML has no effect here.
        setVisibility(GONE);
    }

    public int getState() {
        return state;
    }

    public void toggle() {
        setExpanded(!(state == State.EXPANDING || state == State.EXPANDED), true);
    }

    public void setExpanded(boolean expand, boolean animate) {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        float target = expand ? 1f : 0f;
        int endState = expand ? State.EXPANDED : State.COLLAPSED;
        if (!animate || expansion == target) {
            setExpansion(target, endState);
            return;
        }
        int movingState = expand ? State.EXPANDING : State.COLLAPSING;
        animator = ValueAnimator.ofFloat(expansion, target);
        animator.setDuration(300);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(a -> {
            boolean done = a.getAnimatedFraction() >= 1f;
            setExpansion(done ? target : (float) a.getAnimatedValue(), done ? endState : movingState);
        });
        state = movingState;
        animator.start();
    }

    private void setExpansion(float value, int newState) {
        expansion = value;
        state = newState;
        setVisibility(newState == State.COLLAPSED ? GONE : VISIBLE);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getMeasuredWidth(), Math.round(getMeasuredHeight() * expansion));
    }
}
