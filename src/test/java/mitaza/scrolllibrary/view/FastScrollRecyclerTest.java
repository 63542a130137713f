/*
 * Builds the view straight into an activity to check that the fastScrollEnabled attribute decides
 * whether the handle is shown. It also checks that scrollHandlerMinHeight sets the handle's
 * minimum height. Last, it confirms that setting a layout manager of a kind the view does not
 * handle throws.
 */
package mitaza.scrolllibrary.view;

import android.app.Activity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import mitaza.scrolllibrary.R;
import mitaza.scrolllibrary.TestList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FastScrollRecyclerTest {

    @Test
    public void placedInALayoutShowsTheHandleOnlyWhenEnabled() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FastScrollRecycler<TestList.Holder, TestList.Item> view = new FastScrollRecycler<>(activity,
                Robolectric.buildAttributeSet()
                        .addAttribute(R.attr.fastScrollEnabled, "true")
                        .addAttribute(R.attr.scrollHandlerMinHeight, "60px").build());
        view.setLayoutManager(new LinearLayoutManager(activity));
        // Unlike TestList, the view here is the content view itself and has an item animator.
        view.setItemAnimator(new DefaultItemAnimator());
        view.setAdapter(new TestList.Adapter(1000));
        view.addOnRecyclerDataLoader(new TestList.Loader());
        activity.setContentView(view);
        TestList.idle();

        assertEquals(View.VISIBLE, view.getScrollHandleLayout().getVisibility());
        assertEquals(60, view.getScrollHandleLayout().getMinimumHeight());
        // The handle has a height only after idle has run the first layout.
        assertTrue(view.getScrollHandle().getHeight() > 0);

        // Built without attributes, the handle layout stays GONE.
        FastScrollRecycler<TestList.Holder, TestList.Item> plain = new FastScrollRecycler<>(activity);
        assertEquals(View.GONE, plain.getScrollHandleLayout().getVisibility());

        // A bare LayoutManager subclass is none of the linear, grid or staggered kinds used
        // elsewhere, and setting it throws.
        assertThrows(RuntimeException.class, () -> plain.setLayoutManager(new RecyclerView.LayoutManager() {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return null;
            }
        }));
    }
}
