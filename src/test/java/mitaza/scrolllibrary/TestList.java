/*
 * Builds a real FastScrollRecycler inside a Robolectric activity so tests can drive scrolling and
 * chunk loading end to end. Each row is 40 px high. Each holder records which of its two animation
 * callbacks ran last. The loader's answers wait on the main looper, so they arrive only when a
 * test calls idle. This lets a test look at the list between a request and its answer.
 */
package mitaza.scrolllibrary;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import mitaza.scrolllibrary.adapter.AbstractRecyclerAdapter;
import mitaza.scrolllibrary.adapter.AbstractViewHolder;
import mitaza.scrolllibrary.interfaces.OnRecyclerDataLoader;
import mitaza.scrolllibrary.model.AbstractAnimatorModel;
import mitaza.scrolllibrary.view.FastScrollRecycler;

import static org.robolectric.Shadows.shadowOf;

/**
 * A caller's list as the README joins it: 40 px rows, models numbered by position, and a loader
 * that records each request and posts the chunk back to the main thread.
 */
public final class TestList {

    /**
     * Scrolling by n times this height moves the list n rows, and the 400 px list shows ten rows
     * at once.
     */
    public static final int ROW_HEIGHT = 40;

    public static class Item extends AbstractAnimatorModel {
        public final int value;

        public Item(int value) {
            this.value = value;
        }
    }

    public static class Holder extends AbstractViewHolder<Item> {
        /**
         * Both callbacks store the model, so tests can check its value as well as the loaded flag:
         * its position once loaded, -1 for a placeholder.
         */
        public Item model;
        public boolean loaded;

        Holder(View itemView) {
            super(itemView);
        }

        @Override
        public void onAnimationComplete(Item model, int position) {
            this.model = model;
            loaded = true;
        }

        @Override
        public void onAnimationInit(Item model, int position) {
            this.model = model;
            loaded = false;
        }
    }

    public static class Adapter extends AbstractRecyclerAdapter<Holder, Item> {
        public Adapter(int size) {
            super(size);
        }

        public Adapter(List<Item> models, int size) {
            super(models, size);
        }

        public Adapter(SparseArray<Item> models, int size) {
            super(models, size);
        }

        @Override
        public Item getEmptyModel() {
            // Returned for positions with no stored model; -1 never matches a real position.
            return new Item(-1);
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            View row = new View(parent.getContext());
            // The fixed height is what the tests' row arithmetic relies on.
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ROW_HEIGHT));
            return new Holder(row);
        }
    }

    public static class Loader implements OnRecyclerDataLoader<Holder, Item> {
        /** Each request as "offset+limit", with "cancel" before it when cancelDataLoader came first. */
        public final List<String> calls = new ArrayList<>();
        /** While set, requests are recorded and never answered. */
        public boolean hold;
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void getData(final AbstractRecyclerAdapter<Holder, Item> adapter, final int offset, int limit) {
            // Recorded before the hold check, so held requests still appear in calls.
            calls.add(offset + "+" + limit);
            if (hold) {
                return;
            }
            final List<Item> items = new ArrayList<>();
            // Because the adapter receives them at offset, each model's value equals its adapter
            // position.
            for (int i = 0; i < limit; i++) {
                items.add(new Item(offset + i));
            }
            // Posting delays the reply until the main looper runs, so holders first show
            // placeholders and get models only after idle.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    adapter.itemRangeChange(items, offset);
                }
            });
        }

        @Override
        public void cancelDataLoader() {
            calls.add("cancel");
        }
    }

    public final FastScrollRecycler<Holder, Item> view;
    public final RecyclerView recycler;
    public final Loader loader = new Loader();

    /** A 300 x 400 px list of {@code size} rows with the handle enabled. */
    public TestList(int size, RecyclerView.LayoutManager layoutManager) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.fastScrollEnabled, "true").build();
        view = new FastScrollRecycler<>(activity, attrs);
        recycler = view.findViewById(R.id.recycler);
        view.setLayoutManager(layoutManager);
        view.setAdapter(new Adapter(size));
        view.addOnRecyclerDataLoader(loader);
        FrameLayout root = new FrameLayout(activity);
        root.addView(view, new FrameLayout.LayoutParams(300, 400));
        activity.setContentView(root);
        // Runs the first layout and delivers the first chunk, so each new list starts with its
        // visible rows loaded.
        idle();
    }

    public static void idle() {
        // Runs all queued main-thread work, including posted loader replies and pending layout.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public Holder holderAt(int position) {
        // Null when the position is not laid out; the cast holds because the adapter only ever
        // creates Holder instances.
        return (Holder) recycler.findViewHolderForAdapterPosition(position);
    }
}
