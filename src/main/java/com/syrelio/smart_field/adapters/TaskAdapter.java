/*
 * Binds Task items to list cells that show a site id, name, address, due time, task type and
 * status, and lets callers move an item to another position. getView inflates a cell or reuses
 * one, keeps its child views in a ViewHolder stored on the view's tags, and then fills them. A
 * private helper turns the timestamp into due-date text, and two others turn the type and status
 * codes into text while also setting the text color. The status code also picks one of two cell
 * backgrounds. The helpers read colors and strings through the context kept at construction.
 */
package com.syrelio.smart_field.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.syrelio.smart_field.R;
import com.syrelio.smart_field.models.taskmodel.ActivityFormMappingCollection;
import com.syrelio.smart_field.models.taskmodel.Task;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Class which provide functionalty like loading list item
 */
public class TaskAdapter extends ArrayAdapter<Task> {

    /**
     * Context kept from construction; the status and type helpers use it to read color and string
     * resources.
     */
    private Context mContext;
    private static final String TAG = "TaskAdapter";
    private LayoutInflater mInflater;

    /**
     * Instantiates a new Task adapter.
     *
     * @param context    the mContext
     * @param resourceId the resource id
     */
    public TaskAdapter(final Context context, final int resourceId) {
        // The resource id goes only to ArrayAdapter; getView inflates its own fixed cell layout.
        super(context, resourceId);
        mContext = context;

        // One inflater is created here and reused for each new cell.
        mInflater = LayoutInflater.from(context);

    }

    /**
     * Returns a cell for the item at position. It reuses v only when v's header tag marks it as a
     * child cell built here; any other view is replaced by a new cell, so this holder is never
     * read from a view built some other way.
     */
    @Override
    public View getView(final int position, final View v, final ViewGroup parent) {

        View view = v;
        ViewHolder holder;
        final Task item = getItem(position);

        // inflate a new child cell unless the recycled view already is one
        if (view == null || !view.getTag(R.integer.header_tag).equals("child")) {
            // Inflated without a parent view, so no layout params from the list are applied at
            // inflation time.
            view = mInflater.inflate(R.layout.layout_task_list_cell_new, null);
            holder = new ViewHolder();
            holder.txtSiteId = (TextView) view.findViewById(R.id.lg_sf_siteId);
            holder.txtSiteName = (TextView) view.findViewById(R.id.lg_sf_siteName);
            holder.txtSiteAddress = (TextView) view.findViewById(R.id.lg_sf_siteAddress);
            holder.txtSiteDueDate = (TextView) view.findViewById(R.id.lg_sf_dueDate);
            holder.txtTaskType = (TextView) view.findViewById(R.id.lg_sf_taskType);
            holder.txtTaskStatus = (TextView) view.findViewById(R.id.lg_sf_taskStatus);
            holder.layoutContainer = view.findViewById(R.id.lg_sf_layoutContainer);
            // The two tags work as a pair: the header tag marks the cell kind checked above, and
            // the cell_data tag carries the holder that is read back on reuse.
            view.setTag(R.integer.header_tag, "child");
            view.setTag(R.integer.cell_data, holder);

        } else {

            holder = (ViewHolder) view.getTag(R.integer.cell_data);
        }

        // Each site field falls back to fixed text when its value is null. For example, a null
        // second place name shows "(Site Id Not available)", while a name ABC shows "(ABC)".
        if (holder != null) {
            holder.txtSiteId.setText(item.getSite().getPlaceSecondName() != null ? "(" + item.getSite().getPlaceSecondName() + ")" : "(Site Id Not available)");
            holder.txtSiteName.setText(item.getSite().getAddress().getTitle() != null ? (item.getSite().getAddress().getTitle()) : "Site Name Not available");
            holder.txtSiteAddress.setText(item.getSite().getAddress().getAddress() != null ? item.getSite().getAddress().getAddress() : "Site address not available");
            holder.txtSiteDueDate.setText(getDueDateString(item.getDate()));
            // The type and status helpers return the text and also set the color of the view
            // passed in, so the matching view must be passed to each.
            holder.txtTaskType.setText(getTaskType(item.getTaskType(), holder.txtTaskType));
            holder.txtTaskStatus.setText(getTaskStatusString(item.getTaskStatus(), holder.txtTaskStatus));
            // these task status codes get the highlighted cell background
            switch (item.getTaskStatus()) {
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 12:
                case 14:
                case 15:
                case 16:
                case 117:
                    holder.layoutContainer.setBackgroundResource(R.drawable.shape_accept_reject_list_cell_selected);
                    break;
                // The background is set in both branches, so a reused cell never keeps the
                // previous item's background.
                default:
                    holder.layoutContainer.setBackgroundResource(R.drawable.shape_accept_reject_list_cell_normal);
                    break;
            }

        }

        return view;
    }

    /**
     * Maps a status code to its label and, as a side effect, sets the given view's text color.
     * Codes 6 to 10 and 117 all share the checked-in label and color. Any code not listed, such as
     * 4, gets the completed color and the fixed text "Not Defined in the system".
     */
    private String getTaskStatusString(final int taskStatus, TextView textView) {
        switch (taskStatus)
        {

            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 117:
                textView.setTextColor(mContext.getResources().getColor(R.color.activity_checkin_color));
                return mContext.getString(R.string.txt_task_status_checkedin);

            case 11:
                textView.setTextColor(mContext.getResources().getColor(R.color.activity_pending_color));
                return mContext.getString(R.string.txt_task_status_pending);

            case 3:
                textView.setTextColor(mContext.getResources().getColor(R.color.activity_yet_to_start_color));
                return mContext.getString(R.string.txt_task_status_accepted);
            case 12:
                textView.setTextColor(mContext.getResources().getColor(R.color.activity_going_to_color));
                return mContext.getString(R.string.txt_task_status_task_started);

            case 102:
                textView.setTextColor(mContext.getResources().getColor(R.color.activity_completed_color));
                return mContext.getString(R.string.txt_task_status_reassigned);


            case 5:
                textView.setTextColor(mContext.getResources().getColor(R.color.activity_reached_color));
                return mContext.getString(R.string.txt_task_status_reached);


            case 13:
                textView.setTextColor(mContext.getResources().getColor(R.color.activity_completed_color));
                return mContext.getString(R.string.txt_task_status_completed);
            case 14:
                textView.setTextColor(mContext.getResources().getColor(R.color.activity_request_pending_color));
                return mContext.getString(R.string.txt_task_status_offsite_request_pending);
            case 15:
                textView.setTextColor(mContext.getResources().getColor(R.color.activity_request_accepted_color));
                return mContext.getString(R.string.txt_task_status_offsite_request_accepted);
            case 16:
                textView.setTextColor(mContext.getResources().getColor(R.color.activity_request_rejected_color));
                return mContext.getString(R.string.txt_task_status_offsite_request_rejected);
            default:
                textView.setTextColor(mContext.getResources().getColor(R.color.activity_completed_color));
                return "Not Defined in the system";

        }

    }

    /**
     * Formats a millisecond timestamp in the device's default time zone and locale. A time on
     * today's date gives "Today, " followed by the hour and minute with AM or PM. Any other day
     * gives the day, short month name and time, with no year, even when the year differs.
     */
    private String getDueDateString(final long date)
    {

        // Today's fields are read before the calendar is reused for the timestamp, because setTime
        // overwrites them.
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);

        Date currentDate = new Date(date);

        cal.setTime(new Date(date)); //extract year, month and day from timestamp
        int timeStampYear = cal.get(Calendar.YEAR);
        int timeStampMonth = cal.get(Calendar.MONTH);
        int timeStampDay = cal.get(Calendar.DAY_OF_MONTH);


        String timeStampString = "";
        SimpleDateFormat simpleDateFormat = null;

        // Year, month and day must all match to show "Today"; a match on the year alone picks the
        // same pattern as the else branch.
        if (year == timeStampYear) {

            if (month == timeStampMonth && day == timeStampDay) {
                timeStampString = "Today, ";
                simpleDateFormat = new SimpleDateFormat("h:mm a");
            } else {
                simpleDateFormat = new SimpleDateFormat("d MMM, h:mm a");
            }

        } else {
            simpleDateFormat = new SimpleDateFormat("d MMM, h:mm a");
        }

        return timeStampString + simpleDateFormat.format(currentDate);
    }

    /**
     * Sets the type view's color, where code 2 gets a distinct color and every other code shares
     * the list color. It then looks up the display name in the shared
     * ActivityFormMappingCollection, using the code as a string. A null or blank name yields the
     * fixed text.
     */
    private String getTaskType(final int code, TextView textView) {
        switch (code) {
            case 1:
                textView.setTextColor(mContext.getResources().getColor(R.color.list_site_type_text_color));
                break;
            case 2:
                textView.setTextColor(mContext.getResources().getColor(R.color.activity_type_breakdown));
                break;
            case 3:
                textView.setTextColor(mContext.getResources().getColor(R.color.list_site_type_text_color));
                break;
            case 4:
                textView.setTextColor(mContext.getResources().getColor(R.color.list_site_type_text_color));
                break;
            case 5:
                textView.setTextColor(mContext.getResources().getColor(R.color.list_site_type_text_color));
                break;
            case 6:
                textView.setTextColor(mContext.getResources().getColor(R.color.list_site_type_text_color));
                break;
            case 7:
                textView.setTextColor(mContext.getResources().getColor(R.color.list_site_type_text_color));
                break;
            default:
                textView.setTextColor(mContext.getResources().getColor(R.color.list_site_type_text_color));
                break;
        }
        String activityName = ActivityFormMappingCollection.getInstance().getActivityNameForActivityId(String.valueOf(code));
        if (activityName != null && activityName.trim().length() > 0)
            return activityName;
        else {
            return "Not Defined in the system";
        }
    }

    /**
     * Re order list item.
     *
     * @param from the from
     * @param to   the to
     */
    public void reorderListItem(final int from, final int to) {

        // Either index outside 0 to getCount() minus 1 makes this a no-op. With five items A to E,
        // moving 1 to 3 removes B, giving A C D E, then inserts it at index 3, giving A C D B E.
        if (from < 0 || from >= getCount() || to < 0 || to >= getCount()) {
            return;
        }

        Task item = getItem(from);
        // ArrayAdapter's remove and insert notify observers by default, so the list redraws after
        // the move.
        this.remove(item);
        this.insert(item, to);
    }

    /**
     * The view holder which holds view items.
     */
    static class ViewHolder {

        /**
         * The Txt site id.
         */
        public TextView txtSiteId;
        /**
         * The Txt site name.
         */
        public TextView txtSiteName;
        /**
         * The Txt site address.
         */
        public TextView txtSiteAddress;
        /**
         * The Txt site due date.
         */
        public TextView txtSiteDueDate;
        /**
         * The Txt task type.
         */
        public TextView txtTaskType;
        /**
         * The Txt task status.
         */
        public TextView txtTaskStatus;

        /**
         * The View container.
         */
        public View layoutContainer;

    }

}
