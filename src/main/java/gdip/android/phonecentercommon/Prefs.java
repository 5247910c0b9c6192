/*
 * Widget configuration screen: it reads the widget id from the launching intent and builds the
 * preference hierarchy in code, with keys suffixed by that id for appearance and display options
 * and unsuffixed keys for alarm, reset and info-screen settings. Most options are disabled unless
 * the isPro resource is true. The activity result starts as RESULT_CANCELED; pressing back
 * switches it to RESULT_OK and stores a valid flag for the widget. onPause then checks that flag:
 * without it the widget id is deleted from the host, with it the running service is asked to
 * redraw.
 */
package gdip.android.phonecentercommon;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import gdip.android.Util;
import gdip.android.numberpicker.NumberPickerPreference;

import java.util.Arrays;

public class Prefs extends PreferenceActivity {

	// ========================================================================================================================
	// ============ Debugging
	private final String LOC = this.getClass().getSimpleName();
	// ========================================================================================================================

	// ========================================================================================================================
	// ============ Preference Keys

	protected static final String KEY_PREFIX_VALID = "WIDGET_VALID_";
	protected static final String KEY_PREFIX_BACKGROUND = "WIDGET_BACKGROUND_";
	protected static final String KEY_PREFIX_TEXT_COLOR = "WIDGET_TEXT_COLOR_";
	protected static final String KEY_PREFIX_CARRIER_CHKBOX = "WIDGET_CARRIER_";
	protected static final String KEY_PREFIX_NETWORK_CHKBOX = "WIDGET_NETWORK_";
	protected static final String KEY_PREFIX_GENERATION_CHKBOX = "WIDGET_GENERATION_";
	protected static final String KEY_PREFIX_STRENGTH_CHKBOX = "WIDGET_STRENGTH_";
	/**
	 * This key and the next three are set on preferences without a widget id appended, so one
	 * stored value is shared by all widgets despite the PREFIX name.
	 */
	protected static final String KEY_PREFIX_DATA_ALARM_CHKBOX = "WIDGET_DATA_ALARM";
	protected static final String KEY_PREFIX_AUTO_RESET_CHKBOX = "WIDGET_AUTO_RESET";
	protected static final String KEY_PREFIX_AUTO_RESET_DAY = "WIDGET_AUTO_RESET_DAY";	
	protected static final String KEY_PREFIX_DATA_ALARM_LIMIT = "WIDGET_DATA_ALARM_LIMIT";
	protected static final String KEY_PREFIX_DATACOUNTER_CHKBOX = "WIDGET_DATACOUNTER_";
	protected static final String KEY_SHOW_INFO_SCREEN = "WIDGET_SHOW_INFO_SCREEN";
	
	
	/**
	 * Prefixes that the provider's onDeleted combines with a deleted widget's id to remove its
	 * stored values; the unsuffixed keys are left out so they outlive any single widget.
	 */
	protected static final String[] KEYS_SHARED = {	KEY_PREFIX_VALID,
													KEY_PREFIX_BACKGROUND,
													KEY_PREFIX_TEXT_COLOR,
													KEY_PREFIX_CARRIER_CHKBOX,
													KEY_PREFIX_NETWORK_CHKBOX,
													KEY_PREFIX_GENERATION_CHKBOX,
													KEY_PREFIX_STRENGTH_CHKBOX,
													KEY_PREFIX_DATACOUNTER_CHKBOX,
												};
	
	// ========================================================================================================================

	private int currentWidgetId;
	/**
	 * Result handed back to the widget host; it carries the widget id in every case, and its
	 * result code tells the host whether the configuration was accepted.
	 */
	private Intent resultValue;
	private boolean isPro = false;
	/**
	 * Application context, used for preference, widget manager and statistics file access from the
	 * listeners, the nested action classes and onPause.
	 */
	private Context context;

	@SuppressWarnings("deprecation")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.pref_layout);
		
		// This boolean resource decides, further down, whether the upgrade button shows and
		// whether the appearance, alarm and reset options are enabled.
		isPro = this.getResources().getBoolean(R.bool.isPro);
		context = this.getApplicationContext();
		
		if (PhoneCenterService.isDebug)
			Log.i("PhoneCenter", LOC + ": " + "onCreate(), inPro: " + isPro);
		

		// Get the intent from the calling activity
		Intent intent = this.getIntent();
		// get bundle
		Bundle extras = intent.getExtras();
		// get widget id. or 0 if none is found
		if (extras != null) {
			// If the launching intent has no extras at all, currentWidgetId stays at the field
			// default 0; INVALID_APPWIDGET_ID is used only when extras exist without the id.
			currentWidgetId = extras.getInt(
					AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
			
			if (PhoneCenterService.isDebug)
				Log.i("PhoneCenter", LOC + ": " + "Widget Id: "
						+ currentWidgetId);
		}

		// CREATE A RESULT INTENT AND SET RESULT_CANCELED
		resultValue = new Intent();
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
				currentWidgetId);
		// Setting RESULT_CANCELED up front means that leaving the screen any way other than the
		// back key reports cancellation to the widget host.
		this.setResult(RESULT_CANCELED, resultValue);

		// This creates the small upgrade button on top right of screen.
		ImageButton imgBt = (ImageButton) this.findViewById(R.id.imageButton2);
		if (!isPro) {
			imgBt.setBackgroundColor(Color.TRANSPARENT);
			imgBt.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent(
							Intent.ACTION_VIEW,
							Uri.parse("market://details?id=gdip.android.phonecenterpro"));
					startActivity(i);

				}
			});
		} else {
			imgBt.setVisibility(View.GONE);
		}

		// Actual preferences will be done here...
		PreferenceScreen root = getPreferenceManager().createPreferenceScreen(
				this);

		// ===========Category: Appearance========================
		PreferenceCategory fieldCat = new PreferenceCategory(this);
		fieldCat.setTitle("Widget Appearance");
		root.addPreference(fieldCat);

		// ===============Text Color=============

		ListPreference textColorListP = new ListPreference(this);
		textColorListP.setTitle(R.string.textcolor_list_title);
		// Appending the widget id gives each widget its own stored color, e.g. WIDGET_TEXT_COLOR_7
		// for widget 7.
		textColorListP.setKey(KEY_PREFIX_TEXT_COLOR + currentWidgetId);
		textColorListP.setDialogIcon(R.drawable.ic_menu_emoticons);
		textColorListP.setEntries(R.array.textcolor_list_items);
		textColorListP.setEntryValues(R.array.textcolor_list_items_values);
		textColorListP.setDialogTitle(R.string.textcolor_list_dialog_title);
		// The default is stored only when this key has no value yet, once the preference is
		// attached to the screen.
		textColorListP.setDefaultValue("black");

		fieldCat.addPreference(textColorListP);

		// ==============Background==============

		ListPreference backgroundListP = new ListPreference(this);
		backgroundListP.setTitle(R.string.background_list_title);
		backgroundListP.setKey(KEY_PREFIX_BACKGROUND + currentWidgetId);
		backgroundListP.setDialogIcon(R.drawable.ic_menu_emoticons);
		backgroundListP.setEntries(R.array.background_list_items);
		backgroundListP.setEntryValues(R.array.background_list_items_values);
		backgroundListP.setDialogTitle(R.string.background_list_dialog_title);
		backgroundListP.setDefaultValue("square_solid");
		try {
			// Picking a new background also overwrites this widget's text color with one matched
			// to it; returning true lets the background value itself be saved too.
			backgroundListP.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

				@Override
				public boolean onPreferenceChange(Preference preference,
						Object newValue) {
					changeToDefaultText((String) newValue);
					return true;
				}
			});
		} catch (Exception e) {

		}

		fieldCat.addPreference(backgroundListP);

		// =================Display Category============================

		PreferenceCategory displayCat = new PreferenceCategory(this);
		displayCat.setTitle("Data Displayed");
		root.addPreference(displayCat);

		// Cellular Network Name Checkbox

		CheckBoxPreference checkBoxPref = new CheckBoxPreference(this);
		checkBoxPref
				.setKey(Prefs.KEY_PREFIX_CARRIER_CHKBOX + currentWidgetId);
		checkBoxPref.setTitle("Carrier Name");
		checkBoxPref.setSummary("Show your cellular provider");
		// Each display checkbox is created checked and keyed with the widget id, so every widget
		// keeps its own set of choices.
		checkBoxPref.setChecked(true);

		displayCat.addPreference(checkBoxPref);

		// ====Cellular Network Type====

		checkBoxPref = new CheckBoxPreference(this);
		checkBoxPref
				.setKey(Prefs.KEY_PREFIX_NETWORK_CHKBOX + currentWidgetId);
		checkBoxPref.setTitle("Cellular Network Type");
		checkBoxPref.setSummary("Show real cellular network type");
		checkBoxPref.setChecked(true);

		displayCat.addPreference(checkBoxPref);

		// ===== Cellular Network Generation ====

		checkBoxPref = new CheckBoxPreference(this);
		checkBoxPref
				.setKey(Prefs.KEY_PREFIX_GENERATION_CHKBOX + currentWidgetId);
		checkBoxPref.setTitle("Network Generation");
		checkBoxPref.setSummary("Show 2G, 3G, 4G, etc...");
		checkBoxPref.setChecked(true);

		displayCat.addPreference(checkBoxPref);

		// ===== Cellular Signal Strength ====

		checkBoxPref = new CheckBoxPreference(this);
		checkBoxPref
				.setKey(Prefs.KEY_PREFIX_STRENGTH_CHKBOX + currentWidgetId);
		checkBoxPref.setTitle("Signal Strength");
		checkBoxPref.setSummary("Show current cellular strength in dBm's");
		checkBoxPref.setChecked(true);

		displayCat.addPreference(checkBoxPref);

		// ===== Data Counter ===============

		checkBoxPref = new CheckBoxPreference(this);
		checkBoxPref
				.setKey(Prefs.KEY_PREFIX_DATACOUNTER_CHKBOX + currentWidgetId);
		checkBoxPref.setTitle("Data Counter");
		checkBoxPref
				.setSummary("Show amount of data used since widget history");
		checkBoxPref.setChecked(true);

		displayCat.addPreference(checkBoxPref);

		// =================Category: Alarm========================
		PreferenceCategory alarmCat = new PreferenceCategory(this);
		alarmCat.setTitle("Cellular Data Usage Alarm");
		root.addPreference(alarmCat);

		// ===== Alarm for data usage===

		CheckBoxPreference alarmCheckBoxPref = new CheckBoxPreference(this);
		// No widget id on this key: the alarm switch is a single setting for all widgets.
		alarmCheckBoxPref.setKey(Prefs.KEY_PREFIX_DATA_ALARM_CHKBOX);
		alarmCheckBoxPref.setTitle("Data Alarm");
		alarmCheckBoxPref
				.setSummary("Show notification when data usage limit has been reached");
		alarmCheckBoxPref.setChecked(false);

		alarmCat.addPreference(alarmCheckBoxPref);

		// ====Alarm Limit====

		EditTextPreference alarmLimit = new EditTextPreference(this);
		alarmLimit.setKey(Prefs.KEY_PREFIX_DATA_ALARM_LIMIT);
		alarmLimit.setTitle("Data Usage Limit");
		alarmLimit.setSummary("Set Data Limit in MB");
		alarmLimit.setDialogTitle("Megabyte Limit:\n 1500 MB = 1.5 GB");
		// Stored when no limit is, so the dialog, which shows the stored value, opens with 1.
		alarmLimit.setDefaultValue("1");
		
		EditText editText = alarmLimit.getEditText();		
		// The text field is also seeded with 1 and limited to numeric input; the limit is stored
		// as a string of megabytes, e.g. "1500" for 1.5 GB.
		editText.setText("1");
		editText.setInputType(InputType.TYPE_CLASS_NUMBER);
		
		alarmCat.addPreference(alarmLimit);
		
		//=========Data Statistics Reset========
		PreferenceCategory resetDataCat = new PreferenceCategory(this);
		resetDataCat.setTitle("Statistics Data Reset");
		root.addPreference(resetDataCat);
		
		
		// ===== Auto Reset ===

		CheckBoxPreference alarmAutoResetCkBxPref = new CheckBoxPreference(this);
		alarmAutoResetCkBxPref.setKey(Prefs.KEY_PREFIX_AUTO_RESET_CHKBOX);
		alarmAutoResetCkBxPref.setTitle("Auto Reset");
		alarmAutoResetCkBxPref.setSummary("Auto reset data counter every month");
		alarmAutoResetCkBxPref.setChecked(false);

		resetDataCat.addPreference(alarmAutoResetCkBxPref);
		
		NumberPickerPreference autoResetDay = new NumberPickerPreference(this);
		autoResetDay.setKey(Prefs.KEY_PREFIX_AUTO_RESET_DAY);
		autoResetDay.setTitle("Auto Reset Day");
		autoResetDay.setSummary("Monthly day to auto reset data usage");
		autoResetDay.setDialogTitle("Select Day");		
		autoResetDay.setDefault(1);
		// Capping the day at 28 keeps the chosen reset day present in every month, February
		// included.
		autoResetDay.setRange(1, 28);
		
		resetDataCat.addPreference(autoResetDay);
		
		// ====Reset Network History====

		Preference resetNetHistory = new Preference(this);
		resetNetHistory.setTitle("Reset Network History");
		resetNetHistory.setSummary("Reset cellular network statistics");
		resetNetHistory.setKey("RESET_NET_HISTORY");
		// A click hands a ResetNetworkStats object and the dialog texts to Util.confirmationBox;
		// returning true marks the click as handled.
		resetNetHistory.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			public boolean onPreferenceClick(Preference pref) {
				resetNetworkData();
				return true;
			}

		});

		resetDataCat.addPreference(resetNetHistory);		

		// ====Reset Data Counter history====

		Preference resetData = new Preference(this);
		resetData.setTitle("Reset Data Counter");
		resetData.setSummary("Reset cellular data usage counter");
		resetData.setKey("RESET_DATA_HISTORY");
		// Same pattern as the network history entry, but with a ResetDataUsageCounter object as
		// the action.
		resetData.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			public boolean onPreferenceClick(Preference pref) {
				resetDataCounter();
				return true;
			}

		});

		resetDataCat.addPreference(resetData);

		// =====Misc Category========
		PreferenceCategory miscCat = new PreferenceCategory(this);
		miscCat.setTitle("Miscellaneous");
		root.addPreference(miscCat);
		
		//Show Statistics Information Screen
		
		checkBoxPref = new CheckBoxPreference(this);
		checkBoxPref.setKey(Prefs.KEY_SHOW_INFO_SCREEN);
		checkBoxPref.setTitle("Show Info Screen");
		checkBoxPref.setSummary("Display information screen when statistics screen is launched");
		checkBoxPref.setChecked(true);

		miscCat.addPreference(checkBoxPref);
		
		Preference resetWidgetIds = new Preference(this);
		resetWidgetIds.setTitle("Reset Widgets");
		resetWidgetIds.setSummary("This may help performance if upgrading from version 1.3.3 or previous. Widgets will have to be removed and re-added.");
		resetWidgetIds.setKey("RESET_WIDGET_IDS");
		// The click only routes to removeAllWidgetIds, which shows a confirmation box carrying a
		// RemoveWidgets action.
		resetWidgetIds.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference pref) {

				removeAllWidgetIds();			
				
				return true;
			}
		});
		
		miscCat.addPreference(resetWidgetIds);

		// =============== Apply PRO product restrictions to preferences

		if (!isPro) { 
			// if NOT PRO
			backgroundListP.setEnabled(false);
			// Together with the line above and those below, this disables every option except the
			// display checkboxes, the info screen switch and widget reset in the free build.
			textColorListP.setEnabled(false);
			alarmCheckBoxPref.setEnabled(false);
			alarmAutoResetCkBxPref.setEnabled(false);
			autoResetDay.setEnabled(false);
			alarmLimit.setEnabled(false);
			resetNetHistory.setEnabled(false);
			resetData.setEnabled(false);
		
		}

		// Show Menu
		this.setPreferenceScreen(root);
	}
	
	
	@Override
	public void onPause() {
		
		// onPause runs whenever the screen leaves the foreground, including after the finish() in
		// onBackPressed, so the valid flag committed there is already stored when it is read
		// below.
		super.onPause();
		
		if(PhoneCenterService.isDebug)
			Log.i("PhoneCenter", LOC + ": " + "onPause()");
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		
		/*
		 * Some initial logic. If the valid preference wasnt committed
		 * then the widget wasn't placed succesfully.
		 */
		
		if(!prefs.getBoolean(KEY_PREFIX_VALID + currentWidgetId, false)){
			// A widget with no valid flag, e.g. one whose screen was left with the home key rather
			// than back, has its id deleted from the host.
			removeWidgetId(currentWidgetId);		

		}			
		else
			PhoneCenterService.mainService.updateWidget(true);
		
		// Finishing on every pause means the screen is never resumed for a widget that was already
		// removed or accepted.
		finish();
		
	}

	@Override
	public void onBackPressed() {

		// Called when the user presses the back button of the screen.

		if (PhoneCenterService.isDebug)
			Log.i("PhoneCenter", LOC + ": " + "onBackPressed()");

		// behave as if the user presses RESULT_OK;
		this.setResult(RESULT_OK, resultValue);
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		SharedPreferences.Editor editor = prefs.edit();
		// The flag is keyed by widget id, e.g. WIDGET_VALID_3, and is what onPause checks; its
		// prefix is in KEYS_SHARED, so the provider removes it when the widget is deleted.
		editor.putBoolean(KEY_PREFIX_VALID + currentWidgetId, true);

		// commit() writes synchronously, so the flag is stored before finish() leads to onPause.
		editor.commit();
		
		finish();

	}

	private void resetDataCounter() {

		// The ResetDataUsageCounter object is handed over with this activity so the reset itself
		// lives in its execute method.
		Util.confirmationBox("Reset Data Usage Counter", "Are you sure?",
				"Data Usage Counter Reset", new ResetDataUsageCounter(), this);

	}

	private void resetNetworkData() {

		Util.confirmationBox("Reset Network History", "Are you sure?",
				"Network History Reset", new ResetNetworkStats(), this);

	}

	private void changeToDefaultText(String value) {

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();

		// Only the translucent background gets white text; every other value, e.g. square_solid,
		// gets black. The write goes straight to preferences under this widget's key.
		if (value.equals("translucent"))
			editor.putString(Prefs.KEY_PREFIX_TEXT_COLOR + currentWidgetId,
					"white");
		else
			editor.putString(Prefs.KEY_PREFIX_TEXT_COLOR + currentWidgetId,
					"black");

		
		editor.commit();
	}
	
	private void removeAllWidgetIds() {
		Util.confirmationBox("Remove Widgets", "You will have to remove and re-add widgets", "Widgets Reset", new RemoveWidgets(), this);
	}


	/**
	 * Clears the data usage figures in the StatInfo held by AppCommons, then writes that object to
	 * vstats.ser, the same object and file name ResetNetworkStats uses.
	 */
	private class ResetDataUsageCounter implements Util.PassMethod {
		public void execute() {
			AppCommons global = (AppCommons) getApplication();
			StatInfo siStats = global.statistics;
			
			siStats.resetDataUsage();
			siStats.writeStatisticsFile(context, "vstats.ser");
		}
	}

	/**
	 * Same flow as ResetDataUsageCounter, but it clears the network statistics before saving them.
	 */
	private class ResetNetworkStats implements Util.PassMethod {
		public void execute() {
			AppCommons global = (AppCommons) getApplication();
			StatInfo siStats = global.statistics;
			
			siStats.resetNetworkStats();
			siStats.writeStatisticsFile(context, "vstats.ser");
		}
	}
	
	private class RemoveWidgets implements Util.PassMethod {
		public void execute() {
			
			// Collects every id the widget manager lists for PhoneCenterWidgetProvider and deletes
			// each through a host created with id 0.
			AppWidgetManager mgr = AppWidgetManager.getInstance(context);
			
			ComponentName thisWidget = new ComponentName(context,
					PhoneCenterWidgetProvider.class);
			
			int[] appWidgetIds = mgr	.getAppWidgetIds(thisWidget);
			
			AppWidgetHost host = new AppWidgetHost(getApplicationContext(), 0);
			
			// The running service is told to mark all widgets for reinstall before the ids are
			// deleted; mainService is dereferenced here, so the service must be running.
			PhoneCenterService.mainService.setAllWidgetstoReInstall();
			
			for(int appWidgetId: appWidgetIds){
				if (PhoneCenterService.isDebug)
					Log.i("PhoneCenter", LOC + ": " + "Widget Id:  "
							+ appWidgetId + " cleared!");
				
				host.deleteAppWidgetId(appWidgetId);
			}
		}
	}
	
	

	private void removeWidgetId(int widgetId) {
		
		AppWidgetManager mgr = AppWidgetManager.getInstance(context);
		
		ComponentName thisWidget = new ComponentName(context,
				PhoneCenterWidgetProvider.class);
		
		int[] appWidgetIds = mgr.getAppWidgetIds(thisWidget);
		
		if (Arrays.asList((appWidgetIds)).contains(currentWidgetId))
			;
		
		if (PhoneCenterService.isDebug)
			Log.i("PhoneCenter", LOC + ": " + "Widget Id:  "
					+ widgetId + " cleared!");		
		// A host created with id 0 is used only to call deleteAppWidgetId for the given id, which
		// removes that widget id from the widget service.
		AppWidgetHost host = new AppWidgetHost(getApplicationContext(), 0);
		host.deleteAppWidgetId(widgetId);
	}

}
