package mitaza.scrolllibrary.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;

import mitaza.scrolllibrary.model.AbstractAnimatorModel;

import java.util.List;

/**
 * Custom abstract RecyclerView adapter class. Adapter supports loading data from large external source by adding data between specific ranges.
 * It is important to pass the list size at the creation of the adapter.
 *
 * @param <VH> ViewHolder implementing {@link AbstractViewHolder} class.
 * @param <T>  Model of {@link RecyclerView} extending class {@link AbstractAnimatorModel}.
 */
public abstract class AbstractRecyclerAdapter<VH extends AbstractViewHolder, T extends AbstractAnimatorModel> extends RecyclerView.Adapter<VH> {

    private SparseArray<T> models;

    private int size;
    private int limit;
    private boolean dataLoading;

    /**
     * Constructor of the Adapter that sets list range size.
     *
     * @param size of list.
     */
    public AbstractRecyclerAdapter(int size) {
        this.models = new SparseArray<>();
        // The count defaults to 100 and only a positive argument replaces it, so 0 or a negative
        // size gives 100 items.
        this.size = 100;
        // Chunk size for each external fetch; getData in FastScrollRecycler aligns offsets to
        // multiples of this value.
        this.limit = 100;
        // Stable IDs are the positions themselves, see getItemId.
        setHasStableIds(true);
        if (size > 0) {
            this.size = size;
        }
    }

    /**
     * Constructor of the Adapter that sets inner list and list range size.
     *
     * @param models {@link SparseArray} List.
     * @param size   of list.
     */
    public AbstractRecyclerAdapter(SparseArray<T> models, int size) {
        this(size);
        // A null or empty map is ignored and the fresh empty map from this(size) stays in place.
        if (models != null && models.size() > 0) {
            this.models = models;
        }
    }

    /**
     * Constructor of the Adapter that sets inner list and list range size.
     *
     * @param models {@link List} List.
     * @param size   of list.
     */
    public AbstractRecyclerAdapter(List<T> models, int size) {
        this(size);
        if (models != null && models.size() > 0) {
            for (int i = 0; i < models.size(); i++) {
                // List items are keyed by list index, so the list fills positions 0 to
                // models.size() - 1.
                this.models.put(i, models.get(i));
            }
        }
    }

    /**
     * Called by RecyclerView to display the data at the specified position.
     * This method binds model to ViewHolder.
     *
     * <p>
     *
     * @param holder   which should be updated to represent the contents of the
     *                 item at the given position in the data set.
     * @param position of the item within the adapter's data set.
     */
    @Override
    public void onBindViewHolder(VH holder, int position) {
        holder.onBind(getModelItem(position), position);
    }

    /**
     * Called when {@link RecyclerView} asks for new item model. This method
     * invoked when current data does not present under the specific position.
     * Return {@link AbstractAnimatorModel} which contains data of ViewHolder to Load. <br>
     *
     * @return fresh {@link AbstractAnimatorModel} for ViewHolder
     */
    public abstract T getEmptyModel();

    /**
     * Returns the total number of items in the data set held by the adapter.
     *
     * <p>
     *
     * @return The total number of items in this adapter.
     */
    @Override
    public int getItemCount() {
        return size;
    }

    /**
     * Get Item needed for ViewHolder bind to RecyclerView.
     *
     * @param pos position of Item
     * @return stored model marked as animated, or an empty model if none is stored at the position
     */
    public T getModelItem(int pos) {

        T tempItem;

        // A negative index means nothing is stored at this position, so a placeholder model is
        // returned instead.
        int index = models.indexOfKey(pos);
        if (index >= 0) {
            tempItem = models.valueAt(index);
            // Stored models are always flagged as animated, so the holder calls
            // onAnimationComplete for loaded data and onAnimationInit only for placeholders.
            tempItem.setAnimated(true);
        } else {
            tempItem = getEmptyModel();
        }

        return tempItem;
    }

    /**
     * Changes inner list values of array and notify adapter for changes.
     *
     * @param array list
     * @param pos   from witch list will be changed
     */
    public void itemRangeChange(List<T> array, int pos) {

        // Any delivered result ends the loading state, even a null list.
        setDataLoadingStatus(false);
        if (array != null) {
            if (array.size() > 0) {
                for (int i = 0; i < array.size(); i++) {
                    // Existing keys are overwritten; positions beyond getItemCount are stored but
                    // never bound.
                    models.put(pos + i, array.get(i));
                }
            }
            // An empty list still notifies, with a count of zero.
            notifyItemRangeChanged(pos, array.size());
        }

    }

    /**
     * Changes inner list value at specific position and notify adapter for change.
     *
     * @param pos       value place
     * @param newObject item value
     */
    public void itemChange(int pos, T newObject) {

        setDataLoadingStatus(false);
        if (newObject != null) {
            int modelPosition = models.indexOfKey(pos);
            if (modelPosition >= 0) {
                models.setValueAt(modelPosition, newObject);
            } else {
                models.put(pos, newObject);
            }
            // A null object changes no data and sends no notification, but the loading flag is
            // still reset.
            notifyItemChanged(pos);
        }
    }

    /**
     * Set status {@link RecyclerView} is loading data or not.
     *
     * @param dataLoading new loading status
     */
    public void setDataLoadingStatus(boolean dataLoading) {
        this.dataLoading = dataLoading;
    }

    /**
     * Return {@link RecyclerView} data loading status.
     *
     * @return status of loading data
     */
    public boolean isDataLoading() {
        return dataLoading;
    }

    /**
     * Return name of RecyclerView position. It is being used on fast scrolling values over first and last position.
     *
     * <p>
     *
     * @param position of the {@link RecyclerView} item.
     * @return name of the position.
     */
    public String getScrollName(int position) {
        if (models.size() > 0) {
            // Labels are one-based, so position 0 shows "1"; with no stored models every label
            // reads "0".
            return String.valueOf(position + 1);
        } else {
            return String.valueOf(0);
        }
    }

    /**
     * Returns maximum number of item which being fetched from external source.
     *
     * <p>
     *
     * @return amount count of item.
     */
    public int getLoadingLimit() {
        return limit;
    }

    /**
     * Sets maximum number of item which being fetched from external source.
     *
     * @param limit count of item.
     */
    public void setLoadingLimit(int limit) {
        this.limit = limit;
    }

    /**
     * Check inner list for containing values in specific ranges.
     * Only the first, last and middle positions of the range are checked.
     *
     * @param startPosition position from start
     * @param endPosition   position from end
     */
    public boolean containsRange(int startPosition, int endPosition) {

        boolean contains = false;
        // The end is exclusive, so the last key checked is endPosition - 1.
        --endPosition;
        // Halving each bound separately rounds twice; for 100 to 199 the middle key is 50 + 99 =
        // 149.
        if (models.indexOfKey(startPosition) >= 0 && models.indexOfKey(endPosition) >= 0 && models.indexOfKey(startPosition / 2 + endPosition / 2) >= 0) {
            contains = true;
        }
        return contains;
    }

    /**
     * Return the stable ID for the item at <code>position</code>.
     * The position itself is used as the ID.
     *
     * @param position Adapter position to query
     * @return the stable ID of the item at position
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Clears all data of adapter and set new list range return for further filling.
     *
     * @param size of list.
     */
    public void clearAdapterData(int size) {
        // Passing -1, as FastScrollRecycler.clearData does, makes getItemCount return -1.
        this.size = size;
        models.clear();
        notifyDataSetChanged();
    }

    /**
     * Clears all data of adapter.
     */
    public void clearAdapterData() {
        models.clear();
        notifyDataSetChanged();
    }

    /**
     * Returns index of specific model in inner list.
     *
     * @param model searching item.
     * @return position of item.
     */
    public int indexOfValue(T model) {

        int key = -1;

        for (int i = 0; i < models.size(); i++) {
            // The model argument must not be null; equals runs on it, not on the stored values.
            if (model.equals(models.valueAt(i))) {
                // The returned value is the adapter position key, not the internal array index; -1
                // means not found.
                key = models.keyAt(i);
                break;
            }
        }

        return key;
    }

    /**
     * Changes inner list range size.
     *
     * @param size of range.
     */
    public void changeSize(int size) {
        this.size = size;
        notifyDataSetChanged();
    }
}
