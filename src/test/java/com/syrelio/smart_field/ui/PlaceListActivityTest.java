package com.syrelio.smart_field.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.syrelio.mpilot_sf.Utils.camerautils.CameraActivity;
import com.syrelio.mpilot_sf.application.MPilotApplication;
import com.syrelio.mpilot_sf.database_shared_preferences.DBSharedPreferences;
import com.syrelio.mpilot_sf.org.odk.collect.android.activities.FormEntryActivity;
import com.syrelio.mpilot_sf.org.odk.collect.android.provider.InstanceProviderAPI.FormsColumns;
import com.syrelio.mpilot_sf.org.odk.collect.android.provider.InstanceProviderAPI.InstanceColumns;
import com.syrelio.mpilot_sf.services.ServiceFormUploader;
import com.syrelio.smart_field.R;
import com.syrelio.smart_field.TestHost;
import com.syrelio.smart_field.content_providers.TaskContentProvider;
import com.syrelio.smart_field.models.placemodel.Place;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Needs the backend stand-in: route 301 with its places 3101-3103 and the Audit Report form. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlaceListActivityTest.JpegCamera.class)
public class PlaceListActivityTest {

    @Test
    public void checksInAtAPlaceFillsItsReportShowsItOnTheMapAndChecksOut() throws Exception {
        WelcomeActivity home = TestHost.home();
        home.findViewById(R.id.lg_sf_btn_home_routes).performClick();
        RouteActivity routes = Robolectric.buildActivity(RouteActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ListView routeList = (ListView) routes.findViewById(R.id.lg_sf_route_list);
        TestHost.waitFor(() -> routeList.getAdapter() != null && routeList.getAdapter().getCount() == 1);
        choose(routeList, 0, 0); // Start route
        TestHost.fix(18.5074, 73.8077);
        ActivityController<PlaceListActivity> controller = Robolectric.buildActivity(PlaceListActivity.class,
                shadowOf(routes).getNextStartedActivity()).setup();
        PlaceListActivity places = controller.get();
        ListView placeList = (ListView) places.findViewById(R.id.lg_sf_place_list);

        choose(placeList, 0, 0); // Check in at City Pharmacy
        TestHost.fix(18.5074, 73.8077);
        controller.pause().resume();
        assertEquals(4, ((Place) placeList.getAdapter().getItem(0)).getPlaceStatus());
        // a route cannot end while one of its places is checked in
        choose(routeList, 0, 1);
        assertEquals(routes.getString(R.string.cannot_end_route_as_place_is_checked_in), ShadowToast.getTextOfLatestToast());

        // a report form the device does not hold cannot be opened, until it is fetched
        places.getContentResolver().delete(FormsColumns.CONTENT_URI, FormsColumns.JR_FORM_ID + "='lg_Field_Service_Report'", null);
        choose(placeList, 0, 0);
        assertEquals(places.getString(R.string.error_msg_form_not_open), ShadowToast.getTextOfLatestToast());
        new DBSharedPreferences(places).putBoolean(MPilotApplication.KEY_FORMS_DOWNLOAD_FROM_SERVER, false);
        choose(placeList, 0, 0);
        assertTrue(TestHost.finishForm(places).contains("<pid>3101</pid><rid>301</rid>"));

        choose(placeList, 0, 0); // Form: its image question opens the camera
        FormEntryActivity entry = Robolectric.buildActivity(FormEntryActivity.class, shadowOf(places).getNextStartedActivity()).setup().get();
        for (int page = 0; TestHost.find(entry, Button.class, "Take picture") == null && page < 10; page++) {
            TestHost.find(entry, Button.class, "Next  >").performClick();
        }
        Camera.CameraInfo back = new Camera.CameraInfo(); // the device's back camera
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        shadowOf(entry.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        TestHost.find(entry, Button.class, "Take picture").performClick();
        Intent shot = shadowOf(entry).getNextStartedActivity();
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, shot).setup().get();
        assertFalse(camera.isFinishing());
        camera.findViewById(com.syrelio.mpilot_sf.R.id.button_capture).performClick();
        camera.findViewById(com.syrelio.mpilot_sf.R.id.btn_save_image).performClick();
        shadowOf(entry).receiveResult(shot, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        String report = TestHost.saveForm(entry);
        assertTrue(report, report.contains("<pid>3101</pid><rid>301</rid>"));
        // the report is sent with the photo as the camera took it
        Robolectric.buildService(ServiceFormUploader.class).create().startCommand(0, 1);
        File sent = TestHost.serverFile("submissions/" + report.replaceAll("(?s).*<instanceID>(.*)</instanceID>.*", "$1").replaceAll("\\W", "_"));
        TestHost.waitFor(() -> sent.list() != null && sent.list().length == 1);
        byte[] taken = JpegCamera.picture();
        byte[] arrived = Files.readAllBytes(sent.listFiles()[0].toPath());
        // after the start of image, the location tags that the app writes in, then the camera's JPEG byte for byte
        assertArrayEquals(Arrays.copyOfRange(taken, 2, taken.length), Arrays.copyOfRange(arrived, arrived.length - taken.length + 2, arrived.length));
        float[] at = new float[2];
        assertTrue(new ExifInterface(sent.listFiles()[0].getPath()).getLatLong(at));
        assertEquals(73.8077, at[1], 1 / 3600.0); // the tags keep whole seconds
        // a report left unfinished opens again, though a later one for the place was finished
        TestHost.settle(); // a finished report's upload clears its instance id first, which the next instance may take again
        choose(placeList, 0, 0);
        Intent blank = shadowOf(places).getNextStartedActivity();
        Robolectric.buildActivity(FormEntryActivity.class, blank).setup().get().onBackPressed();
        Thread.sleep(1000); // an instance's folder is named to the second: the next one gets its own
        TestHost.saveForm(Robolectric.buildActivity(FormEntryActivity.class, blank).setup().get());
        choose(placeList, 0, 0);
        assertEquals(InstanceColumns.CONTENT_ITEM_TYPE, places.getContentResolver().getType(shadowOf(places).getNextStartedActivity().getData()));
        choose(placeList, 0, 2); // View on map
        Intent map = shadowOf(places).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertTrue(map.getDataString(), map.getDataString().startsWith("geo:18.5074,73.8077?q="));
        choose(placeList, 0, 1); // Check out
        CheckOutFromPlaceConfirmationActivity checkOut = Robolectric.buildActivity(CheckOutFromPlaceConfirmationActivity.class,
                shadowOf(places).getNextStartedActivity()).setup().get();
        ((EditText) checkOut.findViewById(R.id.lg_sf_edt_txt_checkout_place_comment)).setText("Display fixed");
        checkOut.findViewById(R.id.lg_sf_btn_checkout_place).performClick();
        TestHost.fix(18.5074, 73.8077);
        // checked out, its status can be updated
        controller.pause().resume();
        choose(placeList, 0, 2); // Update status
        PlaceUpdateActivity update = Robolectric.buildActivity(PlaceUpdateActivity.class, shadowOf(places).getNextStartedActivity()).setup().get();
        assertTrue(((RadioButton) update.findViewById(R.id.lg_sf_radio_task_completed)).isChecked());
        ((RadioButton) update.findViewById(R.id.lg_sf_radio_task_pending)).setChecked(true);
        ((EditText) update.findViewById(R.id.lg_sf_txt_comment)).setText("Shop closed");
        update.findViewById(R.id.lg_sf_btn_update_status).performClick();
        assertTrue(update.isFinishing());
        // and the route can end
        choose(routeList, 0, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.lg_sf_btn_end_route_confirm).performClick();
        TestHost.fix(18.5074, 73.8077);
        TestHost.sendQueuedRequests();
        JSONObject state = TestHost.serverState();
        JSONObject route = state.getJSONArray("routes").getJSONObject(0);
        assertEquals("6", route.getJSONArray("places").getJSONObject(0).getString("status"));
        assertEquals("Shop closed", route.getJSONArray("places").getJSONObject(0).getString("comment"));
        assertEquals("2", route.getString("status"));

        // a place the back office took off the route is refused; the update stays queued
        JSONObject cityPharmacy = (JSONObject) route.getJSONArray("places").remove(0);
        TestHost.backOffice(state);
        choose(placeList, 0, 2);
        Robolectric.buildActivity(PlaceUpdateActivity.class, shadowOf(places).getNextStartedActivity()).setup().get()
                .findViewById(R.id.lg_sf_btn_update_status).performClick();
        TestHost.settle();
        Cursor queued = places.getContentResolver().query(TaskContentProvider.NETWORK_REQUEST_CONTENT_URI, null, "requestType='UP'", null, null);
        assertEquals(1, queued.getCount());
        queued.close();
        state = TestHost.serverState(); // the other tests on this server have it again
        state.getJSONArray("routes").getJSONObject(0).getJSONArray("places").put(cityPharmacy);
        TestHost.backOffice(state);
    }

    /** The device's camera, whose picture is a real JPEG (Robolectric's own hands over no bytes). */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        private static byte[] picture;

        static byte[] picture() {
            if (picture == null) {
                ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
                try {
                    ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
                } catch (IOException e) {
                    throw new AssertionError(e);
                }
                picture = jpeg.toByteArray();
            }
            return picture;
        }

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            jpeg.onPictureTaken(picture(), null);
        }
    }

    /** Taps a row and picks an entry of the menu it shows. */
    private static void choose(ListView list, int row, int entry) {
        shadowOf(list).performItemClick(row);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(entry);
    }
}
