/*
 * A PreferenceCategory that, on Android versions before Lollipop, makes its title bold and tints
 * it with the theme's colorAccent at bind time. The four constructors pass straight through to the
 * matching superclass ones. On Lollipop and later, binding behaves exactly as in
 * PreferenceCategory.
 */
package com.eldetec.findnow.numberfinderapp.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v7.preference.PreferenceCategory;
import android.support.v7.preference.PreferenceViewHolder;
import android.util.AttributeSet;
import android.widget.TextView;

import com.eldetec.findnow.numberfinderapp.R;

public class PreferenceCategoryFix extends PreferenceCategory {
    /**
     * A one-entry attribute array, so index 0 of the TypedArray that obtainStyledAttributes
     * returns is colorAccent.
     */
    private static final int[] accentAttrs = new int[]{ R.attr.colorAccent };

    public PreferenceCategoryFix(final Context context, final AttributeSet attrs,
                                 final int defStyleAttr,
                                 final int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public PreferenceCategoryFix(final Context context, final AttributeSet attrs,
                                 final int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    public PreferenceCategoryFix(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
    }

    public PreferenceCategoryFix(final Context context)
    {
        super(context);
    }

    @Override
    public void onBindViewHolder(final PreferenceViewHolder holder)
    {
        super.onBindViewHolder(holder);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            final TextView title = (TextView) holder.findViewById(android.R.id.title);
            if (title != null) {
                // The TypedArray is recycled after use, as the framework requires; if the theme
                // has no colorAccent, getColor returns the fallback constant.
                final TypedArray theme = getContext().obtainStyledAttributes(accentAttrs);
                title.setTypeface(null, Typeface.BOLD);
                if (theme.length() > 0)
                    title.setTextColor(theme.getColor(0, 0xff4081));
                theme.recycle();
            }
        }
    }
}
