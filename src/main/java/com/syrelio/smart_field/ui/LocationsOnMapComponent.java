/*
 * Empty activity type extending GDActivity, adding no behaviour of its own.
 */
package com.syrelio.smart_field.ui;

import greendroid.app.GDActivity;

public class LocationsOnMapComponent extends GDActivity {
}
