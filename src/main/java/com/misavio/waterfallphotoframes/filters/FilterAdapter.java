/*
 * Binds a list of FilterItem entries to rows inflated from filter_item; each row shows the item's
 * current bitmap and its filter's name. The list is kept by reference, so changes to it appear
 * only once the adapter is notified. A click reports the Filter object itself to the callback, not
 * the row position.
 */
package com.misavio.waterfallphotoframes.filters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.misavio.waterfallphotoframes.R;

import java.util.List;

/**
 * The editor's filter list: each processed thumbnail with its filter's name. A tap hands that
 * filter to the callback.
 */
public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterHolder> {

    private final List<FilterItem> items;
    private final FilterCallback callback;

    public FilterAdapter(List<FilterItem> items, FilterCallback callback) {
        this.items = items;
        this.callback = callback;
    }

    @Override
    public FilterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so RecyclerView can attach the row itself, while the parent still
        // supplies the layout params.
        return new FilterHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.filter_item, parent, false));
    }

    @Override
    public void onBindViewHolder(FilterHolder holder, int position) {
        final FilterItem item = items.get(position);
        holder.image.setImageBitmap(item.image);
        holder.name.setText(item.filter.getName());
        // A fresh listener is set on every bind, so a recycled row always reports the item it was
        // last bound to.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onFilterClick(item.filter);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class FilterHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView name;

        FilterHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.filter_image);
            name = (TextView) itemView.findViewById(R.id.filter_name);
        }
    }
}
