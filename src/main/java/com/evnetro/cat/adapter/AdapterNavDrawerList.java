/*
 * Draws each drawer row from the list that ActivityMain hands in, reusing a recycled row when
 * there is one. The title always comes from the item, while the item's type decides the icon. For
 * a suggested app, Picasso loads its icon address, showing a loading image and an error image when
 * needed. Any other item shows its drawable resource.
 */
package com.evnetro.cat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnetro.cat.R;
import com.evnetro.cat.model.NavDrawerItem.DrawerItem;
import com.evnetro.cat.model.NavDrawerItem.Main_DrawerItem;
import com.evnetro.cat.model.NavDrawerItem.SuggestedApp_DrawerItem;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Rows of the navigation drawer: an icon and a title; a suggested app's icon is loaded from its
 * address.
 */
public class AdapterNavDrawerList extends ArrayAdapter<DrawerItem> {

    public AdapterNavDrawerList(Context context, List<DrawerItem> items) {
        super(context, R.layout.drawer_list_item, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // A row is inflated only when the list has no recycled one to offer.
        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(R.layout.drawer_list_item, parent, false);
        }
        ImageView icon = (ImageView) row.findViewById(R.id.drawerIcon);
        TextView title = (TextView) row.findViewById(R.id.drawerTitle);

        DrawerItem item = getItem(position);
        title.setText(item.title);
        if (item instanceof SuggestedApp_DrawerItem) {
            Picasso.with(getContext()).load(((SuggestedApp_DrawerItem) item).appIconAddress)
                    .placeholder(R.drawable.ic_loadingimage).error(R.drawable.ic_errorimage).into(icon);
        } else {
            // a recycled row may still wait for a suggested app's icon
            Picasso.with(getContext()).cancelRequest(icon);
            // Every item that is not a suggested app is cast to Main_DrawerItem, the only other
            // kind that loadDrawerItems adds.
            icon.setImageResource(((Main_DrawerItem) item).imageResourceID);
        }
        return row;
    }
}
