/*
 * Lists sites with their id and name and shows an indicator only on rows whose site is flagged as
 * current. Rows are recycled: a view tagged "child" under header_tag carries its ViewHolder under
 * cell_data, and any other view is replaced by a newly inflated row. The indicator's typeface
 * comes from the application class and is set once per inflated row.
 */
package com.syrelio.smart_field.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.syrelio.smart_field.R;
import com.syrelio.smart_field.models.sitemodel.Site;
import com.syrelio.smart_field.ui.TeampPilotApplication;

public class SiteAdapter extends ArrayAdapter<Site> {

    private static final String TAG = SiteAdapter.class.getSimpleName();
    private LayoutInflater mInflater;
    private Context mContext;


    public SiteAdapter(Context con, int resource){
        super(con, resource);
        mContext = con;
        mInflater = LayoutInflater.from(con);
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        Site item = getItem(position);

        // Check for reusable view, if not available inflate a new one.
        if (null != convertView && convertView.getTag(R.integer.header_tag).equals("child")) {
            holder = (ViewHolder) convertView.getTag(R.integer.cell_data);
        } else {
            convertView = mInflater.inflate(R.layout.layout_site_list_cells, null);
            holder = new ViewHolder();

            // Get component references
            holder.txtSiteId = (TextView) convertView.findViewById(R.id.lg_sf_txt_site_id);
            holder.txtSiteName = (TextView) convertView.findViewById(R.id.lg_sf_txt_site_name);
            holder.currentLocationIndicator = (TextView) convertView.findViewById(R.id.lg_sf_current_location_indicator);
            // The typeface is applied once at inflation, and a recycled row keeps it.
            holder.currentLocationIndicator.setTypeface(TeampPilotApplication.getTypeFace(mContext));

            convertView.setTag(R.integer.header_tag, "child");
            convertView.setTag(R.integer.cell_data, holder);
        }

        if (null != holder) {
            // Bind the data efficiently with the holder.
            String siteIdStr = (null != item.getSiteId()) ? item.getSiteId() : "Site Id Not available";
            holder.txtSiteId.setText(siteIdStr);

            String siteNameStr = (null != item.getSiteName()) ? item.getSiteName() : "Site Name Not available";
            holder.txtSiteName.setText(siteNameStr);

        }

        // Visibility is set both ways because a recycled row may have shown the indicator for
        // another site.
        if(item.isCurrent()) {
            holder.currentLocationIndicator.setVisibility(View.VISIBLE);
        }
        else {
            holder.currentLocationIndicator.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * A buffer object kept collected in order to avoid unwanted frequent
     * calling of 'findViewById()'.
     */
    static class ViewHolder {
        public TextView txtSiteId;
        public TextView txtSiteName;
        public TextView currentLocationIndicator;
    }
}
