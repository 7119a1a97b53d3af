package app.support;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Lets a list row start an ItemTouchHelper drag at once (the layer list's drag handle).
 */
public interface DragHelper {
    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
