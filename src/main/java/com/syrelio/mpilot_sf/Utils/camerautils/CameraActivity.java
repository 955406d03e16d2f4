/*
 * Runs a full-screen camera capture screen that saves a single JPEG to the file path given in the
 * `image_file_path` intent extra, optionally encrypted, with GPS coordinates written into its exif
 * data. The capture button's enabled state records whether a picture has been taken: `onResume`
 * either opens the camera and shows the live preview, or shows the captured bytes as a still
 * image. A capture click grabs a recent last-known location or starts a background location search
 * whose result arrives through `serviceLocationUpdate`. Save writes the file, stops location
 * finding, tags exif, and returns `RESULT_OK` or `RESULT_CANCELED`.
 */
package com.syrelio.mpilot_sf.Utils.camerautils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.Size;
import android.location.Location;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.Toast;

import com.syrelio.application_location_manager.utils.LocationProviderFactory;
import com.syrelio.application_location_manager.utils.base.LocationAsServiceListener;
import com.syrelio.application_location_manager.utils.base.LocationProviders;
import com.syrelio.logging.AppLogging;
import com.syrelio.mpilot_sf.R;
import com.syrelio.mpilot_sf.Utils.General;
import com.syrelio.mpilot_sf.Utils.secure.EncryptionUtils;
import com.syrelio.mpilot_sf.application.MPilotApplication;
import com.syrelio.mpilot_sf.model.LocationFinder;
import com.syrelio.mpilot_sf.org.odk.collect.android.application.Collect;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import javax.crypto.CipherOutputStream;

import org.apache.log4j.Level;

/**
 * Acts as its own click listener for the three buttons and as the location listener passed to
 * `LocationFinder`, so all results come back to this one instance.
 */
public class CameraActivity extends Activity implements OnClickListener, LocationAsServiceListener {

    public static final String INTENT_DATA_IMAGE_FILE_PATH = "image_file_path";
    public static final String TAG = "CameraActivity";
    /**
     * Target picture width used by `getBestSize`; an exact match is preferred, otherwise a wider
     * size is taken.
     */
    private static final int USED_RESOLUTION_WIDTH = 640;
    private static final String KEY_IMAGE_DATA = "KEY_IMAGE_DATA";
    private static final String KEY_IS_IMAGE_CAPTURED = "KEY_IS_IMAGE_CAPTURED";
    /**
     * Accuracy values are handed to `LocationFinder` keyed by provider index in
     * `startFindingLocation`: index 0 gets 500 and index 1 gets 1000.
     */
    private static final double NETWORK_LOCATION_ACCURACY = 1000;
    private static final double GPS_LOCATION_ACCURACY = 500;
    /**
     * 90000, passed as the time-out argument when a `LocationFinder` is built.
     */
    private static final long LOCATION_TIME_OUT = 1000 * 90;
    /**
     * 300000; a last-known location whose `General.getTimeDifference` from the current millisecond
     * clock exceeds this is thrown away at capture time.
     */
    private static final long IMAGE_LOCATION_MAXIMUM_AGE = 1000 * 60 * 5;
    /**
     * Plaintext staging file for the encrypted save path; it is deleted after the encrypted copy
     * is written.
     */
    private static final String ENCRYPTED_FILE_TEMP_PATH = Collect.CACHE_PATH + File.separator + "_image.jpg";
    /**
     * Static, so the opened camera and its open flag are shared by every instance of this
     * activity; `closeCamera` is the one place both are reset.
     */
    private static Camera mCamera;
    private static boolean cameraOpen = false;
    private static AppLogging appLogging = AppLogging.getInstance();
    private PowerManager pm = null;
    private PowerManager.WakeLock wl = null;
    private CameraPreview mPreview;
    private FrameLayout preview;
    private ImageButton btnCapture, btnSave, btnDiscard;
    private ViewGroup saveDiscardButtonLayout;
    /**
     * Holds the JPEG bytes from the picture callback; also saved into the instance state so a
     * recreated activity can show and save the same picture.
     */
    private byte[] mImageData;
    private Camera.Parameters mParameters;
    private LocationFinder locationFinder;
    /**
     * Location written into exif on save; stays null until a fresh enough last-known fix is found
     * or `serviceLocationUpdate` accepts one.
     */
    private Location location;
    /**
     * Picture size chosen in `onResume`; applied to the parameters only at capture time, and
     * skipped when `getBestSize` returned null.
     */
    private Size currentCameraSize;
    private String imageFilePath;
    /**
     * Set by a failed write on either save path and read once when choosing the result code.
     */
    private boolean imageSaveFailed = false;


    /**
     * Without a target path there is nowhere to save, so the activity finishes at once. Otherwise
     * it wires the three buttons to `onClick`; the camera itself is not opened here but in
     * `onResume`.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageFilePath = getIntent().getStringExtra(INTENT_DATA_IMAGE_FILE_PATH);

        if (imageFilePath != null) {
            setContentView(R.layout.camera_activity_layout);
            saveDiscardButtonLayout = (ViewGroup) findViewById(R.id.save_discard_image_layout);
            btnCapture = (ImageButton) findViewById(R.id.button_capture);
            btnCapture.setOnClickListener(this);
            btnSave = (ImageButton) findViewById(R.id.btn_save_image);
            btnSave.setOnClickListener(this);
            btnDiscard = (ImageButton) findViewById(R.id.btn_discard_image);
            btnDiscard.setOnClickListener(this);
            appLogging.log(CameraActivity.class, Level.INFO, "Camera activity started.");
        } else {
            appLogging.log(CameraActivity.class, Level.INFO, "Image file path is null, so finishing activity.");
            finish();
        }
    }

    /**
     * Runs after `onCreate` and before `onResume`, so disabling the capture button here makes
     * `onResume` take its still-image branch instead of reopening the camera. The image bytes are
     * restored only when non-empty.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            appLogging.log(CameraActivity.class, Level.INFO, "Fetching saved data in onCreate");
            if (savedInstanceState.getBoolean(KEY_IS_IMAGE_CAPTURED)) {
                btnCapture.setEnabled(false);
                btnCapture.setVisibility(View.GONE);
                saveDiscardButtonLayout.setVisibility(View.VISIBLE);
                byte[] data = savedInstanceState.getByteArray(KEY_IMAGE_DATA);
                if (data != null && data.length > 0) {
                    mImageData = data;
                }
                createPreview();
            }
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Removes any earlier preview view before adding a new one, so repeated calls (restore, then
     * resume) never stack two previews in the frame. The preview is bound to whatever `mCamera`
     * holds at call time.
     */
    private void createPreview() {
        if (preview != null) {
            preview.removeView(mPreview);
        }

        mPreview = new CameraPreview(this, mCamera);
        preview = (FrameLayout) findViewById(R.id.camera_preview);
        if (preview != null) {
            preview.addView(mPreview);
        }
        if (mPreview != null) {
            mPreview.setKeepScreenOn(true);
        }
    }

    /**
     * An enabled capture button means no picture yet, so the camera is reopened, because `onPause`
     * released it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        appLogging.log(CameraActivity.class, Level.INFO, "In CameraActivity onResume.");
        if (btnCapture.isEnabled()) {
            appLogging.log(CameraActivity.class, Level.INFO, "In onResume, image is not captured, so opening camera.");
            // Create an instance of Camera
            mCamera = getCameraInstance();
            if (mCamera != null) {
                // The parameters object is kept in a field so the chosen picture size can be set
                // on the same object later in `onClick`.
                mParameters = mCamera.getParameters();
                // Two string-keyed camera parameters are set verbatim before the picture size is
                // chosen.
                mParameters.set("camera-id", 2);
                mParameters.set("camera-sensor", 1);

                // Only the supported sizes are searched here; the size itself is applied at
                // capture time.
                currentCameraSize = getBestSize(mParameters.getSupportedPictureSizes());
                mCamera.setParameters(mParameters);

                // Create our Preview view and set it as the content of our activity.
                createPreview();
            } else {
                // Toast Msg if camera not available
                Toast.makeText(this, getString(R.string.camera_not_available), Toast.LENGTH_SHORT).show();
                finish();
            }
        } else {
            try {
                appLogging.log(CameraActivity.class, Level.INFO, "In onResume, decoding image byte array and setting preview.");
                // Once a picture exists, the live preview view is removed and the frame shows the
                // captured bytes as its background instead.
                preview.removeView(mPreview);

                // Decodes the JPEG and makes a mutable ARGB_8888 copy; `decodeByteArray` returns
                // null for undecodable bytes, which makes `copy` throw and lands in the
                // `NullPointerException` handler, as does a null `mImageData`.
                Bitmap bitmap = BitmapFactory.decodeByteArray(mImageData, 0, mImageData.length).copy(Bitmap.Config.ARGB_8888, true);

                BitmapDrawable bmpD = new BitmapDrawable(bitmap);

                preview.setBackgroundDrawable(bmpD);

            } catch (NullPointerException e) {
                Log.e(TAG, "Some data is null while creating bitmap from image byte array " + e.getMessage());
                appLogging.log(CameraActivity.class, e);
            } catch (OutOfMemoryError e) {
                Log.e(TAG, "OutOfMemoryError toString() - " + e.toString());
                appLogging.log(CameraActivity.class, Level.ERROR, "OutOfMemoryError - " + e.toString());
            } catch (Exception e) {
                Log.e(TAG, "Exception occurred while creating bitmap from image data " + e.getMessage());
                appLogging.log(CameraActivity.class, e);
            }
        }
    }

    /**
     * Releases the camera whenever it is marked open so it is not held while the screen is in the
     * background; `onResume` reopens it only if no picture has been taken.
     */
    @Override
    protected void onPause() {
        appLogging.log(CameraActivity.class, Level.INFO, "In CameraActivity onPause.");
        if (cameraOpen) {
            closeCamera();
        }
        super.onPause();
    }

    /**
     * Releases the wake lock when present, frees the camera and stops any location search before
     * the normal back handling finishes the activity.
     */
    @Override
    public void onBackPressed() {
        appLogging.log(CameraActivity.class, Level.INFO, "In CameraActivity onBackPressed.");
        if (this.wl != null) {
            this.wl.release();
        }

        closeCamera();
        discardLocationFindingProcess();
        super.onBackPressed();
    }

    /**
     * Repeats the back-press cleanup so the camera and location listener are released however the
     * activity ends; `closeCamera` and `discardLocationFindingProcess` both do nothing on a second
     * call.
     */
    @Override
    protected void onDestroy() {
        if (this.wl != null) {
            this.wl.release();
        }
        closeCamera();
        discardLocationFindingProcess();
        super.onDestroy();
    }

    /**
     * Unregisters this activity's callback and drops the finder; the null check makes repeated
     * calls from save, destroy and location results harmless.
     */
    private void discardLocationFindingProcess() {
        if (locationFinder != null) {
            locationFinder.removeCurrentCallBack();
            locationFinder = null;
            appLogging.log(CameraActivity.class, Level.INFO, "Location finding stopped.");
            Log.v(TAG, "Location finding stopped.");
        }
    }

    /**
     * Reports whether the package manager lists the camera feature.
     */
    private boolean checkCameraHardware(Context context) {
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns an opened camera or null; every failure from the camera API is logged and yields
     * null rather than propagating.
     */
    public static Camera getCameraInstance() {

        Camera c = null;
        try {
            appLogging.log(CameraActivity.class, Level.INFO, "Getting camera instance.");

            // At API level 8 and below `Camera.open()` with no index is used, since per-camera
            // info and open-by-index are not available there.
            if (Build.VERSION.SDK_INT <= 8) {
                c = Camera.open();
                cameraOpen = true;
                return c;
            }


            CameraInfo info = new CameraInfo();

            // attempt to get a Camera instance, back-facing first
            int numCameras = Camera.getNumberOfCameras();
            // The first pass opens the first back-facing camera; the second pass runs only if none
            // exists and opens the first front-facing one. With zero cameras both loops are
            // skipped and null is returned.
            for (int i = 0; i < numCameras; i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == CameraInfo.CAMERA_FACING_BACK) {
                    c = Camera.open(i); // attempt to get a Camera instance
                    cameraOpen = true;
                    return c;
                }
            }

            for (int i = 0; i < numCameras; i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
                    c = Camera.open(i); // attempt to get a Camera instance
                    cameraOpen = true;
                    return c;
                }
            }
        } catch (Exception e) {
            appLogging.log(CameraActivity.class, e);
        }

        return c; // returns null if camera is unavailable
    }

    /**
     * Clears the open flag before the null check, so the flag is false afterwards even when no
     * camera object was held.
     */
    private void closeCamera() {
        cameraOpen = false;
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
            appLogging.log(CameraActivity.class, Level.INFO, "Camera instance released.");
        }
    }

    /**
     * The visibility check works because the capture button is set to `GONE` only once picture
     * bytes arrive. When no picture exists, nothing is stored and the superclass method is not
     * invoked.
     */
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        if (btnCapture.getVisibility() == View.GONE) {
            appLogging.log(CameraActivity.class, Level.INFO, "Saving Data - image data = " + String.valueOf(mImageData));
            savedInstanceState.putBoolean(KEY_IS_IMAGE_CAPTURED, true);
            savedInstanceState.putByteArray(KEY_IMAGE_DATA, mImageData);
            super.onSaveInstanceState(savedInstanceState);
        }
    }


    /**
     * JPEG callback passed as the third argument of `takePicture`; it runs after the capture click
     * and switches the screen to save/discard mode.
     */
    private PictureCallback mPicture = new PictureCallback() {

        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            appLogging.log(CameraActivity.class, Level.INFO, "In onPictureTaken.");

            // Null or empty data leaves the screen as it was, with the capture button already
            // disabled by the click.
            if (data != null && data.length > 0) {
                mImageData = data;
                if (btnCapture != null) {
                    btnCapture.setVisibility(View.GONE);
                }
                saveDiscardButtonLayout.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Function to return best size (resolution) for capturing image.
     *
     * @param supportedPictureSizes
     */
    private Size getBestSize(List<Size> supportedPictureSizes) {
        // Returns null for a null list; an empty list skips both loops and also yields null, and a
        // single-entry list returns that entry whatever its width.
        Size selectedSize = null;
        if (supportedPictureSizes == null) return null;
        if (supportedPictureSizes.size() == 1) return supportedPictureSizes.get(0);

        // Scans from the end of the list. With sizes 1280x960, 800x600, 640x480, 320x240 the first
        // pass returns 640x480.
        for (int i = supportedPictureSizes.size() - 1; i >= 0; i--) {
            Size size = supportedPictureSizes.get(i);
            if (size.width == USED_RESOLUTION_WIDTH) {
                selectedSize = size;
                break;
            }
        }

        if (selectedSize == null) {
            //if size is not found then find near about according to used width.
            for (int i = supportedPictureSizes.size() - 1; i >= 0; i--) {
                Size size = supportedPictureSizes.get(i);
                // Takes the first size wider than 640 seen from the end. With 1280x960, 800x600,
                // 320x240, the 320 entry is skipped and 800x600 is returned; if all are narrower,
                // null is returned and no size is set.
                if (size.width > USED_RESOLUTION_WIDTH) {
                    selectedSize = size;
                    break;
                }
            }
        }

        if (selectedSize != null) {
            appLogging.log(CameraActivity.class, Level.INFO, "Selected size width for capturing image - " + selectedSize.width);
            appLogging.log(CameraActivity.class, Level.INFO, "Selected size height for capturing image - " + selectedSize.height);
        } else {
            appLogging.log(CameraActivity.class, Level.INFO, "Selected size for capturing image - " + String.valueOf(selectedSize));
        }
        return selectedSize;
    }

    /**
     * Dispatches on the clicked view's id: capture, save or discard.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_capture) {
            appLogging.log(CameraActivity.class, Level.INFO, "Capture event started");
            /* Capture event */
            v.setEnabled(false);

            // Use the last known location unless it is missing or too old
            location = LocationFinder.getLastKnownLocationByTime(this);
            // A missing or stale fix is cleared so an old position is never written; the search
            // then runs while the picture is being taken and the user decides.
            if (location == null
                    || General.getTimeDifference(location.getTime(),
                    System.currentTimeMillis()) > IMAGE_LOCATION_MAXIMUM_AGE) {
                location = null;
                startFindingLocation();
            }

            // The size is set on the same parameters object fetched in `onResume`, then pushed to
            // the camera just before capture.
            if (mParameters != null && currentCameraSize != null) {
                mParameters.setPictureSize(currentCameraSize.width, currentCameraSize.height);
            }
            if (mCamera != null) {
                mCamera.setParameters(mParameters);
                // Capture is asynchronous: the result arrives in `mPicture`, and the
                // keep-screen-on flag is dropped right away.
                mCamera.takePicture(null, null, mPicture);
                mPreview.setKeepScreenOn(false);
            } 
            else {
                /* Calling onBackPressed method in order to close current session conveniently */
                onBackPressed();
            }
        }
        else if (v.getId() == R.id.btn_save_image) {
         
            // Encryption is decided by the application setting at save time; both save methods
            // also stop location finding and write exif.
            if (mImageData != null) {               
                if (MPilotApplication.isEncryptionRequired()) {
                    saveEncryptedImageToSDCard(imageFilePath, mImageData);
                } else {
                    saveImageToSDCard(imageFilePath, mImageData);
                }
                appLogging.log(CameraActivity.class, Level.INFO, "Image data saved.");
            }
            // RESULT_OK is returned even when there was no image data. A failed write returns
            // RESULT_CANCELED.
            setResult(imageSaveFailed ? RESULT_CANCELED : RESULT_OK, getIntent());
           // The result carries the launching intent, so the caller gets its own extras, including
           // the image path, back.
           if (this.wl != null) {
               this.wl.release();
           }
            appLogging.log(CameraActivity.class, Level.INFO, "Finishing CameraActivity.");
            finish();
        } else if (v.getId() == R.id.btn_discard_image) {
            appLogging.log(CameraActivity.class, Level.INFO, "Discarding image data.");
            mImageData = null;
            if (this.wl != null) {
                this.wl.release();
            }
            appLogging.log(CameraActivity.class, Level.INFO, "Finishing CameraActivity.");
            finish();
        }
    }

    /**
     * The exif step needs a readable JPEG on disk, so the flow is: staging write, exif tagging,
     * encrypted copy to the target path, then removal of the staging file.
     */
    private void saveEncryptedImageToSDCard(String imageFilePath, byte[] data) {

        /* The image is first written unencrypted to a temporary file so its exif data can be set */
        File file = null;
        FileOutputStream fos = null;
        try {

            // The staging file path is the same fixed path for every save.
            file = new File(ENCRYPTED_FILE_TEMP_PATH);
            file.setLastModified(System.currentTimeMillis());
            fos = new FileOutputStream(file);
            fos.write(data);
            fos.close();
        } catch (FileNotFoundException e) {
            appLogging.log(CameraActivity.class, Level.ERROR, "File not found: " + e.getMessage());
            appLogging.log(CameraActivity.class, e);
        } catch (IOException e) {
            appLogging.log(CameraActivity.class, Level.ERROR, "Error accessing file: " + e.getMessage());
            appLogging.log(CameraActivity.class, e);
        } catch (Exception e) {
            appLogging.log(CameraActivity.class, Level.ERROR, "Error accessing file: " + e.getMessage());
            appLogging.log(CameraActivity.class, e);
        } finally {
            closeQuietly(fos);
        }
        // Stopping the search here freezes `location` at whatever was found by the time Save was
        // pressed, possibly null, in which case no coordinates are written.
        discardLocationFindingProcess();
        setImageLocationParameters(ENCRYPTED_FILE_TEMP_PATH, location);

        // The cipher comes from `EncryptionUtils` built with the application's security key; the
        // plaintext is read back from the staging file after exif tagging.
        EncryptionUtils encryptionUtils = new EncryptionUtils(MPilotApplication.getSecurityKey());
        FileInputStream FIS = null;
        FileOutputStream encryptedFos = null;
        try {
            FIS = new FileInputStream(ENCRYPTED_FILE_TEMP_PATH);
            encryptedFos = new FileOutputStream(imageFilePath);
            // The cipher stream wraps `encryptedFos`, so closing it also closes the target file.
            CipherOutputStream cipherOutputStream = encryptionUtils.getCipherOutputStream(encryptedFos);

            // Copies in 4096-byte chunks until `read` returns -1 at end of file.
            byte[] b = new byte[4096];
            int i;
            while ((i = FIS.read(b)) != -1) {
                cipherOutputStream.write(b, 0, i);
            }
            FIS.close();
            // Closing the cipher stream finishes the cipher and writes its final block; the
            // `finally` closes are a fallback when an exception skipped this.
            cipherOutputStream.close();

        } catch (FileNotFoundException ex) {
            imageSaveFailed = true;
            appLogging.log(CameraActivity.class, ex);
        } catch (Exception e) {
            imageSaveFailed = true;
            appLogging.log(CameraActivity.class, e);
        } finally {
            closeQuietly(FIS);
            closeQuietly(encryptedFos);
        }
        // Removes the plaintext staging file via `General.DeleteRecursive`.
        General.DeleteRecursive(file);

    }

    /**
     * Builds the finder with two providers taken from the factory at indices 0 and 1 and a
     * timeout; this activity is passed both as context and as the listener for
     * `serviceLocationUpdate`.
     */
    private void startFindingLocation() {

        LocationProviders[] providers = new LocationProviders[2];
        providers[0] = new LocationProviderFactory(this).getLocationProvider(0);
        providers[1] = new LocationProviderFactory(this).getLocationProvider(1);

        // Map keys are the same indices as the provider array positions, pairing each provider
        // with its accuracy value.
        HashMap<Integer, Double> providerWiseLocationAccuracy = new HashMap<Integer, Double>();
        providerWiseLocationAccuracy.put(0, GPS_LOCATION_ACCURACY);
        providerWiseLocationAccuracy.put(1, NETWORK_LOCATION_ACCURACY);
        
        // The finder is kept in a field so `discardLocationFindingProcess` can unregister it
        // later.
        locationFinder = new LocationFinder(providers, this, LOCATION_TIME_OUT, this, providerWiseLocationAccuracy);
        appLogging.log(CameraActivity.class, Level.INFO, "Location finding started.");
    }

    /**
     * Writes the JPEG bytes directly to the target path; any failure sets `imageSaveFailed`, and
     * the stream is closed in `finally` either way.
     */
    private void saveImageToSDCard(String imageFilePath, byte[] data) {

        FileOutputStream fos = null;
        try {
            File imageFile = new File(imageFilePath);
            imageFile.setLastModified(System.currentTimeMillis());
            fos = new FileOutputStream(imageFile);
            fos.write(data);
            fos.close();
        } catch (FileNotFoundException e) {
            imageSaveFailed = true;
            appLogging.log(CameraActivity.class, Level.ERROR, "File not found: " + e.getMessage());
            appLogging.log(CameraActivity.class, e);
        } catch (IOException e) {
            imageSaveFailed = true;
            appLogging.log(CameraActivity.class, Level.ERROR, "Error accessing file: " + e.getMessage());
            appLogging.log(CameraActivity.class, e);
        } catch (Exception e) {
            imageSaveFailed = true;
            appLogging.log(CameraActivity.class, Level.ERROR, "Error accessing file: " + e.getMessage());
            appLogging.log(CameraActivity.class, e);
        } finally {
            closeQuietly(fos);
        }
        // Location finding is stopped before tagging so the exif uses the location held at save
        // time.
        discardLocationFindingProcess();
        setImageLocationParameters(imageFilePath, location);

    }

    /**
     * Closes a stream if non-null and logs a close failure instead of throwing; called in
     * `finally` blocks after explicit closes, where a second close is a no-op for these streams.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                appLogging.log(CameraActivity.class, e);
            }
        }
    }

    /**
     * Writes the location's latitude and longitude into the image's exif data.
     *
     * @param imageFilePath
     * @param location
     */
    private void setImageLocationParameters(String imageFilePath, Location location) {
        // With a null location the file is left untouched and only a log line is written.
        try {
            if (location != null) {
                double latitude = location.getLatitude();
                double longitude = location.getLongitude();
                ExifInterface exif = new ExifInterface(imageFilePath);
                // Stores latitude and longitude as degree-minute-second strings from
                // `General.decimalToDMS`, with the N/S and E/W refs carrying the sign that the DMS
                // form drops.
                exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, General.decimalToDMS(latitude));
                exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, General.decimalToDMS(longitude));
                exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, General.getLatitudeRef(latitude));
                exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, General.getLongitudeRef(longitude));
                // Rewrites the file in place with the new attributes; failures are logged and do
                // not change `imageSaveFailed`.
                exif.saveAttributes();
                General.isStorageMediaMounted(this);
                Log.v(TAG, "Exif data saved.");
            } else {

                appLogging.log(CameraActivity.class, Level.INFO, "Location is null");
            }
        } catch (IOException e) {
            Log.e(TAG, e.getLocalizedMessage());
            appLogging.log(CameraActivity.class, e);
        } catch (Exception e) {
            Log.e(TAG, e.getLocalizedMessage());
            appLogging.log(CameraActivity.class, e);
        }
    }

    /**
     * Opens the exif data of the file at the given path and passes it to `showExif`; errors are
     * logged.
     */
    private void displaySavedImageLocationParameters(String imagePath) {

        ExifInterface exif;
        try {
            exif = new ExifInterface(imagePath);
            showExif(exif);
        } catch (IOException e) {
            appLogging.log(CameraActivity.class, e);
        } catch (Exception e) {
            appLogging.log(CameraActivity.class, e);
        }
    }

    /**
     * Builds a text listing of date, flash, GPS, size, camera and orientation attributes, plus
     * both raw and degree-converted coordinates.
     */
    private void showExif(ExifInterface exif) {
        try {

            String myAttribute = "Exif information ---\n";
            myAttribute += getTagString(ExifInterface.TAG_DATETIME, exif);
            myAttribute += getTagString(ExifInterface.TAG_FLASH, exif);
            myAttribute += getTagString(ExifInterface.TAG_GPS_LATITUDE, exif);
            myAttribute += "Coverted Latitude : " + General.convertToDegree(exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE)) + "\n";
            myAttribute += "GPSLatitude : " + exif.getAttributeDouble(ExifInterface.TAG_GPS_LATITUDE, 0) + "\n";
            myAttribute += getTagString(ExifInterface.TAG_GPS_LATITUDE_REF, exif);
            myAttribute += getTagString(ExifInterface.TAG_GPS_LONGITUDE, exif);
            myAttribute += "Coverted Longitude : " + General.convertToDegree(exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE)) + "\n";
            myAttribute += "GPSLongitude : " + exif.getAttributeDouble(ExifInterface.TAG_GPS_LONGITUDE, 0) + "\n";
            myAttribute += getTagString(ExifInterface.TAG_GPS_LONGITUDE_REF, exif);
            myAttribute += getTagString(ExifInterface.TAG_GPS_DATESTAMP, exif);
            myAttribute += getTagString(ExifInterface.TAG_GPS_TIMESTAMP, exif);
            myAttribute += getTagString(ExifInterface.TAG_IMAGE_LENGTH, exif);
            myAttribute += getTagString(ExifInterface.TAG_IMAGE_WIDTH, exif);
            myAttribute += getTagString(ExifInterface.TAG_MAKE, exif);
            myAttribute += getTagString(ExifInterface.TAG_MODEL, exif);
            myAttribute += getTagString(ExifInterface.TAG_ORIENTATION, exif);
            myAttribute += getTagString(ExifInterface.TAG_WHITE_BALANCE, exif);
            // A tag absent from the file makes `getAttribute` return null, which appears as the
            // text "null" in the listing.
            myAttribute += getTagString("TAG_PROVIDER", exif);

            float[] latLong = new float[2];
            // `getLatLong` fills the array with latitude then longitude and returns false when the
            // GPS tags are missing, in which case nothing is added.
            if (exif.getLatLong(latLong)) {
                for (int i = 0; i < 2; i++) {
                    myAttribute += "LatLon value : " + latLong[i];
                }
            }

        } catch (Exception e) {
            appLogging.log(CameraActivity.class, e);
        }
    }

    /**
     * Returns one "tag : value" line, or null when the tag or exif object is null.
     */
    private String getTagString(String tag, ExifInterface exif) {
        String data = null;
        if (tag != null && exif != null) {
            data = tag + " : " + exif.getAttribute(tag) + "\n";
        }
        return data;
    }

    /**
     * Receives the result of location finding and stops further location updates.
     */
    @Override
    public void serviceLocationUpdate(Location location, String locationProvider, int returnCode) {

        // A fix is accepted only with a non-null provider and non-zero coordinates: latitude 0.0
        // with longitude 12.5 is rejected. Either way, the first callback ends the search.
        if (location != null && locationProvider != null && location.getLatitude() != 0 && location.getLongitude() != 0) {
            discardLocationFindingProcess();
            this.location = location;
            Log.v(TAG, "location found");
            appLogging.log(CameraActivity.class, Level.INFO, "Location found by provider : " + location.getProvider());
        } else {
            discardLocationFindingProcess();
            Log.i(TAG, "location is not found by all requesting  providers");
            appLogging.log(CameraActivity.class, Level.INFO, "Location not found by all requested providers.");
        }
    }
}
