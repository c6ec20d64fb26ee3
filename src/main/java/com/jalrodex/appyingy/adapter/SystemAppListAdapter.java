/*
 * Binds one row per ResolveInfo in the same way as AppListAdapter, but inflates the item_msg_sys
 * layout and uses SystemAppViewHolder. Each row shows the activity label, package name and icon
 * from the PackageManager. setData refills the list the adapter was built with instead of
 * replacing it. Row taps are forwarded to the public listener field only when that field is set.
 */
package com.jalrodex.appyingy.adapter;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalrodex.appyingy.R;

import java.util.List;

public class SystemAppListAdapter extends RecyclerView.Adapter<SystemAppViewHolder> {
    /**
     * Gets the tapped position and the full backing list, not just the tapped entry.
     */
    public interface OnItemClickListener {
        void onItemClick(int position, List<ResolveInfo> list);
    }

    private Context context;
    private List<ResolveInfo> items;
    public OnItemClickListener listener;

    public SystemAppListAdapter(Context context, List<ResolveInfo> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public SystemAppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SystemAppViewHolder(LayoutInflater.from(context).inflate(R.layout.item_msg_sys, parent, false));
    }

    @Override
    public void onBindViewHolder(SystemAppViewHolder holder, final int position) {
        // The label and icon are fetched from the PackageManager on every bind.
        holder.getNameView().setText(items.get(position).activityInfo.loadLabel(context.getPackageManager()));
        holder.getPackageNameView().setText(items.get(position).activityInfo.packageName);
        holder.getIconView().setImageDrawable(items.get(position).activityInfo.loadIcon(context.getPackageManager()));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(position, items);
                }
            }
        });
    }

    public void setData(List<ResolveInfo> data) {
        // Null or empty data leaves the list empty. Passing the adapter's own list empties it
        // before the copy.
        items.clear();
        if (data != null && data.size() > 0) {
            items.addAll(data);
        }
        notifyDataSetChanged();
    }

    public ResolveInfo getItem(int position) {
        return items.get(position);
    }
}
