/*
 * Shows the locally stored issues in a list and lets the user change an issue's status with a
 * required comment. onCreate calls populateCursor, which fills the inherited cursor, layout and
 * column-to-view fields. It fetches issues from the server through GetIssuesNetworkService only
 * when the auto-refresh preference is set. When a fetch completes or is cancelled, the cursor is
 * re-queried and swapped into the adapter. Tapping a row copies it into selectedIssue and opens a
 * status menu; picking a status opens a comment dialog. Submitting it updates the issue row and
 * queues an "ISS_UPT" request row for the sync service.
 */
package com.syrelio.smart_field.ui;

import android.app.Dialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.syrelio.smart_field.R;
import com.syrelio.smart_field.content_providers.TaskContentProvider;
import com.syrelio.smart_field.database.issue.IssueDatabaseOperation;
import com.syrelio.smart_field.models.issues_model.Issue;
import com.syrelio.smart_field.network.CommunicationResult;
import com.syrelio.smart_field.network_contoller_services.GetIssuesNetworkService;
import com.syrelio.smart_field.stubs.issues_stub.IssuesRequestStub;
import com.syrelio.smart_field.utils.BasicUtils;
import com.syrelio.smart_field.utils.DateTimeUtility;
import com.syrelio.smart_field.utils.PreferenceUtils;

import org.apache.log4j.Level;
import org.json.JSONException;
import org.json.JSONObject;

import yuku.androidsdk.com.android.internal.view.menu.MenuBuilder;
import yuku.iconcontextmenu.IconContextMenu;

/**
 * show the list of issues
 */
public class IssueListActivity extends BaseListActivity implements
		IconContextMenu.IconContextItemSelectedListener {
	/**
	 * Set by getIssue on each row tap and read later by onIconContextItemSelected, whose callback
	 * gets no issue, so the dialog always acts on the most recently tapped row.
	 */
	private Issue selectedIssue; // Contain selected Issue
	/**
	 * Passed as the metadata argument when the issues request service is built in refreshData.
	 */
	private static final String METADATA_GET_ISSUES = "METADATA_GET_ISSUES"; // This
																				// is
																				// metadata
																				// for
																				// network
																				// callback
	private static final int MENU_ISSUE_STATUS_NEW = 0; // Menu item Id of New
														// Issue
	private static final int MENU_ISSUE_STATUS_PENDING = 1; // Menu item Id of
															// Pending Issue
	private static final int MENU_ISSUE_STATUS_IN_PROGRESS = 2; // Menu item Id
																// of
																// "InProgress"
																// Issue
	private static final int MENU_ISSUE_STATUS_REOPENED = 3; // Menu item Id of
																// "Reopened"
																// Issue
	private static final int MENU_ISSUE_STATUS_RESOLVED = 4; // Menu item Id of
																// "Resolved"
																// Issue
	private static final int MENU_ISSUE_STATUS_CLOSED = 5; // Menu item Id of
															// "Closed" Issue

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onPostExecute saves this preference as false, so once a fetch has completed, later
		// launches only show the stored rows.
		isFirstCall = PreferenceUtils.isAutoRefreshIssueListRequired();
		txtScreenHeader.setText(getString(R.string.issues));
		listEmptyView.setText(getString(R.string.no_issues));
		// Fills the cursor, layout id, column names and view ids before setListData and setAdapter
		// run below.
		populateCursor();
		if (isFirstCall) {
			refreshData();
		}
		setListData();
		// bindView does nothing if simpleCursorAdapter is still null at this point.
		bindView();
		setAdapter();
	}

	/**
	 * Binds the report time and the coloured status to the list cells.
	 */
	private void bindView() {
		if (simpleCursorAdapter != null) {
			appLogging.log(IssueListActivity.class, Level.INFO,
					"Binding cursor");
			simpleCursorAdapter
					.setViewBinder(new SimpleCursorAdapter.ViewBinder() {

						@Override
						public boolean setViewValue(View view, Cursor cursor,
								int columnIndex) {
							if (view != null && cursor != null) {
								String columnName = cursor
										.getColumnName(columnIndex);
								if (columnName != null) {
									// reported_at is stored as a long and is only formatted when
									// it is greater than zero; zero or negative falls through to
									// the default binding.
									if (columnName.equals("reported_at")) {
										long reportedAt = cursor
												.getLong(columnIndex);
										if (reportedAt > 0) {
											String dateTime = DateTimeUtility
													.getDateTimeInFormat(
															reportedAt,
															"dd MMM yyyy, hh:mm a");

											TextView lastTime = (TextView) view;
											lastTime.setText(dateTime);
											return true; // true because we
															// handled/binded
															// the data to the
															// TextView
											// false will do what ever it was
											// doing before
										}
									} else if (columnName.equals("status")) {
										// The status cell gets both the status text and a
										// background colour picked by
										// Issue.getStatusBackgroundColor for that status string.
										String status = cursor
												.getString(columnIndex);
										int bgClr = Issue
												.getStatusBackgroundColor(
														IssueListActivity.this,
														status);
										TextView txtStatus = (TextView) view;
										txtStatus.setBackgroundColor(bgClr);
										txtStatus.setText(status);
										return true;
									}
								}
							}
							// Returning false lets SimpleCursorAdapter bind the column its default
							// way, which sets the raw value as text for every other column.
							return false;
						}
					});
		}
	}

	/*
	 * Override this function for different request stub with the requested
	 * service name and meta data accordingly
	 */
	@Override
	protected void refreshData() {
		// The request carries only the stored user id; baseCommunicationModel is assigned before
		// super.refreshData is called, with this activity passed both as context and as the last
		// argument.
		IssuesRequestStub requestModel = new IssuesRequestStub();
		requestModel.userId = PreferenceUtils.getUserId();
		baseCommunicationModel = new GetIssuesNetworkService(this,
				requestModel, METADATA_GET_ISSUES,
				getString(R.string.getting_issues), this);
		super.refreshData();
	}

	@Override
	protected void populateCursor() {
		// Queries every column of every issue row with no filter, passing "reported_at" as the
		// sort order, which is ascending by SQL default.
		cursor = getContentResolver().query(TaskContentProvider.ISSUES_URI,
				null, null, null, "reported_at");
		adapterLayoutId = R.layout.layout_issue_list_cell;
		// columnNames and viewIds are parallel arrays matched by index, so site_name is shown in
		// txt_atm_id and reported_at in txt_issue_created_time.
		columnNames = new String[] { "issue_id",
				"error_code", "site_name",
				"status", "reported_at" };
		viewIds = new int[] { R.id.txt_issue_id, R.id.txt_error_code,
				R.id.txt_atm_id, R.id.txt_issue_status,
				R.id.txt_issue_created_time };
	}

	@Override
	public void onCancelled(Object metaData) {
		super.onCancelled(metaData);
		closeCursor();
		// Re-queries even after a cancel, so the list shows whatever rows are stored at that
		// moment.
		populateCursor();
		simpleCursorAdapter.changeCursor(cursor);
	}

	@Override
	public void onPostExecute(CommunicationResult result, Object metaData) {
		// The auto-refresh flag is cleared before super.onPostExecute runs, whatever the result
		// holds.
		PreferenceUtils.saveAutoRefreshIssueListRequiredStatus(false);
		super.onPostExecute(result, metaData);
		closeCursor(); // This will close old cursor
		// The old cursor is closed first, then a new query is run and handed to the adapter.
		populateCursor(); // And reinitialized cursor
		simpleCursorAdapter.changeCursor(cursor);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View componentView,
			int position, long itemId) {
		// With a cursor adapter, the item at a position is the shared cursor moved to that row,
		// which getIssue reads column by column.
		Cursor tmpCrsr = (Cursor) parent.getItemAtPosition(position);
		Issue issue = getIssue(tmpCrsr);
		appLogging.log(IssueListActivity.class, Level.INFO,
				"Current selectedIssue - " + issue);
		displayMenu(issue);
	}

	/**
	 * Returns the issue object retrieved from database.
	 *
	 * @param cursor
	 *            is the cursor object retrived from database.
	 * @return returns the {@link Issue} from the current selected database
	 *         item.
	 */
	private Issue getIssue(Cursor cursor) {
		Issue issue = null;
		// Returns null when the activity's cursor field is null; otherwise the fields are filled
		// into selectedIssue, which is also the returned object.
		if (this.cursor != null) {
			selectedIssue = new Issue();
			int id = cursor.getInt(cursor
					.getColumnIndex("_id"));
			int issueId = cursor.getInt(cursor
					.getColumnIndex("issue_id"));
			String concode = cursor.getString(cursor
					.getColumnIndex("site_name"));
			String conid = cursor.getString(cursor
					.getColumnIndex("site_id"));
			String errorCode = cursor.getString(cursor
					.getColumnIndex("error_code"));
			String errorDesc = cursor.getString(cursor
					.getColumnIndex("description"));
			String status = cursor.getString(cursor
					.getColumnIndex("status"));
			String reportedBy = cursor.getString(cursor
					.getColumnIndex("reported_by"));
			long reportedAt = cursor.getLong(cursor
					.getColumnIndex("reported_at"));
			String comments = cursor.getString(cursor
					.getColumnIndex("last_comments"));

			selectedIssue.setDbId(id);
			selectedIssue.setIssueId(issueId);
			// site_id becomes the issue's site id and site_name its site name.
			selectedIssue.setSiteId(conid);
			selectedIssue.setSiteName(concode);
			selectedIssue.setErrorCode(errorCode);
			selectedIssue.setDescription(errorDesc);
			selectedIssue.setStatus(status);
			selectedIssue.setReportedBy(reportedBy);
			selectedIssue.setReportedAt(reportedAt);
			selectedIssue.setLastComments(comments);
			issue = selectedIssue;
		}
		return issue;
	}

	/**
	 * Shows the menu of statuses the given issue can be set to.
	 *
	 * @param issue
	 *            the issue whose id is shown in the menu title
	 **/
	private void displayMenu(Issue issue) {
		// A MenuBuilder is used as a plain Menu to hold the items that IconContextMenu displays.
		Menu menu = new MenuBuilder(this);

		// Create the item in menu
		menu.add(0, MENU_ISSUE_STATUS_NEW, 0, "New");
		// Item ids are only logged on selection; the item title is what becomes the new status, so
		// these titles are the exact status strings saved and sent.
		menu.add(0, MENU_ISSUE_STATUS_IN_PROGRESS, 0, "In Progress");
		menu.add(0, MENU_ISSUE_STATUS_PENDING, 0, "Pending");
		menu.add(0, MENU_ISSUE_STATUS_REOPENED, 0, "Reopened");
		menu.add(0, MENU_ISSUE_STATUS_RESOLVED, 0, "Resolved");
		menu.add(0, MENU_ISSUE_STATUS_CLOSED, 0, "Closed");

		iconContextMenu = new IconContextMenu(this, menu);
		// Set the title.
		iconContextMenu
				.setTitle(getString(R.string.lbl_issue_id) + issue.getIssueId());
		// This activity handles the selection in onIconContextItemSelected.
		iconContextMenu.setOnIconContextItemSelectedListener(this);
		iconContextMenu.show();
	}

	@Override
	public void onIconContextItemSelected(MenuItem item, Object info) {
		int id = item.getItemId();
		// For example, picking "Resolved" passes the string "Resolved" as the new status to the
		// comment dialog.
		String status = item.getTitle().toString();
		appLogging.log(IssueListActivity.class, Level.INFO, "Status - "
				+ status + "::Item id - " + id);
		showCommentDialog(selectedIssue, status);
	}

	public void showCommentDialog(final Issue issue, final String selectedStatus) {

		// Nothing is shown when the issue is null, which happens when getIssue returned null.
		if (issue != null) {
			// creating dialog for showing comments
			final Dialog commentDialog = new Dialog(this);
			commentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			commentDialog.setContentView(R.layout.layout_issue_update_comments);
			Drawable drawable = getResources().getDrawable(
					R.drawable.end_comment_background_drawable);
			commentDialog.getWindow().setBackgroundDrawable(drawable);

			TextView textViewLabel = (TextView) commentDialog
					.findViewById(R.id.lg_sf_txt_end_route_label);
			textViewLabel.setText(getString(R.string.lbl_issue_id)
					+ issue.getIssueId());
			textViewLabel.setTypeface(TeampPilotApplication.getTypeFace(this));
			final EditText editTextComments = (EditText) commentDialog
					.findViewById(R.id.lg_sf_edttxt_end_route_comments);
			editTextComments.setTypeface(TeampPilotApplication
					.getTypeFace(this));
			Button btnSubmit = (Button) commentDialog
					.findViewById(R.id.lg_sf_btn_end_route_confirm);
			btnSubmit.setText(getString(R.string.ok));
			btnSubmit.setTypeface(TeampPilotApplication.getTypeFace(this));
			btnSubmit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The dialog stays open until a non-blank comment is entered.
					if (commentDialog != null) {
						Editable editable = editTextComments.getText();
						String comments = "";
						if (editable != null) {
							comments = editable.toString();
						}
						// A comment made only of spaces trims to "" and is rejected with a toast,
						// leaving the dialog open.
						if (comments == null || comments.trim().equals("")) {
							showToast(getString(R.string.msg_comments_required));
						} else {
							// The status and comment are set on the same Issue object as
							// selectedIssue, then saved and queued before the dialog is dismissed.
							issue.setStatus(selectedStatus);
							issue.setLastComments(comments);
							updateIssueAndSyncRequest(issue);
							commentDialog.dismiss();
						}
					}
				}
			});

			commentDialog.show();
		}
	}

	/*
	 * Updates the issue in the database and queues a status update request
	 * for syncing
	 */
	private void updateIssueAndSyncRequest(Issue issue) {
		// Updates every issue row whose issue_id matches, using the content values
		// IssueDatabaseOperation builds from the issue.
		if (issue != null) {
			IssueDatabaseOperation issueDatabaseOperation = new IssueDatabaseOperation();
			// Preparing content values to update database
			ContentValues contentValue = issueDatabaseOperation
					.getIssueContentValue(issue);

			// Update issue database table
			getContentResolver().update(TaskContentProvider.ISSUES_URI,
					contentValue, "issue_id=?",
					new String[] { String.valueOf(issue.getIssueId()) });
			/*
			 * Here we are creating request Object based on the selected status
			 * options
			 */
			JSONObject jsonRequest = null;
			try {
				// The request body holds the device id and user id read from shared preferences,
				// plus the issue id, new status and comment.
				jsonRequest = new JSONObject();
				jsonRequest.put("imei",
						dbSharedPreferences.getString("IMEI_NO", ""));
				jsonRequest.put("userId",
						dbSharedPreferences.getString("userId", ""));
				jsonRequest.put("issueId", issue.getIssueId());
				jsonRequest.put("status", issue.getStatus());
				jsonRequest.put("comments", issue.getLastComments());
			} catch (JSONException e) {
				// A JSON failure is logged and the activity keeps running.
				appLogging.log(IssueListActivity.class, Level.INFO,
						"Exception while creating issue status update request object");
				appLogging.log(IssueListActivity.class, e);
			}

			if (jsonRequest != null) {
				// Insert request in request table
				ContentValues networkValues = new ContentValues();
				// The queued row holds the JSON body as a string, the request type "ISS_UPT", the
				// current time in milliseconds and the stored battery state, so the sync service
				// can send it later.
				networkValues.put("locationStatus",
						"notFound");
				networkValues.put("requestObject",
						String.valueOf(jsonRequest));
				networkValues.put("requestTime",
						System.currentTimeMillis());
				networkValues.put("requestType",
						"ISS_UPT");
				networkValues.put("battery_status",
						dbSharedPreferences.getString("BATTERY_STATE", ""));
				getContentResolver().insert(
						TaskContentProvider.NETWORK_REQUEST_CONTENT_URI,
						networkValues);
				// Start RequestSyncService for the queued request
				BasicUtils.checkAndStartRequestSyncService(this,
						200L);
			}
		}
	}
}
