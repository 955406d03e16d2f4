/*
 * Decides whether a push message is shown, from one stored KEY_PUSH_RULE integer whose possible
 * values are the three constants.
 */
package com.syrelio.smart_field.app_rules;

import android.content.Context;

import java.util.HashMap;
import java.util.Iterator;

public class PushMessageRules extends ApplicationRules
{
	public static final int RULE_PUSH_SILENT = 1;
	public static final int RULE_PUSH_DISPLAYABLE = 2;
	public static final int RULE_CONFIGURABLE = 3;

	public PushMessageRules(Context context) throws NullPointerException
	{
		super(context);
	}

	public void configurePushMessages(HashMap<Integer, Integer> pushConfig)
	{
		if (dbSharedPreferences != null && pushConfig != null
				&& pushConfig.size() > 0)
		{
			Iterator<Integer> iterator = pushConfig.keySet().iterator();
			if (iterator.hasNext())
			{
				Integer key = iterator.next();
				Integer value = pushConfig.get(key);
			}
		}
	}

	/**
	 * The result depends only on the stored rule. Only RULE_PUSH_DISPLAYABLE (2) returns false;
	 * rules 1 and 3, any other stored value, and missing preferences all give true.
	 */
	public boolean isPushSilent(int pushId)
	{
		if (dbSharedPreferences != null)
		{
			// By default, all push messages are SILENT.
			int rule = dbSharedPreferences.getInt("KEY_PUSH_RULE",
					RULE_PUSH_SILENT);

			if (rule == RULE_PUSH_SILENT)
			{
				return true;
			}
			else if (rule == RULE_PUSH_DISPLAYABLE)
			{
				return false;
			}
			else
			{
				return true;
			}
		}
		else
		{
			return true;
		}
	}
}
