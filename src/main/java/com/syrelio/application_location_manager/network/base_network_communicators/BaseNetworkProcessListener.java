package com.syrelio.application_location_manager.network.base_network_communicators;

/**
 * Make sure your base activity/context should implement this
 * Save NetworkCommunicator as instance variable to use cancel method
 * <p>
 */
public interface BaseNetworkProcessListener {

    /**
     * Start dialog here
     *
     * @param metadata Data that can be passed from caller
     */
    void onPreExecute(Object metadata);

    /**
     * dismiss dialog here
     *
     * @param result   result of the request
     * @param metadata Data that can be passed from caller
     */
    void onPostExecute(String result, Object metadata);

    /**
     * dismiss dialog here
     *
     * @param metadata Data that can be passed from caller
     */
    void onCancelled(Object metadata);
}
