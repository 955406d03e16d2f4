/*
 * Checks the home screen's language choice and its equipment scan under Robolectric.
 * chooseLanguage opens the language list from a new home screen, picks a row and hands the result
 * back. It then builds the home screen once more and returns its routes button, whose text follows
 * the chosen language.
 */
package com.syrelio.smart_field.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.syrelio.smart_field.R;
import com.syrelio.smart_field.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SelectLanguageActivityTest {

    @Test
    public void theHomeScreenFollowsTheChosenLanguage() {
        // Only prepares the host; each chooseLanguage call builds its own home screens.
        TestHost.home();
        // Rows 0, 1 and 2 of the list give English, Hindi and Marathi, and the routes button's
        // text changes with each pick.
        assertEquals("मेरे रूट", chooseLanguage(1).getText().toString()); // Hindi
        assertEquals("Hindi", TeampPilotApplication.getAppLanguage());
        assertEquals("माझे मार्ग", chooseLanguage(2).getText().toString()); // Marathi
        assertEquals("My routes", chooseLanguage(0).getText().toString()); // English
    }

    @Test
    public void withBarcodesOnTheHomeScreenOffersTheEquipmentScan() {
        WelcomeActivity home = TestHost.home();
        home.findViewById(R.id.lg_sf_btn_home_scan_equipments).performClick();
        ScanEquipmentsBarcodeActivity scanner = Robolectric.buildActivity(ScanEquipmentsBarcodeActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        scanner.findViewById(R.id.lg_sf_btnScanBarcode).performClick();
        Intent scan = shadowOf(scanner).getNextStartedActivity();
        // The scan is asked for through an external scanner's action, not through a screen of the
        // app.
        assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());

        // a cancelled scan carries nothing; a done one carries the code
        shadowOf(scanner).receiveResult(scan, Activity.RESULT_CANCELED, null);
        // Neither the cancelled result nor the one carrying a code closes the scanner or starts
        // another screen.
        shadowOf(scanner).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "EQ-71-01"));
        assertFalse(scanner.isFinishing());
        assertNull(shadowOf(scanner).getNextStartedActivity());
    }

    /** Picks a language from the home screen; returns the routes button of the home screen built again. */
    private static Button chooseLanguage(int position) {
        // A new home screen for each pick, so no screen from an earlier pick is reused.
        WelcomeActivity home = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        home.findViewById(R.id.lg_sf_btn_home_language).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        SelectLanguageActivity languages = Robolectric.buildActivity(SelectLanguageActivity.class, started).setup().get();
        shadowOf((ListView) languages.findViewById(R.id.lg_sf_lst_languages)).performItemClick(position);
        // Tapping a row finishes the list at once.
        assertTrue(languages.isFinishing());
        // Only the list's result code is passed back, with no result intent.
        shadowOf(home).receiveResult(started, shadowOf(languages).getResultCode(), null);
        // The language is read from a home screen built after the pick; its routes button must be
        // visible.
        WelcomeActivity again = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals(View.VISIBLE, again.findViewById(R.id.lg_sf_btn_home_routes).getVisibility());
        return (Button) again.findViewById(R.id.lg_sf_btn_home_routes);
    }
}
