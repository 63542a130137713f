/*
 * Drives scrolling through linear, grid and staggered layout managers and checks which chunks the
 * loader is asked for. Chunks are 100 items aligned to multiples of 100. When visible items cross
 * a boundary, both chunks go out as one request. The last chunk is cut at the item count, and a
 * range the adapter already holds is not asked for again.
 */
package mitaza.scrolllibrary.view;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.StaggeredGridLayoutManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import mitaza.scrolllibrary.TestList;

import static mitaza.scrolllibrary.TestList.ROW_HEIGHT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ChunkLoadingTest {

    @Test
    public void loadsTheVisibleChunkAndBindsItsModels() {
        TestList list = new TestList(1000, new LinearLayoutManager(null));
        // Setup has already asked for and delivered the first chunk.
        assertEquals(Arrays.asList("cancel", "0+100"), list.loader.calls);
        assertTrue(list.holderAt(0).loaded);

        // 150 rows down shows items 150-159, all inside the chunk that starts at 100.
        list.recycler.scrollBy(0, 150 * ROW_HEIGHT);
        assertEquals(Arrays.asList("cancel", "0+100", "cancel", "100+100"), list.loader.calls);
        // The reply is still posted, so the holder shows the placeholder until idle runs.
        assertFalse(list.holderAt(150).loaded);
        assertEquals(-1, list.holderAt(150).model.value);

        TestList.idle();
        assertTrue(list.holderAt(150).loaded);
        assertEquals(150, list.holderAt(150).model.value);
    }

    @Test
    public void chunksAreAlignedClampedJoinedAndAskedOnlyWhenMissing() {
        TestList list = new TestList(250, new GridLayoutManager(null, 3));
        // Drops the setup request so the assertions below see only what scrolling asks for.
        list.loader.calls.clear();

        // Items 90-119 straddle the boundary at 100: both chunks are asked at once.
        list.recycler.scrollBy(0, 30 * ROW_HEIGHT);
        TestList.idle();
        assertEquals(Arrays.asList("cancel", "0+200"), list.loader.calls);

        // The last chunk is clamped to the item count.
        list.recycler.scrollBy(0, 100 * ROW_HEIGHT);
        TestList.idle();
        assertEquals(Arrays.asList("cancel", "0+200", "cancel", "200+50"), list.loader.calls);

        // Back at the top the range is in the adapter already.
        list.recycler.scrollBy(0, -100 * ROW_HEIGHT);
        TestList.idle();
        assertEquals(Arrays.asList("cancel", "0+200", "cancel", "200+50"), list.loader.calls);
    }

    @Test
    public void staggeredGridLoadsPastAChunkBoundary() {
        TestList list = new TestList(1000, new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        // With two spans, 46 rows down shows about items 92-111. That crosses 100, so chunks 0 and
        // 100 are asked for together.
        list.recycler.scrollBy(0, 46 * ROW_HEIGHT);
        TestList.idle();
        assertEquals(Arrays.asList("cancel", "0+100", "cancel", "0+200"), list.loader.calls);
        assertTrue(list.holderAt(111).loaded);
    }

    @Test
    public void aReplacedLayoutManagerIsLookedUpAsItsOwnKind() {
        TestList list = new TestList(1000, new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        // After the switch the list must be read as linear: the 150-row scroll asks for chunk 100
        // as in the linear test.
        list.view.setLayoutManager(new LinearLayoutManager(null));
        TestList.idle();
        list.recycler.scrollBy(0, 150 * ROW_HEIGHT);
        assertEquals(Arrays.asList("cancel", "0+100", "cancel", "100+100"), list.loader.calls);

        // A staggered manager with three spans replaces the linear one, and item 90 must then be
        // laid out and loaded.
        list.view.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        TestList.idle();
        list.recycler.scrollBy(0, 30 * ROW_HEIGHT);
        TestList.idle();
        assertTrue(list.holderAt(90).loaded);
    }
}
