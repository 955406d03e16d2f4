/*
 * Supplies the rows of a spinner for choosing a travel location as a start or end address. getView
 * (closed spinner) and getDropDownView (open list) pick the shown text the same way. Four negative
 * sentinel ids stand for prompt rows and manual-entry rows and show fixed strings, and any other
 * location shows its address. Only drop-down rows carry a check mark, which mirrors each
 * location's selected flag. View holders are cached in view tags, so recycled rows skip the layout
 * lookups.
 */
package com.syrelio.smart_field.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.syrelio.smart_field.R;
import com.syrelio.smart_field.models.travelReimbursementModel.OfflineLocation;

public class AddressSpinnerAdapter extends ArrayAdapter<OfflineLocation> {

    private static final String TAG = "ActivitySiteSpinnerAdapter";
    private Context mContext;
    private LayoutInflater mInflater;


    /**
     * Sentinel ids: -1001 and -1002 are the start and end prompts, and -1003 and -1004 are the
     * manual-entry rows for start and end. Any other id is treated as a real location and its
     * address is shown.
     */
    public static final int START_ADDRESS_DEFAULT_ITEM_ID = -1001;
    public static final int END_ADDRESS_DEFAULT_ITEM_ID = -1002;
    public static final int START_ADDRESS_MANUAL_MODE = -1003;
    public static final int END_ADDRESS_MANUAL_MODE = -1004;

    public AddressSpinnerAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View listView = convertView;
        OfflineLocation fileNode = getItem(position);
        ViewHolder holder = null;
        // A row is reused only if this method tagged it "child". getView keeps a ViewHolder under
        // header_tag, so a view from there does not equal "child" and a new drop-down row is
        // inflated.
        if (listView != null && listView.getTag(R.integer.header_tag).equals("child")) {
            holder = (ViewHolder) listView.getTag(R.integer.key_list_adapter_holder_id);
        } else {
            listView = mInflater.inflate(R.layout.layout_offline_travel_addess_adapter_cell, null);
            holder = new ViewHolder();
            holder.txtAddress = (TextView) listView.findViewById(R.id.lg_sf_txtAddress);
            holder.rdoBtn = (CheckedTextView) listView.findViewById(R.id.lg_sf_rdobtn);
            listView.setTag(R.integer.key_list_adapter_holder_id, holder);
        }

        if (holder != null) {

            if (fileNode.getId() == START_ADDRESS_DEFAULT_ITEM_ID) {
                holder.txtAddress.setText(mContext.getString(R.string.start_address));
            } else if (fileNode.getId() == END_ADDRESS_DEFAULT_ITEM_ID) {
                holder.txtAddress.setText(mContext.getString(R.string.end_address));
            } else if (fileNode.getId() == START_ADDRESS_MANUAL_MODE) {
                // Both manual-mode ids show the same manual_mode text. Only the item's id tells
                // the start and end entries apart.
                holder.txtAddress.setText(mContext.getString(R.string.manual_mode));
            } else if (fileNode.getId() == END_ADDRESS_MANUAL_MODE) {
                holder.txtAddress.setText(mContext.getString(R.string.manual_mode));
            } else {
                holder.txtAddress.setText(fileNode.getAddress());
            }
        }
        if (holder != null) {
            // The check mark is set both ways on every bind, because a recycled row may still show
            // the previous location's state.
            if (fileNode.isSelected()) {
                holder.rdoBtn.setChecked(true);
            } else {
                holder.rdoBtn.setChecked(false);
            }
            // The check mark carries its location, so a handler on it can find the item the row
            // shows.
            holder.rdoBtn.setTag(fileNode);
        }
        // These tags are set on every call, so each row returned here carries the "child" marker
        // that the reuse test reads.
        listView.setTag(R.integer.header_tag, "child");
        listView.setTag(R.integer.cell_data, holder);
        listView.setTag(fileNode);
        return listView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View listView = convertView;
        OfflineLocation fileNode = getItem(position);
        ViewHolder holder = null;

        // The closed spinner uses a smaller layout with one text view. Its holder sits under
        // header_tag and leaves rdoBtn unset.
        if (listView == null) {
            listView = mInflater.inflate(R.layout.textview, null);
            holder = new ViewHolder();
            holder.txtAddress = (TextView) listView.findViewById(R.id.lg_sf_textview_spinner);
            listView.setTag(R.integer.header_tag, holder);
            listView.setTag(fileNode);
        } else {
            holder = (ViewHolder) listView.getTag(R.integer.header_tag);
        }
        if (holder != null) {
            // This is the same id-to-text mapping as in getDropDownView. Change both together so
            // the closed and open spinner show the same label for an item.
            if (fileNode.getId() == START_ADDRESS_DEFAULT_ITEM_ID) {
                holder.txtAddress.setText(mContext.getString(R.string.start_address));
            } else if (fileNode.getId() == END_ADDRESS_DEFAULT_ITEM_ID) {
                holder.txtAddress.setText(mContext.getString(R.string.end_address));
            } else if (fileNode.getId() == START_ADDRESS_MANUAL_MODE) {
                holder.txtAddress.setText(mContext.getString(R.string.manual_mode));
            } else if (fileNode.getId() == END_ADDRESS_MANUAL_MODE) {
                holder.txtAddress.setText(mContext.getString(R.string.manual_mode));
            } else {
                holder.txtAddress.setText(fileNode.getAddress());
            }
        }
        return listView;
    }

    static class ViewHolder {
        public TextView txtAddress;
        public CheckedTextView rdoBtn;

    }


}
