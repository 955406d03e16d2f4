/*
 * Builds the list rows for tasks. Each row shows the site's second name, title and address, a
 * formatted due time and the task's activity name, plus Accept and Reject buttons. The buttons'
 * visibility comes from the activity form mapping in ActivityFormMappingCollection, looked up by
 * task type and current task status. One click listener, given by the owner, is attached to both
 * buttons of each inflated row, and each button carries its action and its Task in view tags so
 * the listener can tell them apart. Row views are recycled through a ViewHolder kept as a view
 * tag.
 */
package com.syrelio.smart_field.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.syrelio.smart_field.R;
import com.syrelio.smart_field.models.taskmodel.ActivityFormMappingCollection;
import com.syrelio.smart_field.models.taskmodel.ActivityFormMappingModel;
import com.syrelio.smart_field.models.taskmodel.Task;
import com.syrelio.smart_field.models.taskmodel.TaskStatus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class SectionAdapterCells extends ArrayAdapter<Task> {

    private static final String TAG = SectionAdapterCells.class.getSimpleName();
    private LayoutInflater mInflater;
    private Context mContext;

    /**
     * Attached to every Accept and Reject button. To know which button and which task were
     * clicked, it has to read the action_tag and then the matching item tag set in getView.
     */
    private View.OnClickListener mOnClickListener;

    /**
     * The resource id is only handed to ArrayAdapter; getView inflates its own row layout whatever
     * value is passed.
     */
    public SectionAdapterCells(Context con, View.OnClickListener onClickListener, int resource){
        super(con, resource);
        mContext = con;
        mOnClickListener = onClickListener;
        mInflater = LayoutInflater.from(con);
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        Task item = getItem(position);

        // Check for reusable view, if not available inflate a new one.
        if (null != convertView && convertView.getTag(R.integer.header_tag).equals("child")) {
            // Only views this adapter tagged "child" carry a ViewHolder under cell_data, so the
            // cast is reached only for rows inflated here.
            holder = (ViewHolder) convertView.getTag(R.integer.cell_data);
        } else {
            convertView = mInflater.inflate(R.layout.layout_accept_reject_task_list_cell, null);
            holder = new ViewHolder();

            // Get component references
            holder.txtSiteId = (TextView) convertView.findViewById(R.id.lg_sf_siteId);
            holder.txtSiteName = (TextView) convertView.findViewById(R.id.lg_sf_siteName);
            holder.txtSiteAddress = (TextView) convertView.findViewById(R.id.lg_sf_siteAddress);
            holder.txtSiteDueDate = (TextView) convertView.findViewById(R.id.lg_sf_dueDate);
            holder.txtTaskType = (TextView) convertView.findViewById(R.id.lg_sf_taskType);

            holder.btnAccept = (Button) convertView.findViewById(R.id.lg_sf_btnAccept);
            // The listener is attached once, when the row is inflated. A recycled row keeps it,
            // and only the tags set further down change per task.
            holder.btnAccept.setOnClickListener(mOnClickListener);

            holder.btnReject = (Button) convertView.findViewById(R.id.lg_sf_btnReject);
            holder.btnReject.setOnClickListener(mOnClickListener);

            // Both tags are set together because the reuse check reads header_tag and then casts
            // cell_data.
            convertView.setTag(R.integer.header_tag, "child");
            convertView.setTag(R.integer.cell_data, holder);
        }

        if (null != holder) {
            // Bind the data efficiently with the holder.
            String siteIdStr = (null != item.getSite().getPlaceSecondName()) ? "(" + item.getSite().getPlaceSecondName() + ")" : "(Site Id Not available)";
            // Each text is set on every bind, with fixed fallback text for null values, so a
            // recycled row does not keep the previous task's text.
            holder.txtSiteId.setText(siteIdStr);

            String siteNameStr = (null != item.getSite().getAddress().getTitle()) ? item.getSite().getAddress().getTitle() : "Site Name Not available";
            holder.txtSiteName.setText(siteNameStr);

            String siteAddressStr = (null != item.getSite().getAddress().getAddress()) ? item.getSite().getAddress().getAddress() : "Site address not available";
            holder.txtSiteAddress.setText(siteAddressStr);

            String dateStr = getDueDateString(item.getDate());
            holder.txtSiteDueDate.setText(dateStr);


            //set task Type
            String taskTypeString = getTaskType(item.getTaskType(), holder.txtTaskType);
            // getTaskType also sets this TextView's color as a side effect, so it must receive the
            // same view whose text is set here.
            holder.txtTaskType.setText(taskTypeString);

            setAcceptRejectOption(item, holder.btnAccept, holder.btnReject);

            //set the tag to identify which button is clicked
            holder.btnAccept.setTag(R.integer.action_tag, mContext.getResources().getInteger(R.integer.accept_tag));
            holder.btnAccept.setTag(R.integer.accept_tag, item);

            holder.btnReject.setTag(R.integer.action_tag, mContext.getResources().getInteger(R.integer.reject_tag));
            holder.btnReject.setTag(R.integer.reject_tag, item);

        }

        return convertView;
    }

    /**
     * Both buttons are hidden first, so a recycled row does not keep a button shown for its
     * previous task. They are shown again only when a mapping model exists for the task type
     * (passed as a String) and the active statuses for the task's current status contain the
     * matching id.
     */
    private void setAcceptRejectOption(Task task, View btnAccept, View btnReject) {
        if((null != task) && (null != btnAccept) && (null != btnReject)) {
            btnAccept.setVisibility(View.GONE);
            btnReject.setVisibility(View.GONE);
            ActivityFormMappingModel activityFormMappingModel = ActivityFormMappingCollection.getInstance().getActivityMappingModelForActivityId(String.valueOf(task.getTaskType()));
            if(null != activityFormMappingModel) {
                ArrayList<TaskStatus> lstTaskStatus = ActivityFormMappingCollection.getActiveTaskStatuses(activityFormMappingModel.getTaskStatuses(), task.getTaskStatus());
                if(null != lstTaskStatus) {
                    // Status id 3 enables accept, status id 4 enables reject
                    if(isStatePresent(lstTaskStatus, 3)) {
                        btnAccept.setVisibility(View.VISIBLE);
                    }

                    if(isStatePresent(lstTaskStatus, 4)) {
                        btnReject.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Linear scan by activity status id that returns at the first match; an empty list gives
     * false.
     */
    private boolean isStatePresent(ArrayList<TaskStatus> taskStatuses, int taskStatus) {
        for(TaskStatus status : taskStatuses) {
            if(status.getActivityStatusId() == taskStatus) {
                return true;
            }
        }

        return false;
    }

    /**
     * Compares the calendar year, month and day of now with those of dueTime, in milliseconds
     * since the epoch, in the default time zone. A due time on the same day gives "Today, " plus
     * the time, e.g. 15:05 becomes "Today, 3:05 PM". Any other day, past or future, gives the day,
     * short month and time with no year. Both formats use the default locale.
     */
    private String getDueDateString(long dueTime) {
        Calendar cal = Calendar.getInstance();
        int currentYear = cal.get(Calendar.YEAR);
        int currentMonth = cal.get(Calendar.MONTH);
        int currentDate = cal.get(Calendar.DATE);
        // Holds dueTime; it is the value formatted below.
        Date currentDateObject = new Date(dueTime);
        // Today's fields are read before this call because setTime replaces the calendar's time.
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
        public TextView txtSiteId;
        public TextView txtSiteName;
        public TextView txtSiteAddress;
        public TextView txtSiteDueDate;
        public TextView txtTaskType;
        public Button btnAccept;
        public Button btnReject;
    }

    /**
     * Function sets the display color for task type and returns the
     * activity name for it.
     */
    private String getTaskType(int taskType, TextView txtview) {
        // Only type 2 gets its own color; types 1, 3 and 4 and any other value all get the same
        // default color.
        switch (taskType) {
            case 1:
                txtview.setTextColor(mContext.getResources().getColor(R.color.list_site_type_text_color));
                break;
            case 2:
                txtview.setTextColor(mContext.getResources().getColor(R.color.activity_type_breakdown));
                break;
            case 3:
                txtview.setTextColor(mContext.getResources().getColor(R.color.list_site_type_text_color));
                break;
            case 4:
                txtview.setTextColor(mContext.getResources().getColor(R.color.list_site_type_text_color));
                break;
            default:
                txtview.setTextColor(mContext.getResources().getColor(R.color.list_site_type_text_color));
                break;
        }
        // The name is looked up by the type as a String; a null or blank name yields fixed
        // placeholder text.
        String activityName = ActivityFormMappingCollection.getInstance().getActivityNameForActivityId(String.valueOf(taskType));
        if (activityName != null && activityName.trim().length() > 0) {
            return activityName;
        } else {
            return "Not Defined in the system";
        }
    }
}
