package com.syrelio.mpilot_sf.org.odk.collect.android.widgets;

/**
 * A widget whose answer comes back from another activity (or another source) through
 * setBinaryData.
 */
public interface IBinaryWidget {

    void setBinaryData(Object answer);

    void cancelWaitingForBinaryData();

    boolean isWaitingForBinaryData();
}
