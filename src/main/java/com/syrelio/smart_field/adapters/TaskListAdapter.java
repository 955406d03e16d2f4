/*
 * Binds Task items to service-order list cells. Each cell shows a numbered title, a priority icon,
 * optional customer name and contact rows, an address, a date and time, a displayable id and a
 * status label. getView reuses any recycled view passed in, keeps its child views in a ViewHolder
 * on a tag, and hides rows or shows fallback text when a value is null or blank. Status text and
 * color come from Task's static helpers, which also take the application type and subtype from
 * TeampPilotApplication. Each bind logs the status and coordinates through the shared AppLogging
 * instance.
 */
package com.syrelio.smart_field.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrelio.logging.AppLogging;
import com.syrelio.smart_field.R;
import com.syrelio.smart_field.models.taskmodel.Task;
import com.syrelio.smart_field.ui.TeampPilotApplication;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.log4j.Level;

public class TaskListAdapter extends ArrayAdapter<Task> {

    private Context context;
    private LayoutInflater mInflater;
    /**
     * Shared logging instance, fetched once when the adapter is created.
     */
    private AppLogging appLogging = AppLogging.getInstance();

    public TaskListAdapter(Context context, int resourceId) {
        super(context, resourceId);
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Holds the cell's child views so they are looked up only when a cell is first inflated.
     */
    static class ViewHolder {
        public TextView txtTaskName;
        public TextView txtTaskId;
        public ImageView imgPriority;

        public ViewGroup viewGroupCustomerName;
        public ImageView imgCustomer;
        public TextView txtCustomerName;

        public ViewGroup viewGroupCustomerContactNo;
        public ImageView imgContactNo;
        public TextView txtCustomerContactNo;

        public TextView txtTaskAddress;
        public TextView txtTaskDate;
        public TextView txtTaskTime;
        public TextView txtStatusId;

    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        View view = convertView;
        ViewHolder holder;
        Task item = getItem(position);

        // Any non-null recycled view is taken to be a cell built here, holding its holder under
        // the key tag.
        if (view == null) {

            view = mInflater.inflate(R.layout.layout_service_orders_list_cell, null);

            holder = new ViewHolder();

            holder.txtTaskName = (TextView) view.findViewById(R.id.lg_sf_txt_title);
            holder.txtTaskId = (TextView) view.findViewById(R.id.lg_sf_txt_service_order_id);

            holder.imgPriority = (ImageView) view.findViewById(R.id.lg_sf_img_priority);

            holder.viewGroupCustomerName = (ViewGroup) view.findViewById(R.id.lg_sf_layout_customer_name);
            holder.imgCustomer = (ImageView) view.findViewById(R.id.lg_sf_img_customer);
            holder.txtCustomerName = (TextView) view.findViewById(R.id.lg_sf_txt_customer_name);

            holder.viewGroupCustomerContactNo = (ViewGroup) view.findViewById(R.id.lg_sf_layout_customer_contact_no);
            holder.imgContactNo = (ImageView) view.findViewById(R.id.lg_sf_img_contact_no);
            holder.txtCustomerContactNo = (TextView) view.findViewById(R.id.lg_sf_txt_customer_contact_no);

            holder.txtTaskAddress = (TextView) view.findViewById(R.id.lg_sf_txt_address);
            holder.txtTaskDate = (TextView) view.findViewById(R.id.lg_sf_txt_date);
            holder.txtTaskTime = (TextView) view.findViewById(R.id.lg_sf_txt_time);
            holder.txtStatusId = (TextView) view.findViewById(R.id.lg_sf_txt_status_id);

            view.setTag(R.integer.key_list_adapter_holder_id, holder);

        } else {
            holder = (ViewHolder) view.getTag(R.integer.key_list_adapter_holder_id);
        }

        // priority codes: 0 high, 1 medium, 2 low
        holder.imgPriority.setVisibility(View.VISIBLE);
        // Visibility is reset to visible first, so a cell reused from an item with an unknown
        // priority shows its icon again; any other code hides the icon.
        switch (item.getTaskPriority()) {
            case 0: {
                holder.imgPriority.setImageDrawable(context.getResources().getDrawable(R.drawable.high_priority));
                break;
            }
            case 1: {
                holder.imgPriority.setImageDrawable(context.getResources().getDrawable(R.drawable.medium_priority));
                break;
            }
            case 2: {
                holder.imgPriority.setImageDrawable(context.getResources().getDrawable(R.drawable.low_priority));
                break;
            }
            default:
                holder.imgPriority.setVisibility(View.GONE);
                break;
        }

        String title = item.getTitle();
        if (title != null && !title.trim().equals("")) {
            // The number is 1-based and follows the list position, not the task. For example,
            // position 0 with title T shows "1. T".
            holder.txtTaskName.setText(((position + 1) + ". " + title));
        } else {
            holder.txtTaskName.setText("Title not available");
        }

        // Each optional row is set in both branches, so a reused cell never keeps the previous
        // item's visibility.
        String clientName = item.getClientName();
        if (clientName != null && !clientName.trim().equals("")) {
            holder.txtCustomerName.setText(clientName);
            holder.viewGroupCustomerName.setVisibility(View.VISIBLE);
        } else {
            holder.viewGroupCustomerName.setVisibility(View.GONE);
        }

        String clientContactNo = item.getClientContactNo();
        if (clientContactNo != null && !clientContactNo.trim().equals("")) {
            holder.txtCustomerContactNo.setText(clientContactNo);
            holder.viewGroupCustomerContactNo.setVisibility(View.VISIBLE);
        } else {
            holder.viewGroupCustomerContactNo.setVisibility(View.GONE);
        }

        String address = item.getAddress();
        if (address != null && !address.trim().equals("")) {
            holder.txtTaskAddress.setText(item.getAddress());
        } else {
            holder.txtTaskAddress.setText("Address not available");
        }

        Date serviceOrderDate = null;
        try {
            // A timestamp of zero or less counts as missing: date and time show fallback text and
            // the id is hidden.
            if (item.getActivityDate() > 0) {
                serviceOrderDate = new Date(item.getActivityDate());
            }
        } catch (Exception e) {
            // A failure while building the date is logged first as its message and then as the
            // throwable. The date stays null, so the fallback text is shown.
            appLogging.log(TaskListAdapter.class, Level.ERROR, e.getMessage());
            appLogging.log(TaskListAdapter.class, e);
        }
        if (serviceOrderDate == null) {
            holder.txtTaskDate.setText("Date not available");
            holder.txtTaskTime.setText("Time not available");
            // The displayable id is tied to having a date: with no date it is hidden even if an id
            // exists.
            holder.txtTaskId.setVisibility(View.GONE);
        } else {
            String todayDateString;
            SimpleDateFormat simpleDateFormat;

            // Today's fields are read before setTime overwrites the calendar. A date with the same
            // year, month and day shows "Today"; any other date shows the day, short month and
            // four-digit year, all in the device's default time zone and locale.
            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);

            calendar.setTime(new Date(serviceOrderDate.getTime())); //extract year, month and day from timestamp
            int timeStampYear = calendar.get(Calendar.YEAR);
            int timeStampMonth = calendar.get(Calendar.MONTH);
            int timeStampDay = calendar.get(Calendar.DAY_OF_MONTH);

            if (year == timeStampYear && month == timeStampMonth && day == timeStampDay) {
                todayDateString = "Today";
            } else {
                simpleDateFormat = new SimpleDateFormat("d MMM, yyyy");
                todayDateString = simpleDateFormat.format(serviceOrderDate);
            }

            // The time always uses the 12-hour pattern, so 15:05 renders as 3:05 with the locale's
            // PM marker.
            simpleDateFormat = new SimpleDateFormat("h:mm a");
            String actualTimeString = simpleDateFormat.format(serviceOrderDate);

            holder.txtTaskDate.setText(todayDateString);
            holder.txtTaskTime.setText(actualTimeString);

            String taskId = item.getDisplayableTaskId();
            if (taskId != null && !taskId.toString().trim().equals("")) {
                // The id is wrapped in spaced parentheses; for example, id 42 shows "( 42 )".
                holder.txtTaskId.setText("( " + item.getDisplayableTaskId() + " )");
                holder.txtTaskId.setVisibility(View.VISIBLE);
            } else {
                holder.txtTaskId.setVisibility(View.GONE);
            }


        }

        int taskStatus = item.getTaskStatus();
        // Logged at INFO on every bind, so each cell drawn or redrawn adds three log entries.
        appLogging.log(TaskListAdapter.class, Level.INFO, "Task Status - " + taskStatus);
        appLogging.log(TaskListAdapter.class, Level.INFO, "Task Latitude - " + item.getLatitude());
        appLogging.log(TaskListAdapter.class, Level.INFO, "Task Longitude - " + item.getLongitude());

        // Both lookups pass the same status, application type and subtype, so the label and its
        // color stay matched.
        String statusText = Task.getStatusText(context, taskStatus, TeampPilotApplication.getApplicationType(), TeampPilotApplication.getApplicationSubType());
        int statusTextColor = Task.getStatusTextColor(context, taskStatus, TeampPilotApplication.getApplicationType(), TeampPilotApplication.getApplicationSubType());
        holder.txtStatusId.setText(statusText);
        holder.txtStatusId.setTextColor(statusTextColor);

        // status codes 9 and 10 get the highlighted cell background
        if (taskStatus == 9 || taskStatus == 10) {
            view.setBackgroundResource(R.drawable.selector_service_orders_list_cell_highlighted);
        } else {
            // The else branch resets the background, so a reused highlighted cell does not stay
            // highlighted.
            view.setBackgroundResource(R.drawable.selector_service_orders_list_cell);
        }

        return view;

    }

}
