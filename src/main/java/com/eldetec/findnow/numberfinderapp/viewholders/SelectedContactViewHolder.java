/*
 * Caches the views of one selected contact row: a name, a contact text, a circular image and a
 * delete area. The holder sets no listeners of its own, so the adapter binds the content and
 * attaches any click handler to the delete area itself.
 */
package com.eldetec.findnow.numberfinderapp.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldetec.findnow.numberfinderapp.R;
import de.hdodenhof.circleimageview.CircleImageView;

public class SelectedContactViewHolder extends RecyclerView.ViewHolder {
    private final TextView favContactName, contactText;
    private final CircleImageView contactImage;
    private final LinearLayout deleteLayout;

    /**
     * Views are found once per holder. If the layout lacks one of these ids, that field stays
     * null.
     */
    public SelectedContactViewHolder(View itemView) {
        super(itemView);
        favContactName = (TextView) itemView.findViewById(R.id.sel_fav_contact_name);
        contactText= (TextView) itemView.findViewById(R.id.sel_contact_text_name);
        contactImage = (CircleImageView) itemView.findViewById(R.id.sel_contact_image);
        deleteLayout = (LinearLayout) itemView.findViewById(R.id.sel_delete_lay);
    }

    public TextView getFavContactName() {
        return favContactName;
    }

    public TextView getContactText() {
        return contactText;
    }

    public CircleImageView getContactImage() {
        return contactImage;
    }

    public LinearLayout getDeleteLayout() {
        return deleteLayout;
    }
}
