package com.syrelio.mpilot_sf.org.odk.collect.android.listeners;

import java.net.URI;
import java.util.HashMap;

/**
 * Callbacks of InstanceUploaderTask. Result maps are keyed by instance id.
 */
public interface InstanceUploaderListener {

    void uploadingComplete(HashMap<String, String> result);

    void progressUpdate(int progress, int total);

    void authRequest(URI url, HashMap<String, String> doneSoFar);
}
