/*
 * Renders a list of offices. Each row shows the office name, its address and an indicator that is
 * visible only for the office the user is currently present at. getView inflates a row once,
 * applies the application typeface to its three text views and caches them in a ViewHolder tag.
 * Recycled rows skip that setup and are only rebound.
 */
package com.syrelio.smart_field.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.syrelio.smart_field.R;
import com.syrelio.smart_field.models.officemodel.Office;
import com.syrelio.smart_field.ui.TeampPilotApplication;

public class OfficeListAdapter extends ArrayAdapter<Office> {
    private Context context;
    private LayoutInflater mInflater;

    public OfficeListAdapter(Context context, int resource) {
        super(context, resource);
        this.context = context;
        this.mInflater = (LayoutInflater) LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Office office = getItem(position);
        OfficeListAdapter.ViewHolder holder = null;

        // The typeface is applied only on inflation. A recycled view keeps it, so it is not set
        // again on each bind.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.layout_office_list_cell, null);
            holder = new OfficeListAdapter.ViewHolder();
            holder.officeName = (TextView) convertView.findViewById(R.id.lg_sf_txt_office_name);
            holder.officeName.setTypeface(TeampPilotApplication.getTypeFace(context));
            holder.officeAddress = (TextView) convertView.findViewById(R.id.lg_sf_txt_office_address);
            holder.officeAddress.setTypeface(TeampPilotApplication.getTypeFace(context));
            holder.currentLocationIndicator = (TextView) convertView.findViewById(R.id.lg_sf_current_location_indicator);
            holder.currentLocationIndicator.setTypeface(TeampPilotApplication.getTypeFace(context));
            convertView.setTag(R.integer.key_list_adapter_holder_id, holder);
        } else {
            holder = (OfficeListAdapter.ViewHolder) convertView.getTag(R.integer.key_list_adapter_holder_id);
        }


        holder.officeName.setText(office.getOfficeName());
        // An office without an address object shows an empty line, which also replaces the text of
        // the office this recycled row showed before.
        String officeAddress = "";
        if(office.getOfficeAddress() != null){
            officeAddress = office.getOfficeAddress().getAddress();
        }
        holder.officeAddress.setText(officeAddress);

        // Visibility is set in both branches, because a recycled row may carry the previous
        // office's indicator state.
        if(office.isCurrentlyPresent()){
            holder.currentLocationIndicator.setVisibility(View.VISIBLE);
        }else{
            holder.currentLocationIndicator.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Text views of one office row, cached under key_list_adapter_holder_id.
     */
    static class ViewHolder {

        public TextView officeName;
        public TextView officeAddress;
        public TextView currentLocationIndicator;
    }
}
