/*
 * Reports login state from the stored IS_ALREADY_LOGGED_IN string. Only TRUE, after trimming
 * whitespace and matched case-sensitively, counts as logged in; a missing key defaults to FALSE.
 */
package com.syrelio.smart_field.app_rules;

import android.content.Context;

public class LoginRules extends ApplicationRules
{
	public LoginRules(Context context) throws NullPointerException
	{
		super(context);
	}

	public boolean isAlreadyLoggedIn()
	{
		if (dbSharedPreferences != null)
		{
			String isAlreadyLoggedIn = dbSharedPreferences.getString("IS_ALREADY_LOGGED_IN",
					"FALSE");
			if (isAlreadyLoggedIn != null
					&& isAlreadyLoggedIn
							.trim()
							.equals("TRUE"))
				return true;
			else
				return false;
		}
		else
			return false;
	}
}
