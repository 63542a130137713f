/*
 * A LinearLayout that inflates a RecyclerView beside a draggable handle and a text label. It keeps
 * the handle's top margin proportional to the list position and asks an OnRecyclerDataLoader for
 * pages of items as the visible range moves. A scroll listener moves the handle to follow the list
 * and triggers paging through getData. A touch listener on the handle moves only the handle and
 * label while dragging, then scrolls the list once on release. setLayoutManager, setAdapter and
 * addOnRecyclerDataLoader must all be called before the list scrolls, because onScrolled uses
 * layoutManagerType, adapter and callback without null checks.
 */
package mitaza.scrolllibrary.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PointF;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import mitaza.scrolllibrary.R;
import mitaza.scrolllibrary.adapter.AbstractRecyclerAdapter;
import mitaza.scrolllibrary.adapter.AbstractViewHolder;
import mitaza.scrolllibrary.interfaces.OnRecyclerDataLoader;
import mitaza.scrolllibrary.interfaces.OnScrollHandlerListener;
import mitaza.scrolllibrary.model.AbstractAnimatorModel;

public class FastScrollRecycler<VH extends AbstractViewHolder, T extends AbstractAnimatorModel> extends LinearLayout {

    private static final String PROPERTY_ALPHA = "alpha";

    private static final float ALPHA_INVISIBLE_VALUE = 0f;
    private static final float ALPHA_VISIBLE_VALUE = 1f;
    private static final int BUBBLE_ANIMATION_DURATION = 1000;

    private static enum LAYOUT_MANAGER_TYPE {
        LINEAR, GRID, STAGGERED_GRID
    }

    /**
     * Chooses which layout manager cast and lookup the visible-position methods use; it is null
     * until setLayoutManager runs.
     */
    protected LAYOUT_MANAGER_TYPE layoutManagerType;

    private RecyclerView recycler;
    private AbstractRecyclerAdapter<VH, T> adapter;
    private RecyclerView.LayoutManager layoutManager;
    private TextView scrollLabel;
    private ImageView scrollHandle;
    private LinearLayout scrollHandleLayout;

    /**
     * Per-span scratch array for StaggeredGridLayoutManager lookups, sized to the span count on
     * first use.
     */
    private int[] lastScrollPositions;

    private int screenHeight;

    /**
     * Bounds of the last range handed to the loader, in adapter positions; getData compares the
     * visible range against them to decide whether a new request is needed.
     */
    private int lastTopPosition;
    private int lastBottomPosition;

    /**
     * Set on handle release so the next onScrolled leaves the handle where the finger let go
     * instead of recomputing it from the list.
     */
    private boolean actionUp;
    /**
     * Holds the raw Y of the ACTION_DOWN only, so deltaY in actionMove is the total distance since
     * the press, not the step since the last move.
     */
    private PointF prevPoint;

    private ObjectAnimator currentAnimator = null;
    private OnRecyclerDataLoader<VH, T> callback;
    private OnScrollHandlerListener scrollCallback;

    public FastScrollRecycler(Context context) {
        this(context, null);
    }

    public FastScrollRecycler(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FastScrollRecycler(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.lastTopPosition = 0;
        this.lastBottomPosition = 0;
        this.actionUp = false;

        boolean fastScrollEnabled;
        float scrollHandlerMinHeight;

        // getDimension returns pixels, so the fallback of 50 is 50 pixels rather than 50 dp; the
        // TypedArray is recycled in finally even if reading fails.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.FastScrollRecycler, 0, 0);

        try {
            fastScrollEnabled = array.getBoolean(R.styleable.FastScrollRecycler_fastScrollEnabled, false);
            scrollHandlerMinHeight = array.getDimension(R.styleable.FastScrollRecycler_scrollHandlerMinHeight, 50);
        } finally {
            array.recycle();
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        // The layout is attached to this view, and the four ids looked up below must exist in
        // whatever layout getRecyclerLayoutId returns, including an overriding one.
        inflater.inflate(getRecyclerLayoutId(), this, true);

        recycler = (RecyclerView) findViewById(R.id.recycler);
        scrollHandleLayout = (LinearLayout) findViewById(R.id.imScrollerHandleLayout);
        scrollLabel = (TextView) findViewById(R.id.txScrollerValue);
        scrollHandle = (ImageView) findViewById(R.id.imScrollerHandle);

        recycler.addOnScrollListener(onScrollListener);

        // The touch listener is attached only when fast scrolling is enabled, so without the
        // attribute the handle cannot be dragged even if the layout shows it.
        if (fastScrollEnabled) {
            scrollHandleLayout.setVisibility(VISIBLE);
            scrollHandle.setOnTouchListener(touchListener);
        }

        scrollHandleLayout.setMinimumHeight((int) scrollHandlerMinHeight);
        screenHeight = context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Set custom view who will represent the scroll label.
     *
     * @param scrollHandleValue {@link TextView} which represent scroll value.
     */
    public void setCustomScrollLabelView(TextView scrollHandleValue) {
        // The new label takes the old one's index in the same parent, so its place among its
        // siblings is kept; passing null throws.
        if (scrollHandleValue != null) {
            ViewGroup parent = (ViewGroup) scrollLabel.getParent();
            int index = parent.indexOfChild(scrollLabel);
            parent.removeView(scrollLabel);
            scrollLabel = scrollHandleValue;
            parent.addView(scrollLabel, index);
        } else {
            throw new RuntimeException(" Resource does not exist ");
        }
    }

    /**
     * Set custom view who will represent the scroller handle.
     *
     * @param scrollHandle {@link ImageView} which represent the scroller handle.
     */
    public void setCustomScrollHandleView(ImageView scrollHandle) {
        if (scrollHandle != null) {
            ViewGroup parent = (ViewGroup) this.scrollHandle.getParent();
            int index = parent.indexOfChild(this.scrollHandle);
            parent.removeView(this.scrollHandle);
            this.scrollHandle = scrollHandle;
            // The listener is attached here regardless of fastScrollEnabled, so a custom handle is
            // always draggable.
            this.scrollHandle.setOnTouchListener(touchListener);
            parent.addView(this.scrollHandle, index);
        } else {
            throw new RuntimeException(" Resource does not exist ");
        }
    }

    public TextView getScrollLabel() {
        return scrollLabel;
    }

    public ImageView getScrollHandle() {
        return scrollHandle;
    }

    public void setCustomScrollViews(TextView scrollHandleValue, ImageView scrollHandleView) {
        setCustomScrollLabelView(scrollHandleValue);
        setCustomScrollHandleView(scrollHandleView);
    }

    private final RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (!actionUp) {
                // Pins the handle to the top while item 0 is visible; otherwise it tracks the last
                // visible item. For example, with a usable height of 500 and 100 items the
                // proportion is 5, so last position 20 puts the handle top at 100.
                float pos = getFirstVisibleItemPosition() == 0 ? 0 : getLastVisibleItemPosition();
                float proportion = getRecycleRealHeight() / adapter.getItemCount();
                float y = proportion * pos;
                updateRecycleScrollerHandlePosition(y);
            } else {
                actionUp = false;
            }
            // Paging runs on every scroll, including the scroll produced by a handle release.
            getData();
        }
    };

    /**
     * Requests data for the visible items when they leave the last requested range.
     */
    private void getData() {
        int lastPosition = getLastVisibleItemPosition();
        int firstPosition = getFirstVisibleItemPosition();
        int visibleItems = lastPosition - firstPosition;

        // Proceeds only when the bottom of the view reaches the end of the last requested range,
        // or the view is within one screen of its start. Example with a loading limit of 100 and
        // the range 0 to 100 loaded: first 5 and last 14 give 14 < 100 and 0 + 9 < 14, so it
        // returns.
        if (!(lastPosition >= lastBottomPosition || lastTopPosition + visibleItems >= lastPosition)) {
            return;
        }

        int offset = getOffset(lastPosition);
        int loadLimit = getLimit(offset);

        // When the screen straddles a page boundary, the previous page is added to the request.
        // Example: limit 100, 250 items, first 96, last 105 gives offset 100 and page 0 for 96, so
        // offset becomes 0 and loadLimit 200, and the recorded range becomes 0 to 200.
        if (offset > 0 && offset != getOffset(lastPosition - visibleItems)) {
            offset = offset - adapter.getLoadingLimit();
            loadLimit += getLimit(offset);
        }

        loadDataOffset(offset, loadLimit);

        lastTopPosition = offset;
        lastBottomPosition = offset + loadLimit;
    }

    /**
     * Return start limit for data loading.
     *
     * @param pos actually last visible item in adapter
     * @return start position for loading data
     */
    private int getOffset(int pos) {
        // Rounds down to a multiple of the loading limit with integer division, so position 105
        // with a limit of 100 gives 100.
        return adapter.getLoadingLimit() * (pos / adapter.getLoadingLimit());
    }

    /**
     * Return end limit for the data loading.
     *
     * @param pos start position for loading data
     * @return number of items to load from start
     */
    private int getLimit(int pos) {
        // Clips the last page to the item count. With 250 items and a limit of 100, offset 200
        // gives 50 rather than 100.
        return pos + adapter.getLoadingLimit() > adapter.getItemCount() ? adapter.getItemCount() - pos : adapter.getLoadingLimit();
    }

    /**
     * Loads data unless the range is already present in the adapter.
     *
     * @param offset start position for loading data
     * @param limit  end position for load data from start
     */
    private void loadDataOffset(int offset, int limit) {
        // containsRange samples only the first, last and middle positions, so a range with gaps
        // inside may still count as loaded. Any pending request is cancelled before the new one so
        // results for an abandoned range are dropped.
        if (!adapter.containsRange(offset, offset + limit)) {
            callback.cancelDataLoader();
            callback.getData(adapter, offset, limit);
        }
    }

    public int getRecyclerLayoutId() {
        return R.layout.fast_scroll_recycler_view;
    }

    protected int getLastVisibleItemPosition() {
        int lastVisiblePos = -1;
        switch (layoutManagerType) {
            case LINEAR:
                lastVisiblePos = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                break;
            case GRID:
                lastVisiblePos = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
                break;
            case STAGGERED_GRID:
                // findLastVisibleItemPositions fills one entry per span, and the largest is the
                // lowest item on screen.
                lastVisiblePos = findMax(((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(lastScrollPositions));
            default:
                break;
        }
        return lastVisiblePos;
    }

    protected int getFirstVisibleItemPosition() {
        int firstVisiblePos = -1;
        switch (layoutManagerType) {
            case LINEAR:
                firstVisiblePos = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                break;
            case GRID:
                firstVisiblePos = ((GridLayoutManager) layoutManager).findFirstVisibleItemPosition();
                break;
            case STAGGERED_GRID:
                firstVisiblePos = caseStaggeredGrid(layoutManager);
            default:
                break;
        }
        return firstVisiblePos;
    }

    protected int caseStaggeredGrid(RecyclerView.LayoutManager layoutManager) {
        StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
        if (lastScrollPositions == null)
            lastScrollPositions = new int[staggeredGridLayoutManager.getSpanCount()];

        staggeredGridLayoutManager.findFirstVisibleItemPositions(lastScrollPositions);
        // The first visible position is the largest first-visible position over all spans.
        return findMax(lastScrollPositions);
    }

    /**
     * Set {@link RecyclerView} layout manager.
     *
     * @param layoutManager {@link RecyclerView} needed layout manager
     */
    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        this.recycler.setLayoutManager(layoutManager);
        // A new staggered grid may have another span count.
        this.lastScrollPositions = null;
        // GridLayoutManager extends LinearLayoutManager, so it must be tested first or grids would
        // be treated as linear.
        if (layoutManager instanceof GridLayoutManager) {
            layoutManagerType = LAYOUT_MANAGER_TYPE.GRID;
        } else if (layoutManager instanceof LinearLayoutManager) {
            layoutManagerType = LAYOUT_MANAGER_TYPE.LINEAR;
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            layoutManagerType = LAYOUT_MANAGER_TYPE.STAGGERED_GRID;
        } else {
            throw new RuntimeException(
                    "Unsupported LayoutManager used. " +
                            "Valid ones are LinearLayoutManager, GridLayoutManager and StaggeredGridLayoutManager");
        }
    }

    /**
     * Set {@link RecyclerView} item animator.
     *
     * @param itemAnimator {@link RecyclerView.ItemAnimator} needed animation
     */
    public void setItemAnimator(RecyclerView.ItemAnimator itemAnimator) {
        this.recycler.setItemAnimator(itemAnimator);
    }

    /**
     * Set {@link RecyclerView} adapter.
     *
     * @param mAdapter {@link AbstractRecyclerAdapter} needed list adapter
     */
    public void setAdapter(AbstractRecyclerAdapter<VH, T> mAdapter) {
        // The adapter must also be set before scrolling, since the scroll listener divides by its
        // item count.
        this.adapter = mAdapter;
        this.recycler.setAdapter(adapter);
    }

    View.OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            final float y = event.getRawY();
            // Uses raw screen coordinates so the handle's own movement does not shift the
            // reference frame for later events.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    actionDown(y);
                    // Consuming ACTION_DOWN is what makes the view deliver the later move and up
                    // events for this gesture.
                    return true;
                case MotionEvent.ACTION_MOVE:
                    actionMove(y);
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                    actionUp();
                    return true;
            }
            return false;
        }
    };

    private void actionDown(float y) {
        prevPoint = new PointF(0, y);
        int targetPosition = getTargetPosition(getHandlerTop());
        showBubbleAnimation();
        updateBubbleTextPosition(targetPosition);
        scrollHandle.setSelected(true);
        // The scroll listener is detached for the whole drag so list scroll events cannot move the
        // handle while the finger controls it; actionUp reattaches it.
        recycler.removeOnScrollListener(onScrollListener);
        if (scrollCallback != null) {
            scrollCallback.startDragFastScroll();
        }
    }

    private void actionUp() {
        // The flag is raised before the list scrolls so the resulting onScrolled consumes it and
        // skips repositioning the handle.
        actionUp = true;
        // The list is scrolled only here, to the position matching where the handle was released;
        // during the drag only the handle and label move.
        updateRecyclerViewPosition(getHandlerTop());
        scrollHandle.setSelected(false);
        recycler.addOnScrollListener(onScrollListener);
        hideBubbleAnimation();
        if (scrollCallback != null) {
            scrollCallback.endDragFastScroll();
        }
    }

    private void actionMove(float y) {
        Rect rect = new Rect();
        recycler.getGlobalVisibleRect(rect);

        float deltaY = y - prevPoint.y;
        // Subtracting the recycler's screen top and half the handle height keeps the finger at the
        // handle's centre.
        float offsetY = y - rect.top - (scrollHandle.getHeight() / 2);

        // Positions are clamped to the range 0 to the usable height, and the drag callback fires
        // only strictly inside it, not at either end.
        if (offsetY > 0 && offsetY < getRecycleRealHeight()) {
            updateScrollHandlerOffset(offsetY);
            if (scrollCallback != null) {
                scrollCallback.onDragFastScroll(deltaY);
            }
        } else if (offsetY <= 0) {
            updateScrollHandlerOffset(0);
        } else {
            updateScrollHandlerOffset(getRecycleRealHeight());
        }
    }

    /**
     * Update the scroll handle position under the given Y offset.
     * Label position will change with Handle.
     *
     * @param offsetY y offset of touch event.
     */
    public void updateScrollHandlerOffset(float offsetY) {
        updateScrollerHandlePosition(offsetY);
        updateBubbleTextPosition(getTargetPosition(offsetY));
    }

    private float getHandlerTop() {
        // The handle position is stored as its top margin, so the handle layout's parent must use
        // FrameLayout.LayoutParams or this cast fails.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) scrollHandleLayout.getLayoutParams();
        return lp.topMargin;
    }

    private void updateRecyclerViewPosition(float y) {
        int targetPos = getTargetPosition(y);
        recycler.scrollToPosition(targetPos);
        String labelText = adapter.getScrollName(targetPos);
        if (labelText != null) {
            scrollLabel.setText(labelText);
        }
    }

    private void updateBubbleTextPosition(int targetPos) {
        String labelText = adapter.getScrollName(targetPos);
        if (labelText != null) {
            scrollLabel.setText(labelText);
        }
    }

    private void updateRecycleScrollerHandlePosition(float y) {
        updateScrollerHandlePosition(y);
        int pos = getTargetPosition(getHandlerTop());
        updateBubbleTextPosition(pos + 1);
    }

    private void updateScrollerHandlePosition(float margin) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) scrollHandleLayout.getLayoutParams();
        layoutParams.topMargin = (int) margin;
        scrollHandleLayout.setLayoutParams(layoutParams);
    }

    private int getTargetPosition(float y) {
        // Maps a handle top to an adapter index. With 101 items and a usable height of 500, y =
        // 250 gives 100 * 250 / 500 = 50, and y = 500 gives the last index, 100.
        return (int) ((adapter.getItemCount() - 1) * y / getRecycleRealHeight());
    }

    private float getToolBarHeight() {
        return screenHeight - recycler.getHeight() + (float) scrollHandle.getHeight() / 2;
    }

    private float getRecycleRealHeight() {
        Rect rect = new Rect();
        recycler.getLocalVisibleRect(rect);
        int height = rect.bottom - rect.top;
        // The handle's height is subtracted so a top margin at the maximum still keeps the whole
        // handle inside the visible area.
        return height - scrollHandle.getHeight();
    }

    private void showBubbleAnimation() {
        // A running fade is cancelled first so show and hide never animate the label's alpha at
        // the same time; each fade lasts one second and starts from the fully hidden or fully
        // shown value.
        if (currentAnimator != null) {
            currentAnimator.cancel();
        }

        currentAnimator = ObjectAnimator.ofFloat(scrollLabel, PROPERTY_ALPHA, ALPHA_INVISIBLE_VALUE, ALPHA_VISIBLE_VALUE).
                setDuration(BUBBLE_ANIMATION_DURATION);
        currentAnimator.start();

    }

    private void hideBubbleAnimation() {
        if (currentAnimator != null) {
            currentAnimator.cancel();
        }

        currentAnimator = ObjectAnimator.ofFloat(scrollLabel, PROPERTY_ALPHA, ALPHA_VISIBLE_VALUE, ALPHA_INVISIBLE_VALUE).
                setDuration(BUBBLE_ANIMATION_DURATION);
        currentAnimator.start();
    }

    /**
     * Getting callback to work with {@link FastScrollRecycler} data using {@link OnRecyclerDataLoader}.
     *
     * @param dataLoader {@link OnRecyclerDataLoader} which loads data into the adapter.
     */
    public void addOnRecyclerDataLoader(OnRecyclerDataLoader<VH, T> dataLoader) {
        this.callback = dataLoader;
    }

    /**
     * Sets listener notified about dragging the scroll handle.
     *
     * @param listener {@link OnScrollHandlerListener} target listener.
     */
    public void addOnScrollHandlerListener(OnScrollHandlerListener listener) {
        this.scrollCallback = listener;
    }

    private int findMax(int[] lastPositions) {
        // Starts at the smallest int, so an empty array would return Integer.MIN_VALUE; span
        // arrays have at least one entry.
        int max = Integer.MIN_VALUE;
        for (int value : lastPositions) {
            if (value > max)
                max = value;
        }
        return max;
    }

    public void clearData() {
        adapter.clearAdapterData(-1);
        // Resetting the recorded range lets the next scroll request data again starting from
        // offset 0.
        lastTopPosition = 0;
        lastBottomPosition = 0;
    }

    public void clearData(int size) {
        adapter.clearAdapterData(size);
        lastTopPosition = 0;
        lastBottomPosition = 0;
    }

    /**
     * Changes the adapter item count.
     *
     * @param size new count of adapter values.
     */
    public void updateAdapterValuesCount(int size) {
        // Changes the count only; stored items and the recorded load range are left as they are.
        adapter.changeSize(size);
    }

    /**
     * Scrolls view to specific RecyclerView position.
     *
     * @param position where view should be scrolled.
     */
    public void scrollToPosition(int position) {
        // The handle is placed by the same proportion onScrolled uses, and that listener then
        // recomputes it from the actual visible items after the list scrolls.
        float proportion = getRecycleRealHeight() / adapter.getItemCount();
        float y = proportion * position;
        updateRecycleScrollerHandlePosition(y);
        recycler.scrollToPosition(position);
    }

    public LinearLayout getScrollHandleLayout() {
        return scrollHandleLayout;
    }
}
