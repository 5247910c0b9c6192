/*
 * Widget provider that starts PhoneCenterService on every update, clears all default shared
 * preferences and stops that service when the last widget is disabled, and removes each deleted
 * widget's per-widget keys. The service does the actual widget drawing; this class only starts and
 * stops it and tidies stored settings.
 */
package gdip.android.phonecentercommon;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

public class PhoneCenterWidgetProvider extends AppWidgetProvider {

	//========================================================================================================================	
	// ============ Debugging
		private final String LOC = this.getClass().getSimpleName();
	//========================================================================================================================

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {

		super.onUpdate(context, appWidgetManager, appWidgetIds);

		// Calls The Services Handling the Widget
		Intent intentService = new Intent(context.getApplicationContext(),
				PhoneCenterService.class);
		// Calling startService on a service that is already running delivers another start command
		// to it rather than creating a second instance.
		context.startService(intentService);

		if (PhoneCenterService.isDebug)
			Log.i("PhoneCenter", LOC + ": "
					+ "onUpdate(), # Of Widgets Beinging Updated: "
					+ appWidgetIds.length);
		
		
	}


	@Override
	public void onEnabled(Context context) {
	}

	@Override
	public void onDisabled(Context context) {
		
		if (PhoneCenterService.isDebug)
			Log.i("PhoneCenter", LOC + ": " + "onDisabled(), Stopping PhoneCenterService! ");
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// clear() removes every key in the default preferences, including the alarm, reset and
		// info-screen settings that carry no widget id, not only the per-widget ones.
		if(prefs.edit().clear().commit())
			if(PhoneCenterService.isDebug)
				Log.i("PhoneCenter", LOC + ": " + "All Preferences Cleared!");
		
		context.stopService(new Intent(context, PhoneCenterService.class));
		super.onDisabled(context);

	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		
		if (PhoneCenterService.isDebug)
			Log.i("PhoneCenter", LOC		+ ": " + "onDeleted()");
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		for(int appWidgetId: appWidgetIds){
			for(String key: Prefs.KEYS_SHARED){
				// Keys are stored as prefix plus widget id, e.g. WIDGET_VALID_42 for widget 42;
				// only the prefixes in KEYS_SHARED are removed here, so the keys without an id
				// survive a single widget's deletion.
				if(prefs.edit().remove(key + appWidgetId).commit())
					if(PhoneCenterService.isDebug)
						Log.i("PhoneCenter", LOC + ": " + key + appWidgetId + " Preference Deleted");
			}
		}
		
		super.onDeleted(context, appWidgetIds);
	}
	

}
