/*
 * Shows places as rows with the place's address text and a radio button. Only the row whose
 * position equals the selected position set by the owner is checked; the start value of -1 matches
 * no row. Rows are recycled through a ViewHolder stored under a view tag.
 */
package com.syrelio.smart_field.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.syrelio.logging.AppLogging;
import com.syrelio.smart_field.R;
import com.syrelio.smart_field.models.Address;
import com.syrelio.smart_field.models.placemodel.Place;

public class SelectPlaceAutoCheckInAdapter extends ArrayAdapter<Place> {

    public static final String TAG = SelectPlaceAutoCheckInAdapter.class.getSimpleName();
    private LayoutInflater layoutInflater;
    /**
     * -1 leaves every radio button unchecked. The value is read only in getView, so a change shows
     * when rows are next bound.
     */
    private int selectedItemPosition = -1;
    private AppLogging appLogging = AppLogging.getInstance();
    private Context context;

    public SelectPlaceAutoCheckInAdapter(Context context, int resourceId) {
        super(context, resourceId);
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
    }

    public void setSelectedItemPosition(int selectedItemPosition) {
        this.selectedItemPosition = selectedItemPosition;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        Place item = getItem(position);
        if (null == convertView) {
            convertView = layoutInflater.inflate(R.layout.layout_select_place_list_cell, null);
            holder = new ViewHolder();
            holder.txtPlaceName = (TextView) convertView.findViewById(R.id.lg_sf_txt_place_name);
            holder.rdoBtnSelectPlace = (RadioButton) convertView.findViewById(R.id.lg_sf_rdo_btn_select_place);
            convertView.setTag(R.integer.key_list_adapter_holder_id, holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag(R.integer.key_list_adapter_holder_id);
        }

        // The fallback string resource is used only when the place has no Address object.
        String addressStr = context.getString(R.string.address_not_available);
        Address address = item.getAddress();
        if(null != address) {
            addressStr = item.getAddress().getAddress();
        }

        holder.txtPlaceName.setText(addressStr);
        // The checked state is set in both branches because a recycled row may still be checked
        // from another position.
        if (selectedItemPosition == position) {
            holder.rdoBtnSelectPlace.setChecked(true);
        }
        else {
            holder.rdoBtnSelectPlace.setChecked(false);
        }

        return convertView;
    }

    /**
     * A buffer object kept collected in order to avoid unwanted frequent calling of
     * 'findViewById()'.
     */
    static class ViewHolder {
        public TextView txtPlaceName;
        public RadioButton rdoBtnSelectPlace;
    }

}
