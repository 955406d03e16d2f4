/*
 * Adapts a list of routes to an expandable list, with one group row per route and one child row
 * per place in that route's place vector. The caller supplies the data through setTripsCollection,
 * and the list widget then pulls counts and items through getGroupCount, getChildrenCount,
 * getGroup and getChild. It builds rows in getGroupView and getChildView, reusing inflated rows
 * through view holders stored as keyed tags. Every lookup tolerates a null collection, a null
 * route or a null place vector by reporting zero items or returning null.
 */
package com.syrelio.smart_field.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrelio.logging.AppLogging;
import com.syrelio.smart_field.R;
import com.syrelio.smart_field.models.Address;
import com.syrelio.smart_field.models.placemodel.Place;
import com.syrelio.smart_field.models.routemodel.Route;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import org.apache.log4j.Level;

public class TripAdapter extends BaseExpandableListAdapter {

    /**
     * Shared logging instance, used to record each child's status while binding and any failure
     * while reading a route's start time.
     */
    private AppLogging appLogging = AppLogging.getInstance();
    private LayoutInflater mInflater;
    /**
     * Kept for resource lookups (drawables, strings, colors) during every bind, not only for
     * inflation.
     */
    private Context context;


    /**
     * Stays null until setTripsCollection is called; every accessor treats null as an empty list.
     */
    private Vector<Route> tripVector;


    public TripAdapter(Context context) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }


    /**
     * Stores the caller's vector by reference and does not notify the list, so the caller must
     * trigger a refresh after calling this.
     */
    public void setTripsCollection(Vector<Route> tripVector) {
        this.tripVector = tripVector;
    }


    /**
     * Returns null when the collection is missing, the route is null, the route has no places or
     * either index is past the end. Only the upper bound is checked, so positions are expected to
     * be non-negative.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {

        if (tripVector != null && groupPosition < tripVector.size()) {

            Route route = tripVector.get(groupPosition);

            if (route != null) {

                Vector<Place> placeVector = route.getPlaces();

                if (placeVector != null && childPosition < placeVector.size()) {

                    return placeVector.get(childPosition);
                }
            }
        }

        return null;
    }


    /**
     * Every child reports the same id, so ids cannot tell rows apart; hasStableIds returns false
     * to match.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return -1;
    }


    /**
     * Counts come from the same null checks as getChild, so a row is never requested for a place
     * that getChild would not return.
     */
    @Override
    public int getChildrenCount(int groupPosition) {

        if (tripVector != null && groupPosition < tripVector.size()) {

            Route route = tripVector.get(groupPosition);

            if (route != null) {

                Vector<Place> placeVector = route.getPlaces();

                if (placeVector != null) {
                    return placeVector.size();
                }
            }
        }

        return 0;
    }



    /**
     * Binds one place into a child row, inflating the layout and caching its views on first use.
     * Because rows are recycled, each branch below sets text, visibility and color in both its
     * cases so that nothing from an earlier place carries over.
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        Object obj = getChild(groupPosition, childPosition);

        // With nothing to bind, the incoming recycled view, which may be null, is handed back
        // unchanged.
        if (obj == null || !(obj instanceof Place)) return convertView;

        Place place = (Place) obj;

        ChildViewHolder childViewHolder;

        if (convertView == null) {

            convertView = mInflater.inflate(R.layout.layout_trips_child_cells, null);

            childViewHolder = new ChildViewHolder();

            childViewHolder.txtPlacePosition = (TextView) convertView.findViewById(R.id.lg_sf_txt_place_no);
            childViewHolder.txtPlaceName = (TextView) convertView.findViewById(R.id.lg_sf_txt_place_name);
            childViewHolder.txtPlaceDisplayableId = (TextView) convertView.findViewById(R.id.lg_sf_txt_place_displayable_id);
            childViewHolder.txtPlaceAddress = (TextView) convertView.findViewById(R.id.lg_sf_txt_place_address);
            childViewHolder.txtPlaceStatus =(TextView) convertView.findViewById(R.id.lg_sf_txt_place_status);
            // Captures the layout's original status colors once, at inflation, so the fallback
            // status branch can restore them on a recycled row.
            childViewHolder.txtPlaceStatusDefaultColors = childViewHolder.txtPlaceStatus.getTextColors();
            childViewHolder.imgPlaceStatus = (ImageView) convertView.findViewById(R.id.lg_sf_img_place_status);

            childViewHolder.imgClientName = (ImageView) convertView.findViewById(R.id.lg_sf_img_customer);
            childViewHolder.txtClientName = (TextView) convertView.findViewById(R.id.lg_sf_txt_client_name);

            childViewHolder.imgClientContactNo = (ImageView) convertView.findViewById(R.id.lg_sf_img_contact_no);
            childViewHolder.txtClientContactNo = (TextView) convertView.findViewById(R.id.lg_sf_txt_client_contact_no);

            childViewHolder.txtClientEmailId = (TextView) convertView.findViewById(R.id.lg_sf_txt_client_email_id);

            // The holder is stored under a resource-id key rather than as the plain tag.
            convertView.setTag(R.integer.key_expandable_list_adapter_child_holder_id, childViewHolder);

        } else {
            childViewHolder = (ChildViewHolder) convertView.getTag(R.integer.key_expandable_list_adapter_child_holder_id);
        }

        int placeType = place.getPlaceType();

        // Type 0 shows a numbered position with no icon. Any other type clears the number and
        // shows an icon chosen by type and status.
        if (placeType == 0) {

            int placePosition = 0;

            String orderInRouteStr = place.getOrderInRoute();
            if (orderInRouteStr != null && !orderInRouteStr.trim().equals("")) {
                // The stored order is shifted down by one: an order of "3" displays "2 - ". A
                // non-numeric order makes parseInt throw NumberFormatException, which is not
                // caught here.
                placePosition = Integer.parseInt(orderInRouteStr) - 1;
            } else {
                // Without a stored order, the list index minus one is used: childPosition 4
                // displays "3 - ", and childPosition 0 displays "-1 - ".
                placePosition = childPosition - 1;
            }

            childViewHolder.txtPlacePosition.setText(placePosition + " - ");
            childViewHolder.txtPlacePosition.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            childViewHolder.txtPlacePosition.setCompoundDrawablePadding(0);

        } else {

            int status = place.getPlaceStatus();

            Drawable drawable = null;

            // Type 1 uses the start_ icon set and type 2 the end_ set. Each defaults to its
            // completed icon, so status 7 on type 1 shows start_completed, while a type other than
            // 0, 1 or 2 gets no icon at all.
            if (placeType == 1) {

                drawable = context.getResources().getDrawable(R.drawable.start_completed);

                if (status == 5) {
                    drawable = context.getResources().getDrawable(R.drawable.start_completed);
                } else if (status == 3) {
                    drawable = context.getResources().getDrawable(R.drawable.start_new);
                } else if (status == 4 || status == 10) {
                    drawable = context.getResources().getDrawable(R.drawable.start_checkedin);
                }

                // This check sits outside the if/else chain above, but status 6 matches none of
                // that chain's branches, so the result is the same as a further else-if.
                if (status == 6) {
                    drawable = context.getResources().getDrawable(R.drawable.start_pending);
                }

            } else if (placeType == 2) {

                drawable = context.getResources().getDrawable(R.drawable.end_completed);

                if (status == 5) {
                    drawable = context.getResources().getDrawable(R.drawable.end_completed);
                } else if (status == 3) {
                    drawable = context.getResources().getDrawable(R.drawable.end_new);
                } else if (status == 4 || status == 10) {
                    drawable = context.getResources().getDrawable(R.drawable.end_checkedin);
                }

                if (status == 6) {
                    drawable = context.getResources().getDrawable(R.drawable.end_pending);
                }
            }

            childViewHolder.txtPlacePosition.setText("");
            childViewHolder.txtPlacePosition.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            // The padding of 5 separates the icon from the now-empty text; the type 0 branch
            // resets it to 0 so a recycled row loses the gap.
            childViewHolder.txtPlacePosition.setCompoundDrawablePadding(5);
        }

        String placeName = null;
        String placeAddress = null;

        // A null address leaves both name and address null, which sends them to the fallbacks
        // below.
        Address address = place.getAddress();
        if (address != null) {
            placeName = address.getTitle();
            placeAddress = address.getAddress();
        }

        if (placeName != null && !placeName.trim().equals("")) {

            childViewHolder.txtPlaceName.setText(placeName);
            childViewHolder.txtPlaceName.setVisibility(View.VISIBLE);

        } else {
            // The placeholder text is assigned, but the view is hidden, so a row with no title
            // shows no name line.
            childViewHolder.txtPlaceName.setText("Address not available");
            childViewHolder.txtPlaceName.setVisibility(View.GONE);
        }

        // Unlike the name, the address line always stays visible and shows a placeholder when
        // empty.
        if (placeAddress != null && !placeAddress.trim().equals("")) {
            childViewHolder.txtPlaceAddress.setText(placeAddress);
        } else {
            childViewHolder.txtPlaceAddress.setText("Address not available");
        }

        // Name, contact number and email are each shown only when non-blank; the name and contact
        // number also toggle their icons with their text.
        String customerName = place.getClientName();

        //customer name
        if (customerName != null && !customerName.trim().equals("")) {

            childViewHolder.txtClientName.setText(customerName);

            childViewHolder.imgClientName.setVisibility(View.VISIBLE);
            childViewHolder.txtClientName.setVisibility(View.VISIBLE);

        } else {
            childViewHolder.imgClientName.setVisibility(View.GONE);
            childViewHolder.txtClientName.setVisibility(View.GONE);
        }

        String customerContactNo = place.getCustomerContactNo();

        //customer contact no
        if (customerContactNo != null && !customerContactNo.trim().equals("")) {

            childViewHolder.txtClientContactNo.setText(customerContactNo);

            childViewHolder.imgClientContactNo.setVisibility(View.VISIBLE);
            childViewHolder.txtClientContactNo.setVisibility(View.VISIBLE);

        } else {
            childViewHolder.imgClientContactNo.setVisibility(View.GONE);
            childViewHolder.txtClientContactNo.setVisibility(View.GONE);
        }

        //customer email id
        String customerEmailId = place.getClientEmailId();

        if (customerEmailId != null && !customerEmailId.trim().equals("")) {
            childViewHolder.txtClientEmailId.setText(customerEmailId);
            childViewHolder.txtClientEmailId.setVisibility(View.VISIBLE);
        } else {
            childViewHolder.txtClientEmailId.setVisibility(View.GONE);
        }

        //displayable id
        String displayableId = place.getDisplayableId();

        // The visible text adds the prefix "Order id : " to the stored value.
        if (displayableId != null && !displayableId.trim().equals("")) {
            childViewHolder.txtPlaceDisplayableId.setText("Order id : "+displayableId);
            childViewHolder.txtPlaceDisplayableId.setVisibility(View.VISIBLE);
        } else {
            childViewHolder.txtPlaceDisplayableId.setVisibility(View.GONE);
        }

        // Status is read again here and drives the status icon, label and color independently of
        // the position icon above.
        String placeStatus = null;
        int status = place.getPlaceStatus();

        if (status == 5) {
            childViewHolder.imgPlaceStatus.setImageDrawable(context.getResources().getDrawable(R.drawable.dt_completed));
            childViewHolder.imgPlaceStatus.setVisibility(View.VISIBLE);
            placeStatus = context.getString(R.string.completed);
            childViewHolder.txtPlaceStatus.setTextColor(context.getResources().getColor(R.color.task_completed));

        } else if (status == 3) {
            // Status 3 hides the icon with INVISIBLE rather than GONE, so the label keeps the same
            // position as on rows that show an icon.
            childViewHolder.imgPlaceStatus.setVisibility(View.INVISIBLE);
            placeStatus = context.getString(R.string.not_visited);
            childViewHolder.txtPlaceStatus.setTextColor(context.getResources().getColor(R.color.task_new));

        } else if (status == 6) {
            childViewHolder.imgPlaceStatus.setImageDrawable(context.getResources().getDrawable(R.drawable.dt_pending));
            childViewHolder.imgPlaceStatus.setVisibility(View.VISIBLE);
            placeStatus = context.getString(R.string.pending);
            childViewHolder.txtPlaceStatus.setTextColor(context.getResources().getColor(R.color.task_pending));

        } else if (status == 4 || status == 10) {
            childViewHolder.imgPlaceStatus.setImageDrawable(context.getResources().getDrawable(R.drawable.dt_checkin));
            childViewHolder.imgPlaceStatus.setVisibility(View.VISIBLE);
            placeStatus = context.getString(R.string.checked_in);
            childViewHolder.txtPlaceStatus.setTextColor(context.getResources().getColor(R.color.task_checked_in));

        } else {
            childViewHolder.imgPlaceStatus.setVisibility(View.INVISIBLE);
            placeStatus = "Status not available";
            // Any unlisted status restores the colors captured at inflation, undoing whatever
            // color a previous binding of this recycled row set.
            childViewHolder.txtPlaceStatus.setTextColor(childViewHolder.txtPlaceStatusDefaultColors);
        }

        childViewHolder.txtPlaceStatus.setText(placeStatus);

        // Logs at INFO on every bind, so scrolling produces one entry per row shown.
        appLogging.log(TripAdapter.class, Level.INFO, "Place Status - "+status);

        // Statuses 4 and 10 get the highlighted background; every other status resets the row to
        // the normal background.
        if (status == 4 || status == 10) {
            convertView.setBackgroundResource(R.drawable.selector_trip_expandable_highlighted_child_cell);
        } else {
            convertView.setBackgroundResource(R.drawable.selector_trip_expandable_child_cell);
        }

        return convertView;
    }


    /**
     * Returns null for a missing collection or an index at or past the end; the stored route
     * itself may also be null.
     */
    @Override
    public Object getGroup(int groupPosition) {

        if (tripVector != null && groupPosition < tripVector.size()) {
            return tripVector.get(groupPosition);
        }

        return null;
    }



    @Override
    public int getGroupCount() {

        if (tripVector != null) {
            return tripVector.size();
        }

        return 0;
    }


    @Override
    public long getGroupId(int groupPosition) {
        return -1;
    }



    /**
     * Binds one route into a group row, following the same inflate-or-reuse pattern as the child
     * rows but with its own holder key.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        Object obj = getGroup(groupPosition);

        // A null route yields the recycled view unchanged, which is null if the row was never
        // inflated.
        if (obj == null || !(obj instanceof Route)) return convertView;

        Route route = (Route) obj;

        GroupViewHolder groupViewHolder;

        if (convertView == null) {

            convertView = mInflater.inflate(R.layout.layout_trips_group_cells, null);

            groupViewHolder = new GroupViewHolder();

            groupViewHolder.txtTripName = (TextView) convertView.findViewById(R.id.lg_sf_txt_trip_name);

            groupViewHolder.txtTripTimestamp = (TextView) convertView.findViewById(R.id.lg_sf_txt_trip_timestamp);

            groupViewHolder.txtRouteName = (TextView) convertView.findViewById(R.id.lg_sf_txt_trip_route_name);

            groupViewHolder.txtNoOfPlaces = (TextView) convertView.findViewById(R.id.lg_sf_txt_no_of_places);

            groupViewHolder.imgGroupIndicator = (ImageView) convertView.findViewById(R.id.lg_sf_img_group_indicator);

            convertView.setTag(R.integer.key_expandable_list_adapter_group_holder_id, groupViewHolder);

        } else {

            groupViewHolder = (GroupViewHolder) convertView.getTag(R.integer.key_expandable_list_adapter_group_holder_id);
        }

        // The indicator image tracks the expanded state on each bind, because the same row view is
        // re-bound whenever the group toggles.
        if (isExpanded) {
            groupViewHolder.imgGroupIndicator.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.collapse_arrow));
        } else {
            groupViewHolder.imgGroupIndicator.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.expand_arrow));
        }

        //set trip name
        String tripName = route.getTripName();

        if (tripName != null && !tripName.trim().equals("")) {
            groupViewHolder.txtTripName.setText(tripName);
        } else {
            groupViewHolder.txtTripName.setText("Trip name not available");
        }

        Date tripstartTime = null;

        //set start time
        try {

            // Only a positive start time is used. Zero or a negative value leaves the time null
            // and shows the "not available" text.
            if (route.getStartTime() > 0) {
                tripstartTime = new Date(route.getStartTime());
            }

        } catch (Exception e) {
            // Any exception is logged both by message and in full, and the row falls back to the
            // "not available" text.
            appLogging.log(TripAdapter.class, Level.ERROR, e.getMessage());
            appLogging.log(TripAdapter.class, e);
        }

        if (tripstartTime == null) {
            groupViewHolder.txtTripTimestamp.setText("Route start time not available");
        } else {

            // Today's year, month and day are read in the default time zone before the same
            // calendar is moved to the trip time for comparison.
            Calendar calendar = Calendar.getInstance();
            int currentYear = calendar.get(Calendar.YEAR);
            int currentMonth = calendar.get(Calendar.MONTH);
            int currentDay = calendar.get(Calendar.DATE);

            calendar.setTime(new Date(tripstartTime.getTime()));
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DATE);

            String dateStr = "";

            // A start on the current calendar day shows "Today". Otherwise the date follows the
            // pattern "d MMM, yyyy": day without padding, short month name and four-digit year.
            if (currentYear == year && currentMonth == month && currentDay == day) {
                dateStr = "Today";
            } else {
                SimpleDateFormat sdf = new SimpleDateFormat("d MMM, yyyy");
                dateStr = sdf.format(tripstartTime);
            }

            SimpleDateFormat sdf = new SimpleDateFormat("h:mm a");
            String timeStr = sdf.format(tripstartTime);

            // Date and time are joined with a comma, for example "Today, 9:05 AM" using the
            // pattern "h:mm a".
            String str = dateStr + ", " + timeStr;
            groupViewHolder.txtTripTimestamp.setText(str);
        }

        //route name
        String routeName = route.getRouteTitle();

        if (routeName != null && !routeName.trim().equals("")) {
            groupViewHolder.txtRouteName.setText(context.getString(R.string.route_lbl) + " " + routeName);
        } else {
            // The route label prefix is kept even when the title is blank, followed by the
            // placeholder text.
            groupViewHolder.txtRouteName.setText(context.getString(R.string.route_lbl) + " " + "Route name not available");
        }

        //no of delivery points
        int noOfDlvPoints = route.getTotalNoOfDeliveryPoints();
        groupViewHolder.txtNoOfPlaces.setText(context.getString(R.string.delivery_points_lbl) + " "
                + noOfDlvPoints);

        return convertView;
    }


    /**
     * False because every group and child id is -1.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }


    /**
     * Every child row can be selected; the choice does not depend on status or type.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }


    /**
     * Holds the group row's views found at inflation, so rebinding a recycled row skips the
     * findViewById lookups.
     */
    static class GroupViewHolder {

        public TextView txtTripName;
        public TextView txtTripTimestamp;
        public TextView txtRouteName;
        public TextView txtNoOfPlaces;
        public ImageView imgGroupIndicator;
    }


    /**
     * Holds the child row's views together with the status text's original colors, which the
     * fallback status branch uses to reset a recycled row.
     */
    static class ChildViewHolder {

        public TextView txtPlacePosition;
        public TextView txtPlaceName;
        public TextView txtPlaceDisplayableId;
        public TextView txtPlaceAddress;

        public TextView txtPlaceStatus;
        public ImageView imgPlaceStatus;
        public ColorStateList txtPlaceStatusDefaultColors;

        public ImageView imgClientName;
        public TextView txtClientName;

        public ImageView imgClientContactNo;
        public TextView txtClientContactNo;

        public TextView txtClientEmailId;
    }
}
