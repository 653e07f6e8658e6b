/*
 * Feeds a RecyclerView with call-log rows built from Contact items, and also holds binding code
 * for header rows and for native-ad rows from the com.facebook.ads library. Callers load data
 * through setCallLogs or setCallLogsWithAd, which empty and refill the shared item list and then
 * refresh every row. getItemViewType picks a row type per item, onCreateViewHolder inflates the
 * matching layout and onBindViewHolder fills it. The selectionMode flag, switched by
 * enterSelectionMode and exitSelectionMode, decides whether a tap toggles the Contact's checked
 * flag or is passed on to the ItemsListener. The context from the last constructor call and the
 * first ad taken from a loader are kept in static fields, so every instance shares them.
 */
package com.eldetec.findnow.numberfinderapp.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldetec.findnow.numberfinderapp.R;
import com.eldetec.findnow.numberfinderapp.listeners.ItemsListener;
import com.eldetec.findnow.numberfinderapp.model.Contact;
import com.eldetec.findnow.numberfinderapp.utils.AppConstants;
import com.eldetec.findnow.numberfinderapp.utils.CarrierLogoResolver;
import com.eldetec.findnow.numberfinderapp.utils.ColorUtils;
import com.eldetec.findnow.numberfinderapp.utils.ThemeManager;
import com.eldetec.findnow.numberfinderapp.utils.TimeFormatUtils;
import com.eldetec.findnow.numberfinderapp.viewholders.CallLogViewHolder;
import com.eldetec.findnow.numberfinderapp.viewholders.LabelHolder;
import com.eldetec.findnow.numberfinderapp.viewholders.HeaderViewHolder;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class CallLogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>  {

    /**
     * These view-type fields are final ints set from literals. That makes them constant variables,
     * which Java accepts as case labels in onCreateViewHolder and onBindViewHolder, and removing
     * final would stop those switches from compiling.
     */
    private final int viewTypeMessage = 3;
    private final int viewTypeAd = 2;
    private final int viewTypeHeader = 0;
    private final int viewTypeCallLog = 1;
    public static int nativeAdViewType = 2;
    private int pendingViewType = 2;
    /**
     * Rows in display order. Click listeners index into it with the position stored as a view id,
     * so its contents must not change between a bind and the next notifyDataSetChanged. The
     * setters clear and refill this same list rather than replacing it.
     */
    private List<Object> items = new ArrayList<>();
    /**
     * May stay null, because every callback checks it first. The listeners read this field when a
     * click happens, so setting it after rows are bound still takes effect.
     */
    private ItemsListener itemListener;
    /**
     * When true, taps on a row's picture area, body, option area or group tag all toggle
     * selection, and long presses are ignored.
     */
    private boolean selectionMode = false;
    /**
     * Read on each bind, so a change reaches a row only when that row is next bound.
     */
    private boolean showOperatorLogo = false;
    /**
     * Static, so it holds the context of whichever adapter was constructed last. The static
     * NativeAdViewHolder reads it to build its AdChoicesView.
     */
    static Context appContext;

    /**
     * May be null, and ad rows are then bound with null and keep their layout unchanged. Once the
     * static nativeAd is set, no loader is consulted again.
     */
    private com.facebook.ads.NativeAdsManager nativeAdLoader;
    // Shared by all adapter instances once the first ad has been taken from the loader
    private static com.facebook.ads.NativeAd nativeAd;

    /**
     * showOprLogo becomes showOperatorLogo, which switches rows from the contact picture to the
     * operator logo.
     */
    public CallLogAdapter(boolean showOprLogo, com.facebook.ads.NativeAdsManager nativeAdLoader, Context context) {
        this.showOperatorLogo = showOprLogo;
        this.nativeAdLoader = nativeAdLoader;
        appContext = context;
    }

    public void setItemListener(ItemsListener listener) {
        this.itemListener = listener;
    }

    /**
     * Replaces the rows with logList, and swaps in nativeAdLoader only when it is non-null, so a
     * null loader keeps the current one. A null list leaves the rows untouched and sends no
     * refresh, while an empty list clears them and refreshes. addAll copies references, so the
     * caller's Contact objects are the ones whose checked flags change later.
     */
    public void setCallLogsWithAd(List<Contact> logList, com.facebook.ads.NativeAdsManager nativeAdLoader) {

        if (nativeAdLoader != null) {
            this.nativeAdLoader = nativeAdLoader;
        }

        if (logList != null) {
            items.clear();
            if (logList.size() > 0) {
                this.items.addAll(logList);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Handles the list the same way as setCallLogsWithAd, and also sets showOperatorLogo. With a
     * null list the new flag is stored without a refresh, so visible rows keep their old picture
     * style until they are rebound.
     */
    public void setCallLogs(List<Contact> logList, boolean showOprLogo) {

        this.showOperatorLogo = showOprLogo;

        if (logList != null) {
            items.clear();
            if (logList.size() > 0) {
                this.items.addAll(logList);
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only Contact items map to a row type; any other object yields -1.
        if (items.get(position) instanceof Contact) {
            return viewTypeCallLog;
        } else {
            return -1;
        }
    }

    /**
     * Rebinds every row so the selection marks and tinted backgrounds are hidden. The Contacts'
     * checked flags are left as they are, so entering selection mode again shows the earlier
     * selection.
     */
    public void exitSelectionMode() {
        selectionMode = false;
        notifyDataSetChanged();
    }

    /**
     * Rebinds every row so each one shows the mark for its Contact's checked flag; from then on,
     * taps toggle selection.
     */
    public void enterSelectionMode() {
        selectionMode = true;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        switch (viewType) {
            case viewTypeHeader:
                View headerView = inflater.inflate(R.layout.header_view, parent, false);
                holder = new HeaderViewHolder(headerView);
                break;
            case viewTypeCallLog:

                View callLogView = inflater.inflate(R.layout.list_calllog_item, parent, false);
                holder = new CallLogViewHolder(callLogView);
                break;
            case viewTypeAd:
                View adView = inflater.inflate(R.layout.fb_native_ad, parent, false);
                holder = new NativeAdViewHolder(adView);
                break;

            default:
                holder = null;
                break;
        }
        return holder;
    }

    /**
     * For ad rows, once nativeAdLoader.isLoaded() has returned true, the result of nextNativeAd() is kept in the
     * static nativeAd. Every later ad row, in any adapter, binds that same object without asking
     * the loader again. Otherwise bindAd(null) is called, which leaves the row's views as they
     * were.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the type the holder was created with, which getItemViewType gave for this
        // position.
        switch (holder.getItemViewType()) {
            case viewTypeHeader:
                HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
                bindHeaderViewHolder(headerHolder, position);
                break;
            case viewTypeCallLog:
                CallLogViewHolder callLogViewHolder = (CallLogViewHolder) holder;
                bindCallLogViewHolder(callLogViewHolder, position);
                break;
            case viewTypeAd:
                if (nativeAd != null) {
                    ((NativeAdViewHolder) holder).bindAd(nativeAd);
                } else {
                    if (nativeAdLoader != null) {
                        if (nativeAdLoader.isLoaded()) {
                            nativeAd = nativeAdLoader.nextNativeAd();
                            ((NativeAdViewHolder) holder).bindAd(nativeAd);
                        }else {
                            ((NativeAdViewHolder) holder).bindAd(null);
                        }
                    } else {
                        ((NativeAdViewHolder) holder).bindAd(null);
                    }
                }
                break;
        }
    }



    /**
     * Fills one row from the Contact at position and installs fresh click listeners on every bind,
     * so the listeners always close over this holder. A null item at position leaves the holder
     * exactly as it was.
     */
    private void bindCallLogViewHolder(final CallLogViewHolder callLogHolder, int position) {
        final Contact contact = (Contact) items.get(position);
        if (contact != null) {

            // The position is stored as the view's id, and each listener below reads it back with
            // view.getId() to find its Contact. The image layout, option layout, group text and
            // selection icon get the same id, so a listener always acts on the position from the
            // latest bind.
            callLogHolder.itemView.setId(position);
            final Context context = callLogHolder.itemView.getContext();

            // isRtl() selects the _light text colours, and otherwise the _dark colours are used.
            // Both branches set both colours, so a recycled row never keeps the other set.
            if(ThemeManager.isRtl()){
                callLogHolder.getNumberText().setTextColor(context.getResources().getColor(R.color.primary_text_light));
                callLogHolder.getDateText().setTextColor(context.getResources().getColor(R.color.secondary_text_light));
            }else {
                callLogHolder.getNumberText().setTextColor(context.getResources().getColor(R.color.primary_text_dark));
                callLogHolder.getDateText().setTextColor(context.getResources().getColor(R.color.secondary_text_dark));
            }

            callLogHolder.getContactImageLayout().setId(position);

            // In selection mode, a tap anywhere on the row toggles selection instead of doing its
            // normal action. The selection mark is the Contact's checked flag. It is flipped and
            // stored back, the row is styled to match, and the listener gets the new state and the
            // position.
            callLogHolder.getContactImageLayout().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppConstants.onUserAction();
                    // The position is the id given to this layout during bind.
                    final int position = view.getId();
                    if (selectionMode) {
                        boolean selection = ((Contact) items.get(position)).isChecked();
                        selection = !selection;
                        // The flipped value drives the styling here and is also stored back on the
                        // Contact, so later binds restyle the row the same way.
                        if (selection) {
                            callLogHolder.getCallLogLayout().setBackgroundResource(ThemeManager.cardBackgroundColor);
                            callLogHolder.getSelectedIcon().setVisibility(View.VISIBLE);
                        } else {
                            callLogHolder.getCallLogLayout().setBackgroundResource(R.color.fulltransparent);
                            callLogHolder.getSelectedIcon().setVisibility(View.GONE);
                        }
                        ((Contact) items.get(position)).setChecked(selection);
                        if (itemListener != null) {
                            itemListener.onItemSelectionChanged(selection, position);
                        }
                    } else {
                        // Outside selection mode, a tap on the picture area goes to
                        // onContactImageClick rather than onItemClick.
                        if (itemListener != null) {
                            itemListener.onContactImageClick(position);
                        }
                    }

                }
            });

            // Uses the same toggle as the picture area; outside selection mode the tap goes to
            // onItemClick.
            callLogHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = view.getId();
                    AppConstants.onUserAction();
                    if (selectionMode) {
                        boolean selection = ((Contact) items.get(position)).isChecked();
                        selection = !selection;
                        if (selection) {
                            callLogHolder.getCallLogLayout().setBackgroundResource(ThemeManager.cardBackgroundColor);
                            callLogHolder.getSelectedIcon().setVisibility(View.VISIBLE);
                        } else {
                            callLogHolder.getCallLogLayout().setBackgroundResource(R.color.fulltransparent);
                            callLogHolder.getSelectedIcon().setVisibility(View.GONE);
                        }
                        ((Contact) items.get(position)).setChecked(selection);
                        if (itemListener != null) {
                            itemListener.onItemSelectionChanged(selection, position);
                        }
                    } else {
                        if (itemListener != null) {
                            itemListener.onItemClick(position);
                        }
                    }

                }
            });

            callLogHolder.getOptionTypeLayout().setId(position);
            // The option area toggles selection in the same way; outside selection mode it reports
            // onOptionClick.
            callLogHolder.getOptionTypeLayout().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    AppConstants.onUserAction();
                    final int position = view.getId();
                    if (selectionMode) {
                        boolean selection = ((Contact) items.get(position)).isChecked();
                        selection = !selection;
                        if (selection) {
                            callLogHolder.getCallLogLayout().setBackgroundResource(ThemeManager.cardBackgroundColor);
                            callLogHolder.getSelectedIcon().setVisibility(View.VISIBLE);
                        } else {
                            callLogHolder.getCallLogLayout().setBackgroundResource(R.color.fulltransparent);
                            callLogHolder.getSelectedIcon().setVisibility(View.GONE);
                        }
                        ((Contact) items.get(position)).setChecked(selection);
                        if (itemListener != null) {
                            itemListener.onItemSelectionChanged(selection, position);
                        }
                    } else {
                        if (itemListener != null) {
                            itemListener.onOptionClick(position);
                        }
                    }
                }
            });

            // Long presses reach onItemLongClick only outside selection mode.
            callLogHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (!selectionMode) {
                        int position = view.getId();
                        if (itemListener != null) {
                            itemListener.onItemLongClick(position);
                        }
                    }
                    // Returning false leaves the long press unconsumed, so the view does not treat
                    // it as handled.
                    return false;
                }
            });

            // getName() holds the name shown for the row; when it is null or empty, the number
            // is shown instead. The same value supplies the initial drawn further down.
            String callerId = contact.getName();
            if (callerId != null && callerId.length() > 0) {
                callLogHolder.getNumberText().setText(callerId);
            } else {
                callLogHolder.getNumberText().setText(contact.getNumber());
            }

            // Location reads "operator - location" when both exist, e.g. "A" and "B" give "A - B".
            // An empty operator falls back to the location, and if that is also null, to the
            // unknown string.
            String location = "";
            if (contact.getOperator() != null) {
                location = contact.getOperator();
            }
            if (location == null || TextUtils.isEmpty(location)) {
                if (contact.getLocation() != null) {
                    location = contact.getLocation();
                } else {
                    location = context.getResources().getString(R.string.unknown);
                }
            } else {
                if (contact.getLocation() != null) {
                    location += " - " + contact.getLocation();
                }
            }

            // Covers an empty operator with an empty location, which leaves location as "".
            if (!TextUtils.isEmpty(location)) {
                callLogHolder.getPlaceNameText().setText(location);
            } else {
                callLogHolder.getPlaceNameText().setText(R.string.unknown);
            }

            // A null or empty group list hides the tag area. Otherwise the first group is shown,
            // together with a count of the others.
            List<String> tags = contact.getGroups();
            if (tags == null || tags.size() == 0) {
                callLogHolder.getGroupLayout().setVisibility(View.GONE);
            } else {
                callLogHolder.getGroupLayout().setVisibility(View.VISIBLE);

                if(ThemeManager.isRtl()){
                    callLogHolder.getGroupCard().setCardBackgroundColor(context.getResources().getColor(R.color.nav_white_color));
                    callLogHolder.getGroupText().setTextColor(context.getResources().getColor(R.color.secondary_text_light));
                }else{
                    callLogHolder.getGroupCard().setCardBackgroundColor(context.getResources().getColor(ThemeManager.cardBackgroundColor));
                    callLogHolder.getGroupText().setTextColor(context.getResources().getColor(R.color.secondary_text_dark));
                }

                // The list is known to be non-empty here, so this branch means exactly one group,
                // and the count text is hidden.
                if (tags.size() <= 1) {
                    callLogHolder.getGroupText().setText(tags.get(0));
                    callLogHolder.getGroupCountText().setVisibility(View.GONE);
                } else {
                    // For example, groups [Family, Work, Gym] show Family followed by " +2".
                    int remainingTagCount = tags.size() - 1;
                    callLogHolder.getGroupText().setText(tags.get(0));
                    callLogHolder.getGroupCountText().setVisibility(View.VISIBLE);
                    callLogHolder.getGroupCountText().setText(" +" + remainingTagCount);
                }

                callLogHolder.getGroupText().setId(position);
                // In selection mode, a tap on the tag toggles selection like the rest of the row;
                // otherwise it reports onGroupClick.
                callLogHolder.getGroupText().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int position = view.getId();
                        if (selectionMode) {
                            boolean selection = ((Contact) items.get(position)).isChecked();
                            selection = !selection;
                            if (selection) {
                                callLogHolder.getCallLogLayout().setBackgroundResource(ThemeManager.cardBackgroundColor);
                                callLogHolder.getSelectedIcon().setVisibility(View.VISIBLE);
                            } else {
                                callLogHolder.getCallLogLayout().setBackgroundResource(R.color.fulltransparent);
                                callLogHolder.getSelectedIcon().setVisibility(View.GONE);
                            }
                            ((Contact) items.get(position)).setChecked(selection);
                            if (itemListener != null) {
                                itemListener.onItemSelectionChanged(selection, position);
                            }
                        } else {
                            if (itemListener != null) {
                                itemListener.onGroupClick(position);
                            }
                        }
                    }
                });
            }

            // Restyles from the checked flag on every bind, so a recycled row shows this
            // contact's selection state.
            if (selectionMode) {
                callLogHolder.getSelectedIcon().setId(position);
                if (contact.isChecked()) {
                    callLogHolder.getCallLogLayout().setBackgroundResource(ThemeManager.cardBackgroundColor);
                    callLogHolder.getSelectedIcon().setVisibility(View.VISIBLE);
                } else {
                    callLogHolder.getCallLogLayout().setBackgroundResource(R.color.fulltransparent);
                    callLogHolder.getSelectedIcon().setVisibility(View.GONE);
                }
            } else {
                callLogHolder.getSelectedIcon().setVisibility(View.GONE);
                callLogHolder.getCallLogLayout().setBackgroundResource(R.color.fulltransparent);
            }

            // getDate() carries the timestamp text passed to TimeFormatUtils.
            String subtitle = TimeFormatUtils.formatTimestamp(contact.getDate());
            callLogHolder.getDateText().setText(subtitle);

            // With showOperatorLogo, the operator logo replaces the contact picture and initial.
            // The operator is read from getOperator(). CarrierLogoResolver returns -1 when it has no
            // logo, and phone_icon is used then, as it is for a null operator.
            if (this.showOperatorLogo) {
                callLogHolder.getContactImage().setVisibility(View.GONE);
                callLogHolder.getContactName().setVisibility(View.GONE);
                callLogHolder.getOperatorImage().setVisibility(View.VISIBLE);
                String operator = contact.getOperator();
                if (operator != null) {
                    int opResId = CarrierLogoResolver.getLogoResId(operator);
                    if (opResId != -1) {
                        callLogHolder.getOperatorImage().setImageResource(opResId);
                    } else {
                        callLogHolder.getOperatorImage().setImageResource(R.drawable.phone_icon);
                    }
                } else {
                    callLogHolder.getOperatorImage().setImageResource(R.drawable.phone_icon);
                }
            } else {
                callLogHolder.getOperatorImage().setVisibility(View.GONE);
                callLogHolder.getContactImage().setVisibility(View.VISIBLE);

                // getPhoto() holds the picture URL. When present, the picture is shown as a
                // circle, and the initial is hidden but keeps its layout space (INVISIBLE).
                String imageUrl = contact.getPhoto();

                if (imageUrl != null && !TextUtils.isEmpty(imageUrl)) {
                    // Loads the picture as a centre-cropped Bitmap, with the person icon as a
                    // placeholder. setResource below takes over display of the result, so the
                    // bitmap is drawn as a circle instead of as loaded.
                    Glide.with(callLogHolder.itemView.getContext())
                            .load(contact.getPhoto())
                            .asBitmap()
                            .placeholder(android.support.v4.content.ContextCompat.getDrawable(context, R.drawable.ic_person_black_24dp))
                            .centerCrop()
                            .into(new com.bumptech.glide.request.target.BitmapImageViewTarget(callLogHolder.getContactImage()) {
                                @Override
                                protected void setResource(Bitmap bitmap) {
                                    // A failure while building the circular drawable is swallowed,
                                    // and the image view keeps whatever it already showed. The
                                    // stack trace is printed only when AppConstants.DEBUG is set.
                                    try {
                                        android.support.v4.graphics.drawable.RoundedBitmapDrawable circularBitmapDrawable =
                                                android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
                                        circularBitmapDrawable.setCircular(true);
                                        callLogHolder.getContactImage().setImageDrawable(circularBitmapDrawable);
                                    } catch (Exception e) {
                                        if (AppConstants.DEBUG) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });
                    callLogHolder.getContactName().setVisibility(View.INVISIBLE);
                } else {
                    // Without a picture, a random material colour fills the image and the
                    // upper-cased first letter of callerId is drawn on top. A null or empty callerId
                    // shows "?". A picture load still pending for the row's last contact is cleared
                    // first.
                    Glide.clear(callLogHolder.getContactImage());
                    callLogHolder.getContactImage().setImageResource(ColorUtils.randomMaterialColor());
                    callLogHolder.getContactName().setVisibility(View.VISIBLE);
                    String name = callerId;
                    if (TextUtils.isEmpty(name)) {
                        callLogHolder.getContactName().setText("?");
                    } else if (name.length() > 0) {
                        // For example, a callerId of "maria" gives "M".
                        name = name.substring(0, 1);
                        callLogHolder.getContactName().setText(name.toUpperCase());
                    }
                }
            }

            // Call/message type codes: 1 received, 2 outgoing, 3/4 missed, 5/6 rejected, 100 sms received, 200 sms sent
            String type = contact.getCallType();

            // A null code hides the icon. A non-null code outside the listed ones keeps the icon
            // visible, showing whatever image the holder last had.
            if (type != null) {
                callLogHolder.getCallTypeIcon().setVisibility(View.VISIBLE);
                if (type.equals("3") || type.equals("4")) {
                    callLogHolder.getCallTypeIcon().setImageResource(R.drawable.ic_call_missed_black_24dp);
                } else if (type.equals("2")) {
                    callLogHolder.getCallTypeIcon().setImageResource(R.drawable.ic_call_made_black_24dp);
                } else if (type.equals("1")) {
                    callLogHolder.getCallTypeIcon().setImageResource(R.drawable.ic_call_received_black_24dp);
                } else if (type.equals("5") || type.equals("6")) {
                    callLogHolder.getCallTypeIcon().setImageResource(R.drawable.ic_call_rejected_black_24dp);
                } else if (type.equals("200")) {
                    callLogHolder.getCallTypeIcon().setImageResource(R.drawable.ic_message_send_24dp);
                } else if (type.equals("100")) {
                    callLogHolder.getCallTypeIcon().setImageResource(R.drawable.ic_message_black_24dp);
                }

            } else {
                callLogHolder.getCallTypeIcon().setVisibility(View.GONE);
            }


        }
    }

    /**
     * Header rows read their label from a LabelHolder item; a null item leaves the text unchanged.
     */
    private void bindHeaderViewHolder(HeaderViewHolder headerHolder, int position) {
        LabelHolder header = (LabelHolder) items.get(position);
        if (header != null) {
            headerHolder.getHeaderText().setText(header.getLabel());
        }
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * Holds the views of one native-ad row. Being a static nested class it has no adapter
     * instance, which is why bindAd reads the static appContext and nativeAd.
     */
    public static class NativeAdViewHolder extends RecyclerView.ViewHolder {

        private TextView adTitle;
        private TextView adBody;
        private TextView adSocialContext;
        private Button adCallToAction;
        private ImageView adIcon;
        private LinearLayout adChoicesContainer;

        /**
         * Looks up the ad views once, when the row is created, so bindAd only has to set their
         * content.
         */
        public NativeAdViewHolder(View view) {
            super(view);
            this.adTitle = (TextView) view.findViewById(R.id.native_ad_title);
            this.adBody = (TextView) view.findViewById(R.id.native_ad_body);
            this.adSocialContext = (TextView) view.findViewById(R.id.native_ad_social_context);
            this.adCallToAction = (Button) view.findViewById(R.id.native_ad_call_to_action);
            this.adIcon = (ImageView) view.findViewById(R.id.native_ad_icon);
            this.adChoicesContainer = (LinearLayout) view.findViewById(R.id.ad_choices_container);
        }

        /**
         * A null ad returns at once and leaves every view as it was, which is how rows bind before
         * an ad has loaded.
         */
        public void bindAd(com.facebook.ads.NativeAd nativeAd) {
            if (nativeAd != null) {
                adTitle.setText(nativeAd.getAdTitle());
                adBody.setText(nativeAd.getAdBody());
                adSocialContext.setText(nativeAd.getAdSocialContext());
                adCallToAction.setText(nativeAd.getAdCallToAction());
                com.facebook.ads.NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), adIcon);
                // Clears the container first, so a rebound row holds a single AdChoicesView
                // instead of stacking another one on each bind.
                adChoicesContainer.removeAllViews();
                // Built from the static nativeAd, not from the parameter. When bindAd is called
                // from onBindViewHolder with a non-null ad, the two are the same object.
                com.facebook.ads.AdChoicesView adChoicesView = new com.facebook.ads.AdChoicesView(appContext, CallLogAdapter.nativeAd, true);
                adChoicesContainer.addView(adChoicesView, 0);
            }
        }
    }

}
