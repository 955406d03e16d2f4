/*
 * Tests the main screen after a login. A work order is checked in once it is chosen and the
 * tracked location lies at its site; the new status is stored locally and on the server after the
 * queued request is sent. A task-mode device goes through the manual login, where a wrong password
 * is refused, then to the service orders, and later to the home screen with that customer's
 * buttons. The menu's first entry opens the about screen with the version. The serverTask and next
 * helpers find a server task by display id and take the next started screen of an expected class.
 */
package com.syrelio.smart_field.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.syrelio.smart_field.R;
import com.syrelio.smart_field.TestHost;
import com.syrelio.smart_field.database.TaskDatabaseOperation;
import com.syrelio.smart_field.models.taskmodel.Task;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The main screen after the login: the work-order check-in, the way on in task mode, About. */
@RunWith(RobolectricTestRunner.class)
public class MainWithServiceActivityTest {

    @Test
    public void aWorkOrderChecksInOnceChosenWhereTheUserIsAndTheServerTakesIt() throws JSONException {
        MainWithServiceActivity main = TestHost.login();
        // The check-in needs the work tasks loaded, which happens after the login, so the test
        // waits for the field.
        TestHost.waitFor(() -> main.workTasks != null);
        // the tracking has a fix at the site of work order SO-5001 (stubs/server/seed.json)
        TestHost.trackedFix(main, 18.5484, 73.9025, System.currentTimeMillis());

        // Generating before any order is chosen is refused with a toast.
        main.findViewById(R.id.generate).performClick();
        assertEquals("Kindly select a Work Order", ShadowToast.getTextOfLatestToast());
        ((EditText) main.findViewById(R.id.searchview)).setText("SO-5001");
        // The go button applies the typed search, and the following generate checks in the
        // matching order.
        main.findViewById(R.id.gobtn).performClick();
        main.findViewById(R.id.generate).performClick();

        assertEquals("You are in Work Zone, check-in initiated.", ShadowToast.getTextOfLatestToast());
        // Keeps the last stored task whose display id is SO-5001; without a match it stays null.
        Task checkedIn = null;
        for (Task task : new TaskDatabaseOperation().getTasksSynchronousFromCriteria(main, null, null, null)) {
            checkedIn = task.getDisplayableTaskId().equals("SO-5001") ? task : checkedIn;
        }
        // The local task's status becomes 9 at once, before anything is sent.
        assertEquals(9, checkedIn.getTaskStatus());
        TestHost.sendQueuedRequests();
        // After the queued requests are sent, the server's task has the same status 9.
        assertEquals(9, serverTask("SO-5001").getInt("status"));
    }

    /**
     * Scans the server's tasks by their csoId field, with no end condition. Running past the last
     * task makes getJSONObject throw a JSONException.
     */
    private static JSONObject serverTask(String displayId) throws JSONException {
        JSONArray tasks = TestHost.serverState().getJSONArray("tasks");
        for (int i = 0; ; i++) {
            if (displayId.equals(tasks.getJSONObject(i).getString("csoId"))) {
                return tasks.getJSONObject(i);
            }
        }
    }

    @Test
    public void inTaskModeTheServersManualLoginLeadsToTheServiceOrdersAndLaterToTheHomeScreen() {
        // employee 201's customer works in task mode and asks for a manual login (stubs/server/seed.json)
        ShadowActivity main = shadowOf(TestHost.openMainScreen("358240052222220"));
        // The server's manual-login answer starts a screen asynchronously, so the test waits for
        // it before taking it.
        TestHost.waitFor(() -> main.peekNextStartedActivity() != null);
        ActivityManualLogin login = Robolectric.buildActivity(ActivityManualLogin.class, next(main, ActivityManualLogin.class)).setup().get();
        ((EditText) login.findViewById(R.id.lg_sf_edttxt_username)).setText("farid.khan");
        ((EditText) login.findViewById(R.id.lg_sf_edttxt_password)).setText("farid@210");
        login.findViewById(R.id.lg_sf_btn_login).performClick();
        // The first password is wrong, so the screen stays open and shows this toast.
        TestHost.waitFor(() -> "Wrong user name or password".equals(ShadowToast.getTextOfLatestToast()));

        ((EditText) login.findViewById(R.id.lg_sf_edttxt_password)).setText("farid@201");
        login.findViewById(R.id.lg_sf_btn_login).performClick();
        // With the right password the login screen finishes and then starts the service order
        // list.
        TestHost.waitFor(login::isFinishing);
        next(shadowOf(login), ServiceOrderListActivity.class);

        // A new main screen after the login forwards at once to WelcomeActivity and finishes.
        MainWithServiceActivity again = Robolectric.buildActivity(MainWithServiceActivity.class).setup().get();
        WelcomeActivity home = Robolectric.buildActivity(WelcomeActivity.class, next(shadowOf(again), WelcomeActivity.class)).setup().get();
        assertTrue(again.isFinishing());
        // its customer has service orders and attendance but no routes
        assertEquals(View.VISIBLE, home.findViewById(R.id.lg_sf_btn_home_attendance).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.lg_sf_btn_home_routes).getVisibility());
    }

    @Test
    public void theMenusAboutShowsTheVersion() {
        MainWithServiceActivity main = TestHost.login();
        // Menu item 0 opens the about screen that this sub type uses.
        shadowOf(main).clickMenuItem(0);
        // sub type 1 (workforce monitoring) has its own About screen
        AboutReliance about = Robolectric.buildActivity(AboutReliance.class, next(shadowOf(main), AboutReliance.class)).setup().get();
        // Checks only the ending " 1.0", so the text before the version number may differ.
        assertTrue(((TextView) about.findViewById(R.id.lg_sf_about_reliance_txtVersion)).getText().toString().endsWith(" 1.0"));
        About plain = Robolectric.buildActivity(About.class).setup().get();
        assertEquals("Version 1.0", ((TextView) plain.findViewById(R.id.lg_sf_txtVersion)).getText().toString());
    }

    /**
     * Takes the next started activity and fails unless it is of the expected class. It returns the
     * intent so the caller can build that screen from it.
     */
    private static Intent next(ShadowActivity activity, Class<?> screen) {
        Intent intent = activity.getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
