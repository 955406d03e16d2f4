/*
 * Lists site surveys with the survey address and a formatted survey time, recycling rows through a
 * ViewHolder kept as a view tag. A view is reused only when its header tag reads "child";
 * otherwise a new row is inflated and tagged. The time text comes from getDueDateString, which
 * marks same-day times as "Today" and shows other times with their day and month.
 */
package com.syrelio.smart_field.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.syrelio.smart_field.R;
import com.syrelio.smart_field.models.Address;
import com.syrelio.smart_field.models.site_survey_model.SiteSurvey;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SiteSurveyTaskAdapter extends ArrayAdapter<SiteSurvey> {

    private static final String TAG = SiteSurveyTaskAdapter.class.getSimpleName();
    private LayoutInflater mInflater;
    private Context mContext;

    public SiteSurveyTaskAdapter(Context con, int resource){
        super(con, resource);
        mContext = con;
        mInflater = LayoutInflater.from(con);
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        SiteSurvey item = getItem(position);

        // Check for reusable view, if not available inflate a new one.
        if (null != convertView && convertView.getTag(R.integer.header_tag).equals("child")) {
            // Null views and views without the "child" mark are not reused, so cell_data is cast
            // only on rows this adapter tagged.
            holder = (ViewHolder) convertView.getTag(R.integer.cell_data);
        } else {
            convertView = mInflater.inflate(R.layout.layout_survey_task_list_cell, null);
            holder = new ViewHolder();

            // Get component references
            holder.txtSurveyAddress = (TextView) convertView.findViewById(R.id.lg_sf_surveyAddress);
            holder.txtSurveyDate = (TextView) convertView.findViewById(R.id.lg_sf_surveyDate);
            holder.layoutContainer = convertView.findViewById(R.id.lg_sf_layoutContainer);

            convertView.setTag(R.integer.header_tag, "child");
            convertView.setTag(R.integer.cell_data, holder);
        }

        if (null != holder) {
            // Bind the data efficiently with the holder.
            String addressStr;
            // A missing Address and an Address with null text both end in the same fallback
            // string.
            Address surveyAddress = item.getSurveyAddress();
            if (surveyAddress != null) {
                addressStr = surveyAddress.getAddress();
            }
            else {
                addressStr = null;
            }
            addressStr = (null != addressStr) ? addressStr: "Address Not Available";
            holder.txtSurveyAddress.setText(addressStr);

            // getSurveyTime is read as milliseconds since the epoch.
            String dateStr = getDueDateString(item.getSurveyTime());
            holder.txtSurveyDate.setText(dateStr);

        }

        return convertView;
    }

    /**
     * Calendar fields of now and of dueTime are compared in the default time zone. A match on
     * year, month and day yields "Today, " plus the h:mm a time, e.g. 09:30 gives "Today, 9:30
     * AM". Any other day yields the day, short month and time without the year, so a survey a year
     * away reads the same as one on that date this year.
     */
    private String getDueDateString(long dueTime) {
        Calendar cal = Calendar.getInstance();
        int currentYear = cal.get(Calendar.YEAR);
        int currentMonth = cal.get(Calendar.MONTH);
        int currentDate = cal.get(Calendar.DATE);
        Date currentDateObject = new Date(dueTime);
        // Today's fields must be read before this line because setTime replaces the calendar's
        // time.
        cal.setTime(new Date(dueTime));
        int yearForDueTime = cal.get(Calendar.YEAR);
        int monthForDueTime = cal.get(Calendar.MONTH);
        int datForDueTime = cal.get(Calendar.DATE);

        String dueDateString = "";

        if (currentYear == yearForDueTime && currentMonth == monthForDueTime && currentDate == datForDueTime) {
            SimpleDateFormat format = new SimpleDateFormat("h:mm a");
            dueDateString = "Today, " + format.format(currentDateObject);
        } else {
            SimpleDateFormat format = new SimpleDateFormat("d MMM, h:mm a");
            dueDateString = format.format(currentDateObject);
        }

        return dueDateString;
    }

    /**
     * A buffer object kept collected in order to avoid unwanted frequent
     * calling of 'findViewById()'.
     */
    static class ViewHolder {
        public TextView txtSurveyAddress;
        public TextView txtSurveyDate;
        public View layoutContainer;
    }
}
