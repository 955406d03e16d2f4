/*
 * Lets the user pick a travel mode, records each pick as a travel segment through TravelManager,
 * and lists the current trip's segments in a table with delete buttons. onCreate settles the
 * activity id and any active TravelStatus, then populateTravelModeViews and populateTravelLogTable
 * rebuild the mode buttons and the log from the database rows for that status's travel management
 * id. The startedTravelStatus field is shared state: a mode click creates and inserts it when
 * absent, End Travel clears it, and onBackPressed reads it. Clicks from the mode buttons and the
 * End, Skip and per-row delete buttons all go to the one onClick, which branches on view id.
 */
package com.syrelio.smart_field.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syrelio.logging.AppLogging;
import com.syrelio.smart_field.R;
import com.syrelio.smart_field.models.TravelManager;
import com.syrelio.smart_field.models.travelReimbursementModel.Travel;
import com.syrelio.smart_field.models.travelReimbursementModel.TravelDatabaseOperation;
import com.syrelio.smart_field.models.travelReimbursementModel.TravelMode;
import com.syrelio.smart_field.models.travelReimbursementModel.TravelModeCollection;
import com.syrelio.smart_field.models.travelReimbursementModel.TravelStatus;
import com.syrelio.smart_field.models.travelReimbursementModel.TravelStatusDatabaseOperation;
import com.syrelio.smart_field.utils.BasicUtils;

import greendroid.app.GDActivity;
import greendroid.widget.ActionBar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.log4j.Level;

public class TravelReimbursementActivity extends GDActivity implements OnClickListener {

	private TableLayout travelLogTable;
	private LayoutInflater mInflater;
	private LinearLayout modeContainer;
	/**
	 * The view whose icon shows the selected drawable, tagged with its TravelMode; onClick reads
	 * that tag to put back the plain icon before highlighting another mode.
	 */
	private View currentTravelModeView;
	/**
	 * -1 means no activity id, either from the intent or from an active travel status.
	 */
	private long activityId = -1;
	/**
	 * The active travel status row; null means no trip is in progress, and every handler checks
	 * this before touching trip data.
	 */
	private TravelStatus startedTravelStatus;
	private Button endTravel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent i = getIntent();
		activityId = i.getLongExtra(getString(R.string.intent_extra_activity_id), -1);

		setActionBarContentView(R.layout.travel_reimbursement_layout);
		endTravel = (Button) findViewById(R.id.lg_sf_btEndTravel);
		endTravel.setOnClickListener(this);

		// Both branches load the active status. When an id came in the intent, that id is kept
		// even if a status exists; when none came, the status's activity id is adopted. With no
		// active status, End Travel is hidden and a prompt is shown.
		if (activityId != -1) {
			startedTravelStatus = new TravelStatusDatabaseOperation().getActiveTravelStatus(this);
			if (startedTravelStatus == null) {
				endTravel.setVisibility(View.GONE);
				Toast.makeText(this, getString(R.string.msg_travel_mode_screen), Toast.LENGTH_SHORT).show();
			}
		} else {
			startedTravelStatus = new TravelStatusDatabaseOperation().getActiveTravelStatus(this);
			if (startedTravelStatus != null) {
				activityId = startedTravelStatus.getActivityId();
			} else {
				endTravel.setVisibility(View.GONE);
				Toast.makeText(this, getString(R.string.msg_travel_mode_screen), Toast.LENGTH_SHORT).show();
			}
		}

		setHeader(getString(R.string.app_name));
		modeContainer = (LinearLayout) findViewById(R.id.lg_sf_modeContainer);
		travelLogTable = (TableLayout) findViewById(R.id.lg_sf_modeLogTable);
		
		Button btSkip = (Button) findViewById(R.id.lg_sf_btSkipTravel);
		btSkip.setOnClickListener(this);

		// Must be set before the two populate calls below, since both inflate with it.
		mInflater = LayoutInflater.from(this);

		populateTravelModeViews();
		populateTravelLogTable();
	}

	/**
	 * Called from onCreate and again after a delete, so the highlighted mode always follows the
	 * logged data rather than the last click.
	 */
	private void populateTravelModeViews() {

		modeContainer.removeAllViews();

		String currentSelectedMode = null;

		if (startedTravelStatus != null) {
			// The mode whose log entry is flagged current is drawn with the selected icon.
			ArrayList<Travel> modeLogData = new TravelDatabaseOperation().getAllTravelDataForActivity(this, startedTravelStatus.getTravelManagementId());
			currentSelectedMode = getCurrentSelectedMode(modeLogData);
		}

		ArrayList<TravelMode> list = TravelModeCollection.getInstance(this).getTravelModes();
		if (list != null) {
			LayoutParams params;

			for (TravelMode mode : list) {
				View v = mInflater.inflate(R.layout.mode_detail_layout, null);

				if (v != null) {

					View rlTravelModeButton = v.findViewById(R.id.lg_sf_travelModeButton);
					ImageView modeIcon = (ImageView) v.findViewById(R.id.modeIcon);
					TextView modeText = (TextView) v.findViewById(R.id.lg_sf_modeText);

					// -1 means the mode id has no drawable; the layout's default icon is then left
					// in place.
					int iconResId = -1;
					boolean currentSelected = false;
					if (currentSelectedMode != null && currentSelectedMode.equals(mode.getId())) {
						iconResId = getSelectedModeIcon(mode.getId());
						currentSelected = true;
					} else {
						iconResId = getModeIcon(mode.getId());
					}

					if (iconResId != -1) {
						modeIcon.setImageResource(iconResId);
					}

					if (mode.getModeName() != null) {
						modeText.setText(mode.getModeName());
					}

					// This tag is what onClick reads to know which mode was tapped.
					rlTravelModeButton.setTag(mode);
					rlTravelModeButton.setOnClickListener(this);

					params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					int padding = getResources().getInteger(R.integer.travel_mode_view_padding);
					params.setMargins(padding, padding, padding, padding);

					// Makes the mode restored from the database the one onClick un-highlights when
					// a different mode is picked.
					if (currentSelected) {
						currentTravelModeView = v;
						v.setTag(mode);
					}

					modeContainer.addView(v, params);
				}
			}
		}
	}

	/**
	 * Returns the mode id of the first non-null entry marked current, or null for a null list or
	 * when no entry is current; e.g. entries [BUS ended, CAB current] give "CAB".
	 */
	private String getCurrentSelectedMode(ArrayList<Travel> modeLogData) {
		if (modeLogData != null) {
			for (Travel travel : modeLogData) {
				if (travel != null && travel.isCurrent()) {
					return travel.getTravelMode().getId();
				}
			}
		}
		return null;
	}

	/**
	 * With no active status the table is left empty and End Travel keeps its visibility; otherwise
	 * End Travel is shown only when at least one entry exists.
	 */
	private void populateTravelLogTable() {
		travelLogTable.removeAllViews();
		if (startedTravelStatus != null) {
			ArrayList<Travel> modeLogData = new TravelDatabaseOperation().getAllTravelDataForActivity(this, startedTravelStatus.getTravelManagementId());
			if (modeLogData != null && modeLogData.size() > 0) {
				endTravel.setVisibility(View.VISIBLE);

				View v = mInflater.inflate(R.layout.layout_table_row_header, null);
				travelLogTable.addView(v);

				View row;
				// i counts rows shown, not list indexes, so the newest entry is always dark: for
				// three entries, j=2 is dark, j=1 light, j=0 dark. It is bumped even when
				// inflation fails, so the pattern keeps going.
				int i = 0;
				// Newest entries first, rows alternate dark/light
				for (int j = modeLogData.size() - 1; j >= 0; j--) {
					Travel travelData = modeLogData.get(j);
					row = mInflater.inflate(R.layout.layout_table_row_data, null);

					if (row != null) {

						if ((i % 2) == 0) {
							row.setBackgroundColor(getResources().getColor(R.color.color_table_data_row_dark));
						} else {
							row.setBackgroundColor(getResources().getColor(R.color.color_table_data_row_light));
						}

						TextView modeName = (TextView) row.findViewById(R.id.lg_sf_reimbursementModeData);
						TextView startTime = (TextView) row.findViewById(R.id.lg_sf_reimbursementStartTimeData);
						TextView endTime = (TextView) row.findViewById(R.id.lg_sf_reimbursementEndTimeData);
						ImageView deleteTravelButton = (ImageView) row.findViewById(R.id.lg_sf_deleteButton);

						modeName.setText(travelData.getTravelMode().getModeName());

						long stime = travelData.getStartTime();
						long etime = travelData.getEndTime();
						SimpleDateFormat df = new SimpleDateFormat("h:mm a");

						// A time of 0 or less leaves the cell blank, so an open segment with no
						// end time shows only its start.
						if (stime > 0) {
							startTime.setText(df.format(new Date(stime)));
						}

						if (etime > 0) {
							endTime.setText(df.format(new Date(etime)));
						}

						deleteTravelButton.setVisibility(View.VISIBLE);
						deleteTravelButton.setOnClickListener(this);
						// The Travel tag is how the delete branch of onClick and the dialog know
						// which entry to remove.
						deleteTravelButton.setTag(travelData);

						travelLogTable.addView(row);
					}
					i++;
				}
			} else {
				endTravel.setVisibility(View.GONE);
			}
		}
	}

	private void setHeader(String headerText) {
		getActionBars().setType(ActionBar.Type.Dashboard);
		setTitle(headerText);
	}

	/**
	 * modeId must be non-null; any id other than the five listed returns -1 and callers then skip
	 * setting an image.
	 */
	private int getModeIcon(String modeId) {
		if (modeId.equals("BIKE")) {
			return R.drawable.bike;
		} else if (modeId.equals("CAB")) {
			return R.drawable.cab;
		} else if (modeId.equals("BUS")) {
			return R.drawable.bus;
		} else if (modeId.equals("TRAIN")) {
			return R.drawable.train;
		} else if (modeId.equals("WALK")) {
			return R.drawable.walk;
		}

		return -1;
	}

	/**
	 * Same mapping as getModeIcon but to the selected-state drawables; the two must list the same
	 * ids or highlighting and un-highlighting will disagree.
	 */
	private int getSelectedModeIcon(String modeId) {
		if (modeId.equals("BIKE")) {
			return R.drawable.bike_sel;
		} else if (modeId.equals("CAB")) {
			return R.drawable.cab_sel;
		} else if (modeId.equals("BUS")) {
			return R.drawable.bus_sel;
		} else if (modeId.equals("TRAIN")) {
			return R.drawable.train_sel;
		} else if (modeId.equals("WALK")) {
			return R.drawable.walk_sel;
		}

		return -1;
	}

	@Override
	public void onClick(View v) {

		int viewId = v.getId();

		if (viewId == R.id.lg_sf_travelModeButton) {

			if (v.getTag() instanceof TravelMode) {
				TravelMode mode = (TravelMode) v.getTag();
				if (currentTravelModeView != null) {
					Object tag = currentTravelModeView.getTag();

					if (tag != null && tag instanceof TravelMode) {
						TravelMode prevMode = (TravelMode) tag;

						ImageView iv = (ImageView) currentTravelModeView.findViewById(R.id.modeIcon);
						int prevIconResId = getModeIcon(prevMode.getId());
						if (prevIconResId != -1) {
							iv.setImageResource(prevIconResId);
						}
					}
				}

				ImageView modeIcon = (ImageView) v.findViewById(R.id.modeIcon);
				int selIconResId = getSelectedModeIcon(mode.getId());
				if (selIconResId != -1) {
					modeIcon.setImageResource(selIconResId);
				}

				currentTravelModeView = v;
				v.setTag(mode);

				AppLogging.getInstance().log(TravelReimbursementActivity.class, Level.INFO, mode.getModeName() + " - Clicked");

				// The first pick of a trip creates a status with status 1 and a fresh management
				// id. If the insert returns -1 the field is reset and the method returns before
				// any segment starts or the log refreshes, though the icon has already switched.
				if (startedTravelStatus == null) {
					String travelManagementId = getUniqueTravelManagementId();
					startedTravelStatus = new TravelStatus();
					startedTravelStatus.setStatus(1);
					startedTravelStatus.setActivityId(activityId);
					startedTravelStatus.setTravelManagementId(travelManagementId);
					int id = new TravelStatusDatabaseOperation().insertTravelStatus(this, startedTravelStatus);
					if (id == -1) {
						startedTravelStatus = null;
						return;
					} else {
						startedTravelStatus.setDatabaseId(id);
					}
				}

				// The end call runs before the start call, with true here as against false when
				// the whole trip ends, so each new pick follows an end for whatever segment was
				// running.
				TravelManager travelManager = new TravelManager(this);
				travelManager.travelEnded(System.currentTimeMillis(), true);

				travelManager = new TravelManager(this);
				if (startedTravelStatus != null) {
					// An activity id above 0 picks the overload that carries the id, with 0 as its
					// third argument; otherwise 1 is passed and no id, e.g. when no intent extra
					// came and no status was active, activityId is -1.
					if (startedTravelStatus.getActivityId() > 0) {
						travelManager.travelStarted(mode.getId(), System.currentTimeMillis(), 0, startedTravelStatus.getTravelManagementId(),
								startedTravelStatus.getActivityId());
					} else {
						travelManager.travelStarted(mode.getId(), System.currentTimeMillis(), 1,
								startedTravelStatus.getTravelManagementId());
					}

				}

				populateTravelLogTable();
			}
		} else if (viewId == R.id.lg_sf_btEndTravel) {

			// The trip is ended only when one is active, but the screen is left either way; since
			// the field is nulled first, onBackPressed then skips its own check.
			if (startedTravelStatus != null) {
				Toast.makeText(this, getString(R.string.msg_end_travel), Toast.LENGTH_SHORT).show();
				TravelManager travelManager = new TravelManager(this);
				travelManager.travelEnded(System.currentTimeMillis(), false);

				startedTravelStatus = null;
				endTravel.setVisibility(View.GONE);
			}
			onBackPressed();

		} else if (viewId == R.id.lg_sf_deleteButton) {
			// The cast relies on populateTravelLogTable having tagged every delete button with its
			// Travel.
			Travel travelData = (Travel) v.getTag();
			AppLogging.getInstance().log(TravelReimbursementActivity.class, Level.INFO, travelData.getTravelMode().getModeName() + " - Delete Travel Clicked");
			showTravelDeleteConfirmationDialog(travelData);
		}else if(viewId == R.id.lg_sf_btSkipTravel){
			onBackPressed();
		}
	}

	@Override
	public void onBackPressed() {
		// Ends travel only when the active trip has no logged entries; a trip with entries stays
		// active after the screen closes, and onCreate picks it up again later.
		if (startedTravelStatus != null) {
			ArrayList<Travel> modeLogData = new TravelDatabaseOperation().getAllTravelDataForActivity(this, startedTravelStatus.getTravelManagementId());
			if (modeLogData == null || modeLogData.size() == 0) {
				AppLogging.getInstance().log(TravelReimbursementActivity.class, Level.INFO, "Ending travel in onBackPressed");
				TravelManager travelManager = new TravelManager(this);
				travelManager.travelEnded(System.currentTimeMillis(), false);
			}
		}
		super.onBackPressed();
	}

	/**
	 * Yes dismisses and deletes the entry; No only dismisses. The entry's mode name fills the
	 * title's format argument.
	 */
	private void showTravelDeleteConfirmationDialog(final Travel travel) {

		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.lg_sf_alert_dialog_layout);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		TextView alertTitle = (TextView) dialog.findViewById(R.id.lg_sf_message_dialog_alertTitle);
		alertTitle.setText(getString(R.string.msg_delete_travel, travel.getTravelMode().getModeName()));
		TextView message = (TextView) dialog.findViewById(R.id.lg_sf_message_dialog_message);
		message.setText(getString(R.string.msg_delete_travel_confirmation));

		Button button = (Button) dialog.findViewById(R.id.lg_sf_notification_dialog_button1);
		button.setText(getString(R.string.yes));
		button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				deleteTravel(travel);
			}
		});

		button = (Button) dialog.findViewById(R.id.lg_sf_notification_dialog_button2);
		button.setText(getString(R.string.no));
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * Deletes by the entry's id, then rebuilds both mode buttons and log, so the highlight and End
	 * Travel visibility match what remains; removing the last entry hides End Travel.
	 */
	private void deleteTravel(Travel travel) {
		TravelManager travelManager = new TravelManager(this);
		travelManager.deleteTravel(travel.getId());

		populateTravelModeViews();
		populateTravelLogTable();
	}
	
	/**
	 * Joins the device IMEI and the current millisecond time with "_", e.g. "X_12345"; two calls
	 * on one device in the same millisecond would give the same id.
	 */
	public String getUniqueTravelManagementId(){
		
		return BasicUtils.getIMEINumber(this) + "_" + System.currentTimeMillis();
		
	}
}
