package gdip.android.phonecentercommon;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.TrafficStats;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.io.File;
import java.text.DateFormat;
import java.util.Calendar;

/**
 * Long-running service that follows signal strength and service state, keeps per-network-type
 * statistics and mobile data usage, and redraws every widget of this provider.
 */
public class PhoneCenterService extends Service {
	/** Version Dependent: **/
	protected static final boolean isGooglePlay = true;
	private static final int APP_ID = 9300;
	protected static final String PRO_WIDGET_MARKET_URL = "market://details?id=gdip.android.phonecenterpro";
	protected static final String PRO_WIDGET_APPSTORE_URL = "http://www.amazon.com/gp/mas/dl/android?p=gdip.android.phonecenterpro";
	private boolean isPro = false;
	/** General/Shared App Variables: **/
	protected static TelephonyManager tel;
	private MyPhoneStateListener myListener;
	protected static PhoneCenterService mainService;
	private Context context;
	private int OSversion;
	private final String LOC = getClass().getSimpleName(); // Logcat Identifier
	private final static String KEY_APP_VERSION = "APP_VERSION";
	private static final String KEY_AUTO_RESET_TRIGGERED = "AUTO_RESET_TRIGGERED";
	private static final String KEY_DATA_ALARM_TRIGGERED = "DATA_ALARM_TRIGGERED";
	protected static boolean isDebug = true; // true for debug mode

	/** Preference View Specific Variables: **/
	private StatInfo statistics;

	/** Widget View Specific Variables: **/
	protected static final String statFile = "vstats.ser"; // filename for stats
															// file
	protected static final String TAG = "PhoneCenter"; // Logcat Identifier

	/**
	 * Thresholds in dBm used by classifySignalStrength.
	 */
	protected static final int SIGNAL_HIGH_THRESHOLD = -77,
			SIGNAL_MEDIUM_THRESHOLD = -94;
	private int currentSignalState;
	private int sigStrength;
	protected final static String DATA_ALARM_FLAG = "DATA_ALRAM_FLAG";
	private final int SQUARE_FIVE_LAYOUT_ID = R.layout.square_layout_five,
			SQUARE_FOUR_LAYOUT_ID = R.layout.square_layout_four,
			SQUARE_THREE_LAYOUT_ID = R.layout.square_layout_three,
			SQUARE_TWO_LAYOUT_ID = R.layout.square_layout_two,
			SQUARE_ONE_LAYOUT_ID = R.layout.square_layout_one,
			SQUARE_EMPTY_LAYOUT_ID = R.layout.square_layout_empty,
			MINI_SIZE_LAYOUT_ID = R.layout.mini_layout,
			AIRPLANE_LAYOUT_ID = R.layout.airplane_mode_layout,
			TRAFFIC_LAYOUT_ID = R.layout.traffic_layout;

	/**
	 * Indexed by the number of checked fields, from 0 to 5. This array and
	 * square_clickable_layouts must stay in the same order.
	 */
	private final int[] square_layouts = { SQUARE_EMPTY_LAYOUT_ID,
			SQUARE_ONE_LAYOUT_ID, SQUARE_TWO_LAYOUT_ID, SQUARE_THREE_LAYOUT_ID,
			SQUARE_FOUR_LAYOUT_ID, SQUARE_FIVE_LAYOUT_ID };

	private final int SQUARE_FIVE_CLICKABLE_LAYOUT_ID = R.id.square_relativelayout_five,
			SQUARE_FOUR_CLICKABLE_LAYOUT_ID = R.id.square_relativelayout_four,
			SQUARE_THREE_CLICKABLE_LAYOUT_ID = R.id.square_relativelayout_three,
			SQUARE_TWO_CLICKABLE_LAYOUT_ID = R.id.square_relativelayout_two,
			SQUARE_ONE_CLICKABLE_LAYOUT_ID = R.id.square_relativelayout_one,
			SQUARE_EMPTY_CLICKABLE_LAYOUT_ID = R.id.square_relativelayout_empty,
			MINI_SIZE_CLICKABLE_LAYOUT_ID = R.id.relativeLayout2,
			AIRPLANE_CLICKABLE_LAYOUT_ID = R.id.airplane_linear_layout,
			TRAFFIC_CLICKABLE_LAYOUT_ID = R.id.traffic_rel_layout;

	private final int[] square_clickable_layouts = {
			SQUARE_EMPTY_CLICKABLE_LAYOUT_ID, SQUARE_ONE_CLICKABLE_LAYOUT_ID,
			SQUARE_TWO_CLICKABLE_LAYOUT_ID, SQUARE_THREE_CLICKABLE_LAYOUT_ID,
			SQUARE_FOUR_CLICKABLE_LAYOUT_ID, SQUARE_FIVE_CLICKABLE_LAYOUT_ID };

	private final int[] textViewIds_five = { R.id.topTv, R.id.upperTv,
			R.id.centerTv, R.id.lowerTv, R.id.bottomTv };
	private final int[] textViewIds_four = { R.id.four_topTv,
			R.id.four_upperTv, R.id.four_lowerTv, R.id.four_bottomTv };
	private final int[] textViewIds_three = { R.id.three_topTv,
			R.id.three_centerTv, R.id.three_bottomTv };
	private final int[] textViewIds_two = { R.id.two_topTv, R.id.two_bottomTv };
	private final int[] textViewIds_one = { R.id.one_centerTv };
	/**
	 * Indexed by rows - 1: entry 0 holds the one-row ids and entry 4 the five-row ids.
	 */
	private final int[][] textViewIds = { textViewIds_one, textViewIds_two,
			textViewIds_three, textViewIds_four, textViewIds_five };
	private final int TRAFFIC_TEXTVIEW_ID = R.id.traffic_tv;

	/**
	 * AUTO_SAVE_PER_CHANGES is the number of readings between saves. LITE_HISTORY_DURATION is 48
	 * hours in milliseconds.
	 */
	private final int SIGNAL_HIGH = 3, SIGNAL_MEDIUM = 2, SIGNAL_LOW = 1,
			AUTO_SAVE_PER_CHANGES = 10, LITE_HISTORY_DURATION = 172800000; // number
																			// of
																			// milliseconds
																			// in
																			// 48
																			// hours

	/** Other Variables: **/
	private String carrierName = "?";
	/**
	 * networkType holds a TelephonyManager network type. lastGenerationId holds the last
	 * generation drawn by the compact layout.
	 */
	private int networkType = 0, lastGenerationId = 0;
	private boolean isAirplaneMode = false;

	/*
	 * Overridden Method for when Service is created
	 * @see android.app.Service#onCreate()
	 */
	@Override
	public void onCreate() {
		// The pro or lite behaviour comes from a boolean resource, not from isGooglePlay.
		isPro = getResources().getBoolean(R.bool.isPro);
		context = getApplicationContext();
		// Static reference to the running instance, set on every create.
		mainService = this;
		isDebug = isDebugMode(context);
		if (isDebug) {
			// Print OnCreate and Major Decision Events
			Log.i(TAG, LOC + ": " + "onCreate()");
			Log.i(TAG, LOC + ": " + "isPro: " + isPro);
		}
		AppCommons global = (AppCommons) getApplication();
		statistics = global.statistics;
		OSversion = Integer.valueOf(Build.VERSION.SDK);
		try {
			int versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = prefs.edit();
			int storedVersion = prefs.getInt(KEY_APP_VERSION, 0);
			// The stored version defaults to 0, so a first install as well as any update sets the
			// info-screen flag.
			if (versionCode != storedVersion) {
				/** Set Shared Preferences for Version # **/
				editor.putInt(KEY_APP_VERSION, versionCode);
				editor.putBoolean("WIDGET_SHOW_INFO_SCREEN", true);
				editor.commit();
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, LOC + ": " + e.getMessage());
		}
		myListener = new MyPhoneStateListener();
		tel = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// Build.VERSION.SDK is a string. Below API 7 only the single-ASU callback exists, so the
		// older listen flag is used there.
		if (OSversion < Build.VERSION_CODES.ECLAIR_MR1) {
			tel.listen(myListener,
					PhoneStateListener.LISTEN_SIGNAL_STRENGTH
							| PhoneStateListener.LISTEN_SERVICE_STATE);
		} else {
			tel.listen(myListener,
					PhoneStateListener.LISTEN_SIGNAL_STRENGTHS
							| PhoneStateListener.LISTEN_SERVICE_STATE);
		}
		/** Deletes Old Non-Versioned Statistics File if Any **/
		File nonVerFile = context.getFileStreamPath("stats.ser");
		if (nonVerFile.exists()) {
			nonVerFile.delete();
		}
		restoreState();
	}

	/*
	 * Overridden Method for when Service is destroyed
	 * @see android.app.Service#onDestroy()
	 */
	@Override
	public void onDestroy() {
		if (isDebug) {
			// Print OnDestroy and Major Decision Events
			Log.i(TAG, LOC + ": " + "onDestroy()");
		}
		// Stats are saved before the listener is removed, so readings up to shutdown are kept.
		statistics.writeStatisticsFile(context, statFile);
		tel.listen(myListener, PhoneStateListener.LISTEN_NONE);
	}

	/*
	 * Overridden Method for when a Client Binds to the Service
	 * @see android.app.Service#onBind(android.content.Intent)
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/*
	 * Overridden Method for Starting Service
	 * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (isDebug) {
			// Print OnStart and Major Decision Events
			Log.i(TAG, LOC + ": " + "onStartCommand()");
		}
		/** Set up of persistent objects **/
		if (statistics.reset) {
			restoreState();
		}
		updateWidget(true);
		// START_STICKY lets the system restart the service after it is killed. The intent is not
		// read, so a null intent on restart has no effect.
		return START_STICKY;
	}

	/**
	 * Simple method returns if app is debuggable or not.
	 * *Used for log debugging and print statements
	 * 
	 * @param context
	 *            - The Service Context
	 * @return Returns true if debuggable otherwise false
	 */
	public static boolean isDebugMode(Context context) {
		// If the package lookup fails, debug logging stays on.
		boolean isDebug = true;
		PackageManager pm = context.getPackageManager();
		try {
			ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), 0);
			isDebug = (0 != (ai.flags & ApplicationInfo.FLAG_DEBUGGABLE));
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "isDebugMode static method: " + e.getMessage());
		}
		return isDebug;
	}

	/**
	 * Restores previously saved Statistics File, if any. *Is executed when the
	 * service initially opens and when something problematic occurs during
	 * operations.
	 */
	private void restoreState() {
		File file = context.getFileStreamPath(statFile);
		boolean isFileReadOk = true;
		boolean fileExists = file.exists();
		if (fileExists) {
			isFileReadOk = statistics.readFileStats(context, statFile);
		}
		// A file that fails to read is deleted and all data is reset, so one bad file does not
		// fail every later start.
		if (!isFileReadOk) {
			if (isDebug) {
				// Issue with Serialization of file
				Log.i(TAG, LOC + ": " + "Statistics file read failed");
			}
			Toast.makeText(getBaseContext(),
					"Statistics file corrupt, statistics reset",
					Toast.LENGTH_LONG).show();
			file.delete(); // Get Rid of Corrupt File
			statistics.resetAllData();
			fileExists = false;
		} else {
			if (isDebug) {
				// Statistics File Read Ok
				Log.i(TAG, LOC + ": " + "Statistics File Read Ok");
			}
		}
		// A fresh start sets the traffic baseline to the current counters, so only traffic from
		// now on is counted. -1 marks a device without mobile byte counts.
		if (!fileExists) { // File not Found, Run has to Start New
			if (isDebug) {
				Log.i(TAG, LOC + ": "
						+ "Statistics File Not Found, New Statistics Start");
			}
			// Check if Devices Supports Bytes Count Ability
			if (TrafficStats.getMobileRxBytes() == TrafficStats.UNSUPPORTED
					|| TrafficStats.getMobileTxBytes() == TrafficStats.UNSUPPORTED) {
				statistics.longByteCounter = -1L; // Device Doesn't Support
			} else {
				statistics.initialBytes = (TrafficStats.getMobileRxBytes() + TrafficStats
						.getMobileTxBytes());
			}
		}
		// onStartCommand and the listener call this again whenever statistics.reset is set.
		statistics.reset = false;
	}

	/**
	 * Stops Service by Deregistering PhoneStateListener and calling the built-in
	 * stopself() method *Used When Critical Errors Occur *
	 */
	protected void stopService() {
		tel.listen(myListener, PhoneStateListener.LISTEN_NONE);
		this.stopSelf();
	}

	/**
	 * Private PhoneStateListener Class **Monitors Connectivity State and Signal
	 * Strength for Widget
	 */

	private class MyPhoneStateListener extends PhoneStateListener {

		/** Not Preferred but Fallback Used for Compatability With Phones Below API 7 **/
		@Override
		public void onSignalStrengthChanged(int asu) {
			super.onSignalStrengthChanged(asu);
			// Only networkType is refreshed here. Statistics and the widget change only through
			// onSignalStrengthsChanged.
			networkType = tel.getNetworkType(); // Don't Think This is
												// Necessary, but Better Safe
												// Than Sorry!
		}

		/** Google Preferred Listener **/
		@Override
		public void onSignalStrengthsChanged(SignalStrength signalStrength) {
			if (isDebug) {
				// Executing Signal Strength Listener Method
				Log.i(TAG, LOC + ": " + "onSignalStrengthsChanged()");
			}
			super.onSignalStrengthsChanged(signalStrength);
			if (statistics.reset) {
				restoreState();
			}
			/** Check For 48 Hour Increment if on Lite Version **/
			if (!isPro) {
				Calendar currentDate = Calendar.getInstance();
				// 172,800,000 ms is 48 * 3600 * 1000. Without the pro flag, all statistics are
				// wiped and saved once statsSince is older than that.
				if ((currentDate.getTimeInMillis() - statistics.statsSince.getTime()) > LITE_HISTORY_DURATION) {
					if (isDebug) {
						// Lite Version Auto-48 Hour Increment Reset
						Log.i(TAG, LOC + ": " + "Lite version data reset");
					}
					statistics.resetAllData();
					statistics.writeStatisticsFile(context, statFile);
				}
			}
			try {
				// networkType is used directly as the first index into statistics.stats. Any
				// exception in this block, including an index out of range, ends in the catch
				// below, which stops the whole service.
				networkType = tel.getNetworkType();
				/** Get Name of Current Carrier **/
				carrierName = tel.getNetworkOperatorName().split(" ")[0].trim();
				/** Write Stats to File Every 10 Statistics Changes **/
				if (statistics.stats[networkType][StatInfo.DATA_POINTS] > 0
						&& !statistics.reset
						&& statistics.stats[networkType][StatInfo.DATA_POINTS] % AUTO_SAVE_PER_CHANGES == 0) {
					if (isDebug) {
						// Preventing Auto-Save Feature from Saving Stats
						Log.i(TAG, LOC + ": " + "Prevent Stat Saving");
					}
					// The check runs before the count is incremented, so the file is written when
					// this network type's count reaches 10, 20, 30 and so on, never at 0.
					statistics.writeStatisticsFile(context, statFile);
				}
				/*	Increment Number of Reads Counter for Respective Connection Type */
				statistics.stats[networkType][StatInfo.DATA_POINTS]++;
				statistics.evdo_dBm = signalStrength.getEvdoDbm();
				statistics.cdma_dBm = signalStrength.getCdmaDbm();
				statistics.gsm_asu = signalStrength.getGsmSignalStrength();
				statistics.evdo_ecio = signalStrength.getEvdoEcio();
				statistics.cdma_ecio = signalStrength.getCdmaEcio();
				statistics.evdo_snr = signalStrength.getEvdoSnr();
				statistics.gsm_ber = signalStrength.getGsmBitErrorRate();

				if (isDebug) {
					// Print all Signal Strength Types
					Log.i(TAG, LOC + ": " + "All Values: EVDO= "
							+ signalStrength.getEvdoDbm() + ", CDMA= "
							+ signalStrength.getCdmaDbm() + ", GSM= "
							+ signalStrength.getGsmSignalStrength());
				}

				if (signalStrength.isGsm()) {
					if (signalStrength.getGsmSignalStrength() != 99) { // If
																		// Signal
																		// Strength
																		// is
																		// not
																		// 'unknown'
						/*
						 * Converts the ASU value to dBm for the signal
						 * strength
						 */
						int gsmVal = (signalStrength.getGsmSignalStrength() * 2) - 113;
						// asu 31 gives 31*2-113 = -51 dBm and asu 0 gives -113. Values outside
						// -160..0 are dropped without touching the stats or the widget.
						if (gsmVal > 0 || gsmVal < -160) {
							/* In an Invalid Range */
						} else {
							// Updating Statistics
							if (gsmVal > statistics.stats[networkType][StatInfo.SIG_MAX]
									|| statistics.stats[networkType][StatInfo.SIG_MAX] == 0) {
								/** Better Signal than Current Best Read **/
								statistics.stats[networkType][StatInfo.SIG_MAX] = gsmVal;
							}
							// SIG_MAX and SIG_MIN start at 0, meaning no reading yet, so the first
							// valid value fills both best and worst. SIG_SUM keeps a running sum of
							// valid readings in dBm.
							if (gsmVal < statistics.stats[networkType][StatInfo.SIG_MIN]
									|| statistics.stats[networkType][StatInfo.SIG_MIN] == 0) {
								/** Worse Signal than Current Worst Read **/
								statistics.stats[networkType][StatInfo.SIG_MIN] = gsmVal;
							}
							sigStrength = gsmVal;

							// Helper Method that Converts Signal Strength into
							// States
							int classifiedSignalStrength = classifySignalStrength(gsmVal);
							if (classifiedSignalStrength != currentSignalState) {
								/*
								 * Signal Strength Change Initiating Graphical
								 * Update
								 */
								currentSignalState = classifiedSignalStrength;
								updateWidget(true);
							} else {
								updateWidget(true);
							}
							/** Adding to Total for Averaging Later **/
							statistics.stats[networkType][StatInfo.SIG_SUM] += gsmVal;
						}
					}
				} else if (!signalStrength.isGsm()) {
					/** Grabs EVDO **/
					if (networkType == TelephonyManager.NETWORK_TYPE_EVDO_0
							|| networkType == TelephonyManager.NETWORK_TYPE_EVDO_A
							|| networkType == TelephonyManager.NETWORK_TYPE_EVDO_B) {
						// If the EVDO dBm is outside -160..0, the CDMA dBm is tried instead. The
						// branch below does the same in the other direction.
						int evdoVal = signalStrength.getEvdoDbm(); // Get EVDO Value for Signal Strength
						if (evdoVal > 0 || evdoVal < -160) {
							evdoVal = signalStrength.getCdmaDbm(); // Set EVDO Value to Another Read as Backup
						}
						if (evdoVal > 0 || evdoVal < -160) {
							/* In an Invalid Range */
						} else {
							// Updating Statistics
							if (evdoVal > statistics.stats[networkType][StatInfo.SIG_MAX]
									|| statistics.stats[networkType][StatInfo.SIG_MAX] == 0) {
								/** Better Signal than Current Best Read **/
								statistics.stats[networkType][StatInfo.SIG_MAX] = evdoVal;
							}
							if (evdoVal < statistics.stats[networkType][StatInfo.SIG_MIN]
									|| statistics.stats[networkType][StatInfo.SIG_MIN] == 0) {
								/** Worse Signal than Current Worst Read **/
								statistics.stats[networkType][StatInfo.SIG_MIN] = evdoVal;
							}
							sigStrength = evdoVal;

							// Helper Method that Converts Signal Strength into
							// States
							int classifiedSignalStrength = classifySignalStrength(evdoVal);
							if (classifiedSignalStrength != currentSignalState) {
								/*
								 * Signal Strength Change Initiating Graphical
								 * Update
								 */
								currentSignalState = classifiedSignalStrength;
								updateWidget(true);
							} else {
								updateWidget(true);
							}
							/** Adding to Total for Averaging Later **/
							statistics.stats[networkType][StatInfo.SIG_SUM] += evdoVal;
						}
					} else {

						int cdmaVal = signalStrength.getCdmaDbm(); // Get Cdma Value for Signal Strength
						if (cdmaVal > 0 || cdmaVal < -160) {
							cdmaVal = signalStrength.getEvdoDbm(); // Set Cdma Value to Another Read as Backup
						}
						if (cdmaVal > 0 || cdmaVal < -160) {
							/* In an Invalid Range */
						} else {
							// Updating Statistics
							if (cdmaVal > statistics.stats[networkType][StatInfo.SIG_MAX]
									|| statistics.stats[networkType][StatInfo.SIG_MAX] == 0) {
								/** Better Signal than Current Best Read **/
								statistics.stats[networkType][StatInfo.SIG_MAX] = cdmaVal;
							}
							if (cdmaVal < statistics.stats[networkType][StatInfo.SIG_MIN]
									|| statistics.stats[networkType][StatInfo.SIG_MIN] == 0) {
								/** Worse Signal than Current Worst Read **/
								statistics.stats[networkType][StatInfo.SIG_MIN] = cdmaVal;
							}
							sigStrength = cdmaVal;

							// Helper Method that Converts Signal Strength into
							// States
							int classifiedSignalStrength = classifySignalStrength(cdmaVal);
							if (classifiedSignalStrength != currentSignalState) {
								/*
								 * Signal Strength Change Initiating Graphical
								 * Update
								 */
								currentSignalState = classifiedSignalStrength;
								updateWidget(true);
							} else {
								updateWidget(true);
							}
							/** Adding to Total for Averaging Later **/
							statistics.stats[networkType][StatInfo.SIG_SUM] += cdmaVal;
						}
					}
				}
			} catch (Exception e) {
				// Something Happened During the Signal Strengths Changed
				// Method-Recover
				Log.e(TAG, LOC + ": " + e.getMessage());
				stopService();
			}
		}

		@Override
		public void onServiceStateChanged(ServiceState serviceState) {
			if (isDebug) {
				// All Service States
				Log.i(TAG, LOC + ": " + "Service State: "
						+ serviceState.getState());
			}
			switch (serviceState.getState()) {
			case ServiceState.STATE_IN_SERVICE:
				isAirplaneMode = false;
				updateWidget(true);
				break;
			// Losing service leaves the widget as it is. Only the other states trigger a redraw.
			case ServiceState.STATE_OUT_OF_SERVICE:
				isAirplaneMode = false;
				break;
			case ServiceState.STATE_EMERGENCY_ONLY:
				isAirplaneMode = false;
				updateWidget(true);
				break;
			case ServiceState.STATE_POWER_OFF:
				isAirplaneMode = true;
				updateWidget(true);
				break;
			default:
				// No Other States Exist
				break;
			}
		}

	}

	/*
	 * Main method for Updating Widget **Updating Graphic Appearance and
	 * Manually Updating Widget **Ensures all Text is Up to Date Even If Error
	 * Occurs with onSigStrengthsChanged()
	 */
	protected void updateWidget(boolean updateBackground) {
		dataCalculater(); // Load and Calculate Data Connection Information

		/** Get Array of All Widget IDs **/
		AppWidgetManager appWidgetManager = AppWidgetManager
				.getInstance(context);
		ComponentName thisWidget = new ComponentName(context,
				PhoneCenterWidgetProvider.class);
		int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
		/** Widgets Exist **/
		if (appWidgetIds != null && appWidgetIds.length > 0) {
			RemoteViews remoteViews;
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor;
			String layout, networkStrengthColor;
			boolean isDataAlarmTriggered = false;
			// The auto reset and the alarm are evaluated once per update, before the loop. The
			// first widget's id is the one put in the notification intents.
			if (prefs.getBoolean("WIDGET_AUTO_RESET", false)) {
				/** If Data Alarm Enabled for Data Usage Auto Reset **/
				dataUsageAutoReset(prefs, appWidgetIds[0]);
			} else if (prefs.getBoolean(KEY_AUTO_RESET_TRIGGERED, false)) {
				/** If Auto Data Reset Turned Off Need to Update Shared Preferences **/
				editor = prefs.edit();
				editor.putBoolean(KEY_AUTO_RESET_TRIGGERED, false);
				editor.commit();
			}

			if (prefs.getBoolean("WIDGET_DATA_ALARM", false)) {
				/** If Data Alarm Enabled **/
				isDataAlarmTriggered = isDataAlarmTriggered(prefs,
						appWidgetIds[0]);
			} else if (prefs.getBoolean(KEY_DATA_ALARM_TRIGGERED, false)) {
				/**
				 * If Data Alarm Turned Off Need to Update Shared Preferences
				 **/
				editor = prefs.edit();
				editor.putBoolean(KEY_DATA_ALARM_TRIGGERED, false);
				editor.commit();
			}
			/** Loop Through Each Widget and Update Them **/
			for (int widgetId : appWidgetIds) {
				remoteViews = null;
				// POWER_OFF from the service state listener overrides each widget's stored layout
				// with the airplane layout.
				if (isAirplaneMode) {
					layout = "airplaneMode";
				} else {
					// A widget with no stored background gets "error", which matches no branch
					// below and leaves remoteViews null.
					layout = prefs.getString("WIDGET_BACKGROUND_" + widgetId,
							"error");
				}
				if (isDebug) {
					// Printing Layout with Respective WidgetId #
					Log.i(TAG, LOC + ": " + "Layout: " + layout
							+ " for WidgetId # " + widgetId);
				}
				networkStrengthColor = prefs.getString("WIDGET_TEXT_COLOR_"
						+ widgetId, "black");
				/** Opens Stats Activity When Widget is Clicked **/
				Intent statsIntent = new Intent(context, Statistics.class);
				// Intents that differ only in extras share one PendingIntent, so the widget id is
				// also passed as the request code, and FLAG_CANCEL_CURRENT replaces any older one.
				// Each widget then opens Statistics with its own id and the current alarm flag.
				statsIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
				if (isDataAlarmTriggered) {
					statsIntent.putExtra(DATA_ALARM_FLAG, true);
				} else {
					statsIntent.putExtra(DATA_ALARM_FLAG, false);
				}
				/** Sets pendingIntent to be PendingIntent.FLAG_CANCEL_CURRENT **/
				PendingIntent pendingIntent = PendingIntent
						.getActivity(context, widgetId, statsIntent,
								PendingIntent.FLAG_CANCEL_CURRENT);
				/** Switch Statement Depending on Type of Layout **/
				if (layout.equals("square_solid")
						|| layout.equals("translucent")
						|| layout.equals("borderless")) {
					// Square Layout Section
					String[] values = { carrierName,
							NetworkTypes.networkName(networkType),
							"(" + NetworkTypes.generation(networkType) + ")",
							(sigStrength != 0 ? sigStrength + "dBm" : "?"),
							dataCounterToString(statistics.longByteCounter) };
					boolean[] dataChkBox = {
							prefs.getBoolean("WIDGET_CARRIER_" + widgetId, true),
							prefs.getBoolean("WIDGET_NETWORK_" + widgetId, true),
							prefs.getBoolean("WIDGET_GENERATION_" + widgetId, true),
							prefs.getBoolean("WIDGET_STRENGTH_" + widgetId, true),
							prefs.getBoolean("WIDGET_DATACOUNTER_" + widgetId, true) };

					int chkPos = 0, rows = 0;
					for (boolean value : dataChkBox) {
						if (value) {
							rows++;
						}
					}
					// rows counts the checked fields, from 0 to 5, and picks both the layout and
					// its clickable root from the two parallel arrays. With only carrier and
					// strength checked, rows is 2 and square_layout_two is used.
					remoteViews = new RemoteViews(context.getPackageName(),
							square_layouts[rows]);
					remoteViews.setOnClickPendingIntent(
							square_clickable_layouts[rows], pendingIntent);
					if (rows != 0) { // If at Least 1 Field is Checked in
										// Preferences
						/** Main Loop for Setting Text for Square Layouts **/
						chkPos = 0;
						// The i-th text view gets the i-th checked field, and chkPos resumes the
						// scan just past the field last placed. With only fields 0 and 3 checked,
						// two_topTv shows values[0] and two_bottomTv shows values[3]. textViewIds
						// is read at rows-1 because it has no entry for zero rows.
						for (int i = 0; i < rows; i++) {
							for (int x = chkPos; x < dataChkBox.length; x++) {
								if (dataChkBox[x]) {
									remoteViews.setTextViewText(
											textViewIds[rows - 1][i],
											values[x]);
									// Non-borderless layouts use the configured text color.
									// Borderless layouts instead color text by signal state, and
									// only when updateBackground is true.
									if (!layout.equals("borderless")) {
										remoteViews.setTextColor(
												textViewIds[rows - 1][i],
												Color.parseColor(networkStrengthColor));
									} else if (updateBackground) {
										remoteViews.setInt(
												square_clickable_layouts[rows],
												"setBackgroundResource",
												R.drawable.trans_background);
										if (currentSignalState == SIGNAL_HIGH) {
											// Green for High Signal Strength
											remoteViews.setTextColor(
													textViewIds[rows - 1][i],
													Color.GREEN); // Hex Value FF00FF00
										} else if (currentSignalState == SIGNAL_MEDIUM) {
											// Yellow for Medium Signal Strength
											remoteViews.setTextColor(
													textViewIds[rows - 1][i],
													Color.YELLOW); // Hex Value FFFFFF00
										} else { // Otherwise it is Low Signal
													// Strength
											// Red for Low Signal Strength
											remoteViews.setTextColor(
													textViewIds[rows - 1][i],
													Color.rgb(0xff, 0x55, 0x55)); // Hex
																					// Value
																					// 0xFFFF5555
										}
									}
									chkPos = x + 1;
									break;
								}
							}
						}
					}
					// Backgrounds follow currentSignalState. Its initial 0 matches neither HIGH
					// nor MEDIUM, so the red variant is shown until a valid reading arrives.
					if (updateBackground) {
						if (layout.equals("square_solid")) {
							if (currentSignalState == SIGNAL_HIGH) {
								remoteViews.setInt(
										square_clickable_layouts[rows],
										"setBackgroundResource",
										R.drawable.green_background_9);
							} else if (currentSignalState == SIGNAL_MEDIUM) {
								remoteViews.setInt(
										square_clickable_layouts[rows],
										"setBackgroundResource",
										R.drawable.yellow_background_9);
							} else {
								remoteViews.setInt(
										square_clickable_layouts[rows],
										"setBackgroundResource",
										R.drawable.red_background_9);
							}
						} else if (layout.equals("translucent")) {
							if (currentSignalState == SIGNAL_HIGH) {
								remoteViews.setInt(
										square_clickable_layouts[rows],
										"setBackgroundResource",
										R.drawable.green_outline);
							} else if (currentSignalState == SIGNAL_MEDIUM) {
								remoteViews.setInt(
										square_clickable_layouts[rows],
										"setBackgroundResource",
										R.drawable.yellow_outline);
							} else {
								remoteViews.setInt(
										square_clickable_layouts[rows],
										"setBackgroundResource",
										R.drawable.red_outline);
							}
						} else if (layout.equals("borderless")) {
							/** Nothing Changes in Background **/
						}
					}
				} else if (layout.equals("compact")) {
					/** Compact Layout Section **/
					remoteViews = new RemoteViews(context.getPackageName(),
							MINI_SIZE_LAYOUT_ID);
					remoteViews.setOnClickPendingIntent(
							MINI_SIZE_CLICKABLE_LAYOUT_ID, pendingIntent);
					// lastGenerationId forces a repaint of the compact background when the network
					// generation changes, even if updateBackground is false.
					if (updateBackground
							|| lastGenerationId != NetworkTypes
									.generationId(networkType)) {
						if (lastGenerationId != NetworkTypes
								.generationId(networkType)) {
							/** If Generation Changes Update is Needed **/
							lastGenerationId = NetworkTypes
									.generationId(networkType);
						}
						// Generation ids 1 to 5 select the 2G, 2G+, 3G, 3G+ and 4G images. Any
						// other id shows the question mark image.
						if (NetworkTypes.generationId(networkType) == NetworkTypes.NETWORK_GEN_2G) {
							/** 2G **/
							if (currentSignalState == SIGNAL_HIGH) {
								remoteViews.setInt(MINI_SIZE_CLICKABLE_LAYOUT_ID,
										"setBackgroundResource", R.drawable.two_g_green);
								// Green Background
							} else if (currentSignalState == SIGNAL_MEDIUM) {
								remoteViews.setInt(MINI_SIZE_CLICKABLE_LAYOUT_ID,
										"setBackgroundResource", R.drawable.two_g_orange);
								// Orange Background
							} else {
								remoteViews.setInt(MINI_SIZE_CLICKABLE_LAYOUT_ID,
										"setBackgroundResource", R.drawable.two_g_red);
								// Red Background
							}
						} else if (NetworkTypes.generationId(networkType) == NetworkTypes.NETWORK_GEN_2G_PLUS) {
							/** 2G+ **/
							if (currentSignalState == SIGNAL_HIGH) {
								remoteViews.setInt(MINI_SIZE_CLICKABLE_LAYOUT_ID,
										"setBackgroundResource",
										R.drawable.two_g_plus_green);
								// Green Background
							} else if (currentSignalState == SIGNAL_MEDIUM) {
								remoteViews.setInt(MINI_SIZE_CLICKABLE_LAYOUT_ID,
										"setBackgroundResource",
										R.drawable.two_g_plus_orange);
								// Orange Background
							} else {
								remoteViews.setInt(MINI_SIZE_CLICKABLE_LAYOUT_ID,
										"setBackgroundResource",
										R.drawable.two_g_plus_red);
								// Red Background
							}
						} else if (NetworkTypes.generationId(networkType) == NetworkTypes.NETWORK_GEN_3G) {
							/** 3G **/
							if (currentSignalState == SIGNAL_HIGH) {
								remoteViews.setInt(MINI_SIZE_CLICKABLE_LAYOUT_ID,
										"setBackgroundResource", R.drawable.three_g_green);
								// Green Background
							} else if (currentSignalState == SIGNAL_MEDIUM) {
								remoteViews.setInt(MINI_SIZE_CLICKABLE_LAYOUT_ID,
										"setBackgroundResource", R.drawable.three_g_orange);
								// Orange Background
							} else {
								remoteViews.setInt(MINI_SIZE_CLICKABLE_LAYOUT_ID,
										"setBackgroundResource", R.drawable.three_g_red);
								// Red Background
							}
						} else if (NetworkTypes.generationId(networkType) == NetworkTypes.NETWORK_GEN_3G_PLUS) {
							/** 3G+ **/
							if (currentSignalState == SIGNAL_HIGH) {
								remoteViews.setInt(MINI_SIZE_CLICKABLE_LAYOUT_ID,
										"setBackgroundResource",
										R.drawable.three_g_plus_green);
								// Green Background
							} else if (currentSignalState == SIGNAL_MEDIUM) {
								remoteViews.setInt(MINI_SIZE_CLICKABLE_LAYOUT_ID,
										"setBackgroundResource",
										R.drawable.three_g_plus_orange);
								// Orange Background
							} else {
								remoteViews.setInt(MINI_SIZE_CLICKABLE_LAYOUT_ID,
										"setBackgroundResource",
										R.drawable.three_g_plus_red);
								// Red Background
							}
						} else if (NetworkTypes.generationId(networkType) == NetworkTypes.NETWORK_GEN_4G) {
							/** 4G **/
							if (currentSignalState == SIGNAL_HIGH) {
								remoteViews.setInt(MINI_SIZE_CLICKABLE_LAYOUT_ID,
										"setBackgroundResource", R.drawable.four_g_green);
								// Green Background
							} else if (currentSignalState == SIGNAL_MEDIUM) {
								remoteViews.setInt(MINI_SIZE_CLICKABLE_LAYOUT_ID,
										"setBackgroundResource", R.drawable.four_g_orange);
								// Orange Background
							} else {
								remoteViews.setInt(MINI_SIZE_CLICKABLE_LAYOUT_ID,
										"setBackgroundResource", R.drawable.four_g_red);
								// Red Background
							}
						} else {
							/** Unknown Network Type **/
							if (currentSignalState == SIGNAL_HIGH) {
								remoteViews.setInt(MINI_SIZE_CLICKABLE_LAYOUT_ID,
										"setBackgroundResource",
										R.drawable.question_mark_green);
								// Green Background
							} else if (currentSignalState == SIGNAL_MEDIUM) {
								remoteViews.setInt(MINI_SIZE_CLICKABLE_LAYOUT_ID,
										"setBackgroundResource",
										R.drawable.question_mark_yellow);
								// Yellow Background
							} else {
								remoteViews.setInt(MINI_SIZE_CLICKABLE_LAYOUT_ID,
										"setBackgroundResource",
										R.drawable.question_mark_red);
								// Red Background
							}
						}
					}
				} else if (layout.equals("traffic")) {
					/** Traffic Light Layout Section **/
					remoteViews = new RemoteViews(context.getPackageName(),
							TRAFFIC_LAYOUT_ID);
					remoteViews.setOnClickPendingIntent(
							TRAFFIC_CLICKABLE_LAYOUT_ID, pendingIntent);
					/** Set Generation Text **/
					remoteViews.setTextViewText(TRAFFIC_TEXTVIEW_ID, "("
							+ NetworkTypes.generation(networkType) + ")");
					if (updateBackground) {
						if (currentSignalState == SIGNAL_HIGH) {
							remoteViews.setInt(TRAFFIC_CLICKABLE_LAYOUT_ID,
									"setBackgroundResource",
									R.drawable.green_light);
						} else if (currentSignalState == SIGNAL_MEDIUM) {
							remoteViews.setInt(TRAFFIC_CLICKABLE_LAYOUT_ID,
									"setBackgroundResource",
									R.drawable.yellow_light);
						} else {
							remoteViews.setInt(TRAFFIC_CLICKABLE_LAYOUT_ID,
									"setBackgroundResource",
									R.drawable.red_light);
						}
					}
				} else if (layout.equals("airplaneMode")) {
					/** Airplane Layout Section **/
					remoteViews = new RemoteViews(context.getPackageName(),
							AIRPLANE_LAYOUT_ID);
					remoteViews.setOnClickPendingIntent(
							AIRPLANE_CLICKABLE_LAYOUT_ID, pendingIntent);
				}
				// The widget receives whatever remoteViews holds, which is null when the layout
				// matched no branch.
				appWidgetManager.updateAppWidget(widgetId, remoteViews);
			}
		}
	}

	/**
	 * Helper Method that Checks the count of the current statistics against the
	 * maximum data usage constraint. *Sends out a push notification of a data
	 * alarm if the count surpasses the limit.
	 * 
	 * @param prefs
	 *            - The widget Configuration SharePreferences
	 * @param firstWidgetId
	 *            - the # of the first widget to use as an identifier in saving
	 *            the data usage notification screen
	 * @return Returns true is Data Limit Alarm was Triggered, otherwise false
	 */

	private boolean isDataAlarmTriggered(SharedPreferences prefs, int firstWidgetId) {
		boolean isDataAlarmTriggered;
		String limit = prefs.getString("WIDGET_DATA_ALARM_LIMIT", "0");
		boolean alarmTriggered = prefs.getBoolean(KEY_DATA_ALARM_TRIGGERED, false);
		// The limit is stored as a string of decimal megabytes, so "500" means 500,000,000 bytes.
		// Text that is not a whole number throws NumberFormatException here. The check is strictly
		// greater than, and a counter of -1 never passes a limit of 0 or more.
		long counter = Long.parseLong(limit) * 1000000;
		if (statistics.longByteCounter > counter) { // Main Logic
			isDataAlarmTriggered = true;
			/** Only Fires Notification Once Per Occurrence **/
			if (!alarmTriggered) {
				if (isDebug) {
					// Data Alarm Triggered
					Log.i(TAG, LOC + ": " + "Data Alarm Triggered");
				}
				Intent statsIntent = new Intent(context, Statistics.class);
				statsIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, firstWidgetId);
				statsIntent.putExtra(DATA_ALARM_FLAG, true);
				PendingIntent pi = PendingIntent.getActivity(context, 0, statsIntent,
						PendingIntent.FLAG_UPDATE_CURRENT);
				NotificationManager mManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				Notification notification = new Notification(R.drawable.ic_menu_emoticons, "Data Usage Limit Reached", System.currentTimeMillis());
				notification.setLatestEventInfo(context, "Cellular Network Widget", "Data Limit Usage Reached" , pi);
				notification.defaults |= Notification.DEFAULT_SOUND;
				// The alarm uses id APP_ID + 1 and the auto reset uses APP_ID, so neither
				// notification replaces the other.
				mManager.notify((APP_ID + 1), notification);

				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean(KEY_DATA_ALARM_TRIGGERED, true);
				editor.commit();
			}
		} else { // Data Has Below Counter Threshold
			if (alarmTriggered) {
				/** Corrupted Data Usage Counter / Reset** Need to Clear Alarm Trigger Flag **/
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean(KEY_DATA_ALARM_TRIGGERED, false);
				editor.commit();
			}
			isDataAlarmTriggered = false;
		}
		return isDataAlarmTriggered;
	}

	/**
	 * Helper Method for Automatically Resetting Data Usage if Next Reset is
	 * Coming Up. *Sends out Push Notification when this occurs. *Run at
	 * Beginning of the updateWidget Method.
	 * 
	 * @param prefs
	 *            - The widget Configuration SharePreferences
	 * @param firstWidgetId
	 *            - The # of the first widget to use as identifier in sending
	 *            you to notification screen.
	 */
	
	private void dataUsageAutoReset(SharedPreferences prefs, int firstWidgetId) {
		int autoDataResetDay = prefs.getInt("WIDGET_AUTO_RESET_DAY", 0); // Day of Month for Reset
		boolean autoResetTriggered = prefs.getBoolean(KEY_AUTO_RESET_TRIGGERED, false);
		if (autoDataResetDay != 0) { // Day # 0 Means No Reset Day is Set
			/** Current Date **/
			final Calendar today = Calendar.getInstance();
			// today is cut to midnight so that it can equal resetDate exactly when both fall on
			// the chosen day.
			today.set(Calendar.HOUR_OF_DAY, 0);
			today.set(Calendar.MINUTE, 0);
			today.set(Calendar.SECOND, 0);
			today.set(Calendar.MILLISECOND, 0);
			/** Next Reset Date - Based On User's Day Choice **/
			final Calendar resetDate = (Calendar) today.clone();
			resetDate.set(Calendar.DAY_OF_MONTH, autoDataResetDay);
			// resetDate is the chosen day in this month, moved to next month once that day has
			// passed. On the 20th with reset day 15, it becomes the 15th of next month and the
			// trigger flag is cleared. Calendar is lenient by default, so day 31 in a 30-day month
			// rolls into the first of the following month.
			if (resetDate.before(today)) {
				/** Next Reset Date is Earlier than Current Date-Iterate Month **/
				resetDate.add(Calendar.MONTH, 1);
			}
			if (isDebug) {
				// Current Date
				Log.i(TAG, LOC + ": " + "Today: " + DateFormat.getDateTimeInstance().format(today.getTime()));
			}
			if (isDebug) {
				// Date of the Next Auto Reset for Data Usage
				Log.i(TAG, LOC + ": " + "Next Reset Date: "	+ DateFormat.getDateTimeInstance().format(resetDate.getTime()));
			}
			/** Current Date is Same or After Reset Date Condition Met **/
			if (today.equals(resetDate) || today.after(resetDate)) {
				// The trigger flag limits the reset to once on the reset day. On the next day
				// resetDate moves a month ahead, which clears the flag for the next cycle.
				if (!autoResetTriggered) {
					statistics.resetDataUsage();
					statistics.writeStatisticsFile(context, statFile);
					if (isDebug) {
						// All Data Usage Stats Reset
						Log.i(TAG, LOC + ": " + "AutoDataReset Complete");
					}
					/** Opens Stats Activity When Notification is Clicked **/
					Intent statsIntent = new Intent(context, Statistics.class);
					statsIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, firstWidgetId);
					statsIntent.putExtra(DATA_ALARM_FLAG, false);
					// Its own request code and FLAG_UPDATE_CURRENT keep an earlier alarm's intent
					// from being reused with that intent's extras.
					PendingIntent pi = PendingIntent.getActivity(context, APP_ID, statsIntent,
							PendingIntent.FLAG_UPDATE_CURRENT);
					NotificationManager mManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					Notification notification = new Notification(R.drawable.ic_menu_emoticons, "Data Usage Auto Reset", System.currentTimeMillis());
					notification.setLatestEventInfo(context, "Cellular Network Widget", "Auto Cellular Data Reset Complete" , pi);
					notification.defaults |= Notification.DEFAULT_SOUND;
					mManager.notify(APP_ID, notification);

					SharedPreferences.Editor editor = prefs.edit();
					editor.putBoolean(KEY_AUTO_RESET_TRIGGERED, true);
					editor.commit();
				}
			} else { // Reset Date is After Today
				/** Clear Reset Trigger Flag **/
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean(KEY_AUTO_RESET_TRIGGERED, false);
				editor.commit();
			}
		}
	}

	/**
	 * Helper Method to Calculate Data Usage Over the Duration of this Objects
	 * Life (In the OS Memory) This Method is Unique and is Not Affected by
	 * Service Restarts. It can only be reset via Resets.
	 */
	private void dataCalculater() {
		// Both counters must be supported. Otherwise longByteCounter becomes -1, which
		// dataCounterToString shows as N/A.
		if (TrafficStats.getMobileRxBytes() != TrafficStats.UNSUPPORTED
				&& TrafficStats.getMobileTxBytes() != TrafficStats.UNSUPPORTED) {
			long currentReading = (TrafficStats.getMobileRxBytes() + TrafficStats.getMobileTxBytes());
			// Usage is added as the growth since the last reading, and then the baseline moves up.
			// With initialBytes 5,000,000 and a reading of 5,300,000, 300,000 bytes are added. A
			// reading below the baseline, or a baseline of 0, only re-baselines, so a counter that
			// restarts lower never produces a negative delta.
			if (currentReading >= statistics.initialBytes && statistics.initialBytes != 0) {
				// Add to Counter and Reset Initial Bytes
				long bytesToAdd = currentReading - statistics.initialBytes;
				if (bytesToAdd > 0) {
					if (isDebug) {
						// Print Correct Byte Counter
						Log.i(TAG, LOC + ": " + "Bytes to add: " + bytesToAdd);
					}
					statistics.longByteCounter += bytesToAdd;
					statistics.initialBytes = currentReading;
				}
			} else {
				/** counter was reset most likely do to phone reboot **/
				statistics.initialBytes = currentReading;
			}
		} else {
			/** Mobile Data impl was probably turned off **/
			statistics.longByteCounter = -1L; // This is my cue for identifying MobileData Has Turned Off
		}
	}

	/**
	 * Helper Method to Convert Data Limit into a Readable Version (ie.
	 * MB/KB/B). This Method Uses Commonly Accepted Extent Sizes in Order for the
	 * Language Translation and this is Not Internationalized.
	 *
	 * @param m_dataCounter
	 * @return Returns a string of the data usage to be displayed. Uses Extent
	 *         after Value-> B for Bytes /KB for Kilobytes/ MB for Megabytes.
	 *         Example output: 200MB
	 */
	
	protected static String dataCounterToString(long m_dataCounter) {
		// Units are decimal and values are truncated: 999 gives "999B", 1,500 gives "1KB" and
		// 1,500,000 gives "1MB". Only -1 gives "N/A".
		String value = "N/A";
		// Set Value of dataAmount To Correct Extent Type
		if (m_dataCounter == -1L) {
			/** Device Doesn't Support, No Change **/
		} else if (m_dataCounter < 1000L) { // Bytes
			value = String.valueOf(m_dataCounter) + "B";
		} else if (m_dataCounter < 1000000L) { // Kilobytes
			value = String.valueOf(m_dataCounter / 1000L) + "KB";
		} else if (m_dataCounter >= 1000000L) { // Megabytes
			value = String.valueOf(m_dataCounter / 1000000L) + "MB";
		}
		return value;
	}
	
	/**
	 * Helper Method that Resets All Widgets Text and Background
	 */
	
	protected void setAllWidgetstoReInstall() {
		/** Get Array of All Widget IDs **/
		AppWidgetManager appWidgetManager = AppWidgetManager
				.getInstance(context);
		ComponentName thisWidget = new ComponentName(context,
				PhoneCenterWidgetProvider.class);
		int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
		for (int widgetId : appWidgetIds) {
			// Every widget is overwritten with the five-row layout asking for it to be re-added.
			// Its click intent is empty, so tapping does not open Statistics.
			RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.square_layout_five);
			remoteViews.setTextViewText(textViewIds_five[0], "Please");
			remoteViews.setTextViewText(textViewIds_five[1], "Remove");
			remoteViews.setTextViewText(textViewIds_five[2], "And");
			remoteViews.setTextViewText(textViewIds_five[3], "Re-Add");
			remoteViews.setTextViewText(textViewIds_five[4], "Widget");
			remoteViews.setTextColor(textViewIds_five[0], Color.BLACK);
			remoteViews.setTextColor(textViewIds_five[1], Color.BLACK);
			remoteViews.setTextColor(textViewIds_five[2], Color.BLACK);
			remoteViews.setTextColor(textViewIds_five[3], Color.BLACK);
			remoteViews.setTextColor(textViewIds_five[4], Color.BLACK);
			remoteViews.setInt(SQUARE_FIVE_CLICKABLE_LAYOUT_ID, "setBackgroundResource", R.drawable.green_background_9);
			/** Sets PendingIntent to be PendingIntent.FLAG_CANCEL_CURRENT **/
			PendingIntent pendingIntent = PendingIntent.getActivity(context,
					widgetId, new Intent(),
					PendingIntent.FLAG_CANCEL_CURRENT);
			remoteViews.setOnClickPendingIntent(SQUARE_FIVE_CLICKABLE_LAYOUT_ID, pendingIntent);
			appWidgetManager.updateAppWidget(widgetId, remoteViews);
			if (isDebug) {
				// Remove/Re-Add Notification is Called for WidgetId
				Log.i(TAG, LOC + ": " + "Stall Widget Id:  " + widgetId);
			}
		}
	}
	
	/**
	 * Helper Method That Chooses the Corresponding Integer Signal Strength
	 * State Constant Pertaining to the Signal Strength Read.
	 *
	 * @param sigStrength
	 *            - The Signal Strength Value to be Converted
	 * @return Returns a SignalState Constant in the form of an Integer.
	 */
	private int classifySignalStrength(int sigStrength) {
		int signalState;
		// Values in dBm: above -77 is high, above -94 is medium, and anything else is low. So -60
		// is high, -77 is medium and -94 is low.
		if (sigStrength > SIGNAL_HIGH_THRESHOLD) { // High Signal Strength
			signalState = SIGNAL_HIGH;
		} else if (sigStrength > SIGNAL_MEDIUM_THRESHOLD) {
			signalState = SIGNAL_MEDIUM;
		} else {
			signalState = SIGNAL_LOW;
		}
		return signalState;
	}

}
