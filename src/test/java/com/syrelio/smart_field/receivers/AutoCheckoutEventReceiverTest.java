/*
 * Checks what the auto-checkout receiver does with a task stored with status 9 while the
 * checked-in flag is set. It queues exactly one check-out network request, even when it is
 * broadcast twice, and it rewrites the task's status to 0. setUp writes the employee, customer and
 * battery level into DBSharedPreferences and sets the flag the receiver reads. count queries the
 * network-request table of TaskContentProvider with an optional selection.
 */
package com.syrelio.smart_field.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.syrelio.smart_field.content_providers.TaskContentProvider;
import com.syrelio.smart_field.database_shared_preferences.DBSharedPreferences;
import com.syrelio.smart_field.settings.TaskPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The receiver's rule for a checked-in task; TaskScreensTest runs the day-end check-out the login arms. */
@RunWith(RobolectricTestRunner.class)
public class AutoCheckoutEventReceiverTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        DBSharedPreferences preferences = new DBSharedPreferences(app);
        // employee 101 of customer 7 in stubs/server/seed.json
        preferences.putInt("LOGIN_EMP_ID", 101);
        preferences.putInt("CUSTOMER_ID", 7);
        // The battery level is stored as the string "64", and the queued request is expected to
        // carry it in battery_status.
        preferences.putString("BATTERY_STATE", "64");
        TaskPreferences.setCheckedInStatus(app, true);
    }

    @Test
    public void aCheckedInTaskIsCheckedOutWithStatusZeroAndOnlyOnce() {
        ContentValues task = new ContentValues();
        task.put("id", 987654);
        task.put("date", String.valueOf(System.currentTimeMillis()));
        // Status 9 is the starting state that the receiver is expected to replace with 0.
        task.put("status", 9);
        app.getContentResolver().insert(TaskContentProvider.TASK_CONTENT_URI, task);

        app.sendBroadcast(new Intent(app, AutoCheckoutEventReceiver.class));
        // The receiver is broadcast twice before the looper is idled, so both deliveries run and
        // the second must not queue another request.
        app.sendBroadcast(new Intent(app, AutoCheckoutEventReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, count("requestType='COT' AND taskId='987654' AND taskStatus='0' AND battery_status='64'"));
        // A null selection counts every row, so no other request of any kind was queued.
        assertEquals(1, count(null));
        Cursor cursor = app.getContentResolver().query(TaskContentProvider.TASK_CONTENT_URI, new String[]{"status"},
                "id=?", new String[]{"987654"}, null);
        assertTrue(cursor.moveToFirst());
        // The same task row is updated in place, not duplicated.
        assertEquals(0, cursor.getInt(0));
        cursor.close();
    }

    private int count(String selection) {
        Cursor cursor = app.getContentResolver().query(TaskContentProvider.NETWORK_REQUEST_CONTENT_URI, null, selection, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }
}
