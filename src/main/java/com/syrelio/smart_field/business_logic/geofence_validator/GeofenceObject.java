/*
 * Plain holder of one fence point's coordinates and accuracy, which GeofenceValidator reads.
 */
package com.syrelio.smart_field.business_logic.geofence_validator;

public class GeofenceObject
{
    public double latitude;
    public double longitude;
    public float accuracy;
}
