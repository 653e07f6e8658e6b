/*
 * Caches the views of one number row that offers message, pin and block actions. Each tap goes to
 * a NumberActionListener along with the adapter position. The constructor gives the row and each
 * of the three action areas its own click handler, so a tap calls one listener method. The type
 * icon is tinted once, at creation, with the app's shared tint color.
 */
package com.eldetec.findnow.numberfinderapp.viewholders;

import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldetec.findnow.numberfinderapp.R;
import com.eldetec.findnow.numberfinderapp.listeners.NumberActionListener;
import com.eldetec.findnow.numberfinderapp.utils.AppConstants;

public class NumberActionViewHolder extends RecyclerView.ViewHolder {
    private final TextView numberText, operatorText, typeText;
    private final ImageView typeIcon;
    /**
     * The three action layouts are kept only to wire their clicks, and no getter exposes them.
     */
    private final LinearLayout smsLayout, pinLayout, blockLayout;

    /**
     * All four click handlers capture selectedListener, and none checks it, so it must be
     * non-null.
     */
    public NumberActionViewHolder(View itemView, final NumberActionListener selectedListener) {
        super(itemView);
        numberText = (TextView) itemView.findViewById(R.id.number_con);
        operatorText = (TextView) itemView.findViewById(R.id.operator_con);
        smsLayout = (LinearLayout) itemView.findViewById(R.id.ops_sms);
        pinLayout = (LinearLayout) itemView.findViewById(R.id.ops_pin);
        blockLayout = (LinearLayout) itemView.findViewById(R.id.ops_block);
        typeText = (TextView) itemView.findViewById(R.id.type_con);
        typeIcon = (ImageView) itemView.findViewById(R.id.type_con_img);
        // SRC_ATOP paints the tint color over the icon's opaque pixels and keeps its transparency.
        // The tint is read once here, so a later change to AppConstants.tintColor does not reach
        // holders that already exist.
        typeIcon.setColorFilter(AppConstants.tintColor, PorterDuff.Mode.SRC_ATOP);

        // Tapping the row itself calls onNumberClick. The action layouts have their own listeners
        // and consume their taps, so those never reach this one.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position can be NO_POSITION (-1) if the item was removed before the tap.
                // Each listener method gets the value unchanged.
                selectedListener.onNumberClick(getAdapterPosition());
            }
        });

        // The sms action calls onSmsClick.
        smsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedListener.onSmsClick(getAdapterPosition());
            }
        });

        // The pin action calls onPinClick.
        pinLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedListener.onPinClick(getAdapterPosition());
            }
        });

        // The block action calls onBlockClick. Like the others, it reads getAdapterPosition() at
        // tap time.
        blockLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedListener.onBlockClick(getAdapterPosition());
            }
        });
    }

    public TextView getNumberText() {
        return numberText;
    }

    public TextView getOperatorText() {
        return operatorText;
    }

    public TextView getTypeText() {
        return typeText;
    }

    public ImageView getTypeIcon() {
        return typeIcon;
    }
}
