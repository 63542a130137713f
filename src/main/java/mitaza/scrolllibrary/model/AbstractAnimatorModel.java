package mitaza.scrolllibrary.model;

/**
 * Abstract class for validating {@link AbstractRecyclerAdapter} item for animations in {@link AbstractViewHolder}.
 * Use after your {@link AbstractRecyclerAdapter} model.
 */
public abstract class AbstractAnimatorModel {
    /**
     * Set to true by AbstractRecyclerAdapter.getModelItem whenever a stored model is read.
     */
    private boolean isAnimated;

    public boolean isAnimated() {
        return isAnimated;
    }

    public void setAnimated(boolean animated) {
        isAnimated = animated;
    }
}
