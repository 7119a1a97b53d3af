/*
 * Shows a list of strings, one full-width row each, and reports the position of a tapped row to an
 * OnTextClickListener.
 */
package com.solsalin.christmasgreetingcards.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.solsalin.christmasgreetingcards.R;
import com.solsalin.christmasgreetingcards.customview.CTextView;

import java.util.ArrayList;

public class TextAdapter extends RecyclerView.Adapter {

    private Activity activity;
    private ArrayList<String> items = new ArrayList<>();
    private OnTextClickListener listener;


    public interface OnTextClickListener {
        void onTextClick(int position);
    }

    public TextAdapter(Activity activity, ArrayList<String> texts) {
        this.activity = activity;
        // The caller's list is used as given, replacing the initial empty list, so later changes
        // to it show up after the adapter is notified.
        this.items = texts;

    }

    public void bindText(TextHolder textHolder, int position) {
        textHolder.textView.setText(items.get(position));
    }

    public TextHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(activity).inflate(R.layout.item_text, parent, false);
        // Each row takes the parent's width at creation time, with height fitting its text.
        int measuredWidth = parent.getWidth();
        itemView.setLayoutParams(new RelativeLayout.LayoutParams(measuredWidth, RelativeLayout.LayoutParams.WRAP_CONTENT));
        return new TextHolder(itemView);
    }


    public void setOnTextClickListener(OnTextClickListener onTextClickListener) {
        listener = onTextClickListener;
    }

    public int getItemCount() {
        // A null list counts as empty.
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindText((TextHolder) holder, position);
    }

    class TextHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        CTextView textView;
        RelativeLayout container;

        TextHolder(View view) {
            super(view);
            textView = (CTextView) view.findViewById(R.id.tv_text);
            container = (RelativeLayout) view.findViewById(R.id.container);
            container.setOnClickListener(this);
        }

        public void onClick(View view) {
            // Only taps on the row container are reported.
            if (view.getId() != R.id.container) {
                return;
            }

            // A listener must be set before rows can be tapped, since it is called without a null
            // check.
            listener.onTextClick(getAdapterPosition());
        }
    }

}
