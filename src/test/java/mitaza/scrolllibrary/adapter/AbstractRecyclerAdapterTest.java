/*
 * Checks the adapter's model store on its own, without a view. It covers which positions hold real
 * models and what stands in for the rest. It also checks how the constructors size the list and
 * how value lookups and labels behave.
 */
package mitaza.scrolllibrary.adapter;

import android.util.SparseArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import mitaza.scrolllibrary.TestList.Adapter;
import mitaza.scrolllibrary.TestList.Item;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AbstractRecyclerAdapterTest {

    @Test
    public void storedModelsAreLoadedAndOthersArePlaceholders() {
        Adapter adapter = new Adapter(1000);
        Item first = new Item(0);
        // Stores models at positions 0 and 1, so containsRange covers those two but not a third.
        adapter.itemRangeChange(Arrays.asList(first, new Item(1)), 0);
        assertSame(first, adapter.getModelItem(0));
        assertTrue(first.isAnimated());
        assertTrue(adapter.containsRange(0, 2));
        assertFalse(adapter.containsRange(0, 3));

        // A position with nothing stored returns a fresh empty model with value -1, not marked
        // animated.
        Item placeholder = adapter.getModelItem(2);
        assertEquals(-1, placeholder.value);
        assertFalse(placeholder.isAnimated());

        Item replaced = new Item(10);
        Item added = new Item(20);
        // itemChange replaces an existing model and also adds one at an empty position.
        adapter.itemChange(0, replaced);
        adapter.itemChange(20, added);
        assertSame(replaced, adapter.getModelItem(0));
        assertSame(added, adapter.getModelItem(20));
    }

    @Test
    public void prefilledAdaptersKeepTheirModelsAndANonPositiveSizeGivesAHundred() {
        Item first = new Item(0);
        // A size of 0 falls back to 100 items, and the list's models are kept.
        Adapter fromList = new Adapter(Arrays.asList(first, new Item(1)), 0);
        assertSame(first, fromList.getModelItem(0));
        assertEquals(100, fromList.getItemCount());

        SparseArray<Item> models = new SparseArray<>();
        Item stored = new Item(7);
        models.put(7, stored);
        Adapter fromArray = new Adapter(models, 50);
        assertSame(stored, fromArray.getModelItem(7));
        assertEquals(50, fromArray.getItemCount());
    }

    @Test
    public void valuesAreFoundByKeyAndLabelsAreOneBased() {
        Adapter adapter = new Adapter(1000);
        // With nothing stored the label is "0"; once a model is stored at 42, position 5 reads
        // "6", one more than the position.
        assertEquals("0", adapter.getScrollName(5));

        Item stored = new Item(42);
        adapter.itemChange(42, stored);
        assertEquals(42, adapter.indexOfValue(stored));
        // Lookup is by identity: an Item with the same value but a different object is not found.
        assertEquals(-1, adapter.indexOfValue(new Item(42)));
        assertEquals("6", adapter.getScrollName(5));
    }
}
