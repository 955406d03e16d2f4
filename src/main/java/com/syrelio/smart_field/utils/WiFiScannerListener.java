/*
 * Callback that receives the BSSIDs and signal levels from a WiFi scan.
 */
package com.syrelio.smart_field.utils;

import java.util.ArrayList;

public interface WiFiScannerListener {
   public void onScanComplete(ArrayList<String> bssidList, ArrayList<Integer> signalStrList);
}
