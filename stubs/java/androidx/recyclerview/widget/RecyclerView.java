// Small working replacement of AndroidX's RecyclerView (not served by Maven Central): a vertical
// list that creates, binds and lays out the rows of its adapter from the top position down, jumps
// to a position or scrolls to it smoothly (two rows a frame), and tells its scroll listeners when
// a scroll starts and ends.
package androidx.recyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends ViewGroup {
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_SETTLING = 2;

    private Adapter adapter;
    private LayoutManager layout;
    private final List<OnScrollListener> listeners = new ArrayList<>();
    private final List<ViewHolder> holders = new ArrayList<>();
    private int first = 0;
    private int target = -1;

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Ignores the flag, which the library uses to skip relayouts when adapter contents change.
     */
    public void setHasFixedSize(boolean hasFixedSize) {
    }

    public void setLayoutManager(LayoutManager layoutManager) {
        layout = layoutManager;
    }

    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        holders.clear();
        removeAllViews();
        requestLayout();
    }

    public void addOnScrollListener(OnScrollListener listener) {
        listeners.add(listener);
    }

    public void scrollToPosition(int position) {
        first = position;
        target = -1;
        requestLayout();
    }

    public void smoothScrollToPosition(int position) {
        layout.smoothScrollToPosition(this, null, position);
    }

    private final Runnable scrollStep = new Runnable() {
        @Override
        public void run() {
            if (target < 0) return;
            if (layout.canScrollVertically()) first += Math.max(-2, Math.min(2, target - first));
            requestLayout();
            if (first != target) {
                postDelayed(this, 16);
                return;
            }
            target = -1;
            // Listeners only hear state changes. The library also calls onScrolled, which this
            // stub never does.
            for (OnScrollListener listener : new ArrayList<>(listeners)) listener.onScrollStateChanged(RecyclerView.this, SCROLL_STATE_IDLE);
        }
    };

    void startSmoothScroll(int position) {
        boolean idle = target < 0;
        target = position;
        if (!idle) return;
        for (OnScrollListener listener : new ArrayList<>(listeners)) listener.onScrollStateChanged(this, SCROLL_STATE_SETTLING);
        post(scrollStep);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (adapter == null) return;
        int top = 0;
        for (int i = 0; top < b - t && first + i < adapter.getItemCount(); i++) {
            if (i == holders.size()) {
                // Always passes view type 0 and rebinds every visible row on each layout. The
                // library passes getItemViewType and recycles holders.
                ViewHolder holder = adapter.onCreateViewHolder(this, 0);
                holders.add(holder);
                addViewInLayout(holder.itemView, -1, holder.itemView.getLayoutParams(), true);
            }
            View row = holders.get(i).itemView;
            adapter.onBindViewHolder(holders.get(i), first + i);
            row.measure(MeasureSpec.makeMeasureSpec(r - l, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            row.layout(0, top, r - l, top + row.getMeasuredHeight());
            top += Math.max(1, row.getMeasuredHeight());
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();
    }

    public abstract static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    public abstract static class OnScrollListener {
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }
    }

    public static class State {
    }

    public abstract static class LayoutManager {
        public boolean canScrollVertically() {
            return false;
        }

        /**
         * Scrolls two rows per 16 ms frame. The library's base method only logs that it must be
         * overridden.
         */
        public void smoothScrollToPosition(RecyclerView recyclerView, State state, int position) {
            recyclerView.startSmoothScroll(position);
        }
    }
}
