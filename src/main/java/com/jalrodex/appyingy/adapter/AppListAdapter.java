/*
 * Shows launcher activity entries in a RecyclerView, one row per ResolveInfo, with the activity
 * label, package name and icon loaded through the PackageManager. Rows are inflated from the
 * item_msg layout, and AppViewHolder holds their views. The adapter keeps the list it was given,
 * and setData refills that same list object in place, so any other holder of that list sees the
 * change too. Row taps go to the public listener field when one is set.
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

public class AppListAdapter extends RecyclerView.Adapter<AppViewHolder> {
    /**
     * Receives the tapped position together with the adapter's whole backing list, so the receiver
     * can index into it directly.
     */
    public interface OnItemClickListener {
        void onItemClick(int position, List<ResolveInfo> list);
    }

    private Context context;
    private List<ResolveInfo> items;
    public OnItemClickListener listener;

    public AppListAdapter(Context context, List<ResolveInfo> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AppViewHolder(LayoutInflater.from(context).inflate(R.layout.item_msg, parent, false));
    }

    @Override
    public void onBindViewHolder(AppViewHolder holder, final int position) {
        // The label and icon are loaded again on every bind; they are not cached between binds.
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
        // Passing null or an empty list leaves the adapter empty. If data is the very list the
        // adapter holds, clearing first also empties data.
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
