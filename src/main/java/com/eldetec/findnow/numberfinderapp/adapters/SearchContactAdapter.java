/*
 * Shows contact search results, each row with a name and one number, the matched characters
 * coloured, and a round photo or a letter tile. setResults copies the results, and getItemCount
 * caps the rows at the maxCount given to the constructor. bindHolder reads the result's label to
 * tell whether the match was on the name or on a number, uses the result's index to pick which
 * number to show, and wires a click handler that passes the shown number and first name to the
 * OnNumberClickListener. Photos load through Glide and are drawn round when they arrive.
 */
package com.eldetec.findnow.numberfinderapp.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.eldetec.findnow.numberfinderapp.R;
import com.eldetec.findnow.numberfinderapp.viewholders.SearchResultViewHolder;
import com.eldetec.findnow.numberfinderapp.search.SearchResult;
import com.eldetec.findnow.numberfinderapp.search.WordSource;
import com.eldetec.findnow.numberfinderapp.utils.AppConstants;
import com.eldetec.findnow.numberfinderapp.utils.ColorUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SearchContactAdapter extends RecyclerView.Adapter<SearchResultViewHolder> {

    /**
     * Upper bound on the rows shown, however many results are held.
     */
    int maxCount;
    ArrayList<SearchResult> results = new ArrayList();
    OnNumberClickListener listener;

    @Override
    public SearchResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(SearchResultViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    public SearchContactAdapter(int maxCount) {
        this.maxCount = maxCount;
    }

    public void setListener(OnNumberClickListener listener) {
        this.listener = listener;
    }

    /**
     * The collection is copied into the adapter's own list and null empties it; results beyond
     * maxCount are kept but not shown.
     */
    public void setResults(Collection<SearchResult> results) {
        this.results.clear();
        if (results != null) {
            this.results.addAll(results);
        }
        notifyDataSetChanged();
    }

    public SearchResultViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.search_contact_view, parent, false);
        return new SearchResultViewHolder(view);
    }

    public void bindHolder(SearchResultViewHolder holder, int position) {

        SearchResult searchResult = results.get(position);
        WordSource source = searchResult.getSource();
        final Context context = holder.itemView.getContext();

        // The row shows the first entry splitWords returns for the name; the same text supplies
        // the letter for the tile below.
        SpannableStringBuilder nameSpan = new SpannableStringBuilder(source.splitWords("name").get(0));
        // A name match shows the first number; a number match shows the number at the result's
        // index, e.g. index 1 picks the contact's second number.
        int index = 0;
        if (searchResult.getLabel().equals("number")) {
            index = searchResult.getIndex();
        }

        SpannableStringBuilder numberSpan = new SpannableStringBuilder(source.splitWords("number").get(index));
        //first find the items that matches the search. and color them
        if (searchResult.getLabel().equals("name")) {
            highlightMatches(nameSpan, searchResult.getDigits(), context);
        } else if (searchResult.getLabel().equals("number")) {
            highlightMatches(numberSpan, searchResult.getDigits(), context);
        }

        holder.getCallerName().setText(nameSpan);
        holder.getCallerNumber().setText(numberSpan);
        // the view id carries the position for the click handler
        holder.itemView.setId(position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result is looked up again at click time. The first name is passed with the
                // number the row shows, and the flag tells the listener whether the match was on
                // the name.
                int position = v.getId();
                final SearchResult clickedResult = results.get(position);
                if (clickedResult.getLabel().equals("name")) {
                    if (listener != null)
                        listener.onNumberClicked(clickedResult.getSource().splitWords("number").get(0), clickedResult.getSource().splitWords("name").get(0), true);
                } else {
                    if (listener != null)
                        listener.onNumberClicked(clickedResult.getSource().splitWords("number").get(clickedResult.getIndex()), clickedResult.getSource().splitWords("name").get(0), false);
                }
            }
        });

        // With a photo key the letter tile is hidden and the centre-cropped bitmap is drawn as a
        // circle once Glide delivers it. If building the round drawable throws, the row falls back
        // to the same letter tile used when there is no key.
        if (source.getKey() != null) {
            holder.getContactText().setVisibility(View.INVISIBLE);
            // no placeholder below Lollipop
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                Glide.with(context).load(source.getKey()).asBitmap().centerCrop().into(new BitmapImageViewTarget(holder.getPhoto()) {
                    @Override
                    protected void setResource(Bitmap bitmap) {
                        try {
                            RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
                            drawable.setCircular(true);
                            holder.getPhoto().setImageDrawable(drawable);
                        } catch (Exception e) {
                            holder.getContactText().setVisibility(View.VISIBLE);
                            // The tile letter is the name's first character upper-cased, e.g.
                            // "anna" gives "A", or "?" when the name is empty.
                            if (nameSpan != null && nameSpan.length() > 0) {
                                holder.getContactText().setText(nameSpan.toString().substring(0, 1).toUpperCase());
                            } else {
                                holder.getContactText().setText("?");
                            }
                            holder.getPhoto().setImageResource(ColorUtils.randomMaterialColor());
                        }
                    }
                });
            } else {
                Glide.with(context).load(source.getKey()).asBitmap().placeholder(R.drawable.ic_person_black_24dp).centerCrop().into(new BitmapImageViewTarget(holder.getPhoto()) {
                    @Override
                    protected void setResource(Bitmap bitmap) {
                        try {
                            RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
                            drawable.setCircular(true);
                            holder.getPhoto().setImageDrawable(drawable);
                        } catch (Exception e) {
                            holder.getContactText().setVisibility(View.VISIBLE);
                            if (nameSpan != null && nameSpan.length() > 0) {
                                holder.getContactText().setText(nameSpan.toString().substring(0, 1).toUpperCase());
                            } else {
                                holder.getContactText().setText("?");
                            }
                            holder.getPhoto().setImageResource(ColorUtils.randomMaterialColor());
                        }
                    }
                });
            }
        } else {
            // Without a photo key the row always shows the letter tile, after the photo load still
            // pending for the holder's last contact is cleared. The colour is picked at random on
            // each bind, so it can change when the row is rebound.
            Glide.clear(holder.getPhoto());
            holder.getContactText().setVisibility(View.VISIBLE);
            if (nameSpan != null && nameSpan.length() > 0) {
                holder.getContactText().setText(nameSpan.toString().substring(0, 1).toUpperCase());
            } else {
                holder.getContactText().setText("?");
            }
            holder.getPhoto().setImageResource(ColorUtils.randomMaterialColor());
        }
    }

    /**
     * Each index in digitIndex gets a one-character colour span from index to index + 1; e.g.
     * indices 0 and 2 on "5550" colour the first and third characters. Each index must lie inside
     * the text, since setSpan rejects a span past its end.
     */
    private void highlightMatches(SpannableStringBuilder stringBuilder, List<Integer> digitIndex, Context context) {
        for (int index : digitIndex) {
            stringBuilder.setSpan(new ForegroundColorSpan(AppConstants.highlightColor), index, index + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
    }

    @Override
    public int getItemCount() {
        // Example: with maxCount 5 and 12 results, 5 rows are shown; with 3 results, 3 rows.
        return Math.min(maxCount, results != null ? results.size() : 0);
    }

    /**
     * Receives a tapped row's number and first name; isName is true when the result matched on the
     * name and false when it matched on a number.
     */
    public interface OnNumberClickListener {
        void onNumberClicked(String number, String name, boolean isName);
    }
}
