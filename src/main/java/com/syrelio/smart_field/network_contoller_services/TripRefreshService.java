/*
 * Requests the stored employee's trips from the server, turns the JSON reply into Route objects
 * that each hold their Place tasks, and stores both in the local database. initialize posts the
 * employee and customer ids, and the network layer then calls back onPreExecute and onPostExecute
 * on this object. onPostExecute parses through getTripInfoParsed, which calls getPlaceInfoParsed
 * once per trip. A null CommunicationResult means success: routes and places are then saved by two
 * asynchronous database operations that both report to onDatabaseOperationCompleted, and the
 * caller's listener hears a null result once both saved flags are true.
 */
package com.syrelio.smart_field.network_contoller_services;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.syrelio.logging.AppLogging;
import com.syrelio.smart_field.R;
import com.syrelio.smart_field.content_providers.TaskContentProvider;
import com.syrelio.smart_field.database.DatabaseOperationPlace;
import com.syrelio.smart_field.database.DatabaseOperationRoute;
import com.syrelio.smart_field.database.PlaceDatabaseOperation;
import com.syrelio.smart_field.database.TaskDatabaseOperationListener;
import com.syrelio.smart_field.database_shared_preferences.DBSharedPreferences;
import com.syrelio.smart_field.geofence.TripGeofenceOperation;
import com.syrelio.smart_field.models.Address;
import com.syrelio.smart_field.models.placemodel.Place;
import com.syrelio.smart_field.models.routemodel.Route;
import com.syrelio.smart_field.network.CommunicationResult;
import com.syrelio.smart_field.network.NetworkCommunicator;
import com.syrelio.smart_field.network.NetworkProcessListener;
import com.syrelio.smart_field.network.base_network_communicators.BaseCommunicationModel;
import com.syrelio.smart_field.network.base_network_communicators.BaseNetworkProcessListener;
import com.syrelio.smart_field.ui.TeampPilotApplication;
import com.syrelio.smart_field.utils.BasicUtils;

import java.util.HashMap;
import java.util.Vector;

import org.apache.log4j.Level;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as both the network callback and the database callback, so every step of one refresh
 * returns to this instance and shares its fields.
 */
public class TripRefreshService extends BaseCommunicationModel implements BaseNetworkProcessListener,
		TaskDatabaseOperationListener {

	private static final String TAG = "TripRefreshService";

	/**
	 * Tag for this request; onPostExecute compares the reply's tag against it, and it is what the
	 * listener receives from onPreExecute and after a completed save.
	 */
	private Object metaData;
	private NetworkCommunicator networkCommunicator;
	private String loadingMessage;

	/**
	 * Appended to applicationBaseUrl in initialize to form the request address.
	 */
	private String serverController = "getTrip";
	private String applicationBaseUrl = "";
	/**
	 * Routes from the latest parse, rebuilt by getTripInfoParsed; onPostExecute saves them only
	 * when the parse returns null.
	 */
	private Vector<Route> routeVector;
	/**
	 * Places of the trip parsed most recently; getPlaceInfoParsed assigns a new vector per trip
	 * instead of clearing the old one, so each Route keeps its own list.
	 */
	private Vector<Place> placeVector;
	private NetworkProcessListener networkProcessListener;

	/**
	 * Both flags must be true before the listener is told the refresh finished.
	 */
	private boolean isRoutesDataSaved = false;
	private boolean isPlacesDataSaved = false;
	private AppLogging appLogging = AppLogging.getInstance();

	/**
	 * Stores the caller's tag, message and listener, takes the base class's communicator and
	 * registers this object as its network callback; the request itself is sent from initialize.
	 */
	public TripRefreshService(Context context, Object metaData, String loadingMessage, NetworkProcessListener listener) {
		this.context = context;
		this.metaData = metaData;
		this.networkProcessListener = listener;
		this.loadingMessage = loadingMessage;

		BasicUtils.startUsingNetworkFeature(context, TripRefreshService.class);

		applicationBaseUrl = "https://track.example:8243/lg/";

		networkCommunicator = super.getNetworkCommunicator();
		super.setBaseNetworkProcessListener(this);
	}

	/**
	 * An id missing from preferences falls back to -1 and is posted as the string "-1". A new
	 * NetworkCommunicator with this object as callback and the stored tag is executed against the
	 * base URL plus "getTrip".
	 */
	@Override
	public void initialize() {

		HashMap<String, String> filter = new HashMap<String, String>();
		DBSharedPreferences dbSharedPreference = new DBSharedPreferences(context);

		dbSharedPreference.getString("IMEI_NO", "-1");
		String employeeId = String.valueOf(dbSharedPreference.getInt("LOGIN_EMP_ID", -1));
		String customerId = String.valueOf(dbSharedPreference.getInt("CUSTOMER_ID", -1));

		filter.put("employeeId", employeeId);
		filter.put("customerId", customerId);

		networkCommunicator = new NetworkCommunicator(this, filter, metaData,
				NetworkCommunicator.connection_types.HTTP_POST_CONNECTION);

		networkCommunicator.execute(applicationBaseUrl + serverController);

	}

	/**
	 * The animation is stopped before forwarding, so it does not outlive a cancelled request.
	 */
	@Override
	public void onCancelled(Object object) {
		// Loading Cancel Animation.
		super.cancelLoadingAnimation();

		appLogging.log(TripRefreshService.class,Level.INFO, "Getting trip cancelled.");
		if (networkProcessListener != null) {
			networkProcessListener.onCancelled(object);
		}
	}

	/**
	 * Three paths: a null parse result with at least one route starts the place and route saves
	 * and defers completion to onDatabaseOperationCompleted; a null result with no routes, such as
	 * a code 200 reply with an empty trips array, stops the animation and passes null at once; an
	 * error result stops the animation and passes that result.
	 */
	@Override
	public void onPostExecute(String data, Object metaData) {

		appLogging.log(TripRefreshService.class,Level.INFO, "Getting trip response - " + data);
		// Geofences are removed before parsing, so they are gone even if parsing then fails; they
		// are set again only after routes are saved.
		if (metaData.equals(this.metaData)) {
			// Since we have received trip information from server so we can
			// clear pre information about trip geofence tasks.
			new TripGeofenceOperation(context).removeGeofenceForAllTrip();

		}

		CommunicationResult result = getTripInfoParsed(data);
		if (result == null) {

			if (routeVector != null && routeVector.size() > 0) {
				// Places are queued first; when no route has places this call sets
				// isPlacesDataSaved directly, so the route save alone completes the refresh.
				addPlacesInDatabase(routeVector);
				new DatabaseOperationRoute(context, routeVector, this,
						context.getString(R.string.metadata_saving_route_in_local)).execute();

			} else {
				// Loading Cancel Animation.
				super.cancelLoadingAnimation();

				if (this.networkProcessListener != null) {
					this.networkProcessListener.onPostExecute(result, metaData);
				}
			}
		} else {
			// Loading Cancel Animation.
			super.cancelLoadingAnimation();
			if (this.networkProcessListener != null) {
				this.networkProcessListener.onPostExecute(result, metaData);
			}
		}
	}

	/**
	 * Fills routeVector with two sample routes of two places each and returns null, just as a
	 * successful parse does. Route 1 starts 1*24*60*60*1000 = 86,400,000 ms after now and route 2
	 * starts 12*60*60*1000 = 43,200,000 ms after now; both products fit in an int before being
	 * added to the long timestamp.
	 */
	private CommunicationResult createTrip() {
		{// Creating Route (Starting)

			routeVector = new Vector<Route>();
			Route route1 = new Route();
			route1.setRouteId(1);
			route1.setRouteTitle("Route 1");
			route1.setTripName("Route 1 Trip 1");
			route1.setStartTime(System.currentTimeMillis() + (1 * 24 * 60 * 60 * 1000));
			Place place1 = new Place();
			place1.setPlaceID(1);
			place1.setRouteId("1");
			place1.setPlaceStatus(3);
			place1.setOrderInRoute("1");
			Address add1 = new Address();
			add1.setAddress("1, Sample Street, Example City");
			add1.setLatitude("22.14");
			add1.setLongitude("78.06");
			place1.setAddress(add1);
			Place place2 = new Place();
			place2.setPlaceID(2);
			place2.setRouteId("1");
			place2.setPlaceStatus(3);
			place2.setOrderInRoute("2");
			Address add2 = new Address();
			add2.setAddress("2, Sample Street, Example City");
			add2.setLatitude("21.14");
			add2.setLongitude("79.06");
			place2.setAddress(add2);

			Vector<Place> placeVector = new Vector<Place>();
			placeVector.add(place1);
			placeVector.add(place2);
			route1.setPlaces(placeVector);

			Route route2 = new Route();
			route2.setRouteId(2);
			route2.setRouteTitle("Route 2");
			route2.setTripName("Route 2 Trip 2");
			route2.setStartTime(System.currentTimeMillis() + (12 * 60 * 60 * 1000));
			Place place3 = new Place();
			place3.setPlaceID(3);
			place3.setRouteId("2");
			place3.setPlaceStatus(3);
			place3.setOrderInRoute("1");
			Address add3 = new Address();
			add3.setAddress("3, Sample Street, Example City");
			add3.setLatitude("21.14");
			add3.setLongitude("79.06");
			place3.setAddress(add3);
			Place place4 = new Place();
			place4.setPlaceID(4);
			place4.setRouteId("2");
			place4.setPlaceStatus(3);
			place4.setOrderInRoute("2");
			Address add4 = new Address();
			add4.setAddress("4, Sample Street, Example City");
			add4.setLatitude("23.14");
			add4.setLongitude("77.06");
			place4.setAddress(add4);

			Vector<Place> placeVector2 = new Vector<Place>();
			placeVector2.add(place3);
			placeVector2.add(place4);
			route2.setPlaces(placeVector2);

			routeVector.add(route1);
			routeVector.add(route2);
		}// Creating Route (Ending)
		return null;
	}

	/**
	 * Forwards this service's own tag rather than the argument, so the listener sees the tag given
	 * to the constructor.
	 */
	@Override
	public void onPreExecute(Object metaData) {

		//Loading Start Animation.
		if (loadingMessage != null && !loadingMessage.trim().equals("")) {
			super.startLoadingAnimation(loadingMessage);
		}

		if (networkProcessListener != null) {
			this.networkProcessListener.onPreExecute(this.metaData);
		}
	}

	/**
	 * Runs once per finished save, and the string-resource tag tells which save it was. The
	 * animation is stopped on each call, so it ends at the first finished save, while the listener
	 * is notified with null only when both flags are true.
	 */
	@Override
	public void onDatabaseOperationCompleted(Object metaData, Object result) {
		AppLogging.getInstance().log(TripRefreshService.class,Level.INFO, ">>>>>>>>>>>>>> trip data saved in database");

		// Loading Cancel Animation.
		super.cancelLoadingAnimation();

		if (metaData.equals(context.getString(R.string.metadata_saving_place_in_local))) {
			AppLogging.getInstance().log(TripRefreshService.class,Level.INFO, ">>>>>>>>>>>>>> place saved in database");
			isPlacesDataSaved = true;
		}
		else if(metaData.equals(context.getString(R.string.metadata_saving_route_in_local))){
			AppLogging.getInstance().log(TripRefreshService.class,Level.INFO, ">>>>>>>>>>>>>> Route saved in database");
			isRoutesDataSaved = true;

			// We have successfully saved trip info to database so we can place
			// tasks geofence request.
			new TripGeofenceOperation(context).setGeofenceForAllTrip();
		}

		if(isPlacesDataSaved && isRoutesDataSaved){
			if(networkProcessListener!= null){
				networkProcessListener.onPostExecute(null,this.metaData);
			}
		}
	}

	/***
	 * This Function will have responsibility of creating Vector of Trip and
	 * tasks inside Trip
	 * 
	 * @param data
	 */
	private CommunicationResult getTripInfoParsed(String data) {
		// Returns null on success or an error result. Code 200 fills routeVector with one Route
		// per trip; code 800 gives an error with that code and message and also wipes local routes
		// and places; any other code gives an error with code and message. Any exception, such as
		// a missing required key or a non-numeric id, becomes a generic error.
		CommunicationResult result;
		try {

			AppLogging.getInstance().log(TripRefreshService.class,Level.INFO, "data received in Trip info parsed - " + data);

			JSONObject jsonObject = new JSONObject(data);

			// Server Code.
			int serverCode = jsonObject.getInt("code");
			if (serverCode == 200) {

				jsonObject = new JSONObject(new String(data));
				result = null;

				// Getting Result Node.
				JSONObject resultJSONObject = jsonObject.getJSONObject("result");
				JSONArray jsonTripArray = resultJSONObject.getJSONArray("trips");

				if (jsonTripArray == null) {
					result = new CommunicationResult();
					result.setSuccessOrError("ERROR");
					result.setErrorMessage("No Route data are available!");
				} else {

					int tripSize = jsonTripArray.length();
					// Rebuilt so routes from an earlier reply are not mixed in; a route is added
					// only after its places parse without error.
					this.routeVector = new Vector<Route>();

					for (int i = 0; i < tripSize; i++) {
						JSONObject tripJsonObject = jsonTripArray.getJSONObject(i);

						// Each key read with getString is required; a missing one throws and the
						// whole reply becomes the generic error.
						String routeId = tripJsonObject.getString("rId");
						String tripId = tripJsonObject.getString("tripId");
						String tripStatus = tripJsonObject.getString("status");
						String routeTitle = tripJsonObject.getString("title");
						String tripStartTime = tripJsonObject.getString("date");
						String routeSchedule = tripJsonObject.getString("schedule");
						String routeTripName = tripJsonObject.getString("tripName");

						boolean autoCheckin = false;
						if (tripJsonObject.has("autocheckin")) {
							autoCheckin = tripJsonObject.getBoolean("autocheckin");
						}

						Route route = new Route();

						// A start address is attached only when at least one of address, lat or
						// lon is non-blank; lat and lon are trimmed but the text is kept as sent.
						// For example {"lat":" 22.1 "} alone gives latitude "22.1" and no text.
						if (tripJsonObject.has("startPoint")) {
							Address address = new Address();
							JSONObject local = tripJsonObject.getJSONObject("startPoint");

							if (local.has("address")) {
								String startPointAddress = local.getString("address");

								if (startPointAddress != null && !startPointAddress.trim().equals("")) {
									address.setAddress(startPointAddress);
									route.setStartAddress(address);
								}
							}
							if (local.has("lat")) {
								String startPointLat = local.getString("lat");
								if (startPointLat != null && !startPointLat.trim().equals("")) {
									address.setLatitude(startPointLat.trim());
									route.setStartAddress(address);
								}
							}
							if (local.has("lon")) {
								String startPointLon = local.getString("lon");
								if (startPointLon != null && !startPointLon.trim().equals("")) {
									address.setLongitude(startPointLon.trim());
									route.setStartAddress(address);
								}
							}
						}

						// Same rules as startPoint, applied to the end address.
						if (tripJsonObject.has("endPoint")) {
							Address address = new Address();
							JSONObject local = tripJsonObject.getJSONObject("endPoint");

							if (local.has("address")) {
								String endPointAddress = local.getString("address");

								if (endPointAddress != null && !endPointAddress.trim().equals("")) {
									address.setAddress(endPointAddress);
									route.setEndAddress(address);
								}
							}
							if (local.has("lat")) {
								String endPointLat = local.getString("lat");
								if (endPointLat != null && !endPointLat.trim().equals("")) {
									address.setLatitude(endPointLat.trim());
									route.setEndAddress(address);
								}
							}
							if (local.has("lon")) {
								String endPointLon = local.getString("lon");
								if (endPointLon != null && !endPointLon.trim().equals("")) {
									address.setLongitude(endPointLon.trim());
									route.setEndAddress(address);
								}
							}
						}

						if (routeTripName != null && routeTripName.trim().length() > 0) {
							route.setTripName(routeTripName);
						}
						// Non-blank status, rId, tripId and date must be numeric, or parsing
						// throws and the generic error is returned.
						if (tripStatus != null && tripStatus.trim().length() > 0) {
							route.setRouteStatus(Integer.parseInt(tripStatus));
						}
						// The trimmed routeId and tripId are passed on to getPlaceInfoParsed and
						// so also decide which stored places match.
						if (routeId != null && routeId.trim().length() > 0) {
							routeId = routeId.trim();
							route.setRouteId(Integer.parseInt(routeId));
						}
						if (tripId != null && tripId.trim().length() > 0) {
							tripId = tripId.trim();
							route.setTripId(Integer.parseInt(tripId));
						}
						if (tripStartTime != null && tripStartTime.trim().length() > 0) {
							route.setStartTime(Long.parseLong(tripStartTime.trim()));
						}


						route.setRouteTitle(routeTitle);
						route.setRouteSchedule(routeSchedule);
						route.setAutoCheckIn(autoCheckin);

						// Processing places.

						String placeDataString = tripJsonObject.toString();
						// The first trip whose places fail to parse ends the whole parse with that
						// error; routes collected so far are not saved because the result is
						// non-null.
						result = getPlaceInfoParsed(placeDataString, routeId, tripId);
						if (result == null) {
							// No errors in place info parsed.

							// Adding place to route object.
							route.setPlaces(placeVector);

							// Adding route to Route Vector.
							routeVector.add(route);
						} else {
							return result;
						}
					}
				}
			}

			else if(serverCode==800)
			{
				// Code 800 also clears local data: every route and place row whose id is not "-1"
				// is deleted, and a failure there is only logged, so the error result is still
				// returned.
				result = new CommunicationResult();
				result.setSuccessOrError("ERROR");
				result.setErrorCode(serverCode);

				if (jsonObject.has("message")) {
					result.setErrorMessage(jsonObject.getString("message"));
				}

				// Clearing locally stored routes and places.
				try{
					context.getContentResolver().delete(TaskContentProvider.ROUTE_CONTENT_URI, "id!=?", new String[]{"-1"});
					context.getContentResolver().delete(TaskContentProvider.PLACE_CONTENT_URI,"id!=?", new String[]{"-1"});
				}catch(Exception e){
					Log.v(TAG, "Exception in clearing Database");
					AppLogging.getInstance().log(TripRefreshService.class,Level.ERROR, "Exception in deleting database");
					AppLogging.getInstance().log(TripRefreshService.class,e);
				}
			}

			else {
				result = new CommunicationResult();
				result.setSuccessOrError("ERROR");

				// If error code is present then we will be consider ERROR TYPE
				// been errors.
				if (jsonObject.has("code")) {
					result.setErrorCode(jsonObject.getInt("code"));
				}

				// If error message present in Error type of result.
				if (jsonObject.has("message")) {
					result.setErrorMessage(jsonObject.getString("message"));
				}
			}

		} catch (Exception e) {
			AppLogging.getInstance().log(TripRefreshService.class,Level.ERROR, e.getMessage());
			AppLogging.getInstance().log(TripRefreshService.class,e);

			result = new CommunicationResult();
			result.setSuccessOrError("ERROR");
			result.setErrorMessage("Unknown Error Occurred. Please Try Again !");
		}
		return result;
	}

	/***
	 * This Function will get Vector of places object after parsing from server
	 * response for Places info object.
	 * 
	 * @param data
	 * @param routeId
	 * @param tripId
	 */
	private CommunicationResult getPlaceInfoParsed(String data, String routeId, String tripId) {

		// Stored places are read synchronously before parsing, so state kept on the device can be
		// copied into the fresh Place objects.
		CommunicationResult result = null;

		// Getting already present places in local to concern with unique Place
		// ID.
		Vector<Place> localStoredPlaces = null;
		// Only for application type 1 with sub-type 2 is the query narrowed to route and trip;
		// otherwise all stored places of the route are candidates, though getPlaceById still
		// requires the trip id to match.
		if (TeampPilotApplication.getApplicationType() == 1
				&& TeampPilotApplication.getApplicationSubType() == 2) {

			String[] args = new String[2];
			args[0] = routeId;
			args[1] = tripId;
			String WHERE_CLAUSE = "route_id =? and trip_id =? ";

			PlaceDatabaseOperation placeDatabaseOperation = new PlaceDatabaseOperation();
			localStoredPlaces = placeDatabaseOperation.getPlacesSynchronousFromCriteria(context, WHERE_CLAUSE, args, null,
					false);

		} else {

			String[] args = new String[1];
			args[0] = routeId;
			String WHERE_CLAUSE = "route_id =?";

			PlaceDatabaseOperation placeDatabaseOperation = new PlaceDatabaseOperation();
			localStoredPlaces = placeDatabaseOperation.getPlacesSynchronousFromCriteria(context, WHERE_CLAUSE, args, null,
					false);

		}

		try {
			JSONObject jsonRouteObject = new JSONObject(data);
			JSONArray tasksArray = jsonRouteObject.getJSONArray("tasks");
			if (tasksArray == null) {
				result = new CommunicationResult();
				result.setSuccessOrError("ERROR");
				result.setErrorMessage("No places assigned to you!");
			} else {
				int taskSize = tasksArray.length();

				placeVector = new Vector<Place>();
				for (int i = 0; i < taskSize; i++) {
					JSONObject jsonObject = tasksArray.getJSONObject(i);
					Place place;
					// taskId, name, address, lat, lon, order, comment and status are required;
					// clientName, customerContact, csoId, email and pointType are optional and
					// stay null or 0 when absent.
					String id = jsonObject.getString("taskId");
					String name = jsonObject.getString("name");
					String address = jsonObject.getString("address");
					String lat = jsonObject.getString("lat");
					String lon = jsonObject.getString("lon");
					String order = jsonObject.getString("order");
					String comment = jsonObject.getString("comment");
					String taskStatus = jsonObject.getString("status");
					String clientName = null;
					String customerContactNo = null;
					String csoId = null;
					String clientEmailId = null;
					int placeType = 0;
					if(jsonObject.has("clientName"))
					{
						clientName = jsonObject.getString("clientName");
					}
					if(jsonObject.has("customerContact"))
					{
						customerContactNo = jsonObject.getString("customerContact");
					}
					if(jsonObject.has("csoId"))
					{
						 csoId = jsonObject.getString("csoId");
					}
					if(jsonObject.has("email"))
					{
						clientEmailId = jsonObject.getString("email");
					}

					if (jsonObject.has("pointType")) {
						placeType = jsonObject.getInt("pointType");
					}

					// Generating address object from place json object.
					Address address2 = new Address();
					address2.setTitle(name);
					address2.setAddress(address);
					address2.setLatitude(lat);
					address2.setLongitude(lon);

					// The id is parsed untrimmed, so a padded id throws and ends in the generic
					// error; a blank id uses the constructor without an id.
					if (id != null && id.trim().length() > 0) {
						 place = new Place(address2, Integer.parseInt(id));
					} else {
						 place = new Place(address2);
					}

					// Setting all other parameter in place object.
					place.setClientName(clientName);
					place.setCustomerContactNo(customerContactNo);
					place.setDisplayableId(csoId);
					place.setClientEmailId(clientEmailId);
					place.setComment(comment);

					if (taskStatus != null && taskStatus.trim().length() > 0) {
						place.setPlaceStatus(Integer.parseInt(taskStatus.trim()));
					}
					place.setRouteId(routeId);
					place.setTripId(tripId);
					place.setOrderInRoute(order);
					place.setPlaceType(placeType);

					// Setting previous Place status, geofence id, check-in,
					// Check-out data in new Place object
					// that will be replaced in local DB.
					Place localStoredPlace = getPlaceById(id, routeId, tripId, localStoredPlaces);
					if (localStoredPlace != null) {
						place.setFsrStatus(localStoredPlace.getFsrStatus());
						place.setGeofenceId(localStoredPlace.getGeofenceId());
						place.setCheckInTime(localStoredPlace.getCheckInTime());
						place.setCheckOutTime(localStoredPlace.getCheckOutTime());
					}

					placeVector.add(place);
				}
			}
		} catch (Exception e) {
			AppLogging.getInstance().log(TripRefreshService.class,Level.ERROR, e.getMessage());
			AppLogging.getInstance().log(TripRefreshService.class,e);
			result = new CommunicationResult();
			result.setSuccessOrError("ERROR");
			result.setErrorMessage("Unknown Error Occurred. Please Try Again !");
		}
		return result;
	}

	/***
	 * This Function will have responsibility saving Place Vectors in database.
	 * 
	 * @param routeVector
	 */
	private void addPlacesInDatabase(Vector<Route> routeVector) {
		// Vectors related to place.
		Vector<Place> placeList = new Vector<Place>();

		// All places of all routes are saved in one asynchronous operation reported to
		// onDatabaseOperationCompleted. With no places the save is skipped and isPlacesDataSaved
		// is set at once.
		if (routeVector != null && routeVector.size() > 0) {

			for (Route route : routeVector) {

				if (route.getPlaces() != null && route.getPlaces().size() > 0) {
					placeList.addAll(route.getPlaces());
				}

			}
		}

		// Updating Places into Database.
		if (placeList.size() > 0) {
			new DatabaseOperationPlace(context, placeList, this, context.getString(R.string.metadata_saving_place_in_local)).execute();
		} else {
			isPlacesDataSaved = true;
		}

	}

	/**
	 * This Function will get places by place id, route id and trip id
	 * 
	 * @param id
	 * @param routeId
	 * @param tripId
	 * @param places
	 * @return matching place or null
	 */
	private Place getPlaceById(String id, String routeId, String tripId, Vector<Place> places) {

		// Null or blank arguments, an empty list or no match give null, and stored places with a
		// blank route or trip id never match. Ids compare as exact strings, with the place id from
		// String.valueOf: id "12", route "3", trip "5" matches place 12 on route "3", trip "5",
		// but "012" does not.
		if (id != null && !id.trim().equals("") && routeId != null && !routeId.trim().equals("") && tripId != null
				&& !tripId.trim().equals("") && places != null && places.size() != 0) {

			for (Place place : places) {
				String savedPlaceId = String.valueOf(place.getPlaceID());
				String savedRouteId = place.getRouteId();
				String savedTripId = place.getTripId();

				if (savedRouteId != null && !savedRouteId.trim().equals("") && savedTripId != null
						&& !savedTripId.trim().equals("")) {
					if (savedPlaceId.equals(id)) {
						if (savedRouteId.equals(routeId)) {
							if (savedTripId.equals(tripId)) {
								return place;
							}
						}
					}
				}
			}
		}
		return null;
	}

	// Get Pending Request.
	private int getPendingRequestsCount() {
		// Counts every row of the network request table; a null cursor counts as 0, and the cursor
		// is closed after counting.
		int pendingRequestsCount = 0;
		Cursor networkRequestCursor = context.getContentResolver().query(TaskContentProvider.NETWORK_REQUEST_CONTENT_URI, null,
				null, null, null);

		if (networkRequestCursor != null) {
			pendingRequestsCount = networkRequestCursor.getCount();
			networkRequestCursor.close();
			networkRequestCursor = null;
		}
		return pendingRequestsCount;
	}

}
