/*
 * Caches the icon, label and package-name views of one item_msg_sys row, so SystemAppListAdapter
 * can set them on every bind without repeated findViewById calls.
 */
package com.jalrodex.appyingy.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrodex.appyingy.R;

public class SystemAppViewHolder extends RecyclerView.ViewHolder {
    private TextView nameView;
    private TextView packageNameView;
    private ImageView iconView;

    public SystemAppViewHolder(View itemView) {
        super(itemView);
        // These ids differ from the ones in AppViewHolder, so this holder only fits rows inflated
        // from the system-row layout.
        iconView = (ImageView) itemView.findViewById(R.id.item_img_sys);
        nameView = (TextView) itemView.findViewById(R.id.item_name_tv_sys);
        packageNameView = (TextView) itemView.findViewById(R.id.item_package_name_tv_sys);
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
