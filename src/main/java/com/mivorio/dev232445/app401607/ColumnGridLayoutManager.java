package com.mivorio.dev232445.app401607;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

/**
 * Adjusts the GridLayoutManager spanCount to the width of the attached RecyclerView. This
 * implementation implements a "sliding window" to calculate the span count whose column width
 * best matches the desired column width.
 * <p/>
 * The RecyclerView may be attached and detached from the window at any time so we need a weak
 * reference to it. If the view has not yet been measured we defer calculating the span count until
 * the global layout listener fires and the view dimensions are available.
 */
public class ColumnGridLayoutManager extends GridLayoutManager {

    protected WeakReference<RecyclerView> recyclerView = new WeakReference<>(null);
    /**
     * Mirrors the last value given to setSpanCount and is the starting point for each
     * recalculation.
     */
    protected int spanCount;

    public ColumnGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    /**
     * Returns the given count unchanged when no view is attached, when the width is still 0 (a
     * listener is queued instead), or when no screen width is available.
     */
    protected final int calculateSpanCount(int spanCount) {
        RecyclerView recyclerView = this.recyclerView.get();
        if (recyclerView != null) {
            if (recyclerView.getWidth() == 0) {
                // The view hasn't been rendered yet and therefore doesn't have width or height.
                // Once it has been rendered the listener should fire and we can then access the
                // correct dimensions.
                ViewTreeObserver vto = recyclerView.getViewTreeObserver();
                // Each call made while the width is 0 adds another listener. Each one removes
                // itself on its first layout pass.
                vto.addOnGlobalLayoutListener(new LayoutSpanUpdater(recyclerView));
            } else {
                // Width computed so implement "sliding window" to compute span count based on an ideal column width
                Context context = recyclerView.getContext();
                if (ScreenUtils.hasScreenWidth(context)) {
                    int windowWidth = recyclerView.getWidth();
                    // Desired column width for the given span count
                    int columnWidth = ScreenUtils.getScreenWidth(context) / spanCount;
                    // Store the best column count and the column mismatch
                    int bestEstimate = spanCount;
                    int bestEstimateDelta = Integer.MAX_VALUE;
                    // Keep an arbitrary upper limit or else we might loop for a super long time.
                    final int limit = bestEstimate + 9;
                    // Keep track of the previous column delta, we use this with the limit to stop
                    // calculating once the delta starts to increase.
                    int previousDelta = Integer.MAX_VALUE;
                    // Only counts from spanCount up to spanCount+8 are tried, so the result never
                    // goes below the starting count.
                    for (int i = bestEstimate; i < limit; i++) {
                        // Calculate the column delta
                        int delta = Math.abs((windowWidth / i) - columnWidth);
                        if (delta < bestEstimateDelta) {
                            // Smaller delta so keep this as the best estimate
                            bestEstimateDelta = delta;
                            bestEstimate = i;
                        } else if (delta > previousDelta) {
                            // We've exceeded the best estimate and it's getting larger
                            // so there's no point continuing.
                            break;
                        }
                        // Record the delta so we can check if it's reducing or increasing
                        previousDelta = delta;
                    }
                    spanCount = bestEstimate;
                } else {
                    recyclerView.getWidth();
                }
            }
        }
        return spanCount;
    }

    @Override
    public void onAttachedToWindow(RecyclerView recyclerView) {
        super.onAttachedToWindow(recyclerView);

        // Cleared again on detach so the manager does not keep a detached view reachable.
        this.recyclerView = new WeakReference<>(recyclerView);

        // Attach just got called so we should have bounds
        setSpanCount(calculateSpanCount(spanCount));
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);

        this.recyclerView = new WeakReference<>(null);
    }

    @Override
    public void setSpanCount(int spanCount) {
        super.setSpanCount(spanCount);
        // Both the attach path and the layout listener go through here, which keeps the mirror in
        // step.
        this.spanCount = spanCount;
    }

    protected final class LayoutSpanUpdater implements ViewTreeObserver.OnGlobalLayoutListener {
        private RecyclerView recyclerView;

        @SuppressWarnings("deprecation")
        public LayoutSpanUpdater(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        @Override
        public final void onGlobalLayout() {
            RecyclerView recyclerView = this.recyclerView;
            // Removing the listener first makes it one-shot. Before Jelly Bean only the deprecated
            // removal method exists.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            } else {
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
            GridLayoutManager layoutManager = (GridLayoutManager) this.recyclerView.getLayoutManager();
            // Recalculates from the current mirrored count and applies it to whatever manager the
            // view holds at this point.
            layoutManager.setSpanCount(calculateSpanCount(spanCount));
        }
    }
}
