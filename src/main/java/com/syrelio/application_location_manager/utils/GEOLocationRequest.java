package com.syrelio.application_location_manager.utils;

/**
 * The Class GEOLocationRequest.
 */
public class GEOLocationRequest {
	
	/** The Constant UNIFIED_LOCATION_REQUEST_OBJECT. */
	public static String UNIFIED_LOCATION_REQUEST_OBJECT = "UnifiedLocationRequest";
	
	/** The Constant CELL_TOWERS_ARRAY. */
	public static String CELL_TOWERS_ARRAY = "cellTowers";
	
	/** The Constant WIFI_ACCESS_POINTS_ARRAY. */
	public static String WIFI_ACCESS_POINTS_ARRAY = "wifiAccessPoints";	
	
	/** The Constant DEST_SUBSCRIBER_IDENTITY. */
	public static String DEST_SUBSCRIBER_IDENTITY = "subscriberIdentity";
	
	/** The Constant DEST_SUBSCRIBER_IDENTITY_OBJECT. */
	public static String DEST_SUBSCRIBER_IDENTITY_OBJECT = "destSubscriberIdentity";
	
	/** The Constant LOCATABLE_ENTITY_TYPE. */
	public static String LOCATABLE_ENTITY_TYPE = "type";
	
	/** The Constant MCC. */
	public static String MCC = "homeMobileCountryCode";
	
	/** The Constant MNC. */
	public static String MNC = "homeMobileNetworkCode";
	
	/** The Constant RADIO_TYPE. */
	public static String RADIO_TYPE = "radioType";
	
	/** The Constant CARRIER. */
	public static String CARRIER = "carrier";
	
	/** The Constant ERROR_MARGIN. */
	public static String ERROR_MARGIN = "errorMargin";	
	
	/**
	 * The Class CellTower.
	 */
	public static class CellTower {
		
		/** The Constant CELL_ID. */
		public static String CELL_ID = "cellId";
		
		/** The Constant CELL_LAC. */
		public static String CELL_LAC = "locationAreaCode";
		
		/** The Constant CELL_MCC. */
		public static String CELL_MCC = "mobileCountryCode";
		
		/** The Constant CELL_MNC. */
		public static String CELL_MNC = "mobileNetworkCode";
		
		/** The Constant CELL_SIGNAL_STRENGTH. */
		public static String CELL_SIGNAL_STRENGTH = "signalStrength";
		
		/** The cell mcc. */
		public String cellMcc;
		
		/** The cell mnc. */
		public String cellMnc;
		
		/** The lac. */
		public String lac;
		
		/** The cell id. */
		public String cellId;
		
		/** The signal strength. */
		public String signalStrength;
		
		/**
		 * Instantiates a new cell tower.
		 *
		 * @param cellId the cell id
		 * @param lac the lac
		 * @param cellmcc the cellmcc
		 * @param cellmnc the cellmnc
		 * @param signalStrength the signal strength
		 */
		public CellTower(String cellId, String lac, String cellmcc, String cellmnc, String signalStrength )  {
			// GEOLocationStub.getJSON reads cellId, lac and signalStrength from each tower. For a
			// tower's MCC and MNC it writes the request-level mcc and mnc, not cellMcc and
			// cellMnc.
			this.cellId = cellId;
			this.lac = lac;  
			this.cellMcc = cellmcc;
			this.cellMnc = cellmnc;
			this.signalStrength = signalStrength;
		}
	}
	
	/**
	 * The Class WifiAccessPoint.
	 */
	public static class WifiAccessPoint {
		
		/** The Constant WIFI_MAC_ADDRESS. */
		public static String WIFI_MAC_ADDRESS = "macAddress";
		
		/** The Constant WIFI_SIGNAL_STRENGTH. */
		public static String WIFI_SIGNAL_STRENGTH = "signalStrength";
		
		/** The mac address. */
		public String macAddress;
		
		/** The signal strength. */
		public String signalStrength;
		
		/**
		 * Instantiates a new wifi access point.
		 *
		 * @param macAddress the mac address
		 * @param signalStrength the signal strength
		 */
		public WifiAccessPoint(String macAddress, String signalStrength){
			// Both values go into the JSON as strings, e.g. "-67" rather than the number -67.
			this.macAddress = macAddress;
			this.signalStrength = signalStrength;
		}
	}
	
	/** The mcc. */
	public String mcc;
	
	/** The mnc. */
	public String mnc;
	
	/** The radio type. */
	public String radioType;
	
	/** The carrier name. */
	public String carrierName;
	
	/** The dest subscriber identitiy. */
	public String destSubscriberIdentitiy;
	
	/** The error margin. */
	public String errorMargin;
	
	/** The type. */
	public String type;
	
	/** The cell towers. */
	public CellTower[] cellTowers;
	
	/** The wifi access points. */
	public WifiAccessPoint[] wifiAccessPoints;
	
	/**
	 * Instantiates a new gEO location request.
	 *
	 * @param mcc the mcc
	 * @param mnc the mnc
	 * @param radioType the radio type
	 * @param carrierName the carrier name
	 * @param errorMargin the error margin
	 * @param destSubscriberIdentitiy the dest subscriber identitiy
	 * @param type the type
	 * @param cellTowers the cell towers
	 * @param wifiAccessPoints the wifi access points
	 */
	public GEOLocationRequest( String mcc , String mnc,  String radioType,  String carrierName, String errorMargin,
			String destSubscriberIdentitiy, String type, CellTower[] cellTowers,	WifiAccessPoint[] wifiAccessPoints) {
		
		// GEOLocationStub lower-cases radioType, so it must be non-null.
		this.mcc = mcc;
		this.mnc = mnc;
		this.radioType = radioType;
		this.carrierName = carrierName;
		this.errorMargin = errorMargin;
		this.destSubscriberIdentitiy = destSubscriberIdentitiy;
		this.type = type;
		// cellTowers must be non-null, though an empty array is sent as []. wifiAccessPoints may
		// be null or empty, and its key is then left out of the JSON.
		this.cellTowers = cellTowers;
		// Both arrays are kept by reference, so later changes to the caller's arrays appear in the
		// JSON built afterwards.
		this.wifiAccessPoints = wifiAccessPoints;
		
	}
}
