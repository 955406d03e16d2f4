/*
 * Holds the preference key string used for the form language.
 */
package com.syrelio.mpilot_sf.constants;

public class PreferenceSettings {

	public static final String FORM_LANGUAGE = "Form_Language";
}
