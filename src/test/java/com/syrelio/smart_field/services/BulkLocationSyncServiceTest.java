/*
 * Checks that BulkLocationSyncService uploads stored location fixes and updates their local sync
 * status. The test writes login details into the shared preferences and stores two fixes a minute
 * apart through TestHost.trackedFix. It starts the service once and polls the local database until
 * the later fix reaches status 3. It then expects both fixes at 3.
 */
package com.syrelio.smart_field.services;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.syrelio.smart_field.TestHost;
import com.syrelio.smart_field.database.LocalLocationDatabaseOperation;
import com.syrelio.smart_field.database_shared_preferences.DBSharedPreferences;
import com.syrelio.smart_field.models.locationmodel.LocalizedLocation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Needs the backend stand-in running (stubs/server/start.sh; .ci/run starts it).
 */
@RunWith(RobolectricTestRunner.class)
public class BulkLocationSyncServiceTest {

    @Test
    public void marksTheFixesTheServerTookAsSynced() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DBSharedPreferences preferences = new DBSharedPreferences(app);
        preferences.putString("IS_ALREADY_LOGGED_IN", "TRUE");
        // employee 101 of customer 7 in stubs/server/seed.json
        preferences.putInt("LOGIN_EMP_ID", 101);
        preferences.putInt("CUSTOMER_ID", 7);
        preferences.putString("KEY_BPID", "BP1001");
        long now = System.currentTimeMillis();
        // The two fixes differ only in latitude and are 60000 ms, one minute, apart.
        int first = TestHost.trackedFix(app, 21.145800, 79.088155, now - 60000);
        int second = TestHost.trackedFix(app, 21.146700, 79.088155, now);

        Robolectric.buildService(BulkLocationSyncService.class).create().startCommand(0, 1);
        // Only the second fix is polled; the first is checked afterwards, so both must be marked
        // within the same run.
        TestHost.waitFor(() -> syncStatus(app, second) == 3);

        assertEquals(3, syncStatus(app, first));
        assertEquals(3, syncStatus(app, second));
    }

    private static int syncStatus(Application app, int id) {
        // Looks the id up among the latest ten fixes; -1 means the id was not found there, which
        // the wait treats as not yet at 3.
        for (LocalizedLocation location : LocalLocationDatabaseOperation.getInstance().getLatestLocations(app, 10, false)) {
            if (location.getPrimaryId() == id) {
                return location.getSyncStatus();
            }
        }
        return -1;
    }
}
