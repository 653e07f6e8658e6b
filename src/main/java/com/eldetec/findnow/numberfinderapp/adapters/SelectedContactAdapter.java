/*
 * Holds the contacts the user has picked, shown as chips with a name, a photo or letter tile, and
 * a delete button. addContact appends a contact unless one with the same number is already listed,
 * and getSelectedContacts hands out a copy of the list. The delete button removes the entry at the
 * position stored in its view id, redraws, and then notifies the PositionListener.
 */
package com.eldetec.findnow.numberfinderapp.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.eldetec.findnow.numberfinderapp.R;
import com.eldetec.findnow.numberfinderapp.viewholders.SelectedContactViewHolder;
import com.eldetec.findnow.numberfinderapp.listener.PositionListener;
import com.eldetec.findnow.numberfinderapp.model.PinnedItem;
import com.eldetec.findnow.numberfinderapp.utils.AppConstants;
import com.eldetec.findnow.numberfinderapp.utils.ColorUtils;
import com.eldetec.findnow.numberfinderapp.utils.ThemeManager;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class SelectedContactAdapter extends RecyclerView.Adapter<SelectedContactViewHolder> {

    private List<PinnedItem> items = new ArrayList<>();
    /**
     * Set from the row view at each bind, before it is used to look up colours and start the photo
     * load.
     */
    private Context context;
    private PositionListener listener;

    @Override
    public SelectedContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public SelectedContactAdapter(int maxCount, String callerNumber) {
    }

    public void setListener(PositionListener listener) {
        this.listener = listener;
    }

    /**
     * Returns false for null or when a listed contact already has the same number, e.g. adding
     * "555" twice keeps one entry and the second call returns false. Every listed contact must
     * have a non-null number, since equals is called on it.
     */
    public boolean addContact(PinnedItem contact) {
        if (contact == null) return false;

        boolean result = true;
        for (PinnedItem existingContact : items) {
            if (existingContact != null && existingContact.getNumber().equals(contact.getNumber())) {
                result = false;
                break;
            }
        }

        if (result) {
            items.add(contact);
            notifyDataSetChanged();
        }
        return result;
    }

    /**
     * A new list is returned, so callers can change it without touching the adapter's rows; the
     * PinnedItem objects themselves are shared.
     */
    public List<PinnedItem> getSelectedContacts() {
        List<PinnedItem> selectedContacts = new ArrayList<>();
        selectedContacts.addAll(items);
        return selectedContacts;
    }

    public SelectedContactViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sel_contact_item, null);
        return new SelectedContactViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SelectedContactViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    public void bindHolder(SelectedContactViewHolder holder, int position) {
        final PinnedItem entity = items.get(position);
        context = holder.itemView.getContext();
        holder.itemView.setId(position);
        if (ThemeManager.isThemeApplied())
            holder.getFavContactName().setTextColor(context.getResources().getColor(R.color.primary_text_light));
        else
            holder.getFavContactName().setTextColor(context.getResources().getColor(R.color.primary_text_dark));

        if (entity.getName() != null)
            holder.getFavContactName().setText(entity.getName());

        final String image = entity.getPhoto();
        // Only a photo string longer than two characters is loaded; shorter or null ones fall back
        // to a random colour with the name's first letter, or "?" when there is no name.
        if (image != null && image.length() > 2) {
            holder.getContactText().setVisibility(View.INVISIBLE);
            Glide.with(context).load(image).asBitmap().into(holder.getContactImage());
        } else {

            holder.getContactImage().setImageResource(ColorUtils.randomMaterialColor());

            if (entity.getName() != null && entity.getName().length() > 0) {
                holder.getContactText().setVisibility(View.VISIBLE);
                holder.getContactText().setText(entity.getName().substring(0, 1).toUpperCase());
            } else {
                holder.getContactText().setVisibility(View.VISIBLE);
                holder.getContactText().setText("?");
            }

        }

        // the view id carries the position for the click handler
        holder.getDeleteLayout().setId(position);
        holder.getDeleteLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int index = view.getId();
                // The entry is removed at once and all rows are redrawn, which rewrites every view
                // id. The listener then gets the fixed value -100 rather than the removed index.
                AppConstants.onUserAction();
                items.remove(index);
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onRemove(-100);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.items != null ? this.items.size() : 0;
    }
}
