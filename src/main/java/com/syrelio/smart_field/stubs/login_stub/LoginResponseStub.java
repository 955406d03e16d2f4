/*
 * Key names only, with no fields, for a login response: display flags, check-in and push settings,
 * issue rights, trip events and times, token, bpid, auto uninstall, and battery-related tracking
 * keys.
 */
package com.syrelio.smart_field.stubs.login_stub;

public class LoginResponseStub{

    //elements
    public static final String RESPONSE_TAG_DISPLAY_CALL_MANAGER = "callManager";
    public static final String RESPONSE_TAG_DISPLAY_ROUTES = "routes";
    public static final String RESPONSE_TAG_DISPLAY_TABS = "showTabs";
    public static final String RESPONSE_TAG_DISPLAY_ATTENDANCE = "attendance";
    public static final String RESPONSE_TAG_DISPLAY_TASKS = "tasks";
    public static final String RESPONSE_TAG_IS_AUTO_CHECK_IN = "autoCheckIn";
    public static final String RESPONSE_TAG_PUSH_TYPE = "pushType";
    public static final String RESPONSE_TAG_VIEW_ISSUES = "viewIssues";
    public static final String RESPONSE_TAG_REPORT_ISSUES = "reportIssues";
    /**
     * Keys do not follow the constant names, for example TRIP_START_TIME is tst, so take the key
     * from here rather than deriving it from the name.
     */
    public static final String RESPONSE_TAG_TRIP_EVENT = "event";
    public static final String RESPONSE_TAG_TRIP_EVENT_TASK_ID = "taskId";
    public static final String RESPONSE_TAG_TRIP_EVENT_TIME = "time";
    public static final String RESPONSE_TAG_TOKEN = "token";
    public static final String RESPONSE_TAG_TODAY_START_TIME = "todayStTime";
    public static final String RESPONSE_TAG_TRIP_START_TIME = "tst";
    public static final String RESPONSE_TAG_TRIP_EVENTS = "travelEvents";
    public static final String RESPONSE_TAG_BPID = "bpid";
    public static final String RESPONSE_TAG_ALLOW_AUTO_UNINSTALL = "autoUninstall";
    public static final String RESPONSE_TAG_IS_TRIP_RUNNING = "isTripRunning";

    /**
     * battery optimization tags
     */
    public static final String RESPONSE_TAG_LOCATION_TRACKING_TYPE = "locTrackType";
    /**
     * These key strings are abbreviations that do not spell out the constant names, so match on
     * the constant and not on a string built from its name.
     */
    public static final String RESPONSE_TAG_LOW_BATTERY_PERCENT_TO_STOP_TRACKING = "lbpappstop";
    public static final String RESPONSE_TAG_LOW_BATTERY_PERCENT_TO_CHANGE_INTERVAL = "lbpercent";
    public static final String RESPONSE_TAG_LOW_BATTERY_TRACKING_RESCHEDULE_TIME = "lbtappstart";





}
