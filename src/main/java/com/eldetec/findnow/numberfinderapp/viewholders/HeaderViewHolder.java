/*
 * Caches the title and count views of a section header row for a RecyclerView adapter.
 */
package com.eldetec.findnow.numberfinderapp.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.eldetec.findnow.numberfinderapp.R;

public class HeaderViewHolder extends RecyclerView.ViewHolder {
    private final TextView headerText, headerCount;

    public HeaderViewHolder(View itemView) {
        super(itemView);
        headerText = (TextView) itemView.findViewById(R.id.header_text);
        // headerCount is found here but has no getter, so outside code can reach only headerText.
        headerCount = (TextView) itemView.findViewById(R.id.header_count);
    }

    public TextView getHeaderText() {
        return headerText;
    }
}
