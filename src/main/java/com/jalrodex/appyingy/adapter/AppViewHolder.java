/*
 * Looks up the icon, label and package-name views of one item_msg row once, so AppListAdapter can
 * fill them on each bind without searching the view tree again.
 */
package com.jalrodex.appyingy.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrodex.appyingy.R;

public class AppViewHolder extends RecyclerView.ViewHolder {
    private TextView nameView;
    private TextView packageNameView;
    private ImageView iconView;

    public AppViewHolder(View itemView) {
        super(itemView);
        // A lookup yields null if the row lacks that id, and the matching getter then returns
        // null.
        iconView = (ImageView) itemView.findViewById(R.id.item_img);
        nameView = (TextView) itemView.findViewById(R.id.item_name_tv);
        packageNameView = (TextView) itemView.findViewById(R.id.item_package_name_tv);
    }

    public TextView getPackageNameView() {
        return packageNameView;
    }

    public ImageView getIconView() {
        return iconView;
    }

    public TextView getNameView() {
        return nameView;
    }
}
