/*
 * Shows the speed-dial slots. Each ProfileDetails gives a key shown as the slot number and, when
 * enabled, a contact's name, number and photo; disabled slots show a "+" tile instead. Tapping a
 * row passes its position to the PositionListener through onAdd. Tapping delete on an enabled slot
 * removes that slot's rows from the sdialtb table in CallDatabase, marks the slot disabled and
 * redraws. setItems copies the list it is given into the adapter's own list.
 */
package com.eldetec.findnow.numberfinderapp.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.eldetec.findnow.numberfinderapp.R;
import com.eldetec.findnow.numberfinderapp.viewholders.SpeedDialViewHolder;
import com.eldetec.findnow.numberfinderapp.listener.PositionListener;
import com.eldetec.findnow.numberfinderapp.history.CallDatabase;
import com.eldetec.findnow.numberfinderapp.model.ProfileDetails;
import com.eldetec.findnow.numberfinderapp.utils.AppConstants;
import com.eldetec.findnow.numberfinderapp.utils.ColorUtils;
import com.eldetec.findnow.numberfinderapp.utils.ThemeManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import java.util.ArrayList;
import java.util.List;

public class SpeedDialAdapter extends RecyclerView.Adapter<SpeedDialViewHolder> {

    /**
     * Final and never replaced; setItems only clears and refills it.
     */
    private final List<ProfileDetails> items = new ArrayList<>();
    private PositionListener listener;

    @Override
    public SpeedDialViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(SpeedDialViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    public void setItems(List<ProfileDetails> items) {

        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    public SpeedDialViewHolder createHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.speed_dial_itemview, null);
        return new SpeedDialViewHolder(v);
    }

    public void setListener(PositionListener listener) {
        this.listener = listener;
    }

    public void bindHolder(final SpeedDialViewHolder holder, int position) {
        final ProfileDetails entity = items.get(position);
        // A null entry returns early, leaving the recycled row as it was.
        if (entity == null) return;

        final Context context = holder.itemView.getContext();
        // the view id carries the position for the click handler
        holder.itemView.setId(position);
        // Row taps go straight to the listener for enabled and disabled slots alike, with no
        // AppConstants call, unlike the delete button.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = v.getId();
                if (listener != null) {
                    listener.onAdd(position);
                }
            }
        });

        // The key is written as the slot's number label on every row, enabled or not.
        holder.getSpeedDialNumber().setText(entity.getKey());

        // Both theme branches set all three text colours, so a recycled row always takes the
        // current theme.
        if (ThemeManager.isThemeApplied()) {
            holder.getSpeedDialNumber().setTextColor(context.getResources().getColor(R.color.primary_text_light));
            holder.getCallerName().setTextColor(context.getResources().getColor(R.color.primary_text_light));
            holder.getCallNumber().setTextColor(context.getResources().getColor(R.color.secondary_text_light));
        } else {
            holder.getSpeedDialNumber().setTextColor(context.getResources().getColor(R.color.primary_text_dark));
            holder.getCallerName().setTextColor(context.getResources().getColor(R.color.primary_text_dark));
            holder.getCallNumber().setTextColor(context.getResources().getColor(R.color.secondary_text_dark));
        }

        if (entity.isEnabled()) {
            holder.getDeleteLayout().setVisibility(View.VISIBLE);
            holder.getCallerNumberLayout().setVisibility(View.VISIBLE);
            holder.getNewContact().setVisibility(View.INVISIBLE);
            holder.getCallerName().setText(entity.getName());
            holder.getCallNumber().setText(entity.getNumber());

            final String image = entity.getPhoto();

            // The letter is hidden right after the load starts. If rounding the bitmap throws
            // later, setResource shows the colour tile with the first letter, or "?" when there is
            // no name.
            if (image != null && !TextUtils.isEmpty(image)) {
                Glide.with(holder.itemView.getContext()).load(image).asBitmap()
                        .placeholder(ContextCompat.getDrawable(context, R.drawable.ic_person_black_24dp))
                        .centerCrop().into(new BitmapImageViewTarget(holder.getSpeedImage()) {
                    @Override
                    protected void setResource(Bitmap bitmap) {
                        try {
                            RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
                            drawable.setCircular(true);
                            holder.getSpeedImage().setImageDrawable(drawable);
                        } catch (Exception e) {
                            holder.getSpeedImage().setImageResource(ColorUtils.randomMaterialColor());
                            if (entity.getName() != null && entity.getName().length() > 0) {
                                holder.getSpeedText().setVisibility(View.VISIBLE);
                                holder.getSpeedText().setText(entity.getName().substring(0, 1).toUpperCase());
                            } else {
                                holder.getSpeedText().setVisibility(View.VISIBLE);
                                holder.getSpeedText().setText("?");
                            }
                        }
                    }
                });
                holder.getSpeedText().setVisibility(View.INVISIBLE);
            } else {
                // A photo load still pending for the holder's last slot must not replace the tile
                Glide.clear(holder.getSpeedImage());
                holder.getSpeedImage().setImageResource(ColorUtils.randomMaterialColor());
                if (entity.getName() != null && entity.getName().length() > 0) {
                    holder.getSpeedText().setVisibility(View.VISIBLE);
                    holder.getSpeedText().setText(entity.getName().substring(0, 1).toUpperCase());
                } else {
                    holder.getSpeedText().setVisibility(View.VISIBLE);
                    holder.getSpeedText().setText("?");
                }
            }
        } else {
            // A disabled slot hides delete and the number area and shows the "+" tile; Glide.clear
            // keeps a photo still loading for the holder's previous slot from covering it.
            holder.getDeleteLayout().setVisibility(View.INVISIBLE);
            holder.getCallerNumberLayout().setVisibility(View.INVISIBLE);
            holder.getNewContact().setVisibility(View.VISIBLE);
            Glide.clear(holder.getSpeedImage());
            holder.getSpeedImage().setImageResource(R.color.add_new_color);
            holder.getSpeedText().setVisibility(View.VISIBLE);
            holder.getSpeedText().setText("+");
        }

        // The delete button is wired on disabled slots too, where it is hidden.
        holder.getDeleteLayout().setId(position);
        holder.getDeleteLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppConstants.onUserAction();
                int position = v.getId();
                final String speedDialGroup = items.get(position).getKey();
                // The database is opened for this one delete and closed afterwards. Rows whose
                // scontact_group equals the slot's key are removed, then the in-memory entry is
                // disabled, so the row redraws as a "+" slot without reloading the list.
                CallDatabase callDatabase = new CallDatabase(context);
                if (callDatabase != null && !callDatabase.isOpen())
                    callDatabase.open();
                callDatabase.delete("sdialtb", "scontact_group = ?", new String[]{speedDialGroup});
                items.get(position).setEnabled(false);
                notifyDataSetChanged();
                if (callDatabase != null && callDatabase.isOpen()) {
                    callDatabase.close();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.items != null ? this.items.size() : 0;
    }
}
