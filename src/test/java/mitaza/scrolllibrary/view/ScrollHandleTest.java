/*
 * Drives the fast-scroll handle with touch events and checks where the handle sits, which label it
 * shows and which listener calls fire. It also checks where the list lands and which chunk is then
 * requested. The handle also follows ordinary scrolls. Custom label and handle views take the
 * places of the default ones and respond the same way. The handle's position is read as its top
 * margin within the 352 px track.
 */
package mitaza.scrolllibrary.view;

import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mitaza.scrolllibrary.TestList;
import mitaza.scrolllibrary.interfaces.OnScrollHandlerListener;

import static mitaza.scrolllibrary.TestList.ROW_HEIGHT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/** A 1000-row list of 400 px with a 48 px handle: the handle's track is 352 px. */
@RunWith(RobolectricTestRunner.class)
public class ScrollHandleTest {

    private final TestList list = new TestList(1000, new LinearLayoutManager(null));
    private final LinearLayoutManager layoutManager = (LinearLayoutManager) list.recycler.getLayoutManager();
    /**
     * Listener calls in arrival order, as "start", "end" or "drag " with the reported delta.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void listen() {
        list.view.addOnScrollHandlerListener(new OnScrollHandlerListener() {
            @Override
            public void startDragFastScroll() {
                events.add("start");
            }

            @Override
            public void endDragFastScroll() {
                events.add("end");
            }

            @Override
            public void onDragFastScroll(float deltaY) {
                events.add("drag " + deltaY);
            }
        });
    }

    /** Touches the handle at {@code y} pixels below the list's top. */
    private boolean touch(int action, float y) {
        Rect rect = new Rect();
        // Offset by the list's top on screen so that y counts from the top of the list.
        list.recycler.getGlobalVisibleRect(rect);
        // The return value tells whether the handle took the event.
        return list.view.getScrollHandle().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, rect.top + y, 0));
    }

    private int handleTop() {
        // The handle layout is placed by its top margin: 0 at the top of the track, 352 at the
        // bottom.
        return ((FrameLayout.LayoutParams) list.view.getScrollHandleLayout().getLayoutParams()).topMargin;
    }

    private String label() {
        return list.view.getScrollLabel().getText().toString();
    }

    @Test
    public void draggingTheHandleScrollsTheListOnRelease() {
        ImageView handle = list.view.getScrollHandle();
        touch(MotionEvent.ACTION_DOWN, 200);
        TestList.idle();
        assertTrue(handle.isSelected());
        // The label is fully opaque while dragging and transparent again after release.
        assertEquals(1f, list.view.getScrollLabel().getAlpha(), 0f);
        // Still "1" because the list has not moved yet.
        assertEquals("1", label());

        touch(MotionEvent.ACTION_MOVE, 300);
        // 276 px is about 78.4% of the 352 px track, matching position 783 of 0-999, labelled 784.
        assertEquals(276, handleTop());
        assertEquals("784", label());

        touch(MotionEvent.ACTION_UP, 300);
        TestList.idle();
        assertFalse(handle.isSelected());
        assertEquals(0f, list.view.getScrollLabel().getAlpha(), 0f);
        // The drag is reported once, with the 100 px between touch-down and release.
        assertEquals(Arrays.asList("start", "drag 100.0", "end"), events);
        assertEquals(783, layoutManager.findLastVisibleItemPosition());
        // Landing on 783 asks for chunk 700+100, which holds it.
        assertEquals(Arrays.asList("cancel", "0+100", "cancel", "700+100"), list.loader.calls);
        assertTrue(list.holderAt(783).loaded);
    }

    @Test
    public void theHandleIsClampedToTheTrackWithoutDragCalls() {
        touch(MotionEvent.ACTION_DOWN, 200);
        touch(MotionEvent.ACTION_MOVE, 1000);
        // Past the bottom the handle stops at the track's end and shows the last row, "1000";
        // above the top it stops at 0, showing "1".
        assertEquals(352, handleTop());
        assertEquals("1000", label());
        touch(MotionEvent.ACTION_MOVE, -50);
        assertEquals(0, handleTop());
        assertEquals("1", label());
        // These clamped moves report no drag, and without a release there is no "end".
        assertEquals(Arrays.asList("start"), events);
    }

    @Test
    public void theHandleFollowsTheList() {
        list.recycler.scrollBy(0, 100 * ROW_HEIGHT);
        // Scrolling the list, not the handle, also moves the handle and updates the label.
        assertEquals(38, handleTop());
        assertEquals("109", label());

        list.view.scrollToPosition(500);
        TestList.idle();
        // 176 px is about half the track, position 500 is the last visible row, and the label is
        // one-based, "501".
        assertEquals(176, handleTop());
        assertEquals("501", label());
        assertEquals(500, layoutManager.findLastVisibleItemPosition());
    }

    @Test
    public void customViewsTakeTheDefaultsPlacesAndDrag() {
        View oldLabel = list.view.getScrollLabel();
        View oldHandle = list.view.getScrollHandle();
        TextView label = new TextView(list.view.getContext());
        ImageView handle = new ImageView(list.view.getContext());
        // Matching the default handle's 48 px keeps the track at 352 px, so the same touches give
        // the same results.
        handle.setMinimumHeight(48);
        list.view.setCustomScrollViews(label, handle);
        // The label goes first and the handle second in the handle layout, and the old views are
        // detached.
        assertSame(list.view.getScrollHandleLayout(), label.getParent());
        assertEquals(0, list.view.getScrollHandleLayout().indexOfChild(label));
        assertEquals(1, list.view.getScrollHandleLayout().indexOfChild(handle));
        assertNull(oldLabel.getParent());
        assertNull(oldHandle.getParent());
        TestList.idle();

        // True means the new handle takes touches.
        assertTrue(touch(MotionEvent.ACTION_DOWN, 200));
        touch(MotionEvent.ACTION_MOVE, 300);
        touch(MotionEvent.ACTION_UP, 300);
        TestList.idle();
        // The custom label shows the same value the default one did for this drag.
        assertEquals("784", label.getText().toString());
        assertEquals(783, layoutManager.findLastVisibleItemPosition());

        // A null label or handle is refused with an exception.
        assertThrows(RuntimeException.class, () -> list.view.setCustomScrollLabelView(null));
        assertThrows(RuntimeException.class, () -> list.view.setCustomScrollHandleView(null));
    }
}
