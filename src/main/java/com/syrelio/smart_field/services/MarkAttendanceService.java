/*
 * Marks office attendance after checking whether the user is at the office. onStartCommand takes
 * an Attendance and an optional Location from the intent; with both and a parseable office address
 * it starts a GeoFence check, and its result comes back through onGeoFenceReceived. The paths that
 * finish go through checkAndMarkAttendanceAtLocation, which either writes an attendance row and a
 * queued network request or marks attendance as unmarked, then clears the in-progress flag,
 * broadcasts MARK_ATTENDANCE_BROADCAST and stops. The attendance and userLocation fields carry
 * state from the start command to the geofence callback.
 */
package com.syrelio.smart_field.services;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.location.Location;
import android.os.IBinder;
import android.os.Parcelable;

import com.syrelio.geofence.geofence.GeoFence;
import com.syrelio.geofence.listeners.GeoFenceListener;
import com.syrelio.geofence.model.GeoFenceRequest;
import com.syrelio.logging.AppLogging;
import com.syrelio.mpilot_sf.Utils.General;
import com.syrelio.smart_field.content_providers.TaskContentProvider;
import com.syrelio.smart_field.database_shared_preferences.DBSharedPreferences;
import com.syrelio.smart_field.models.Address;
import com.syrelio.smart_field.models.officemodel.Attendance;
import com.syrelio.smart_field.models.officemodel.Office;
import com.syrelio.smart_field.settings.OfficePreferences;
import com.syrelio.smart_field.ui.TeampPilotApplication;
import com.syrelio.smart_field.utils.BasicUtils;

import java.io.Serializable;
import java.util.Calendar;

import org.apache.log4j.Level;

public class MarkAttendanceService extends Service implements GeoFenceListener {

    private final static String TAG = "MarkAttendanceService";

    /**
     * Set from the start intent and read later in checkAndMarkAttendanceAtLocation, so it has to
     * be assigned before a geofence result arrives.
     */
    private Attendance attendance;

    /**
     * Overwritten by checkAndMarkAttendanceAtLocation with the location it receives, which may be
     * null.
     */
    private Location userLocation;

    public MarkAttendanceService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppLogging.getInstance().log(MarkAttendanceService.class, Level.INFO, "Starting Service");
        // Raised here and lowered only in checkAndMarkAttendanceAtLocation.
        TeampPilotApplication.setIsAttendanceMarkingInProcess(true);
        if (intent != null) {
            Serializable serializableAttendance = intent.getSerializableExtra("KEY_ATTENDANCE");
            Parcelable parcelableLocation = intent.getParcelableExtra("KEY_USER_LOCATON");

            // With both extras, the geofence route is tried; a null office or address, or unusable
            // coordinates, fall back to the unmarked path.
            if (serializableAttendance != null && parcelableLocation != null) {
                attendance = (Attendance) serializableAttendance;
                userLocation = (Location) parcelableLocation;
                boolean isSuccess = validateUserLocationAndMarkAttendance(attendance, userLocation);
                if(!isSuccess){
                    checkAndMarkAttendanceAtLocation(null);
                }
            } else if (serializableAttendance != null) {
                // Without a location the attendance is kept, but passing null below still ends the
                // run as unmarked, as do a missing attendance or a null intent.
                attendance = (Attendance) serializableAttendance;
                checkAndMarkAttendanceAtLocation(null);
            } else{
                checkAndMarkAttendanceAtLocation(null);
            }
        } else{
            checkAndMarkAttendanceAtLocation(null);
        }
        // If the process dies before stopSelf, the system restarts the service with this same
        // intent.
        return Service.START_REDELIVER_INTENT;
    }

    /**
     * Returns true once a geofence check has been started, not when the user is inside; the answer
     * arrives later in onGeoFenceReceived. Returns false when attendance, office, location or
     * address is null, or when the coordinates fail the checks or the parse.
     */
    private boolean validateUserLocationAndMarkAttendance(Attendance attendance, Location userLocation) {
        if (attendance != null) {
            Office office = attendance.getOffice();
            if (office != null && userLocation != null) {
                Address officeAddress = office.getOfficeAddress();
                if (officeAddress != null) {
                    String latitudeFromResponse = officeAddress.getLatitude();
                    String longitudeFromResponse = officeAddress.getLongitude();
                    // Latitude only needs to be non-null, while longitude must have more than one
                    // character after trimming, so "0" is rejected and "0.0" accepted.
                    if (latitudeFromResponse != null && longitudeFromResponse != null && longitudeFromResponse.trim().length() > 1) {
                        double latitude;
                        double longitude;
                        try {
                            latitude = Double.parseDouble(latitudeFromResponse);
                            longitude = Double.parseDouble(longitudeFromResponse);
                        } catch (NumberFormatException e) {
                            return false;
                        }

                        Location officeLocation = new Location("");
                        officeLocation.setLatitude(latitude);
                        officeLocation.setLongitude(longitude);
                        // The configured office threshold reaches GeoFence as the accuracy of the
                        // office point.
                        float officeLocationThresholdValue = (float) OfficePreferences.getOfficeLocationThresholdValue(this);
                        officeLocation.setAccuracy(officeLocationThresholdValue);

                        GeoFenceRequest geoFenceRequest = new GeoFenceRequest();
                        geoFenceRequest.setDefaultLocation(userLocation);
                        geoFenceRequest.setGeoFencePoint(officeLocation);
                        // The service, which implements GeoFenceListener, is passed as both
                        // arguments.
                        GeoFence geoFence = new GeoFence(geoFenceRequest, this, this);
                        geoFence.checkForGeoFenceFromCurrentLocation();
                        AppLogging.getInstance().log(MarkAttendanceService.class, Level.INFO, "User Location - " + String.valueOf(userLocation));
                        AppLogging.getInstance().log(MarkAttendanceService.class, Level.INFO, "Office Location - " + String.valueOf(officeLocation));
                        AppLogging.getInstance().log(MarkAttendanceService.class, Level.INFO, "Geofence request done");
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Writes a local attendance row, then queues an MATD network request carrying the user's fix
     * and distance from the office; the follow-up steps run only if that request row is inserted.
     */
    private void markOfficeAttendance(Attendance attendance, Location userLocation){
        if (attendance != null && userLocation != null) {
            // Stays empty when the office latitude is null or one character long, and is sent
            // empty in that case.
            String distance = "";
            Office office = attendance.getOffice();
            if(office != null) {
                Address officeAddress = office.getOfficeAddress();
                if (officeAddress != null) {
                    String latitudeString = officeAddress.getLatitude();
                    String longitudeString = officeAddress.getLongitude();
                    if (latitudeString != null && latitudeString.trim().length() > 1) {

                        double officeLatitude = Double.parseDouble(latitudeString);
                        double officeLongitude = Double.parseDouble(longitudeString);
                        double userLatitude = userLocation.getLatitude();
                        double userLongitude = userLocation.getLongitude();

                        // The absolute value from General.getDistanceBetweenLatLonPair for the
                        // office against the user coordinates, stored as text.
                        distance = String.valueOf(Math.abs(General.getDistanceBetweenLatLonPair(officeLatitude, officeLongitude, userLatitude, userLongitude)));
                    }
                }
            }

            ContentValues contentValues = new ContentValues();
            contentValues.put("id", attendance.getOffice().getOfficeID());
            contentValues.put("status", attendance.getOffice().isCurrentlyPresent());
            // Stored as the epoch milliseconds in text form.
            contentValues.put("date", String.valueOf(attendance.getOfficeAttendedDate().getTime()));
            getContentResolver().insert(TaskContentProvider.ATTENDANCE_CONTENT_URI, contentValues);

            //Add and start request sync service for attendance
            String batteryState = new DBSharedPreferences(MarkAttendanceService.this).getString("BATTERY_STATE", "");
            ContentValues values = new ContentValues();
            values.put("requestType", "MATD");
            values.put("requestTime", String.valueOf(System.currentTimeMillis()));
            values.put("battery_status", batteryState);
            values.put("locationStatus", "independent_request");
            values.put("lat", userLocation.getLatitude());
            values.put("lon", userLocation.getLongitude());
            values.put("locTime", userLocation.getTime());
            values.put("accuracy", userLocation.getAccuracy());
            values.put("provider", userLocation.getProvider());
            values.put("officeId", attendance.getOffice().getOfficeID());
            values.put("attendanceStatus", "Y");
            values.put("locationDistanceFromOffice", distance);
            // A null URI from insert skips setting the application attendance, starting the
            // request sync and setting the reset alarm.
            if (getContentResolver().insert(TaskContentProvider.NETWORK_REQUEST_CONTENT_URI, values) != null) {
                TeampPilotApplication.setAttendance(attendance);
                // Passes a 200 ms delay for starting the request sync.
                BasicUtils.checkAndStartRequestSyncService(this, 200L);
                AppLogging.getInstance().log(MarkAttendanceService.class, Level.INFO, "Attendance marked");
                setAttendanceRemarkAlarm();
            }
        }
    }

    @Override
    public void onGeoFenceReceived(int geoFenceEvent, Location location) {
        AppLogging.getInstance().log(MarkAttendanceService.class, Level.INFO, "Geofence response received Geofence Event - " + geoFenceEvent + " Geofence Location - " + String.valueOf(location));
        switch (geoFenceEvent) {
            case 0: {
                checkAndMarkAttendanceAtLocation(location);
            }
            break;
            case 1: {
                checkAndMarkAttendanceAtLocation(location);
            }
            break;
            case 3: {
                checkAndMarkAttendanceAtLocation(location);
            }
            break;
            case 4: {
                checkAndMarkAttendanceAtLocation(location);
            }
            break;
            default:
                break;
        }
    }

    /**
     * Marks attendance when both the location and attendance are non-null; otherwise clears the
     * application's attendance and flags it unmarked. Either way it ends the run with a broadcast
     * and stopSelf.
     */
    private void checkAndMarkAttendanceAtLocation(Location userCurrentLocation) {
        this.userLocation = userCurrentLocation;
        if (userCurrentLocation != null && attendance != null) {
            attendance.setAnyOfficeAttended(true);
            markOfficeAttendance(attendance, userCurrentLocation);
        } else {
            TeampPilotApplication.setAttendance(null);
            TeampPilotApplication.setIsAttendanceUnmarked(true);
        }

        TeampPilotApplication.setIsAttendanceMarkingInProcess(false);
        // The broadcast carries no extras; the outcome is only in the TeampPilotApplication state
        // set above.
        Intent intent = new Intent("MARK_ATTENDANCE_BROADCAST");
        sendBroadcast(intent);
        stopSelf();
    }

    /**
     * Calendar.HOUR is the 12-hour field, so HOUR 0 with AM_PM AM pins the time to today's local
     * midnight; adding 86,400,000 ms gives the next midnight, e.g. a call at 15:20 yields 00:00 of
     * the following day.
     */
    private void setAttendanceRemarkAlarm() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.AM_PM, Calendar.AM);

        long time = calendar.getTimeInMillis() + (1000 * 60 * 60 * 24);
        AppLogging.getInstance().log(MarkAttendanceService.class, Level.INFO, "Attendance Reset Time = " + time);
        BasicUtils.markAttendanceServiceSetup(this, time);
    }
}
