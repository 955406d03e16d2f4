/*
 * Abstract base for list screens that use GreenDroid's dashboard action bar and a shared layout
 * holding a list, an empty-list text, a refresh button and a header text. A subclass implements
 * populateCursor and fills cursor, columnNames, viewIds and adapterLayoutId. It then calls
 * setListData, which builds a SimpleCursorAdapter from those fields, and setAdapter, which
 * attaches it. The refresh button re-runs the subclass-supplied baseCommunicationModel, whose
 * progress arrives through the NetworkProcessListener callbacks here. Those callbacks log each
 * stage and turn cancellation or result messages into a no-network dialog or a toast.
 */
package com.syrelio.smart_field.ui;

import android.app.Dialog;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.syrelio.logging.AppLogging;
import com.syrelio.smart_field.R;
import com.syrelio.smart_field.database_shared_preferences.DBSharedPreferences;
import com.syrelio.smart_field.network.CommunicationResult;
import com.syrelio.smart_field.network.NetworkProcessListener;
import com.syrelio.smart_field.network.base_network_communicators.BaseCommunicationModel;

import greendroid.app.GDActivity;
import greendroid.widget.ActionBar;

import java.util.HashMap;

import org.apache.log4j.Level;

import yuku.iconcontextmenu.IconContextMenu;

public abstract class BaseListActivity extends GDActivity implements AdapterView.OnItemClickListener, NetworkProcessListener, View.OnClickListener {
    protected SimpleCursorAdapter simpleCursorAdapter;
    protected AppLogging appLogging = AppLogging.getInstance();
    /**
     * This is built in a field initializer, so it receives the activity instance before onCreate
     * has run.
     */
    protected DBSharedPreferences dbSharedPreferences = new DBSharedPreferences(this);

    protected TextView txtScreenHeader;
    protected ImageButton btnRefresh;
    protected ListView listView;
    protected TextView listEmptyView;
    protected View listHeaderView;
    protected View listFooterView;
    /**
     * The activity owns this cursor: setListData hands it to the adapter, and closeCursor releases
     * it.
     */
    protected Cursor cursor = null;
    protected String[] columnNames;
    protected int[] viewIds;
    protected int adapterLayoutId;
    protected BaseCommunicationModel baseCommunicationModel;
    protected Dialog errorDialog;

    protected IconContextMenu iconContextMenu = null;
    protected boolean isFirstCall;


    /**
     * Subclasses load their data into cursor here; this class never calls it, so the subclass
     * decides when it runs relative to setListData.
     */
    abstract protected void populateCursor();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getActionBars().setType(ActionBar.Type.Dashboard);
        // The content view must be set before the findViewById calls below, and layout_base must
        // contain every id they look up.
        setActionBarContentView(R.layout.layout_base);

        listView = (ListView) findViewById(R.id.lg_sf_listview);
        listView.setOnItemClickListener(this);

        listEmptyView = (TextView) findViewById(R.id.lg_sf_txt_no_items_in_list);

        btnRefresh = (ImageButton) findViewById(R.id.lg_sf_img_btn_refresh);
        btnRefresh.setOnClickListener(this);

        txtScreenHeader = (TextView) findViewById(R.id.lg_sf_txt_header);

    }

    protected void refreshData() {
        // When no model is assigned, the refresh button does nothing.
        if (baseCommunicationModel != null) {
            baseCommunicationModel.initialize();
        }
    }

    protected ListView getListView() {
        return listView;
    }

    protected void setListEmptyView(View emptyView) {
        // These setters only forward non-null views. ListView on older platform versions accepts
        // header and footer views only before setAdapter is called.
        if (listView != null && emptyView != null) {
            listView.setEmptyView(emptyView);
        }
    }

    protected void setListHeaderView(View headerView) {
        if (listView != null && headerView != null) {
            listView.addHeaderView(headerView);
        }
    }

    protected void setListFooterView(View footerView) {
        if (listView != null && footerView != null) {
            listView.addFooterView(footerView);
        }
    }

    protected void closeCursor() {
        // The isClosed check lets this run more than once, or before any cursor exists, without
        // error.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }


    /**
     * This only builds the adapter; setAdapter must follow for the list to show it.
     */
    protected void setListData() {
        // From API 11 the constructor that takes flags is used, to register a content observer;
        // older platforms only offer the five-argument constructor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            simpleCursorAdapter = new SimpleCursorAdapter(this, adapterLayoutId, cursor, columnNames, viewIds, SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
        } else {
            simpleCursorAdapter = new SimpleCursorAdapter(this, adapterLayoutId, cursor, columnNames, viewIds);
        }
    }

    protected void setAdapter() {
        if (listView != null) {
            // setListData must have run first, because a null simpleCursorAdapter makes the
            // notifyDataSetChanged call throw.
            listView.setAdapter(simpleCursorAdapter);
            simpleCursorAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // ListView counts header views in the position, so getItemAtPosition is used instead of
        // indexing the cursor directly.
        Object object = parent.getItemAtPosition(position);
        {
            appLogging.log(BaseListActivity.class, Level.INFO, "Clicked object - " + object);
        }

        {
            appLogging.log(BaseListActivity.class, Level.INFO, "Clicked object - " + String.valueOf(object));
        }

    }

    public void showNoNetworkAvailableDialog() {
        // A fresh dialog is built and stored in errorDialog on each call, and each OK handler
        // dismisses its own dialog.
        errorDialog = new Dialog(this);

        // Android requires the title feature to be removed before setContentView, so these two
        // steps cannot swap places.
        errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        errorDialog.setContentView(R.layout.lg_sf_alert_dialog_layout);

        // A transparent window background leaves only the custom layout's own shape visible.
        errorDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView alertTitle = (TextView) errorDialog.findViewById(R.id.lg_sf_message_dialog_alertTitle);
        String headerText = getString(R.string.app_name);
        alertTitle.setText(headerText);

        TextView message = (TextView) errorDialog.findViewById(R.id.lg_sf_message_dialog_message);
        message.setText(getString(R.string.error_message_no_network_available));

        Button buttonOk = (Button) errorDialog.findViewById(R.id.lg_sf_notification_dialog_button1);
        final Dialog dialog = errorDialog;
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        errorDialog.show();
    }

    protected void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onCancelled(Object metaData) {
        appLogging.log(BaseListActivity.class, Level.INFO, "In onCancelled");
        if (metaData != null) {
            // Cancellation details are expected in a HashMap under "CANCELLED_MESSAGE", and an
            // exact text match on that message picks the dialog over a toast.
            if (metaData instanceof HashMap) {
                String cancelledReason = (String) ((HashMap) metaData).get("CANCELLED_MESSAGE");
                if (cancelledReason.equals("Your device is not connected to internet. Please check your WiFi / Packet Data settings.")) {
                    showNoNetworkAvailableDialog();
                } else {
                    showToast(cancelledReason);
                }
            } else {
                // Metadata that is null or not a HashMap gets the same generic problem message.
                showToast(getString(R.string.msg_some_problem_occurred));
            }
        } else {
            showToast(getString(R.string.msg_some_problem_occurred));
        }
    }

    @Override
    public void onPostExecute(CommunicationResult communicationResult, Object metaData) {
        appLogging.log(BaseListActivity.class, Level.INFO, "In onPostExecute");
        if (communicationResult != null) {
            // Any non-null result shows its error message as a long toast; a null result shows
            // nothing.
            showToast(communicationResult.getErrorMessage());
        }
    }

    @Override
    public void onPreExecute(Object metaData) {
        appLogging.log(BaseListActivity.class, Level.INFO, "In onPreExecute");
    }

    @Override
    public void onClick(View v) {
        // Only the refresh button is handled, so subclasses that add clickable views must override
        // this.
        if (v.getId() == R.id.lg_sf_img_btn_refresh) {
            refreshData();
        }
    }


}
