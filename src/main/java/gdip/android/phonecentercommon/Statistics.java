/*
 * Displays phone radio, SIM, data-usage and per-network signal history, read from the
 * application's shared StatInfo object and from PhoneCenterService's TelephonyManager. onCreate
 * reads the StatInfo and the intent extras. It fills the fixed layout rows through
 * staticTableBuilder, which runs only when the telephony manager exists, and appends one generated
 * row per network type through dynamicTableBuilder. staticTableBuilder also starts a SignalUpdate
 * task that passes the live signal fields to the UI thread twice a second until onDestroy cancels
 * it. Non-pro builds add a bottom banner ad and a store button, and a data alarm extra starts a
 * one-second red blink that the destroyed flag stops.
 */
package gdip.android.phonecentercommon;

import android.app.Activity;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TableRow.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.Calendar;

public class Statistics extends Activity {

	/**
	 * Read from the R.bool.isPro resource in onCreate; false brings the ads, the store button and
	 * the liteMessage suffix on the history dates.
	 */
	private boolean isPro = false;
	/**
	 * Log tag prefix, taken from the runtime simple class name.
	 */
	private final String LOC = this.getClass().getSimpleName();
	private final String MY_AD_UNIT_ID = "YOUR_AD_UNIT_ID";
	private AdView adView;

	private final static int DIALOG_ABOUT_ID = 0;
	private final static int DIALOG_HELP_ID = 2;
	private final static int DIALOG_WELCOME_ID = 3;
	private SharedPreferences prefs;

	private final static int PREFERENCE_RESULT = 1;
	/**
	 * The application-wide StatInfo read in onCreate; both table builders and the SignalUpdate
	 * task read its fields through this reference.
	 */
	private StatInfo statistics;
	private Context context;
	/**
	 * Widget ID from the launching intent, left at 0 when there are no extras, and passed on to
	 * the Prefs screen.
	 */
	private int currentAppWidgetId;
	/**
	 * From the "DATA_ALRAM_FLAG" extra; when true, staticTableBuilder shows a toast and starts the
	 * blink.
	 */
	private boolean dataAlarm = false;
	private String liteMessage = "(48 hours only)";
	/**
	 * color1 and color2 alternate as row backgrounds and are drawn at alpha 100 of 255, so the
	 * stripes stay faint.
	 */
	private final int color1 = Color.LTGRAY;
	private final int color2 = Color.GRAY;

	// TextViews for Statistics Table
	private TextView evdoTv;
	private TextView cdmaTv;
	private TextView gsmTv;
	private TextView evdoEcioTv;
	private TextView cdmaEcioTv;
	private TextView evdoSnrTv;
	private TextView gsmBerTv;
	private TextView networkTv;
	/**
	 * Default text color of evdoTv, which the validators use to restore a view after its value
	 * returns to range.
	 */
	private int initialColor;
	// Set in onDestroy; ends the data alarm blinking.
	private boolean destroyed = false;

	// Custom Update Signal class
	SignalUpdate update = new SignalUpdate();

	// AsyncTask used to refresh the signal values.
	private class SignalUpdate extends AsyncTask<Void, Integer, Void> {
		/**
		 * Indexes into the values array of onProgressUpdate; they must match the argument order of
		 * the publishProgress call.
		 */
		private final int EVDO = 0;
		private final int CDMA = 1;
		private final int GSM = 2;
		private final int EVDO_ECIO = 3;
		private final int CDMA_ECIO = 4;
		private final int EVDO_SNR = 5;
		private final int GSM_BER = 6;

		// do the work
		@Override
		protected Void doInBackground(Void... params) {
			// Runs on a worker thread. cancel(true) in onDestroy sets isCancelled and interrupts
			// the sleep; the interrupt is caught and logged, and the loop exits on its next check.
			while (!isCancelled()) {
				// Samples the current StatInfo fields; they are boxed to Integer and reach
				// onProgressUpdate on the UI thread in this order.
				publishProgress(statistics.evdo_dBm, statistics.cdma_dBm,
						statistics.gsm_asu, statistics.evdo_ecio,
						statistics.cdma_ecio, statistics.evdo_snr,
						statistics.gsm_ber);

				try {
					// The 500 ms pause sets the refresh rate of the live rows.
					Thread.sleep(500);
				} catch (Exception e) {
					Log.e("PhoneCenter", LOC + ": "
							+ e.getMessage());
				}
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);

			// Runs on the UI thread. The network type is read from the telephony manager again on
			// each tick, so this row follows network changes while the screen is open.
			networkTv.setText(NetworkTypes
					.networkName(PhoneCenterService.tel.getNetworkType())
					+ ", "
					+ NetworkTypes.generation(PhoneCenterService.tel
							.getNetworkType()));
			// dBm readings are valid from -160 to -1 inclusive; for example -85 shows plainly,
			// while 0 shows "0    (Invalid)" in cyan.
			cdmaSignalValidate(-160, -1, values[EVDO], evdoTv);
			cdmaSignalValidate(-160, -1, values[CDMA], cdmaTv);
			// ASU is valid from 0 to 31, and 99 is reported as not detectable.
			gsmSignalValidate(0, 31, values[GSM], gsmTv);

			// Ec/Io values are shown as they are, with no range check.
			evdoEcioTv.setText(String.valueOf(values[EVDO_ECIO]));
			cdmaEcioTv.setText(String.valueOf(values[CDMA_ECIO]));
			// SNR goes through the CDMA validator with range 0 to 8; bit error rate goes through
			// the GSM one with range 0 to 7, so a 99 there is also labelled not detectable.
			cdmaSignalValidate(0, 8, values[EVDO_SNR], evdoSnrTv);
			gsmSignalValidate(0, 7, values[GSM_BER], gsmBerTv);
		}

		/** Validates the value of the CDMA signals. */
		private void cdmaSignalValidate(int start, int end, Integer signal,
				TextView textview) {
			// Supposed to be within range
			if (signal >= start && signal <= end) {
				// Restores the default color in case an earlier tick turned this view cyan.
				textview.setTextColor(initialColor);
				textview.setText(String.valueOf(signal));
			} else {
				// Invalid, notify user
				textview.setTextColor(Color.CYAN);
				textview.setText(String.valueOf(signal) + "    (Invalid)");
			}

		}

		/** Validates the value of the GSM signals. */
		private void gsmSignalValidate(int start, int end, Integer signal,
				TextView textview) {
			// Supposed to be within range
			if (signal >= start && signal <= end) {
				textview.setTextColor(initialColor);
				textview.setText(String.valueOf(signal));
			} else if (signal == 99) {
				// Denotes that the signal is not detectable
				textview.setTextColor(Color.CYAN);
				// Reached only when 99 falls outside the given range; both ranges passed in here
				// end below 99.
				textview.setText(String.valueOf(signal)
						+ "    (Not Detectable)");
			}

			else {
				// Invalid, notify user
				textview.setTextColor(Color.CYAN);
				textview.setText(String.valueOf(signal) + "    (Invalid)");
			}

		}

	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stats_layout);
		// The pro flag comes from a resource, so the build variant, not a runtime check, decides
		// the ad path.
		isPro = getResources().getBoolean(R.bool.isPro);
		if (PhoneCenterService.isDebug)
			Log.i("PhoneCenter", LOC + ": " + "onCreate(), isPro: "
					+ isPro);

		// Common Global Variable
		AppCommons global = (AppCommons) getApplication();
		// Keeps a reference to the application's StatInfo, so the refresh task sees later changes
		// to its fields.
		statistics = global.statistics;
		context = getApplicationContext();

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Get Widget ID
			currentAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);
			dataAlarm = extras.getBoolean("DATA_ALRAM_FLAG");
		}

		if (PhoneCenterService.isDebug)
			Log.i("PhoneCenter", LOC + ": " + "Widget Id: "
					+ currentAppWidgetId);
		
		// Buy Button
		ImageButton imgBt = (ImageButton) findViewById(R.id.imageButton1);
		// Ads and the store link appear only in non-pro builds; pro builds hide the button
		// entirely.
		if (!isPro) {
			// Create The Adds!
			createAds();
			imgBt.setBackgroundColor(Color.TRANSPARENT);
			imgBt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The market URI opens the store listing of the pro package.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse("market://details?id=gdip.android.phonecenterpro")));
				}
			});
		} else
			imgBt.setVisibility(View.GONE);

		// Table on click
		TableLayout tbl = (TableLayout) findViewById(R.id.tableLayout1);
		// Tapping the table closes the screen.
		tbl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Table Static populate
		if (PhoneCenterService.tel != null) {
			// The static rows, and with them the live signal refresh, are filled only when the
			// service's telephony manager exists; otherwise the live TextView fields stay null and
			// the task is never started.
			staticTableBuilder();
		}

		// Table Dynamic Populate
		dynamicTableBuilder(tbl);

		// prefs is assigned before showDialog because the welcome dialog's checkbox listener
		// writes through this field.
		prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
		// Popup Welcome Screen
		if (prefs.getBoolean("WIDGET_SHOW_INFO_SCREEN", true)) {
			// Shown until the user ticks the dialog's checkbox, which stores false under this key.
			showDialog(DIALOG_WELCOME_ID);
		}

	}

	/**
	 * Builds the Bottom Dynamic Table which shows information about past
	 * network usage
	 */
	private void dynamicTableBuilder(TableLayout tbl) {
		int totalPoints = 0;
		boolean altRow = true;

		// Sums the samples of every type, including types that get no row below.
		for (int i = 0; i < statistics.stats.length; i++) {
			// DATA_POINTS of each stats row is the sample count for that network type; the
			// percentages below are each row's share of this sum.
			totalPoints = totalPoints + statistics.stats[i][StatInfo.DATA_POINTS];
			if (PhoneCenterService.isDebug)
				Log.i("PhoneCenter", LOC + ": "
						+ "Total Data Points: " + totalPoints);
		}

		// Lets create the table rows
		for (int j = 0; j < statistics.stats.length; j++) {
			// Types with no samples get no row, which also keeps the division by DATA_POINTS below
			// away from zero; totalPoints is then positive because it includes this row.
			if (statistics.stats[j][StatInfo.DATA_POINTS] != 0) {
				// Example: 30 of 120 points gives 25.0 and "25%"; 1 of 300 gives 0.33, which the
				// "#" pattern rounds to "0", shown as "<1%".
				double percent = 100.0 * statistics.stats[j][StatInfo.DATA_POINTS]
						/ totalPoints;
				String percentS = new DecimalFormat("#").format(percent);
				if (percentS.equalsIgnoreCase("0"))
					percentS = "<1%";
				else
					percentS = percentS + "%";
				TableRow tr = new TableRow(this);
				// IDs are offset by column: the row gets j, the network name j+100, percent j+200,
				// max j+300, min j+400 and average j+500.
				tr.setId(j);
				tr.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
						LayoutParams.WRAP_CONTENT));
				if (altRow)
					tr.setBackgroundColor(color1);
				else
					tr.setBackgroundColor(color2);
				// Alpha 100 of 255 lets the layout background show through the stripe.
				tr.getBackground().setAlpha(100);

				// Network Type.....0
				TextView netTv = new TextView(this);
				netTv.setId(j + 100);
				// Uses the same index j as stats, so row j names the network whose counts sit in
				// stats[j].
				netTv.setText(statistics.networkTypes[j]);
				netTv.setGravity(Gravity.CENTER);
				netTv.setLayoutParams(new LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				tr.addView(netTv);

				// Percent Time Used Column
				TextView percentTv = new TextView(this);
				percentTv.setId(j + 200);
				percentTv.setText(percentS);
				percentTv.setGravity(Gravity.CENTER);
				percentTv.setLayoutParams(new LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				tr.addView(percentTv);

				// Max Signal Received
				TextView sigMaxTv = new TextView(this);
				sigMaxTv.setId(j + 300);
				sigMaxTv.setText(String.valueOf(statistics.stats[j][StatInfo.SIG_MAX]));
				// The color checks use strict comparisons against the service thresholds, so a
				// value exactly at a threshold takes the lower color; min and average follow the
				// same rule.
				sigMaxTv.setGravity(Gravity.CENTER);

				// Set the color based on signal strength. Greater than -77 is
				// green, Greater than -94 is yellow, less than that is RED.
				if (statistics.stats[j][StatInfo.SIG_MAX] > PhoneCenterService.SIGNAL_HIGH_THRESHOLD)
					sigMaxTv.setTextColor(Color.GREEN);
				else if (statistics.stats[j][StatInfo.SIG_MAX] > PhoneCenterService.SIGNAL_MEDIUM_THRESHOLD)
					sigMaxTv.setTextColor(Color.YELLOW);
				else
					sigMaxTv.setTextColor(Color.RED);

				sigMaxTv.setLayoutParams(new LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				tr.addView(sigMaxTv);

				// Min Signal Received
				TextView sigMinTv = new TextView(this);
				sigMinTv.setId(j + 400);
				sigMinTv.setText(String.valueOf(statistics.stats[j][StatInfo.SIG_MIN]));
				sigMinTv.setGravity(Gravity.CENTER);

				// Set the color based on signal strength. Greater than -77 is
				// green, Greater than -94 is yellow, less than that is RED.
				if (statistics.stats[j][StatInfo.SIG_MIN] > PhoneCenterService.SIGNAL_HIGH_THRESHOLD)
					sigMinTv.setTextColor(Color.GREEN);
				else if (statistics.stats[j][StatInfo.SIG_MIN] > PhoneCenterService.SIGNAL_MEDIUM_THRESHOLD)
					sigMinTv.setTextColor(Color.YELLOW);
				else
					sigMinTv.setTextColor(Color.RED);

				sigMinTv.setLayoutParams(new LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				tr.addView(sigMinTv);

				// Average Signal Received
				TextView sigAvgTv = new TextView(this);
				sigAvgTv.setId(j + 500);
				// SIG_SUM holds a running sum and DATA_POINTS the sample count, so this is an
				// integer mean truncated toward zero: a sum of -250 over 3 samples shows -83, not
				// -83.33.
				int average = statistics.stats[j][StatInfo.SIG_SUM]
						/ statistics.stats[j][StatInfo.DATA_POINTS];
				sigAvgTv.setText(String.valueOf(average));
				sigAvgTv.setGravity(Gravity.CENTER);

				// Set the color based on signal strength. Greater than -77 is
				// green, Greater than -94 is yellow, less than that is RED.
				if (average > PhoneCenterService.SIGNAL_HIGH_THRESHOLD)
					sigAvgTv.setTextColor(Color.GREEN);
				else if (average > PhoneCenterService.SIGNAL_MEDIUM_THRESHOLD)
					sigAvgTv.setTextColor(Color.YELLOW);
				else
					sigAvgTv.setTextColor(Color.RED);

				sigAvgTv.setLayoutParams(new LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				tr.addView(sigAvgTv);

				// Add the row of info to the TableLayout
				tbl.addView(tr, new TableLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				// altRow flips only when a row is added, so the stripes keep alternating when
				// empty network types are skipped.
				if (altRow)
					altRow = false;
				else
					altRow = true;
			}
		}
		// Add Footer
		TableRow footer = new TableRow(this);
		// The footer closes the table with its own background; span 5 stretches it across the five
		// data columns.
		footer.setId(600);
		footer.setBackgroundResource(R.drawable.table_footer_background);
		LayoutParams tblParams = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		tblParams.span = 5;
		footer.setLayoutParams(tblParams);
		tbl.addView(footer);
	}

	/**
	 * Populates the static part of the table layout
	 */
	private void staticTableBuilder() {
		// History start dates
		TextView network_start_date = (TextView) findViewById(R.id.network_history_start_tv);
		TextView data_start_date = (TextView) findViewById(R.id.data_history_start_tv);
		// Both history dates use the default locale's date style; non-pro builds append
		// liteMessage.
		if (isPro) {
			network_start_date.setText(DateFormat.getDateInstance().format(
					statistics.statsSince));
			data_start_date.setText(DateFormat.getDateInstance().format(
					statistics.counterSince));
		} else {
			network_start_date.setText(DateFormat.getDateInstance().format(
					statistics.statsSince)
					+ " " + liteMessage);
			data_start_date.setText(DateFormat.getDateInstance().format(
					statistics.counterSince)
					+ " " + liteMessage);
		}
		TextView dataCounter = (TextView) findViewById(R.id.data_counter_tv);
		dataCounter.setText(PhoneCenterService
				.dataCounterToString(statistics.longByteCounter));
		// With the alarm flag set, the counter turns red after one second and keeps blinking;
		// otherwise its background is cleared.
		if (dataAlarm) {
			Toast.makeText(getBaseContext(), "Data Usage Limit Reached",
					Toast.LENGTH_LONG).show();
			blink(true);
		} else
			dataCounter.setBackgroundColor(Color.TRANSPARENT);

		// The array sizes match the row IDs listed; each group's stripes start with color1.
		TableRow[] radioRows = new TableRow[17];
		radioRows[0] = (TableRow) findViewById(R.id.radioRow1);
		radioRows[1] = (TableRow) findViewById(R.id.radioRow2);
		radioRows[2] = (TableRow) findViewById(R.id.radioRow3);
		radioRows[3] = (TableRow) findViewById(R.id.radioRow4);
		radioRows[4] = (TableRow) findViewById(R.id.radioRow5);
		radioRows[5] = (TableRow) findViewById(R.id.radioRow6);
		radioRows[6] = (TableRow) findViewById(R.id.radioRow7);
		radioRows[7] = (TableRow) findViewById(R.id.radioRow8);
		radioRows[8] = (TableRow) findViewById(R.id.radioRow9);
		radioRows[9] = (TableRow) findViewById(R.id.radioRow10);
		radioRows[10] = (TableRow) findViewById(R.id.radioRow11);
		radioRows[11] = (TableRow) findViewById(R.id.radioRow12);
		radioRows[12] = (TableRow) findViewById(R.id.radioRow13);
		radioRows[13] = (TableRow) findViewById(R.id.radioRow14);
		radioRows[14] = (TableRow) findViewById(R.id.radioRow15);
		radioRows[15] = (TableRow) findViewById(R.id.radioRow16);
		radioRows[16] = (TableRow) findViewById(R.id.radioRow17);
		boolean altRow = true;
		for (TableRow row : radioRows) {
			if (altRow)
				row.setBackgroundColor(color1);
			else
				row.setBackgroundColor(color2);
			row.getBackground().setAlpha(100);
			if (altRow)
				altRow = false;
			else
				altRow = true;
		}

		TableRow[] dataRows = new TableRow[5];
		dataRows[0] = (TableRow) findViewById(R.id.dataRow1);
		dataRows[1] = (TableRow) findViewById(R.id.dataRow2);
		dataRows[2] = (TableRow) findViewById(R.id.dataRow3);
		dataRows[3] = (TableRow) findViewById(R.id.dataRow4);
		dataRows[4] = (TableRow) findViewById(R.id.dataRow5);
		altRow = true;
		for (TableRow row : dataRows) {
			if (altRow)
				row.setBackgroundColor(color1);
			else
				row.setBackgroundColor(color2);
			row.getBackground().setAlpha(100);
			if (altRow)
				altRow = false;
			else
				altRow = true;
		}

		// The single network row takes color1.
		TableRow net1 = (TableRow) findViewById(R.id.networkRow1);
		net1.setBackgroundColor(color1);
		net1.getBackground().setAlpha(100);

		TextView operatorTv = (TextView) findViewById(R.id.operator_tv);
		TextView operatorIdTv = (TextView) findViewById(R.id.operator_id_tv);
		TextView protocolTv = (TextView) findViewById(R.id.protocol_tv);
		// These views are held in fields because the SignalUpdate task rewrites them on each tick.
		networkTv = (TextView) findViewById(R.id.network_tv);
		TextView networkCountryTv = (TextView) findViewById(R.id.network_country_tv);
		TextView simStateTv = (TextView) findViewById(R.id.sim_state_tv);
		TextView simOperatorTv = (TextView) findViewById(R.id.sim_operator_tv);
		TextView simOperatorIdTv = (TextView) findViewById(R.id.sim_operator_id_tv);
		TextView simCountryTv = (TextView) findViewById(R.id.sim_country_tv);
		TextView roamingTv = (TextView) findViewById(R.id.roaming_tv);
		evdoTv = (TextView) findViewById(R.id.evdo_tv);
		cdmaTv = (TextView) findViewById(R.id.cdma_tv);
		gsmTv = (TextView) findViewById(R.id.gsm_tv);
		evdoEcioTv = (TextView) findViewById(R.id.evdoecio_tv);
		cdmaEcioTv = (TextView) findViewById(R.id.cdmaecio_tv);
		evdoSnrTv = (TextView) findViewById(R.id.evdosnr_tv);
		gsmBerTv = (TextView) findViewById(R.id.gsmber_tv);

		TextView nextResetTv = (TextView) findViewById(R.id.next_reset_tv);
		TextView dataStateTv = (TextView) findViewById(R.id.data_state_tv);
		TextView dataActivityTv = (TextView) findViewById(R.id.data_activity_tv);

		// Gets the initial color of the text
		initialColor = evdoTv.getTextColors().getDefaultColor();

		// Network operator name along with ID
		operatorTv.setText(PhoneCenterService.tel.getNetworkOperatorName());
		operatorIdTv.setText(PhoneCenterService.tel.getNetworkOperator());

		// Protocol TextView Update
		int phoneType = PhoneCenterService.tel.getPhoneType();
		// Phone types outside these four leave the layout's text unchanged; the SIM, data state
		// and data activity switches below do the same for unlisted values.
		switch (phoneType) {
		case TelephonyManager.PHONE_TYPE_NONE:
			protocolTv.setText("None");
			break;
		case TelephonyManager.PHONE_TYPE_GSM:
			protocolTv.setText("GSM");
			break;
		case TelephonyManager.PHONE_TYPE_CDMA:
			protocolTv.setText("CDMA");
			break;
		case TelephonyManager.PHONE_TYPE_SIP:
			protocolTv.setText("SIP");
			break;
		default:
			break;
		}

		// Network Country ISO Update
		networkCountryTv.setText(PhoneCenterService.tel.getNetworkCountryIso()
				.toUpperCase());

		// Stateful Fields, check for valid SIM, otherwise populate with invalid
		// data.
		int simState = PhoneCenterService.tel.getSimState();
		switch (simState) {
		case TelephonyManager.SIM_STATE_UNKNOWN:
			simStateTv.setText("None");
			break;
		case TelephonyManager.SIM_STATE_ABSENT:
			simStateTv.setText("Missing");
			break;
		case TelephonyManager.SIM_STATE_PIN_REQUIRED:
			simStateTv.setText("Pin Required");
			break;
		case TelephonyManager.SIM_STATE_PUK_REQUIRED:
			simStateTv.setText("Puk Required");
			break;
		case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
			simStateTv.setText("Network Locked");
			break;
		case TelephonyManager.SIM_STATE_READY:
			simStateTv.setText("Ready");
			break;
		default:
			break;
		}

		// The SIM operator, its ID and its country are read only when the SIM is ready; every
		// other state shows "None".
		if (simState == TelephonyManager.SIM_STATE_READY) {
			simOperatorTv.setText(PhoneCenterService.tel.getSimOperatorName());
			simOperatorIdTv.setText(PhoneCenterService.tel.getSimOperator());
			simCountryTv.setText(PhoneCenterService.tel.getSimCountryIso()
					.toUpperCase());
		} else {
			simOperatorTv.setText("None");
			simOperatorIdTv.setText("None");
			simCountryTv.setText("None");
		}

		if (PhoneCenterService.tel.isNetworkRoaming())
			roamingTv.setText("Yes");
		else
			roamingTv.setText("No");

		// Refresh every 500 ms
		try {
			// Started here, after the live TextViews are bound. AsyncTask.execute throws
			// IllegalStateException if the task has already run, and the catch logs any such
			// error.
			update.execute();

		} catch (Exception e) {
			Log.e("PhoneCenter", LOC + ": " + e.getMessage());
		}

		// This local prefs shadows the field but reads the same default preferences.
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this.context);
		int autoDataResetDay = prefs.getInt("WIDGET_AUTO_RESET_DAY", 0);

		// A reset day of 0 or a disabled auto reset switch shows "Deactivated" instead of a date.
		if (autoDataResetDay == 0
				|| !prefs.getBoolean("WIDGET_AUTO_RESET", false)) {
			nextResetTv.setText("Deactivated");
		} else {
			// The next reset is today's midnight with the day of month replaced, plus one month if
			// that is today or earlier. On the 15th, reset day 10 gives the 10th of next month,
			// day 15 the 15th of next month, and day 20 the 20th of this month. Calendar is
			// lenient by default, so a day past the month's end rolls into the following month.
			Calendar today = Calendar.getInstance();
			today.set(Calendar.HOUR_OF_DAY, 0);
			today.set(Calendar.MINUTE, 0);
			today.set(Calendar.SECOND, 0);
			today.set(Calendar.MILLISECOND, 0);
			Calendar nextReset = (Calendar) today.clone();
			nextReset.set(Calendar.DAY_OF_MONTH, autoDataResetDay);
			if (nextReset.before(today) || nextReset.equals(today))
				nextReset.add(Calendar.MONTH, 1);
			nextResetTv.setText(DateFormat.getDateInstance().format(
					nextReset.getTime()));
		}

		// Data State
		int dataState = PhoneCenterService.tel.getDataState();
		// Maps the TelephonyManager data connection constants to labels.
		switch (dataState) {
		case TelephonyManager.DATA_DISCONNECTED:
			dataStateTv.setText("Disconnected");
			break;
		case TelephonyManager.DATA_CONNECTING:
			dataStateTv.setText("Connecting");
			break;
		case TelephonyManager.DATA_CONNECTED:
			dataStateTv.setText("Connected");
			break;
		case TelephonyManager.DATA_SUSPENDED:
			dataStateTv.setText("Suspended");
			break;
		default:
			break;
		}

		// Data Activity
		int dataActivity = PhoneCenterService.tel.getDataActivity();
		switch (dataActivity) {
		case TelephonyManager.DATA_ACTIVITY_NONE:
			dataActivityTv.setText("No Traffic");
			break;
		case TelephonyManager.DATA_ACTIVITY_IN:
			dataActivityTv.setText("Receiving");
			break;
		case TelephonyManager.DATA_ACTIVITY_OUT:
			dataActivityTv.setText("Sending");
			break;
		case TelephonyManager.DATA_ACTIVITY_INOUT:
			dataActivityTv.setText("Sending & Receiving");
			break;
		case TelephonyManager.DATA_ACTIVITY_DORMANT:
			dataActivityTv.setText("Dormant");
			break;
		default:
			break;
		}

	}

	// Create the ad and setup the layouts
	private void createAds() {
		// Create the adView
		adView = new AdView(this, AdSize.BANNER, MY_AD_UNIT_ID);
		// A fixed ID is needed so that the scroll view's ABOVE rule below can refer to the ad
		// view.
		adView.setId(950);
		// Lookup the RelativeLayout holding the screen
		RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.stats_relative_layout);
		RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// Pins the banner to the bottom of the screen's RelativeLayout.
		relativeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// Add the adView to it
		relativeLayout.addView(adView, relativeParams);
		// Place the scroll view above the ad
		ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView1);
		RelativeLayout.LayoutParams scVparams = (RelativeLayout.LayoutParams) scrollView
				.getLayoutParams();
		// Adds the ABOVE rule to the scroll view's existing params, so its bottom edge sits on top
		// of the banner and the table is not covered.
		scVparams.addRule(RelativeLayout.ABOVE, adView.getId());

		AdRequest adRequest = new AdRequest();
		// Debug builds register the emulator and this device as ad test devices before loading.
		if (PhoneCenterService.isDebug) {
			String deviceId;
			String aid = Settings.Secure.getString(getApplicationContext()
					.getContentResolver(), Settings.Secure.ANDROID_ID);
            try {
                // The test device ID is the MD5 digest of ANDROID_ID as 32 uppercase hex digits;
                // BigInteger with signum 1 reads the digest as unsigned, and %032X keeps leading
                // zeros.
                MessageDigest md = MessageDigest.getInstance("MD5");
                md.update(aid.getBytes(), 0, aid.length());
                deviceId = String.format("%032X",
                        new BigInteger(1, md.digest()));
                adRequest.addTestDevice(AdRequest.TEST_EMULATOR);
                adRequest.addTestDevice(deviceId);
                adView.loadAd(adRequest);
                if (PhoneCenterService.isDebug)
                    Log.i("PhoneCenter", LOC + ": "
                            + "ADMOB TestDevice Id: " + deviceId);
            } catch (NoSuchAlgorithmException e) {
                deviceId = aid.substring(0, 32);
                if (PhoneCenterService.isDebug)
                    Log.i("PhoneCenter", LOC + ": "
                            + "Error getting ADMOB TestDevice Id");
            }

        } else {
			// Release builds request a normal ad.
			adView.loadAd(adRequest);

		}

	}

	// Blinking to signal data usage alarm
	/* When 'on' is set to true the data usage text will blink red. */
	private void blink(final boolean on) {
		// The Handler binds to the calling thread's looper; blink is first called from onCreate on
		// the UI thread, and later from runnables posted back to that same thread.
		final Handler handler = new Handler();

		// Each call waits one second on a new thread, then posts to the thread that created the
		// Handler (the UI thread). There it sets the color and calls blink with the opposite
		// state, so the colors alternate every second until the screen is destroyed.
		new Thread(new Runnable() {
			public void run() {
				final int timeToBlink = 1000; // in milliseconds

				try {
					Thread.sleep(timeToBlink);
				} catch (Exception e) {
				}

				handler.post(new Runnable() {
					public void run() {
						// Ends the chain once onDestroy has run: returning here skips the call
						// below, so no further thread is started.
						if (destroyed)
							return;
						TextView txt = (TextView) findViewById(R.id.data_counter_tv);
						TextView txt2 = (TextView) findViewById(R.id.data_used_title_tv);
						// true paints both the counter and its title red; false clears both.
						if (on) {
							txt.setBackgroundColor(Color.RED);
							txt2.setBackgroundColor(Color.RED);
						} else {
							txt.setBackgroundColor(Color.TRANSPARENT);
							txt2.setBackgroundColor(Color.TRANSPARENT);
						}

						blink(!on);
					}
				});
			}
		}).start();
	}

	// Handles the creation of the menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		return true;
	}

	// Handles clicks of the options menu
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Settings opens Prefs with the widget ID and waits for the result handled in
		// onActivityResult.
		if (item.getItemId() == R.id.settings) {
			Intent widgetConfig = new Intent(this, Prefs.class);
			widgetConfig.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
					currentAppWidgetId);
			startActivityForResult(widgetConfig, PREFERENCE_RESULT);
		} else if (item.getItemId() == R.id.about) {
			showDialog(DIALOG_ABOUT_ID);
		} else if (item.getItemId() == R.id.help) {
			showDialog(DIALOG_HELP_ID);
		} else
			return super.onOptionsItemSelected(item);

		return true;
	}

	// When returning from the preferences activity, update the widget and
	// finish this activity
	@Override
	public void onActivityResult(int reqCode, int resultCode, Intent data) {
		super.onActivityResult(reqCode, resultCode, data);

		switch (reqCode) {
		case PREFERENCE_RESULT:
			// Any return from Prefs, whatever its result code, refreshes the widget through the
			// service and closes this screen.
			PhoneCenterService.mainService.updateWidget(true);
			finish();
			break;
		}
	}

	// Creates the dialog
	@Override
	protected Dialog onCreateDialog(int id) {
		// Called by showDialog for each ID; the Activity keeps the dialog after creating it and
		// reuses it for later calls with the same ID.
		final Dialog dialog = new Dialog(this);

		switch (id) {
		case DIALOG_ABOUT_ID:
			dialog.setContentView(R.layout.about_dialog);
			dialog.setTitle(R.string.about_title);
			dialog.setCanceledOnTouchOutside(true);
			break;
		case DIALOG_HELP_ID:
			dialog.setContentView(R.layout.help_dialog);
			dialog.setTitle(R.string.help_title);
			dialog.setCanceledOnTouchOutside(true);
			break;
		case DIALOG_WELCOME_ID:
			dialog.setContentView(R.layout.info_dialog);
			dialog.setTitle(R.string.info_screen_title);
			dialog.setCanceledOnTouchOutside(true);
			CheckBox dontShow = (CheckBox) dialog
					.findViewById(R.id.showAgainCheckBox);
			// Only ticking the box acts: it commits false under WIDGET_SHOW_INFO_SCREEN, tells the
			// user where to turn it back on and dismisses the dialog; unticking does nothing.
			dontShow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if (isChecked) {
						SharedPreferences.Editor editor = prefs.edit();
						editor.putBoolean("WIDGET_SHOW_INFO_SCREEN", false);
						editor.commit();
						Toast.makeText(
								getBaseContext(),
								"To show this again: Menu-->Settings-->Show Info Screen",
								Toast.LENGTH_LONG).show();
						dialog.dismiss();
					}
				}
			});
			break;
		}

		// An unknown ID returns a dialog with no content.
		return dialog;
	}

	// Called when the activity is destroyed
	@Override
	public void onDestroy() {
		// Set first, so a blink runnable that is already posted returns without starting another
		// cycle.
		destroyed = true;
		if (adView != null) {
			adView.destroy();
		}

		// cancel(true) interrupts the worker's sleep; it returns false when the task can no longer
		// be cancelled, for example after it has finished, and that case is only logged.
		if (update.cancel(true)) {
			if (PhoneCenterService.isDebug)
				Log.i("PhoneCenter", LOC
						+ ": onDestroy(): AsyncTask Killed");
		}

		else {
			if (PhoneCenterService.isDebug)
				Log.i("PhoneCenter", LOC
						+ ": onDestroy(): AsyncTask Kill Fail");
		}

		super.onDestroy();

	}
}
