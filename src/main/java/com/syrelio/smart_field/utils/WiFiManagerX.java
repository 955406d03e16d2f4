package com.syrelio.smart_field.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps WifiManager. Scan results arrive later through a broadcast and are passed to the listener,
 * not returned.
 */
public class WiFiManagerX {

  String TAG = "WiFiManagerX";
  WiFiScannerListener mListener;
  WifiManager wifiManager;
  List<ScanResult> wifiList;
  StringBuilder sb;
  Context context;
  ArrayList<Integer> signalStrList;
  ArrayList<String> bssidList;
  WifiScanReceiver wifiscanner;
  /**
   * Only the first scan after construction reaches the listener.
   */
  boolean isFirstTime = true;

  public WiFiManagerX(Context context, WiFiScannerListener listener) {
    this.context = context;
    wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    mListener = listener;
    bssidList = new ArrayList<>();
    signalStrList = new ArrayList<>();
  }

  /*
   * Get the MAC address of the connected WiFi Accesspoint.
   *
   * @return The MAC address of the connected accesspoint, null if there is no
   * access point connected.
   */
  public String getWiFiBSSID() {
    String bssid = wifiManager.getConnectionInfo().getBSSID();
    return bssid;
  }

  /*
   * Get the mac address of the current device. Returns
   * ApplicationConstants.UNKNOWN_MAC if it can not be retrieved.
   */
  public String getSelfMAC() {
    String deviceMacAddress = wifiManager.getConnectionInfo().getMacAddress();
    if (deviceMacAddress == null) {

      deviceMacAddress = ApplicationConstants.UNKNOWN_MAC;
      return deviceMacAddress;
    }
    return deviceMacAddress;
  }

  // Starts a WiFi scan; the results are delivered to the listener, not returned.
  public String getWiFiDeviceMAC() {

    // Scans only when Wi-Fi is on. Otherwise nothing is registered and the listener is never
    // called.
    if (wifiManager.isWifiEnabled()) {
      if (wifiscanner != null) {
        try {
          context.unregisterReceiver(wifiscanner);
        } catch (IllegalArgumentException e) {
          // Already unregistered through pauseReceive().
        }
      }
      wifiscanner = new WifiScanReceiver();
      // The receiver is registered before the scan starts, so the results broadcast cannot arrive
      // unheard.
      resumeReceive();
      wifiManager.startScan();
    }
    return null;
  }

  /**
   * Android throws IllegalArgumentException when unregistering a receiver that is not registered.
   * Call this once per registration.
   */
  public void pauseReceive() {
    if (wifiscanner != null) {
      context.unregisterReceiver(wifiscanner);
    }
  }

  public void resumeReceive() {
    context.registerReceiver(wifiscanner, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
  }

  class WifiScanReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      try {
        sb = new StringBuilder();
        wifiList = wifiManager.getScanResults();
        sb.append("\n        Number Of Wifi connections :" + wifiList.size() + "\n\n");
        if (wifiList != null) {
          for (int i = 0; i < wifiList.size(); i++) {
            sb.append(new Integer(i + 1).toString() + ". ");
            sb.append((wifiList.get(i).SSID.toString()) + " " + wifiList.get(i).BSSID.toString() + " "
                + wifiList.get(i).level + "    ");
            sb.append("\n\n");
            // The two lists are never cleared, so they grow with every broadcast. Appending in the
            // same step keeps them index-aligned.
            signalStrList.add(wifiList.get(i).level);
            bssidList.add(wifiList.get(i).BSSID.toString());
          }
          // Only the first scan result is reported to the listener
          if (isFirstTime) {
            // The listener gets the live lists, not copies. Later broadcasts keep appending to
            // them.
            mListener.onScanComplete(bssidList, signalStrList);
            isFirstTime = false;
            // Nothing more is reported, so this receiver is released here.
            WiFiManagerX.this.context.unregisterReceiver(this);
            wifiscanner = null;
          }
        }
      } catch (Exception e) {
      }
    }
  }
}
