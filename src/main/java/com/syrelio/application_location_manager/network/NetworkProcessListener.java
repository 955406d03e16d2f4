package com.syrelio.application_location_manager.network;

/**
 * NetworkProcessListener is used broadcast result data of Network Communicator
 * <p>
 */
public interface NetworkProcessListener {

    /**
     * Called before requesting webservice is invoked.
     *
     * @param metadata Data that can be passed from caller
     */
    void onPreExecute(Object metadata);

    /**
     * Called when the result of the webservice request is obtained.
     *
     * @param communicationResult An object containing the result of the webservice request, null
     *                            when the reply could not be read.
     * @param metadata            Data that can be passed from caller
     */
    void onPostExecute(CommunicationResult communicationResult, Object metadata);

    /**
     * Invoked when the task is cancelled.
     *
     * @param metadata Data that can be passed from caller
     */
    void onCancelled(Object metadata);


}
