/*
 * Tests PlaceContentProvider through the two routes the app uses. DBSharedPreferences keeps
 * settings as rows behind APPLICATION_SETTINGS_URI, and the forms code keeps form-instance
 * mappings behind FORM_INSTANCE_MAPPING_URI. The settings test checks several rules: writing a key
 * twice leaves one row holding the last value, text reads back trimmed, and text that cannot be
 * parsed, or is blank, falls back to the caller's default. The mapping test inserts a row, finds
 * it by unique_id and form_name, and deletes it by form_instance_id and form_name. It also checks
 * that a place_id projection and a delete by row Uri each throw IllegalArgumentException.
 */
package com.syrelio.mpilot_sf.content_providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.syrelio.mpilot_sf.database_shared_preferences.DBSharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlaceContentProviderTest {

    @Test
    public void settingsAreKeptAsOneRowPerKeyAndReadBackTyped() {
        Application app = RuntimeEnvironment.getApplication();
        DBSharedPreferences preferences = new DBSharedPreferences(app);
        preferences.putInt("FORM_UPLOAD_RETRIES", 3);
        // The second put for the same key must replace the first. Both the 4 read back below and
        // the row count of 1 depend on that.
        preferences.putInt("FORM_UPLOAD_RETRIES", 4);
        preferences.putBoolean("FORMS_DOWNLOADED", true);
        preferences.putString("SERVER_URL", " https://fieldserver.example:8243/lg ");

        assertEquals(4, preferences.getInt("FORM_UPLOAD_RETRIES", -1));
        assertTrue(preferences.getBoolean("FORMS_DOWNLOADED", false));
        // The value was stored with a leading and a trailing space and reads back without them.
        assertEquals("https://fieldserver.example:8243/lg", preferences.getString("SERVER_URL", null));
        // Text that is no number of the type asked for, and blank text, read as the default.
        assertEquals(-1L, preferences.getLong("SERVER_URL", -1L));
        preferences.putString("SERVER_URL", "  ");
        // After storing two spaces, the trimmed text is empty and counts as absent, so the default
        // "none" comes back.
        assertEquals("none", preferences.getString("SERVER_URL", "none"));

        // Queries the provider directly, by app_setting_name, to see the rows behind the
        // preferences: exactly one per key.
        Cursor rows = app.getContentResolver().query(PlaceContentProvider.APPLICATION_SETTINGS_URI, null,
                "app_setting_name=?", new String[]{"FORM_UPLOAD_RETRIES"}, null);
        assertEquals(1, rows.getCount());
        rows.close();

        // Once the key is removed it reads as absent, so getInt returns the default -1.
        preferences.remove("FORM_UPLOAD_RETRIES");
        assertEquals(-1, preferences.getInt("FORM_UPLOAD_RETRIES", -1));
    }

    @Test
    public void formInstanceMappingsAreFoundAndRemovedTheWayTheFormsCodeAsks() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues mapping = new ContentValues();
        mapping.put("unique_id", "TASK-1901");
        mapping.put("form_instance_id", "7");
        mapping.put("form_name", "Feedback Form");
        // form_instance_id goes in as the text "7"; the query below reads it back as the number 7
        // through getLong.
        Uri row = resolver.insert(PlaceContentProvider.FORM_INSTANCE_MAPPING_URI, mapping);
        // The Uri the insert returns names the mapping table as its first path segment.
        assertEquals("form_instance_mapping", row.getPathSegments().get(0));

        Cursor found = resolver.query(PlaceContentProvider.FORM_INSTANCE_MAPPING_URI, null, "unique_id=? AND form_name=?",
                new String[]{"TASK-1901", "Feedback Form"}, null);
        assertTrue(found.moveToFirst());
        assertEquals(7, found.getLong(found.getColumnIndex("form_instance_id")));
        found.close();

        // A projection naming place_id is rejected on this Uri rather than ignored.
        assertThrows(IllegalArgumentException.class, () -> resolver.query(PlaceContentProvider.FORM_INSTANCE_MAPPING_URI,
                new String[]{"place_id"}, null, null, null));
        // A delete by row Uri (the new row's id appended) is refused. Only a selection-based
        // delete works here, and the one below removes exactly the single row inserted above.
        assertThrows(IllegalArgumentException.class, () -> resolver.delete(
                Uri.withAppendedPath(PlaceContentProvider.FORM_INSTANCE_MAPPING_URI, row.getLastPathSegment()), null, null));
        assertEquals(1, resolver.delete(PlaceContentProvider.FORM_INSTANCE_MAPPING_URI, "form_instance_id=? AND form_name=?",
                new String[]{"7", "Feedback Form"}));
        Cursor gone = resolver.query(PlaceContentProvider.FORM_INSTANCE_MAPPING_URI, null, "unique_id=?", new String[]{"TASK-1901"}, null);
        assertFalse(gone.moveToFirst());
        gone.close();
    }
}
