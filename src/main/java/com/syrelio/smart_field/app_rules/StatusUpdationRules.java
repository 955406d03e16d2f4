/*
 * Returns the stored status-update rule as one of the three constants. It falls back to
 * RULE_STATUS_BY_CLIENT (1) when the key is absent or no preferences exist.
 */
package com.syrelio.smart_field.app_rules;

import android.content.Context;

public class StatusUpdationRules extends ApplicationRules
{
	public static final int RULE_STATUS_BY_CLIENT = 1;
	public static final int RULE_STATUS_BY_SERVER = 2;
	public static final int RULE_STATUS_BY_CLIENT_AND_SERVER = 3;

	public StatusUpdationRules(Context context) throws NullPointerException
	{
		super(context);
	}

	public int getStatusUpdateRule()
	{
		if (dbSharedPreferences != null)
		{
			return dbSharedPreferences.getInt("KEY_LOCATION_TRACKING_RULE",
					RULE_STATUS_BY_CLIENT);
		}
		else
		{
			return RULE_STATUS_BY_CLIENT;
		}
	}
}
