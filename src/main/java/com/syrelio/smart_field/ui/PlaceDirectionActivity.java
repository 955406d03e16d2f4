package com.syrelio.smart_field.ui;

/**
 * Directions to the Place ShowTripOnMap passes under the "task" extra. MapRouteDirectionActivity
 * already shows the route to a Place the way it does for a task, so this screen is that one.
 */
public class PlaceDirectionActivity extends MapRouteDirectionActivity {
}
