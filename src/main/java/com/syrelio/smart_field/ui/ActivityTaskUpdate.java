/*
 * Lets the user mark a task as completed or pending, add a comment, and hand the edited task back
 * to the screen that started this one. onCreate reads the task from an intent extra; if it is
 * missing, the activity finishes with RESULT_CANCELED, and otherwise it builds the form. onClick
 * checks that a status is chosen, sets status and comment on a new Task built from the received
 * one, and returns it under the same extra key with RESULT_OK. When the application's
 * travel-reimbursement flag is set, onResume replaces the first action bar item with a travel-mode
 * icon, and tapping that icon opens TravelReimbursementActivity.
 */
package com.syrelio.smart_field.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.syrelio.smart_field.R;
import com.syrelio.smart_field.models.taskmodel.Task;

import greendroid.app.GDActivity;
import greendroid.widget.ActionBar;
import greendroid.widget.ActionBarItem;

public class ActivityTaskUpdate extends GDActivity implements View.OnClickListener {

    private static final String TAG = "TaskUpdateActivity";
    private Task selectedTask;
    private RadioButton taskCompleted;
    private RadioButton taskPending;
    private EditText comment;
    private Button btnUpdateStatus;

    private static final int ACTION_BAR_ITEM_START_TRAVEL = 1001;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The same string-resource key is used to read the task here and to return the edited task
        // in onClick, so the caller reads its result under the key it used to send.
        selectedTask = (Task) getIntent().getSerializableExtra(getString(R.string.intent_selected_task_to_update));
        if (selectedTask != null) {
            setActionBarContentView(R.layout.layout_update_activity_status);

            String visitMsg = getString(R.string.update_task_status);
            setHeader(visitMsg);

            TextView taskName = (TextView) findViewById(R.id.lg_sf_task_name_to_update);
            // The heading shows the title of the task site's address, and the chain of getters is
            // followed without null checks.
            taskName.setText(selectedTask.getSite().getAddress().getTitle());

            taskCompleted = (RadioButton) findViewById(R.id.lg_sf_radio_task_completed);
            taskPending = (RadioButton) findViewById(R.id.lg_sf_radio_task_pending);

            ((RadioGroup) findViewById(R.id.lg_sf_status)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                }
            });

            comment = (EditText)findViewById(R.id.lg_sf_txt_comment);
            InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // The keyboard is hidden with the comment field's window token so the screen opens
            // with the form visible rather than the soft keyboard.
            inputManager.hideSoftInputFromWindow(comment.getWindowToken(), 0);

            btnUpdateStatus = (Button) findViewById(R.id.lg_sf_btn_update_status);
            // The activity itself is the listener, and onClick tells the source apart by view id.
            btnUpdateStatus.setOnClickListener(this);
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The action bar is refreshed on every resume, not once in onCreate, so the icon follows
        // whatever travel mode is current when the screen comes back to the front.
        if (TeampPilotApplication.isTravelReimbursementRequired) {
            updateActionBarItems();
        }
    }

    private void updateActionBarItems() {
        if (TeampPilotApplication.isTravelReimbursementRequired) {
            // Removing index 0 before adding keeps repeated resumes from stacking travel items;
            // when the drawable id is -1, the bar is left without the item.
            getActionBars().removeItem(0);
            int drawableId = TeampPilotApplication.getCurrentTravelModeDrawable(this);

            if (drawableId != -1) {
                getActionBars().addItem(ActionBarItem.Type.List, ACTION_BAR_ITEM_START_TRAVEL);
                getActionBars().getItem(0).setDrawable(drawableId);
            }
        }
    }

    private void setHeader(String actiontitle) {
        getActionBars().setType(ActionBar.Type.Dashboard);
        setTitle(actiontitle);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.lg_sf_btn_update_status) {
            if (taskCompleted.isChecked() || taskPending.isChecked()) {
                // Status and comment go onto a new Task built from selectedTask, and only that new
                // object is put into the result.
                Task updateTask = new Task(selectedTask);

                // 13 marks the task completed, 11 keeps it pending
                if (taskCompleted.isChecked()) {
                    updateTask.setTaskStatus(13);
                } else if (taskPending.isChecked()) {
                    updateTask.setTaskStatus(11);
                }
                // The text is stored as typed, so an empty field gives an empty comment.
                updateTask.setComment(comment.getText().toString());
                Intent intent = new Intent();
                intent.putExtra(getString(R.string.intent_selected_task_to_update), updateTask);
                // This is the only path that sets RESULT_OK; leaving with the back key returns
                // Android's default RESULT_CANCELED.
                setResult(RESULT_OK, intent);
                finish();
            } else {
                // With neither radio button checked, the screen stays open and only a toast is
                // shown.
                Toast.makeText(this, getString(R.string.msg_select_status), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public boolean onHandleActionBarItemClick(ActionBarItem item, int position) {

        switch (item.getItemId()) {
            // Only the travel item is handled here; every other item id falls through to
            // GDActivity's handling.
            case ACTION_BAR_ITEM_START_TRAVEL:
                Intent intent = new Intent(ActivityTaskUpdate.this, TravelReimbursementActivity.class);
                startActivity(intent);
                return true;
            default:
                return super.onHandleActionBarItemClick(item, position);
        }

    }
}
