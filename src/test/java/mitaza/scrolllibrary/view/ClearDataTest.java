/*
 * Checks the view when its data is cleared or its item count changes after the list was scrolled
 * deep. Each case confirms the layout moves back inside the new count and still scrolls.
 */
package mitaza.scrolllibrary.view;

import android.support.v7.widget.LinearLayoutManager;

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
public class ClearDataTest {

    /**
     * JUnit makes a new instance for each test, so each test gets a fresh list.
     */
    private final TestList list = new TestList(1000, new LinearLayoutManager(null));
    private final LinearLayoutManager layoutManager = (LinearLayoutManager) list.recycler.getLayoutManager();

    @Test
    public void clearingTheDataShowsPlaceholdersAndLoadsAgain() {
        // 491 rows down shows items 491-500, across the boundary at 500, hence the request
        // 400+200.
        list.recycler.scrollBy(0, 491 * ROW_HEIGHT);
        TestList.idle();
        // From here requests are recorded but never answered, so cleared rows stay placeholders.
        list.loader.hold = true;

        // With 50 items only positions 0-9 fit on screen, and the new request is cut to 0+50.
        list.view.clearData(50);
        TestList.idle();
        assertEquals(9, layoutManager.findLastVisibleItemPosition());
        assertFalse(list.holderAt(9).loaded);
        assertEquals(Arrays.asList("cancel", "0+100", "cancel", "400+200", "cancel", "0+50"), list.loader.calls);

        list.recycler.scrollBy(0, ROW_HEIGHT);
        // One more row of scrolling reaches position 10, so the shorter list still scrolls.
        assertEquals(10, layoutManager.findLastVisibleItemPosition());
    }

    @Test
    public void aClearedListTakesANewCount() {
        list.loader.hold = true;
        list.view.clearData();
        list.view.updateAdapterValuesCount(300);
        TestList.idle();
        assertEquals(300, list.recycler.getAdapter().getItemCount());
        assertFalse(list.holderAt(0).loaded);

        list.recycler.scrollBy(0, ROW_HEIGHT);
        // A single new request follows the clear and the new count, for chunk 0 again.
        assertEquals(Arrays.asList("cancel", "0+100", "cancel", "0+100"), list.loader.calls);
    }

    @Test
    public void aNewCountKeepsTheLoadedData() {
        list.recycler.scrollBy(0, 491 * ROW_HEIGHT);
        TestList.idle();

        list.view.updateAdapterValuesCount(50);
        TestList.idle();
        assertEquals(9, layoutManager.findLastVisibleItemPosition());
        // Position 9 still holds the model from the first chunk, so a new count keeps loaded
        // models.
        assertTrue(list.holderAt(9).loaded);
        assertEquals(9, list.holderAt(9).model.value);

        list.recycler.scrollBy(0, ROW_HEIGHT);
        assertEquals(10, layoutManager.findLastVisibleItemPosition());
    }
}
