/*
 * Caches the number, name, operator logo and info views of one contact row. Taps on the whole row
 * go to a ContactSelectedListener as an adapter position. The adapter supplies the listener at
 * creation, and only the click handler keeps a reference to it.
 */
package com.eldetec.findnow.numberfinderapp.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldetec.findnow.numberfinderapp.R;
import com.eldetec.findnow.numberfinderapp.listeners.ContactSelectedListener;

public class ContactViewHolder extends RecyclerView.ViewHolder {
    private TextView callerNumber, callerName;
    private ImageView operatorLogo;
    private TextView infoDetail;

    /**
     * selectedListener must be non-null, because the click handler calls it without a check.
     */
    public ContactViewHolder(final View itemView, final ContactSelectedListener selectedListener) {
        super(itemView);
        callerNumber = (TextView) itemView.findViewById(R.id.contact_callerNumber);
        callerName = (TextView) itemView.findViewById(R.id.contact_callerName);
        operatorLogo = (ImageView) itemView.findViewById(R.id.contact_operatorlogo);
        infoDetail = (TextView) itemView.findViewById(R.id.contact_infodet);

        // One handler is set per holder, not per bind, so rebinding a recycled holder adds no
        // extra handlers. If the item was removed before the tap arrives, getAdapterPosition()
        // gives NO_POSITION (-1), and onAdd receives that value as is.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition() is evaluated at tap time, not at construction, so a recycled
                // holder reports its current binding.
                selectedListener.onAdd(getAdapterPosition());
            }
        });
    }

    public TextView getCallerNumber() {
        return callerNumber;
    }

    public TextView getCallerName() {
        return callerName;
    }

    public ImageView getOperatorLogo() {
        return operatorLogo;
    }

    public TextView getInfoDetail() {
        return infoDetail;
    }
}
