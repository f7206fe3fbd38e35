/*
 * Shows each result's "content" string as one row. A click passes the row's current position to
 * onItemClick2, and the listener indexes back into its own copy of the results. The array is kept
 * by reference, so changed results need a notify or a new adapter.
 */
package com.solleto.ailtfx;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;

/**
 * The search results: one row per result, showing its content.
 */
public class CustomAdapter2 extends RecyclerView.Adapter<CustomAdapter2.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick2(int position);
    }

    private final JSONArray results;
    private final OnItemClickListener listener;

    public CustomAdapter2(JSONArray results, OnItemClickListener listener) {
        this.results = results;
        this.listener = listener;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView content;

        ViewHolder(View itemView) {
            super(itemView);
            content = itemView.findViewById(R.id.text_content);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item2, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Each element must be a JSON object. A missing "content" key leaves the row's text null.
        holder.content.setText(results.getJSONObject(position).getString("content"));
        // The position is read at click time, so it stays right if rows have moved since binding.
        holder.itemView.setOnClickListener(v -> listener.onItemClick2(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        // Null results show no rows.
        return results == null ? 0 : results.size();
    }
}
