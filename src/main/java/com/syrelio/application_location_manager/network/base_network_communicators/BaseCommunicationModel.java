package com.syrelio.application_location_manager.network.base_network_communicators;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;

import com.syrelio.application_location_manager.network.NetworkCommunicator;

// Events or Parameters related to sending
// commands to the Web Server or to Make Web Service Requests
public abstract class BaseCommunicationModel{
	/**
	 * Base listener to get callback of all network activity
	 */
	protected BaseNetworkProcessListener baseNetworkProcessListener;
	/**
	 * Current activity context if any
	 */
	protected static Context context;

	/**
	 * NetworkCommunicator
	 */
	protected NetworkCommunicator networkCommunicator;

	/**
	 * Held per instance, so cancelLoadingAnimation dismisses the dialog this instance started.
	 */
	private Dialog loadingDialog;
	
	/**
	 * Loading dialog is shown by default.
	 */
	private boolean isNetworkAnimationRequired = true;


	/**
	 * Getting the network communicator
	 * @return NetworkCommunicator
	 */
	public NetworkCommunicator getNetworkCommunicator() {
		return networkCommunicator;
	}

	
	/**
	 * Getting the base process listener
	 * @return BaseNetworkProcessListener
	 */
	public BaseNetworkProcessListener getBaseNetworkProcessListener() {
		return baseNetworkProcessListener;
	}


	/**
	 * Setting the base process listener
	 * @param baseNetworkProcessListener
	 */
	public void setBaseNetworkProcessListener(
			BaseNetworkProcessListener baseNetworkProcessListener) {
		this.baseNetworkProcessListener = baseNetworkProcessListener;
	}


	/**
	 * Getting the context
	 * @return Context
	 */
	public Context getContext() {
		return context;
	}
	
	/**
	 * Method to start the loading dialog/animation
	 */
	public void startLoadingAnimation(String msg){
		if(isNetworkAnimationRequired) {
			// Built on the static context shared by all instances, not one held per instance.
			final ProgressDialog progressDialog = new ProgressDialog(context);
			loadingDialog = progressDialog;
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progressDialog.setMessage(msg);
			progressDialog.setCancelable(true);
			// The back key cancels the dialog, but a touch outside it does not.
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					if(networkCommunicator!=null){
						// The listener field is cleared before the cancel request, so anything
						// reading it afterwards finds null.
						baseNetworkProcessListener = null;
						networkCommunicator.cancel(true);
					}

					// The dialog is dismissed even when there is no communicator to cancel.
					progressDialog.dismiss();


				}
			});
			progressDialog.show();
		}
	}
	
	/**
	 * Method to cancel the loading dialog/animation
	 */ 
	public void cancelLoadingAnimation(){

		// Does nothing while animation is turned off, even if a dialog was shown before it was
		// turned off.
		if(loadingDialog != null && isNetworkAnimationRequired)
		{
			loadingDialog.dismiss();
		}
	}


	/**
	 * Initialise Method
	 */
	public abstract void initialize();
	
	/*
	 * Method to Check if Loading dialog is required or not
	 */
	public boolean isNetworkAnimationRequired() {
		return isNetworkAnimationRequired;
	}

	/*
	 * Method to set if Loading dialog is required or not
	 */
	public void setNetworkAnimationRequired(boolean isNetworkAnimationRequired) {
		this.isNetworkAnimationRequired = isNetworkAnimationRequired;
	}
}
