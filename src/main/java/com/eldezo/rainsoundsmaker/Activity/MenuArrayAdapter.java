/*
 * Feeds a list view from a list of string maps, one row per map: each row is a single TextView
 * whose text is the map's title and whose left drawable is looked up by name through
 * Utils.getResId.
 */
package com.eldezo.rainsoundsmaker.Activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eldezo.rainsoundsmaker.R;
import com.eldezo.rainsoundsmaker.model.Utils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows each menu row's title beside the drawable that its imageid names.
 */
public class MenuArrayAdapter extends BaseAdapter
{
    /**
     * Held as given, so the caller's later changes to the list reach the adapter.
     */
    private final ArrayList<HashMap<String, String>> data;

    public MenuArrayAdapter(ArrayList<HashMap<String, String>> aData)
    {
        data = aData;
    }

    @Override
    public int getCount()
    {
        return data.size();
    }

    @Override
    public Object getItem(int position)
    {
        return data.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The position serves as the id, so an id only stays with its row while no rows are
        // inserted or removed above it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Reuses the recycled row when there is one; the cast needs the root of menu_item to be a
        // TextView.
        TextView row = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.menu_item, parent, false));
        row.setText(data.get(position).get("title"));
        // An unknown drawable name gives id 0, which leaves the row with no left drawable.
        row.setCompoundDrawablesWithIntrinsicBounds(Utils.getResId(data.get(position).get("imageid"), "drawable"), 0, 0, 0);
        return row;
    }
}
