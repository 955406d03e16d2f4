/*
 * Shows the language names from a string-array resource as a single-choice list. When one is
 * tapped, it maps the display name to a language code and hands both to
 * TeampPilotApplication.setAppLanguageConfiguration, then returns RESULT_OK and closes. onCreate
 * builds the list and registers the activity as its click listener; onItemClick chooses the code
 * and setAppLanguage does the storing and closing.
 */
package com.syrelio.smart_field.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.syrelio.smart_field.R;

import greendroid.app.GDActivity;
import greendroid.widget.ActionBar;

public class SelectLanguageActivity extends GDActivity implements AdapterView.OnItemClickListener {

    private static final String TAG = "SelectLanguageActivity";
    private ListView lstvwLanguages;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarContentView(R.layout.layout_select_language);
        getActionBars().setType(ActionBar.Type.Dashboard);
        String[] languages = getResources().getStringArray(R.array.languages);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_single_choice, languages);
        lstvwLanguages = (ListView) findViewById(R.id.lg_sf_lst_languages);
        lstvwLanguages.setAdapter(adapter);
        lstvwLanguages.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        lstvwLanguages.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent != null) {
            String language = (String) parent.getItemAtPosition(position);
            // Matching is on the exact display strings English, Hindi and Marathi; any other entry
            // falls through every branch, so nothing is stored and the screen stays open.
            if (language != null && !language.equals("")) {
                if (language.equals("English")) {
                    setAppLanguage("en", "English");
                } else if (language.equals("Hindi")) {
                    setAppLanguage("hi", "Hindi");
                } else if (language.equals("Marathi")) {
                    setAppLanguage("mr", "Marathi");
                }
            }
        }
    }

    private void setAppLanguage(String languageCode, String languageName) {
        TeampPilotApplication.setAppLanguageConfiguration(getApplicationContext(), languageCode, languageName);
        setResult(RESULT_OK);
        // finishActivity(1001) closes any activity this one started with that request code before
        // this screen finishes itself.
        finishActivity(1001);
        finish();
    }
}
