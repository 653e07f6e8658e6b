/*
 * Caches the views of one call log row for a RecyclerView adapter. These cover the number, the
 * contact name and photo, the call type icon, the date, a selection image, a group header with its
 * count, place and operator details, and an option icon. All views are found once in the
 * constructor and kept in final fields. The getters only return them, so binding code changes
 * their content but never replaces them.
 */
package com.eldetec.findnow.numberfinderapp.viewholders;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldetec.findnow.numberfinderapp.R;
import de.hdodenhof.circleimageview.CircleImageView;

public class CallLogViewHolder extends RecyclerView.ViewHolder {
    /**
     * Final fields are assigned exactly once, in the constructor, so a holder keeps the same views
     * for its whole life while its row is recycled.
     */
    private final TextView numberText, contactName, dateText, groupText, groupCountText, placeNameText, operatorText;
    private final CircleImageView contactImage, selectedIcon;
    private final ImageView callTypeIcon, operatorImage;
    private final ImageView optionTypeIcon;
    private final LinearLayout optionTypeLayout, groupLayout;
    private final CardView groupCard;
    private final RelativeLayout callLogLayout, contactImageLayout;

    /**
     * Finds each view by id in the inflated row. Each cast must match the widget type in the
     * layout, or a ClassCastException is thrown when the holder is created.
     */
    public CallLogViewHolder(View itemView) {
        super(itemView);
        numberText = (TextView) itemView.findViewById(R.id.callerNumber);
        contactImage = (CircleImageView) itemView.findViewById(R.id.contact_image_vw);
        contactName = (TextView) itemView.findViewById(R.id.contact_text);
        callTypeIcon = (ImageView) itemView.findViewById(R.id.callType);
        optionTypeIcon = (ImageView) itemView.findViewById(R.id.option_type);
        optionTypeLayout = (LinearLayout) itemView.findViewById(R.id.option_type_lay);
        dateText = (TextView) itemView.findViewById(R.id.calldate);
        callLogLayout = (RelativeLayout) itemView.findViewById(R.id.calllog_item_lay);
        selectedIcon = (CircleImageView) itemView.findViewById(R.id.selected_log);
        // The group header views belong to the same inflated row as the call entry views, so one
        // holder type carries both.
        groupLayout = (LinearLayout) itemView.findViewById(R.id.calllog_group_lay);
        groupCard = (CardView) itemView.findViewById(R.id.calllog_group_cardview);
        groupText = (TextView) itemView.findViewById(R.id.calllog_group);
        groupCountText = (TextView) itemView.findViewById(R.id.calllog_group_count);
        placeNameText = (TextView) itemView.findViewById(R.id.call_placename);
        operatorText = (TextView) itemView.findViewById(R.id.call_operator);
        operatorImage = (ImageView) itemView.findViewById(R.id.operator_imageview);
        contactImageLayout = (RelativeLayout) itemView.findViewById(R.id.contact_image_lay);
    }

    /**
     * These getters return the cached views. Callers can change a view's content and visibility
     * but cannot swap in a different view.
     */
    public RelativeLayout getContactImageLayout() {
        return contactImageLayout;
    }

    public TextView getGroupCountText() {
        return groupCountText;
    }

    public ImageView getOperatorImage() {
        return operatorImage;
    }

    public TextView getPlaceNameText() {
        return placeNameText;
    }

    public LinearLayout getGroupLayout() {
        return groupLayout;
    }

    public CardView getGroupCard() {
        return groupCard;
    }

    public TextView getGroupText() {
        return groupText;
    }

    public LinearLayout getOptionTypeLayout() {
        return optionTypeLayout;
    }

    public RelativeLayout getCallLogLayout() {
        return callLogLayout;
    }

    public CircleImageView getSelectedIcon() {
        return selectedIcon;
    }

    public TextView getNumberText() {
        return numberText;
    }

    public CircleImageView getContactImage() {
        return contactImage;
    }

    public TextView getContactName() {
        return contactName;
    }

    public ImageView getCallTypeIcon() {
        return callTypeIcon;
    }

    public TextView getDateText() {
        return dateText;
    }
}
