/*
 * Supplies rows for a navigation spinner or list from ThemeOption items. Each row inflates
 * list_item_title_navigation, and a convertView passed in by Android is reused. The collapsed view
 * shows only the title in white with the icon hidden, while the drop-down view shows both the
 * colour icon and the title. Item ids are simply the positions.
 */
package com.eldetec.findnow.numberfinderapp.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldetec.findnow.numberfinderapp.R;

import java.util.ArrayList;

public class NavigationAdapter extends BaseAdapter {
	/**
	 * Kept by reference, so changes the owner makes to the list show after notifyDataSetChanged.
	 */
	private ArrayList<ThemeOption> items;
	private Context context;
	
	/**
	 * Refer to the row bound most recently; each getView or getDropDownView call reassigns them,
	 * so they hold no per-row state.
	 */
	private ImageView iconView;
	private TextView titleView;
	
	public NavigationAdapter(Context context, ArrayList<ThemeOption> items){
		this.items = items;
		this.context = context;
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override 
	public View getView(int position, View convertView, ViewGroup parent) {
		View viewItem = convertView;
		if(viewItem == null){
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflating with a null parent ignores the root layout params from the XML.
			viewItem = inflater.inflate(R.layout.list_item_title_navigation, null);
		}
		
		iconView = (ImageView)viewItem.findViewById(R.id.imgIcon);
		titleView = (TextView)viewItem.findViewById(R.id.txtTitle);

            titleView.setTextColor(context.getResources().getColor(R.color.white));

        iconView.setImageResource(items.get(position).getColorResId());
		iconView.setVisibility(View.GONE);
		titleView.setText(items.get(position).getTitle());
		
		return viewItem;
	}

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View viewItem = convertView;
        if(viewItem == null){
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            viewItem = inflater.inflate(R.layout.list_item_title_navigation, null);
        }

        iconView = (ImageView)viewItem.findViewById(R.id.imgIcon);
        titleView = (TextView)viewItem.findViewById(R.id.txtTitle);
        iconView.setImageResource(items.get(position).getColorResId());
        titleView.setText(items.get(position).getTitle());
        return viewItem;
    }
}
