/*
 * Subclasses supply a row layout and a bind step. onCreateViewHolder inflates that layout and
 * attaches one click listener per holder, and onBindViewHolder only calls bind. A tap reads the
 * listener and the holder's position at the moment it happens, so a listener set after rows exist
 * still gets taps, and positions stay right after items move.
 */
package com.zendevo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/** A list whose rows, inflated from one layout, report taps with their position. */
abstract class RowClickAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    interface RowClick {
        void onItemClick(View view, int position);
    }

    protected final Context context;
    private final int layout;
    private RowClick click;

    RowClickAdapter(Context context, int layout) {
        this.context = context;
        this.layout = layout;
    }

    void setRowClick(RowClick click) {
        this.click = click;
    }

    /** Shows the item at this position in its row. */
    abstract void bind(View row, int position);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(
                LayoutInflater.from(context).inflate(layout, parent, false)) {
        };
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A position below zero means the holder is no longer bound to an item, as during
                // a removal, so the tap is dropped; a null listener drops it too.
                if (click != null && holder.getBindingAdapterPosition() >= 0) {
                    click.onItemClick(v, holder.getBindingAdapterPosition());
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bind(holder.itemView, position);
    }
}
