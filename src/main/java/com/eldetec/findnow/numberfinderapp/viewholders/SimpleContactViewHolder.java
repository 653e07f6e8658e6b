/*
 * Caches the name, circular photo and contact text of one compact contact row. Taps on the row go
 * to a ContactSelectedListener as an adapter position. Its click wiring matches ContactViewHolder
 * but with fewer views.
 */
package com.eldetec.findnow.numberfinderapp.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.eldetec.findnow.numberfinderapp.R;
import de.hdodenhof.circleimageview.CircleImageView;
import com.eldetec.findnow.numberfinderapp.listeners.ContactSelectedListener;

public class SimpleContactViewHolder extends RecyclerView.ViewHolder {
    private final TextView callerName, contactText;
    private final CircleImageView photo;

    /**
     * The click handler captures selectedListener without a null check, so it must be non-null.
     */
    public SimpleContactViewHolder(View itemView, final ContactSelectedListener selectedListener) {
        super(itemView);
        callerName = (TextView) itemView.findViewById(R.id.simple_contact_callerName);
        photo = (CircleImageView) itemView.findViewById(R.id.simple_contact_photo);
        contactText = (TextView) itemView.findViewById(R.id.simple_contact_text);

        // The handler is set once, at creation, so recycling the holder never stacks handlers. A
        // tap that arrives after the item is removed passes NO_POSITION (-1) to onAdd.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition() is read at tap time, so a recycled holder reports the binding
                // it currently shows.
                selectedListener.onAdd(getAdapterPosition());
            }
        });
    }

    public TextView getCallerName() {
        return callerName;
    }

    public CircleImageView getPhoto() {
        return photo;
    }

    public TextView getContactText() {
        return contactText;
    }
}
