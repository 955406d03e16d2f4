/*
 * Dialog-style screen built from the call-received layout: when created, it starts a background
 * task refresh and asks a yes/no question. The refresh runs through TaskRefreshService with a
 * listener whose callbacks are empty, so its outcome is never shown here. Either answer logs the
 * chosen label, opens ActivityNewTaskList with the new-task-list action and finishes, and the back
 * key is ignored, so the user must pick an answer.
 */
package com.syrelio.smart_field.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.syrelio.logging.AppLogging;
import com.syrelio.smart_field.R;
import com.syrelio.smart_field.network.CommunicationResult;
import com.syrelio.smart_field.network.NetworkProcessListener;
import com.syrelio.smart_field.network_contoller_services.TaskRefreshService;

import org.apache.log4j.Level;

public class CallReceiverActivity extends Activity implements View.OnClickListener {

    private static final int ACTIVITY_REQUEST_CODE = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        intent.getStringExtra("Number");
        // The refresh starts before the content view is set and runs whatever answer is given.
        refreshTasks();
        setContentView(R.layout.layout_dialog_call_received);

        TextView txDialogInfo = (TextView) findViewById(R.id.lg_sf_txt_dialog_info);

        Button btnYes = (Button) findViewById(R.id.lg_sf_btn_dialog_yes);
        Button btnNo = (Button) findViewById(R.id.lg_sf_btn_dialog_no);

        btnYes.setOnClickListener(this);
        btnNo.setOnClickListener(this);
        AppLogging.getInstance().log(CallReceiverActivity.class, Level.INFO, "CallReceiver activity started.");
    }

    @Override
    public void onClick(View view) {
        // The two answers differ only in the logged label; both open the task list and then
        // finish.
        switch (view.getId()) {
            case R.id.lg_sf_btn_dialog_yes:
                String attendedStatus = getString(R.string.breakdown_service_yes);
                AppLogging.getInstance().log(CallReceiverActivity.class, Level.INFO, "Attended Status - " + attendedStatus);
                startTaskListActivity();
                finish();
                break;
            case R.id.lg_sf_btn_dialog_no:
                attendedStatus = getString(R.string.breakdown_service_no);
                AppLogging.getInstance().log(CallReceiverActivity.class, Level.INFO, "Attended Status - " + attendedStatus);
                startTaskListActivity();
                finish();
                break;
            default:
                break;
        }

    }

    @Override
    public void onBackPressed() {
        // Returning without calling super swallows the back key, so only Yes or No closes this
        // screen.
        return;
    }

    private void startTaskListActivity() {
        Intent intent = new Intent(CallReceiverActivity.this, ActivityNewTaskList.class);
        intent.setAction(getString(R.string.intent_action_start_new_task_list));
        // FLAG_ACTIVITY_SINGLE_TOP delivers the intent to an ActivityNewTaskList already at the
        // top through onNewIntent instead of stacking a second instance.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * All three callbacks are empty, so refresh progress, results and cancellations are not
     * reported to the user.
     */
    private NetworkProcessListener networkProcessListener = new NetworkProcessListener() {

        @Override
        public void onCancelled(Object metaData) {
        }

        @Override
        public void onPostExecute(CommunicationResult communicationResult, Object metaData) {
        }

        @Override
        public void onPreExecute(Object metaData) {
        }
    };

    private void refreshTasks() {
        // A new service is created on each call and given the empty listener defined above.
        TaskRefreshService taskRefreshService = new TaskRefreshService(CallReceiverActivity.this, getString(R.string.metadata_refresh_task),
                getString(R.string.refreshing_task_list), networkProcessListener, false);


        taskRefreshService.initialize();
    }

}
