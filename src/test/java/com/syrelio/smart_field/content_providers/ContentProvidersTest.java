/*
 * Exercises the app's content providers inside the Robolectric application. The trip-event
 * operator takes one row through insert, lookup, sync-status update and delete. The task provider
 * is reached directly through a ContentResolver to check which URIs and columns it refuses and how
 * bulk inserts behave. The location store keeps a fix, marks it synced and then drops it.
 */
package com.syrelio.smart_field.content_providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.syrelio.smart_field.database.LocalLocationDatabaseOperation;
import com.syrelio.smart_field.database.TripEventsDatabaseOperator;
import com.syrelio.smart_field.models.TripEventsModel;
import com.syrelio.smart_field.models.locationmodel.LocalizedLocation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContentProvidersTest {

    @Test
    public void taskProviderKeepsATripEventThroughItsOperator() {
        TripEventsDatabaseOperator events = new TripEventsDatabaseOperator(RuntimeEnvironment.getApplication());
        TripEventsModel start = new TripEventsModel();
        start.employeeCode = "BP-1901";
        start.eventType = TripEventsModel.TRIP_EVENT_START;
        start.syncStatus = TripEventsModel.TRIP_STATUS_UNSYNCED;
        start.requestTimestamp = System.currentTimeMillis();
        start.workOrderId = "WO-1901";

        // The operator reads the new row id out of the relative URI the provider returns.
        int id = events.insert(start);
        // SQLite row ids start at 1, so a positive id shows the insert reached the table.
        assertTrue(id > 0);
        TripEventsModel stored = events.getTripEventsById(id);
        assertEquals("WO-1901", stored.workOrderId);

        // The count of changed rows must be exactly 1, so the update touched this row only.
        assertEquals(1, events.updateSyncStatus(stored, TripEventsModel.TRIP_STATUS_SYNCED));
        // This is the only synced row, so the first element of the synced list must carry the same
        // database id.
        assertEquals(id, events.getTripEventsBySyncStatus(TripEventsModel.TRIP_STATUS_SYNCED).get(0).dbId);

        assertEquals(1, events.delete(id));
        // Once deleted, the lookup returns null rather than an empty model.
        assertNull(events.getTripEventsById(id));
    }

    @Test
    public void taskProviderRejectsRowPathsAndUnknownColumnsAndInsertsABatchWhollyOrNotAtAll() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // A row path (the table URI with "/1" appended) is refused: the provider answers only for
        // whole-table URIs.
        assertThrows(IllegalArgumentException.class, () -> resolver.query(
                Uri.withAppendedPath(TaskContentProvider.TASK_CONTENT_URI, "1"), null, null, null, null));
        // One unknown column in the projection fails the whole query, even though "title" is
        // valid.
        assertThrows(IllegalArgumentException.class, () -> resolver.query(
                TaskContentProvider.OFFICE_CONTENT_URI, new String[]{"title", "password"}, null, null, null));

        ContentValues office = new ContentValues();
        office.put("id", 1901);
        office.put("title", "Depot");
        office.put("address", "Wardha Road, Nagpur");
        office.put("latitude", "21.1");
        office.put("longitude", "79.0");
        // An office needs its title: this row fails, and the batch with it.
        ContentValues broken = new ContentValues(office);
        broken.remove("title");
        // The result is 0 and not 1: the valid first row is rolled back with the broken one, which
        // the count of exactly 2 rows below confirms.
        assertEquals(0, resolver.bulkInsert(TaskContentProvider.OFFICE_CONTENT_URI, new ContentValues[]{office, broken}));
        // Two rows with the same id are both accepted, so the id column does not reject
        // duplicates.
        assertEquals(2, resolver.bulkInsert(TaskContentProvider.OFFICE_CONTENT_URI, new ContentValues[]{office, office}));
        Cursor offices = resolver.query(TaskContentProvider.OFFICE_CONTENT_URI, new String[]{"title"}, "id=?", new String[]{"1901"}, null);
        assertEquals(2, offices.getCount());
        offices.close();
    }

    @Test
    public void locationProviderStoresUpdatesAndDropsSyncedFixes() {
        Application app = RuntimeEnvironment.getApplication();
        LocalLocationDatabaseOperation store = LocalLocationDatabaseOperation.getInstance();
        LocalizedLocation fix = new LocalizedLocation("gps");
        fix.setLatitude(21.145800);
        fix.setLongitude(79.088155);
        fix.setTime(System.currentTimeMillis());
        fix.setSyncStatus(LocalLocation.LOCATION_NOT_SYNCED);

        // The store is a singleton, but every call takes the application as context.
        int id = store.addLocation(app, fix);
        assertTrue(id > 0);
        // Asking for one fix returns the one just stored.
        assertEquals(21.145800, store.getLatestLocations(app, 1, false).get(0).getLatitude(), 1e-9);

        // Only the row with this id moves from not synced to synced, hence a count of 1.
        assertEquals(1, store.updateSyncStatus(LocalLocation.LOCATION_NOT_SYNCED, LocalLocation.LOCATION_SYNCED, id, app));
        assertEquals(1, store.deleteSyncedLocations(app));
        // With the only fix gone, the method returns null rather than an empty list.
        assertNull(store.getLatestLocations(app, 1, false));
    }
}
