/*
 * Locates the device through a network request instead of the platform's location providers.
 * Calling setLocationListener stores the listener and subscribes to signal strength changes. The
 * first change collects the operator codes, the serving GSM cell and the wifi scan results into a
 * GEOLocationRequest and hands it to a GEOLocationStub. The stub reports back through the
 * NetworkProcessListener methods here. A success becomes a Location with latitude, longitude and
 * accuracy; a cancel or failed reply becomes a location at 0,0 with provider "na". Either one is
 * passed to the stored listener.
 */
package com.syrelio.application_location_manager.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.syrelio.application_location_manager.network.CommunicationResult;
import com.syrelio.application_location_manager.network.NetworkProcessListener;
import com.syrelio.application_location_manager.utils.base.LocationAsServiceListener;
import com.syrelio.application_location_manager.utils.base.LocationProviders;
import com.syrelio.logging.AppLogging;

import java.util.Date;
import java.util.List;

import org.apache.log4j.Level;

/**
 * The Class GEOLocationFinder.
 */
public class GEOLocationFinder extends LocationProviders implements NetworkProcessListener
{

	/** The Constant TAG. */
	public static final String TAG = "GEOLocationFinder";
	
	/** The Constant GEOLocationProvider. */
	public static final String GEOLocationProvider = "GEOLocationProvider";
	
	public AppLogging  appLogging = AppLogging.getInstance();
	
	/**
	 * Assigned in setLocationListener and read by the phone state listener; the subscription is
	 * made in that same method, so the callback cannot run before this is set.
	 */
	private TelephonyManager telephonyManager;
	
	/** The context. */
	protected Context context;
	
	/** The location listener. */
	protected LocationListener locationListener;
	
	/** The geo app key. */
	private String geoAppKey;
	
	/** The geo app id. */
	private String geoAppId;
	
	/** The error margin. */
	private String errorMargin;
	
	/** The dest subscriber identitiy. */
	private String destSubscriberIdentitiy;
	
	/** The type. */
	private String type;
	
	/**
	 * Instantiates a new gEO location finder.
	 *
	 * @param applicationContext the application context
	 * @param geoAppId the geo app id
	 * @param geoAppKey the geo app key
	 * @param errormargin the errormargin
	 * @param destSubscriberIdentitiy the dest subscriber identitiy
	 * @param type the type
	 */
	public GEOLocationFinder(Context applicationContext, String geoAppId, String geoAppKey, String errormargin, String destSubscriberIdentitiy, String type){
		context = applicationContext;
		
		this.geoAppId = geoAppId;
			
		this.geoAppKey = geoAppKey;
		
		this.errorMargin = errormargin;
		
		this.destSubscriberIdentitiy = destSubscriberIdentitiy;
		
		this.type = type;
	}
	
	/* (non-Javadoc)
	 * @see com.syrelio.application_location_manager.utils.base.LocationProviders#setLocationTimeOut(long)
	 */
	@Override
	public void setLocationTimeOut(long time)
	{
		
	}
	
	/* (non-Javadoc)
	 * @see com.syrelio.application_location_manager.utils.base.LocationProviders#setLocationListener(android.location.LocationListener)
	 */
	@Override
	public void setLocationListener(LocationListener listener)
	{
		this.locationListener = listener;
		
		// Subscribing here makes setLocationListener the call that starts the lookup; the listener
		// is stored first because every result of the request is delivered to it.
		telephonyManager = ((TelephonyManager)context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE)); 
		
		// Only signal strength changes are requested; the SignalStrength handed to the callback
		// supplies the GSM value sent for the serving cell.
		telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS); 
	}
	
	/**
	 * Sends the operator, the serving GSM cell and the visible wifi access points to the
	 * unified location API on the first signal strength change, then stops listening.
	 */
	 PhoneStateListener phoneStateListener = new PhoneStateListener() { 
	       @Override
	       public void onSignalStrengthsChanged(SignalStrength signalStrength) { 
	               super.onSignalStrengthsChanged(signalStrength); 
	               
	               // Expects a three-digit MCC followed by the MNC, e.g. "310260" gives mcc "310"
	               // and mnc "260". A string shorter than three characters gives an empty mcc
	               // and mnc.
	               String networkOperator = telephonyManager.getNetworkOperator(); 
	               
	               String  mcc = networkOperator.length() >= 3 ? networkOperator.substring(0, 3) : ""; 
	               
	               // A string of exactly three characters gives an mcc with an empty mnc; both
	               // codes go into the request and into the cell tower entry.
	               String  mnc = networkOperator.length() >= 3 ? networkOperator.substring(3) : ""; 
	               
	               WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE); 
	           			                
	                // No scan is started here, so this is whatever the latest scan left, possibly
	                // an empty list.
	                List<ScanResult> wifiAccessPointsList   = wifiManager.getScanResults(); 
	                
	                // Stays null when there are no scan results, and the stub then leaves the wifi
	                // array out of the JSON.
	                GEOLocationRequest.WifiAccessPoint[] wifiAccessPoints = null ;
					if( wifiAccessPointsList !=null && wifiAccessPointsList.size() >0  ) {
							wifiAccessPoints = new GEOLocationRequest.WifiAccessPoint[wifiAccessPointsList.size()];
	                        
	                        AppLogging.getInstance().log( GEOLocationFinder.class , Level.INFO ,"wifi array " + wifiAccessPoints.length )  ;
	                        
	                       	for( int i=0 ;  i< wifiAccessPoints.length; i++ ) {
	                        
	                        	// BSSID and level, the signal in dBm, become strings by
	                        	// concatenation with an empty string, so a null BSSID is sent as
	                        	// the text "null".
	                        	GEOLocationRequest.WifiAccessPoint wifiAccessPoint = new GEOLocationRequest.WifiAccessPoint(""+wifiAccessPointsList.get(i).BSSID,""+wifiAccessPointsList.get(i).level ); 
	                        
	                        	wifiAccessPoints[i] = wifiAccessPoint;
	                        	
	                        	AppLogging.getInstance().log( GEOLocationFinder.class , Level.INFO ,i +" wifi "+ wifiAccessPointsList.get(i).BSSID + "," +  wifiAccessPointsList.get(i).level )  ;
	                        }
                    }
	                
	                 String radioType = "";
	                 
	                 // Phone types other than CDMA and GSM leave radioType empty; the stub
	                 // lowercases it, so "GSM" goes out as "gsm".
	                 switch (telephonyManager.getPhoneType()) { 
	                        case (TelephonyManager.PHONE_TYPE_CDMA): { 
	                                radioType = "CDMA"; 
	                                break; 
	                        } 
	                        case (TelephonyManager.PHONE_TYPE_GSM): { 
	                                radioType = "GSM"; 
	                                break; 
	                        } 
	                        default: { 
	                        } 
	                } 
	                 
	                AppLogging.getInstance().log( GEOLocationFinder.class , Level.INFO ,"radio type "+ radioType) ;
	                
	                // Starts as an empty array so the stub can loop over it; only a
	                // GsmCellLocation adds a tower, so a CDMA cell gives an empty cellTowers list.
	                GEOLocationRequest.CellTower[] cellTowers = new GEOLocationRequest.CellTower[0];
	                if( telephonyManager.getCellLocation() instanceof GsmCellLocation ) {
	                	GsmCellLocation cellLocation = (GsmCellLocation) telephonyManager.getCellLocation();
	                	// The cell id, location area code and GSM signal strength are sent as
	                	// decimal strings, together with the mcc and mnc parsed above.
	                	cellTowers = new GEOLocationRequest.CellTower[]{ new GEOLocationRequest.CellTower(""+cellLocation.getCid(), ""+cellLocation.getLac(), mcc, mnc, ""+signalStrength.getGsmSignalStrength()) };
	                }
	                
	                // TAG is the metaData the stub hands back with each callback, and this finder
	                // is the listener, so the outcome arrives in onPreExecute, onPostExecute or
	                // onCancelled below.
	                new GEOLocationStub(context, geoAppId, geoAppKey, new GEOLocationRequest(mcc, mnc, radioType, telephonyManager.getNetworkOperatorName(), errorMargin, destSubscriberIdentitiy, type, cellTowers, wifiAccessPoints), TAG, GEOLocationFinder.this).initialize();
	                 
	                // Unsubscribing after the first callback keeps later signal changes from
	                // sending further requests; this is the anonymous listener itself.
	                telephonyManager.listen(this, PhoneStateListener.LISTEN_NONE);    
					
					
	        }
	 };
	 
	@Override
	public void onPreExecute(Object obj) {
		
	}

	@Override
	public void onCancelled(Object obj) {
		
		AppLogging.getInstance().log(GEOLocationFinder.class, Level.INFO, "Unable to get geolocation. Request was cancelled");
		// A cancelled request is still reported to the listener, as a location at latitude 0 and
		// longitude 0 with provider "na", the same form used for the failures below.
		Location location = new Location("na"); 
		
		location.setLongitude(0f);
		location.setLatitude(0f);	
		
		locationListener.onLocationChanged( location );
		
	}

	@Override
	public void onPostExecute(CommunicationResult result, Object obj) {
		if(result != null)
		{
			// The stub sets "SUCCESS" only when the reply had status success and code 200, and
			// then the message holds latitude, longitude and accuracy.
			if(result.isSuccessOrError().equals("SUCCESS"))
			{
				Location location = new Location(GEOLocationProvider);
				
				// The message has the form "lat,lng,accuracy"; for example "12.5,77.6,30" gives
				// latitude 12.5, longitude 77.6 and an accuracy of 30 meters.
				String tokens[] = result.getSuccessMsg().toString().split(",");
				
				location.setLatitude(Double.parseDouble(tokens[0]));
				location.setLongitude(Double.parseDouble(tokens[1]));
				location.setAccuracy(Float.parseFloat(tokens[2]));
				// The fix time is the device clock when the reply is handled, since the message
				// carries no time.
				location.setTime(new Date().getTime());
				
				locationListener.onLocationChanged( location ); 
			}
			else
			{
				// A result that is not a success gets the same "na" location at 0,0.
				AppLogging.getInstance().log(GEOLocationFinder.class, Level.INFO, "Unable to get geolocation found to be NULL");
				Location location = new Location("na"); 
				
				location.setLongitude(0f);
				location.setLatitude(0f);	
				
				locationListener.onLocationChanged( location );
			}
			
		}
		else
		{
			// The stub sends a null result for a bad status, a code other than 200, unreadable
			// JSON or an exception while starting the request.
			AppLogging.getInstance().log(GEOLocationFinder.class, Level.INFO, "Unable to get geolocation found to be NULL");
			Location location = new Location("na"); 
			
			location.setLongitude(0f);
			location.setLatitude(0f);		
			
			locationListener.onLocationChanged( location );
		}
		
	}

	
	/**
	 * Gets the last known location.
	 * @return the last known location
	 */
	@Override
	public Location getLastKnownLocation()
	{
		// Returns null; this provider keeps no fix to report.
		return null;
	}
	
	/**
	 * Removes the location as service listener.
	 */
	@Override
	public void removeLocationAsServiceListener()
	{
		
	}
	
	/**
	 * Gets the location provide
	 * @return the locaton provider
	 */
	@Override
	public String getLocationProvider()
	{
		return null;
	}
	
	/* (non-Javadoc)
	 * @see com.syrelio.application_location_manager.utils.base.LocationProviders#setLocationServiceActions(com.syrelio.application_location_manager.utils.base.LocationAsServiceListener, long)
	 */
	@Override 
	public void setLocationServiceActions( LocationAsServiceListener listener ,long currentTime) {
		 
	}
	
	/* (non-Javadoc)
	 * @see com.syrelio.application_location_manager.utils.base.LocationProviders#removeLocationUpdateListener()
	 */
	@Override
	public void removeLocationUpdateListener()
	{
    	
	}
}
