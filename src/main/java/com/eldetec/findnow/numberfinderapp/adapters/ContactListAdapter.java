/*
 * Binds one mixed list to three row layouts: section titles with their sizes, listing rows with
 * name, number, location and operator logo, and simple contact rows showing a photo or a lettered
 * tile. setItems replaces the list and refreshes it. getItemViewType chooses the layout from the
 * item's class, onCreateViewHolder builds the holder and hands it the current
 * ContactSelectedListener, and onBindViewHolder fills it. Click handling lives in the holders, so
 * the listener has to be set before rows are created.
 */
package com.eldetec.findnow.numberfinderapp.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.eldetec.findnow.numberfinderapp.R;
import com.eldetec.findnow.numberfinderapp.listeners.ContactSelectedListener;
import com.eldetec.findnow.numberfinderapp.model.HeaderEntry;
import com.eldetec.findnow.numberfinderapp.model.Listing;
import com.eldetec.findnow.numberfinderapp.model.SimpleContact;
import com.eldetec.findnow.numberfinderapp.utils.CarrierLogoResolver;
import com.eldetec.findnow.numberfinderapp.utils.ColorUtils;
import com.eldetec.findnow.numberfinderapp.viewholders.ContactViewHolder;
import com.eldetec.findnow.numberfinderapp.viewholders.HeaderViewHolder;
import com.eldetec.findnow.numberfinderapp.viewholders.SimpleContactViewHolder;
import com.eldetec.findnow.numberfinderapp.views.CallerIdApplication;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * A mixed list of HeaderEntry section titles, Listing results and SimpleContact entries. The
 * item's class picks the row type, and any other object yields -1.
 */
public class ContactListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final int viewTypeContact = 1;
    private final int viewTypeHeader = 0;
    private final int viewTypeSimple = 2;
    /**
     * Created once in the constructor and refilled in place by setItems, so it is never null.
     */
    private List<Object> items;
    /**
     * Assigned from the application on each simple-row bind and used for the Glide requests.
     */
    private Context appContext;

    public ContactListAdapter() {
        items = new ArrayList<>();
    }

    /**
     * A null list is ignored and sends no refresh; an empty list clears the rows and refreshes.
     */
    public void setItems(List<Object> newItems) {
        if (newItems != null) {
            items.clear();
            if(newItems.size() > 0) {
                this.items.addAll(newItems);
            }
            notifyDataSetChanged();
        }
    }

    private ContactSelectedListener contactListener;


    /**
     * Only holders created after this call receive the listener, because onCreateViewHolder passes
     * it in at creation. Rows already built keep the listener they were given then.
     */
    public void setContactListener(ContactSelectedListener listener) {
        this.contactListener = listener;
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The checks run in this order, so an object that is an instance of more than one of these
        // classes is treated as a header first.
        if (items.get(position) instanceof HeaderEntry) {
            return viewTypeHeader;
        } else if (items.get(position) instanceof Listing) {
            return viewTypeContact;
        } else if (items.get(position) instanceof SimpleContact) {
            return viewTypeSimple;
        } else {
            return -1;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        switch (viewType) {
            case viewTypeHeader: {
                View headerView = inflater.inflate(R.layout.header_view, parent, false);
                holder = new HeaderViewHolder(headerView);
                break;
            }
            case viewTypeContact: {
                View contactView = inflater.inflate(R.layout.contactlist_layout_item, parent, false);
                holder = new ContactViewHolder(contactView, contactListener);
                break;
            }
            case viewTypeSimple: {
                View simpleView = inflater.inflate(R.layout.simple_contact_view, parent, false);
                holder = new SimpleContactViewHolder(simpleView, contactListener);
                break;
            }
            default:
                holder = null;
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case viewTypeHeader: {
                HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
                bindHeaderViewHolder(headerHolder, position);
                break;
            }
            case viewTypeContact: {
                ContactViewHolder contactHolder = (ContactViewHolder) holder;
                bindContactViewHolder(contactHolder, position);
                break;
            }
            case viewTypeSimple: {
                SimpleContactViewHolder simpleHolder = (SimpleContactViewHolder) holder;
                bindSimpleContactViewHolder(simpleHolder, position);
                break;
            }
        }
    }

    private void bindSimpleContactViewHolder(SimpleContactViewHolder simpleHolder, int position) {
        // Glide requests use the application context, which ties them to the application's
        // lifecycle rather than to a single screen's.
        appContext = CallerIdApplication.getInstance().getApplicationContext();
        SimpleContact contact = (SimpleContact) items.get(position);
        if (contact != null) {
            simpleHolder.getCallerName().setText(contact.getName());
            // With a photo, the image is shown and the letter tile is hidden, and the photo load
            // replaces whatever the image showed before.
            if(contact.getPhoto() != null){
                Glide.with(appContext).load(contact.getPhoto()).into(simpleHolder.getPhoto());
                simpleHolder.getPhoto().setVisibility(View.VISIBLE);
                simpleHolder.getContactText().setVisibility(View.GONE);
            }else {
                // A photo load still pending for the holder's last contact must not replace the tile
                Glide.clear(simpleHolder.getPhoto());
                simpleHolder.getContactText().setVisibility(View.VISIBLE);
                // The tile shows the contact's section upper-cased, e.g. "m" becomes "M", and is
                // blank when the section is null.
                simpleHolder.getContactText().setText(contact.getSection()!= null ? contact.getSection().toUpperCase() : "");
                simpleHolder.getPhoto().setImageResource(ColorUtils.randomMaterialColor());
            }

        }
    }


    private void bindHeaderViewHolder(HeaderViewHolder headerHolder, int position) {
        HeaderEntry header = (HeaderEntry) items.get(position);

        if (header != null) {
            // For example, a title "A" with a section size of 12 reads "A  (12)", with two spaces
            // before the bracket.
            headerHolder.getHeaderText().setText(header.getTitle() + "  (" + header.getSectionSize() + ")");
        }
    }

    private void bindContactViewHolder(ContactViewHolder contactHolder, int position) {
        Listing listing = (Listing) items.get(position);

        if (listing != null) {
            // Name, number and location are set as given; TextView shows a null value as empty
            // text.
            contactHolder.getCallerName().setText(listing.getName());
            contactHolder.getCallerNumber().setText(listing.getNumber());
            contactHolder.getInfoDetail().setText(listing.getLocation());
            // CarrierLogoResolver returns -1 for an operator it has no logo for, and phone_icon is
            // shown instead, as it is for a null operator.
            String operator = listing.getOperator();
            if (operator != null) {
                int opResId = CarrierLogoResolver.getLogoResId(operator);
                if (opResId != -1) {
                    contactHolder.getOperatorLogo().setImageResource(opResId);
                } else {
                    contactHolder.getOperatorLogo().setImageResource(R.drawable.phone_icon);
                }
            } else {
                contactHolder.getOperatorLogo().setImageResource(R.drawable.phone_icon);
            }

        }
    }
}
