/*
 * Callbacks for a network request's start, cancellation and finished CommunicationResult.
 */
package com.syrelio.mpilot_sf.network;

public interface NetworkProcessListener {

    public void onPreExecute(Object metaData);
    public void onCancelled(Object cancelledData);
    public void onPostExecute(CommunicationResult communicationResult, Object metaData);
}
