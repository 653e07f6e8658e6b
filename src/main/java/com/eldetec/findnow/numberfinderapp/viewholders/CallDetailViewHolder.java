/*
 * Caches the views of one call detail row for a RecyclerView adapter, so it can bind the call
 * date, duration, type icon, type text and message date without repeated view lookups. The
 * constructor finds each view once and the getters return them.
 */
package com.eldetec.findnow.numberfinderapp.viewholders;

import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.eldetec.findnow.numberfinderapp.R;

public class CallDetailViewHolder extends RecyclerView.ViewHolder {
    private TextView callerDate, callDuration, callerTypeText, smsDate;
    private AppCompatImageView callTypeIcon;

    public TextView getCallerDate() {
        return callerDate;
    }

    public TextView getCallDuration() {
        return callDuration;
    }

    public AppCompatImageView getCallTypeIcon() {
        return callTypeIcon;
    }

    public TextView getCallerTypeText() {
        return callerTypeText;
    }

    public TextView getSmsDate() {
        return smsDate;
    }

    /**
     * Each lookup runs once per holder, when the adapter creates it. If the inflated layout lacks
     * an id, that field is null and its getter returns null.
     */
    public CallDetailViewHolder(View itemView) {
        super(itemView);
        callerDate = (TextView) itemView.findViewById(R.id.callerdate);
        callDuration = (TextView) itemView.findViewById(R.id.callduration);
        callTypeIcon = (AppCompatImageView) itemView.findViewById(R.id.callType);
        callerTypeText = (TextView) itemView.findViewById(R.id.callertypetext);
        smsDate = (TextView) itemView.findViewById(R.id.smsdate);
    }
}
