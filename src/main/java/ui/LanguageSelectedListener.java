/*
 * Stores the locale string of the chosen spinner entry on the app and passes it to the navigation
 * widget when one exists.
 */
package ui;

import sdk.LocationWidget;

import android.view.View;
import android.widget.AdapterView;

import cn.zalleno.deliveryexample.MainActivity;

public final class LanguageSelectedListener implements AdapterView.OnItemSelectedListener {
    public final String[] languages;
    public final MainActivity activity;

    public LanguageSelectedListener(MainActivity activity, String[] languages) {
        this.activity = activity;
        this.languages = languages;
    }

    @Override
    public final void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {
        // 示例页语言选择
        // position indexes languages, so the array must follow the spinner's item order.
        String locale = this.languages[position];
        activity.app.language = locale;
        LocationWidget navigationView = activity.navigationView;
        // Before the widget exists, only app.language changes.
        if (navigationView != null) {
            navigationView.setLanguage(locale);
        }
    }

    /**
     * Having nothing selected leaves the last language in place.
     */
    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
    }
}
