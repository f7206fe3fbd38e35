/*
 * FloatKeyboard.index and FloatKeyboard.Loading are read only when a cell is bound, so after
 * changing either one the caller must notify the adapter before cells redraw. A click hands the
 * holder's current position to the listener, which decides what selecting a style does.
 */
package com.solleto.ailtfx;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;

/**
 * The style grid: one cell per style, showing its title. The cell at FloatKeyboard.index shows as
 * selected, and every cell is dimmed while a reply is loading.
 */
public class CustomAdapter extends RecyclerView.Adapter<CustomAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private final Context context;
    /**
     * The array is kept by reference, and every element must be a JSON object with a "title".
     */
    private final JSONArray styles;
    private final OnItemClickListener listener;

    public CustomAdapter(Context context, JSONArray styles, OnItemClickListener listener) {
        this.context = context;
        this.styles = styles;
        this.listener = listener;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView label;

        ViewHolder(View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.grid_item_label);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.key_grid_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The selection lives in FloatKeyboard's static index, not here. With index 1, only the
        // second cell binds as selected.
        boolean selected = position == FloatKeyboard.index;
        holder.label.setText(styles.getJSONObject(position).getString("title"));
        holder.label.setSelected(selected);
        // A selected cell gets a purple_500 background with white text, and every other cell gets
        // a white background with black text.
        holder.label.setBackgroundColor(context.getColor(selected ? R.color.purple_500 : R.color.white));
        holder.label.setTextColor(context.getColor(selected ? R.color.white : R.color.black));
        // Cells are half transparent while a reply loads and fully opaque otherwise.
        holder.label.setAlpha(FloatKeyboard.Loading ? 0.5f : 1f);
        // The position is read at click time, not captured at bind time, so it stays right after
        // items shift. It can be -1 for a holder that is no longer attached to a position.
        holder.itemView.setOnClickListener(v -> listener.onItemClick(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        // A null array gives an empty grid instead of throwing.
        return styles == null ? 0 : styles.size();
    }
}
