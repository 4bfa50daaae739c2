// Stand-in for DiscreteScrollView (com.yarolegovich:discrete-scrollview 1.4.x, not served): a horizontal RecyclerView that snaps one item to the centre
// and tells its listeners which item is current (also the first one after the first layout).
package com.yarolegovich.discretescrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.yarolegovich.discretescrollview.transform.DiscreteScrollItemTransformer;

import java.util.ArrayList;
import java.util.List;

public class DiscreteScrollView extends RecyclerView {

    public interface OnItemChangedListener<T extends ViewHolder> {
        void onCurrentItemChanged(@Nullable T viewHolder, int adapterPosition);
    }

    private final List<OnItemChangedListener<ViewHolder>> listeners = new ArrayList<>();
    private DSVScrollConfig scrollConfig = DSVScrollConfig.ENABLED;
    private DiscreteScrollItemTransformer transformer;
    private int current = NO_POSITION;

    public DiscreteScrollView(Context context) {
        this(context, null);
    }

    public DiscreteScrollView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Uses a LinearLayoutManager with a PagerSnapHelper, whereas the library lays items out
        // with its own layout manager.
        setLayoutManager(new CarouselLayoutManager(context));
        setClipToPadding(false);
        new PagerSnapHelper().attachToRecyclerView(this);
    }

    /**
     * The argument is ignored and the carousel stays horizontal; the library lays items out along
     * the given orientation.
     */
    public void setOrientation(DSVOrientation orientation) {
        // only HORIZONTAL is used
    }

    /**
     * Here this only sizes the view cache at twice the count, while the library lays out that many
     * items beyond the visible ones.
     */
    public void setOffscreenItems(int items) {
        setItemViewCacheSize(items * 2);
    }

    public void setOverScrollEnabled(boolean enabled) {
        setOverScrollMode(enabled ? OVER_SCROLL_ALWAYS : OVER_SCROLL_NEVER);
    }

    public void setItemTransformer(DiscreteScrollItemTransformer transformer) {
        this.transformer = transformer;
    }

    public void setScrollConfig(DSVScrollConfig config) {
        this.scrollConfig = config;
    }

    @SuppressWarnings("unchecked")
    public void addOnItemChangedListener(@NonNull OnItemChangedListener<?> listener) {
        listeners.add((OnItemChangedListener<ViewHolder>) listener);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        View first = getChildAt(0);
        if (first != null) {
            int pad = Math.max(0, (getWidth() - first.getWidth()) / 2);
            if (pad != getPaddingLeft()) {
                setPadding(pad, getPaddingTop(), pad, getPaddingBottom());
            }
        }
        transformItems();
        post(this::updateCurrent);
    }

    @Override
    public void onScrolled(int dx, int dy) {
        transformItems();
    }

    @Override
    public void onScrollStateChanged(int state) {
        if (state == SCROLL_STATE_IDLE) {
            updateCurrent();
        }
    }

    private View centerChild() {
        View best = null;
        int center = getWidth() / 2;
        int bestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int d = Math.abs((child.getLeft() + child.getRight()) / 2 - center);
            if (d < bestDistance) {
                bestDistance = d;
                best = child;
            }
        }
        return best;
    }

    private void transformItems() {
        if (transformer == null) {
            return;
        }
        int center = getWidth() / 2;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float offset = ((child.getLeft() + child.getRight()) / 2f - center) / Math.max(1, child.getWidth());
            transformer.transformItem(child, Math.max(-1f, Math.min(1f, offset)));
        }
    }

    private void updateCurrent() {
        if (getScrollState() != SCROLL_STATE_IDLE) {
            return;
        }
        View child = centerChild();
        int position = child == null ? NO_POSITION : getChildAdapterPosition(child);
        if (position == NO_POSITION || position == current) {
            return;
        }
        current = position;
        ViewHolder holder = getChildViewHolder(child);
        for (OnItemChangedListener<ViewHolder> listener : new ArrayList<>(listeners)) {
            listener.onCurrentItemChanged(holder, position);
        }
    }

    private class CarouselLayoutManager extends LinearLayoutManager {
        CarouselLayoutManager(Context context) {
            super(context, HORIZONTAL, false);
        }

        @Override
        public int scrollHorizontallyBy(int dx, Recycler recycler, State state) {
            if (scrollConfig == DSVScrollConfig.BACKWARD_ONLY && dx > 0) {
                View view = findViewByPosition(current);
                int back = view == null ? 0 : (view.getLeft() + view.getRight()) / 2 - getWidth() / 2;
                dx = Math.min(dx, Math.max(back, 0));
            }
            return super.scrollHorizontallyBy(dx, recycler, state);
        }
    }
}
