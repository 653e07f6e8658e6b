/*
 * Caches the name text, the row container and the delete area of one category row, so an adapter
 * can bind text and attach handlers without repeated lookups.
 */
package com.eldetec.findnow.numberfinderapp.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldetec.findnow.numberfinderapp.R;

public class CategoryViewHolder extends RecyclerView.ViewHolder {
    private TextView categoryName;
    private LinearLayout categoryRow, deleteLayout;

    public TextView getCategoryName() {
        return categoryName;
    }


    public LinearLayout getDeleteLayout() {
        return deleteLayout;
    }

    public LinearLayout getCategoryRow() {
        return categoryRow;
    }

    /**
     * Views are found once, at creation. The ids are spelled as in the layout resources, so
     * renaming one side alone breaks the build because the R.id field no longer exists.
     */
    public CategoryViewHolder(View itemView) {
        super(itemView);
        categoryName = (TextView) itemView.findViewById(R.id.catagory_name);
        categoryRow = (LinearLayout) itemView.findViewById(R.id.catagory_row);
        deleteLayout = (LinearLayout) itemView.findViewById(R.id.delete_lay);
    }
}
