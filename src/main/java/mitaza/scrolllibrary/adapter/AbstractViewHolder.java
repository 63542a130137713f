package mitaza.scrolllibrary.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import mitaza.scrolllibrary.model.AbstractAnimatorModel;

/**
 * Base holder that picks the animation callback from the model's animated flag.
 */
public abstract class AbstractViewHolder<T> extends RecyclerView.ViewHolder {

    protected static float ALPHA_DEFAULT_CARD = 1f;
    protected static float ALPHA_DEFAULT_CARD_BLUR = 0.2f;
    protected static float ALPHA_DEFAULT_IMAGE = 0f;
    protected static float ALPHA_DEFAULT_IMAGE_BLUR = 0.6f;

    /**
     * Constructor which sets the item view of the {@link RecyclerView.ViewHolder}.
     *
     * @param itemView {@link View} of the item in {@link mitaza.scrolllibrary.view.FastScrollRecycler}
     */
    public AbstractViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Bind model data to ViewHolders.
     *
     * @param model    Target model of the bind
     * @param position position of the holder in the Recycler view.
     */
    protected void onBind(T model, int position) {
        // Models that do not extend AbstractAnimatorModel trigger neither callback.
        if (model instanceof AbstractAnimatorModel) {
            if (((AbstractAnimatorModel) model).isAnimated()) {
                onAnimationComplete(model, position);
            } else {
                onAnimationInit(model, position);
            }
        }
    }

    public abstract void onAnimationComplete(T model, int position);

    public abstract void onAnimationInit(T model, int position);
}
