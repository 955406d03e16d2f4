/*
 * Supplies the rows of a spinner that lets the user pick a task, shown by its activity type and
 * site. The closed spinner, built by getView, shows only the site's second name in brackets. The
 * open list, built by getDropDownView, shows the activity name, the site title and a check mark
 * that follows each task's selected flag. A task whose id equals ACTIVITY_SITE_DEFAULT_ITEM_ID
 * acts as a prompt row and shows the activity_site string instead of site data. Activity names
 * come from ActivityFormMappingCollection through getTaskType.
 */
package com.syrelio.smart_field.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.syrelio.smart_field.R;
import com.syrelio.smart_field.models.taskmodel.ActivityFormMappingCollection;
import com.syrelio.smart_field.models.taskmodel.Task;

public class ActivitySiteSpinnerAdapter extends ArrayAdapter<Task> implements SpinnerAdapter {

    private static final String TAG = "ActivitySiteSpinnerAdapter";
    private Context mContext;
    private LayoutInflater mInflater;


    /**
     * Task id that marks the prompt row. Rows with this id never call getSite(), so such a task
     * needs no site.
     */
    public static final int ACTIVITY_SITE_DEFAULT_ITEM_ID = -1001;

    public ActivitySiteSpinnerAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

     @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View listView = convertView;
         Task fileNode = getItem(position);
        ViewHolder holder = null;
        // A recycled row is reused only if this method tagged it "child". getView stores a
        // ViewHolder under the same header_tag key, so a view from there fails the equals check
        // and a fresh drop-down row is inflated.
        if (listView != null && listView.getTag(R.integer.header_tag).equals("child")) {
            holder = (ViewHolder) listView.getTag(R.integer.key_list_adapter_holder_id);
        } else {
            listView = mInflater.inflate(R.layout.layout_offline_travel_activity_site_cell_row, null);
            holder = new ViewHolder();
            holder.txtActivityType = (TextView) listView.findViewById(R.id.lg_sf_txtActivityType);
            holder.txtSiteNameSiteId = (TextView) listView.findViewById(R.id.lg_sf_txtSiteNameSiteId);
            holder.rdoBtn = (CheckedTextView) listView.findViewById(R.id.lg_sf_rdobtn);
            holder.layoutContainer = (View) listView.findViewById(R.id.lg_sf_layoutContainer);
            listView.setTag(R.integer.key_list_adapter_holder_id, holder);
        }

         if (holder != null) {

             if (fileNode.getTaskId()  != ACTIVITY_SITE_DEFAULT_ITEM_ID) {

                 // For example, a task whose site title is "Depot" and second name is "D-4" gives
                 // the activity name plus " at" on the first line and "Depot (D-4)" on the second.
                 holder.txtActivityType.setText(getTaskType(fileNode.getTaskType())+" at" );
                 holder.txtSiteNameSiteId.setText(fileNode.getSite().getAddress().getTitle() + " (" + fileNode.getSite().getPlaceSecondName() + ")" );

                 holder.txtSiteNameSiteId.setVisibility(View.VISIBLE);
             } else {
                 holder.txtActivityType.setText(mContext.getString(R.string.activity_site));
                 // The second line is hidden rather than blanked, so the prompt row shows a single
                 // line of text.
                 holder.txtSiteNameSiteId.setVisibility(View.GONE);
             }


            // The check state is set in both branches, because a recycled row may still show the
            // previous task's state.
            if (fileNode.isSelected()) {
                holder.rdoBtn.setChecked(true);
            } else {
                holder.rdoBtn.setChecked(false);
            }
            // Tagging the check mark with its task lets a handler on that view find the task the
            // row shows.
            holder.rdoBtn.setTag(fileNode);
        }
        // These tags are set on every call, including reuse, so each drop-down row this method
        // returns carries the "child" marker tested above.
        listView.setTag(R.integer.header_tag, "child");
        listView.setTag(R.integer.cell_data, holder);
        listView.setTag(fileNode);
        return listView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View listView = convertView;
        Task fileNode = getItem(position);
        ViewHolder holder = null;
        // For the closed spinner, the holder is kept under header_tag, and the task tag is set
        // only when the view is first inflated.
        if (listView == null) {
            listView = mInflater.inflate(R.layout.textview, null);
            holder = new ViewHolder();
            holder.txtSiteNameSiteId = (TextView) listView.findViewById(R.id.lg_sf_textview_spinner);
            listView.setTag(R.integer.header_tag, holder);
            listView.setTag(fileNode);
        } else {
            holder = (ViewHolder) listView.getTag(R.integer.header_tag);
        }
        if (holder != null) {
            if (fileNode.getTaskId() != ACTIVITY_SITE_DEFAULT_ITEM_ID) {
                // A null second name shows "(Site Id Not available)"; otherwise, for example,
                // "D-4" is shown as "(D-4)".
                holder.txtSiteNameSiteId.setText(fileNode.getSite().getPlaceSecondName() != null ? "(" + fileNode.getSite().getPlaceSecondName() + ")" : "(Site Id Not available)");
            } else {
                holder.txtSiteNameSiteId.setText(mContext.getString(R.string.activity_site));
            }

        }

        return listView;
    }

    /**
     * Looks up the display name by the type's decimal string, so type 7 is looked up as "7". A
     * null or blank result becomes the fixed fallback, so callers always get non-empty text.
     */
    private String getTaskType(int taskType) {
        String sectorName = ActivityFormMappingCollection.getInstance().getActivityNameForActivityId(String.valueOf(taskType));

        // If The Function value is not Available in the Collection, then Pass some other Value as the Default Value
        if (sectorName == null || sectorName.trim().length() <= 0) {
            sectorName = "Not Defined in the system";
        }
        return sectorName;
    }



    /**
     * Caches one row's child views. Drop-down rows fill all four fields; closed-spinner views fill
     * only txtSiteNameSiteId.
     */
    static class ViewHolder {
        public TextView txtActivityType;
        public TextView txtSiteNameSiteId;
        public CheckedTextView rdoBtn;
        public View layoutContainer;

    }


}
