/*
 * Tests the issue list reached from the home screen. The first test changes an issue's status
 * through the item menu and the comment dialog, which requires a comment. It then checks the local
 * provider row, sends the queued request and checks the server copy. After back-office edits, a
 * refresh shows the changed and added issues. The second test empties the server's issues, checks
 * that a refresh empties the list, and puts the issues back on the server for other tests.
 */
package com.syrelio.smart_field.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListView;

import com.syrelio.smart_field.R;
import com.syrelio.smart_field.TestHost;
import com.syrelio.smart_field.content_providers.TaskContentProvider;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Needs the backend stand-in: issues 401 and 402 of employee 301. */
@RunWith(RobolectricTestRunner.class)
public class IssueListActivityTest {

    @Test
    public void listsTheUsersIssuesAndChangesOnesStatusWithAComment() throws Exception {
        IssueListActivity issues = openIssues();
        ListView list = (ListView) issues.findViewById(R.id.lg_sf_listview);
        // The list fills asynchronously from the server, so the test waits for both issues before
        // reading them.
        TestHost.waitFor(() -> list.getAdapter().getCount() == 2);
        // Each adapter item is a cursor on its row, so the second row is read by its issue_id
        // column.
        assertEquals(402, ((Cursor) list.getAdapter().getItem(1)).getInt(((Cursor) list.getAdapter().getItem(1)).getColumnIndex("issue_id")));

        // Tapping the row opens the status menu whose entry 4 is then chosen.
        shadowOf(list).performItemClick(1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4); // Resolved
        Dialog comment = ShadowDialog.getLatestDialog();
        // Confirming with an empty comment is refused with a toast, and no status is written yet.
        comment.findViewById(R.id.lg_sf_btn_end_route_confirm).performClick();
        assertEquals(issues.getString(R.string.msg_comments_required), ShadowToast.getTextOfLatestToast());
        ((EditText) comment.findViewById(R.id.lg_sf_edttxt_end_route_comments)).setText("Gauge replaced");
        comment.findViewById(R.id.lg_sf_btn_end_route_confirm).performClick();
        // Reads the issue back from the local provider by id, to show the change was stored before
        // any server call.
        Cursor row = issues.getContentResolver().query(TaskContentProvider.ISSUES_URI, null, "issue_id=?", new String[]{"402"}, null);
        row.moveToFirst();
        assertEquals("Resolved", row.getString(row.getColumnIndex("status")));
        row.close();

        // The status change waits in the request queue until sent, so the server copy changes only
        // after this.
        TestHost.sendQueuedRequests();
        // Index 1 in the server's array is issue 402.
        JSONObject issue = TestHost.serverState().getJSONArray("issues").getJSONObject(1);
        assertEquals("Resolved", issue.getString("status"));
        assertEquals("Gauge replaced", issue.getString("comments"));

        // the back office adds an issue and closes another; the list's refresh shows both
        JSONObject state = TestHost.serverState();
        // The back office closes issue 401 (index 0) and adds issue 403 for the same employee, so
        // a refresh must both update a row and add one.
        state.getJSONArray("issues").getJSONObject(0).put("status", "Closed");
        state.getJSONArray("issues").put(new JSONObject().put("id", 403).put("employeeId", 301).put("errorCode", "E-301")
                .put("siteName", "Orchid Tower B").put("desc", "Lift stuck").put("status", "Open").put("reportedBy", "Asha Rao")
                .put("reportedAt", System.currentTimeMillis()));
        TestHost.backOffice(state);
        issues.findViewById(R.id.lg_sf_img_btn_refresh).performClick();
        // Three rows after the refresh, and the first row now carries the Closed status.
        TestHost.waitFor(() -> list.getAdapter().getCount() == 3);
        Cursor closed = (Cursor) list.getAdapter().getItem(0);
        assertEquals("Closed", closed.getString(closed.getColumnIndex("status")));
    }

    @Test
    public void refreshEmptiesTheListOnceTheBackOfficeRemovedAllTheUsersIssues() throws Exception {
        IssueListActivity issues = openIssues();
        ListView list = (ListView) issues.findViewById(R.id.lg_sf_listview);
        TestHost.waitFor(() -> list.getAdapter().getCount() > 0);

        JSONObject state = TestHost.serverState();
        JSONArray all = state.getJSONArray("issues");
        // The full array is kept in all before the server's issues are replaced by an empty one.
        TestHost.backOffice(state.put("issues", new JSONArray()));
        issues.findViewById(R.id.lg_sf_img_btn_refresh).performClick();
        // An empty server answer is reported with this toast, which marks the end of the refresh.
        TestHost.waitFor(() -> "No issues.".equals(ShadowToast.getTextOfLatestToast()));
        TestHost.backOffice(TestHost.serverState().put("issues", all)); // the issues again for the other test
        // The server has its issues again, but the list is not refreshed, so it stays at zero
        // rows.
        assertEquals(0, list.getAdapter().getCount());
    }

    /** The user opens Issues from the home screen. */
    private static IssueListActivity openIssues() {
        // Tapping the home screen's issues button starts IssueListActivity, and its intent is used
        // to build the screen.
        WelcomeActivity home = TestHost.home();
        home.findViewById(R.id.lg_sf_btn_home_issues).performClick();
        return Robolectric.buildActivity(IssueListActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }
}
