/*
 * Renders a list of routes with a name, a schedule, a progress line and a coloured status label.
 * getView inflates a row once, applies the application typeface to its four text views and caches
 * them in a ViewHolder tag, so recycled rows are only rebound. The route status decides both the
 * label with its colour and the wording of the progress line. Titles fall back to a fixed string
 * when blank.
 */
package com.syrelio.smart_field.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.syrelio.smart_field.R;
import com.syrelio.smart_field.models.routemodel.Route;
import com.syrelio.smart_field.ui.TeampPilotApplication;

public class RouteListAdapter extends ArrayAdapter<Route> {

    private Context context;
    private LayoutInflater mInflater;


    public RouteListAdapter(Context context, int resource) {
        super(context, resource);
        this.context = context;
        mInflater = (LayoutInflater) LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Route route = getItem(position);
        ViewHolder holder = null;

        // Typeface setup happens only when a row is inflated. Recycled views keep it and take
        // their holder from the key_list_adapter_holder_id tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.layout_route_list_cell, null);
            holder = new ViewHolder();
            holder.txtRouteName = (TextView) convertView.findViewById(R.id.lg_sf_route_name_list);
            holder.txtRouteName.setTypeface(TeampPilotApplication.getTypeFace(context));
            holder.txtPlacesDone = (TextView) convertView.findViewById(R.id.lg_sf_route_places_done);
            holder.txtPlacesDone.setTypeface(TeampPilotApplication.getTypeFace(context));
            holder.txtRouteSchedule = (TextView) convertView.findViewById(R.id.lg_sf_route_schedule);
            holder.txtRouteSchedule.setTypeface(TeampPilotApplication.getTypeFace(context));
            holder.txtStatus = (TextView) convertView.findViewById(R.id.lg_sf_route_status);
            holder.txtStatus.setTypeface(TeampPilotApplication.getTypeFace(context));
            convertView.setTag(R.integer.key_list_adapter_holder_id, holder);
        } else {
            holder = (ViewHolder) convertView.getTag(R.integer.key_list_adapter_holder_id);
        }

        // Route status: 2 = completed, 1 = started, otherwise yet to start
        if(route.getRouteStatus() == 2){
            holder.txtStatus.setText(context.getString(R.string.txt_route_complete));
            // Each status sets its colour as well as its text, so a recycled row does not keep the
            // previous route's colour.
            holder.txtStatus.setTextColor(context.getResources().getColor(R.color.list_route_status_complete));
        }else if(route.getRouteStatus() == 1){
            holder.txtStatus.setText(context.getString(R.string.txt_route_started));
            holder.txtStatus.setTextColor(context.getResources().getColor(R.color.list_route_status_started));
        }else{
            holder.txtStatus.setText(context.getString(R.string.txt_route_yet_to_start));
            holder.txtStatus.setTextColor(context.getResources().getColor(R.color.list_route_status_yet_to_started));
        }


        int noOfPlaces = route.getNoOfPlaceCompleted();
        int totalPlaces = route.getTotalNoOfPlaces();

        // Started or completed routes show progress. For example, 3 of 5 places done gives "3/5 "
        // followed by txt_route_done. With no places, only the total and txt_places are shown,
        // such as "0 " plus txt_places.
        if(route.getRouteStatus() == 1 || route.getRouteStatus() == 2){
            if(totalPlaces > 0) {
                holder.txtPlacesDone.setText(noOfPlaces + "/" + totalPlaces + " " + context.getString(R.string.txt_route_done));
            }else{
                holder.txtPlacesDone.setText(totalPlaces + " " + context.getString(R.string.txt_places));
            }
        }else{
            // Routes not yet started show only the total. Exactly one place uses the singular
            // txt_place, as in "1 " plus txt_place. Any other count, including zero, uses
            // txt_places.
            if(totalPlaces == 1) {
                holder.txtPlacesDone.setText(totalPlaces + " " + context.getString(R.string.txt_place));
            }else{
                holder.txtPlacesDone.setText(totalPlaces + " " + context.getString(R.string.txt_places));
            }
        }

        String routeTitle =  route.getRouteTitle();
        // A null or whitespace-only title falls back to txt_route_title_not_available.
        if(routeTitle != null && !routeTitle.trim().equals("")){
            holder.txtRouteName.setText(routeTitle);
        }else{
            holder.txtRouteName.setText(context.getString(R.string.txt_route_title_not_available));
        }
        String routeSchedule =  route.getRouteSchedule();
        // Only a non-blank schedule is written. For a null or blank schedule, the schedule view is
        // not set in this call.
        if(routeSchedule != null && !routeSchedule.trim().equals("")){
            holder.txtRouteSchedule.setText(routeSchedule);
        }
        return convertView;
    }


    /**
     * Text views of one route row, cached under key_list_adapter_holder_id.
     */
    static class ViewHolder {

        public TextView txtRouteName;
        public TextView txtPlacesDone;
        public TextView txtRouteSchedule;
        public TextView txtStatus;
    }
}
