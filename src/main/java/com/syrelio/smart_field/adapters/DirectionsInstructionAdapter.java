/*
 * Fills a list with the turn-by-turn steps of a route, one row per DirectionInstruction, showing
 * its instruction text, its distance and a maneuver icon. getView reuses recycled rows through a
 * ViewHolder stored in a view tag, then binds the three fields. getImage turns the step's
 * instruction type, such as "turn-left" or "roundabout-right", into a drawable id. It returns -1
 * for any type it does not know, and the icon is then hidden. Rows are read through getItem, so
 * they come from the adapter's own item list.
 */
package com.syrelio.smart_field.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrelio.smart_field.R;
import com.syrelio.smart_field.models.DirectionInstruction;

import java.util.ArrayList;

public class DirectionsInstructionAdapter extends ArrayAdapter<DirectionInstruction> {

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<DirectionInstruction> directionInstructionArrayList;

    public DirectionsInstructionAdapter(Context context, int resource, ArrayList<DirectionInstruction> directionInstructionArrayList) {
        super(context, resource);
        this.context = context;
        this.directionInstructionArrayList = directionInstructionArrayList;
        // The inflater is fetched from the context's system service. Every row in getView is built
        // with it.
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View listView = convertView;
        DirectionInstruction directionInstruction = getItem(position);
        ViewHolder holder = null;

        // The row layout is inflated only when there is no view to recycle. A recycled view
        // supplies its holder from the key_list_adapter_holder_id tag instead.
        if (listView == null) {
            listView = inflater.inflate(R.layout.map_route_distance_step_layout, null);
            holder = new ViewHolder();
            holder.txtInstruction = (TextView) listView.findViewById(R.id.lg_sf_txtStepDetails);
            holder.txtDistance = (TextView) listView.findViewById(R.id.lg_sf_txtStepDistance);
            holder.imgInstructionType = (ImageView) listView.findViewById(R.id.lg_sf_imgStepType);
            listView.setTag(R.integer.key_list_adapter_holder_id, holder);
        } else {
            holder = (ViewHolder) listView.getTag(R.integer.key_list_adapter_holder_id);
        }
        String instruction = directionInstruction.getInstruction();
        // Null or whitespace-only text is shown as an empty string. This also clears text left
        // from an earlier step that the recycled view showed.
        if (instruction != null && !instruction.trim().equals("")) {
            holder.txtInstruction.setText(instruction);
        } else {
            holder.txtInstruction.setText("");
        }

        String distance = directionInstruction.getDistance();
        // Distance follows the same rule: it is shown as given, or cleared when null or blank.
        if (distance != null && !distance.trim().equals("")) {
            holder.txtDistance.setText(distance);
        } else {
            holder.txtDistance.setText("");
        }

        // The instruction type must be non-null, since getImage compares it with id.equals.
        int imageID = getImage(directionInstruction.getInstructionType());


        // Resource ids from R are positive and the unknown case returns -1, so this test separates
        // known maneuvers from unknown ones. For example, "turn-left" shows turn_left, while a
        // type such as "exit-right" gets -1 and the icon is hidden.
        if (imageID > 0) {
            holder.imgInstructionType.setImageResource(imageID);
            holder.imgInstructionType.setVisibility(View.VISIBLE);
        } else {
            // The default drawable is set even though the view is then hidden, so a recycled row
            // does not keep the previous step's icon.
            holder.imgInstructionType.setImageResource(R.drawable.direction_default);
            holder.imgInstructionType.setVisibility(View.GONE);
        }


        return listView;
    }


    /**
     * Each branch tests for exact equality, so the branch order does not change the result;
     * "ferry" and "ferry-train" map separately. Matching is case-sensitive, so "Turn-Left" falls
     * through to -1.
     */
    private int getImage(String id) {
        if (id.equals("start")) {
            return R.drawable.start;
        } else if (id.equals("end")) {
            return R.drawable.end;
        } else if (id.equals("straight")) {
            return R.drawable.straight;
        } else if (id.equals("turn-sharp-left")) {
            return R.drawable.turn_sharp_left;
        } else if (id.equals("turn-sharp-right")) {
            return R.drawable.turn_sharp_right;
        } else if (id.equals("turn-slight-left")) {
            return R.drawable.turn_slight_left;
        } else if (id.equals("turn-slight-right")) {
            return R.drawable.turn_slight_right;
        } else if (id.equals("roundabout-right")) {
            return R.drawable.roundabout_right;
        } else if (id.equals("roundabout-left")) {
            return R.drawable.roundabout_left;
        } else if (id.equals("turn-left")) {
            return R.drawable.turn_left;
        } else if (id.equals("turn-right")) {
            return R.drawable.turn_right;
        } else if (id.equals("uturn-right")) {
            return R.drawable.uturn_right;
        } else if (id.equals("uturn-left")) {
            return R.drawable.uturn_left;
        } else if (id.equals("merge")) {
            return R.drawable.merge;
        } else if (id.equals("ramp-right")) {
            return R.drawable.ramp_right;
        } else if (id.equals("ramp-left")) {
            return R.drawable.ramp_left;
        } else if (id.equals("fork-right")) {
            return R.drawable.fork_right;
        } else if (id.equals("fork-left")) {
            return R.drawable.fork_left;
        } else if (id.equals("ferry-train")) {
            return R.drawable.ferry_train;
        } else if (id.equals("ferry")) {
            return R.drawable.ferry;
        } else if (id.equals("keep-left")) {
            return R.drawable.keep_left;
        } else if (id.equals("keep-right")) {
            return R.drawable.keep_right;
        } else
            return -1;
    }

    /**
     * Views of one step row, cached under key_list_adapter_holder_id.
     */
    static class ViewHolder {
        public TextView txtInstruction;
        public TextView txtDistance;
        public ImageView imgInstructionType;
    }
}
