/*
 * Lists the canvas layers, which are ClipArtView and TextArtView entries held as RelativeLayouts
 * in the caller's ArrayList, as rows ordered from highest z to lowest. Each row has controls to
 * select, lock, hide or drag-reorder its layer. addLayer and removeLayer change the list and tell
 * LayerListener when it gains entries or becomes empty. onItemMoved, called through
 * ItemTouchCallback, swaps z values along with list positions so the on-canvas stacking follows
 * the row order, then passes the list to LayerOrderListener. The field holds the list passed in,
 * so every change here is seen by the caller.
 */
package com.solsalin.christmasgreetingcards.adapter;

import app.support.DragHelper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import clipart.ClipArtView;

import com.solsalin.christmasgreetingcards.R;
import com.solsalin.christmasgreetingcards.customview.CTextView;
import com.solsalin.christmasgreetingcards.customview.PCImageView;
import com.solsalin.christmasgreetingcards.customview.TextArtView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class LayerAdapter extends RecyclerView.Adapter
        implements ItemTouchCallback.ItemTouchListener {

    /**
     * Told to start a drag whenever a finger goes down on a row's preview.
     */
    private final DragHelper dragHelper;
    private Context context;
    private LayerListener listener;
    private LayerOrderListener orderListener;
    /**
     * Raw list; elements are cast to RelativeLayout, and only ClipArtView and TextArtView entries
     * get an image or text bound.
     */
    private ArrayList layers;

    public LayerAdapter(Context context, ArrayList layers, DragHelper dragHelper) {
        this.context = context;
        this.layers = layers;
        this.dragHelper = dragHelper;
    }

    /**
     * After the new view is added, the list is sorted by ascending z and then reversed, so index 0
     * holds the topmost layer. For example, z values 1, 3, 2 sort to 1, 2, 3 and reverse to 3, 2,
     * 1. Layers with equal z keep insertion order in the stable sort, so the reversal lists them
     * newest first.
     */
    public void addLayer(RelativeLayout layerView) {
        layers.add(layerView);
        Collections.sort(layers, new ZOrderComparator());
        Collections.reverse(layers);
        if (!layers.isEmpty() && listener != null) {
            listener.onLayersNotEmpty();
        }
        // A full refresh is used because the sort can move any row.
        notifyDataSetChanged();
    }

    /**
     * Matches layers by view id, checking only ClipArtView and TextArtView entries, and removes
     * the one whose id equals the given id.
     */
    public void removeLayer(int id) {
        for (int i = 0; i < layers.size(); i++) {
            if (layers.get(i) instanceof ClipArtView) {
                if (id == ((ClipArtView) layers.get(i)).getId()) {
                    layers.remove(layers.get(i));
                }
            } else {
                if (layers.get(i) instanceof TextArtView) {
                    if (id == ((TextArtView) layers.get(i)).getId()) {
                        layers.remove(layers.get(i));
                    }
                }
            }
        }
        notifyDataSetChanged();
        // LayerListener is told only when the removal leaves no layers.
        if (layers.isEmpty() && listener != null) {
            listener.onLayersEmpty();
        }
    }

    /**
     * Raw comparator that casts both arguments to RelativeLayout and orders them by ascending
     * getZ(); any other element type throws ClassCastException.
     */
    public class ZOrderComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            RelativeLayout l1 = (RelativeLayout) o1;
            RelativeLayout l2 = (RelativeLayout) o2;

            return compareLayers(l1, l2);
        }

        public int compareLayers(RelativeLayout l1, RelativeLayout l2) {

            return Float.valueOf(l1.getZ()).compareTo(l2.getZ());
        }
    }

    @Override
    public LayerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_layer, parent, false);
        return new LayerViewHolder(layerView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        bindLayer((LayerViewHolder) holder, position);
    }

    /**
     * Clip art rows show the layer's bitmap and hide the text view, and text rows do the reverse.
     * On both kinds, the lock and visibility icons are set from getFreeze() and isEntityVisible()
     * so a recycled holder never keeps another layer's icons.
     */
    public void bindLayer(LayerViewHolder holder, int position) {
        if (layers.get(position) instanceof ClipArtView) {
            ClipArtView clipArtView = (ClipArtView) layers.get(position);
            holder.image.setImageBitmap(clipArtView.getImage());
            holder.image.setVisibility(View.VISIBLE);
            holder.textView.setVisibility(View.GONE);
            if (clipArtView.getFreeze()) {
                holder.freezeButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_layer_lock));
            } else {
                holder.freezeButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_layer_unlock));
            }
            if (clipArtView.isEntityVisible()) {
                holder.visibleButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_layer_visible));
            } else {
                holder.visibleButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_layer_hidden));
            }
        } else {
            if (layers.get(position) instanceof TextArtView) {
                TextArtView textArtView = (TextArtView) layers.get(position);
                holder.image.setVisibility(View.GONE);
                holder.textView.setVisibility(View.VISIBLE);
                holder.textView.setText(textArtView.getTexts());
                if (textArtView.getFreeze()) {
                    holder.freezeButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_layer_lock));
                } else {
                    holder.freezeButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_layer_unlock));
                }
                if (textArtView.isEntityVisible()) {
                    holder.visibleButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_layer_visible));
                } else {
                    holder.visibleButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_layer_hidden));
                }
            }
        }

        // The listener is set again on every bind. ACTION_DOWN starts the drag at once, without a
        // long press, and returning false lets the event continue to the view's other handling.
        holder.preview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    dragHelper.onStartDrag(holder);
                    view.performClick();
                }
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        return layers.size();
    }

    public void setLayerListener(LayerListener listener) {
        this.listener = listener;
    }

    public void setOrderListener(LayerOrderListener orderListener) {
        this.orderListener = orderListener;
    }

    /**
     * The row is moved by a chain of adjacent swaps, each of which also exchanges the two z
     * values. For example, rows [A z5, B z4, C z3] moved from 0 to 2 become [B5, A4, C3] and then
     * [B5, C4, A3]. The z values stay descending by position, and A ends at the bottom of the
     * stack.
     */
    @Override
    public void onItemMoved(int fromPosition, int toPosition) {
        // the layers' z values are swapped together with their list positions
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                float layerZ1 = ((RelativeLayout) layers.get(i)).getZ();
                float layerZ2 = ((RelativeLayout) layers.get(i + 1)).getZ();
                ((RelativeLayout) layers.get(i)).setZ(layerZ2);
                ((RelativeLayout) layers.get(i + 1)).setZ(layerZ1);
                Collections.swap(layers, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                float layerZ1 = ((RelativeLayout) layers.get(i)).getZ();
                float layerZ2 = ((RelativeLayout) layers.get(i - 1)).getZ();
                ((RelativeLayout) layers.get(i)).setZ(layerZ2);
                ((RelativeLayout) layers.get(i - 1)).setZ(layerZ1);
                Collections.swap(layers, i, i - 1);
            }
        }
        // A single move notification matches the net effect of the swaps.
        notifyItemMoved(fromPosition, toPosition);
        // The listener is optional and receives the whole reordered list.
        if (orderListener != null)
            orderListener.onLayersReordered(layers);
    }

    /**
     * Required by ItemTouchCallback.ItemTouchListener; selecting a row changes nothing here.
     */
    @Override
    public void onItemSelected(LayerViewHolder holder) {

    }

    /**
     * Required by the same interface; releasing a row changes nothing here.
     */
    @Override
    public void onItemReleased(LayerViewHolder holder) {

    }

    /**
     * The click listeners are attached once per holder and look up the layer with
     * getAdapterPosition() when clicked, so they follow the row after moves and rebinds.
     */
    class LayerViewHolder extends RecyclerView.ViewHolder {

        PCImageView preview;
        AppCompatImageView image, freezeButton, visibleButton;
        CTextView textView;

        LayerViewHolder(View itemView) {
            super(itemView);
            preview = itemView.findViewById(R.id.preview);
            image = itemView.findViewById(R.id.image);
            // Tapping a clip art row makes its layer the only selected one. Each layer whose id
            // differs from the row's layer hides its controls, and the matching layer shows its
            // controls only if it is not frozen. A frozen matching layer is left as it was.
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    for (int i = 0; i < layers.size(); i++) {
                        if (layers.get(i) instanceof ClipArtView) {
                            ClipArtView clipArt = (ClipArtView) layers.get(i);
                            if (clipArt.getId() == ((RelativeLayout) layers.get(getAdapterPosition())).getId()) {
                                if (!clipArt.getFreeze())
                                    clipArt.showControls();
                            } else {
                                clipArt.hideControls();
                            }
                        } else if (layers.get(i) instanceof TextArtView) {
                            TextArtView textArt = (TextArtView) layers.get(i);
                            if (textArt.getId() == ((RelativeLayout) layers.get(getAdapterPosition())).getId()) {
                                if (!textArt.getFreeze())
                                    textArt.showControls();
                            } else {
                                textArt.hideControls();
                            }
                        }
                    }
                }
            });

            textView = itemView.findViewById(R.id.textView);
            // The same selection rule as the image tap, for rows that show a text layer.
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    for (int i = 0; i < layers.size(); i++) {
                        if (layers.get(i) instanceof ClipArtView) {
                            ClipArtView clipArt = (ClipArtView) layers.get(i);
                            if (clipArt.getId() == ((RelativeLayout) layers.get(getAdapterPosition())).getId()) {
                                if (!clipArt.getFreeze())
                                    clipArt.showControls();
                            } else {
                                clipArt.hideControls();
                            }
                        } else if (layers.get(i) instanceof TextArtView) {
                            TextArtView textArt = (TextArtView) layers.get(i);
                            if (textArt.getId() == ((RelativeLayout) layers.get(getAdapterPosition())).getId()) {
                                if (!textArt.getFreeze())
                                    textArt.showControls();
                            } else {
                                textArt.hideControls();
                            }
                        }
                    }
                }
            });

            freezeButton = itemView.findViewById(R.id.freeze);
            // Toggles the lock state of the row's layer and swaps the icon at once.
            // notifyDataSetChanged then rebinds every row from the layers' own state.
            freezeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (layers.get(getAdapterPosition()) instanceof ClipArtView) {
                        ClipArtView clipArtView = (ClipArtView) layers.get(getAdapterPosition());
                        if (clipArtView.getFreeze()) {
                            clipArtView.setFreeze(false);
                            freezeButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_layer_unlock));

                        } else {
                            clipArtView.setFreeze(true);
                            freezeButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_layer_lock));
                        }
                    } else {
                        if (layers.get(getAdapterPosition()) instanceof TextArtView) {
                            TextArtView textArt = (TextArtView) layers.get(getAdapterPosition());
                            if (textArt.getFreeze()) {
                                textArt.setFreeze(false);
                                freezeButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_layer_unlock));
                            } else {
                                textArt.setFreeze(true);
                                freezeButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_layer_lock));
                            }
                        }
                    }
                    notifyDataSetChanged();
                }
            });

            visibleButton = itemView.findViewById(R.id.visible);
            // Toggles visibility through setVisible, with isEntityVisible() as the current state.
            // The icon is updated immediately, and the full refresh rebinds every row.
            visibleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (layers.get(getAdapterPosition()) instanceof ClipArtView) {
                        ClipArtView clipArtView = (ClipArtView) layers.get(getAdapterPosition());
                        if (clipArtView.isEntityVisible()) {
                            clipArtView.setVisible(false);
                            visibleButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_layer_hidden));

                        } else {
                            clipArtView.setVisible(true);
                            visibleButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_layer_visible));
                        }
                    } else {
                        if (layers.get(getAdapterPosition()) instanceof TextArtView) {
                            TextArtView textArt = (TextArtView) layers.get(getAdapterPosition());
                            if (textArt.isEntityVisible()) {
                                textArt.setVisible(false);
                                visibleButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_layer_hidden));
                            } else {
                                textArt.setVisible(true);
                                visibleButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_layer_visible));
                            }
                        }
                    }
                    notifyDataSetChanged();
                }
            });

        }
    }

    /**
     * Reports when the layer list gains entries after addLayer and when removeLayer leaves it
     * empty.
     */
    public interface LayerListener {
        void onLayersEmpty();

        void onLayersNotEmpty();
    }

    /**
     * Receives the full list after each drag reorder, already ordered from highest z to lowest.
     */
    public interface LayerOrderListener {
        void onLayersReordered(ArrayList layers);
    }

}
