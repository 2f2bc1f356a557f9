/*
 * Adjusts a grid layout manager's focus navigation. Before each focus search it sets whether the
 * optional left and right neighbour views may take focus. When the default search fails, it moves
 * focus by one cell or one row within the grid. The target comes from an offset built from span
 * count and orientation, and the offset is refused when it would leave the row or the adapter
 * range. A listener can also observe scroll state changes.
 */
package com.valvozo.android.ui;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.valvozo.android.ColorTvSdk;

public class FocusGridLayoutManager extends GridLayoutManager {

    private View leftView;
    private View rightView;

	public FocusGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public View onInterceptFocusSearch(View focused, int direction) {
        // The left view can take focus only for a leftward search while the first item is visible;
        // for any other direction at that point it is made unfocusable.
        if(leftView != null && findFirstVisibleItemPosition() == 0) {
            leftView.setFocusable(direction == View.FOCUS_LEFT);
        }

        if(rightView != null) {
            // The right view is focusable for every direction except right.
            rightView.setFocusable(!(direction == View.FOCUS_RIGHT));
        }

        return super.onInterceptFocusSearch(focused, direction);
    }

    @Override
    public View onFocusSearchFailed(View focused, int focusDirection, RecyclerView.Recycler recycler, RecyclerView.State state) {
        View nextFocus = null;
        // A custom target is computed only when the default search returned a view; otherwise the
        // result is null. findViewByPosition returns null for a target that is not laid out, and
        // any exception also leaves null.
        if (super.onFocusSearchFailed(focused, focusDirection, recycler, state) != null) {
            try {
                int currentPosition = getPosition(focused);
                int targetPosition = getTargetPosition(currentPosition, focusDirection);
                nextFocus = findViewByPosition(targetPosition);
            } catch (Exception e) {
                if (ColorTvSdk.isDebugMode()) {
                    e.printStackTrace();
                }
            }
        }
        return nextFocus;
    }

    protected int getTargetPosition(int currentPosition, int focusDirection) {
        int spanOffset = getSpanOffset(focusDirection);
        int targetPosition;
        // An out-of-bounds move keeps the current position. With span 4 in a vertical grid,
        // position 5 moving down goes to 9 when there are more than 9 items.
        if (!isOutOfBounds(currentPosition, spanOffset)) {
            targetPosition = currentPosition + spanOffset;
        } else {
            targetPosition = currentPosition;
        }
        return targetPosition;
    }

    protected int getSpanOffset(int focusDirection) {
        int spanCount = getSpanCount();
        int orientation = getOrientation();

        if (orientation == VERTICAL) {
            switch (focusDirection) {
                case View.FOCUS_LEFT:
                    return -1;
                case View.FOCUS_UP:
                    return -spanCount;
                case View.FOCUS_RIGHT:
                    return 1;
                case View.FOCUS_DOWN:
                    return spanCount;
            }
        } else if (orientation == HORIZONTAL) {
            switch (focusDirection) {
                case View.FOCUS_LEFT:
                    return -spanCount;
                case View.FOCUS_UP:
                    return -1;
                case View.FOCUS_RIGHT:
                    return spanCount;
                case View.FOCUS_DOWN:
                    return 1;
            }
        }
        // Directions other than the four arrows give 0, so the target stays on the current item.
        return 0;
    }

    private boolean isOutOfBounds(int currentPosition, int spanOffset) {
        int spanCount = getSpanCount();
        // Single steps are checked against the column within the row. With span 4, position 7
        // gives 7 % 4 = 3, and 3 + 1 = 4 is out of range, so moving right from the row end is
        // refused.
        if (Math.abs(spanOffset) == 1) { // Single step within the span
            int modCurrentPosition = currentPosition % spanCount;
            return modCurrentPosition + spanOffset < 0 || modCurrentPosition + spanOffset >= spanCount;
        }
        // Whole-row steps only need to land between 0 and item count minus one.
        return currentPosition + spanOffset < 0 || currentPosition + spanOffset >= getItemCount();
    }

    public void setLeftView(View leftView) {
        this.leftView = leftView;
    }

    private ScrollListener scrollListener;

    @Override
    public void onScrollStateChanged(int state) {
        // The listener is called after the superclass has handled the change.
        super.onScrollStateChanged(state);
        if (scrollListener != null) {
            scrollListener.onScrollState(state);
        }
    }

    public interface ScrollListener {
        void onScrollState(int state);
    }

    public void setScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public void setRightView(View rightView) {
        this.rightView = rightView;
    }
}
