/*
 * Shows the offices stored in the app's content provider and lets the user pick one to record
 * attendance. On each resume the list is rebuilt from the provider, and a location search starts.
 * When a usable, fresh fix arrives, the nearest office moves to the top. An optional server
 * refresh through OfficeRefreshService reports back in onPostExecute, which reloads the list or
 * shows the error. Tapping an office stores an Attendance in TeampPilotApplication and closes the
 * screen. MarkAttendanceService then starts either at once, if a location callback has already
 * come in, or later from serviceLocationUpdate, using the shared attendance and userLocation
 * fields.
 */
package com.syrelio.smart_field.ui;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.syrelio.application_location_manager.utils.LocationProviderFactory;
import com.syrelio.application_location_manager.utils.base.LocationAsServiceListener;
import com.syrelio.application_location_manager.utils.base.LocationProviders;
import com.syrelio.logging.AppLogging;
import com.syrelio.smart_field.R;
import com.syrelio.smart_field.adapters.OfficeListAdapter;
import com.syrelio.smart_field.content_providers.TaskContentProvider;
import com.syrelio.smart_field.models.Address;
import com.syrelio.smart_field.models.LocationFinder;
import com.syrelio.smart_field.models.officemodel.Attendance;
import com.syrelio.smart_field.models.officemodel.Office;
import com.syrelio.smart_field.network.CommunicationResult;
import com.syrelio.smart_field.network.NetworkProcessListener;
import com.syrelio.smart_field.network_contoller_services.OfficeRefreshService;
import com.syrelio.smart_field.services.MarkAttendanceService;
import com.syrelio.smart_field.settings.OfficePreferences;
import com.syrelio.smart_field.utils.General;
import com.syrelio.smart_field.utils.PreferenceUtils;

import greendroid.app.GDActivity;
import greendroid.widget.ActionBar;
import greendroid.widget.LoaderActionBarItem;
import greendroid.widget.QuickActionWidget;

import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

import org.apache.log4j.Level;

public class OfficeListActivity extends GDActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener,
        NetworkProcessListener, LocationAsServiceListener
{

    private static final String TAG = "OfficeListActivity";

    /* IDs for action bar items. */
    private static final int ACTION_BAR_ITEM_LIST = 1001;

    private static final int ACTION_BAR_ITEM_PROGRESS_BAR = 1002;

    /* Location time threshold */
    private static final long LOCATION_TIME_OUT = 30000;

    /* Office condition threshold : OFFICE_LOCATION_TIME_THRESHOLD */
    private static final long OFFICE_LOCATION_TIME_THRESHOLD = 120000;

    /* GPS last location age */
    private static final long GPS_LAST_LOCATION_AGE = 120000;

    /* Network last location age */
    private static final long NETWORK_LAST_LOCATION_AGE = 120000;

    /* GPS location accuracy in meters */
    private static final double GPS_LOCATION_ACCURACY = 500.0;

    /* Network location accuracy in meters */
    private static final double NETWORK_LOCATION_ACCURACY = 500.0;

    /* Text view of header. */
    private TextView txtHeader;

    /* Refresh offices list button */
    private ImageButton btnRefreshOffices;

    /* List containing available offices */
    private ListView listOffice;

    /**
     * Stays null when the provider returns no rows; otherwise it holds the offices in title order,
     * apart from the nearest one moved to index 0.
     */
    private Vector<Office> availableOffices;

    /**
     * Non-null only while a location search is active. startFindingLocation checks it to avoid
     * starting a second search, and discardLocationFindingProcess nulls it so the next populate
     * can start a new one.
     */
    private LocationFinder locationFinder;

    /**
     * Last accepted fix, or null after a failed lookup. It is sent to MarkAttendanceService as is,
     * so the service can receive null.
     */
    private Location userLocation;

    /* Quick Action for showing options */
    private QuickActionWidget mQuickActionBar;

    /* Id for quick action refresh */
    private static final int QUICK_ACTION_REFRESH = 2001;

    /* View for indicating any pending requests */
    private ViewGroup bgProcessIndicator;

    /* Loader */
    private LoaderActionBarItem loaderActionBarItem;

    /**
     * Kept as a field so the button listener created inside showNoNetworkAvailableDialog can
     * dismiss this same dialog.
     */
    private Dialog errorDialog;

    private OfficeListAdapter officeListAdapter;

     /*Attendance */

    private com.syrelio.smart_field.models.officemodel.Attendance attendance;

    /**
     * Shown in place of the list when there are no offices or the refresh failed; it holds either
     * the no-office text or the server's error message.
     */
    private TextView textMessage;

    /**
     * Set to true by serviceLocationUpdate, whether or not a fix was found. onItemClick reads it
     * to choose between starting attendance marking now or leaving it to the location callback.
     */
    private boolean isUserLocationCallbackReceived;

	/* Schedule */
    /**
     * background process check schedule 5 sec
     */
    private static final long BACKGROUND_PROCESS_CHECK_SCHEDULE = 5000;
    private Handler bgProcessMonitor;
    private Runnable recurringEvent;
    /**
     * background process check schedule end 5 sec
     */
    private AppLogging appLogging = AppLogging.getInstance();


    /**
     * Only prepares the screen here: action bar style by application subtype, view bindings and an
     * adapter that is not yet attached. The list itself is filled in onResume, which always runs
     * after this.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        /* Sub types 1 and 2 show the app title in the action bar */
        if ((TeampPilotApplication.getApplicationSubType() == 1) || (TeampPilotApplication.getApplicationSubType() == 2))
        {
            getActionBars().setType(ActionBar.Type.ImageLeftTextRight);
            getActionBars().setTitle(getString(R.string.app_name));
        }
        else
        {
            getActionBars().setType(ActionBar.Type.Dashboard);
        }

        // Must come before the findViewById calls below, because those views live in this layout.
        setActionBarContentView(R.layout.layout_office_list_activity);

        txtHeader = (TextView) findViewById(R.id.lg_sf_txt_header);
        txtHeader.setTypeface(TeampPilotApplication.getTypeFace(this));
        txtHeader.setText(getString(R.string.select_office_location));

        btnRefreshOffices = (ImageButton) findViewById(R.id.lg_sf_img_btn_refresh);
        btnRefreshOffices.setOnClickListener(this);

        textMessage = (TextView) findViewById(R.id.lg_sf_txt_no_items_in_list);
        textMessage.setTypeface(TeampPilotApplication.getTypeFace(this));

        listOffice = (ListView) findViewById(R.id.lg_sf_listview);
        listOffice.setOnItemClickListener(this);

        // Gives populateOfficeListView's empty branch an adapter to clear even if offices were
        // never loaded.
        officeListAdapter = new OfficeListAdapter(OfficeListActivity.this, -1);

        /* Refresh the office list if an automatic refresh is required. */
        if (PreferenceUtils.isAutoRefreshOfficeListRequired())
        {
            // The server request runs asynchronously; its result arrives in onPostExecute, which
            // clears this auto-refresh flag.
            getOffice();
        }

    }

    private void getOffice()
    {
        // The request tag passed here is what onPostExecute compares against to recognise the
        // office-list response.
        new OfficeRefreshService(this, getString(R.string.metadata_get_office), getString(R.string.updating_office_list), OfficeListActivity.this).initialize();
    }

    /**
     * Rebuilding on every resume picks up offices stored while the screen was hidden. It also
     * resets any pending attendance and may start a new location search.
     */
    @Override
    protected void onResume()
    {
        super.onResume();

        /* Populate available offices */
        populateOfficeListView();

    }

    /**
     * Reads every office row into Office objects, resets attendance state, and rebinds the list.
     * It then starts a location search so the nearest office can later be moved to the top. When
     * there are no rows, it clears the list and shows the no-office message instead.
     */
    private void populateOfficeListView()
    {

        /* Get the offices */
        Cursor cursorOffice = this.getContentResolver().query(TaskContentProvider.OFFICE_CONTENT_URI, null, null, null, "title COLLATE NOCASE");
        // Reset first, so an empty or missing cursor leaves the field null and the list is treated
        // as empty below.
        availableOffices = null;

        if (cursorOffice != null)
        {
            if (cursorOffice.getCount() > 0)
            {
                availableOffices = new Vector<Office>();

                if (cursorOffice.moveToFirst())
                {

                    do
                    {

                        Office office = new Office();
                        // Columns are looked up by name for each row. The title feeds both the
                        // office name and the address title, and latitude and longitude are kept
                        // as strings.
                        office.setOfficeID(cursorOffice.getInt(cursorOffice.getColumnIndex("id")));
                        office.setOfficeName(cursorOffice.getString(cursorOffice.getColumnIndex("title")));

                        Address address = new Address();
                        address.setTitle(cursorOffice.getString(cursorOffice.getColumnIndex("title")));
                        address.setAddress(cursorOffice.getString(cursorOffice.getColumnIndex("address")));
                        address.setLatitude(cursorOffice.getString(cursorOffice.getColumnIndex("latitude")));
                        address.setLongitude(cursorOffice.getString(cursorOffice.getColumnIndex("longitude")));

                        office.setOfficeAddress(address);

                        availableOffices.add(office);

                    }
                    while (cursorOffice.moveToNext());
                }

            }
            else
            {
                AppLogging.getInstance().log(OfficeListActivity.class, Level.INFO, "Offices not available.");
            }
            // Closed only inside the non-null branch, once all rows have been copied out.
            cursorOffice.close();
        }
        else
        {
            AppLogging.getInstance().log(OfficeListActivity.class, Level.INFO, "Offices not available.");
        }

        // Null and an empty vector both lead to the no-office branch.
        if (availableOffices != null && availableOffices.size() != 0)
        {
            /* Mark Attendance Service */
            attendance = null;
            // Clears any attendance chosen on a previous visit, so a location callback for this
            // new search does not start marking for an old selection.
            TeampPilotApplication.setAttendance(null);
            TeampPilotApplication.setIsAttendanceUnmarked(false);

            /* Set the list */
            officeListAdapter = new OfficeListAdapter(OfficeListActivity.this, -1);
            for (Office office : this.availableOffices)
            {
                officeListAdapter.add(office);
            }

            /* Set the adapter */
            listOffice.setAdapter(officeListAdapter);
            officeListAdapter.notifyDataSetChanged();

            textMessage.setVisibility(View.GONE);
            listOffice.setVisibility(View.VISIBLE);

            /* Now find user location and set the nearest office at top */
            userLocation = null;
            // No new search starts if one is already running; that search's callback will reorder
            // this rebuilt list.
            startFindingLocation();
        }
        else
        {

            AppLogging.getInstance().log(OfficeListActivity.class, Level.INFO, "Offices not available.");
            /* Also clear already displayed offices in list */
            if (officeListAdapter != null)
            {
                officeListAdapter.clear();
                officeListAdapter.notifyDataSetChanged();
                listOffice.setAdapter(officeListAdapter);
            }

            listOffice.setVisibility(View.GONE);
            textMessage.setText(getString(R.string.msg_no_office));
            textMessage.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Moves the office chosen by General.getNearestOffice to the top of both the vector and the
     * adapter, and flags it as currently present. Nothing moves if no office lies within the
     * preference threshold.
     */
    private void setNearestOfficeAtTop()
    {


        AppLogging
                .getInstance()
                .log(OfficeListActivity.class, Level.INFO,
                        "User Location - " + String.valueOf(userLocation));
        AppLogging.getInstance().log(OfficeListActivity.class, Level.INFO,
                "Current Time - " + System.currentTimeMillis());

        // The fix must be non-null, have non-zero latitude and longitude, and be at most 120000 ms
        // old. For a fix taken at time T, a check at T+90000 passes, while one at T+130000 skips
        // the reordering.
        if ((userLocation != null)
                && (userLocation.getLatitude() != 0.0 && userLocation
                .getLongitude() != 0.0)
                && (System.currentTimeMillis() <= (userLocation.getTime() + OFFICE_LOCATION_TIME_THRESHOLD)))
        {
            Office closestOffice = General.getNearestOffice(userLocation,
                    availableOffices, OfficePreferences
                            .getOfficeLocationThresholdValue(this));

            AppLogging.getInstance().log(OfficeListActivity.class,
                    Level.INFO, "Nearest Office - " + String.valueOf(closestOffice));

            if (closestOffice != null)
            {
                closestOffice.setIsCurrentlyPresent(true);
                if (availableOffices != null)
                {
                    // Removing before inserting at 0 keeps exactly one copy. An office at index 3
                    // moves to 0, and the offices that were at 0 to 2 shift down by one.
                    availableOffices.remove(closestOffice);
                    availableOffices.add(0, closestOffice);

                }

                if (officeListAdapter != null)
                {
                    // The adapter is updated separately because it holds its own copies of the
                    // entries added in populateOfficeListView.
                    officeListAdapter.remove(closestOffice);
                    officeListAdapter.insert(closestOffice, 0);
                }
            }
        }
    }

    /**
     * Starts finding user location
     */
    private void startFindingLocation()
    {
        // Builds a two-provider LocationFinder whose result comes back through
        // serviceLocationUpdate on this activity.
        if (locationFinder == null)
        {
            isUserLocationCallbackReceived = false;
            LocationProviders gpsProvider = new LocationProviderFactory(this)
                    .getLocationProvider(0);
            LocationProviders networkProvider = new LocationProviderFactory(
                    this)
                    .getLocationProvider(1);
            LocationProviders[] locationProviders = new LocationProviders[2];
            locationProviders[0] = gpsProvider;
            locationProviders[1] = networkProvider;

            // The keys 0 and 1 match the indices in locationProviders, so each provider gets its
            // own accuracy limit of 500.0.
            HashMap<Integer, Double> locationAccuracy = new HashMap<Integer, Double>();
            locationAccuracy.put(0,
                    GPS_LOCATION_ACCURACY);
            locationAccuracy.put(1,
                    NETWORK_LOCATION_ACCURACY);

            locationFinder = new LocationFinder(locationProviders, this,
                    LOCATION_TIME_OUT, OfficeListActivity.this,
                    locationAccuracy, null, true);
            locationFinder.performLocationRequest();
            AppLogging.getInstance().log(OfficeListActivity.class, Level.INFO, "Location finding started.");

        }
    }

    /**
     * Stops finding location.
     */
    private void discardLocationFindingProcess()
    {
        if (locationFinder != null)
        {
            locationFinder.removeCurrentCallBack();
            locationFinder = null;
            AppLogging.getInstance().log(OfficeListActivity.class, Level.INFO, "Location finding stopped.");
            Log.v(TAG, "Location finding stopped.");
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    /**
     * Returns true when the network-request table has at least one row. A null cursor counts as
     * nothing pending.
     */
    private boolean areRequestsPending()
    {
        boolean isRequestPending = false;
        Cursor cursor = getContentResolver().query(
                TaskContentProvider.NETWORK_REQUEST_CONTENT_URI, null, null,
                null, null);

        if (cursor != null)
        {
            if (cursor.getCount() > 0)
            {
                isRequestPending = true;
            }

            cursor.close();
        }

        return isRequestPending;
    }

    /**
     * Tagged views are handled only by their tag: an Integer tag equal to the progress-bar id
     * shows a "processing" toast. Only untagged views reach the refresh-button check.
     */
    @Override
    public void onClick(View v)
    {
        if (v.getTag() != null)
        {

            if (v.getTag() instanceof Integer && ((Integer) v.getTag()) == ACTION_BAR_ITEM_PROGRESS_BAR)
            {
                /*
                 * Show message that you request is pending.
                 */
                Toast.makeText(OfficeListActivity.this, getString(R.string.your_request_is_processing), Toast.LENGTH_SHORT).show();
            }

        }
        else
        {
            if (v.getId() == R.id.lg_sf_img_btn_refresh)
            {
                getOffice();
            }
        }
    }

    /**
     * Builds an Attendance for the tapped office with the current time, and stores it in
     * TeampPilotApplication along with the in-process flag. It then closes the screen.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {

        Date date = new Date(System.currentTimeMillis());

        Office selectedOffice = (Office) parent.getItemAtPosition(position);

        /* Mark Attendance Service */
        attendance = new com.syrelio.smart_field.models.officemodel.Attendance();
        attendance.setOffice(selectedOffice);
        attendance.setOfficeAttendedDate(date);

        appLogging
                .log(OfficeListActivity.class, Level.INFO,
                        "Selected office - "
                                + String.valueOf(selectedOffice));

        Toast.makeText(OfficeListActivity.this, getString(R.string.your_attendance_will_be_marked_at, selectedOffice.getOfficeName()),
                Toast.LENGTH_LONG).show();

        /* Flag that attendance marking is in process */
        TeampPilotApplication.setIsAttendanceMarkingInProcess(true);

        /* Prepare attendance object and set in TeampPilotApplication */
        TeampPilotApplication.setAttendanceToMark(attendance);


        // When the location callback has already arrived, marking starts now with the current
        // userLocation, which may be null. Otherwise serviceLocationUpdate starts it once the
        // callback comes, using the attendance field set above.
        if (isUserLocationCallbackReceived)
        {
            AppLogging.getInstance()
                    .log(OfficeListActivity.class, Level.INFO,
                            "Starting MarkAttendanceService after selecting office.");

            /* Start the service */
            startMarkAttendanceService();
        }

        finish();

    }

    /**
     * Takes the attendance from TeampPilotApplication, not from the field, and passes
     * userLocation, which may be null.
     */
    private void startMarkAttendanceService()
    {
        Intent intent = new Intent(OfficeListActivity.this, MarkAttendanceService.class);
        intent.putExtra("KEY_ATTENDANCE", TeampPilotApplication.getAttendanceToMark());
        intent.putExtra("KEY_USER_LOCATON", userLocation);
        startService(intent);
    }

    /**
     * Builds a custom dialog from lg_sf_alert_dialog_layout with a transparent window background,
     * the app name as title and the no-network text. Its single button dismisses it.
     */
    public void showNoNetworkAvailableDialog()
    {
        // Initialize dialog.
        errorDialog = new Dialog(this);

        // Hide default title bar.
        errorDialog.requestWindowFeature(1);

        errorDialog.setContentView(R.layout.lg_sf_alert_dialog_layout);
        errorDialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(android.graphics.Color.TRANSPARENT));

        /* Set title. */
        TextView txtTitle = (TextView) errorDialog
                .findViewById(R.id.lg_sf_message_dialog_alertTitle);
        txtTitle.setText(getString(R.string.app_name));
        txtTitle.setTypeface(TeampPilotApplication.getTypeFace(this));

        TextView txtMessage = (TextView) errorDialog
                .findViewById(R.id.lg_sf_message_dialog_message);
        txtMessage.setText(getString(R.string.error_message_no_network_available));

        txtMessage.setTypeface(TeampPilotApplication.getTypeFace(this));

		/* Retrieves the dialog button reference. */
        Button btn = (Button) errorDialog
                .findViewById(R.id.lg_sf_notification_dialog_button1);

		/* Dismisses the dialog when the button is clicked. */
        btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (errorDialog != null)
                {
                    errorDialog.dismiss();
                }
            }
        });

		/* Displays the Alert Box. */
        errorDialog.show();
    }

    /**
     * Returns the number of stored office rows, or 0 when the query gives no cursor. It is used to
     * decide whether an error needs to replace an empty list.
     */
    private int getOfficeCount()
    {
        int officeCount = 0;
        Cursor cursor = getContentResolver().query(TaskContentProvider.OFFICE_CONTENT_URI,
                null, null, null, null);

        if (cursor != null)
        {
            officeCount = cursor.getCount();
            cursor.close();
        }

        return officeCount;
    }

    /**
     * The request details are read as a string map. The cancellation message is compared with the
     * exact no-internet text to choose the dialog; any other text is shown as a long toast.
     */
    @Override
    public void onCancelled(Object objRequestDetails)
    {
        HashMap<String, String> hashMapRequestDetails = (HashMap<String, String>) objRequestDetails;
        String cancelledMessage = hashMapRequestDetails.get("CANCELLED_MESSAGE");

        if (cancelledMessage.equals("Your device is not connected to internet. Please check your WiFi / Packet Data settings."))
        {
            showNoNetworkAvailableDialog();
        }
        else
        {
            Toast.makeText(getApplicationContext(), cancelledMessage, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onPreExecute(Object arg0)
    {

    }

    /**
     * Only office-list responses are handled; the tag must equal either the get-office or the
     * refresh-office string. Any handled response clears the auto-refresh flag, so the next
     * onCreate does not request again.
     */
    @Override
    public void onPostExecute(CommunicationResult communicationResult, Object objRequestDetails)
    {

        /* The request details hold the request tag */
        if (objRequestDetails.equals(getString(R.string.metadata_get_office)) || objRequestDetails.equals(getString(R.string.metadata_refresh_office)))
        {
            PreferenceUtils.saveAutoRefreshOfficeListRequiredStatus(false);
            // A null result is treated as error code -1, which lets the branches below tell a
            // missing result apart from an error code.
            int errorCode = (communicationResult != null) ? communicationResult.getErrorCode() : -1;

            // A null result reloads the list from the provider.
            if (communicationResult == null)
            {
                populateOfficeListView();
            }
            else if (errorCode != -1)
            {

                // Code 602 shows the no-office toast and reloads, so an emptied provider is
                // reflected in the list. Any other code only shows the server's message.
                if (errorCode == 602)
                {
                    Toast.makeText(getApplicationContext(), getString(R.string.msg_no_office), Toast.LENGTH_SHORT).show();
                    populateOfficeListView();
                }
                else
                {
                    Toast.makeText(getApplicationContext(), communicationResult.getErrorMessage(), Toast.LENGTH_SHORT).show();
                }

            }
            else
            {
                // With stored offices still listed, the message appears as a toast. With none, it
                // replaces the hidden list in textMessage.
                if (getOfficeCount() > 0)
                {
                    Toast.makeText(getApplicationContext(), communicationResult.getErrorMessage(), Toast.LENGTH_SHORT).show();
                }
                else
                {
                    listOffice.setVisibility(View.GONE);
                    textMessage.setText(communicationResult.getErrorMessage());
                    textMessage.setVisibility(View.VISIBLE);
                }

            }
        }

    }

    /**
     * Handles the result of the search started in startFindingLocation. Either way the finder is
     * discarded, and the received flag is set first so onItemClick knows a callback has arrived.
     */
    @Override
    public void serviceLocationUpdate(Location userLocation, String providerUsedToFindLocation, int errorMessage)
    {

        /* Set the flag */
        isUserLocationCallbackReceived = true;

		/*
		 * If location is null or location provider is null, then set location
		 * object to null
		 */
        if ((userLocation == null) || (providerUsedToFindLocation == null) || (userLocation.getLatitude() == 0 || userLocation.getLongitude() == 0))
        {

			/* Remove the locatin process callback */
            discardLocationFindingProcess();

            this.userLocation = null;
            Log.i(TAG, "location is not found by all requesting  providers");
            AppLogging.getInstance().log(OfficeListActivity.class, Level.INFO, "Location not found by all requested providers.");
        }
        else
        {
            /* Set location in global object */

			/* Remove the locatin process callback */
            discardLocationFindingProcess();

            this.userLocation = userLocation;
            Log.v(TAG, "location found");
            AppLogging.getInstance().log(OfficeListActivity.class, Level.INFO, "Location found by provider : " + userLocation.getProvider());
        }

        /*
         * Now set the nearest office at top. And from user available offices
         * only
         */
        if (this.userLocation != null)
        {
            setNearestOfficeAtTop();
        }

        /* If an office was already selected, mark the attendance now */
        if (attendance != null)
        {
            AppLogging.getInstance()
                    .log(OfficeListActivity.class, Level.INFO,
                            "Starting MarkAttendanceService after receiving location.");

            /* Start the service, now send userLocation */
            startMarkAttendanceService();
        }

    }
}
