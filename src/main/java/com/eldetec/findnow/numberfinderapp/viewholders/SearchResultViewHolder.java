/*
 * Caches the name, number, circular photo and contact text views of one search result row for a
 * RecyclerView adapter. The constructor finds them once, and plain getters return the final
 * fields.
 */
package com.eldetec.findnow.numberfinderapp.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.eldetec.findnow.numberfinderapp.R;
import de.hdodenhof.circleimageview.CircleImageView;

public class SearchResultViewHolder extends RecyclerView.ViewHolder {
    private final TextView callerName, callerNumber, contactText;
    private final CircleImageView photo;

    public TextView getContactText() {
        return contactText;
    }

    /**
     * contactText is found under the id seach_contact_text, which is spelled as the resource
     * spells it. Correcting the spelling on one side alone breaks the build.
     */
    public SearchResultViewHolder(View itemView) {
        super(itemView);
        callerName = (TextView) itemView.findViewById(R.id.search_callerName);
        photo = (CircleImageView) itemView.findViewById(R.id.search_photo);
        callerNumber = (TextView) itemView.findViewById(R.id.search_callerNumber);
        contactText=(TextView)itemView.findViewById(R.id.seach_contact_text);
    }

    public TextView getCallerName() {
        return callerName;
    }

    public CircleImageView getPhoto() {
        return photo;
    }

    public TextView getCallerNumber() {
        return callerNumber;
    }
}
