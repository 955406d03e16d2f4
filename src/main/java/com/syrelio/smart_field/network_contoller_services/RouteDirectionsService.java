package com.syrelio.smart_field.network_contoller_services;

import android.content.Context;
import android.location.Location;

import com.syrelio.smart_field.network.CommunicationResult;
import com.syrelio.smart_field.network.NetworkProcessListener;

import java.util.HashMap;

/**
 * Directions between two fixes, for the route screen of a task or place. The listener gets
 * SUCCESS with the directions JSON text, or a null result when no route came back.
 */
public class RouteDirectionsService extends GoogleDirectionService {

    public RouteDirectionsService(Context context, Object metaData, NetworkProcessListener networkProcessListener,
                                  Location source, Location destination) {
        super(context, metaData, networkProcessListener, getParams(source, destination), null);
    }

    private static HashMap<String, String> getParams(Location source, Location destination) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("origin", source.getLatitude() + "," + source.getLongitude());
        params.put("destination", destination.getLatitude() + "," + destination.getLongitude());
        params.put("sensor", "false");
        return params;
    }

    @Override
    protected CommunicationResult getDirectionsParsed(String data) {
        CommunicationResult result = super.getDirectionsParsed(data);
        if (!"SUCCESS".equals(result.isSuccessOrError())) {
            return null;
        }
        return result;
    }
}
