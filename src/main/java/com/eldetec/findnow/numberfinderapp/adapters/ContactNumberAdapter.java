/*
 * Shows a list of contact numbers, one row per Record, with the number, an operator and location
 * line, and a type label with a matching icon. RecyclerView calls onCreateViewHolder and
 * onBindViewHolder, which hand the work to createHolder and bindHolder. The listener is given to
 * each holder only when the holder is created, so setListener has to be called before the list
 * first lays out its rows; holders made earlier keep the listener they got.
 */
package com.eldetec.findnow.numberfinderapp.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.eldetec.findnow.numberfinderapp.R;
import com.eldetec.findnow.numberfinderapp.viewholders.NumberActionViewHolder;
import com.eldetec.findnow.numberfinderapp.listeners.NumberActionListener;
import com.eldetec.findnow.numberfinderapp.model.Record;

import java.util.List;

public class ContactNumberAdapter extends RecyclerView.Adapter<NumberActionViewHolder> {

    /**
     * The list given to the constructor is kept as the same object rather than copied; a null list
     * gives zero rows.
     */
    private List<Record> contacts;
    private NumberActionListener listener;

    @Override
    public NumberActionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public ContactNumberAdapter(List<Record> contacts) {
        this.contacts = contacts;
    }

    public void setListener(NumberActionListener listener) {
        this.listener = listener;
    }

    public NumberActionViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_numberview, null);
        return new NumberActionViewHolder(view, listener);
    }

    @Override
    public void onBindViewHolder(NumberActionViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    public void bindHolder(NumberActionViewHolder holder, int position) {

        Record record = contacts.get(position);
        // A null record returns without touching the row, so a recycled row keeps whatever it
        // showed before.
        if (record != null) {
            if (record.getNumber() != null)
                holder.getNumberText().setText(record.getNumber());

            // The operator line is written only when both operator and location are present,
            // joined as operator + " - " + location.
            if (record.getOperator() != null && record.getLocation() != null)
                holder.getOperatorText().setText(record.getOperator() + " - " + record.getLocation());

            String type = record.getType();
            // With no type the method stops here, so the type text and icon keep the values from
            // the holder's previous bind.
            if (type == null)
                return;

            // Type codes map to labels: "2" gives MOBILE, "1" HOME, "3" and "17" WORK, and any
            // other non-null code OTHER, each with its own icon.
            if (type.equals("2")) {
                holder.getTypeText().setText("MOBILE");
                holder.getTypeIcon().setImageResource(R.drawable.mobile_type);
            } else if (type.equals("1")) {
                holder.getTypeText().setText("HOME");
                holder.getTypeIcon().setImageResource(R.drawable.home_type);
            } else if (type.equals("3") || type.equals("17")) {
                holder.getTypeText().setText("WORK");
                holder.getTypeIcon().setImageResource(R.drawable.office_type);
            } else {
                holder.getTypeText().setText("OTHER");
                holder.getTypeIcon().setImageResource(R.drawable.other_type);
            }
        }
    }

    @Override
    public int getItemCount() {
        return contacts != null ? contacts.size() : 0;
    }
}
