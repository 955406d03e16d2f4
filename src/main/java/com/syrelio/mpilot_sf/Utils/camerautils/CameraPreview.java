/*
 * Shows a camera's live preview on a SurfaceView that registers itself as its holder's callback,
 * so the surface lifecycle drives the camera it was given. surfaceCreated binds the camera to the
 * surface and starts the preview, surfaceChanged stops it, rebinds and restarts it, and
 * surfaceDestroyed logs and unregisters the callback. Camera failures are logged and swallowed,
 * never thrown to the caller.
 */
package com.syrelio.mpilot_sf.Utils.camerautils;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.syrelio.logging.AppLogging;

import java.io.IOException;

import org.apache.log4j.Level;

public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback
{
    /**
     * May be null; every camera call below checks it first, so with no camera the callbacks only
     * log.
     */
    private Camera mCamera = null;
    /**
     * Set once from getHolder() in the constructor; surfaceChanged binds the camera to this stored
     * holder, not to its holder argument.
     */
    private SurfaceHolder mHolder = null;
    public static final String TAG = "CameraPreview";
    private Context mContext;
    private AppLogging appLogging = AppLogging.getInstance();

    public CameraPreview(Context context, Camera camera) {
        super(context);
        mContext = context;
        mCamera = camera;

        // Install a SurfaceHolder.Callback so we get notified when the
        // underlying surface is created and destroyed.
        mHolder = getHolder();

        // If getHolder() returned null, no callback is registered and none of the surface methods
        // below is called for this view.
        if (mHolder != null) {
            mHolder.addCallback(this);
            // deprecated setting, but required on older Android versions.
            mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
    }

    public void surfaceCreated(SurfaceHolder holder) {
        // The Surface has been created, now tell the camera where to draw the preview.
        try {
            appLogging.log(CameraPreview.class, Level.INFO,"Starting camera preview.");

            if (mCamera != null) {
                // A null holder skips binding, yet startPreview still runs with whatever display
                // the camera already has.
                if (holder != null)
                    mCamera.setPreviewDisplay(holder);

                mCamera.startPreview();
            }

        } catch (IOException e) {
            appLogging.log(CameraPreview.class, Level.ERROR,"IOException setting camera preview: " + e.getMessage());

            appLogging.log(CameraPreview.class, e);
        }
        catch(Exception e)
        {
            appLogging.log(CameraPreview.class, Level.ERROR,"Exception setting camera preview: " + e.getMessage());
            appLogging.log(CameraPreview.class, e);
        }
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.v(TAG, "In surfaceDestroyed");

        appLogging.log(CameraPreview.class, Level.INFO,"In surfaceDestroyed");


        // After this, surface events no longer reach this view, so only a newly registered
        // callback would bind the camera again.
        if(mHolder != null)
        {
            mHolder.removeCallback(this);
        }

    }


    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {

        // Returning here leaves the camera as it is until a later change arrives with a live
        // surface.
        if (mHolder.getSurface() == null) {
            appLogging.log(CameraPreview.class, Level.INFO,"Preview surface does not exist.");
            return;
        }

        // stop preview before making changes
        try {
            appLogging.log(CameraPreview.class, Level.INFO,"Stopping camera preview.");
            // A failed stop is logged and ignored so that the restart below still runs.
            if (mCamera != null)
                mCamera.stopPreview();
        } catch (Exception e) {
            // ignore: tried to stop a non-existent preview
            appLogging.log(CameraPreview.class, e);
        }


        // start preview with new settings
        try {
            appLogging.log(CameraPreview.class, Level.INFO,"Starting camera preview with new settings.");
            if (mCamera != null) {
                mCamera.setPreviewDisplay(mHolder);
                mCamera.startPreview();
            }
        } catch (Exception e) {
            appLogging.log(CameraPreview.class, Level.ERROR,"Error starting camera preview: " +e.getMessage());
            appLogging.log(CameraPreview.class, e);
        }

    }

}
