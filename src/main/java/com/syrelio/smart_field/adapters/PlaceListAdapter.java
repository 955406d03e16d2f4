/*
 * Renders the places of a route as a numbered list. Each row shows the place's position in the
 * list, its title and its address, with fallback strings when either is blank, and a status icon
 * chosen from the place status. getView inflates a row once, sets the application typeface on the
 * name and address views, and caches the views in a ViewHolder tag. Recycled rows skip that setup
 * and are only rebound.
 */
package com.syrelio.smart_field.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrelio.smart_field.R;
import com.syrelio.smart_field.models.placemodel.Place;
import com.syrelio.smart_field.ui.TeampPilotApplication;

public class PlaceListAdapter extends ArrayAdapter<Place> {
    private Context context;
    private LayoutInflater mInflater;

    public PlaceListAdapter(Context context, int resource) {
        super(context, resource);
        this.context = context;
        this.mInflater = (LayoutInflater) LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Place place = getItem(position);
        PlaceListAdapter.ViewHolder holder = null;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.layout_place_list_cell, null);
            holder = new PlaceListAdapter.ViewHolder();
            holder.txtPlaceOrderInRoute = (TextView) convertView.findViewById(R.id.lg_sf_txt_list_cell_no);
            holder.txtPlaceName = (TextView) convertView.findViewById(R.id.lg_sf_txt_place_name);
            holder.txtPlaceName.setTypeface(TeampPilotApplication.getTypeFace(context));
            holder.txtPlaceAddress = (TextView) convertView.findViewById(R.id.lg_sf_txt_place_address);
            holder.txtPlaceAddress.setTypeface(TeampPilotApplication.getTypeFace(context));
            holder.imgPlaceStatusImage = (ImageView) convertView.findViewById(R.id.lg_sf_img_place_status);
            convertView.setTag(R.integer.key_list_adapter_holder_id, holder);
        } else {
            holder = (PlaceListAdapter.ViewHolder) convertView.getTag(R.integer.key_list_adapter_holder_id);
        }

        // Status 5 shows visited_icon and status 4 shows task_checked_in_big. Any other status
        // hides the icon with INVISIBLE, which keeps its space in the layout, unlike GONE.
        if(place.getPlaceStatus() == 5){
            holder.imgPlaceStatusImage.setImageDrawable(context.getResources().getDrawable(R.drawable.visited_icon));
            holder.imgPlaceStatusImage.setVisibility(View.VISIBLE);
        }else if(place.getPlaceStatus() == 4){
            holder.imgPlaceStatusImage.setImageDrawable(context.getResources().getDrawable(R.drawable.task_checked_in_big));
            holder.imgPlaceStatusImage.setVisibility(View.VISIBLE);
        }else{
            holder.imgPlaceStatusImage.setVisibility(View.INVISIBLE);
        }

        // Numbering is 1-based from the adapter position, so position 0 shows "1". The numbers
        // follow the current order of items in the adapter.
        holder.txtPlaceOrderInRoute.setText(String.valueOf(position + 1));
        // place.getAddress() must be non-null, because both the title and the address are read
        // from it without a check.
        String placeTitle =  place.getAddress().getTitle();
        // A null or whitespace-only title shows title_not_available. The address below follows the
        // same rule with address_not_available.
        if(placeTitle != null && !placeTitle.trim().equals("")){
            holder.txtPlaceName.setText(placeTitle);
        }else{
            holder.txtPlaceName.setText(context.getString(R.string.title_not_available));
        }
        String placeAddress =  place.getAddress().getAddress();
        if(placeAddress != null && !placeAddress.trim().equals("")){
            holder.txtPlaceAddress.setText(placeAddress);
        }else{
            holder.txtPlaceAddress.setText(context.getString(R.string.address_not_available));
        }

        return convertView;
    }

    /**
     * Views of one place row, cached under key_list_adapter_holder_id.
     */
    static class ViewHolder {

        public TextView txtPlaceOrderInRoute;
        public TextView txtPlaceName;
        public TextView txtPlaceAddress;
        public ImageView imgPlaceStatusImage;
    }
}
