/*
 * Caches the views of one speed dial slot: the slot number, the number to call, the caller name, a
 * circular image with its text, a new contact text, a delete area and the layout around the caller
 * number. The adapter binds them through the getters. The holder sets no listeners, so the caller
 * attaches any click handling.
 */
package com.eldetec.findnow.numberfinderapp.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldetec.findnow.numberfinderapp.R;
import de.hdodenhof.circleimageview.CircleImageView;

public class SpeedDialViewHolder extends RecyclerView.ViewHolder {
    private final TextView speedDialNumber, callNumber, callerName, newContact, speedText;
    private final CircleImageView speedImage;
    private final LinearLayout deleteLayout, callerNumberLayout;

    /**
     * All eight views are found once. If an id is missing from the layout, its final field is null
     * and its getter returns null.
     */
    public SpeedDialViewHolder(View itemView) {
        super(itemView);
        speedDialNumber = (TextView) itemView.findViewById(R.id.speeddial_number);
        callNumber = (TextView) itemView.findViewById(R.id.callnumber);
        callerName = (TextView) itemView.findViewById(R.id.callerName);
        speedImage = (CircleImageView) itemView.findViewById(R.id.speed_image_vw);
        speedText = (TextView) itemView.findViewById(R.id.speed_text);
        newContact = (TextView) itemView.findViewById(R.id.new_contact);
        // deleteLayout and callerNumberLayout are containers, not text, so binding code can hide
        // them or attach handlers to each one as a whole.
        deleteLayout = (LinearLayout) itemView.findViewById(R.id.delete_num);
        callerNumberLayout = (LinearLayout) itemView.findViewById(R.id.callerNumberlay);
    }

    public TextView getSpeedDialNumber() {
        return speedDialNumber;
    }

    public TextView getCallNumber() {
        return callNumber;
    }

    public TextView getCallerName() {
        return callerName;
    }

    public CircleImageView getSpeedImage() {
        return speedImage;
    }

    public TextView getNewContact() {
        return newContact;
    }

    public TextView getSpeedText() {
        return speedText;
    }

    public LinearLayout getDeleteLayout() {
        return deleteLayout;
    }

    public LinearLayout getCallerNumberLayout() {
        return callerNumberLayout;
    }
}
