/*
 * Shows the entries of the themes array resource as a plain list, and a tap stores the tapped
 * row's text under "themeSelected" in the "WidgetPrefs" preferences. It then sends
 * MyWidgetProvider the widget update broadcast and closes, so the row text itself is the theme
 * name the provider reads back.
 */
package sg.solrodex.lozbatt;

import android.app.ListActivity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/** Lists the themes; the one picked is saved where MyWidgetProvider reads it. */
public class ThemeActivity extends ListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setListAdapter(ArrayAdapter.createFromResource(this, R.array.themes,
                android.R.layout.simple_list_item_1));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // commit() writes synchronously, so the new name is stored before the broadcast below
        // makes the provider read it.
        getSharedPreferences("WidgetPrefs", Context.MODE_MULTI_PROCESS).edit()
                .putString("themeSelected", l.getItemAtPosition(position).toString()).commit();

        // The same broadcast as a tap on the widget, so every placed widget redraws now.
        Intent intent = new Intent(this, MyWidgetProvider.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        sendBroadcast(intent);
        finish();
    }
}
