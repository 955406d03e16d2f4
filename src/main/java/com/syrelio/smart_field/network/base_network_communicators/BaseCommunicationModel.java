/*
 * Base for classes that drive a NetworkCommunicator and show a progress dialog while a request
 * runs. Subclasses supply context, networkCommunicator and the listener through the protected
 * fields. startLoadingAnimation needs context to be set first. Cancelling the dialog drops the
 * listener and cancels the communicator, and cancelLoadingAnimation dismisses the dialog and
 * releases it.
 */
package com.syrelio.smart_field.network.base_network_communicators;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;

import com.syrelio.logging.AppLogging;
import com.syrelio.smart_field.network.NetworkCommunicator;

import org.apache.log4j.Level;

/**
 * BaseCommunicationModel is the generic abstract class to use our Network Communicator
 * <p>
 */
public abstract class BaseCommunicationModel {
    
    protected BaseNetworkProcessListener baseNetworkProcessListener;
    protected AppLogging appLogging;
    protected Context context;
    protected NetworkCommunicator networkCommunicator;
    /**
     * When false, startLoadingAnimation does nothing, and cancelLoadingAnimation skips the dismiss
     * but still clears loadingDialog.
     */
    private boolean isNetworkAnimationRequired = true;
    /**
     * Only the latest dialog is kept, so a second start before a cancel overwrites the reference
     * and leaves the earlier dialog out of reach of cancelLoadingAnimation.
     */
    private Dialog loadingDialog;

    public BaseCommunicationModel() {
        // The shared logger; cancelLoadingAnimation uses it to record dismiss failures.
        appLogging = AppLogging.getInstance();
    }

    public NetworkCommunicator getNetworkCommunicator() {
        return networkCommunicator;
    }

    public BaseNetworkProcessListener getBaseNetworkProcessListener() {
        return baseNetworkProcessListener;
    }

    public void setBaseNetworkProcessListener(BaseNetworkProcessListener baseNetworkProcessListener) {
        this.baseNetworkProcessListener = baseNetworkProcessListener;
    }

    public Context getContext() {
        return context;
    }

    public abstract void initialize();

    /**
     * <p>startLoadingAnimation.</p>
     *
     * @param message a {@link java.lang.String} object.
     */
    public void startLoadingAnimation(String message) {
        if (isNetworkAnimationRequired) {
            // context is passed to the constructor before the null check further down, so it must
            // be set before this runs.
            final ProgressDialog dialog = new ProgressDialog(context);
            loadingDialog = dialog;
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setMessage(message);
            // Back-key cancellation is allowed but touches outside the dialog are ignored, so only
            // a cancel, not a stray tap, reaches the cancel listener below.
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface paramDialogInterface) {

                    if (networkCommunicator != null) {
                        // The listener is cleared before the request is cancelled, so the model
                        // stops holding the callback once the user cancels.
                        baseNetworkProcessListener = null;
                        networkCommunicator.cancel(true);
                    }

                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }

                }
            }
            );
            // The dialog is shown only for an Activity that is not finishing; for any other
            // context it is still built and stored but never shown.
            if (context != null && context instanceof Activity && !((Activity) context).isFinishing())
                dialog.show();
        }
    }

    /**
     * <p>cancelLoadingAnimation.</p>
     */
    public void cancelLoadingAnimation() {
        // dismiss can throw IllegalArgumentException when the dialog's window is no longer
        // attached; in that case the catch runs and loadingDialog is not cleared.
        try {
            if (loadingDialog != null && isNetworkAnimationRequired) {
                if (loadingDialog.isShowing())
                    loadingDialog.dismiss();
            }
            loadingDialog = null;
        } catch (IllegalArgumentException e) {
            appLogging.log(BaseCommunicationModel.class, Level.INFO, e.getMessage());
            appLogging.log(BaseCommunicationModel.class, e);
        }
    }

    public boolean isNetworkAnimationRequired() {
        return isNetworkAnimationRequired;
    }

    public void setNetworkAnimationRequired(boolean networkAnimationRequired) {
        isNetworkAnimationRequired = networkAnimationRequired;
    }

}
