package mitaza.scrolllibrary.interfaces;

/**
 * Receives drag events from the fast scroll handle of FastScrollRecycler.
 */
public interface OnScrollHandlerListener {

    /**
     * Notifies about started dragging the handle.
     */
    void startDragFastScroll();

    /**
     * Notifies about ended dragging the handle.
     */
    void endDragFastScroll();

    /**
     * Notifies about movement of handle.
     */
    void onDragFastScroll(float deltaY);
}
