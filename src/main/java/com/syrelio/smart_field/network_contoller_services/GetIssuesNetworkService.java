/*
 * Fetches one user's issue list with an HTTP POST, turns the JSON reply into Issue objects and
 * stores them in the local database before telling the caller it is done. The base class runs the
 * request and calls back onPreExecute, onPostExecute or onCancelled on this object, which the
 * constructor registers as its process listener. A reply with a non-empty issues array is handed
 * to IssueDatabaseOperation, and its completion arrives in onDatabaseOperationCompleted. Every
 * other outcome is reported straight from onPostExecute. The loading animation is stopped before
 * the caller's NetworkProcessListener hears of the result.
 */
package com.syrelio.smart_field.network_contoller_services;

import android.content.Context;

import com.syrelio.logging.AppLogging;
import com.syrelio.smart_field.content_providers.TaskContentProvider;
import com.syrelio.smart_field.database.TaskDatabaseOperationListener;
import com.syrelio.smart_field.database.issue.IssueDatabaseOperation;
import com.syrelio.smart_field.models.issues_model.Issue;
import com.syrelio.smart_field.network.CommunicationResult;
import com.syrelio.smart_field.network.NetworkCommunicator;
import com.syrelio.smart_field.network.NetworkProcessListener;
import com.syrelio.smart_field.network.base_network_communicators.BaseCommunicationModel;
import com.syrelio.smart_field.network.base_network_communicators.BaseNetworkProcessListener;
import com.syrelio.smart_field.stubs.issues_stub.IssuesRequestStub;

import java.util.HashMap;
import java.util.Vector;

import org.apache.log4j.Level;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetIssuesNetworkService extends BaseCommunicationModel implements
        BaseNetworkProcessListener, TaskDatabaseOperationListener {

    /**
     * Metadata handed to the database save. onDatabaseOperationCompleted ignores its metaData
     * argument, so this value is not checked when the save returns.
     */
    private static final String METADATA_SAVE_ISSUES = "METADATA_SAVE_ISSUES";

    private NetworkProcessListener networkProcessListener;
    private Object metadata;
    private IssuesRequestStub issuesRequestStub;
    private String loadingMessage;
    private NetworkCommunicator networkCommunicator;

    private String applicationBaseUrl;

    /**
     * Issues parsed from a reply. getIssuesDataParsed fills it and onPostExecute reads it to
     * decide whether to save. It is replaced only when a non-empty issues array arrives.
     */
    private Vector<Issue> issueVector;
    private String serverController = "get/issues";

    /**
     * this.metadata, kept here, is what onPostExecute and onDatabaseOperationCompleted hand back
     * to the caller. Registering this object as the base listener is what routes the network
     * callbacks into this class.
     */
    public GetIssuesNetworkService(Context context, IssuesRequestStub issuesRequestStub,
                                   Object metadata, String loadingMessage,
                                   NetworkProcessListener networkProcessListener) {

        this.context = context;
        this.metadata = metadata;
        this.loadingMessage = loadingMessage;
        this.networkProcessListener = networkProcessListener;
        this.issuesRequestStub = issuesRequestStub;
        this.applicationBaseUrl = "https://track.example:8243/lg/";

        networkCommunicator = super.getNetworkCommunicator();
        setBaseNetworkProcessListener(this);
    }

    @Override
    public void initialize() {

        // Without a request stub there is no userId to send, so no request starts and the caller
        // is told it was cancelled.
        if (issuesRequestStub != null) {

            HashMap<String, String> params = new HashMap<>();
            params.put("userId", issuesRequestStub.userId);

            // A new communicator is built on each call and replaces the one taken from the base
            // class, so cancel() targets the request started most recently.
            networkCommunicator = new NetworkCommunicator(this, params,
                    metadata,
                    NetworkCommunicator.connection_types.HTTP_POST_CONNECTION);

            networkCommunicator.execute(applicationBaseUrl + serverController);
        } else if (networkProcessListener != null) {
            networkProcessListener.onCancelled(metadata);
        }
    }


    /**
     * Stops the current request and reports the cancellation through onCancelled, which clears the
     * animation and forwards the stored metadata. Does nothing when no communicator exists.
     */
    public void cancel() {
        if (networkCommunicator != null) {
            networkCommunicator.cancel(true);
            onCancelled(metadata);
        }
    }

    @Override
    public void onCancelled(Object metadata) {

        // In this class the flag is set only in onPreExecute when a loading message was supplied,
        // so requests without a message have no animation to cancel.
        if (isNetworkAnimationRequired()) {
            cancelLoadingAnimation();
        }

        if (networkProcessListener != null) {
            networkProcessListener.onCancelled(metadata);
        }
    }

    @Override
    public void onPostExecute(String result, Object metaData) {

        // A null result means the reply parsed as code 200 with no error; whether there is
        // anything to save then depends on issueVector.
        CommunicationResult communicationResult = getIssuesDataParsed(result);

        if (communicationResult == null) {

            // On this branch the animation keeps running and the caller is not notified; both
            // happen in onDatabaseOperationCompleted once the save reports back.
            if (issueVector != null && issueVector.size() > 0) {

                IssueDatabaseOperation issueDatabaseOperation = new IssueDatabaseOperation();
                issueDatabaseOperation.saveIssuesDatabaseOperation(context, METADATA_SAVE_ISSUES,
                        issueVector, this);

            } else {

                // Reached, for example, when the code is 200 but the reply has no issues key, so
                // the caller gets a null result and nothing is saved.
                if (isNetworkAnimationRequired()) {
                    cancelLoadingAnimation();
                }

                if (networkProcessListener != null) {
                    networkProcessListener.onPostExecute(communicationResult, this.metadata);
                }
            }
        } else {

            if (isNetworkAnimationRequired()) {
                cancelLoadingAnimation();
            }

            if (networkProcessListener != null) {
                networkProcessListener.onPostExecute(communicationResult, this.metadata);
            }
        }
    }

    /**
     * Returns null for a usable reply and fills issueVector; otherwise it returns an ERROR result.
     * Example: code 200 with issues [{"id":5,"desc":"x"}] gives one Issue with id 5 and
     * description x, and returns null. Code 500 with no status gives ERROR with message "No
     * issues." and error code 500.
     */
    private CommunicationResult getIssuesDataParsed(String jsonResponse) {

        CommunicationResult communicationResult = null;

        appLogging.log(GetIssuesNetworkService.class, Level.INFO,
                "Get Issue Response - " + jsonResponse);

        try {

            JSONObject jsonResponseObject = new JSONObject(jsonResponse);

            // A reply without a code key is treated as an unknown error and is not parsed further.
            if (jsonResponseObject.has("code")) {

                int code = jsonResponseObject.getInt("code");

                // Any response code other than 200 is an error
                if (code != 200) {

                    String status = "No issues.";
                    if (jsonResponseObject.has("status")) {
                        status = jsonResponseObject.getString("status");
                    }

                    // Code 800 also clears the local issues table. If that fails, the failure is
                    // only logged and the error result below is still returned.
                    if (code == 800) {

                        try {
                            // The selection _id != -1 matches every stored row whose _id is not
                            // -1, so this empties the issues table through the content provider.
                            context.getContentResolver().delete
                                    (TaskContentProvider.ISSUES_URI, "_id!=?", new String[]{"-1"});

                        } catch (Exception exception) {
                            AppLogging.getInstance().log(
                                    GetIssuesNetworkService.class, Level.ERROR,
                                    "Exception in deleting issue database");
                            AppLogging.getInstance().log(GetIssuesNetworkService.class, exception);
                        }
                    }

                    communicationResult = new CommunicationResult();
                    communicationResult.setSuccessOrError("ERROR");
                    communicationResult.setErrorMessage(status);
                    communicationResult.setErrorCode(code);

                } else if (jsonResponseObject.has("issues")) {

                    JSONArray issueArray = jsonResponseObject.getJSONArray("issues");

                    // An empty array gives ERROR "No issues." with no error code. If the delete
                    // below throws, the generic Exception handler takes over.
                    if (issueArray == null || issueArray.length() == 0) {
                        // An empty list replaces the stored issues as well.
                        context.getContentResolver().delete(TaskContentProvider.ISSUES_URI, "_id!=?", new String[]{"-1"});

                        communicationResult = new CommunicationResult();
                        communicationResult.setSuccessOrError("ERROR");
                        communicationResult.setErrorMessage("No issues.");
                    }

                    if (issueArray != null && issueArray.length() > 0) {
                        issueVector = new Vector<>();

                        for (int index = 0; index < issueArray.length(); index++) {

                            JSONObject issueObject = issueArray.getJSONObject(index);

                            if (issueObject != null) {

                                // Each key is optional, and an absent key leaves the Issue field
                                // at its default. A value that cannot be read as the requested
                                // type throws JSONException, and the whole reply then becomes an
                                // error with nothing saved.
                                Issue issue = new Issue();

                                if (issueObject.has("id")) {
                                    issue.setIssueId(issueObject.getInt("id"));
                                }

                                if (issueObject.has("errorCode")) {
                                    issue.setErrorCode(issueObject.getString("errorCode"));
                                }

                                if (issueObject.has("siteName")) {
                                    issue.setSiteName(issueObject.getString("siteName"));
                                }

                                if (issueObject.has("desc")) {
                                    issue.setDescription(issueObject.getString("desc"));
                                }

                                if (issueObject.has("status")) {
                                    issue.setStatus(issueObject.getString("status"));
                                }

                                if (issueObject.has("reportedBy")) {
                                    issue.setReportedBy(issueObject.getString("reportedBy"));
                                }

                                if (issueObject.has("reportedAt")) {
                                    issue.setReportedAt(issueObject.getLong("reportedAt"));
                                }

                                issueVector.add(issue);
                            }
                        }
                    }
                }
            } else {

                appLogging.log(GetIssuesNetworkService.class, Level.ERROR,
                        "Code tag not available in get issues response.");

                communicationResult = new CommunicationResult();
                communicationResult.setSuccessOrError("ERROR");
                communicationResult.setErrorMessage("Unknown Error Occurred. Please Try Again !");
            }
        } catch (JSONException je) {

            // Malformed JSON or a value of the wrong type ends here, and the caller sees the
            // generic retry message with no error code.
            appLogging.log(GetIssuesNetworkService.class, Level.ERROR,
                    "JSONException while parsing logs sync response.");
            appLogging.log(GetIssuesNetworkService.class, je);

            communicationResult = new CommunicationResult();
            communicationResult.setSuccessOrError("ERROR");
            communicationResult.setErrorMessage("Unknown Error Occurred. Please Try Again !");

        } catch (Exception exception) {

            // Any other failure, such as a content provider delete that throws, is reported the
            // same way as a JSON error.
            appLogging.log(GetIssuesNetworkService.class, Level.ERROR,
                    "Exception while parsing logs sync response.");
            appLogging.log(GetIssuesNetworkService.class, exception);

            communicationResult = new CommunicationResult();
            communicationResult.setSuccessOrError("ERROR");
            communicationResult.setErrorMessage("Unknown Error Occurred. Please Try Again !");
        }

        return communicationResult;
    }

    /**
     * Marks the animation as required only when it is actually started, so the later callbacks
     * know whether to cancel it.
     */
    @Override
    public void onPreExecute(Object metaData) {

        if (loadingMessage != null) {
            super.setNetworkAnimationRequired(true);
            startLoadingAnimation(loadingMessage);
        }

        if (networkProcessListener != null) {
            networkProcessListener.onPreExecute(metadata);
        }
    }

    /**
     * Runs when the issue save finishes. The caller gets a null result, which onPostExecute also
     * uses for a reply with nothing to save, together with the stored metadata; the arguments here
     * are not inspected.
     */
    @Override
    public void onDatabaseOperationCompleted(Object result, Object metaData) {

        cancelLoadingAnimation();

        if (networkProcessListener != null) {
            networkProcessListener.onPostExecute(null, metadata);
        }
    }
}
