package mitaza.scrolllibrary.interfaces;

import mitaza.scrolllibrary.adapter.AbstractRecyclerAdapter;
import mitaza.scrolllibrary.adapter.AbstractViewHolder;
import mitaza.scrolllibrary.model.AbstractAnimatorModel;

/**
 * Interface for passing callback method for adding data to {@link mitaza.scrolllibrary.view.FastScrollRecycler}
 */
public interface OnRecyclerDataLoader<VH extends AbstractViewHolder, T extends AbstractAnimatorModel> {
    /**
     * Getting data from external source and passing to {@link mitaza.scrolllibrary.view.FastScrollRecycler}
     * Using {@link AbstractRecyclerAdapter#itemRangeChange(List, int)}
     * or {@link AbstractRecyclerAdapter#itemChange(int, AbstractAnimatorModel)} to add data
     *
     * @param adapter {@link mitaza.scrolllibrary.view.FastScrollRecycler} adapter
     * @param offset  start position of loading data
     * @param limit   size of the data to be fetched
     */
    void getData(AbstractRecyclerAdapter<VH, T> adapter, int offset, int limit);

    /**
     * Called when {@link mitaza.scrolllibrary.view.FastScrollRecycler} is scrolled to another positions.
     * Call should cancel external calls of data.
     */
    void cancelDataLoader();

}
