/*
 * Base class for the rule classes. Its constructor fetches the shared logger and, given a non-null
 * Context, keeps that Context and opens a DBSharedPreferences on it. Subclasses read all their
 * settings from that DBSharedPreferences.
 */
package com.syrelio.smart_field.app_rules;

import android.content.Context;

import com.syrelio.logging.AppLogging;
import com.syrelio.smart_field.database_shared_preferences.DBSharedPreferences;

public class ApplicationRules
{
	protected Context context;
	protected DBSharedPreferences dbSharedPreferences;
	protected AppLogging appLogging;

	public ApplicationRules(Context context) throws NullPointerException
	{
		appLogging = AppLogging.getInstance();
		if (context != null)
		{
			this.context = context;
			dbSharedPreferences = new DBSharedPreferences(context);
		}
		else
			throw new NullPointerException("Context required.");
	}
}
