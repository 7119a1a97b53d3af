/*
 * Configures ItemTouchHelper so rows of a LayerAdapter list can be dragged up or down but never
 * swiped, and passes each touch stage to one ItemTouchListener. The start of a drag arrives
 * through onSelectedChanged, each step over another row through onMove, and the drop through
 * clearView. With long-press dragging off, a drag starts only when the caller asks the
 * ItemTouchHelper to start one.
 */
package com.solsalin.christmasgreetingcards.adapter;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class ItemTouchCallback extends ItemTouchHelper.Callback {
    private final ItemTouchListener listener;

    public interface ItemTouchListener {
        /**
         * Called for each step of a drag, with the dragged row's position and the position of the
         * row it passes over.
         */
        void onItemMoved(int fromPosition, int toPosition);

        void onItemReleased(LayerAdapter.LayerViewHolder layerViewHolder);

        void onItemSelected(LayerAdapter.LayerViewHolder layerViewHolder);
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // False means ItemTouchHelper never starts a drag on long press; the owner must start it,
        // for example from a handle.
        return false;
    }

    public ItemTouchCallback(ItemTouchListener itemTouchListener) {
        this.listener = itemTouchListener;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Returning true tells ItemTouchHelper the move happened, so the listener must move the
        // item in its data and notify the adapter for the rows to stay in step.
        this.listener.onItemMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Up and down are the only drag directions; the 0 gives no swipe directions, matching the
        // disabled swipe.
        return ItemTouchHelper.Callback.makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // The super call resets the row's drag drawing before the listener gets the released
        // holder.
        super.clearView(recyclerView, viewHolder);
        // Only LayerAdapter holders are reported; other holders pass through without a callback.
        if (viewHolder instanceof LayerAdapter.LayerViewHolder) {
            this.listener.onItemReleased((LayerAdapter.LayerViewHolder) viewHolder);
        }
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // The listener hears only about the start of a drag or swipe, not the return to idle.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && (viewHolder instanceof LayerAdapter.LayerViewHolder)) {
            this.listener.onItemSelected((LayerAdapter.LayerViewHolder) viewHolder);
        }
        // The super call comes after the listener so ItemTouchHelper still updates its own
        // selection state.
        super.onSelectedChanged(viewHolder, actionState);
    }
}
