/*
 * Shows a trip's places as status-coloured markers on a map and draws the route between them.
 * onCreate reads a Route, and optionally a Place to start on, from the intent; it drops places
 * without a usable coordinate so that placeVector, latLngVector and markerVector share indexes,
 * then asks GoogleDirectionService for directions, while onMapReady adds the markers and centres
 * on one. Trips of more than ten places are requested in chunks that overlap by one place, each
 * chunk sent from onPostExecute only after the previous one succeeded, and each reply's overview
 * polyline is decoded and drawn. The Next and Previous buttons and marker taps move currentMarker
 * around the markers, and an info window click opens PlaceDirectionActivity for that place.
 */
package com.syrelio.smart_field.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.InfoWindowAdapter;
import com.google.android.gms.maps.GoogleMap.OnInfoWindowClickListener;
import com.google.android.gms.maps.GoogleMap.OnMarkerClickListener;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.syrelio.logging.AppLogging;
import com.syrelio.smart_field.R;
import com.syrelio.smart_field.models.Address;
import com.syrelio.smart_field.models.DirectionInstruction;
import com.syrelio.smart_field.models.placemodel.Place;
import com.syrelio.smart_field.models.routemodel.Route;
import com.syrelio.smart_field.network.CommunicationResult;
import com.syrelio.smart_field.network.NetworkProcessListener;
import com.syrelio.smart_field.network.base_network_communicators.BaseCommunicationModel;
import com.syrelio.smart_field.network_contoller_services.GoogleDirectionService;
import com.syrelio.smart_field.utils.ApplicationConstants;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import org.apache.log4j.Level;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own button, marker, info window, map-ready and network listener, so every callback
 * works on the shared fields below.
 */
public class ShowTripOnMap extends FragmentActivity implements OnClickListener,
		OnInfoWindowClickListener, OnMarkerClickListener,
		NetworkProcessListener, OnMapReadyCallback {

    private  AppLogging appLogging = AppLogging.getInstance();

	/**
	 * Tag passed with each directions request and checked in onPostExecute, so only replies
	 * carrying it are handled as route results.
	 */
	private static final String METADATA_GETTING_ROUTE = "METADATA_GETTING_ROUTE";

	/**
	 * Extra keys read in onCreate: the first must hold a Route with at least one place or the
	 * screen closes; the second may hold a Place to focus on first.
	 */
	public final static String INTENT_DATA_ROUTE = "INTENT_DATA_ROUTE";
	public final static String INTENT_DATA_INITIAL_PLACE = "INTENT_DATA_INITIAL_PLACE";

	private BaseCommunicationModel baseCommunicationModel;

	/**
	 * One marker per entry of placeVector, in the same order, so markerVector.indexOf(marker)
	 * gives the place's index.
	 */
	private Vector<Marker> markerVector = null;

	private Dialog errorDialog;

	private Button btnNext;

	private Button btnPrev;

	/**
	 * Coordinates of the kept places, index-aligned with placeVector; used as marker positions and
	 * camera targets.
	 */
	private Vector<LatLng> latLngVector;

	private GoogleMap mMapPlot;

	/**
	 * Most places sent in one directions request: the first is the origin, the last the
	 * destination, and up to eight in between go as waypoints.
	 */
	private static final int MAX_NO_OF_PLACES_LIMIT = 10;
	private PolylineOptions polylineOptions;
	public static final int POLYLINE_COLOR = Color.BLUE;

	private Route trip;

	/**
	 * Places left after onCreate drops those without a coordinate; placeVectorCopy holds the
	 * places still to be requested when the trip is split into chunks, and stays null for trips of
	 * ten or fewer.
	 */
	private Vector<Place> placeVector;
	private Vector<Place> placeVectorCopy;

	/**
	 * Index into placeVector, latLngVector and markerVector of the marker the camera is on; set by
	 * setUpMap, marker taps and the buttons.
	 */
	private int currentMarker;

	private ArrayList<DirectionInstruction> directionInstructionArrayList;

	private TextView txtHeader;

	/**
	 * Optional place to focus on first, matched by id in setUpMap.
	 */
	private Place initialPlace;

	/**
	 * Asks for the map first, so setUpMap runs from onMapReady, then checks the intent, filters
	 * the places and sends the first directions request. Each early finish() is followed by
	 * return, so nothing below runs on a screen that is closing for lack of places.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_show_trip_on_map);

        ((SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.lg_sf_map)).getMapAsync(this);

		txtHeader = (TextView) findViewById(R.id.lg_sf_txt_header);
		txtHeader.setText(getString(R.string.my_trip));

		btnNext = (Button) findViewById(R.id.lg_sf_btnNext);
		btnPrev = (Button) findViewById(R.id.lg_sf_btnPrev);
		btnNext.setOnClickListener(this);
		btnPrev.setOnClickListener(this);
		latLngVector = new Vector<LatLng>();
		markerVector = new Vector<Marker>();

		// Built with the same width, colour and geodesic setting as the segments parseRoutes
		// draws; kept places are added to it in the loop below.
		polylineOptions = new PolylineOptions();
		polylineOptions.width(POLYLINE_WIDTH);
		polylineOptions.color(POLYLINE_COLOR);
		polylineOptions.geodesic(true);

		Intent intent = getIntent();

		if (intent != null) {
			Serializable serializedData;
			serializedData = intent
					.getSerializableExtra(ShowTripOnMap.INTENT_DATA_ROUTE);
			Serializable serializedDataInitialPlace;
			serializedDataInitialPlace = intent
					.getSerializableExtra(ShowTripOnMap.INTENT_DATA_INITIAL_PLACE);

			// instanceof is false for null, so a missing extra and one of another type both take
			// the else branch and close the screen.
			if (serializedData != null && serializedData instanceof Route) {
				trip = (Route) serializedData;
				placeVector = trip.getPlaces();

				if (placeVector == null || placeVector.size() == 0) {
					// The application sub type only chooses between the trip and route wording of
					// the same message.
					if (TeampPilotApplication.getApplicationSubType() == 2) {
						showToast(getString(R.string.msg_no_delivery_points_in_trip));
					} else {
						showToast(getString(R.string.msg_no_places_in_route));
					}

					this.finish();
					return;
				}
			} else {
				if (TeampPilotApplication.getApplicationSubType() == 2) {
					showToast(getString(R.string.msg_trip_required));
				} else {
					showToast(getString(R.string.msg_route_required));
				}

				this.finish();
				return;
			}

			// The initial place is optional; a missing or wrongly typed extra leaves initialPlace
			// null.
			if (serializedDataInitialPlace != null
					&& serializedDataInitialPlace instanceof Place) {
				initialPlace = (Place) serializedDataInitialPlace;
			}
		} else {
			if (TeampPilotApplication.getApplicationSubType() == 2) {
				showToast(getString(R.string.msg_trip_required));
			} else {
				showToast(getString(R.string.msg_route_required));
			}

			this.finish();
			return;
		}

        appLogging.log(ShowTripOnMap.class,Level.INFO,"size of vector"+placeVector.size()+ String.valueOf(Locale.getDefault()));

        // A place without an address, with a coordinate that fails to parse or with latitude or
        // longitude 0.0 gets no point and is taken out of placeVector, so latLngVector, the markers
        // and the directions keep the same indexes as placeVector.
        for (int i = 0; i < placeVector.size(); i++) {
            try {
                Place place = placeVector.get(i);
                Address address = place.getAddress();

                if (address != null) {
                    if (address.getLatitude() != null
                            && address.getLongitude() != null) {
                        double lat = Double.parseDouble(address.getLatitude());
                        double lng = Double
                                .parseDouble(address.getLongitude());

                        if (lat != 0.0d && lng != 0.0d) {
                            LatLng latLng = new LatLng(lat, lng);
                            latLngVector.add(latLng);
                            polylineOptions.add(latLng);
                        }
                    }
                }
            } catch (Exception e) {
                appLogging.log(ShowTripOnMap.class,e);
            }

            // A size equal to i means nothing was added for this index; i-- makes the next pass
            // look at the place that shifted down. Example: A ok, B at 0.0, C ok: i=0 adds A, i=1
            // removes B and steps back, and C, now at index 1, is added.
            if (latLngVector.size() == i) {
                placeVector.remove(i--);
            }
        }

		setUpMapIfNeeded();
		// Directions are requested with the filtered list, so every place sent has an address with
		// parsed, non-zero coordinates.
		getDirections(placeVector);
	}

	/**
	 * Sends one directions request for up to ten places; for more, it copies the list into
	 * placeVectorCopy and recurses with its first ten. After each success getNextDirections drops
	 * nine of them and calls back with the rest, so consecutive chunks share one place. Example
	 * with 25 places: requests cover places 0–9, 9–18 and 18–24, after which the copy is empty and
	 * the call sends nothing.
	 */
	private void getDirections(Vector<Place> placeVector) {
		HashMap<String, String> params = new HashMap<String, String>();

		if (placeVector != null && placeVector.size() > 0) {
			if (placeVector.size() <= MAX_NO_OF_PLACES_LIMIT) {
				// get directions
				StringBuffer originBuffer = new StringBuffer();
				StringBuffer destinationBuffer = new StringBuffer();
				StringBuffer waypointsBuffer = new StringBuffer();
				StringBuffer sensor = new StringBuffer();
				sensor.append("false");

				// A started or ended place that has an address overrides the positional origin or
				// destination; without an address it is set to null, so the loop falls back to the
				// first or last entry.
				Place startedPlace = Place.getStartedPlace(placeVector);
				Place endedPlace = Place.getEndedPlace(placeVector);

				if (startedPlace != null) {
					Address address = startedPlace.getAddress();

					if (address != null) {
						originBuffer.append(address.getLatitude() + ","
								+ address.getLongitude());
					} else {
						startedPlace = null;
					}
				}

				if (endedPlace != null) {
					Address address = endedPlace.getAddress();

					if (address != null) {
						destinationBuffer.append(address.getLatitude() + ","
								+ address.getLongitude());
					} else {
						endedPlace = null;
					}
				}

				boolean firstWaypointAdded = false;

				// Index 0 and the last index never become waypoints, even when a started or ended
				// place took their role; all others, in list order, are joined with %7C, the
				// URL-encoded pipe that separates waypoints. For five places the waypoints are
				// entries 1, 2 and 3.
				for (int i = 0; i < placeVector.size(); i++) {
					Place place = placeVector.get(i);
					Address address = place.getAddress();

					if (i == 0) { // first item
						if (startedPlace == null) {
							originBuffer.append(address.getLatitude() + ","
									+ address.getLongitude());
						}
					} else if (i == (placeVector.size() - 1)) {
						if (endedPlace == null) {
							destinationBuffer.append(address.getLatitude()
									+ "," + address.getLongitude());
						}
					} else {
						if (firstWaypointAdded) {
							waypointsBuffer.append("%7C");
						}

						waypointsBuffer.append(address.getLatitude() + ","
								+ address.getLongitude());

						firstWaypointAdded = true;
					}
				}

				// A single place (a trip of one, or the last place left over after the last chunk of a
				// longer list) is both the origin and the destination.
				if (destinationBuffer.length() == 0) {
					destinationBuffer.append(originBuffer);
				}

				// An empty waypoints value is still sent when there are only one or two places.
				params.put("origin",
						originBuffer.toString());
				params.put("destination",
						destinationBuffer.toString());
				params.put("waypoints",
						waypointsBuffer.toString());
				params.put("sensor",
						sensor.toString());

				// This activity is passed as the NetworkProcessListener, and onPostExecute
				// recognises the reply by METADATA_GETTING_ROUTE; the field is kept so onDestroy
				// can stop its loading animation.
				baseCommunicationModel = new GoogleDirectionService(this,
						METADATA_GETTING_ROUTE, this, params,
						getString(R.string.getting_trip_directions));

				baseCommunicationModel.initialize();
			} else {
				// get directions

				// copy placeVector
				placeVectorCopy = getPlaceVectorCopy(placeVector);

				// getPlacesForDirections returns a new list of the first ten, so the recursive
				// call takes the single-request branch.
				Vector<Place> directionPlaceVector = getPlacesForDirections(placeVectorCopy);
				getDirections(directionPlaceVector);
			}
		}
	}

	/**
	 * Removes places from the front of placeVectorCopy, capped at its size, so asking for nine
	 * when five remain just empties it. Called with MAX_NO_OF_PLACES_LIMIT - 1, so the last place
	 * of the chunk just drawn stays as the next origin.
	 */
	private void deletePlaces(int noOfPlacesToRemove) {
		if (placeVectorCopy != null) {
			if (placeVectorCopy.size() < noOfPlacesToRemove) {
				noOfPlacesToRemove = placeVectorCopy.size();
			}

			int i = noOfPlacesToRemove;

			while (i > 0) {
				placeVectorCopy.remove(0); // remove first element always
				i--;
			}
		}
	}

	/**
	 * Returns the first ten entries as a new list when there are more, otherwise the same list
	 * object rather than a copy; null stays null.
	 */
	private Vector<Place> getPlacesForDirections(Vector<Place> placeVector) {
		Vector<Place> copyVector = null;

		if (placeVector != null) {
			if (placeVector.size() > MAX_NO_OF_PLACES_LIMIT) {
				copyVector = new Vector<Place>();

				for (int i = 0; i < MAX_NO_OF_PLACES_LIMIT; i++) {
					copyVector.add(placeVector.get(i));
				}
			} else {
				copyVector = placeVector;
			}
		}

		return copyVector;
	}

	/**
	 * A new Vector holding the same Place objects, so removals from placeVectorCopy leave
	 * placeVector untouched.
	 */
	private Vector<Place> getPlaceVectorCopy(Vector<Place> placeVector) {
		Vector<Place> copyVector = null;

		if (placeVector != null) {
			copyVector = new Vector<Place>();
			copyVector.addAll(placeVector);
		}

		return copyVector;
	}

	private void showToast(String msg) {
		Toast.makeText(ShowTripOnMap.this, msg, Toast.LENGTH_LONG).show();
	}

	private void setUpMapIfNeeded() {
		// The map is set up from onMapReady; this check never passes.
		if (mMapPlot == null) {
			if (mMapPlot != null) {
				setUpMap();
			}
		}
	}

	/**
	 * Reads placeVector and latLngVector, so it relies on the onCreate filtering having kept them
	 * the same length. Adds one marker per place in order, chooses the start marker, then moves
	 * the camera.
	 */
	private void setUpMap() {
		// For dropping a marker at a point on the Map

		mMapPlot.setInfoWindowAdapter(new CustomInfoWindowAdapter());

		mMapPlot.setOnInfoWindowClickListener(this);

		mMapPlot.setOnMarkerClickListener(this);

		mMapPlot.setMyLocationEnabled(true);

		mMapPlot.getUiSettings().setZoomControlsEnabled(true);

		currentMarker = 0;

		if (placeVector != null) {

			for (int i = 0; i < placeVector.size(); i++) {
				// Places of type 0 pick an icon from the ApplicationConstants arrays by status;
				// types 1 and 2 use start and end icons, defaulting to their completed icon; any
				// other type, and any type 0 status not listed, keeps so_marker.
				int id = R.drawable.so_marker;
				Place place = placeVector.get(i);
				int status = place.getPlaceStatus();
				int placeType = place.getPlaceType();
				if (placeType == 0) {
					int towerId;
					String orderInRoute = place.getOrderInRoute();
					// towerId indexes the icon arrays: orderInRoute minus two when given, else the
					// list index; values of 10 and up share entry 10. Example: orderInRoute "5"
					// gives towerId 3 and icon_status_new[3] for status 3.
					towerId = i;

					if (orderInRoute != null && !orderInRoute.trim().equals("")) {
						towerId = Integer.parseInt(orderInRoute) - 2;
					}

					if (status == 5) {
						id = towerId < 10 ? ApplicationConstants.icon_status_completed[towerId]
								: ApplicationConstants.icon_status_completed[10];
					} else if (status == 3) {
						id = towerId < 10 ? ApplicationConstants.icon_status_new[towerId]
								: ApplicationConstants.icon_status_new[10];
					} else if (status == 4
							|| status == 10) {
						id = towerId < 10 ? ApplicationConstants.icon_status_checkedin[towerId]
								: ApplicationConstants.icon_status_checkedin[10];
					}
					// Status 6 is tested apart from the chain above, but no earlier branch matches
					// 6, so the result is the same.
					if (status == 6) {

						id = towerId < 10 ? ApplicationConstants.icon_status_pending[towerId]
								: ApplicationConstants.icon_status_pending[10];
					}

				} else if (placeType == 1) {
					id = R.drawable.start_completed;
					if (status == 5) {
						id = R.drawable.start_completed;
					} else if (status == 3) {
						id = R.drawable.start_new;
					} else if (status == 4
							|| status == 10) {
						id = R.drawable.start_checkedin;
					}
					if (status == 6) {
						id = R.drawable.start_pending;
					}
				} else if (placeType == 2) {
					id = R.drawable.end_completed;
					if (status == 5) {
						id = R.drawable.end_completed;
					} else if (status == 3) {
						id = R.drawable.end_new;
					} else if (status == 4
							|| status == 10) {
						id = R.drawable.end_checkedin;
					}
					if (status == 6) {
						id = R.drawable.end_pending;
					}
				}

				// The snippet stores the list index as text; render parses it back to find the
				// place, and txtSnippet stays hidden, so the index is never shown.
				Marker marker = mMapPlot.addMarker(new MarkerOptions()
						.position(latLngVector.get(i))
						.title(placeVector.get(i).getAddress().getTitle())
						.snippet("" + i)
						.icon(BitmapDescriptorFactory.fromResource(id))
				);
				markerVector.add(marker);
			}

			// The place comes in its own extra, a copy apart from the trip's places, so it is matched
			// by id. If several places have its id, the last one wins. With no match the camera
			// starts on marker 0.
			if (initialPlace != null) {
				for (int i = 0; i < placeVector.size(); i++) {
					Place place = placeVector.get(i);

					if (initialPlace.getPlaceID() == place.getPlaceID()) {
						currentMarker = i;
					}
				}
			}

		}

		setCameraFocusOnCurrentMarker();
	}

	private void setCameraFocusOnCurrentMarker() {
		// A screen closed for having no places, or a trip none of whose places has a point, still
		// gets its map, with no marker to focus on.
		if (markerVector.isEmpty()) {
			return;
		}

		// Zooms to level 15 on this marker's coordinate and opens its info window, which the map
		// builds through CustomInfoWindowAdapter.
		CameraPosition cameraPosition = new CameraPosition.Builder()
				.target(latLngVector.get(currentMarker)).zoom(15).build();
		mMapPlot.animateCamera(CameraUpdateFactory
				.newCameraPosition(cameraPosition));

		markerVector.get(currentMarker).showInfoWindow();
	}

	/**
	 * Same zoom and info window as setCameraFocusOnCurrentMarker, but takes the marker directly
	 * and leaves currentMarker unchanged.
	 */
	private void setCameraFocusOnMarker(Marker marker) {
		CameraPosition cameraPosition = new CameraPosition.Builder()
				.target(marker.getPosition()).zoom(15).build();
		mMapPlot.animateCamera(CameraUpdateFactory
				.newCameraPosition(cameraPosition));

		marker.showInfoWindow();
	}

	/**
	 * The marker's index in markerVector is also its place's index; the place goes to
	 * PlaceDirectionActivity as the extra "task".
	 */
	@Override
	public void onInfoWindowClick(Marker marker) {
		Intent intent = new Intent(ShowTripOnMap.this,
				PlaceDirectionActivity.class);
		intent.putExtra("task", placeVector.get(markerVector.indexOf(marker)));
		startActivity(intent);

	}

	/**
	 * One inflated view is reused for every marker, so render first makes every field visible
	 * again before hiding the ones the current place leaves empty; otherwise a field hidden for
	 * one marker would stay hidden for the next.
	 */
	class CustomInfoWindowAdapter implements InfoWindowAdapter {
		private final View mWindow = getLayoutInflater().inflate(
				R.layout.custom_info_window_delivery_point_details, null);

		public CustomInfoWindowAdapter() {

		}

		/**
		 * Returning the whole view replaces the default window frame; the Maps API asks
		 * getInfoContents only when this returns null.
		 */
		@Override
		public View getInfoWindow(Marker marker) {
			if (marker != null) {
				render(marker, mWindow);
			} else {
				Toast.makeText(ShowTripOnMap.this, "marker null",
						Toast.LENGTH_LONG).show();
				return null;
			}
			return mWindow;
		}

		@Override
		public View getInfoContents(Marker marker) {
			return null;
		}

		private void render(Marker marker, View view) {
			TextView txtTitle = (TextView) view
					.findViewById(R.id.lg_sf_txt_place_title);
			TextView txtOrderId = (TextView) view
					.findViewById(R.id.lg_sf_txt_place_displayable_id);
			TextView txtTaskStatus = (TextView) view
					.findViewById(R.id.lg_sf_txt_place_status);
			TextView txtCustomer = (TextView) view
					.findViewById(R.id.lg_sf_txt_customer_info);
			TextView txtAddress = (TextView) view
					.findViewById(R.id.lg_sf_txt_place_address);
			TextView txtCheckinTime = (TextView) view
					.findViewById(R.id.lg_sf_txt_checkin_time);
			TextView txtCheckoutTime = (TextView) view
					.findViewById(R.id.lg_sf_txt_checkout_time);
			Button button = (Button) view.findViewById(R.id.lg_sf_button);
			TextView txtSnippet = (TextView) view
					.findViewById(R.id.lg_sf_infoSnippet);
			LinearLayout llInfowindowAddressRow = (LinearLayout) view
					.findViewById(R.id.lg_sf_ll_infowindow_address_row);
			LinearLayout layoutStatus = (LinearLayout) view
					.findViewById(R.id.lg_sf_layout_status);
			TextView txtDirection = (TextView) view
					.findViewById(R.id.lg_sf_textView1);

			String strSnippet = marker.getSnippet();

			// The snippet set in setUpMap is the index into placeVector.
			Place place = placeVector.get(Integer.parseInt(strSnippet));

			txtTitle.setVisibility(View.VISIBLE);
			txtOrderId.setVisibility(View.VISIBLE);
			txtTaskStatus.setVisibility(View.VISIBLE);
			txtCustomer.setVisibility(View.VISIBLE);
			txtAddress.setVisibility(View.VISIBLE);
			txtCheckinTime.setVisibility(View.VISIBLE);
			txtCheckoutTime.setVisibility(View.VISIBLE);
			button.setVisibility(View.VISIBLE);
			llInfowindowAddressRow.setVisibility(View.VISIBLE);
			txtDirection.setVisibility(View.VISIBLE);
			layoutStatus.setVisibility(View.VISIBLE);
			txtSnippet.setVisibility(View.GONE);
			String title = place.getAddress().getTitle();
			if (title != null && !title.trim().equals("")) {
				txtTitle.setText(title);
			} else {
				txtTitle.setVisibility(View.GONE);
			}

			String orderId = place.getDisplayableId();
			if (orderId != null && !orderId.trim().equals("")) {
				txtOrderId.setText("Order id : " + orderId);
			} else {
				txtOrderId.setVisibility(View.GONE);
			}

			String statusText = "";
			int placeStatus = place.getPlaceStatus();

			// Unlike the marker icons, every status other than 5, 3, 4 and 10 is shown as pending
			// here.
			if (placeStatus == 5) {
				statusText = getString(R.string.completed);
				txtTaskStatus.setTextColor(getResources().getColor(
						R.color.task_completed));
			} else if (placeStatus == 3) {
				statusText = getString(R.string.not_visited);
				txtTaskStatus.setTextColor(getResources().getColor(
						R.color.task_new));
			} else if (placeStatus == 4
					|| placeStatus == 10) {
				statusText = getString(R.string.checked_in);
				txtTaskStatus.setTextColor(getResources().getColor(
						R.color.task_checked_in));
			} else {
				statusText = getString(R.string.pending);
				txtTaskStatus.setTextColor(getResources().getColor(
						R.color.task_pending));
			}
			txtTaskStatus.setText(" " + statusText);

			// customer info

			String clientName = place.getClientName();
			String clientContactNo = place.getCustomerContactNo();
			String clientEmail = place.getClientEmailId();

			String strCustomerInfo = "";

			// Each part is added only when non-blank; with only phone P and email E set, the text
			// after the prefix reads ( P ) E.
			if (clientName != null && clientName.trim().length() > 0) {
				strCustomerInfo = clientName;
			}

			if (clientContactNo != null && clientContactNo.trim().length() > 0) {
				strCustomerInfo += " ( " + clientContactNo + " )";
			}

			if (clientEmail != null && clientEmail.trim().length() > 0) {
				strCustomerInfo += " " + clientEmail;
			}

			if (strCustomerInfo.trim().length() > 0) {
				txtCustomer.setText("Customer info : " + strCustomerInfo);
				txtCustomer.setVisibility(View.VISIBLE);
			} else {
				txtCustomer.setText("");
				txtCustomer.setVisibility(View.GONE);
			}
			// customer info end

			txtAddress.setText(place.getAddress().getAddress());

			String checkInTime = "", checkOutTime = "";
			// A check-in time of 0 hides the row; otherwise it is formatted by getDateTimeString,
			// and the checkout row below follows the same rule.
			if (place.getCheckInTime() != 0) {
				checkInTime = getDateTimeString(place.getCheckInTime());

				if (checkInTime != null) {
					txtCheckinTime.setText("Checkin time : " + checkInTime);
				} else {
					txtCheckinTime.setVisibility(View.GONE);
				}
			} else {
				txtCheckinTime.setVisibility(View.GONE);
			}

			if (place.getCheckOutTime() != 0) {
				checkOutTime = getDateTimeString(place.getCheckOutTime());

				if (checkOutTime != null) {
					txtCheckoutTime.setText("Checkout time : " + checkOutTime);
				} else {
					txtCheckoutTime.setVisibility(View.GONE);
				}
			} else {
				txtCheckoutTime.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Returning true consumes the tap, so the map does not also run its default centring and info
	 * window; setCameraFocusOnCurrentMarker does both instead, and the index is stored for the
	 * buttons.
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {

		currentMarker = markerVector.indexOf(marker);

		setCameraFocusOnCurrentMarker();

		return true;
	}

	/**
	 * Expects a HashMap whose CANCELLED_MESSAGE entry is the cancel reason; only the exact
	 * no-connection sentence opens the blocking dialog, and any other text is shown as a toast.
	 */
	@Override
	public void onCancelled(Object referenceObject) {
		HashMap<String, Object> hmap = (HashMap<String, Object>) referenceObject;
		String msg = (String) hmap.get("CANCELLED_MESSAGE");
		if (msg
				.equals("Your device is not connected to internet. Please check your WiFi / Packet Data settings.")) {
			showNoNetworkAvailableDialog();
		} else {
			Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * The dialog cannot be closed by back or by an outside touch, so its one button is the only
	 * way out, and it also closes this screen.
	 */
	public void showNoNetworkAvailableDialog() {
		this.errorDialog = new Dialog(ShowTripOnMap.this);
		this.errorDialog.requestWindowFeature((int) Window.FEATURE_NO_TITLE);
		this.errorDialog.setContentView(R.layout.lg_sf_alert_dialog_layout);

		this.errorDialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(android.graphics.Color.TRANSPARENT));
		this.errorDialog.setCanceledOnTouchOutside(false);
		this.errorDialog.setCancelable(false);

		TextView dialog_alertTitle = (TextView) this.errorDialog
				.findViewById(R.id.lg_sf_message_dialog_alertTitle);
		dialog_alertTitle.setText(getString(R.string.app_name));

		TextView dialog_message = (TextView) this.errorDialog
				.findViewById(R.id.lg_sf_message_dialog_message);
		dialog_message
				.setText(getString(R.string.error_message_no_network_available));

		Button cancelButton = (Button) this.errorDialog
				.findViewById(R.id.lg_sf_notification_dialog_button1);
		cancelButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (errorDialog != null) {
					errorDialog.dismiss();
					ShowTripOnMap.this.finish();
				}
			}
		});

		errorDialog.show();
	}

	@Override
	public void onPreExecute(Object referenceObject) {

	}

	/**
	 * On SUCCESS the route is drawn and the next chunk requested, so chunks go out one at a time.
	 * On ERROR a message matching the status code is shown and the screen closes, an unlisted code
	 * closing it without a message. A null result only shows a toast and leaves the map open.
	 */
	@Override
	public void onPostExecute(CommunicationResult result, Object referenceObject) {
		if (referenceObject != null
				&& referenceObject.equals(METADATA_GETTING_ROUTE)) {
			if (result != null) {
				if (result
						.isSuccessOrError()
						.equals("SUCCESS")) {
					String routeJson = result.getSuccessMsg().toString();

					parseRoutes(routeJson);

					// get next directions

					getNextDirections();

				} else if (result
						.isSuccessOrError()
						.equals("ERROR")) {
					String errorCode = result.getErrorMessage();

					if (errorCode.equals("NOT_FOUND")) {
						showToast(getString(R.string.msg_directions_not_found));
					} else if (errorCode
							.equals("ZERO_RESULTS")) {
						showToast(getString(R.string.msg_directions_not_found));
					} else if (errorCode
							.equals("MAX_WAYPOINTS_EXCEEDED")) {
						showToast(getString(R.string.msg_delivery_points_limit_exceeded));
					} else if (errorCode
							.equals("INVALID_REQUEST")) {
						showToast(getString(R.string.msg_some_problem_occurred));
					} else if (errorCode
							.equals("OVER_QUESRY_LIMIT")) {
						showToast(getString(R.string.msg_trip_direction_limit_over));
					} else if (errorCode
							.equals("REQUEST_DENIED")) {
						showToast(getString(R.string.msg_some_problem_occurred));
					} else if (errorCode
							.equals("UNKNOWN_ERROR")) {
						showToast(getString(R.string.msg_some_problem_occurred)
								+ " "
								+ getString(R.string.please_try_after_sometime));
					}

					this.finish();
				}
			} else {
				showToast(getString(R.string.msg_some_problem_occurred) + " "
						+ getString(R.string.please_try_after_sometime));
			}
		}
	}

	/**
	 * Does nothing for trips sent in one request, as placeVectorCopy is then null. Otherwise it
	 * drops the nine places before the last one of the chunk just drawn and requests the rest;
	 * once the copy is empty, getDirections sends nothing and the chain ends.
	 */
	private void getNextDirections() {
		if (placeVectorCopy != null) {
			deletePlaces(MAX_NO_OF_PLACES_LIMIT - 1);
			getDirections(placeVectorCopy);
		}
	}

	public static final float POLYLINE_WIDTH = 4.0f;

	/**
	 * Reads routes[0].overview_polyline.points, decodes it and draws each pair of consecutive
	 * points as its own two-point polyline, so n points give n - 1 segments. Missing keys or a bad
	 * string throw and are only logged; a reply without a routes key draws nothing and shows
	 * nothing.
	 */
	private void parseRoutes(String routeJson) {
		if (routeJson != null) {
			try {
				JSONObject jsonDirections = new JSONObject(routeJson);
				if (jsonDirections.has("routes")) {
					JSONArray jsonRoutes = jsonDirections
							.getJSONArray("routes");

					if (jsonRoutes != null && jsonRoutes.length() > 0) {
						List<LatLng> decodedLatLngList = new ArrayList<LatLng>();

						// only the first route is drawn
						JSONObject jsonObject = (JSONObject) jsonRoutes
								.get(0);
						jsonObject = jsonObject
								.getJSONObject("overview_polyline");
						String encodedString = jsonObject
								.getString("points");
						decodedLatLngList.addAll(decodePoly(encodedString));

						for (int z = 0; z < decodedLatLngList.size() - 1; z++) {
							LatLng src = decodedLatLngList.get(z);
							LatLng dest = decodedLatLngList.get(z + 1);
							mMapPlot.addPolyline(new PolylineOptions()
									.add(new LatLng(src.latitude, src.longitude),
											new LatLng(dest.latitude,
													dest.longitude))
									.width(POLYLINE_WIDTH).geodesic(true)
									.color(POLYLINE_COLOR));
						}
					} else {
						showToast(getString(R.string.msg_directions_not_found));
					}
				}
			} catch (JSONException e) {
                appLogging.log(ShowTripOnMap.class,e);
			} catch (Exception e) {
                appLogging.log(ShowTripOnMap.class,e);
			}
		}
	}

	/**
	 * Each value is read from characters whose code minus 63 gives five data bits, lowest group
	 * first, while bit 0x20 marks that more follow. An odd result is negative, ~(result >> 1); an
	 * even one is result >> 1. Values are deltas added to the running lat and lng in units of 1e-5
	 * degrees. Example: "A" is 65, so b = 2, result 2 and delta +1, which is 0.00001; "@" gives b
	 * = 1 and delta -1.
	 */
	private List<LatLng> decodePoly(String encoded) {

		List<LatLng> poly = new ArrayList<LatLng>();
		int index = 0, len = encoded.length();
		int lat = 0, lng = 0;
		int shift, result;
		int b;
		while (index < len) {
			shift = 0;
			result = 0;
			do {
				b = (int) encoded.charAt(index++) - 63;
				result |= (b & 0x1f) << shift;
				shift += 5;
			} while (b >= 0x20);
			int dlat = (((result & 1) != 0) ? ~(result >> 1) : (result >> 1));
			lat += dlat;

			shift = 0;
			result = 0;
			do {
				b = (int) encoded.charAt(index++) - 63;
				result |= (b & 0x1f) << shift;
				shift += 5;
			} while (b >= 0x20);
			int dlng = (((result & 1) != 0) ? ~(result >> 1) : (result >> 1));
			lng += dlng;

			LatLng latLng = new LatLng((double) lat / 1E5, (double) lng / 1E5);
			poly.add(latLng);
		}

		return poly;
	}

	/**
	 * Keeps the map for parseRoutes and the camera methods, then adds the markers through
	 * setUpMap.
	 */
	@Override
	public void onMapReady(GoogleMap googleMap) {
		mMapPlot = googleMap;
		setUpMap();
	}

	/**
	 * Formats epoch milliseconds in the device's default time zone and locale as Today or d MMM,
	 * yyyy, followed by h:mm a. The day check compares calendar year, month and day of month, so a
	 * time late yesterday is not Today.
	 */
	private String getDateTimeString(Long dateTime) {
		String strDate = "";
		Date date = new Date(dateTime);

		Calendar calendar = Calendar.getInstance();
		int nowYear = calendar.get(Calendar.YEAR);
		int nowMon = calendar.get(Calendar.MONTH);
		int nowDate = calendar.get(Calendar.DAY_OF_MONTH);

		calendar.setTime(new Date(date.getTime()));
		int selectedYear = calendar.get(Calendar.YEAR);
		int selectedMon = calendar.get(Calendar.MONTH);
		int selectedDate = calendar.get(Calendar.DAY_OF_MONTH);

		if (nowYear == selectedYear && nowMon == selectedMon
				&& nowDate == selectedDate) {
			strDate = "Today";
		} else {
			SimpleDateFormat dateFormat = new SimpleDateFormat("d MMM, yyyy");
			String strDisplayDate = dateFormat.format(date);
			strDate = strDisplayDate;
		}

		SimpleDateFormat dateFormat = new SimpleDateFormat("h:mm a");
		String strDisplayTime = dateFormat.format(date);

		strDate += " " + strDisplayTime;

		return strDate;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Next and Previous wrap around: with four places, Next from index 3 goes to 0 and Previous
	 * from 0 goes to 3.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();

		if (id == R.id.lg_sf_btnNext) {
			if (currentMarker != placeVector.size() - 1) {
				currentMarker++;
				setCameraFocusOnCurrentMarker();
			} else {
				currentMarker = 0;
				setCameraFocusOnCurrentMarker();
			}
		} else if (id == R.id.lg_sf_btnPrev) {
			if (currentMarker > 0) {
				currentMarker--;
				setCameraFocusOnCurrentMarker();
			} else {
				currentMarker = placeVector.size() - 1;
				setCameraFocusOnCurrentMarker();
			}
		}

	}

	/**
	 * Stops the loading animation of the most recent directions request, the only one this field
	 * keeps.
	 */
	@Override
	protected void onDestroy() {
		if (baseCommunicationModel != null) {
			baseCommunicationModel.cancelLoadingAnimation();
		}
		super.onDestroy();
	}

}
